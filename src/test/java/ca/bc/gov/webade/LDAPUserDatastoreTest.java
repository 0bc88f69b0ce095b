/*
 * Exercises the LDAP user provider end to end. start() launches an in-memory directory on a free
 * port loaded from the LDIF, writes the ldap-idir user-provider preferences and a STAFF role grant
 * into the test database, then creates application LDP once for the tests to share. The tests look
 * up users and groups, check direct and nested group membership, role grants to directory groups,
 * search filters with each wildcard option and the search metadata. The tests that rewrite the
 * preferences through addRows create their own application to see the change.
 */
package ca.bc.gov.webade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.bc.gov.webade.user.GUID;
import ca.bc.gov.webade.user.GovernmentUserInfo;
import ca.bc.gov.webade.user.UserCredentials;
import ca.bc.gov.webade.user.UserTypeCode;
import ca.bc.gov.webade.user.WebADEUserInfo;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import javax.naming.AuthenticationException;
import javax.naming.directory.InvalidSearchFilterException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The LDAP (Active Directory) provider through application LDP, whose WDE user-provider set
 * ldap-idir points at the in-memory LDAP server loaded from ldap-directory.ldif.
 */
public class LDAPUserDatastoreTest {

    /**
     * Base DN the in-memory server serves; it is also the search-base preference and the suffix of
     * the service account DN.
     */
    private static final String BASE = "dc=idir,dc=local";

    /**
     * GUIDs of three directory groups in 32-digit form; STAFF is also the e-group GUID the role
     * grant in addRows uses.
     */
    private static final String STAFF = "D4C3B2A1F6E54D2C8B7A69584736A501";
    private static final String MANAGERS = "0A1B2C3D4E5F40718293A4B5C6D7E802";
    private static final String STAFF_SOCIAL = "1122334455664778899AABBCCDDEEF04";

    private static InMemoryDirectoryServer server;
    private static Application app;

