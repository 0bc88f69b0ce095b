package ca.bc.gov.webade.http;

import ca.bc.gov.webade.Organization;
import ca.bc.gov.webade.user.WebADEUserPermissions;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Vector;

/**
 * Writes the default HTML pages HttpRequestUtils answers a request with when no custom page is
 * configured. The forms post back to the request's path the parameters HttpRequestUtils reads,
 * with the request's own parameters as hidden fields. Every value echoed into a page is
 * HTML-escaped, and characters outside ASCII are written as character references.
 */
final class DefaultHtmlPageWriter {

    /**
     * Static methods only; never instantiated.
     */
    private DefaultHtmlPageWriter() {
    }

    /**
     * The page shown when the WebADE application could not be initialized.
     */
    static String writeInitializationErrorPage() {
        return page("Application unavailable",
            "<p>This application is not available: it could not be started. Please contact the"
            + " application's support.</p>");
    }

    /**
     * The page shown when the application is disabled.
     *
     * @param errorOnDisabledCheck true if the application's state could not be checked.
     */
    static String writeApplicationDisabledPage(boolean errorOnDisabledCheck) {
        String text;
        if (errorOnDisabledCheck) {
            text = "This application's availability could not be determined, due to an error.";
        } else {
            text = "This application is not available at this time.";
        }
        return page("Application unavailable", "<p>" + text + " Please try again later.</p>");
    }

    /**
     * The organization selection form: the user's organizations of the given kind (all,
     * government or non-government) as webade.user.context.switch.value, the default
     * organization selected, and webade.save.as.default.organization.
     *
     * @param user The user's permissions.
     * @param byOrgParam Which organizations to offer: all, government or non-government.
     * @param path The URL-encoded path of the request.
     * @param params The URL-encoded parameters of the request, or null.
     * @param defaultOrg The user's default organization, or null.
     */
    static String writeUserOrganizationPage(WebADEUserPermissions user, String byOrgParam, String path,
            String params, Organization defaultOrg) throws UnsupportedEncodingException {
        Organization[] orgs;
        if ("government".equals(byOrgParam)) {
            orgs = user.getGovernmentOrganizations();
        } else if ("non-government".equals(byOrgParam)) {
            orgs = user.getNonGovernmentOrganizations();
        } else {
            orgs = user.getOrganizations();
        }
        // With no organizations there is nothing to choose, so no form is written.
        if (orgs.length == 0) {
            return page("Select an organization",
                "<p>You are not a member of any organization of this application.</p>");
        }
        Vector codes = new Vector();
        Vector names = new Vector();
        for (int i = 0; i < orgs.length; i++) {
            codes.add(String.valueOf(orgs[i].getOrganizationId()));
            // An organization with no name is listed by its id so that its option is never blank.
            names.add(orgs[i].getName() == null ? String.valueOf(orgs[i].getOrganizationId()) : orgs[i].getName());
        }
        String selected = (defaultOrg == null ? "" : String.valueOf(defaultOrg.getOrganizationId()));
        StringBuffer body = new StringBuffer();
        body.append(formStart(path, params));
        body.append("<p><label>Organization: <select name=\"webade.user.context.switch.value\">\n");
        body.append(HtmlUtil.options(codes, names, selected));
        body.append("</select></label></p>\n");
        // A browser sends an unchecked checkbox not at all, so webade.save.as.default.organization
        // arrives only when the box is ticked.
        body.append("<p><label><input type=\"checkbox\" name=\"webade.save.as.default.organization\""
            + " value=\"true\"> Save as my default organization</label></p>\n");
        body.append("<p><input type=\"submit\" value=\"Continue\"></p>\n</form>");
        return page("Select an organization", body.toString());
    }

    /**
     * The electronic agreement form: the agreement's text (plain text) with an accept and a
     * decline button, posting webade.user.agreement.id and webade.user.agreement.ind.
     *
     * @param agreementName The agreement's name.
     * @param agreementText The agreement's text.
     * @param path The URL-encoded path of the request.
     * @param params The URL-encoded parameters of the request, or null.
     */
    static String writeUserAgreementPage(String agreementName, String agreementText, String path, String params)
            throws UnsupportedEncodingException {
        StringBuffer body = new StringBuffer();
        // The text is escaped inside pre, so markup in it shows literally and its line breaks are
        // kept.
        body.append("<pre>").append(escape(agreementText)).append("</pre>\n");
        body.append("<p>You must accept this agreement to use the application.</p>\n");
        body.append(formStart(path, params));
        body.append(hidden("webade.user.agreement.id", agreementName));
        // Both buttons share one name. A browser submits only the clicked button's value, so
        // webade.user.agreement.ind is sent exactly once, as true or false.
        body.append("<p><button type=\"submit\" name=\"webade.user.agreement.ind\" value=\"true\">Accept</button>\n");
        body.append("<button type=\"submit\" name=\"webade.user.agreement.ind\" value=\"false\">Decline</button></p>\n");
        body.append("</form>");
        return page(agreementName, body.toString());
    }

    // the form posting back to the decoded path, with the decoded parameters as hidden fields
    private static String formStart(String path, String params) throws UnsupportedEncodingException {
        StringBuffer form = new StringBuffer();
        // The path is decoded and then HTML-escaped, so it is valid inside the action attribute
        // and the form posts back to the request's own path.
        form.append("<form method=\"post\" action=\"").append(escape(URLDecoder.decode(path, "UTF-8"))).append("\">\n");
        if (params != null && params.length() > 0) {
            // The whole string is decoded before it is split, so the split sees the decoded text.
            // For "a=b%3Dc" the pair is "a=b=c", which gives name "a" and value "b=c".
            String[] pairs = URLDecoder.decode(params, "UTF-8").split("&");
            for (int i = 0; i < pairs.length; i++) {
                int equals = pairs[i].indexOf('=');
                // A pair with no '=' or with an empty name (equals is 0) is dropped and not echoed
                // as a hidden field.
                if (equals > 0) {
                    form.append(hidden(pairs[i].substring(0, equals), pairs[i].substring(equals + 1)));
                }
            }
        }
        return form.toString();
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + escape(name) + "\" value=\"" + escape(value) + "\">\n";
    }

    private static String page(String title, String body) {
        String html = "<!DOCTYPE html>\n<html>\n<head>\n<title>" + escape(title) + "</title>\n</head>\n<body>\n<h1>"
            + escape(title) + "</h1>\n" + body + "\n</body>\n</html>\n";
        // the page is sent as bytes of the platform's charset: keep it ASCII
        StringBuffer ascii = new StringBuffer();
        for (int i = 0; i < html.length(); i++) {
            char c = html.charAt(i);
            // Characters above 127 become decimal references, so 'é' (233) is written as "&#233;"
            // and the page stays pure ASCII whatever the platform charset is.
            if (c > 127) {
                ascii.append("&#").append((int) c).append(';');
            } else {
                ascii.append(c);
            }
        }
        return ascii.toString();
    }

    private static String escape(String text) {
        // A null name, value, title or agreement text is written as empty instead of failing.
        return (text == null) ? "" : HtmlUtil.escapeHtml(text);
    }
}
