/*
 * Checks AppPreferences.validateApplicationPreferences in two ways: a complete preferences file
 * loaded from the test resources must pass, and small in-memory WDE app-config sets that each
 * break one rule must fail with a given message. wde always adds the three system-user rows first,
 * so each failing case differs only in the rows it passes. assertFails also requires "ERROR 1: "
 * in the message, so the broken rule must be the first error the validator reports.
 */
package ca.bc.gov.webade;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.bc.gov.webade.config.ConfigurationException;
import ca.bc.gov.webade.config.PreferencesXMLFileLoader;

import java.io.File;

import org.junit.Test;

/**
 * AppPreferences.validateApplicationPreferences.
 */
public class AppPreferencesTest {

    /**
     * Rows are {set name, preference name, value}; all three name the system-user set, so wde adds
     * them with addPreferenceToSet.
     */
    private static final String[][] SYSTEM_USER = {
        {"system-user", "user-type-code", "GOV"},
        {"system-user", "user-guid", "0123456789ABCDEF0123456789ABCDEF"},
        {"system-user", "user-account-name", "SYS"} };

    /** WDE app-config preferences: the system-user set plus {set name or null, name, value} rows. */
    private static Preferences wde(String[][] rows) throws WebADEException {
        Preferences prefs = new Preferences();
        // SYSTEM_USER is added before rows, so a row naming the same set and preference again adds
        // a second value to it, which the last case expects the validator to reject.
        String[][][] all = { SYSTEM_USER, rows };
        for (int i = 0; i < all.length; i++) {
            for (int j = 0; j < all[i].length; j++) {
                Preference pref = new Preference();
                pref.setPreferenceType("WDE");
                pref.setPreferenceSubType("app-config");
                pref.setPreferenceName(all[i][j][1]);
                pref.addPreferenceValue(all[i][j][2]);
                // A null set name adds the preference at the top level instead of into a set.
                if (all[i][j][0] == null) {
                    prefs.addPreference(pref);
                } else {
                    prefs.addPreferenceToSet(all[i][j][0], pref);
                }
            }
        }
        return prefs;
    }

    private static void assertFails(Preferences prefs, String expected) {
        try {
            AppPreferences.validateApplicationPreferences(prefs);
            // fail throws an AssertionError, not a ConfigurationException, so it passes the catch
            // below and a validation that passes fails the test.
            fail("validation passed, expected: " + expected);
        } catch (ConfigurationException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("ERROR 1: ") && e.getMessage().contains(expected));
        }
    }

    @Test
    public void validatesACompleteSetAndReportsEachKindOfError() throws Exception {
        File file = new File(getClass().getResource("/webade-preferences.xml").toURI());
        AppPreferences.validateApplicationPreferences(new PreferencesXMLFileLoader(file).getWebADEPreferences("DEMO"));

        // Only user-max-cache-time is given, so the missing group-max-cache-time is reported as a
        // filter that found fewer than its minimum of 1 match.
        assertFails(wde(new String[][] {{null, "user-max-cache-time", "0"}}),
            "Preference filter 'WDE:app-config:group-max-cache-time' did not find the minimum number of matches: 1");
        assertFails(wde(new String[][] {{null, "user-max-cache-time", "-1"}, {null, "group-max-cache-time", "0"}}),
            "Preference 'WDE:app-config:user-max-cache-time' invalid: Preference value '-1' is less than the minimum value 0.");
        // Both cache times are valid here, so the only error left is the flag value "yes".
        assertFails(wde(new String[][] {{null, "user-max-cache-time", "1"}, {null, "group-max-cache-time", "1"},
            {null, "always-load-user-groups-flag", "yes"}}),
            "Preference 'WDE:app-config:always-load-user-groups-flag' invalid: "
            + "Preference value is not one of the allowable values for this preference.");
        // The same name twice at the top level gives that preference two values.
        assertFails(wde(new String[][] {{null, "user-max-cache-time", "1"}, {null, "user-max-cache-time", "2"},
            {null, "group-max-cache-time", "1"}}),
            "Preference 'WDE:app-config:user-max-cache-time' invalid: "
            + "Preference contains more values than is allowed for this preference.");
        assertFails(wde(new String[][] {{null, "user-max-cache-time", "1"}, {null, "group-max-cache-time", "1"},
            {"system-user", "user-guid", "FEDCBA9876543210FEDCBA9876543210"}}),
            "Preference 'WDE:app-config:user-guid' invalid: "
            + "Preference contains more values than is allowed for this preference.");
    }
}
