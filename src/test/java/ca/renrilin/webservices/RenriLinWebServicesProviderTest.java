/*
 * Integration tests for RenriLinWebServicesProvider, reached through an Application built from
 * preference rows in TestDatabase. addRows writes the WDE system-user and user-provider rows for
 * application RNL, and start builds the application once for the whole class. The provider URL
 * points at the classpath resource renrilin-directory.xml, so the names, GUIDs and groups expected
 * below come from that file. Each test then looks users up, searches, checks group membership or
 * checks why the start fails. WebADESecurityManager is a shared singleton, so the current user is
 * cleared after each test and the system user after the class.
 */
package ca.renrilin.webservices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ca.bc.gov.webade.Application;
import ca.bc.gov.webade.TestDatabase;
import ca.bc.gov.webade.UserSearchObject;
import ca.bc.gov.webade.WebADEApplicationUtils;
import ca.bc.gov.webade.WebADEException;
import ca.bc.gov.webade.WildcardOptions;
import ca.bc.gov.webade.security.WebADESecurityManager;
import ca.bc.gov.webade.user.DefaultBusinessPartnerUserInfo;
import ca.bc.gov.webade.user.DefaultGovernmentUserInfo;
import ca.bc.gov.webade.user.DefaultIndividualUserInfo;
import ca.bc.gov.webade.user.GUID;
import ca.bc.gov.webade.user.UserCredentials;
import ca.bc.gov.webade.user.UserTypeCode;
import ca.bc.gov.webade.user.WebADEUserInfo;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The RenriLin provider through application RNL, whose WDE user-provider set renrilin points at
 * the stand-in's directory file renrilin-directory.xml and whose WDE system-user set names
 * WEBADE_SYS.
 */
public class RenriLinWebServicesProviderTest {

    /**
     * Expected user and group GUIDs from the directory file; JSMITH is written braced and dashed,
     * the others as 32 plain digits.
     */
    static final GUID JSMITH = new GUID("{1f3a5c7e-9b0d-2f4a-6c8e-0a2c4e6f8a1b}");
    static final GUID KWONG = new GUID("4D6F8B0C2E4A6C8E0D2F4B6D8F0A2C4F");
    static final GUID PTRAN = new GUID("7F9B1D3E5A7C9E1B3D5F7A9C1E3B5D7F");
    static final GUID LICENSING = new GUID("A1B2C3D4E5F60718293A4B5C6D7E8F90");
    static final GUID AUDITORS = new GUID("B2C3D4E5F60718293A4B5C6D7E8F90A1");

    private static Application app;
    private static UserCredentials systemUser;

    @BeforeClass
    public static void start() throws Exception {
        // The rows must exist before createApplication reads them.
        addRows("s3cret", null);
        app = WebADEApplicationUtils.createApplication("RNL");
        // Read after the start, once the provider's init has loaded the system user.
        systemUser = WebADESecurityManager.getWebADESecurityManager().getSystemUserCredentials();
    }

    @After
    public void clearCurrentUser() {
        // Clears the per-thread current user set by the business-partner test so it does not limit
        // later look-ups.
        WebADESecurityManager.getWebADESecurityManager().setCurrentUserCredentials(null);
    }

    @AfterClass
    public static void clearSystemUser() {
        WebADESecurityManager.getWebADESecurityManager().setSystemUserCredentials(null);
    }

