/*
 * Servlet that dispatches each HTTP request on its action parameter to a shared Wrk instance,
 * which forwards it to the remote REST service. A POST with action connect stores the login name
 * and an admin flag in the HTTP session. Later GET reads need that login through checkSession, and
 * adding, modifying or deleting needs the admin flag through checkAdmin. Results are mostly
 * reported by status code: 200 when Wrk answers OK, 400 for any other answer or an unknown action,
 * 401 without a logged-in session and 403 for a refused login or a non-admin. GET reads write the
 * service's JSON text straight into the body.
 */
package brirezo;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import wrk.Wrk;

public class Brirezo extends HttpServlet
{
    /** 
     * Sets the response content type and closes the response writer.
     * 
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        // The content type is set before getWriter is called, because the charset only applies to
        // a writer obtained after it is set.
        response.setContentType("text/html;charset=UTF-8");
        try (PrintWriter out = response.getWriter()) {

        }
    }

    // <editor-fold defaultstate="collapsed" desc="HttpServlet methods. Click on the + sign on the left to edit the code.">
        /**
         * Handles the HTTP <code>GET</code> method.
         * 
         * @param request servlet request
         * @param response servlet response
         * @throws ServletException if a servlet-specific error occurs
         * @throws IOException if an I/O error occurs
         */
        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response)
                throws ServletException, IOException
        {
            // The action parameter selects the branch; any value not listed here falls to the
            // default case, which answers 400 with a fixed error text.
            String action = request.getParameter("action");

            PrintWriter out = response.getWriter();
            switch (action) {
                case "readAllUsers":
                    // Each read checks the session on its own. A failed check has already set 401,
                    // so break leaves the body empty.
                    if (!checkSession(request, response)) {
                        break;
                    }
                    // The JSON string returned by the service is printed unchanged, and the status
                    // stays at the default 200.
                    out.print(wrk.getAllUtilisateurs());
                    break;
                case "readAllExercices":
                    if (!checkSession(request, response)) {
                        break;
                    }
                    out.print(wrk.getAllExercices());
                    break;
                case "readAllType":
                    if (!checkSession(request, response)) {
                        break;
                    }
                    out.print(wrk.getAllTypes());
                    break;
                default:
                    out.print("Erreur dans le brirezo");
                    response.setStatus(400);
                    break;
            }
        }

        /**
         * Handles the HTTP <code>POST</code> method.
         * 
         * @param request servlet request
         * @param response servlet response
         * @throws ServletException if a servlet-specific error occurs
         * @throws IOException if an I/O error occurs
         */
        @Override
        protected void doPost(HttpServletRequest request, HttpServletResponse response)
               throws ServletException, IOException
        {

            PrintWriter out = response.getWriter();
            String action = request.getParameter("action");
            HttpSession session;
            switch (action) {
                case "connect":
                    String login = request.getParameter("user");
                    String password = request.getParameter("password");
                    // A session is created before the password is checked, so a refused login can
                    // still leave a session behind; it has no login attribute, and checkSession
                    // treats it as not logged in.
                    session = request.getSession(true);
                    // 600 seconds: a session left idle for ten minutes expires, and the client
                    // must connect again.
                    session.setMaxInactiveInterval(600);
                    // Wrk.login returns null for an unknown user or a wrong password, otherwise
                    // one of two fixed role strings.
                    String resultConnect = wrk.login(login, password);
                    if (resultConnect == null) {
                        response.setStatus(403);
                    } else {
                        // The session id is renewed only after the password is accepted, so an id
                        // the client held before logging in no longer refers to the logged-in
                        // session.
                        request.changeSessionId();
                        session.setAttribute("login", login);
                        // Stored as a Boolean that is true only when the role string equals the
                        // admin value exactly; checkAdmin compares it with Boolean.TRUE.
                        session.setAttribute("admin", resultConnect.equals("<resultat>admin</resultat>"));
                        response.setStatus(200);
                    }    
                    break;
                    
                case "disconnect":
                    // getSession(false) avoids creating a session just to end it; disconnect
                    // answers 200 whether or not a session existed.
                    session = request.getSession(false);
                    if (session != null) {
                        session.invalidate();
                    }
                    response.setStatus(200);
                    break;
                    
                case "register": 
                    // Registration needs no session. The service's answer must be exactly OK to
                    // give 200, and any other text gives 400.
                    String resultRegister = wrk.enregistrerUtilisateur(request.getParameter("user"), request.getParameter("password"));
                    if (resultRegister.equals("OK")) {
                        response.setStatus(200);
                    } else {
                        response.setStatus(400);                        
                    }
                    break;
                    
                case "addExercice": 
                    // checkAdmin runs the session check first, so a caller gets 401 without a
                    // session and 403 with a non-admin session.
                    if (!checkAdmin(request, response)) {
                        break;
                    }
                    // The form fields nameExe, descriptionExe and typeExe are passed in that order
                    // as the exercise's name, description and type.
                    String resultaddExercice = wrk.addExercice(request.getParameter("nameExe"), request.getParameter("descriptionExe"), request.getParameter("typeExe"));
                    if (resultaddExercice.equals("OK")) {
                        response.setStatus(200);
                    } else {
                        response.setStatus(400);                        
                    }
                    break;
                    
                default: 
                    out.print("Erreur dans le brirezo");
                    response.setStatus(400);
                    break;
            }    
        }

        /**
         * Handles the HTTP <code>DELETE</code> method.
         * 
         * @param request servlet request
         * @param response servlet response
         * @throws ServletException if a servlet-specific error occurs
         * @throws IOException if an I/O error occurs
         */
        @Override
        protected void doDelete(HttpServletRequest request, HttpServletResponse response)
                throws ServletException, IOException
        {
            PrintWriter out = response.getWriter();
            String action = request.getParameter("action");
            switch (action) {
                case "deleteUser":
                    if (!checkAdmin(request, response)) {
                        break;
                    }
                    // The user parameter names the account to remove, and the same OK-or-400 rule
                    // applies to the service's answer.
                    String resultDeleteUser = wrk.deleteUtilisateur(request.getParameter("user"));
                    if (resultDeleteUser.equals("OK")) {
                        response.setStatus(200);
                    } else {
                        response.setStatus(400);                        
                    }    
                    break;
                    
                case "deleteExercice":
                    if (!checkAdmin(request, response)) {
                        break;
                    }
                    // The exercise is identified only by its name, taken from nameExe.
                    String resultDeleteExercice = wrk.deleteExercice(request.getParameter("nameExe"));
                    if (resultDeleteExercice.equals("OK")) {
                        response.setStatus(200);
                    } else {
                        response.setStatus(400);                        
                    }    
                    break;    
                    
                default: 
                    out.print("Erreur dans le brirezo");
                    response.setStatus(400);
                    break;
            }    
        }
        
        @Override
        protected void doPut(HttpServletRequest request, HttpServletResponse response)
                throws ServletException, IOException
        {
            PrintWriter out = response.getWriter();
            String action = request.getParameter("action");
            
            switch (action) {
                case "modifyExercice":
                    if (!checkAdmin(request, response)) {
                        break;
                    }
                    // The exercise is looked up by oldName and renamed to newName. Wrk takes the
                    // new name first and the old name last, so the argument order here must match.
                    String resultModifyExercice = wrk.modifyExercice(request.getParameter("newName"), request.getParameter("descriptionExe"), request.getParameter("typeExe"), request.getParameter("oldName"));
                    if (resultModifyExercice.equals("OK")) {
                        response.setStatus(200);
                    } else {
                        response.setStatus(400);                        
                    }
                    break;
                    
                default: 
                    out.print("Erreur dans le brirezo");
                    response.setStatus(400);
                    break;
            }    
        }

        /**
         * Returns a short description of the servlet.
         *
         * @return a String containing servlet description
         */
        @Override
        public String getServletInfo()
        {
            return "Short description";
        }// </editor-fold>
        
        // Uses the session of the current request, not one shared by all clients
        private boolean checkSession(HttpServletRequest request, HttpServletResponse response)
        {
            HttpSession currentSession = request.getSession(false);
            // A session that exists but has no login attribute, such as one left by a refused
            // connect, is also refused with 401.
            if (currentSession == null || currentSession.getAttribute("login") == null) {
                response.setStatus(401);
                return false;
            } 
            return true;
        }

        // Deleting users and changing exercises is kept to the admin role given at login
        private boolean checkAdmin(HttpServletRequest request, HttpServletResponse response)
        {
            // checkSession has already set 401 on failure, so this returns without changing the
            // status again.
            if (!checkSession(request, response)) {
                return false;
            }
            // Boolean.TRUE.equals is false both for a missing attribute and for false, so either
            // case is refused with 403.
            if (!Boolean.TRUE.equals(request.getSession(false).getAttribute("admin"))) {
                response.setStatus(403);
                return false;
            }
            return true;
        }
        
        /**
         * One Wrk, and through it one REST client, is created per servlet instance and shared by
         * every request the container sends to that instance.
         */
        private Wrk wrk = new Wrk();
}
