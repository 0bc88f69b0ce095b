/*
 * Tests that WebADEPreferenceUtils.loadWebADEPreferences turns an iterator of rows into a
 * WebADEPreferences object, and that mergePreferences lays one preferences object over another.
 * Each row carries a sub-type, an optional set name, a name, a value, an optional application and
 * an optional user id. The rows helper feeds fixed arrays through the WebADEPreferenceIterator
 * interface, finding each attribute by its position in COLUMNS, so every row array must keep that
 * column order. The load tests fix the precedence among default, application, user and
 * user-plus-application rows, and check that ldap-config rows are dropped only for the APPLICATION
 * type. The merge test checks the overlay and that sets are copied.
 */
package ca.bc.gov.webade.preferences.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ca.bc.gov.webade.preferences.DefaultWebADEPreference;
import ca.bc.gov.webade.preferences.DefaultWebADEPreferenceSet;
import ca.bc.gov.webade.preferences.DefaultWebADEPreferences;
import ca.bc.gov.webade.preferences.MultiValueWebADEPreference;
import ca.bc.gov.webade.preferences.WebADEPreferenceSet;
import ca.bc.gov.webade.preferences.WebADEPreferenceTypeFactory;
import ca.bc.gov.webade.preferences.WebADEPreferences;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Rows of four scopes merged into one WebADEPreferences.
 */
public class WebADEPreferenceUtilsTest {

    /**
     * Column order of every row array: getAttribute turns an attribute name into an index here, so
     * a name that is not listed gives index -1 and an ArrayIndexOutOfBoundsException.
     */
    private static final List COLUMNS = Arrays.asList(new String[] {
        WebADEPreferenceIterator.PREFERENCE_SUB_TYPE_ATTR,
        WebADEPreferenceIterator.PREFERENCE_SET_NAME_ATTR,
        WebADEPreferenceIterator.PREFERENCE_NAME_ATTR,
        WebADEPreferenceIterator.PREFERENCE_VALUE_ATTR,
        WebADEPreferenceIterator.PREFERENCE_APPLICATION_ACRONYM_ATTR,
        WebADEPreferenceIterator.PREFERENCE_EUSER_ID_ATTR });

    /**
     * The euser id given to rows scoped to a user.
     */
    private static final Long USER = new Long(7);

    /** Iterates rows of {sub-type, set name, name, value, application, euser id}. */
    private static WebADEPreferenceIterator rows(final Object[][] rows) {
        return new WebADEPreferenceIterator() {
            // Starts before the first row, so the first next() moves to index 0; calling
            // getAttribute before next() would read index -1 and throw.
            private int row = -1;

            public boolean next() {
                // Pre-increment and then compare: with 16 rows, next() returns true for rows 0 to
                // 15 and false on the seventeenth call.
                return ++row < rows.length;
            }

            public Object getAttribute(String name) {
                return rows[row][COLUMNS.indexOf(name)];
            }
        };
    }