    /**
     * Clears the database and adds the system-user set and the user-provider set, the latter
     * without the preference named by leaveOut.
     */
    static void addRows(String password, String leaveOut) throws Exception {
        // The system user has a type, a GUID and an account name but no directory; init fills in
        // the directory.
        String[][] sysUser = {{"user-type-code", "GOV"}, {"user-guid", "5A1E0C0D9B2F4E6A8C3D7E1F2A4B6C8D"},
            {"user-account-name", "WEBADE_SYS"}};
        // supported-user-types repeats to make one multi-value preference, and each type code is
        // given its domain through a <code>-user-type-domains preference.
        String[][] prefs = {
            {"class-name", RenriLinWebServicesProvider.class.getName()},
            {"supported-user-types", "GOV"}, {"supported-user-types", "BUS"}, {"supported-user-types", "IND"},
            {"GOV-user-type-domains", "IDIR"},
            {"BUS-user-type-domains", "RENRILIN"},
            {"IND-user-type-domains", "RENRILIN_IND"},
            {"renrilin-web-services-provider-url",
                RenriLinWebServicesProviderTest.class.getResource("/renrilin-directory.xml").toString()},
            {"renrilin-web-services-seconds-timeout", "30"},
            {"renrilin-web-services-connect-username", "webade"},
            {"renrilin-web-services-connect-password", password},
            {"load-idir-email-address-for-renrilin-users", "true"}};
        // Clearing first lets the failure test call this again without piling up duplicate rows.
        TestDatabase.clear("RNL");
        for (int i = 0; i < sysUser.length; i++) {
            TestDatabase.addPreference("WDE", "app-config", "system-user", sysUser[i][0], sysUser[i][1], "RNL", null);
        }
        for (int i = 0; i < prefs.length; i++) {
            // A null leaveOut equals no name, so every row is written.
            if (!prefs[i][0].equals(leaveOut)) {
                TestDatabase.addPreference("WDE", "user-provider", "renrilin", prefs[i][0], prefs[i][1], "RNL", null);
            }
        }
    }

    /**
     * Null arguments stay unset, so each test gives only the keys it looks up by.
     */
    private static UserCredentials credentials(UserTypeCode type, GUID guid, String account, String dir) {
        UserCredentials creds = new UserCredentials(type);
        creds.setUserGuid(guid);
        creds.setAccountName(account);
        creds.setSourceDirectory(dir);
        return creds;
    }

    @Test
    public void governmentUserByGuidAndByAccountName() throws Exception {
        // init loaded the system user: its credentials got the domain of the government type
        assertEquals("IDIR", systemUser.getSourceDirectory());

        DefaultGovernmentUserInfo byGuid = (DefaultGovernmentUserInfo)
            app.getWebADEUserInfo(credentials(UserTypeCode.GOVERNMENT, JSMITH, null, null));
        // The user id is the domain mapped to GOV, a backslash, and the account as the directory
        // gives it.
        assertEquals("IDIR\\JSMITH", byGuid.getUserCredentials().getUserId());
        assertEquals("Smith, John", byGuid.getDisplayName());
        assertEquals("John", byGuid.getFirstName());
        assertEquals("J", byGuid.getMiddleInitial());
        assertEquals("2505550101", byGuid.getPhoneNumber());
        assertEquals("Employee", byGuid.getAccountType());
        assertEquals("104233", byGuid.getEmployeeId());
        assertTrue(byGuid.isVisible());
        // The expected expiry is parsed with this pattern in the JVM's default time zone.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse("2099/12/31 11:59:59"),
                     byGuid.getExpiryDate());

