/*
 * Thin layer between the servlet and the REST client: most methods pass their arguments to the
 * matching RestClient call and return the service's response text unchanged. Only login adds
 * logic, fetching the user as JSON, parsing it with Gson and comparing the password to choose a
 * role string. One RestClient is built with each instance and used for all calls.
 */
package wrk;

import beans.Utilisateur;

import com.google.gson.Gson;

import javax.ws.rs.NotFoundException;

import rest.RestClient;

public class Wrk
{
    public String login(String user, String password)
    {
        String result = null;
        
        String json = null;
        // A NotFoundException from the service leaves json null instead of propagating.
        try {
            json = restClient.getUtilisateur(user);
        } catch (NotFoundException e) {
            // unknown user: refused like a wrong password
        }
        Gson gson = new Gson(); 
        // Gson returns null for a null input string, so an unknown user gives a null Utilisateur
        // and the method returns null.
        Utilisateur utilisateur = gson.fromJson(json, Utilisateur.class);
        // Any password mismatch leaves result null, which the servlet answers with 403.
        if (utilisateur != null && utilisateur.getPassword().equals(password)) {
            if (utilisateur.isIsAdmin()) {
                // The servlet compares this exact string to set its admin flag, so changing it
                // here breaks the role check there.
                result = "<resultat>admin</resultat>";
            } else {
                result = "<resultat>user</resultat>";
            }
        }   
        return result;
    }

    public void logout()
    {
        
    }
    
    public String getAllUtilisateurs()
    {
        return restClient.getAllUtilisateurs();
    }

    public String enregistrerUtilisateur(String nom, String password)
    {
        return restClient.enregistrerUtilisateur(nom, password);
    }
    
    public String deleteUtilisateur(String nom)
    {
        return restClient.deleteUtilisateur(nom);
    }
    
    public String getAllExercices()
    {
        return restClient.getAllExercices();
    }
    
    public String addExercice(String nom, String description, String type)
    {
        return restClient.addExercice(nom, description, type);
    }
    
    public String deleteExercice(String nom)
    {
        return restClient.deleteExercice(nom);
    }
    
    public String modifyExercice(String newNom, String description, String type, String oldNom)
    {
        return restClient.modifyExercice(newNom, description, type, oldNom);
    }
    
    public String getAllTypes()
    {
        return restClient.getAllTypes();
    }
      

    public void addProgramme()
    {
        
    }
    
    public void deleteProgramme()
    {
        
    }
    
    public void getAllUserProgrammes()
    {
        
    }

    private RestClient restClient = new RestClient();
}
