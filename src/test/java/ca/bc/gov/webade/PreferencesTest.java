/*
 * Checks the old-API Preferences container. Adding a preference equal to one already held, by
 * type, sub-type and name, merges its values into the existing entry, and a repeated value is kept
 * once. The copy constructor gives independent preferences and sets but keeps the sub-type order.
 */
package ca.bc.gov.webade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * The old preferences API: equal preferences merge their values.
 */
public class PreferencesTest {

    /**
     * Every preference built here has type "APP", so whether two of them are equal depends only on
     * sub-type and name.
     */
    private static Preference pref(String subType, String name, String value) {
        Preference pref = new Preference();
        pref.setPreferenceType("APP");
        pref.setPreferenceSubType(subType);
        pref.setPreferenceName(name);
        pref.addPreferenceValue(value);
        return pref;
    }

    @Test
    public void preferencesEqualOnTypeSubTypeAndNameMergeTheirValues() throws Exception {
        Preferences prefs = new Preferences();
        prefs.addPreference(pref("ui", "lang", "en"));
        prefs.addPreference(pref("ui", "lang", "fr"));
        // The second "en" is a duplicate and is dropped, leaving {"en","fr"}; the "other"
        // preference differs in sub-type and stays separate.
        prefs.addPreference(pref("ui", "lang", "en"));
        prefs.addPreference(pref("other", "lang", "de"));
        // Preferences in a set merge the same way, so "m" ends with {"1","2"}; the set is looked
        // up by its preferences' sub-type "ui" plus the set name.
        prefs.addPreferenceToSet("set", pref("ui", "m", "1"));
        prefs.addPreferenceToSet("set", pref("ui", "m", "2"));

        assertArrayEquals(new String[] {"en", "fr"}, prefs.getPreference("ui", "lang").getPreferenceValues());
        assertArrayEquals(new String[] {"de"}, prefs.getPreference("other", "lang").getPreferenceValues());
        assertArrayEquals(new String[] {"1", "2"},
            prefs.getPreferenceSet("ui", "set").getPreference("m").getPreferenceValues());
        assertEquals(0, new Preference().getPreferenceValues().length);

        // A copy holds its own preferences and values, and keeps the type.
        Preferences copy = new Preferences(prefs);
        assertEquals(Arrays.asList(new String[] {"ui", "other"}),
            Preferences.convertToWebADEPreferences(copy).getPreferenceSubTypes());
        // Changes made through the copy must not reach prefs, as the two asserts that follow show.
        copy.getPreference("ui", "lang").addPreferenceValue("es");
        copy.getPreferenceSet("ui", "set").addPreference(pref("ui", "m", "3"));
        assertArrayEquals(new String[] {"en", "fr"}, prefs.getPreference("ui", "lang").getPreferenceValues());
        assertArrayEquals(new String[] {"1", "2"},
            prefs.getPreferenceSet("ui", "set").getPreference("m").getPreferenceValues());
    }
}
