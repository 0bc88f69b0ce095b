package ca.bc.gov.webade.j2ee;

import ca.bc.gov.webade.Application;
import ca.bc.gov.webade.WebADEApplicationUtils;
import ca.bc.gov.webade.http.HttpRequestUtils;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Starts the WebADE application of a web application: creates the one Application object for
 * the application code and stores it in the servlet context under
 * HttpRequestUtils.WEBADE_APPLICATION. A failure is logged and kept, not thrown, so that every
 * request can be answered with the initialization error page.
 */
public final class WebAppInitializationUtils {

    private static final Log log = LogFactory.getLog(WebAppInitializationUtils.class);

    /**
     * These flags are static, so they are shared by everything that uses this loaded class, not
     * kept per servlet context.
     */
    private static boolean initializationFailed = false;

    private static String initializationErrorMessage = null;

    /**
     * Static methods only; never instantiated.
     */
    private WebAppInitializationUtils() {
    }

    /**
     * Creates the application for the given application code and stores it in the servlet
     * context, once: if the context already holds an application, nothing is done. A failure is
     * kept for hasInitializationFailed() and getInitializationErrorMessage(); a later successful
     * initialization clears it.
     *
     * @param context The servlet context of the web application.
     * @param appCode The application code the web application belongs to.
     */
    public static synchronized void initializeWebApp(ServletContext context, String appCode) {
        // The check and the setAttribute run under the class lock, so two concurrent calls cannot
        // both create an application.
        if (HttpRequestUtils.getApplication(context) != null) {
            log.debug("WebADE application '" + appCode + "' is already initialized.");
            return;
        }
        try {
            Application app = WebADEApplicationUtils.createApplication(appCode);
            context.setAttribute(HttpRequestUtils.WEBADE_APPLICATION, app);
            // Only a successful initialization clears an earlier failure.
            initializationFailed = false;
            initializationErrorMessage = null;
            log.info("WebADE application '" + appCode + "' initialized.");
        } catch (Exception e) {
            // The exception is logged and kept, not rethrown, so the listener returns normally and
            // requests can be answered from these flags.
            log.fatal("WebADE application '" + appCode + "' failed initialization.", e);
            initializationFailed = true;
            // This may be null for an exception that has no message, so use
            // hasInitializationFailed, not this message, to tell whether initialization failed.
            initializationErrorMessage = e.getMessage();
        }
    }

    /**
     * @return true if the last initialization failed.
     */
    public static synchronized boolean hasInitializationFailed() {
        return initializationFailed;
    }

    /**
     * @return the message of the last initialization's failure, or null if it did not fail.
     */
    public static synchronized String getInitializationErrorMessage() {
        return initializationErrorMessage;
    }
}
