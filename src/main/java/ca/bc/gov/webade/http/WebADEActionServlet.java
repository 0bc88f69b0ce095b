package ca.bc.gov.webade.http;

import ca.bc.gov.webade.j2ee.WebAppInitializationUtils;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionServlet;

/**
 * ca.bc.gov.webade.http.WebADEActionServlet is
 * intended to be subclassed by a servlet.
 * This servlet then is able to take advantage of the WebADE helper methods and
 * initialize a WebADE ca.bc.gov.webade.Application object instance.
 *
 * The following methods are final and cannot be overridden by subclasses.
 *
 * <ul>
 * <li>doDelete()</li>
 * <li>doOptions()</li>
 * <li>doPut()</li>
 * <li>doTrace()</li>
 * <li>getLastModified()</li>
 * <li>service()</li>
 * <li>service()</li>
 * <li>destroy()</li>
 * <li>destroyInternal()</li>
 * <li>doGet()</li>
 * <li>doPost()</li>
 * <li>init()</li>
 * <li>initInternal()</li>
 * <li>initOther()</li>
 * <li>initServlet()</li>
 * <li>getInitParameter()</li>
 * <li>getInitParameterNames()</li>
 * <li>getServletConfig()</li>
 * <li>getServletContext()</li>
 * <li>getServletInfo()</li>
 * <li>getServletName()</li>
 * <li>log(String, Throwable)</li>
 * <li>log(String)</li>
 * <li>addServletMapping()</li>
 * <li>clone()</li>
 * <li>equals()</li>
 * <li>finalize()</li>
 * <li>hashCode()</li>
 * <li>toString()</li>
 * </ul>
 *
 */
public abstract class WebADEActionServlet extends ActionServlet {

    /**
     * Final to prevent subclasses from overriding required functionality.
     */
    public final void init(ServletConfig config) throws ServletException {
        // Kept final so subclasses cannot skip the initialization done through init(); extra setup
        // belongs in initWebADE().
        super.init(config);
    }

