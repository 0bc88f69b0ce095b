package ca.bc.gov.webade.example;

import ca.bc.gov.webade.http.WebADEActionServlet;
import ca.bc.gov.webade.j2ee.WebADEServletContextListener;

/**
 * The example's Struts servlet: its application is the one of the web application's
 * context-param webade.application.code.
 */
public class ExampleActionServlet extends WebADEActionServlet {

    /**
     * @return the application code of the web application.
     */
    public String getApplicationCode() {
        // The code comes from the web application's context-param, not this servlet's own
        // init-params, and is null when that param is missing.
        return getServletContext().getInitParameter(WebADEServletContextListener.APPLICATION_CODE_PARAM);
    }
}
