/*
 * Reads the sample webade-preferences.xml test resource through the new-API
 * WebADEPreferencesXMLFileLoader and the old-API PreferencesXMLFileLoader and checks that each
 * reads the same values. For application DEMO it checks application, WebADE and extension
 * preferences, with single and multi-valued entries and named sets under sub-type app-config. For
 * OTHER it checks which rows apply.
 */
package ca.bc.gov.webade.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ca.bc.gov.webade.Preferences;
import ca.bc.gov.webade.preferences.MultiValueWebADEPreference;
import ca.bc.gov.webade.preferences.WebADEPreferenceTypeFactory;
import ca.bc.gov.webade.preferences.WebADEPreferences;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/**
 * Preferences from the sample XML file, through both loaders.
 */
public class XMLFileLoadersTest {

    /**
     * Converting the resource URL to a File works only while the resource is a plain file on the
     * classpath, not an entry inside a jar.
     */
    private static File sampleFile() throws Exception {
        return new File(XMLFileLoadersTest.class.getResource("/webade-preferences.xml").toURI());
    }

    @Test
    public void newApiLoaderReadsApplicationWebADEAndExtensionPreferences() throws Exception {
        WebADEPreferencesXMLFileLoader loader = new WebADEPreferencesXMLFileLoader(sampleFile());

        WebADEPreferences app = loader.getApplicationPreferences("DEMO");
        assertEquals(WebADEPreferenceTypeFactory.APPLICATION, app.getPreferenceType());
        // Two values come back as a MultiValueWebADEPreference in file order, while page-size,
        // with one value, is read with getPreferenceValue.
        MultiValueWebADEPreference languages = (MultiValueWebADEPreference) app.getPreference("ui", "languages");
        assertEquals(Arrays.asList(new String[] {"en", "fr"}), languages.getPreferenceValues());
        assertEquals("25", app.getPreference("ui", "page-size").getPreferenceValue());

        WebADEPreferences wde = loader.getWebADEPreferences("DEMO");
        assertEquals("600000", wde.getPreference("app-config", "user-max-cache-time").getPreferenceValue());
        // The doubled backslash in the literal is a single backslash in the stored value.
        assertEquals("IDIR\\ANON_USER", wde.getPreference("app-config", "anonymous-user").getPreferenceValue());
        assertEquals("DEMO_SYS", wde.getPreferenceSet("app-config", "system-user")
            .getPreference("user-account-name").getPreferenceValue());
        // The extensions set lists every extension name as a value of one multi-valued preference.
        MultiValueWebADEPreference extension = (MultiValueWebADEPreference)
            wde.getPreferenceSet("app-config", "extensions").getPreference("extension");
        assertEquals(Arrays.asList(new String[] {"audit", "report"}), extension.getPreferenceValues());

        // Extension preferences are grouped with the extension name as their sub-type, and only
        // audit has any, though report is also listed above.
        WebADEPreferences ext = loader.getExtensionPreferences("DEMO");
        assertEquals(Arrays.asList(new String[] {"audit"}), ext.getPreferenceSubTypes());
        // getWebADEPreferencesBySubType gives a tree that holds just that sub-type, still looked
        // up by sub-type and name.
        assertEquals("com.example.AuditExtension", ext.getWebADEPreferencesBySubType("audit")
            .getPreference("audit", "extension-class-name").getPreferenceValue());

        // Another application sees only the rows without an acronym.
        WebADEPreferences other = loader.getWebADEPreferences("OTHER");
        assertNull(other.getPreference("app-config", "anonymous-user"));
        // OTHER reads 50 for page-size where DEMO reads 25.
        assertEquals("50", loader.getApplicationPreferences("OTHER")
            .getPreference("ui", "page-size").getPreferenceValue());
    }

    @Test
    public void oldApiLoaderReadsTheSameFile() throws Exception {
        PreferencesXMLFileLoader loader = new PreferencesXMLFileLoader(sampleFile());

        Preferences app = loader.getApplicationPreferences("DEMO");
        assertArrayEquals(new String[] {"en", "fr"}, app.getPreference("ui", "languages").getPreferenceValues());
        assertArrayEquals(new String[] {"25"}, app.getPreference("ui", "page-size").getPreferenceValues());

        Preferences wde = loader.getWebADEPreferences("DEMO");
        assertArrayEquals(new String[] {"IDIR\\ANON_USER"},
            wde.getPreference("app-config", "anonymous-user").getPreferenceValues());
        // The old API returns every value as an array, even a single one.
        assertArrayEquals(new String[] {"0123456789ABCDEF0123456789ABCDEF"},
            wde.getPreferenceSet("app-config", "system-user").getPreference("user-guid").getPreferenceValues());
        assertArrayEquals(new String[] {"audit", "report"},
            wde.getPreferenceSet("app-config", "extensions").getPreference("extension").getPreferenceValues());
        // app-config holds exactly two sets, system-user and extensions.
        assertTrue(wde.getPreferenceSetsBySubType("app-config").size() == 2);
    }
}
