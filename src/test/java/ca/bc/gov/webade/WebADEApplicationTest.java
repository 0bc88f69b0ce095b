package ca.bc.gov.webade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.bc.gov.webade.dbpool.WebADEConnectionCache;
import ca.bc.gov.webade.management.ApplicationManager;
import ca.bc.gov.webade.preferences.DefaultMultiValueWebADEPreference;
import ca.bc.gov.webade.preferences.DefaultWebADEPreference;
import ca.bc.gov.webade.preferences.DefaultWebADEPreferences;
import ca.bc.gov.webade.preferences.WebADEPreferenceTypeFactory;
import ca.bc.gov.webade.preferences.WebADEPreferences;
import ca.bc.gov.webade.security.WebADESecurityManager;
import ca.bc.gov.webade.user.DefaultGovernmentUserInfo;
import ca.bc.gov.webade.user.GUID;
import ca.bc.gov.webade.user.UserCredentials;
import ca.bc.gov.webade.user.UserTypeCode;
import ca.bc.gov.webade.user.WebADEUserInfo;
import ca.bc.gov.webade.user.WebADEUserPermissions;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Application of TST, started once through
 * createApplication with the rows of webade-application.sql.
 */
public class WebADEApplicationTest {

    /**
     * JSMITH_GUID is both JSMITH's GUID in the provider and the staff group's only member.
     */
    static final String JSMITH_GUID = "A1A1A1A1A1A1A1A1A1A1A1A1A1A1A1A1";
    static final String MJONES_GUID = "B2B2B2B2B2B2B2B2B2B2B2B2B2B2B2B2";
    static final String STAFF_GUID = "E5E5E5E5E5E5E5E5E5E5E5E5E5E5E5E5";

    /**
     * Started once and shared by all tests. JUnit fixes no test order, so a test that changes its
     * state must restore it before returning.
     */
    private static Application app;

    @BeforeClass
    public static void startApplication() throws Exception {
        TestDatabase.clear("TST");
        TestDatabase.executeResource("webade-application.sql");
        // Only these two roles get pool rows; NOPOOL gets none and so has no pool.
        String[] roles = {"ADMIN", "Viewer"};
        for (int i = 0; i < roles.length; i++) {
            Properties props = TestDatabase.poolProperties();
            // Each key of poolProperties (url, user and password) becomes one row for the role.
            Iterator names = props.keySet().iterator();
            while (names.hasNext()) {
                String name = (String) names.next();
                TestDatabase.update("insert into role_pool_property values ('TST', ?, ?, ?)",
                    new Object[] {roles[i], name, props.getProperty(name)});
            }
        }
        app = WebADEApplicationUtils.createApplication("TST");
    }

    /**
     * A null guid leaves the GUID unset, so the provider matches by account name; the type may be
     * null too.
     */
    static UserCredentials credentials(String directory, String account, String guid, UserTypeCode type) {
        UserCredentials credentials = new UserCredentials(type);
        credentials.setSourceDirectory(directory);
        credentials.setAccountName(account);
        credentials.setUserGuid(guid == null ? null : new GUID(guid));
        return credentials;
    }

    static Organization organization(long id) {
        Organization org = new Organization();
        org.setOrganizationId(id);
        return org;
    }

    private static UserCredentials jsmith() {
        return credentials("IDIR", "JSMITH", JSMITH_GUID, UserTypeCode.GOVERNMENT);
    }

    /**
     * No provider handles the BCEID directory, so this user is known only from the database rows.
     */
    private static UserCredentials bpart() {
        return credentials("BCEID", "BPART", null, UserTypeCode.BUSINESS_PARTNER);
    }

    private static Role role(String name) {
        return app.getRoles().getRole(name);
    }