    /**
     * Final to prevent subclasses from overriding required functionality
     */
    public final void process(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {

        // Preprocessing may have already written the response, in which case Struts action
        // processing is skipped.
        boolean shoudContinue = HttpRequestUtils.preprocessRequest(getServletContext(), req, res);
        if (shoudContinue) {
            // only call super.process if preprocess request was successful
            super.process(req, res);
        }
        // Runs whether or not processing went ahead, but not if super.process throws, since there
        // is no finally block.
        HttpRequestUtils.postprocessRequest(getServletContext(), req, res);
    }

    //  ---------- constructors / initialization methods and properties ---------

    /**
     * By implementing this method, you declare the code that identifies
     * this application.
     */
    public abstract String getApplicationCode();


    /**
     * Final to prevent subclasses from overriding required functionality
     */
    public final void addServletMapping(String urlPattern, String servletName) {
        super.addServletMapping(urlPattern, servletName);
    }

    /**
     *  Final to prevent subclasses from overriding required functionality
     */
    public final void destroy() {
        super.destroy();
    }

    /**
     *  Final to prevent subclasses from overriding required functionality
     */
    protected final void destroyInternal() {
        super.destroyInternal();
    }

    /**
     * Final to prevent subclasses from overriding required functionality
     */
    public final void doGet(HttpServletRequest req, HttpServletResponse res)
            throws IOException, ServletException {
        super.doGet(req, res);
    }

    /**
     * Final to prevent subclasses from overriding required functionality
     */
    public final void doPost(HttpServletRequest req, HttpServletResponse res)
            throws IOException, ServletException {
        super.doPost(req, res);
    }

    /**
     * Final to prevent subclasses from overriding required functionality
     */
    public final void init() throws ServletException {
        // Struts initialization comes first, then the WebADE application is set up, and only then
        // does the subclass hook run, so initWebADE() can rely on both.
        super.init();

        // initialize the web application for this application code
        WebAppInitializationUtils.initializeWebApp(getServletContext(), getApplicationCode());

        // pass control to subclasses for any other initialization
        initWebADE();
    }

    /**
     * This method is called from init() after initializing the web application.
     * Any other initialization, beyond what is ordinarily done by WebADE, is
     * done here. If no other initialization is required, then you can omit
     * this method. If an exception is thrown, the servlet is considered
     * not-available by the servlet engine.
     */
    public void initWebADE() throws ServletException {
    }

    /**
     * Final to prevent subclasses from overriding required functionality
     */
    protected final void initInternal() throws ServletException {
        super.initInternal();
    }

    /**
     * Final to prevent subclasses from overriding required functionality
     */
    protected final void initOther() throws ServletException {
        super.initOther();
    }

    /**
     * Final to prevent subclasses from overriding required functionality
     */
    protected final void initServlet() throws ServletException {
        super.initServlet();
    }

    //  ---------- servlet methods ---------

    /**
     * Final to prevent subclasses from overriding required functionality
     */
    protected final void doDelete(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        super.doDelete(req, res);
    }

    /**
     * Final to prevent subclasses from overriding required functionality
     */
    protected final void doOptions(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        super.doOptions(req, res);
    }


    /**
     * Final to prevent subclasses from overriding required functionality
     */
    protected final void doPut(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        super.doPut(req, res);
    }

    /**
     * Final to prevent subclasses from overriding required functionality
     */
    protected final void doTrace(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        super.doTrace(req, res);
    }

    /**
     * Final to prevent subclasses from overriding required functionality
     */
    protected final long getLastModified(HttpServletRequest req) {
        return super.getLastModified(req);
    }

    /**
     * Final to prevent subclasses from overriding required functionality
     */
    protected final void service(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        super.service(req, res);
    }

    /**
     * Final to prevent subclasses from overriding required functionality
     */
    public final void service(ServletRequest req, ServletResponse res)
            throws ServletException, IOException {
        // This final override keeps every request on the inherited dispatch path, which for Struts
        // leads to process() and so always through the pre- and post-processing above.
        super.service(req, res);
    }

    // Servlet info methods

    /**
     * Final to prevent subclasses from overriding required functionality
     */
    public final String getInitParameter(String name) {
        return super.getInitParameter(name);
    }

    /**
     * Final to prevent subclasses from overriding required functionality
     */
    public final Enumeration getInitParameterNames() {
        return super.getInitParameterNames();
    }

    /**
     * Final to prevent subclasses from overriding required functionality
     */
    public final ServletConfig getServletConfig() {
        return super.getServletConfig();
    }

    /**
     * Final to prevent subclasses from overriding required functionality
     */
    public final ServletContext getServletContext() {
        return super.getServletContext();
    }

    /**
     * Final to prevent subclasses from overriding required functionality
     */
    public final String getServletInfo() {
        return super.getServletInfo();
    }

    /**
     * Final to prevent subclasses from overriding required functionality
     */
    public final String getServletName() {
        return super.getServletName();
    }

    // Logging / Debugging methods

    /**
     * Final to prevent subclasses from overriding required functionality
     */
    public final void log(String message, Throwable exception) {
        super.log(message, exception);
    }

    /**
     * Final to prevent subclasses from overriding required functionality
     */
    public final void log(String message) {
        super.log(message);
    }

    // ---------- java.lang.Object Object method overrides ------------

    /**
     * Final to prevent subclasses from overriding required functionality
     */
    protected final Object clone() throws CloneNotSupportedException {
        // Final like the other overrides here, so a subclass cannot change cloning behaviour; what
        // is thrown is left to the superclass.
        return super.clone();
    }

    /**
     * Final to prevent subclasses from overriding required functionality
     */
    public final boolean equals(Object obj) {
        return super.equals(obj);
    }

    /**
     * Final to prevent subclasses from overriding required functionality
     */
    protected final void finalize() throws Throwable {
        // Final and delegating only, so subclasses cannot attach cleanup to garbage collection;
        // release resources in initWebADE's counterpart through destroy() is not possible either,
        // as destroy() is final too.
        super.finalize();
    }

    /**
     * Final to prevent subclasses from overriding required functionality
     */
    public final int hashCode() {
        return super.hashCode();
    }

    /**
     * Final to prevent subclasses from overriding required functionality
     */
    public final String toString() {
        return super.toString();
    }
}
