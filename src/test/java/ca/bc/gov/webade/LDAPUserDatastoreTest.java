package ca.bc.gov.webade;

import static org.junit.Assert.assertEquals;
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
 * The LDAP (Active Directory) provider, against the in-memory LDAP server
 * loaded from ldap-directory.ldif.
 */
public class LDAPUserDatastoreTest {

    private static final String BASE = "dc=idir,dc=local";
    private static final String GROUPS = "ou=Groups," + BASE;

    private static InMemoryDirectoryServer server;

    @BeforeClass
    public static void startDirectory() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
        config.setSchema(null);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("LDAP", 0));
        server = new InMemoryDirectoryServer(config);
        server.importFromLDIF(true,
            LDAPUserDatastoreTest.class.getResource("/ldap-directory.ldif").getPath());
        server.startListening();
    }

    @AfterClass
    public static void stopDirectory() {
        server.shutDown(true);
    }

    /**
     * The user-provider set of the GOV directory IDIR, without the
     * preference named by omit, with the given password.
     */
    private static PreferenceSet preferences(String omit, String password) {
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
        PreferenceSet set = new PreferenceSet("ldap-idir");
        set.setPreferenceType("WDE");
        set.setPreferenceSubType("user-provider");
        for (int i = 0; i < values.length; i++) {
            if (!values[i][0].equals(omit)) {
                Preference pref = new Preference();
                pref.setPreferenceType("WDE");
                pref.setPreferenceSubType("user-provider");
                pref.setPreferenceName(values[i][0]);
                pref.addPreferenceValue(values[i][1]);
                set.addPreference(pref);
            }
        }
        return set;
    }

    private static LDAPUserDatastore provider(String password) throws WebADEException {
        LDAPUserDatastore provider = new LDAPUserDatastore();
        provider.init(preferences(null, password));
        return provider;
    }

    private static LDAPUserDatastore provider() throws WebADEException {
        return provider("webade-secret");
    }

    private static UserCredentials credentials(GUID guid, String accountName) {
        UserCredentials credentials = new UserCredentials(UserTypeCode.GOVERNMENT);
        credentials.setSourceDirectory("IDIR");
        credentials.setUserGuid(guid);
        credentials.setAccountName(accountName);
        return credentials;
    }

    /** Sorted account names of the users found with the given user id search. */
    private static List findUserIds(LDAPUserDatastore provider, String userId, int option)
        throws WebADEException {
        UserSearchObject search = new UserSearchObject("IDIR", UserTypeCode.GOVERNMENT);
        search.getUserId().setSearchValue(userId);
        search.getUserId().setWildcardOption(option);
        return accountNames(provider.findUsers(search));
    }

    private static List accountNames(List users) {
        List names = new ArrayList();
        for (Iterator i = users.iterator(); i.hasNext();) {
            names.add(((WebADEUserInfo) i.next()).getUserCredentials().getAccountName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void governmentUserByGuidAndByAccountNameHasItsDirectoryValues() throws Exception {
        LDAPUserDatastore provider = provider();

        // Any spelling of the GUID finds the entry whose objectGUID holds its bytes.
        WebADEUserInfo user = provider.getUser(
            credentials(new GUID("{3f2504e0-4f89-11d3-9a0c-0305e82c3301}"), null));
        assertTrue(user instanceof GovernmentUserInfo);
        assertEquals("JSMITH", user.getUserCredentials().getAccountName());
        assertEquals("IDIR", user.getUserCredentials().getSourceDirectory());
        assertEquals("John", user.getFirstName());
        assertEquals("Smith", user.getLastName());
        assertEquals("Q", user.getMiddleInitial());
        assertEquals("Smith, John Q.", user.getDisplayName());
        assertEquals("John.Smith@gov.example", user.getEmailAddress());
        assertEquals("2505550101", user.getPhoneNumber());
        // accountExpires 135379296000000000 counts 100 ns ticks since 1601: 2030-01-01 UTC.
        assertEquals(new Date(1893456000000L), user.getExpiryDate());

        user = provider.getUser(credentials(null, "JSMITHERS"));
        assertEquals(new GUID("8C1A77F0B2D34E6A9F10AA55C3E7D201"), user.getUserCredentials().getUserGuid());
        assertEquals("Smithers, Jane", user.getDisplayName());
        // accountExpires 0 (never): the user model's open end, 9999-12-31.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals("9999-12-31", day.format(user.getExpiryDate()));

        assertNull(provider.getUser(credentials(null, "NOBODY")));
    }

    @Test
    public void userSearchAppliesEachWildcardOptionAndAndsTheCriteria() throws Exception {
        LDAPUserDatastore provider = provider();

        assertEquals(Arrays.asList(new String[] {"JSMITH"}),
            findUserIds(provider, "JSMITH", WildcardOptions.EXACT_MATCH));
        assertEquals(Arrays.asList(new String[] {"ASMITH", "JSMITH"}),
            findUserIds(provider, "SMITH", WildcardOptions.WILDCARD_LEFT));
        assertEquals(Arrays.asList(new String[] {"JSMITH", "JSMITHERS"}),
            findUserIds(provider, "JSMITH", WildcardOptions.WILDCARD_RIGHT));
        assertEquals(Arrays.asList(new String[] {"ASMITH", "JSMITH", "JSMITHERS"}),
            findUserIds(provider, "SMITH", WildcardOptions.WILDCARD_BOTH));
        // A typed '*' or ')' is matched as such, not as a wildcard or a filter end.
        assertEquals(Collections.EMPTY_LIST, findUserIds(provider, "*", WildcardOptions.EXACT_MATCH));
        assertEquals(Collections.EMPTY_LIST,
            findUserIds(provider, "x)(sAMAccountName=*", WildcardOptions.WILDCARD_BOTH));

        UserSearchObject search = new UserSearchObject("IDIR", UserTypeCode.GOVERNMENT);
        search.getLastName().setSearchValue("Smith");
        search.getLastName().setWildcardOption(WildcardOptions.WILDCARD_RIGHT);
        search.getFirstName().setSearchValue("J");
        search.getFirstName().setWildcardOption(WildcardOptions.WILDCARD_RIGHT);
        search.getEmailAddress().setSearchValue("gov.example");
        search.getEmailAddress().setWildcardOption(WildcardOptions.WILDCARD_LEFT);
        assertEquals(Arrays.asList(new String[] {"JSMITH", "JSMITHERS"}),
            accountNames(provider.findUsers(search)));
    }

    @Test
    public void userSearchWithoutCriteriaOrWithABadGuidFails() throws Exception {
        LDAPUserDatastore provider = provider();
        try {
            provider.findUsers(new UserSearchObject("IDIR", UserTypeCode.GOVERNMENT));
            fail();
        } catch (WebADEException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("No search criteria set."));
        }
        UserSearchObject search = new UserSearchObject("IDIR", UserTypeCode.GOVERNMENT);
        search.getGuid().setSearchValue("3F25*");
        try {
            provider.findUsers(search);
            fail();
        } catch (WebADEException e) {
            assertTrue(e.getNextException() instanceof InvalidSearchFilterException);
        }
    }

    @Test
    public void searchMetadataOffersTheMappedAttributes() throws Exception {
        List metadata = provider().getUserSearchMetadata();
        assertEquals(1, metadata.size());
        UserSearchObject search = (UserSearchObject) metadata.get(0);
        assertEquals("IDIR", search.getSearchDirectory());
        assertEquals(UserTypeCode.GOVERNMENT, search.getDirectoryUserType());
        assertTrue(search.getUserId().isSupported());
        assertEquals(WildcardOptions.WILDCARD_BOTH, search.getUserId().getWildcardOption());
        assertEquals(WildcardOptions.WILDCARD_RIGHT, search.getFirstName().getWildcardOption());
        assertEquals(WildcardOptions.WILDCARD_RIGHT, search.getLastName().getWildcardOption());
        assertEquals(WildcardOptions.WILDCARD_RIGHT, search.getEmailAddress().getWildcardOption());
        assertTrue(search.getFirstName().isSupported() && search.getLastName().isSupported()
            && search.getEmailAddress().isSupported() && search.getMiddleInitial().isSupported());
        assertTrue(!search.getGuid().isSupported() && !search.getPhoneNumber().isSupported());
    }

    @Test
    public void groupByGuidLoadsItsNestedMemberGroupsAndStopsAtTheCycle() throws Exception {
        EGroup staff = (EGroup) provider().getGroupByGUID(null, "D4C3B2A1F6E54D2C8B7A69584736A501");

        assertEquals("Staff", staff.getName());
        assertEquals("D4C3B2A1F6E54D2C8B7A69584736A501", staff.getGuid());
        assertEquals("IDIR", staff.getSourceDirectory());
        assertEquals("GOV", staff.getUserType());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals("2019-03-15", day.format(staff.getEffectiveDate()));
        // The user member is dropped; Managers holds Directors, whose member Staff is the
        // group already loaded at the root, so it stays a DN.
        assertEquals(1, staff.getMemberGroups().size());
        EGroup managers = (EGroup) staff.getMemberGroups().get(0);
        assertEquals("Managers", managers.getName());
        EGroup directors = (EGroup) managers.getMemberGroups().get(0);
        assertEquals("Directors", directors.getName());
        assertEquals(Arrays.asList(new String[] {"cn=Staff," + GROUPS}), directors.getMemberGroups());

        assertNull(provider().getGroupByGUID(null, "00000000000000000000000000000000"));
    }

    @Test
    public void groupSearchByName() throws Exception {
        GroupSearchObject search = new GroupSearchObject("IDIR");
        search.getName().setSearchValue("Staff");
        search.getName().setWildcardOption(WildcardOptions.WILDCARD_RIGHT);

        List names = new ArrayList();
        for (Iterator i = provider().findGroups(search).iterator(); i.hasNext();) {
            EGroup group = (EGroup) i.next();
            names.add(group.getName());
            assertEquals("GOV", group.getUserType());
        }
        Collections.sort(names);
        assertEquals(Arrays.asList(new String[] {"Staff", "Staff Social"}), names);
    }

    @Test
    public void initFailsOnAMissingOrMultiValuedPreference() throws Exception {
        String[] required = {"ldap-provider-url", "search-base", "username", "password"};
        for (int i = 0; i < required.length; i++) {
            try {
                new LDAPUserDatastore().init(preferences(required[i], "webade-secret"));
                fail(required[i]);
            } catch (WebADEException e) {
                assertEquals("LDAP Provider 'ldap-idir' is missing the required config parameter '"
                    + required[i] + "'.", e.getMessage());
            }
        }
        PreferenceSet prefs = preferences(null, "webade-secret");
        prefs.getPreference("attribute-first-name").addPreferenceValue("cn");
        try {
            new LDAPUserDatastore().init(prefs);
            fail();
        } catch (WebADEException e) {
            assertEquals("LDAP Provider 'ldap-idir' has multiple values defined for the config "
                + "parameter 'attribute-first-name'.", e.getMessage());
        }
    }

    @Test
    public void wrongPasswordFailsTheLookupWithTheDirectorysError() throws Exception {
        try {
            provider("wrong").getUser(credentials(null, "JSMITH"));
            fail();
        } catch (WebADEException e) {
            assertTrue(e.getNextException() instanceof AuthenticationException);
            assertTrue(e.getNextException().getMessage(), e.getNextException().getMessage().indexOf("error code 49") >= 0);
        }
    }
}
