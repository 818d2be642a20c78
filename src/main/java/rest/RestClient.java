package rest;

import javax.ws.rs.ClientErrorException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.WebTarget;

/**
 * REST client for the EtatMajor resource.
 * <br>
 * USAGE:
 * <pre>
 *        RestClient client = new RestClient();
 *        Object response = client.XXX(...);
 *        // do whatever with response
 *        client.close();
 * </pre>
 */
public class RestClient {
    private WebTarget webTarget;
    private Client client;
    private static final String BASE_URI = System.getProperty("etatmajor.uri", "https://etatmajor.example/javaEtatMajor/webresources");

    public RestClient() {
        client = javax.ws.rs.client.ClientBuilder.newClient();
        webTarget = client.target(BASE_URI).path("EtatMajor");
    }

    /**
     * DELETE method for removing an exercise
     * @param nom name of the exercise
     * @return response body
     * @throws ClientErrorException
     */
    public String deleteExercice(String nom) throws ClientErrorException {
        return webTarget.path(java.text.MessageFormat.format("deleteExercice/{0}", nom)).request().delete(String.class);
    }
    /**
     * GET method for retrieving a user as JSON
     *
     * @param nom name of the user
     * @return response body
     * @throws ClientErrorException
     */
    public String getUtilisateur(String nom) throws ClientErrorException {
        return webTarget.path(java.text.MessageFormat.format("getUtilisateur/{0}", nom)).request(javax.ws.rs.core.MediaType.APPLICATION_JSON).get(String.class);
    }

    /**
     * GET method for retrieving all users as JSON
     *
     * @return response body
     * @throws ClientErrorException
     */
    public String getAllUtilisateurs() throws ClientErrorException {
        return webTarget.path("getAllUtilisateurs").request(javax.ws.rs.core.MediaType.APPLICATION_JSON).get(String.class);
    }

    /**
     * POST method for registering a user
     * @param nom name of the user
     * @param password password of the user
     * @return response body
     * @throws ClientErrorException
     */
    public String enregistrerUtilisateur(String nom, String password) throws ClientErrorException {
        javax.ws.rs.core.MultivaluedMap<String, String> formData = new javax.ws.rs.core.MultivaluedHashMap<String, String>();
        formData.add("nom", nom);
        formData.add("password", password);
        return webTarget.path("enregistrerUtilisateur").request().post(javax.ws.rs.client.Entity.form(formData),String.class);
    }

    /**
     * DELETE method for removing a user
     * @param nom name of the user
     * @return response body
     * @throws ClientErrorException
     */
    public String deleteUtilisateur(String nom) throws ClientErrorException {
        return webTarget.path(java.text.MessageFormat.format("deleteUtilisateur/{0}", nom)).request().delete(String.class);
    }

    /**
     * PUT method for modifying an exercise
     * @param newNom new name of the exercise
     * @param description description of the exercise
     * @param type type of the exercise
     * @param oldNom current name of the exercise
     * @return response body
     * @throws ClientErrorException
     */
    public String modifyExercice(String newNom, String description, String type, String oldNom) throws ClientErrorException {
        javax.ws.rs.core.MultivaluedMap<String, String> formData = new javax.ws.rs.core.MultivaluedHashMap<String, String>();
        formData.add("newNom", newNom);
        formData.add("description", description);
        formData.add("type", type);
        formData.add("oldNom", oldNom);
        return webTarget.path("modifyExercice").request().put(javax.ws.rs.client.Entity.form(formData),String.class);
    }

    /**
     * POST method for adding an exercise
     * @param nom name of the exercise
     * @param description description of the exercise
     * @param type type of the exercise
     * @return response body
     * @throws ClientErrorException
     */
    public String addExercice(String nom, String description, String type) throws ClientErrorException {
        javax.ws.rs.core.MultivaluedMap<String, String> formData = new javax.ws.rs.core.MultivaluedHashMap<String, String>();
        formData.add("nom", nom);
        formData.add("description", description);
        formData.add("type", type);
        return webTarget.path("addExercice").request().post(javax.ws.rs.client.Entity.form(formData),String.class);
    }

    /**
     * GET method for retrieving all exercises as JSON
     *
     * @return response body
     * @throws ClientErrorException
     */
    public String getAllExercices() throws ClientErrorException {
        return webTarget.path("getAllExercices").request(javax.ws.rs.core.MediaType.APPLICATION_JSON).get(String.class);
    }

    /**
     * GET method for retrieving all exercise types as JSON
     *
     * @return response body
     * @throws ClientErrorException
     */
    public String getAllTypes() throws ClientErrorException {
        return webTarget.path("getAllTypes").request(javax.ws.rs.core.MediaType.APPLICATION_JSON).get(String.class);
    }

    public void close() {
        client.close();
    }
}
