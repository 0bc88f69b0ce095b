/*
 * Starts application ONE through WebADEApplicationUtils.createApplication against the test
 * database and checks its start failures and how user permissions are worked out. Before each test
 * the tables are emptied, environment LOCAL and application ONE are stored, and role R is added.
 * Each test then inserts only the rows it needs. The failure tests compare the WebADEException
 * message exactly, so any change to that wording breaks them. The permission tests link roles to
 * groups named "RULE - " plus a rule name and check which roles each kind of user gets and when
 * group authorizations are reloaded.
 */
package ca.bc.gov.webade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.bc.gov.webade.user.UserCredentials;
import ca.bc.gov.webade.user.UserTypeCode;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;

/**
 * The start's failures and the rules the permissions rest on, each on application ONE with role R
 * and the rows the test adds.
 */
public class WebADEApplicationStartTest {

    /**
     * Runs before every test, so rows one test adds never reach the next one.
     */
    @Before
    public void clear() throws Exception {
        TestDatabase.clear("ONE");
        TestDatabase.execute("insert into app_role values ('ONE', 'R')");
    }

    /**
     * Passes only if the start throws WebADEException with exactly this message; a start that
     * succeeds fails the test, and any other exception type ends it with an error.
     */
    private static void assertStartFails(String appCode, String message) {
        try {
            WebADEApplicationUtils.createApplication(appCode, false);
            fail();
        } catch (WebADEException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void startFailsForAnUnknownApplicationAnotherEnvironmentOrPoolRowsWithoutUrl() throws Exception {
        // The probe is opened before any start, so its backend start time divides this test's
        // connections into the probe and any opened later by the start attempts.
        Connection probe = DriverManager.getConnection(TestDatabase.url(), TestDatabase.user(), TestDatabase.password());
        assertStartFails("NONE", "Application 'NONE' is not defined in the WebADE database.");
        TestDatabase.execute("update environment set environment_code = 'TEST'");
        // The stored environment TEST now differs from LOCAL in the connection properties, so the
        // start stops.
        assertStartFails("ONE", "Database Environment (TEST) and the Java Environment(LOCAL) do not match. Cannot continue ");
        // The pool rows for role R give a user and a password but no URL, which the start reports
        // as missing data.
        TestDatabase.execute("update environment set environment_code = 'LOCAL';"
            + " insert into role_pool_property values ('ONE', 'R', 'database.user', 'u'), ('ONE', 'R', 'database.password', 'p')");
        assertStartFails("ONE", "Database connection settings for role 'R' missing required data in proxy control table.");

        // The failed starts left no connection open that was opened after the probe's. A server
        // process leaves the list a moment after its connection closes, so the count is retried.
        int open = -1;
        // Polls at most 50 times with 100 ms pauses, about five seconds in all, and stops as soon
        // as the count reaches zero.
        for (int tries = 0; open != 0 && tries < 50; tries++) {
            if (tries > 0) {
                Thread.sleep(100);
            }
            // Counts client backends on this database that started strictly after the probe's own
            // backend, so the probe itself is never counted.
            ResultSet rs = probe.createStatement().executeQuery("select count(*) from pg_stat_activity"
                + " where datname = current_database() and backend_type = 'client backend' and backend_start >"
                + " (select backend_start from pg_stat_activity where pid = pg_backend_pid())");
            rs.next();
            open = rs.getInt(1);
        }
        assertEquals(0, open);
        probe.close();
    }

    @Test
    public void enabledProviderSetsMustNameAProviderClass() throws Exception {
        // Set "a" is enabled with a null application code, so it applies to ONE as well, but it
        // names no class yet.
        TestDatabase.addPreference("WDE", "user-provider", "a", "enabled", "true", null, null);
        assertStartFails("ONE", "User info provider 'a' has no class-name preference.");
        // java.lang.Object loads but does not implement UserInfoProvider.
        TestDatabase.addPreference("WDE", "user-provider", "a", "class-name", "java.lang.Object", "ONE", null);
        assertStartFails("ONE", "Class 'java.lang.Object' does not implement ca.bc.gov.webade.UserInfoProvider.");
        TestDatabase.execute("update preference set preference_value = 'no.such.Provider' where preference_name = 'class-name'");
        assertStartFails("ONE", "Could not load user info provider class 'no.such.Provider'.");
        // With enabled set to false the set is ignored, and the start succeeds despite the
        // unloadable class name.
        TestDatabase.execute("update preference set preference_value = 'false' where preference_name = 'enabled'");
        WebADEApplicationUtils.createApplication("ONE", false);
    }

    @Test
    public void ruleGroupsFollowAuthenticationAndUserType() throws Exception {
        String[] rules = {"PUBLIC", "PUBLIC AUTHENTICATED", "BUSINESS PARTNER", "INDIVIDUAL"};
        for (int i = 0; i < rules.length; i++) {
            TestDatabase.update("insert into app_role values ('ONE', ?)", new Object[] {rules[i]});
            TestDatabase.update("insert into egroup (egroup_guid) values (?)", new Object[] {"RULE - " + rules[i]});
            // Group ids run 1 to 4 because clear restarts identity, so id i + 1 is the group
            // inserted in this same pass.
            TestDatabase.update("insert into role_authorization (application_acronym, role_name, egroup_id) values ('ONE', ?, ?)",
                new Object[] {rules[i], new Long(i + 1)});
        }
        Application app = WebADEApplicationUtils.createApplication("ONE", false);
        assertRoles(new String[] {"PUBLIC"}, app, UserCredentials.UNAUTHENTICATED_USER_CREDENTIALS);
        // An authenticated individual gets the public, authenticated and individual roles but not
        // the business partner role; the next case is the reverse.
        assertRoles(new String[] {"PUBLIC", "PUBLIC AUTHENTICATED", "INDIVIDUAL"}, app,
            WebADEApplicationTest.credentials("BCSC", "CITIZEN", null, UserTypeCode.INDIVIDUAL));
        assertRoles(new String[] {"PUBLIC", "PUBLIC AUTHENTICATED", "BUSINESS PARTNER"}, app,
            WebADEApplicationTest.credentials("BCEID", "PARTNER", null, UserTypeCode.BUSINESS_PARTNER));
        // Null credentials get no roles at all, not even the public one.
        assertEquals(0, app.getWebADEUserPermissions(null).getRoles().length);
    }

    /**
     * Compares the roles as sets, so their order in getRoles does not matter, and fetches the
     * expected roles from the application itself.
     */
    private static void assertRoles(String[] names, Application app, UserCredentials credentials) throws Exception {
        HashSet roles = new HashSet();
        for (int i = 0; i < names.length; i++) {
            roles.add(app.getRoles().getRole(names[i]));
        }
        assertEquals(roles, new HashSet(Arrays.asList(app.getWebADEUserPermissions(credentials).getRoles())));
    }

    @Test
    public void groupAuthorizationsAreReloadedAfterTheGroupCacheTime() throws Exception {
        // The 1100 ms sleep below is chosen to outlast this group cache time of 1000, which has a
        // null application code so that it applies to ONE.
        TestDatabase.addPreference("WDE", "app-config", null, "group-max-cache-time", "1000", null, null);
        TestDatabase.execute("insert into egroup (egroup_guid) values ('RULE - PUBLIC')");
        Application app = WebADEApplicationUtils.createApplication("ONE", false);
        assertEquals(0, app.getPublicWebADEPermissions().getRoles().length);
        // This row gives role R to group 1, "RULE - PUBLIC", yet the next call still returns no
        // roles because the group data is still cached.
        TestDatabase.execute("insert into role_authorization (application_acronym, role_name, egroup_id) values ('ONE', 'R', 1)");
        assertEquals(0, app.getPublicWebADEPermissions().getRoles().length);
        Thread.sleep(1100);
        assertTrue(app.getPublicWebADEPermissions().isUserInRole(new Role("R", null)));
    }
}