    @Test
    public void startsWithRolesPoolsManagerSystemUserAndAnonymousUser() throws Exception {
        assertArrayEquals(new String[] {"ADMIN", "NOPOOL", "Viewer"}, app.getRoles().getRoleNames());
        assertTrue(role("ADMIN").getActions()[0].isPriviledged());
        Manager manager = (Manager) app.getApplicationManager();
        assertEquals("test", manager.properties.getProperty("domain"));
        // The application's bean is registered first, then one pool bean per pooled role; NOPOOL
        // adds none.
        assertEquals(Arrays.asList(new String[] {"WebADE:mbean=application,appcode=TST",
            "WebADE:mbean=connectionpool,poolname=ADMIN", "WebADE:mbean=connectionpool,poolname=Viewer"}), manager.names);
        assertSame(app, manager.beans.get(0));
        assertTrue(manager.beans.get(1) instanceof WebADEConnectionCache);
        // The system user was set before the provider's init.
        assertEquals("MJONES", Directory.systemUserAtInit.getAccountName());
        assertEquals(UserTypeCode.GOVERNMENT, WebADESecurityManager.getWebADESecurityManager()
            .getSystemUserCredentials().getUserTypeCode());
        assertEquals("IDIR\\ANON", app.getAnonymousUser().getUserId());
    }

    @Test
    public void preferencesOfEachLevelInBothApisAndSavedUserPreferences() throws Exception {
        assertEquals("Test Site", app.getWebADEGlobalPreferences().getPreference("general", "site-name").getPreferenceValue());
        assertArrayEquals(new String[] {"Test Site"},
            app.getGlobalPreferences().getPreference("general", "site-name").getPreferenceValues());
        // The application's own value outranks the one for every application; another
        // application's preference is not read.
        assertEquals("TERMS", app.getWebADEApplicationPreferences().getPreference("app-config", "webade-agreement")
            .getPreferenceValue());
        assertEquals(Arrays.asList(new String[] {"app-config"}), app.getApplicationPreferences().getPreferenceSubTypes());
        // The same preference has a different value per user: 25 for JSMITH, 10 for BPART.
        assertEquals("25", app.getWebADEUserPreferences(jsmith()).getPreference("display", "page-size").getPreferenceValue());
        assertArrayEquals(new String[] {"10"}, app.getUserPreferences(bpart()).getPreference("display", "page-size")
            .getPreferenceValues());

        // A user with no rows yet; saving is what stores its preferences.
        UserCredentials newcomer = credentials("IDIR", "PREFS", null, UserTypeCode.GOVERNMENT);
        WebADEPreferences prefs = new DefaultWebADEPreferences(WebADEPreferenceTypeFactory.USER);
        DefaultWebADEPreference size = new DefaultWebADEPreference("page-size");
        size.setPreferenceValue("50");
        prefs.addPreference("display", size);
        DefaultMultiValueWebADEPreference columns = new DefaultMultiValueWebADEPreference("columns");
        columns.addPreferenceValue("name");
        columns.addPreferenceValue("date");
        prefs.addPreference("display", columns);
        // Returns the preferences as saved. Reading them back through the old API keeps the values
        // in the order added.
        assertEquals("50", app.saveWebADEUserPreferences(newcomer, prefs).getPreference("display", "page-size")
            .getPreferenceValue());
        Preferences saved = app.getUserPreferences(newcomer);
        assertArrayEquals(new String[] {"name", "date"}, saved.getPreference("display", "columns").getPreferenceValues());
        assertArrayEquals(new String[] {"50"}, saved.getPreference("display", "page-size").getPreferenceValues());
    }

    @Test
    public void permissionsFromDirectRuleAndDirectoryGroupGrantsByOrganization() throws Exception {
        WebADEUserPermissions perms = app.getWebADEUserPermissions(jsmith());
        assertEquals(new HashSet(Arrays.asList(new Role[] {role("ADMIN"), role("Viewer"), role("NOPOOL")})),
            new HashSet(Arrays.asList(perms.getRoles())));
        // Grants are scoped by organization: ADMIN in org 1, Viewer in org 2.
        assertArrayEquals(new Role[] {role("ADMIN")}, perms.getRolesByOrganization(organization(1)));
        assertArrayEquals(new Role[] {role("Viewer")}, perms.getRolesByOrganization(organization(2)));
        assertArrayEquals(new Organization[] {organization(1)}, perms.getGovernmentOrganizations());
        assertTrue(perms.canPerformAction(new Action("manage")));

        // The business partner is neither a government user nor in the staff group, and its grants
        // have ended or not yet started, also on a forced reload.
        WebADEUserPermissions partner = app.getWebADEUserPermissions(bpart());
        assertEquals(0, partner.getRoles().length);
        // true forces a reload instead of using cached permissions; the result is the same.
        assertEquals(0, app.getWebADEUserPermissions(bpart(), true).getRoles().length);

        WebADEUserPermissions guest = app.getPublicWebADEPermissions();
        assertArrayEquals(new Role[] {role("Viewer")}, guest.getRoles());
        // Across these tests action names appear both upper and lower case ("REPORT", "report",
        // "MANAGE", "manage"), and all of them resolve.
        assertTrue(guest.canPerformAction(new Action("REPORT")));
        assertFalse(guest.isUserInRole(role("ADMIN")));
    }

