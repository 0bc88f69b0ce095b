/*
 * Checks EUser over the user model types. The first test builds DatabaseUserCredentials, grants
 * roles globally and per organization in DefaultWebADEUserPermissions, wraps them in
 * DefaultWebADECurrentUserPermissions and checks the identity, role, action and organization
 * answers. The second checks the empty answers for unauthenticated credentials with no user info.
 * The third checks that equal EUser and Action values hash alike and that a user info with no
 * credentials still prints.
 */
package ca.bc.gov.webade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ca.bc.gov.webade.database.DatabaseUserCredentials;
import ca.bc.gov.webade.user.AbstractWebADEUserInfo;
import ca.bc.gov.webade.user.DefaultGovernmentUserInfo;
import ca.bc.gov.webade.user.DefaultWebADECurrentUserPermissions;
import ca.bc.gov.webade.user.DefaultWebADEUserPermissions;
import ca.bc.gov.webade.user.GUID;
import ca.bc.gov.webade.user.UserCredentials;
import ca.bc.gov.webade.user.UserTypeCode;

import java.util.HashSet;

import org.junit.Test;

/**
 * An EUser over credentials, permissions and info.
 */
public class EUserTest
{
    /**
     * The type code decides whether getGovernmentOrganizations or getNonGovernmentOrganizations
     * lists the organization; lookups below pass a null type code and still match, so they go by
     * id.
     */
    private static Organization organization(final long id, final String typeCode)
    {
        Organization org = new Organization();
        org.setOrganizationId(id);
        org.setOrganizationType(typeCode);
        return org;
    }

    @Test
    public void userAnswersRolesActionsAndOrganizations()
    {
        // 42 is the id that getEuserId returns below.
        DatabaseUserCredentials creds = new DatabaseUserCredentials(42);
        creds.setSourceDirectory("IDIR");
        creds.setAccountName("JSMITH");
        creds.setUserTypeCode(UserTypeCode.GOVERNMENT);
        // The GUID is given with dashes in lower case; getGuid returns it as 32 upper-case
        // hexadecimal digits.
        creds.setUserGuid(new GUID("01234567-89ab-cdef-0123-456789abcdef"));

        Role viewer = new Role("VIEWER", new Action[] { new Action("READ") });
        Role editor = new Role("EDITOR", new Action[] { new Action("READ"), new Action("WRITE") });
        Role admin = new Role("ADMIN", new Action[] { new Action("DELETE") });
        Organization ministry = organization(1, "GOV");
        Organization company = organization(2, "BUS");

        DefaultWebADEUserPermissions perms = new DefaultWebADEUserPermissions(creds);
        // Viewer is granted globally, then editor and viewer for the ministry and viewer for the
        // company; getRoles still lists viewer once, then editor, in order of first grant.
        perms.addRole(viewer);
        perms.addRole(ministry, editor);
        perms.addRole(ministry, viewer);
        perms.addRole(company, viewer);

        DefaultGovernmentUserInfo info = new DefaultGovernmentUserInfo();
        info.setEmployeeId("123456");
        info.setUserCredentials(creds);

        EUser user = new EUser(new DefaultWebADECurrentUserPermissions(perms, true, true), info);

        // The user id joins source directory and account name with a backslash.
        assertEquals("IDIR\\JSMITH", user.getUserId());
        assertEquals("0123456789ABCDEF0123456789ABCDEF", user.getGuid());
        assertEquals("GOV", user.getUserType());
        assertEquals(42, user.getEuserId());
        assertTrue(user.isEmployee());

        assertArrayEquals(new Role[] { viewer, editor }, user.getRoles());
        // A Role with the same name and null actions counts as the editor role, so role checks go
        // by name.
        assertTrue(user.isUserInRole(new Role("EDITOR", null)));
        assertFalse(user.isUserInRole(admin));
        // "write" in lower case finds editor's WRITE action, so action names are compared without
        // case; DELETE belongs only to admin, which was never granted.
        assertTrue(user.canPerformAction("write"));
        assertFalse(user.canPerformAction("DELETE"));

        // Organizations are listed once each, in order of first grant.
        assertArrayEquals(new Organization[] { ministry, company }, user.getOrganizations());
        assertArrayEquals(new Organization[] { ministry }, user.getGovernmentOrganizations());
        assertArrayEquals(new Organization[] { company }, user.getNonGovernmentOrganizations());
        // The ministry's roles come back in grant order, editor then viewer.
        assertArrayEquals(new Role[] { editor, viewer }, user.getRolesByOrganization(organization(1, null)));
        // An organization with no grants gives null, not an empty array.
        assertNull(user.getRolesByOrganization(organization(3, "GOV")));
        assertTrue(user.isUserInOrganization(organization(2, null)));
        assertFalse(user.isUserInOrganization(organization(3, "GOV")));

        // The current-user wrapper keeps the selection; the wrapped permissions never see it.
        assertNull(user.getSelectedOrganization());
        user.setSelectedOrganization(company);
        assertSame(company, user.getSelectedOrganization());
        assertNull(perms.getSelectedOrganization());
    }

    @Test
    public void permissionsWithoutRolesGiveEmptyOrganizationArrays()
    {
        // Unauthenticated credentials with no roles, and a null user info.
        DefaultWebADEUserPermissions perms = new DefaultWebADEUserPermissions(UserCredentials.UNAUTHENTICATED_USER_CREDENTIALS);
        EUser user = new EUser(perms, null);

        assertEquals(0, user.getRoles().length);
        assertEquals(0, user.getOrganizations().length);
        assertEquals(0, user.getGovernmentOrganizations().length);
        assertEquals(0, user.getNonGovernmentOrganizations().length);
        assertFalse(user.canPerformAction("READ"));
        // With no database id and no info, the test expects 0 and false.
        assertEquals(0, user.getEuserId());
        assertFalse(user.isEmployee());
    }

    @Test
    public void equalUsersAndActionsHashAlikeAndABlankUserInfoPrints()
    {
        UserCredentials creds = new UserCredentials();
        creds.setSourceDirectory("IDIR");
        creds.setAccountName("JSMITH");
        HashSet set = new HashSet();
        // Two EUsers built over the same credentials are equal, so the second is found in the set.
        set.add(new EUser(creds, null, null));
        set.add(new Action("Read"));
        assertTrue(set.contains(new EUser(creds, null, null)));
        assertTrue(set.contains(new Action("READ")));
        // The anonymous subclass only supplies clone; with no credentials set, toString starts
        // with "User Credentials: null".
        assertTrue(new AbstractWebADEUserInfo() {
            public Object clone() { return this; }
        }.toString().startsWith("User Credentials: null"));
    }
}
