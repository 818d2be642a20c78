package brirezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Path;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each job of the servlet, through web.xml, Wrk and RestClient, against the EtatMajor replacement of stubs/.
 */
class BrirezoTest
{
    private static Process etatMajor;
    private static Server jetty;
    private static String url;

    // a new client, with its own cookies, for each test
    private final HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).cookieHandler(new CookieManager()).build();

    @BeforeAll
    static void start() throws Exception
    {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        etatMajor = new ProcessBuilder(java, "stubs/EtatMajor.java", String.valueOf(port), "chef", "motdepasse", "Cardio", "Force").redirectErrorStream(true).start();
        new BufferedReader(new InputStreamReader(etatMajor.getInputStream())).readLine();
        System.setProperty("etatmajor.uri", "http://localhost:" + port + "/javaEtatMajor/webresources");

        jetty = new Server(0);
        WebAppContext webApp = new WebAppContext("src/main/webapp", "/");
        webApp.setParentLoaderPriority(true);
        jetty.setHandler(webApp);
        jetty.start();
        url = "http://localhost:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/Brirezo";
    }

    @AfterAll
    static void stop() throws Exception
    {
        jetty.stop();
        etatMajor.destroy();
    }

    private HttpResponse<String> call(String method, String query) throws Exception
    {
        HttpRequest request = HttpRequest.newBuilder(URI.create(url + "?" + query)).method(method, BodyPublishers.noBody()).build();
        return client.send(request, BodyHandlers.ofString());
    }

    private HttpResponse<String> post(String form) throws Exception
    {
        HttpRequest request = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/x-www-form-urlencoded").POST(BodyPublishers.ofString(form)).build();
        return client.send(request, BodyHandlers.ofString());
    }

    private void connect(String user) throws Exception
    {
        assertEquals(200, post("action=register&user=" + user + "&password=pw").statusCode());
        assertEquals(200, post("action=connect&user=" + user + "&password=pw").statusCode());
    }

    private void connectAdmin() throws Exception
    {
        assertEquals(200, post("action=connect&user=chef&password=motdepasse").statusCode());
    }

    @Test
    void connect() throws Exception
    {
        String avant = post("action=connect&user=connecte&password=pw").headers().firstValue("Set-Cookie").orElseThrow();
        connect("connecte");
        assertEquals(200, call("GET", "action=readAllUsers").statusCode());
        // the session id given before the login is not kept
        assertNotEquals(avant.split(";")[0], client.cookieHandler().get().get(URI.create(url), Map.of()).get("Cookie").get(0));
    }

    @Test
    void disconnect() throws Exception
    {
        connect("deconnecte");
        assertEquals(200, post("action=disconnect").statusCode());
        assertEquals(401, call("GET", "action=readAllUsers").statusCode());
    }

    @Test
    void register() throws Exception
    {
        assertEquals(200, post("action=register&user=inscrit&password=mot").statusCode());
        connect("lecteur");
        assertTrue(call("GET", "action=readAllUsers").body().contains("{\"nom\":\"inscrit\",\"password\":\"mot\",\"isAdmin\":false}"));
    }

    @Test
    void readAllUsers() throws Exception
    {
        connect("liste");
        HttpResponse<String> response = call("GET", "action=readAllUsers");
        assertEquals(200, response.statusCode());
        assertTrue(response.body().startsWith("[") && response.body().contains("\"nom\":\"liste\""));
    }

    @Test
    void deleteUser() throws Exception
    {
        connectAdmin();
        assertEquals(200, post("action=register&user=parti&password=pw").statusCode());
        assertEquals(200, call("DELETE", "action=deleteUser&user=parti").statusCode());
        assertFalse(call("GET", "action=readAllUsers").body().contains("\"parti\""));
    }

    @Test
    void readAllExercices() throws Exception
    {
        connectAdmin();
        post("action=addExercice&nameExe=Pompes&descriptionExe=Bras+%22tendus%22&typeExe=Force");
        HttpResponse<String> response = call("GET", "action=readAllExercices");
        assertEquals(200, response.statusCode());
        assertTrue(response.body().contains("{\"nom\":\"Pompes\",\"description\":\"Bras \\\"tendus\\\"\",\"type\":\"Force\"}"));
    }

    @Test
    void addExercice() throws Exception
    {
        connectAdmin();
        assertEquals(200, post("action=addExercice&nameExe=Course&descriptionExe=Dehors&typeExe=Cardio").statusCode());
        assertTrue(call("GET", "action=readAllExercices").body().contains("{\"nom\":\"Course\",\"description\":\"Dehors\",\"type\":\"Cardio\"}"));
    }

    @Test
    void modifyExercice() throws Exception
    {
        connectAdmin();
        post("action=addExercice&nameExe=Squat&descriptionExe=Jambes&typeExe=Force");
        assertEquals(200, call("PUT", "action=modifyExercice&oldName=Squat&newName=Fente&descriptionExe=Genoux&typeExe=Cardio").statusCode());
        String exercices = call("GET", "action=readAllExercices").body();
        assertTrue(exercices.contains("{\"nom\":\"Fente\",\"description\":\"Genoux\",\"type\":\"Cardio\"}"));
        assertFalse(exercices.contains("\"Squat\""));
    }

    @Test
    void deleteExercice() throws Exception
    {
        connectAdmin();
        post("action=addExercice&nameExe=Saut+lateral&descriptionExe=Vite&typeExe=Cardio");
        assertEquals(200, call("DELETE", "action=deleteExercice&nameExe=Saut%20lateral").statusCode());
        assertFalse(call("GET", "action=readAllExercices").body().contains("Saut lateral"));
    }

    @Test
    void readAllType() throws Exception
    {
        connect("sportif5");
        HttpResponse<String> response = call("GET", "action=readAllType");
        assertEquals(200, response.statusCode());
        assertEquals("[\"Cardio\",\"Force\"]", response.body());
    }

    @Test
    void guardedActionsWithoutSessionGive401() throws Exception
    {
        assertEquals(401, call("GET", "action=readAllUsers").statusCode());
        assertEquals(401, call("GET", "action=readAllExercices").statusCode());
        assertEquals(401, call("GET", "action=readAllType").statusCode());
        assertEquals(401, post("action=addExercice&nameExe=Intrus&descriptionExe=x&typeExe=Cardio").statusCode());
        assertEquals(401, call("PUT", "action=modifyExercice&oldName=Intrus&newName=y").statusCode());
        assertEquals(401, call("DELETE", "action=deleteExercice&nameExe=Intrus").statusCode());
        assertEquals(401, call("DELETE", "action=deleteUser&user=Intrus").statusCode());
        connect("temoin");
        assertFalse(call("GET", "action=readAllExercices").body().contains("Intrus"));
    }

    @Test
    void wrongPasswordGives403() throws Exception
    {
        assertEquals(200, post("action=register&user=distrait&password=juste").statusCode());
        assertEquals(403, post("action=connect&user=distrait&password=faux").statusCode());
        assertEquals(401, call("GET", "action=readAllType").statusCode());
        assertEquals(403, post("action=connect&user=inconnu&password=pw").statusCode());
    }

    @Test
    void changesByNonAdminGive403() throws Exception
    {
        connectAdmin();
        post("action=addExercice&nameExe=Garde&descriptionExe=x&typeExe=Force");
        connect("simple");
        assertEquals(403, post("action=addExercice&nameExe=Intrus&descriptionExe=x&typeExe=Cardio").statusCode());
        assertEquals(403, call("PUT", "action=modifyExercice&oldName=Garde&newName=Intrus&descriptionExe=x&typeExe=Cardio").statusCode());
        assertEquals(403, call("DELETE", "action=deleteExercice&nameExe=Garde").statusCode());
        assertEquals(403, call("DELETE", "action=deleteUser&user=chef").statusCode());
        String exercices = call("GET", "action=readAllExercices").body();
        assertTrue(exercices.contains("\"Garde\"") && !exercices.contains("Intrus"));
        assertTrue(call("GET", "action=readAllUsers").body().contains("\"chef\""));
    }

    @Test
    void refusalsOfEtatMajorGive400() throws Exception
    {
        connect("refuse");
        assertEquals(400, post("action=register&user=refuse&password=autre").statusCode());
        assertEquals(400, post("action=register&user=&password=pw").statusCode());
        connectAdmin();
        assertEquals(400, call("DELETE", "action=deleteUser&user=fantome").statusCode());
        assertEquals(400, call("DELETE", "action=deleteExercice&nameExe=Fantome").statusCode());
        assertEquals(400, call("PUT", "action=modifyExercice&oldName=Fantome&newName=Autre&descriptionExe=x&typeExe=Force").statusCode());
        post("action=addExercice&nameExe=Double&descriptionExe=x&typeExe=Force");
        assertEquals(400, post("action=addExercice&nameExe=Double&descriptionExe=y&typeExe=Force").statusCode());
    }

    @Test
    void unknownActionGives400() throws Exception
    {
        for (HttpResponse<String> response : new HttpResponse[] {call("GET", "action=inconnue"), post("action=inconnue"), call("PUT", "action=inconnue"), call("DELETE", "action=inconnue")}) {
            assertEquals(400, response.statusCode());
            assertEquals("Erreur dans le brirezo", response.body());
        }
    }
}