    @Test
    public void userInfoSearchAndMetadataThroughTheProvider() throws Exception {
        // A lower-case account and a null type still find JSMITH, because the provider compares
        // account names ignoring case.
        WebADEUserInfo info = app.getWebADEUserInfo(credentials("IDIR", "jsmith", null, null));
        assertEquals("Smith", info.getLastName());
        assertEquals(new GUID(JSMITH_GUID), info.getUserCredentials().getUserGuid());
        // No provider handles BCEID, so lookup through the provider gives null.
        assertNull(app.getWebADEUserInfo(bpart()));

        UserSearchObject search = (UserSearchObject) app.getUserSearchMetadata().get(0);
        assertEquals("IDIR", search.getSearchDirectory());
        search.getLastName().setSearchValue("Jones");
        WebADEUserInfo[] found = app.findWebADEUsers(search);
        assertEquals(1, found.length);
        assertEquals("Mary", found[0].getFirstName());
        EUser user = (EUser) app.findUsers(search).get(0);
        assertEquals(2, user.getEuserId());
        assertTrue(user.isUserInRole(role("ADMIN")));
    }

    @Test
    public void groupMembershipInBothApis() throws Exception {
        GUID staff = new GUID(STAFF_GUID);
        assertTrue(app.isUserInGroup(jsmith(), staff));
        assertFalse(app.isUserInGroup(credentials("IDIR", "MJONES", null, UserTypeCode.GOVERNMENT), staff));
        GUID other = new GUID("F6F6F6F6F6F6F6F6F6F6F6F6F6F6F6F6");
        // The user's own GUID counts as a match, although the provider reports only the staff
        // group. The non-member group is left out, and the result keeps the order of the query.
        assertArrayEquals(new GUID[] {new GUID(JSMITH_GUID), staff},
            app.isUserInGroups(jsmith(), new GUID[] {other, new GUID(JSMITH_GUID), staff}));

        User user = app.getUserByUserId("IDIR\\JSMITH");
        assertTrue(app.isUserInGroup(user, STAFF_GUID));
        // The old API takes GUID strings; a non-member group gives an empty array, not null.
        assertArrayEquals(new String[0], app.isUserInGroups(user, new String[] {other.toMicrosoftGUIDString()}));

    }

    @Test
    public void organizationsAndTheUsersDefaultOrganization() throws Exception {
        assertEquals("Ministry", app.getOrganizationById(1).getName());
        assertNull(app.getOrganizationById(9));
        OrganizationSearchObject search = app.getOrganizationSearchMetadata();
        search.getOrganizationTypeCode().setSearchValue("BUS");
        // organization(n) sets only the id, so these comparisons pass because organizations are
        // compared by id.
        assertEquals(Arrays.asList(new Organization[] {organization(2)}), app.findOrganizations(search));
        // Clearing the type code leaves the name as the only criterion.
        search.getOrganizationTypeCode().setSearchValue(null);
        search.getName().setSearchValue("Ministry");
        assertEquals("A ministry", ((Organization) app.findOrganizations(search).get(0)).getDescription());

        UserCredentials newcomer = credentials("IDIR", "ORGS", null, UserTypeCode.GOVERNMENT);
        assertNull(app.getUserDefaultOrganization(newcomer));
        app.setUserDefaultOrganization(newcomer, organization(2));
        assertEquals("Business Org", app.getUserDefaultOrganization(newcomer).getName());
        // A null organization removes the user's default.
        app.setUserDefaultOrganization(newcomer, null);
        assertNull(app.getUserDefaultOrganization(newcomer));
        try {
            // Credentials with neither account nor GUID raise an exception rather than returning
            // null.
            app.getUserDefaultOrganization(new UserCredentials());
            fail();
        } catch (WebADEException e) {
            assertTrue(e.getMessage().endsWith("does not have a valid user id."));
        }
    }

