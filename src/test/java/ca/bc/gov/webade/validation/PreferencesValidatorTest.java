/*
 * Tests PreferencesValidator with rules defined by the caller. Each rule pairs a filter, a
 * Preference with a type, sub-type and name where "*" is a wildcard, with a
 * StringPreferenceValidator, a NumberPreferenceValidator or a PreferenceSetValidator.
 * validatePreferences returns one error string for each failed check. Dependant filters are
 * checked against the sub-type chosen by their parent's match. The error strings are asserted word
 * for word.
 */
package ca.bc.gov.webade.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.bc.gov.webade.Preference;
import ca.bc.gov.webade.PreferenceSet;
import ca.bc.gov.webade.Preferences;
import ca.bc.gov.webade.config.ConfigurationException;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * A caller's own rules through PreferencesValidator.
 */
public class PreferencesValidatorTest {

    /**
     * Builds a filter or a preference; a null value leaves it with no values, which is how the
     * filters are built.
     */
    private static Preference pref(String subType, String name, String value) {
        Preference pref = new Preference();
        pref.setPreferenceType("APP");
        pref.setPreferenceSubType(subType);
        pref.setPreferenceName(name);
        if (value != null) {
            pref.addPreferenceValue(value);
        }
        return pref;
    }

    /**
     * The bounds are strings parsed as numberClass; a null bound is left open, as the double case
     * with a null maximum shows.
     */
    private static NumberPreferenceValidator number(Class numberClass, String min, String max) {
        NumberPreferenceValidator validator = new NumberPreferenceValidator();
        validator.setNumberClass(numberClass);
        validator.setMinValue(min);
        validator.setMaxValue(max);
        return validator;
    }

    /**
     * A set filter whose name must match the set name "mail" that prefs adds to.
     */
    private static PreferenceSet mailSet() {
        PreferenceSet mail = new PreferenceSet("mail");
        mail.setPreferenceType("APP");
        mail.setPreferenceSubType("ui");
        return mail;
    }

    /**
     * page-size: an int in 1..100; auth-mode: "none" or "ldap", and the
     * sub-type it names must hold a url (a dependant); set mail: a host and an
     * int port in 1..65535.
     */
    private static PreferencesValidator rules() {
        PreferencesValidator validator = new PreferencesValidator();
        validator.addPreferenceValidator(pref("ui", "page-size", null), number(int.class, "1", "100"));
        StringPreferenceValidator authMode = new StringPreferenceValidator();
        authMode.setAllowableValues(new String[] {"none", "ldap"});
        // The parent filter has a fixed sub-type, so the "*" takes the auth-mode value: with
        // "ldap" and no url, the error names APP:ldap:url.
        authMode.addDependantPreference(pref("*", "url", null), new StringPreferenceValidator());
        validator.addPreferenceValidator(pref("ui", "auth-mode", null), authMode);
        PreferenceSetValidator mailValidator = new PreferenceSetValidator();
        mailValidator.addPreferenceValidator(pref("ui", "host", null), new StringPreferenceValidator());
        mailValidator.addPreferenceValidator(pref("ui", "port", null), number(Integer.class, "1", "65535"));
        validator.addPreferenceSetValidator(mailSet(), mailValidator);
        return validator;
    }

    /**
     * page-size and auth-mode go under ui, an optional url under ldap, and host and port into set
     * mail.
     */
    private static Preferences prefs(String pageSize, String authMode, boolean withUrl, String port) throws Exception {
        Preferences prefs = new Preferences();
        prefs.addPreference(pref("ui", "page-size", pageSize));
        prefs.addPreference(pref("ui", "auth-mode", authMode));
        if (withUrl) {
            prefs.addPreference(pref("ldap", "url", "ldap://localhost"));
        }
        prefs.addPreferenceToSet("mail", pref("ui", "host", "smtp"));
        prefs.addPreferenceToSet("mail", pref("ui", "port", port));
        return prefs;
    }