    @BeforeClass
    public static void start() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
        // A null schema turns off schema checking in the in-memory server, so the LDIF may use
        // attributes its default schema does not define.
        config.setSchema(null);
        // Port 0 lets the system pick a free port, which addRows reads back through getListenPort.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("LDAP", 0));
        server = new InMemoryDirectoryServer(config);
        // The true flag clears any entries before importing the LDIF.
        server.importFromLDIF(true,
            LDAPUserDatastoreTest.class.getResource("/ldap-directory.ldif").getPath());
        server.startListening();
        // The rows must be written after startListening, since the provider URL needs the listen
        // port, and before createApplication, which reads them.
        addRows(null, "webade-secret");
        app = WebADEApplicationUtils.createApplication("LDP");
    }

    @AfterClass
    public static void stopDirectory() {
        // The true flag also closes any open client connections.
        server.shutDown(true);
    }

    /**
     * Clears the database and adds the user-provider set of the GOV directory IDIR, without the
     * preference named by omit, with the given password.
     */
    private static void addRows(String omit, String password) throws Exception {
        // Name and value pairs of the ldap-idir user-provider set; the attribute rows map user
        // fields to directory attributes.
        String[][] values = {
            {"class-name", "ca.bc.gov.webade.LDAPUserDatastore"},
            {"supported-user-types", "GOV"},
            {"GOV-user-type-domains", "IDIR"},
            {"ldap-provider-url", "ldap://127.0.0.1:" + server.getListenPort()},
            {"search-base", BASE},
            {"username", "cn=webade-svc,ou=Users," + BASE},
            {"password", password},
            {"attribute-first-name", "givenName"},
            {"attribute-last-name", "sn"},
            {"attribute-middle-initial", "initials"},
            {"attribute-telephone-number", "telephoneNumber"},
            {"attribute-email-address", "mail"}};
        // Clearing first means each call leaves only this set and the role grant below, not rows
        // from an earlier call.
        TestDatabase.clear("LDP");
        // The role STAFF is granted to the e-group of the directory group Staff.
        TestDatabase.execute("insert into app_role values ('LDP', 'STAFF');"
            + " insert into egroup (egroup_guid, name, user_type_code) values ('" + STAFF + "', 'Staff', 'GOV');"
            + " insert into role_authorization (application_acronym, role_name, egroup_id) values ('LDP', 'STAFF', 1)");
        for (int i = 0; i < values.length; i++) {
            // With omit null, equals is always false, so every row is added.
            if (!values[i][0].equals(omit)) {
                TestDatabase.addPreference("WDE", "user-provider", "ldap-idir", values[i][0], values[i][1], "LDP", null);
            }
        }
    }

    private static void assertStartFails(String message) {
        try {
            WebADEApplicationUtils.createApplication("LDP");
            fail(message);
        } catch (WebADEException e) {
            // The whole message must match, not just part of it.
            assertEquals(message, e.getMessage());
        }
    }

    /** Sorted user ids of the users found with the given user id search. */
    private static List findUserIds(String userId, int option) throws WebADEException {
        UserSearchObject search = (UserSearchObject) app.getUserSearchMetadata().get(0);
        search.getUserId().setSearchValue(userId);
        search.getUserId().setWildcardOption(option);
        // findWebADEUsers returns an array, turned into a List for userIds.
        return userIds(Arrays.asList(app.findWebADEUsers(search)));
    }

    private static List userIds(List users) {
        List ids = new ArrayList();
        for (Iterator i = users.iterator(); i.hasNext();) {
            Object user = i.next();
            // A User from findUsers gives its user id with the directory prefix, while a
            // WebADEUserInfo gives only the account name, so the two kinds of search yield ids in
            // different forms.
            ids.add(user instanceof User ? ((User) user).getUserId()
                : ((WebADEUserInfo) user).getUserCredentials().getAccountName());
        }
        // Sorting keeps the assertions free of the order in which the directory returns entries.
        Collections.sort(ids);
        return ids;
    }

    @Test
    public void governmentUserByGuidAndByAccountNameHasItsDirectoryValues() throws Exception {
        // Any spelling of the GUID finds the entry whose objectGUID holds its bytes.
        WebADEUserInfo user = app.getWebADEUserInfo(WebADEApplicationTest.credentials(
            "IDIR", null, "{3f2504e0-4f89-11d3-9a0c-0305e82c3301}", UserTypeCode.GOVERNMENT));
        // Looked up by GUID alone, the entry still comes back as a government user.
        assertTrue(user instanceof GovernmentUserInfo);
        assertEquals("JSMITH", user.getUserCredentials().getAccountName());
        assertEquals("Smith, John Q.", user.getDisplayName());
        assertEquals("John", user.getFirstName());
        assertEquals("Q", user.getMiddleInitial());
        assertEquals("John.Smith@gov.example", user.getEmailAddress());
        assertEquals("2505550101", user.getPhoneNumber());
        // accountExpires 157153824000000000 counts 100 ns ticks since 1601: 2099-01-01 UTC.
        assertEquals(new Date(4070908800000L), user.getExpiryDate());

        // Looked up by account name alone, with no GUID or user type, the GUID is read from the
        // directory.
        user = app.getWebADEUserInfo(WebADEApplicationTest.credentials("IDIR", "JSMITHERS", null, null));
        assertEquals(new GUID("8C7CB840EA31732CE6A11315069281F7"), user.getUserCredentials().getUserGuid());
        assertEquals("Smithers, Jane", user.getDisplayName());
        // accountExpires 0 (never): the user model's open end, 9999-12-31.
        assertEquals("9999-12-31", new SimpleDateFormat("yyyy-MM-dd").format(user.getExpiryDate()));

        // An unknown account gives null rather than an exception.
        assertNull(app.getWebADEUserInfo(WebADEApplicationTest.credentials("IDIR", "NOBODY", null, null)));
    }

    @Test
    public void directoryTypedInLowerCaseFindsTheUser() throws Exception {
        WebADEUserInfo user = app.getWebADEUserInfo(WebADEApplicationTest.credentials("idir", "JSMITH", null, null));
        assertEquals("Smith, John Q.", user.getDisplayName());
    }

    @Test
    public void userIsInTheGroupsThatHoldItDirectlyOrThroughAMemberGroup() throws Exception {
        UserCredentials jsmith = WebADEApplicationTest.credentials("IDIR", "JSMITH", null, UserTypeCode.GOVERNMENT);
        GUID[] groups = {new GUID(STAFF_SOCIAL), new GUID(MANAGERS), new GUID(STAFF)};
        // Staff holds JSMITH; Managers holds Directors, which holds Staff.
        assertArrayEquals(new GUID[] {new GUID(MANAGERS), new GUID(STAFF)}, app.isUserInGroups(jsmith, groups));
        // This account is not held by Staff, directly or through another group.
        assertFalse(app.isUserInGroup(WebADEApplicationTest.credentials("IDIR", "JSMITHERS", null,
            UserTypeCode.GOVERNMENT), new GUID(STAFF)));
    }

    @Test
    public void roleGrantedToADirectoryGroupReachesItsMembersOnly() throws Exception {
        // STAFF is granted in the database to the e-group whose GUID is Staff's, so only members
        // of that directory group hold the role.
        Role staff = app.getRoles().getRole("STAFF");
        assertTrue(app.getWebADEUserPermissions(WebADEApplicationTest.credentials("IDIR", "JSMITH", null,
            UserTypeCode.GOVERNMENT)).isUserInRole(staff));
        assertFalse(app.getWebADEUserPermissions(WebADEApplicationTest.credentials("IDIR", "JSMITHERS", null,
            UserTypeCode.GOVERNMENT)).isUserInRole(staff));
    }

    @Test
    public void userSearchAppliesEachWildcardOptionAndAndsTheCriteria() throws Exception {
        // An exact match finds one account, a left wildcard finds ids ending in the value, a right
        // wildcard ids starting with it, and both wildcards ids containing it.
        assertEquals(Arrays.asList(new String[] {"JSMITH"}), findUserIds("JSMITH", WildcardOptions.EXACT_MATCH));
        assertEquals(Arrays.asList(new String[] {"ASMITH", "JSMITH"}), findUserIds("SMITH", WildcardOptions.WILDCARD_LEFT));
        assertEquals(Arrays.asList(new String[] {"JSMITH", "JSMITHERS"}),
            findUserIds("JSMITH", WildcardOptions.WILDCARD_RIGHT));
        assertEquals(Arrays.asList(new String[] {"ASMITH", "JSMITH", "JSMITHERS"}),
            findUserIds("SMITH", WildcardOptions.WILDCARD_BOTH));
        // A typed '*' or ')' is matched as such, not as a wildcard or a filter end.
        assertEquals(Collections.EMPTY_LIST, findUserIds("*", WildcardOptions.EXACT_MATCH));
        assertEquals(Collections.EMPTY_LIST, findUserIds("x)(sAMAccountName=*", WildcardOptions.WILDCARD_BOTH));

        // Last name and first name keep their right wildcard defaults while the email gets a left
        // wildcard; every criterion must match, so only users meeting all three are returned.
        UserSearchObject search = (UserSearchObject) app.getUserSearchMetadata().get(0);
        search.getLastName().setSearchValue("Smith");
        search.getFirstName().setSearchValue("J");
        search.getEmailAddress().setSearchValue("gov.example");
        search.getEmailAddress().setWildcardOption(WildcardOptions.WILDCARD_LEFT);
        assertEquals(Arrays.asList(new String[] {"IDIR\\JSMITH", "IDIR\\JSMITHERS"}), userIds(app.findUsers(search)));
    }

    @Test
    public void userSearchWithoutCriteriaOrWithABadGuidFails() throws Exception {
        // A fresh search object with no value set.
        UserSearchObject search = (UserSearchObject) app.getUserSearchMetadata().get(0);
        try {
            app.findWebADEUsers(search);
            fail();
        } catch (WebADEException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("No search criteria set."));
        }
        // A '*' in a GUID value cannot become a valid filter; the provider passes the JNDI
        // InvalidSearchFilterException on as the next exception.
        search.getGuid().setSearchValue("3F25*");
        try {
            app.findWebADEUsers(search);
            fail();
        } catch (WebADEException e) {
            assertTrue(e.getNextException() instanceof InvalidSearchFilterException);
        }
    }

    @Test
    public void userAndGroupSearchMetadataOfferTheMappedAttributes() throws Exception {
        List metadata = app.getUserSearchMetadata();
        assertEquals(1, metadata.size());
        UserSearchObject search = (UserSearchObject) metadata.get(0);
        // The only search object covers directory IDIR with government users.
        assertEquals("IDIR", search.getSearchDirectory());
        assertEquals(UserTypeCode.GOVERNMENT, search.getDirectoryUserType());
        // The defaults are both wildcards for the user id and a right wildcard for the name and
        // email fields.
        assertEquals(WildcardOptions.WILDCARD_BOTH, search.getUserId().getWildcardOption());
        assertEquals(WildcardOptions.WILDCARD_RIGHT, search.getFirstName().getWildcardOption());
        assertEquals(WildcardOptions.WILDCARD_RIGHT, search.getLastName().getWildcardOption());
        assertEquals(WildcardOptions.WILDCARD_RIGHT, search.getEmailAddress().getWildcardOption());
        assertTrue(search.getUserId().isSupported() && search.getFirstName().isSupported()
            && search.getLastName().isSupported() && search.getEmailAddress().isSupported()
            && search.getMiddleInitial().isSupported());
        // GUID and phone number are not offered as search fields.
        assertTrue(!search.getGuid().isSupported() && !search.getPhoneNumber().isSupported());

        metadata = app.getGroupSearchMetadata();
        assertEquals(1, metadata.size());
        assertEquals("IDIR", ((GroupSearchObject) metadata.get(0)).getSearchDirectory());
        assertTrue(((GroupSearchObject) metadata.get(0)).getName().isSupported());
    }

    @Test
    public void groupByGuidLoadsItsNestedMemberGroupsAndStopsAtTheCycle() throws Exception {
        // Staff is loaded by its GUID as a plain hexadecimal string.
        EGroup staff = (EGroup) app.getGroupByGUID("D4C3B2A1F6E54D2C8B7A69584736A501");

        assertEquals("Staff", staff.getName());
        assertEquals("D4C3B2A1F6E54D2C8B7A69584736A501", staff.getGuid());
        assertEquals("IDIR", staff.getSourceDirectory());
        assertEquals("GOV", staff.getUserType());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting in UTC keeps the day from shifting with the local time zone.
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals("2019-03-15", day.format(staff.getEffectiveDate()));
        // The user member is dropped; Managers holds Directors, whose member Staff is the
        // group already loaded at the root whatever the DN's case, so it stays a DN.
        assertEquals(1, staff.getMemberGroups().size());
        EGroup managers = (EGroup) staff.getMemberGroups().get(0);
        assertEquals("Managers", managers.getName());
        EGroup directors = (EGroup) managers.getMemberGroups().get(0);
        assertEquals("Directors", directors.getName());
        // The group already loaded is left as its DN string instead of being loaded again, which
        // ends the cycle.
        assertEquals(Arrays.asList(new String[] {"CN=Staff,OU=Groups,DC=idir,DC=local"}), directors.getMemberGroups());

        assertNull(app.getGroupByGUID("00000000000000000000000000000000"));
    }

    @Test
    public void groupSearchByName() throws Exception {
        GroupSearchObject search = (GroupSearchObject) app.getGroupSearchMetadata().get(0);
        // A right wildcard on "Staff" finds both groups whose names start with it.
        search.getName().setSearchValue("Staff");
        search.getName().setWildcardOption(WildcardOptions.WILDCARD_RIGHT);

        List names = new ArrayList();
        for (Iterator i = app.findGroups(search).iterator(); i.hasNext();) {
            EGroup group = (EGroup) i.next();
            names.add(group.getName());
            // Every group found takes the directory's user type.
            assertEquals("GOV", group.getUserType());
        }
        Collections.sort(names);
        assertEquals(Arrays.asList(new String[] {"Staff", "Staff Social"}), names);
    }

    @Test
    public void startFailsOnAMissingOrMultiValuedPreference() throws Exception {
        // Each required preference is left out in turn, and the start must fail naming it.
        String[] required = {"ldap-provider-url", "search-base", "username", "password"};
        for (int i = 0; i < required.length; i++) {
            addRows(required[i], "webade-secret");
            assertStartFails("LDAP Provider 'ldap-idir' is missing the required config parameter '"
                + required[i] + "'.");
        }
        // The full set is restored before a second attribute-first-name value is added.
        addRows(null, "webade-secret");
        TestDatabase.addPreference("WDE", "user-provider", "ldap-idir", "attribute-first-name", "cn", "LDP", null);
        assertStartFails("LDAP Provider 'ldap-idir' has multiple values defined for the config "
            + "parameter 'attribute-first-name'.");
    }

    @Test
    public void wrongPasswordFailsTheLookupWithTheDirectorysError() throws Exception {
        // The only change from start() is the password, so any failure comes from binding to the
        // directory.
        addRows(null, "wrong");
        try {
            WebADEApplicationUtils.createApplication("LDP")
                .getWebADEUserInfo(WebADEApplicationTest.credentials("IDIR", "JSMITH", null, null));
            fail();
        } catch (WebADEException e) {
            // The JNDI AuthenticationException is kept as the next exception; its message carries
            // LDAP result code 49, the code for invalid credentials.
            assertTrue(e.getNextException() instanceof AuthenticationException);
            assertTrue(e.getNextException().getMessage(), e.getNextException().getMessage().indexOf("error code 49") >= 0);
        }
    }
}
