package ca.bc.gov.webade.j2ee;

import ca.bc.gov.webade.http.HttpRequestUtils;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The WebADE front controller for web applications without the Struts servlet: every request is
 * pre-processed (user, permissions, the initialization error, disabled, organization and
 * agreement pages) and goes on down the chain only if the pre-processing has not answered it;
 * the post-processing always follows.
 */
public class WebADEFilter implements Filter {

    private ServletContext context;

    /**
     * Keeps the servlet context of the web application.
     */
    public void init(FilterConfig config) throws ServletException {
        this.context = config.getServletContext();
    }

    /**
     * Pre-processes the request, passes it on if the pre-processing says so, and post-processes
     * it.
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        // Both casts assume an HTTP container; any other request or response type throws
        // ClassCastException before pre-processing starts.
        HttpServletRequest req = (HttpServletRequest) request;
        HttpServletResponse res = (HttpServletResponse) response;
        try {
            // A false result means pre-processing has already answered the request, for example
            // with the error or agreement page, so the rest of the chain is skipped.
            if (HttpRequestUtils.preprocessRequest(context, req, res)) {
                chain.doFilter(req, res);
            }
        } finally {
            // This is in finally so that post-processing runs even when pre-processing or the
            // chain throws.
            HttpRequestUtils.postprocessRequest(context, req, res);
        }
    }

    /**
     * Nothing to release.
     */
    public void destroy() {
    }
}