    @Test
    public void agreementsAndTheirAcceptance() throws Exception {
        assertEquals("Use it well.", app.getElectronicAgreement("TERMS").getAgreementText());
        assertNull(app.getElectronicAgreement("NONE"));
        UserCredentials newcomer = credentials("IDIR", "AGREES", null, UserTypeCode.GOVERNMENT);
        // The credentials and user APIs read the same acceptance: a change made through either is
        // seen by the other.
        assertFalse(app.hasUserAcceptedAgreement(newcomer, "TERMS"));
        app.setUserAcceptedAgreement(newcomer, "TERMS", true);
        assertTrue(app.hasUserAcceptedAgreement(newcomer, "TERMS"));
        User user = app.getUserByUserId("IDIR\\AGREES");
        assertTrue(app.hasUserAcceptedAgreement(user, "TERMS"));
        app.setUserAcceptedAgreement(user, "TERMS", false);
        assertFalse(app.hasUserAcceptedAgreement(newcomer, "TERMS"));
    }

    @Test
    public void authorizedUsersAndIndeterminateGrants() throws Exception {
        assertEquals(new HashSet(Arrays.asList(new String[] {"JSMITH", "MJONES"})),
            accounts(app.getAuthorizedUsers(role("ADMIN"))));
        assertEquals(Arrays.asList(new String[] {"JSMITH"}),
            new ArrayList(accounts(app.getAuthorizedUsers(role("ADMIN"), organization(1)))));
        assertEquals(Arrays.asList(new String[] {"JSMITH"}), new ArrayList(accounts(app.getAuthorizedUsers(organization(1)))));
        assertFalse(app.hasIndeterminateAuthorizations(role("ADMIN")));
        assertFalse(app.hasIndeterminateAuthorizations(organization(1)));

        // Viewer is granted to the unauthenticated rule group and to a directory group in org 2.
        assertTrue(app.hasIndeterminateAuthorizations(role("Viewer")));
        // Org 2 is indeterminate because of its directory group grant.
        assertTrue(app.hasIndeterminateAuthorizations(organization(2)));
        try {
            // Members of a role granted to groups cannot be listed, so this throws rather than
            // returning a partial list.
            app.getAuthorizedUsers(role("Viewer"));
            fail();
        } catch (IndeterminateAuthorizationsException e) {
            assertTrue(e.getMessage().endsWith("cannot be listed."));
        }
        // Ignoring them leaves the groups out, and the partner's ended and not-yet-started grants too.
        assertEquals(new HashSet(Arrays.asList(new String[] {"JSMITH", "MJONES"})),
            accounts(app.getAuthorizedUsers(null, null, true)));
        User[] users = app.getUsersByRoleAndOrganization(role("ADMIN"), organization(1));
        assertEquals("IDIR\\JSMITH", users[0].getUserId());
        assertEquals("John", users[0].getFirstName());
        assertEquals(2, app.getUsersByRole(role("ADMIN")).length);
        assertEquals(1, app.getUsersByOrganization(organization(1)).length);
    }

    private static HashSet accounts(UserCredentials[] users) {
        HashSet accounts = new HashSet();
        for (int i = 0; i < users.length; i++) {
            accounts.add(users[i].getAccountName());
        }
        return accounts;
    }

    @Test
    public void legacyUserLookUps() throws Exception {
        User user = app.getUserByUserId("IDIR\\JSMITH");
        assertEquals(1, ((EUser) user).getEuserId());
        assertEquals("John", user.getFirstName());
        assertArrayEquals(new Role[] {role("ADMIN")}, user.getRolesByOrganization(organization(1)));
        assertEquals(user, app.getUserByGUID(JSMITH_GUID));
        assertEquals(user, app.getUserByEUserId(1));
        assertNull(app.getUserByEUserId(99));
        assertNull(app.getUserByUserId("IDIR\\NOBODY"));
        // Known to the database only: no provider handles BCEID.
        assertEquals("BUS", app.getUserByUserId("BCEID\\BPART").getUserType());

        assertTrue(app.isAnonymousUser(app.getUserByUserId("IDIR\\ANON")));
        assertFalse(app.isAnonymousUser(user));
        assertArrayEquals(new String[] {"25"}, app.getUserPreferences(user).getPreference("display", "page-size")
            .getPreferenceValues());
    }

