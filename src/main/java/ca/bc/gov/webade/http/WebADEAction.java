package ca.bc.gov.webade.http;

import ca.bc.gov.webade.Application;

import javax.servlet.ServletContext;

import org.apache.struts.action.Action;

/**
 * Subclass of org.apache.struts.action.Action to provide access
 * to the ca.bc.gov.webade.Application object contained within the
 * Action's ServletContext.
 */
public class WebADEAction extends Action {

    /**
     * Returns the Application object that contains information about the
     * application, looked up from the ServletContext. This allows Action
     * subclasses to call this method and get a reference to the application
     * object without having to cast it themselves.
     *
     * @return the Application object
     */
    public final Application getApplication() {
        // Looked up on every call rather than cached, so it always reflects what the
        // ServletContext currently holds.
        return HttpRequestUtils.getApplication(getServletContext());
    }

    /**
     * Returns the servlet context object for the surrounding servlet.
     */
    public final ServletContext getServletContext() {
        // Requires the action to be attached to a servlet; before that getServlet() returns null
        // and this throws.
        return getServlet().getServletContext();
    }
}