    @Test
    public void loadGivesUserAndApplicationValuesPrecedence() throws Exception {
        // For q the default row comes last, so row order does not decide precedence. r has only
        // default and application rows, and s only a default. multi has two default rows, and the
        // set rows land in a set named set.
        WebADEPreferences prefs = WebADEPreferenceUtils.loadWebADEPreferences(rows(new Object[][] {
            {"cfg", null, "p", "default", null, null},
            {"cfg", null, "p", "app", "DEMO", null},
            {"cfg", null, "p", "user", null, USER},
            {"cfg", null, "p", "user-app", "DEMO", USER},
            {"cfg", null, "q", "app", "DEMO", null},
            {"cfg", null, "q", "user", null, USER},
            {"cfg", null, "q", "default", null, null},
            {"cfg", null, "r", "default", null, null},
            {"cfg", null, "r", "app", "DEMO", null},
            {"cfg", null, "s", "default", null, null},
            {"cfg", null, "multi", "1", null, null},
            {"cfg", null, "multi", "2", null, null},
            {"cfg", "set", "m1", "default", null, null},
            {"cfg", "set", "m2", "default", null, null},
            {"cfg", "set", "m1", "app", "DEMO", null},
            {"ldap-config", null, "url", "ldap://x", null, null},
        }), WebADEPreferenceTypeFactory.APPLICATION);

        // Together with the next three assertions this gives the order: user plus application,
        // then user, then application, then default.
        assertEquals("user-app", prefs.getPreference("cfg", "p").getPreferenceValue());
        assertEquals("user", prefs.getPreference("cfg", "q").getPreferenceValue());
        assertEquals("app", prefs.getPreference("cfg", "r").getPreferenceValue());
        assertEquals("default", prefs.getPreference("cfg", "s").getPreferenceValue());
        // Two default rows with the same name become one multi-value preference, with its values
        // in row order.
        assertEquals(Arrays.asList(new String[] {"1", "2"}),
            ((MultiValueWebADEPreference) prefs.getPreference("cfg", "multi")).getPreferenceValues());
        WebADEPreferenceSet set = prefs.getPreferenceSet("cfg", "set");
        // Inside a set, an application row replaces the default of the same name, and m2 keeps its
        // default.
        assertEquals("app", set.getPreference("m1").getPreferenceValue());
        assertEquals("default", set.getPreference("m2").getPreferenceValue());
        // LDAP configuration is not loaded as application preferences.
        assertEquals(Arrays.asList(new String[] {"cfg"}), prefs.getPreferenceSubTypes());
    }

    @Test
    public void ldapConfigIsKeptForOtherTypes() throws Exception {
        // The same ldap-config row, loaded for the WEBADE type, is kept.
        WebADEPreferences prefs = WebADEPreferenceUtils.loadWebADEPreferences(rows(new Object[][] {
            {"ldap-config", null, "url", "ldap://x", null, null},
        }), WebADEPreferenceTypeFactory.WEBADE);
        assertEquals("ldap://x", prefs.getPreference("ldap-config", "url").getPreferenceValue());
    }

    @Test
    public void mergeOverlaysPreferencesAndCopiesNewSets() {
        WebADEPreferences base = new DefaultWebADEPreferences(WebADEPreferenceTypeFactory.WEBADE);
        base.addPreference("a", pref("x", "base"));
        base.addPreference("a", pref("y", "base"));
        WebADEPreferences over = new DefaultWebADEPreferences(WebADEPreferenceTypeFactory.WEBADE);
        over.addPreference("a", pref("x", "over"));
        WebADEPreferenceSet overSet = new DefaultWebADEPreferenceSet("only-sets");
        overSet.addPreference(pref("m", "1"));
        over.addPreferenceSet("b", overSet);

        // base has x and y under sub-type a; over has x under a, plus a set named only-sets under
        // sub-type b, which base lacks.
        WebADEPreferences merged = WebADEPreferenceUtils.mergePreferences(base, over);

        // x comes from over; y comes from base because over has no y.
        assertEquals("over", merged.getPreference("a", "x").getPreferenceValue());
        assertEquals("base", merged.getPreference("a", "y").getPreferenceValue());
        // The sub-types keep base's order, and over's new sub-type b is added after them.
        assertEquals(Arrays.asList(new String[] {"a", "b"}), merged.getPreferenceSubTypes());
        // b holds only the copied set and no plain preferences.
        assertTrue(merged.getPreferencesBySubType("b").isEmpty());
        WebADEPreferenceSet mergedSet = merged.getPreferenceSet("b", "only-sets");
        // After this, overSet's preference value is changed and a new preference is added, and the
        // merged set sees neither, so both the set and its preferences were copied.
        assertNotSame(overSet, mergedSet);
        overSet.getPreference("m").setPreferenceValue("changed");
        overSet.addPreference(pref("n", "2"));
        assertEquals("1", mergedSet.getPreference("m").getPreferenceValue());
        assertNull(mergedSet.getPreference("n"));
    }

    /**
     * Builds a single-value preference with the given name and value.
     */
    private static DefaultWebADEPreference pref(String name, String value) {
        DefaultWebADEPreference pref = new DefaultWebADEPreference(name);
        pref.setPreferenceValue(value);
        return pref;
    }
}