    @Test
    public void roleAndActionScopedConnections() throws Exception {
        WebADEUserPermissions perms = app.getWebADEUserPermissions(jsmith());
        // Each connection is checked to reach the test database and is closed in assertWorks.
        assertWorks(app.getConnection(perms, role("Viewer")));
        assertWorks(app.getConnectionByAction(perms, "report"));
        assertWorks(app.getConnectionByAction(perms, new Action("MANAGE")));
        assertWorks(app.getConnectionByPriviledgedAction("manage"));
        // A role without pool rows has no pool.
        assertNull(app.getConnection(perms, role("NOPOOL")));

        WebADEUserPermissions partner = app.getWebADEUserPermissions(bpart());
        assertFails("does not have role ADMIN", partner, role("ADMIN"), null);
        assertFails("does not have access to the action REPORT", partner, null, "REPORT");
        // Actions not mapped to any role, or not marked priviledged, are refused when requested
        // without a user.
        assertFails("Target action 'NONE' is not mapped to any application role.", null, null, "NONE");
        assertFails("Target action 'VIEW' is not marked priviledged.", null, null, "VIEW");
    }

    private static void assertWorks(Connection conn) throws Exception {
        try {
            Statement stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery("select current_database()");
            assertTrue(rs.next());
            assertTrue(TestDatabase.url().endsWith("/" + rs.getString(1)));
            rs.close();
            stmt.close();
        } finally {
            conn.close();
        }
    }

    /**
     * The call is chosen by which arguments are non-null: a role first, then permissions,
     * otherwise the priviledged lookup.
     */
    private static void assertFails(String message, WebADEUserPermissions perms, Role role, String action) {
        try {
            if (role != null) {
                app.getConnection(perms, role);
            } else if (perms != null) {
                app.getConnectionByAction(perms, action);
            } else {
                app.getConnectionByPriviledgedAction(action);
            }
            fail();
        } catch (Exception e) {
            // The actual message is used as the failure text, so a mismatch shows what was thrown.
            assertTrue(e.getMessage(), e.getMessage().endsWith(message));
        }
    }

    @Test
    public void codeEnvironmentRolesAndDisabling() throws Exception {
        assertEquals("TST", app.getApplicationCode());
        assertEquals("LOCAL", app.getApplicationEnvironment());
        assertEquals(3, app.getRoles().getRoleNames().length);
        assertFalse(app.isDisabled());
        // Set back to false below so the other tests still see an enabled application.
        app.setDisabled(true);
        assertTrue(app.isDisabled());
        app.setDisabled(false);
        assertFalse(app.isDisabled());
    }

    @Test
    public void enabledExtensionsAreLoadedFoundAndUnregistered() throws Exception {
        Recorder recorder = (Recorder) app.getWebADEExtension(Recorder.class);
        assertSame(recorder, app.getWebADEExtension(Recorder.class.getName()));
        assertSame(app, recorder.getOwningApplication());
        assertNotNull(recorder.getADEConnectionProxy());
        assertEquals("true", recorder.prefs.getPreference("recorder", "enabled").getPreferenceValue());
        assertNull(app.getWebADEExtension(Idle.class));
        try {
            // Only one instance per extension class may be registered; a second one is refused.
            app.registerWebADEExtension(new Recorder());
            fail();
        } catch (WebADEExtensionException e) {
            assertTrue(e.getMessage().startsWith("An instance of the given extension class is already registered"));
        }
        app.unregisterWebADEExtension(recorder);
        assertNull(app.getWebADEExtension(Recorder.class));
        // Registered again so other tests still find it.
        app.registerWebADEExtension(recorder);
    }

    /** The application manager named by the test's preferences. */
    public static class Manager implements ApplicationManager {
        Properties properties;
        List names = new ArrayList();
        List beans = new ArrayList();

        public void init(Properties config) {
            properties = config;
        }

        public void addManagedBean(Object bean, String beanName) {
            beans.add(bean);
            names.add(beanName);
        }
    }

    /** The extension enabled by the test's preferences. */
    public static class Recorder extends WebADEExtension {
        WebADEPreferences prefs;

