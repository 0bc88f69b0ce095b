/*
 * Builds a plain-text report of the current user from the request's WebADE permissions and user
 * info, and writes it straight to the response. The Application line comes from the action's
 * application. Roles go on one line in the order the permissions return them, and each
 * organization gets its own line, marked when it equals the selected one.
 */
package ca.bc.gov.webade.example;

import ca.bc.gov.webade.Organization;
import ca.bc.gov.webade.Role;
import ca.bc.gov.webade.http.HttpRequestUtils;
import ca.bc.gov.webade.http.WebADEAction;
import ca.bc.gov.webade.user.WebADECurrentUserPermissions;
import ca.bc.gov.webade.user.WebADEUserInfo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * /user.do: shows, as plain text, the current user, the user's roles and organizations.
 */
public class ShowUserAction extends WebADEAction {

    /**
     * Writes the current user's permissions and info.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest req,
            HttpServletResponse res) throws Exception {
        WebADECurrentUserPermissions permissions = HttpRequestUtils.getCurrentUserPermissions(req);
        WebADEUserInfo info = HttpRequestUtils.getCurrentUserInfo(req);
        StringBuffer text = new StringBuffer();
        text.append("Application: ").append(getApplication().getApplicationCode()).append('\n');
        // An anonymous request prints no user id, but its permissions are still used for the roles
        // and organizations below.
        if (HttpRequestUtils.isAnonymousRemoteUser(req)) {
            text.append("User: not signed on\n");
        } else {
            text.append("User: ").append(permissions.getUserCredentials().getUserId()).append('\n');
        }
        // With no user info, the name and email lines are left out.
        if (info != null) {
            text.append("Name: ").append(info.getFirstName()).append(' ').append(info.getLastName()).append('\n');
            text.append("Email: ").append(info.getEmailAddress()).append('\n');
        }
        Role[] roles = permissions.getRoles();
        text.append("Roles:");
        // For roles A and B this gives "Roles: A B"; with no roles only "Roles:" is written, ended
        // by the next line's newline.
        for (int i = 0; i < roles.length; i++) {
            text.append(' ').append(roles[i].getName());
        }
        Organization[] orgs = permissions.getOrganizations();
        text.append("\nOrganizations:\n");
        for (int i = 0; i < orgs.length; i++) {
            text.append("  ").append(orgs[i].getOrganizationId()).append(' ').append(orgs[i].getName());
            // equals is called on the listed organization, so a null selected organization leaves
            // every line unmarked.
            text.append(orgs[i].equals(permissions.getSelectedOrganization()) ? " (selected)\n" : "\n");
        }
        res.setContentType("text/plain; charset=UTF-8");
        res.getWriter().print(text);
        // Returning null tells Struts the response is already written and no forward follows.
        return null;
    }
}