        // A lower-case account and directory still resolve, and the idir directory gives the
        // GOVERNMENT type.
        WebADEUserInfo byAccount = app.getWebADEUserInfo(credentials(null, null, "jsmith", "idir"));
        assertEquals(JSMITH, byAccount.getUserCredentials().getUserGuid());
        assertEquals(UserTypeCode.GOVERNMENT, byAccount.getUserCredentials().getUserTypeCode());
        // neither type nor directory: every type is tried, one answers
        WebADEUserInfo untyped = app.getWebADEUserInfo(credentials(null, null, "JSMITH", null));
        assertEquals(JSMITH, untyped.getUserCredentials().getUserGuid());
    }

    @Test
    public void businessPartnerUserByGuidAndByAccountName() throws Exception {
        DefaultBusinessPartnerUserInfo byGuid = (DefaultBusinessPartnerUserInfo)
            app.getWebADEUserInfo(credentials(UserTypeCode.BUSINESS_PARTNER, KWONG, null, null));
        assertEquals("RENRILIN\\KWONG", byGuid.getUserCredentials().getUserId());
        assertEquals("Wong", byGuid.getLastName());
        assertEquals(new GUID("9E8D7C6B5A4F3E2D1C0B9A8F7E6D5C4B"), byGuid.getBusinessGUID());
        assertEquals("Wong Trucking Ltd.", byGuid.getBusinessLegalName());
        assertEquals("AC7731", byGuid.getBusinessActivationCode());

        // The RENRILIN directory gives the BUSINESS_PARTNER type.
        WebADEUserInfo byAccount = app.getWebADEUserInfo(credentials(null, null, "kwong", "RENRILIN"));
        assertEquals(KWONG, byAccount.getUserCredentials().getUserGuid());
        assertEquals(UserTypeCode.BUSINESS_PARTNER, byAccount.getUserCredentials().getUserTypeCode());
    }

    @Test
    public void individualUserByGuidAndByAccountName() throws Exception {
        DefaultIndividualUserInfo byGuid = (DefaultIndividualUserInfo)
            app.getWebADEUserInfo(credentials(UserTypeCode.INDIVIDUAL, PTRAN, null, null));
        assertEquals("RENRILIN_IND\\PTRAN", byGuid.getUserCredentials().getUserId());
        assertEquals("phuong.tran@mail.example", byGuid.getEmailAddress());

        // Type given but no directory: the account is looked up within that type.
        WebADEUserInfo byAccount = app.getWebADEUserInfo(credentials(UserTypeCode.INDIVIDUAL, null, "ptran", null));
        assertEquals(PTRAN, byAccount.getUserCredentials().getUserGuid());
    }

    @Test
    public void aBusinessPartnerSeesOnlyAccountGuidAndMailOfAGovernmentUser() throws Exception {
        // The caller is a business partner, which limits what the government user's info carries.
        WebADESecurityManager.getWebADESecurityManager()
            .setCurrentUserCredentials(credentials(UserTypeCode.BUSINESS_PARTNER, KWONG, "KWONG", "RENRILIN"));
        WebADEUserInfo user = app.getWebADEUserInfo(credentials(UserTypeCode.GOVERNMENT, JSMITH, null, null));
        assertEquals("IDIR\\JSMITH", user.getUserCredentials().getUserId());
        assertEquals("john.smith@gov.example", user.getEmailAddress());
        // Display name, phone and visibility are withheld; only the id, the GUID and the email
        // address remain.
        assertNull(user.getDisplayName());
        assertNull(user.getPhoneNumber());
        assertFalse(user.isVisible());
    }

    private static String[] userIds(WebADEUserInfo[] users) {
        String[] ids = new String[users.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = users[i].getUserCredentials().getUserId();
        }
        return ids;
    }

    @Test
    public void searchGovernmentAndBusinessUsersByNameWithWildcards() throws Exception {
        UserSearchObject search = new UserSearchObject("IDIR", UserTypeCode.GOVERNMENT);
        search.getLastName().setSearchValue("sm");
        search.getLastName().setWildcardOption(WildcardOptions.WILDCARD_RIGHT);
        WebADEUserInfo[] found = app.findWebADEUsers(search);
        // WILDCARD_RIGHT matches last names that start with "sm"; the order is the order the
        // provider returns.
        assertArrayEquals(new String[] {"IDIR\\JSMITH", "IDIR\\ASMYTHE"}, userIds(found));
        // the service's "no employee id" literal
        assertNull(((DefaultGovernmentUserInfo)found[1]).getEmployeeId());
        assertEquals("Contractor", ((DefaultGovernmentUserInfo)found[1]).getAccountType());

        // Adding an exact first name narrows the result to one user, since both criteria must
        // hold.
        search.getFirstName().setSearchValue("ANNA");
        search.getFirstName().setWildcardOption(WildcardOptions.EXACT_MATCH);
        assertArrayEquals(new String[] {"IDIR\\ASMYTHE"}, userIds(app.findWebADEUsers(search)));

        search = new UserSearchObject("IDIR", UserTypeCode.GOVERNMENT);
        search.getLastName().setSearchValue("th");
        // WILDCARD_LEFT matches last names that end with "th": Smith matches, Smythe does not.
        search.getLastName().setWildcardOption(WildcardOptions.WILDCARD_LEFT);
        assertArrayEquals(new String[] {"IDIR\\JSMITH"}, userIds(app.findWebADEUsers(search)));

        search = new UserSearchObject("RENRILIN", UserTypeCode.BUSINESS_PARTNER);
        search.getEmailAddress().setSearchValue("farms");
        // WILDCARD_BOTH matches "farms" anywhere in the email address.
        search.getEmailAddress().setWildcardOption(WildcardOptions.WILDCARD_BOTH);
        found = app.findWebADEUsers(search);
        assertArrayEquals(new String[] {"RENRILIN\\MSMALL"}, userIds(found));
        DefaultBusinessPartnerUserInfo small = (DefaultBusinessPartnerUserInfo)found[0];
        assertEquals("Small Farms Co-op", small.getBusinessLegalName());
        assertEquals(new GUID("8F7E6D5C4B3A29180F1E2D3C4B5A6978"), small.getBusinessGUID());
        assertEquals(UserTypeCode.BUSINESS_PARTNER, small.getUserCredentials().getUserTypeCode());
    }

    @Test
    public void searchMetadataCoversGovernmentAndBusinessDomains() {
        List metadata = app.getUserSearchMetadata();
        // One search object each for the GOV and BUS domains, in that order, and none for IND.
        assertEquals(2, metadata.size());
        UserSearchObject gov = (UserSearchObject)metadata.get(0);
        UserSearchObject bus = (UserSearchObject)metadata.get(1);
        assertEquals("IDIR", gov.getSearchDirectory());
        assertEquals(UserTypeCode.GOVERNMENT, gov.getDirectoryUserType());
        assertEquals("RENRILIN", bus.getSearchDirectory());
        assertEquals(UserTypeCode.BUSINESS_PARTNER, bus.getDirectoryUserType());
        // GUID search is not offered for government users.
        assertFalse(gov.getGuid().isSupported());
        assertTrue(gov.getLastName().isSupported());
        assertEquals(WildcardOptions.WILDCARD_RIGHT, gov.getLastName().getWildcardOption());
        assertEquals(WildcardOptions.EXACT_MATCH, bus.getUserId().getWildcardOption());
    }

    @Test
    public void theGroupsAGovernmentUserIsIn() throws Exception {
        GUID unknownGroup = new GUID("C3D4E5F60718293A4B5C6D7E8F90A1B2");
        GUID[] groups = {AUDITORS, LICENSING, unknownGroup};
        // Of the three groups only LICENSING holds JSMITH, whether looked up by GUID or by
        // account; the unknown group is left out rather than failing.
        assertArrayEquals(new GUID[] {LICENSING},
            app.isUserInGroups(credentials(UserTypeCode.GOVERNMENT, JSMITH, null, null), groups));
        assertArrayEquals(new GUID[] {LICENSING},
            app.isUserInGroups(credentials(UserTypeCode.GOVERNMENT, null, "jsmith", null), groups));
        // only government users are looked up
        assertEquals(0,
            app.isUserInGroups(credentials(UserTypeCode.BUSINESS_PARTNER, KWONG, null, null), groups).length);
    }

    @Test
    public void anUnknownUserGivesNullOrEmptyResults() throws Exception {
        // An unknown user gives null or false rather than an exception.
        GUID nobody = new GUID("00000000000000000000000000000001");
        assertNull(app.getWebADEUserInfo(credentials(UserTypeCode.GOVERNMENT, nobody, null, null)));
        assertNull(app.getWebADEUserInfo(credentials(null, null, "NOBODY", "RENRILIN")));
        // With neither type nor directory every type is tried, and none knows the account.
        assertNull(app.getWebADEUserInfo(credentials(null, null, "NOBODY", null)));
        assertFalse(app.isUserInGroup(credentials(UserTypeCode.GOVERNMENT, nobody, null, null), LICENSING));
    }

    /** The message the start of RNL fails with. */
    private static String startError() throws Exception {
        // Returns the message of the failed start, or throws AssertionError if the start succeeds.
        try {
            WebADEApplicationUtils.createApplication("RNL");
        } catch (WebADEException e) {
            return e.getMessage();
        }
        throw new AssertionError("the start should fail");
    }

    @Test
    public void aWrongPasswordOrAMissingPreferenceFailsTheStart() throws Exception {
        // the service refuses every call, so the system user cannot be loaded
        addRows("wrong", null);
        // The message includes the system-user credentials' toString, read again after the failed
        // start.
        String message = startError();
        assertEquals("RenriLin Web Services Provider 'renrilin' could not load system user '"
            + WebADESecurityManager.getWebADESecurityManager().getSystemUserCredentials() + "'.", message);
        // The password is right again but the URL row is left out, and the start reports the
        // missing preference.
        addRows("s3cret", "renrilin-web-services-provider-url");
        assertEquals("RenriLin Web Services Provider 'renrilin' is missing the required config preference"
            + " 'renrilin-web-services-provider-url'.", startError());
    }
}