        public void init(WebADEPreferences extensionPrefs) {
            prefs = extensionPrefs;
        }
    }

    /** The extension disabled by the test's preferences. */
    public static class Idle extends Recorder {
    }

    /**
     * The test's user info provider: a small directory of government users and one group, for the
     * supported user type and domain of its preference set.
     */
    public static class Directory implements UserInfoProvider {
        /**
         * Static because the test reads it through the class rather than through the provider
         * instance.
         */
        static UserCredentials systemUserAtInit;

        /** Account, GUID, first and last name. */
        private static final String[][] USERS = {{"JSMITH", JSMITH_GUID, "John", "Smith"},
            {"MJONES", MJONES_GUID, "Mary", "Jones"}, {"ANON", "D4D4D4D4D4D4D4D4D4D4D4D4D4D4D4D4", "Guest", "User"}};

        /** GUID, name and member GUID. */
        private static final String[] STAFF = {STAFF_GUID, "Staff", JSMITH_GUID};

        private String type;
        private String domain;

        public void init(PreferenceSet prefs) {
            systemUserAtInit = WebADESecurityManager.getWebADESecurityManager().getSystemUserCredentials();
            // Only the first supported type is used. The domain preference's name is built from
            // it, as "<type>-user-type-domains".
            type = prefs.getPreference("supported-user-types").getPreferenceValues()[0];
            domain = prefs.getPreference(type + "-user-type-domains").getPreferenceValues()[0];
        }

        public boolean handlesSourceDirectory(String sourceDirectory) {
            // The directory is compared ignoring case; the user type below must match exactly.
            return domain.equalsIgnoreCase(sourceDirectory);
        }

        public boolean handlesUserType(UserTypeCode userType) {
            return userType.getCodeValue().equals(type);
        }

        public String[] getSupportedSourceDirectories() {
            return new String[] {domain};
        }

        public UserTypeCode[] getSupportedUserTypes() {
            return new UserTypeCode[] {UserTypeCode.getUserTypeCode(type)};
        }

        public WebADEUserInfo getUser(UserCredentials credentials) {
            for (int i = 0; i < USERS.length; i++) {
                // The GUID decides whenever one is given; the account name is compared only when
                // there is no GUID.
                if (credentials.getUserGuid() == null ? USERS[i][0].equalsIgnoreCase(credentials.getAccountName())
                        : credentials.getUserGuid().equals(new GUID(USERS[i][1]))) {
                    WebADEUserInfo info = toInfo(USERS[i]);
                    ((DefaultGovernmentUserInfo) info).setUserCredentials(credentials);
                    return info;
                }
            }
            return null;
        }

        private WebADEUserInfo toInfo(String[] user) {
            DefaultGovernmentUserInfo info = new DefaultGovernmentUserInfo();
            // Every user found gets the provider's own domain as its directory.
            info.getUserCredentials().setSourceDirectory(domain);
            info.getUserCredentials().setAccountName(user[0]);
            info.getUserCredentials().setUserGuid(new GUID(user[1]));
            info.setFirstName(user[2]);
            info.setLastName(user[3]);
            return info;
        }

        public GUID[] isUserInGroups(UserCredentials credentials, GUID[] groups) {
            List found = new ArrayList();
            for (int i = 0; i < groups.length; i++) {
                // Only the staff group matches, and only for its single member by GUID;
                // credentials without a GUID never match.
                if (groups[i].equals(new GUID(STAFF[0])) && new GUID(STAFF[2]).equals(credentials.getUserGuid())) {
                    found.add(groups[i]);
                }
            }
            // Gives an empty array when nothing matches, never null.
            return (GUID[]) found.toArray(new GUID[found.size()]);
        }

        public List getUserSearchMetadata() {
            UserSearchObject search = new UserSearchObject(domain, UserTypeCode.getUserTypeCode(type));
            search.getLastName().setSupported(true);
            return Arrays.asList(new Object[] {search});
        }

        public List findUsers(UserSearchObject searchObject) {
            List found = new ArrayList();
            for (int i = 0; i < USERS.length; i++) {
                // Last names match exactly, case included; a null search value matches nobody.
                if (USERS[i][3].equals(searchObject.getLastName().getSearchValue())) {
                    found.add(toInfo(USERS[i]));
                }
            }
            return found;
        }
    }
}
