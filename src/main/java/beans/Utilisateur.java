package beans;

/**
 * User as EtatMajor returns it; Wrk.login fills it with Gson.
 */
public class Utilisateur
{
    private String password;
    private boolean isAdmin;

    public String getPassword()
    {
        return password;
    }

    public boolean isIsAdmin()
    {
        return isAdmin;
    }
}
