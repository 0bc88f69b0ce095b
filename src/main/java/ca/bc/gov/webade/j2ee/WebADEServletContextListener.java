package ca.bc.gov.webade.j2ee;

import ca.bc.gov.webade.Application;
import ca.bc.gov.webade.http.HttpRequestUtils;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Starts the WebADE application when the web application starts, for the application code of
 * the context-param webade.application.code, and shuts it down when the web application ends.
 * It is the one class allowed to call the application's shutdown().
 */
public class WebADEServletContextListener implements ServletContextListener {

    /**
     * The name of the context-param holding the application code.
     */
    public static final String APPLICATION_CODE_PARAM = "webade.application.code";

    /**
     * Initializes the WebADE application of this web application.
     */
    public void contextInitialized(ServletContextEvent event) {
        ServletContext context = event.getServletContext();
        // If the context-param is missing, getInitParameter gives null and that null is passed on
        // as the application code.
        WebAppInitializationUtils.initializeWebApp(context, context.getInitParameter(APPLICATION_CODE_PARAM));
    }

    /**
     * Removes the WebADE application from the servlet context and shuts it down.
     */
    public void contextDestroyed(ServletContextEvent event) {
        ServletContext context = event.getServletContext();
        Application app = HttpRequestUtils.getApplication(context);
        // The application is null when initialization failed or never ran, and then there is
        // nothing to shut down.
        if (app != null) {
            // The attribute is removed before shutdown, so a later initializeWebApp for this
            // context creates a new application instead of returning early.
            context.removeAttribute(HttpRequestUtils.WEBADE_APPLICATION);
            app.shutdown();
        }
    }
}