    @Test
    public void callersRulesWithDependantsAreChecked() throws Exception {
        // Everything passes: 100 is the inclusive maximum, ldap has its url, and port 25 is in
        // range.
        assertEquals(0, rules().validatePreferences(prefs("100", "ldap", true, "25")).length);

        // Three failures: 0 is below 1, ldap has no url so the dependant finds zero matches, and
        // "x" is not an Integer; host still passes.
        List errors = Arrays.asList(rules().validatePreferences(prefs("0", "ldap", false, "x")));
        assertEquals(errors.toString(), 3, errors.size());
        assertTrue(errors.toString(), errors.contains(
            "Preference 'APP:ui:page-size' invalid: Preference value '0' is less than the minimum value 1."));
        assertTrue(errors.toString(), errors.contains(
            "Preference filter 'APP:ldap:url' did not find the minimum number of matches: 1"));
        assertTrue(errors.toString(), errors.contains(
            "Preference 'APP:ui:port' invalid: Preference value 'x' is not a valid java.lang.Integer."));

        // kerberos is not an allowed value, and 65536 is one above the maximum, while page-size 1
        // sits on the inclusive minimum.
        errors = Arrays.asList(rules().validatePreferences(prefs("1", "kerberos", true, "65536")));
        assertTrue(errors.toString(), errors.contains("Preference 'APP:ui:auth-mode' invalid: "
            + "Preference value is not one of the allowable values for this preference."));
        assertTrue(errors.toString(), errors.contains(
            "Preference 'APP:ui:port' invalid: Preference value '65536' is greater than the maximum value 65535."));
    }

    @Test
    public void wildcardDependantsTakeTheMatchedValue() throws Exception {
        // A wildcard filter's dependant looks in the sub-type that the filter matched.
        PreferencesValidator validator = new PreferencesValidator();
        StringPreferenceValidator enabled = new StringPreferenceValidator();
        // enabled may be absent or occur up to twice.
        enabled.setMinOccurrenceCount(0);
        enabled.setMaxOccurrenceCount(2);
        enabled.addDependantPreference(pref("*", "url", null), new StringPreferenceValidator());
        validator.addPreferenceValidator(pref("*", "enabled", null), enabled);
        // A set filter without a wildcard leaves its dependant's wildcard matching any sub-type.
        PreferenceSetValidator mailValidator = new PreferenceSetValidator();
        mailValidator.addDependantPreference(pref("*", "url", null), new StringPreferenceValidator());
        validator.addPreferenceSetValidator(mailSet(), mailValidator);

        // The fixture has a url under ldap, so the ldap enabled's dependant finds APP:ldap:url,
        // and the mail set's dependant, which can match any sub-type, is satisfied by it too.
        Preferences prefs = prefs("1", "none", true, "25");
        prefs.addPreference(pref("ldap", "enabled", "true"));
        assertEquals(0, validator.validatePreferences(prefs).length);
        // enabled now occurs twice, within the maximum; smtp has no url, so exactly one error
        // names APP:smtp:url.
        prefs.addPreference(pref("smtp", "enabled", "true"));
        assertEquals(Arrays.asList(new String[] {
            "Preference filter 'APP:smtp:url' did not find the minimum number of matches: 1"}),
            Arrays.asList(validator.validatePreferences(prefs)));
    }

    @Test
    public void numberBoundsAreInclusiveAndExactForLongs() throws Exception {
        NumberPreferenceValidator validator =
            number(long.class, "0", String.valueOf(Long.MAX_VALUE));
        // Both bounds are inclusive: 0 and Long.MAX_VALUE pass.
        validator.validateValue("0");
        validator.validateValue("9223372036854775807");
        // One past Long.MAX_VALUE fails to parse as a long instead of wrapping, and a fraction or
        // null fails too.
        assertInvalid(validator, "9223372036854775808", "Preference value '9223372036854775808' is not a valid long.");
        assertInvalid(validator, "1.5", "is not a valid long.");
        assertInvalid(validator, null, "is not a valid long.");
        // A bound that cannot be parsed is reported when a value is validated, with a message
        // about the bound.
        assertInvalid(number(long.class, "x", null), "1", "Minimum value 'x' is not a valid long.");

        NumberPreferenceValidator doubles = number(double.class, "0.5", null);
        // Exponent notation parses as a double: 1e3 is 1000, which is at least 0.5.
        doubles.validateValue("1e3");
        assertInvalid(doubles, "0.25", "less than the minimum value 0.5");
    }

    /**
     * expected only has to appear somewhere in the ConfigurationException message.
     */
    private static void assertInvalid(NumberPreferenceValidator validator, String value, String expected) {
        try {
            validator.validateValue(value);
            fail("accepted " + value);
        } catch (ConfigurationException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(expected));
        }
    }
}
