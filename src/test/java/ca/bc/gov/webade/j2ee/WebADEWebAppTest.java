/*
 * Runs the web app once in embedded Jetty with in-process requests, after loading the application
 * rows, a user-provider preference and per-role pool settings into the test database. Each test
 * sends raw HTTP/1.0 requests through request(), which keeps the session cookie in an instance
 * field between calls; setting cookie to null starts a new session. The Probe servlet stores what
 * each request saw in a static map, and the tests read it back through seen() after the response
 * returns. resetPreferences removes the preferences, agreements and default organizations tests
 * add, and re-enables the application before each test.
 */
package ca.bc.gov.webade.j2ee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ca.bc.gov.webade.Application;
import ca.bc.gov.webade.Role;
import ca.bc.gov.webade.TestDatabase;
import ca.bc.gov.webade.User;
import ca.bc.gov.webade.dbpool.WebADEConnectionCache;
import ca.bc.gov.webade.http.HttpRequestUtils;
import ca.bc.gov.webade.http.WebADEAction;
import ca.bc.gov.webade.http.WebADEActionServlet;
import ca.bc.gov.webade.management.ApplicationManager;
import ca.bc.gov.webade.security.WebADESecurityManager;
import ca.bc.gov.webade.user.WebADECurrentUserPermissions;
import ca.bc.gov.webade.user.WebADEUserInfo;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start and shutdown, the requests and the Struts classes of application WEB (rows of webade-web.sql, users of the RenriLin
 * stand-in's renrilin-directory.xml), in embedded Jetty running the web app of
 * src/test/resources/webapp: the listener, the filter in front of the Probe servlet, and the
 * Struts servlet.
 */
public class WebADEWebAppTest {

    private static final String JSMITH = "SM_UNIVERSALID: IDIR\\JSMITH\r\nSMGOV_USERTYPE: Internal\r\n"
        + "SMGOV_USERGUID: 1F05D3FCC979532A1D9FAF2D91D4EA72\r\n";

    /**
     * Shared by all tests and stopped after the last one.
     */
    private static Server server;
    /**
     * The Application the first server stored in its context; tests compare others to it by
     * identity.
     */
    private static Application app;
    /**
     * The JSESSIONID name and value from the last response that set one; JUnit makes a new
     * instance per test, so each test starts with no session.
     */
    private String cookie;

    @BeforeClass
    public static void startWebApp() throws Exception {
        TestDatabase.clear("WEB");
        TestDatabase.executeResource("webade-web.sql");
        // The directory resource is given to the user provider by its URL, so user lookups read
        // that file.
        TestDatabase.addPreference("WDE", "user-provider", "renrilin", "renrilin-web-services-provider-url",
            WebADEWebAppTest.class.getResource("/renrilin-directory.xml").toString(), "WEB", null);
        Properties props = TestDatabase.poolProperties();
        // A minimum of 1 makes the CLERK pool open one connection at startup, which the shutdown
        // test counts; every pool property is copied into role_pool_property for WEB and CLERK.
        props.setProperty("min.connections", "1");
        for (Iterator i = props.keySet().iterator(); i.hasNext();) {
            String name = (String) i.next();
            TestDatabase.update("insert into role_pool_property values ('WEB', 'CLERK', ?, ?)",
                new Object[] {name, props.getProperty(name)});
        }
        server = start();
        app = HttpRequestUtils.getApplication(context(server));
    }

    @AfterClass
    public static void stopWebApp() throws Exception {
        server.stop();
    }

    @Before
    public void resetPreferences() throws Exception {
        TestDatabase.execute("delete from preference where preference_type_code = 'APP'; delete from user_agreement;"
            + " delete from user_default_organization; update application set enabled_ind = true");
    }

    private static Server start() throws Exception {
        Server jetty = new Server();
        jetty.addConnector(new LocalConnector(jetty));
        WebAppContext webapp = new WebAppContext(WebADEWebAppTest.class.getResource("/webapp").toString(), "/");
        // Makes a startup exception in the web app fail jetty.start() instead of only being
        // logged.
        webapp.setThrowUnavailableOnStartupException(true);
        jetty.setHandler(webapp);
        jetty.start();
        return jetty;
    }

    private static ServletContext context(Server jetty) {
        return ((WebAppContext) jetty.getHandler()).getServletContext();
    }

    /**
     * Switches whether the test database accepts new connections, from a connection to the
     * postgres database on the same server: for a URL ending in /webade it connects to /postgres
     * and alters database webade. Connections already open are not cut.
     */
    private static void allowConnections(boolean allow) throws Exception {
        String url = TestDatabase.url();
        Connection conn = DriverManager.getConnection(url.substring(0, url.lastIndexOf('/')) + "/postgres",
            TestDatabase.user(), TestDatabase.password());
        try {
            conn.createStatement().execute("alter database " + url.substring(url.lastIndexOf('/') + 1)
                + " allow_connections " + allow);
        } finally {
            conn.close();
        }
    }

    /** Sends the request (with the session cookie, if any) and returns the status line and body. */
    private String[] request(Server jetty, String method, String uri, String headers, String form) throws Exception {
        // HTTP/1.0 so each exchange ends after one response; Content-Length uses the string
        // length, which matches the byte count for the ASCII URL-encoded forms used here.
        String raw = method + " " + uri + " HTTP/1.0\r\nHost: test\r\n" + headers
            + (cookie == null ? "" : "Cookie: " + cookie + "\r\n")
            + (form == null ? "\r\n" : "Content-Type: application/x-www-form-urlencoded\r\nContent-Length: "
                + form.length() + "\r\n\r\n" + form);
        String response = ((LocalConnector) jetty.getConnectors()[0]).getResponse(raw);
        // Any Set-Cookie for JSESSIONID replaces the stored cookie, taking the text up to the
        // first semicolon, so a new session is picked up automatically.
        int start = response.indexOf("JSESSIONID=");
        if (start >= 0) {
            cookie = response.substring(start, response.indexOf(';', start));
        }
        // Status line is the text before the first carriage return; the body is everything after
        // the blank line that ends the headers.
        return new String[] {response.substring(0, response.indexOf('\r')),
            response.substring(response.indexOf("\r\n\r\n") + 4)};
    }

    private String get(String uri, String headers) throws Exception {
        String[] response = request(server, "GET", uri, headers, null);
        assertTrue(response[0], response[0].endsWith(" 200 OK"));
        return response[1];
    }

    private static Object seen(String name) {
        return Probe.seen.get(name);
    }

    private static WebADECurrentUserPermissions permissions() {
        return (WebADECurrentUserPermissions) seen("permissions");
    }

    /**
     * Role names in the order getRoles returns them, comma-separated, for example CLERK or
     * CLERK,GUEST.
     */
    private static String roles(WebADECurrentUserPermissions permissions) {
        Role[] roles = permissions.getRoles();
        StringBuffer names = new StringBuffer();
        for (int i = 0; i < roles.length; i++) {
            names.append(names.length() == 0 ? "" : ",").append(roles[i].getName());
        }
        return names.toString();
    }

    @Test
    public void startsTheApplicationShowsTheErrorPageWhenTheDatabaseIsUnreachableAndShutsItDown()
        throws Exception {
        // Connections are refused only while the second server starts; the finally re-allows them
        // so the rest of the test and the other tests can reach the database.
        allowConnections(false);
        Server down;
        try {
            down = start();
        } finally {
            allowConnections(true);
        }
        try {
            // Startup did not throw, so the failure was recorded and kept for requests rather than
            // raised from the listener.
            assertTrue(WebAppInitializationUtils.hasInitializationFailed());
            assertNotNull(WebAppInitializationUtils.getInitializationErrorMessage());
            assertNull(HttpRequestUtils.getApplication(context(down)));
            String[] probe = request(down, "GET", "/probe/x", JSMITH, null);
            String[] struts = request(down, "GET", "/show.do", "", null);
            assertTrue(probe[1], probe[1].contains("it could not be started"));
            // The filtered path and the Struts path must give the same error page.
            assertEquals(probe[1], struts[1]);
        } finally {
            down.stop();
        }

        Server up = start();
        Application started = HttpRequestUtils.getApplication(context(up));
        assertFalse(WebAppInitializationUtils.hasInitializationFailed());
        assertEquals("WEB", started.getApplicationCode());
        // A restart builds a new Application, not the one from the shared server.
        assertNotSame(app, started);
        // Pools is the application manager the web app is configured with, and it kept the CLERK
        // pool handed to addManagedBean.
        WebADEConnectionCache pool = (WebADEConnectionCache) ((Pools) started.getApplicationManager()).pools.get(0);
        assertEquals(1, pool.getCurrentConnections());
        up.stop();
        // Stopping the server removes the application from the context and closes the pool's
        // connections.
        assertNull(context(up).getAttribute(HttpRequestUtils.WEBADE_APPLICATION));
        assertEquals(0, pool.getCurrentConnections());
    }

    @Test
    public void siteMinderHeadersOrRemoteUserLoadThatUserIntoSessionRequestAndThread() throws Exception {
        assertEquals("probed", get("/probe/a", JSMITH));
        WebADECurrentUserPermissions permissions = permissions();
        assertEquals("IDIR\\JSMITH", permissions.getUserCredentials().getUserId());
        // the forced reload leaves the ended and the not-yet-started grants of GUEST out
        assertEquals("CLERK", roles(permissions));
        assertTrue(permissions.isUserAuthenticated());
        assertSame(permissions, seen("sessionPermissions"));
        assertSame(permissions, seen("requestPermissions"));
        assertSame(permissions, seen("threadPermissions"));
        WebADEUserInfo info = (WebADEUserInfo) seen("info");
        assertEquals("1F05D3FCC979532A1D9FAF2D91D4EA72", info.getUserCredentials().getUserGuid().toMicrosoftGUIDString());
        assertSame(info, seen("sessionInfo"));
        assertSame(info, seen("requestInfo"));
        assertEquals("IDIR\\JSMITH", ((User) seen("user")).getUserId());
        assertSame(seen("user"), seen("sessionUser"));
        // With the header set present the remote user is not treated as anonymous.
        assertEquals(Boolean.FALSE, seen("anonymous"));
        // Every request of the shared server sees the same Application.
        assertSame(app, seen("app"));
        // the thread's permissions are cleared once the request is done
        assertNull(WebADESecurityManager.getWebADESecurityManager().getCurrentUserPermissions());

        // the same user again: the session's objects are kept; the reloads load them anew
        TestDatabase.execute("insert into role_authorization (application_acronym, role_name, egroup_id)"
            + " values ('WEB', 'GUEST', 1)");
        get("/probe/b", JSMITH);
        assertSame(permissions, permissions());
        assertSame(info, seen("info"));
        get("/probe/c?reload=true", JSMITH);
        // A reload builds new permissions that replace the session's, which is why the next line
        // finds them as the current ones and why the new GUEST grant now shows.
        assertNotSame(permissions, seen("reloadedPermissions"));
        assertSame(seen("reloadedPermissions"), permissions());
        assertTrue(permissions().isUserInRole(new Role("GUEST", null)));
        assertNotSame(info, seen("reloadedInfo"));
        assertEquals("IDIR\\JSMITH", ((User) seen("reloadedUser")).getUserId());
        // Removes the grant again so later tests see only CLERK.
        TestDatabase.execute("delete from role_authorization where organization_id is null and egroup_id = 1");

        // container authentication, in a new session
        cookie = null;
        get("/probe/d", "X-Remote-User: IDIR\\JSMITH\r\n");
        assertEquals("IDIR\\JSMITH", permissions().getUserCredentials().getUserId());
        // No GUID header is sent with X-Remote-User, so the GUID here comes from the user lookup.
        assertEquals("1F05D3FCC979532A1D9FAF2D91D4EA72",
            ((WebADEUserInfo) seen("info")).getUserCredentials().getUserGuid().toMicrosoftGUIDString());
    }

    @Test
    public void noUserHasThePublicPermissionsAndNoAgreementWhileSomeHeadersAreABadRequest() throws Exception {
        // An agreement is configured, yet the anonymous request below is served without it.
        TestDatabase.addPreference("APP", "app-config", null, "webade-agreement", "TERMS", "WEB", null);
        assertEquals("probed", get("/probe/a", ""));
        assertEquals("GUEST", roles(permissions()));
        assertFalse(permissions().isUserAuthenticated());
        assertEquals(Boolean.TRUE, seen("anonymous"));
        assertNull(seen("info"));
        // logging in and then out in the same session sets the login state anew
        assertTrue(get("/probe/b", JSMITH).contains("<title>TERMS</title>"));
        assertEquals("probed", get("/probe/c", ""));
        assertFalse(permissions().isUserAuthenticated());
        assertNull(seen("info"));

        // A new session with only the first of the three headers is rejected with 400, and the
        // body names the two that are missing.
        cookie = null;
        String[] response = request(server, "GET", "/probe/b", "SM_UNIVERSALID: IDIR\\JSMITH\r\n", null);
        assertTrue(response[0], response[0].endsWith(" 400 Bad Request"));
        assertTrue(response[1], response[1].contains("Missing required Netegrity attributes SMGOV_USERTYPE,"
            + " SMGOV_USERGUID from request headers."));
    }

    @Test
    public void disabledApplicationGetsTheDisabledPageWhenTheFlagIsOn() throws Exception {
        // A disabled application is still served while the check flag is off; once the flag
        // preference is true the disabled page is shown.
        TestDatabase.execute("update application set enabled_ind = false");
        assertEquals("probed", get("/probe/a", JSMITH));
        TestDatabase.addPreference("APP", "app-config", null, "webade-application-check-for-disabled-flag", "true",
            "WEB", null);
        assertTrue(get("/probe/a", JSMITH).contains("<p>This application is not available at this time."));
    }

    @Test
    public void userOfTwoOrganizationsChoosesOneAndSavesItAsDefault() throws Exception {
        TestDatabase.addPreference("APP", "app-config", null, "webade-default-organization-enabled", "true", "WEB", null);
        // The query value <b> is echoed escaped in a hidden field, and both organization names are
        // escaped in the options.
        String page = get("/probe/a?q=%3Cb%3E", JSMITH);
        assertTrue(page, page.contains("<form method=\"post\" action=\"/probe/a\">\n"
            + "<input type=\"hidden\" name=\"q\" value=\"&lt;b&gt;\">\n"));
        assertTrue(page, page.contains("<select name=\"webade.user.context.switch.value\">\n"
            + "<OPTION VALUE=\"1\"> Ministry of Tests\n<OPTION VALUE=\"2\"> Tests &amp; &lt;Sons&gt;\n</select>"));
        assertTrue(page, page.contains("name=\"webade.save.as.default.organization\" value=\"true\""));

        // Posting the choice with the original query passes the request on with q restored,
        // selects organization 2 and saves it as the default; the next request in the session is
        // not prompted again.
        assertEquals("probed", request(server, "POST", "/probe/a", JSMITH,
            "q=%3Cb%3E&webade.user.context.switch.value=2&webade.save.as.default.organization=true")[1]);
        assertEquals("<b>", seen("q"));
        assertEquals(2, permissions().getSelectedOrganization().getOrganizationId());
        assertEquals(2, app.getUserDefaultOrganization(permissions().getUserCredentials()).getOrganizationId());
        assertEquals("probed", get("/probe/b", JSMITH));

        // with the default saved, a new session's page offers it selected
        cookie = null;
        assertTrue(get("/probe/a", JSMITH).contains("<OPTION VALUE=\"2\" SELECTED > Tests"));
    }

    @Test
    public void agreementIsShownUntilAcceptedAndTheRequestGoesOn() throws Exception {
        TestDatabase.addPreference("APP", "app-config", null, "webade-agreement", "TERMS", "WEB", null);
        // The agreement page escapes the agreement text and carries the original parameters and
        // the agreement id as hidden fields so the accepting post can continue the request.
        String page = get("/probe/a?q=1", JSMITH);
        assertTrue(page, page.contains("<title>TERMS</title>"));
        assertTrue(page, page.contains("<pre>Be &lt;nice&gt;.</pre>"));
        assertTrue(page, page.contains("<input type=\"hidden\" name=\"q\" value=\"1\">\n"
            + "<input type=\"hidden\" name=\"webade.user.agreement.id\" value=\"TERMS\">\n"));
        assertTrue(page, page.contains("name=\"webade.user.agreement.ind\" value=\"true\">Accept"));

        assertEquals("probed", request(server, "POST", "/probe/a", JSMITH,
            "q=1&webade.user.agreement.id=TERMS&webade.user.agreement.ind=true")[1]);
        assertEquals("1", seen("q"));
        assertTrue(app.hasUserAcceptedAgreement(permissions().getUserCredentials(), "TERMS"));
        // Acceptance is stored per user, so a new session is no longer asked.
        cookie = null;
        assertEquals("probed", get("/probe/b", JSMITH));
    }

    @Test
    public void strutsServletPreprocessesAndItsActionReachesTheApplication() throws Exception {
        // The Struts path gets the same preprocessing: the action sees the application and the
        // loaded user, and with an agreement configured a new session gets the agreement page.
        assertEquals("WEB IDIR\\JSMITH", get("/show.do", JSMITH));
        TestDatabase.addPreference("APP", "app-config", null, "webade-agreement", "TERMS", "WEB", null);
        cookie = null;
        assertTrue(get("/show.do", JSMITH).contains("<title>TERMS</title>"));
    }

    /** The test's application manager: keeps the application's connection pools. */
    public static class Pools implements ApplicationManager {
        List pools = new ArrayList();

        public void init(Properties config) {
        }

        public void addManagedBean(Object bean, String beanName) {
            if (bean instanceof WebADEConnectionCache) {
                pools.add(bean);
            }
        }
    }

    /** Stands in for container authentication: the header X-Remote-User is the remote user. */
    public static class RemoteUser implements Filter {
        public void init(FilterConfig config) {
        }

        public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
            throws IOException, ServletException {
            final String user = ((HttpServletRequest) req).getHeader("X-Remote-User");
            chain.doFilter(new HttpServletRequestWrapper((HttpServletRequest) req) {
                public String getRemoteUser() {
                    return user;
                }
            }, res);
        }

        public void destroy() {
        }
    }

    /** Behind the filter: records what the request finds. */
    public static class Probe extends HttpServlet {
        /**
         * Static so the tests can read it from outside the servlet; it holds only the last
         * request's values.
         */
        static Map seen = new HashMap();

        protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
            // Cleared first so values from an earlier request can't pass for this one.
            seen.clear();
            try {
                // Reloads run before the reads below, so permissions and info show the reloaded
                // objects.
                if (req.getParameter("reload") != null) {
                    seen.put("reloadedUser", HttpRequestUtils.reloadCurrentUser(req));
                    seen.put("reloadedPermissions", HttpRequestUtils.reloadCurrentUserPermissions(req));
                    seen.put("reloadedInfo", HttpRequestUtils.reloadCurrentUserInfo(req));
                }
            } catch (Exception e) {
                throw new ServletException(e);
            }
            // getSession(false) reads the existing session without creating one.
            HttpSession session = req.getSession(false);
            seen.put("permissions", HttpRequestUtils.getCurrentUserPermissions(req));
            seen.put("sessionPermissions", HttpRequestUtils.getCurrentUserPermissions(session));
            seen.put("requestPermissions", req.getAttribute(HttpRequestUtils.CURRENT_WEBADE_USER_PERMISSIONS));
            seen.put("threadPermissions", WebADESecurityManager.getWebADESecurityManager().getCurrentUserPermissions());
            seen.put("info", HttpRequestUtils.getCurrentUserInfo(req));
            seen.put("sessionInfo", HttpRequestUtils.getCurrentUserInfo(session));
            seen.put("requestInfo", req.getAttribute(HttpRequestUtils.CURRENT_WEBADE_USER_INFO));
            seen.put("user", HttpRequestUtils.getCurrentUser(req));
            seen.put("sessionUser", HttpRequestUtils.getCurrentUser(session));
            seen.put("anonymous", Boolean.valueOf(HttpRequestUtils.isAnonymousRemoteUser(req)));
            seen.put("app", HttpRequestUtils.getApplication(getServletContext()));
            seen.put("q", req.getParameter("q"));
            res.getWriter().print("probed");
        }
    }

    /** The web app's Struts servlet. */
    public static class Struts extends WebADEActionServlet {
        public String getApplicationCode() {
            return "WEB";
        }
    }

    /** The action of /show.do: the application's code and the current user. */
    public static class Show extends WebADEAction {
        public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest req,
            HttpServletResponse res) throws Exception {
            res.getWriter().print(getApplication().getApplicationCode() + " "
                + HttpRequestUtils.getCurrentUserPermissions(req).getUserCredentials().getUserId());
            // Returning null forwards nowhere; the response is already written.
            return null;
        }
    }
}
