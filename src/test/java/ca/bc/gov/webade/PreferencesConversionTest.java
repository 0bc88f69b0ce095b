/*
 * Checks that Preferences.convertToPreferences and convertToWebADEPreferences carry a preference
 * tree from the new API to the old one and back. The first test builds an application tree with a
 * single-valued and a multi-valued preference under sub-type "ui" and a named set under "theme".
 * It converts that tree to the old API and checks sub-type order, type codes and value arrays. It
 * then converts back and checks that one value returns as a plain preference and several values as
 * a MultiValueWebADEPreference in insertion order. The second test shows that an unrecognised type
 * code makes the back conversion return null.
 */
package ca.bc.gov.webade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ca.bc.gov.webade.preferences.DefaultMultiValueWebADEPreference;
import ca.bc.gov.webade.preferences.DefaultWebADEPreference;
import ca.bc.gov.webade.preferences.DefaultWebADEPreferenceSet;
import ca.bc.gov.webade.preferences.DefaultWebADEPreferences;
import ca.bc.gov.webade.preferences.MultiValueWebADEPreference;
import ca.bc.gov.webade.preferences.WebADEPreferenceSet;
import ca.bc.gov.webade.preferences.WebADEPreferenceTypeFactory;
import ca.bc.gov.webade.preferences.WebADEPreferences;

import java.util.Arrays;

import org.junit.Test;

/**
 * Preferences.convertToPreferences / convertToWebADEPreferences.
 */
public class PreferencesConversionTest {

    @Test
    public void conversionCarriesSubTypesSetsAndValuesBothWays() {
        // The APPLICATION type given here is what the old objects report as the code "APP", and
        // what the round trip must restore.
        WebADEPreferences source = new DefaultWebADEPreferences(WebADEPreferenceTypeFactory.APPLICATION);
        DefaultWebADEPreference single = new DefaultWebADEPreference("page-size");
        single.setPreferenceValue("25");
        source.addPreference("ui", single);
        DefaultMultiValueWebADEPreference multi = new DefaultMultiValueWebADEPreference("languages");
        multi.addPreferenceValue("en");
        multi.addPreferenceValue("fr");
        // Both preferences share sub-type "ui", so the converted tree must list "ui" only once.
        source.addPreference("ui", multi);
        // Equal preferences, same name with other values, hash alike.
        assertEquals(new DefaultWebADEPreference("languages").hashCode(), multi.hashCode());
        WebADEPreferenceSet set = new DefaultWebADEPreferenceSet("colours");
        DefaultMultiValueWebADEPreference background = new DefaultMultiValueWebADEPreference("background");
        background.addPreferenceValue("white");
        background.addPreferenceValue("grey");
        set.addPreference(background);
        source.addPreferenceSet("theme", set);

        Preferences old = Preferences.convertToPreferences(source);

        // Sub-types keep the order in which they were first added, not sorted order: sorted,
        // "theme" would come before "ui".
        assertEquals(Arrays.asList(new String[] {"ui", "theme"}), old.getPreferenceSubTypes());
        Preference languages = old.getPreference("ui", "languages");
        assertEquals("APP", languages.getPreferenceType());
        assertArrayEquals(new String[] {"en", "fr"}, languages.getPreferenceValues());
        assertArrayEquals(new String[] {"25"}, old.getPreference("ui", "page-size").getPreferenceValues());
        // getPreferenceSetsBySubType returns an untyped list, hence the cast; "theme" holds only
        // the one set added above.
        PreferenceSet oldSet = (PreferenceSet) old.getPreferenceSetsBySubType("theme").get(0);
        assertEquals("colours", oldSet.getPreferenceSetName());
        assertEquals("APP", oldSet.getPreference("background").getPreferenceType());
        assertArrayEquals(new String[] {"white", "grey"}, oldSet.getPreference("background").getPreferenceValues());

        // The old objects keep only the type code string, so converting back must map "APP" to the
        // shared APPLICATION constant itself, which assertSame checks by identity.
        WebADEPreferences back = Preferences.convertToWebADEPreferences(old);

        assertSame(WebADEPreferenceTypeFactory.APPLICATION, back.getPreferenceType());
        assertEquals(Arrays.asList(new String[] {"ui", "theme"}), back.getPreferenceSubTypes());
        assertEquals("25", back.getPreference("ui", "page-size").getPreferenceValue());
        // A preference with one value must not come back multi-valued, even though the old API
        // returns every value set as an array.
        assertTrue(!(back.getPreference("ui", "page-size") instanceof MultiValueWebADEPreference));
        assertEquals(Arrays.asList(new String[] {"en", "fr"}),
            ((MultiValueWebADEPreference) back.getPreference("ui", "languages")).getPreferenceValues());
        assertEquals(Arrays.asList(new String[] {"white", "grey"}), ((MultiValueWebADEPreference)
            back.getPreferenceSet("theme", "colours").getPreference("background")).getPreferenceValues());
    }

    @Test
    public void unknownTypeCodeConvertsToNull() throws Exception {
        // "XYZ" matches no known type code, so the whole conversion below yields null rather than
        // a tree.
        Preference pref = new Preference();
        pref.setPreferenceType("XYZ");
        pref.setPreferenceSubType("s");
        pref.setPreferenceName("n");
        pref.addPreferenceValue("v");
        Preferences prefs = new Preferences();
        prefs.addPreference(pref);

        assertNull(Preferences.convertToWebADEPreferences(prefs));
        // A null code also gives null, while "USR" resolves to the USER constant itself, not an
        // equal copy.
        assertNull(WebADEPreferenceTypeFactory.getPreferenceTypeCode(null));
        assertSame(WebADEPreferenceTypeFactory.USER, WebADEPreferenceTypeFactory.getPreferenceTypeCode("USR"));
    }
}
