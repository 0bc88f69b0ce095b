/*
 * Defines the preference type codes and the names of WebADE application preferences, and checks a
 * Preferences object against rules built from those names. validateApplicationPreferences gets one
 * shared PreferencesValidator, which getValidator builds on first use by registering three groups
 * of rules: standalone app-config preferences, the system-user preference set and the extensions
 * preference set. Every rule is registered under type WDE and subtype app-config. Any errors the
 * validator returns are joined into one numbered message and thrown as a ConfigurationException.
 */
package ca.bc.gov.webade;

import ca.bc.gov.webade.config.ConfigurationException;
import ca.bc.gov.webade.validation.NumberPreferenceValidator;
import ca.bc.gov.webade.validation.PreferenceSetValidator;
import ca.bc.gov.webade.validation.PreferenceValidator;
import ca.bc.gov.webade.validation.PreferencesValidator;
import ca.bc.gov.webade.validation.StringPreferenceValidator;

import java.io.Serializable;

/**
 * Holds the WebADE application preference names and validates a set of application preferences,
 * throwing a <code>ConfigurationException</code> listing all errors if any are invalid.
 *
 */
public final class AppPreferences
		implements Serializable {
	private static final long serialVersionUID = -5557303587097040714L;

	/**
	 * Preference type codes, stored as the preferenceType of a preference; TYPE_WEBADE is the type
	 * under which every rule in this class is registered.
	 */
	public static final String TYPE_GLOBAL = "GLB";

	public static final String TYPE_WEBADE = "WDE";

	public static final String TYPE_APPLICATION = "APP";

	public static final String TYPE_EXTENSION = "EXT";

	public static final String TYPE_USER = "USR";

	/**
	 * Subtype given to every preference and preference set that the rules here check.
	 */
	public static final String APPLICATION_CONFIG_SUBTYPE = "app-config";

	public static final String ANONYMOUS_USER_PREF_NAME = "anonymous-user";

	public static final String SYSTEM_USER_PREF_SET_NAME = "system-user";

	public static final String SYSTEM_USER_TYPE_CODE_PREF_NAME = "user-type-code";

	public static final String SYSTEM_USER_GUID_PREF_NAME = "user-guid";

	public static final String SYSTEM_USER_ACCOUNT_PREF_NAME = "user-account-name";

	public static final String ENABLE_LEGACY_USER_PREF_NAME = "enable-legacy-user-api";

	public static final String ENABLE_LEGACY_ANONYMOUS_USER_PREF_NAME = "enable-legacy-anonymous-user-api";

	/**
	 * Along with the two cache-time names below, names a standalone app-config preference that
	 * getValidator registers its own rule for.
	 */
	public static final String ALWAYS_LOAD_USER_GROUPS_FLAG = "always-load-user-groups-flag";
	
	public static final String USER_MAX_CACHE_TIME_PREF_NAME = "user-max-cache-time";
	
	public static final String GROUP_MAX_CACHE_TIME_PREF_NAME = "group-max-cache-time";

	public static final String EXTENSIONS_PREF_SET_NAME = "extensions";

	public static final String EXTENSION_PREF_NAME = "extension";

	public static final String EXTENSION_CLASS_PREF_NAME = "extension-class-name";

	public static final String USER_PROVIDER_SUBTYPE = "user-provider";

	public static final String PROVIDER_CLASS_NAME = "class-name";

	public static final String PROVIDER_SUPPORTED_TYPES = "supported-user-types";

	public static final String PROVIDER_ENABLED = "enabled";

	public static final String PROVIDER_USER_TYPE_DOMAINS_SUFFIX = "-user-type-domains";

	public static final String RENRILIN_WEB_SERVICES_PROVIDER_URL = "renrilin-web-services-provider-url";

	public static final String RENRILIN_WEB_SERVICES_SECONDS_TIMEOUT = "renrilin-web-services-seconds-timeout";

	public static final String RENRILIN_WEB_SERVICES_CONNECT_USERNAME = "renrilin-web-services-connect-username";

	public static final String RENRILIN_WEB_SERVICES_CONNECT_PASSWORD = "renrilin-web-services-connect-password";

	public static final String LDAP_PROVIDER_URL = "ldap-provider-url";

	public static final String LDAP_SEARCH_BASE = "search-base";

	public static final String LDAP_USERNAME = "username";

	public static final String LDAP_PASSWORD = "password";

	public static final String LDAP_ATTR_FIRST_NAME = "attribute-first-name";

	public static final String LDAP_ATTR_LAST_NAME = "attribute-last-name";

	public static final String LDAP_ATTR_MIDDLE_INITIAL = "attribute-middle-initial";

	public static final String LDAP_ATTR_PHONE_NUMBER = "attribute-telephone-number";

	public static final String LDAP_ATTR_EMAIL_ADDRESS = "attribute-email-address";

	public static final String LDAP_ATTR_EMPLOYEE_INDICATOR = "attribute-employee-ind";

	public static final String LDAP_ATTR_EMPLOYEE_INDICATOR_DEFAULT = "attribute-employee-ind-default";

	public static final String LDAP_ENABLED_PREF = "enabled";

	public static final String WEBADE_DEFAULT_ORGANIZATION_ENABLED_FLAG = "webade-default-organization-enabled";

	public static final String WEBADE_USE_DEFAULT_ORGANIZATION_ENABLED_FLAG = "webade-use-default-organization-enabled";
	
	public static final String WEBADE_DEFAULT_ORGANIZATION_SWITCH_PAGE = "webade-default-organization-switch-page";

	public static final String WEBADE_DEFAULT_ORGANIZATION_SELECT_BY_ORGANIZATION_TYPE = "webade-default-organization-select-by-organization-type";

	public static final String WEBADE_APPLICATION_DISABLED_PAGE = "webade-application-disabled-page";

	public static final String WEBADE_APPLICATION_CHECK_FOR_DISABLED_FLAG = "webade-application-check-for-disabled-flag";

	public static final String WEBADE_AGREEMENT_PAGE = "webade-agreement-page";

	public static final String WEBADE_AGREEMENT_NAME = "webade-agreement";

	public static final String WEBADE_ORGANIZATION_CHOOSER_PAGE = "webade-organization-chooser.jsp";

	/**
	 * Platform line separator, used to put each error on its own line of the validation message.
	 */
	private static final String NEWLINE = System.getProperty("line.separator");

	/**
	 * Built lazily by getValidator and then kept, so the rules are assembled once and reused by
	 * every validation call.
	 */
	private static PreferencesValidator validator = null;

	/**
	 * Builds or reuses the shared validator, runs it over prefs, and turns any error strings into
	 * a single exception message.
	 */
	public static void validateApplicationPreferences(Preferences prefs) throws ConfigurationException {
		PreferencesValidator validator = getValidator();
		String[] errors = validator.validatePreferences(prefs);
		// An empty error array means the preferences passed, and the method returns without
		// throwing.
		if (errors.length > 0) {
			StringBuffer message = new StringBuffer();
			message.append("The WebADE application preferences validation failed with the following errors:" + NEWLINE);
			message.append(NEWLINE);
			for (int i = 0; i < errors.length; i++) {
				// Errors are numbered from 1, so two errors give the lines "ERROR 1: ..." and
				// "ERROR 2: ..." after the header and a blank line.
				message.append("ERROR " + (i + 1) + ": " + errors[i] + NEWLINE);
			}
			throw new ConfigurationException(message.toString());
		}

	}

	/**
	 * Synchronized so that concurrent first calls cannot each build a validator; the null check
	 * makes the setup run once, after which the same instance is returned.
	 */
	private static synchronized PreferencesValidator getValidator() {
		if (validator == null) {
			validator = new PreferencesValidator();
			setApplicationConfigValidators(validator);
			setSystemUserConfigValidators(validator);
			setExtensionConfigValidators(validator);
		}
		return validator;
	}

	/**
	 * Registers standalone rules for three app-config preferences: a true/false flag and two cache
	 * times.
	 */
	private static void setApplicationConfigValidators(PreferencesValidator validator) {
		Preference pref = new Preference();
		pref.setPreferenceType(AppPreferences.TYPE_WEBADE);
		pref.setPreferenceSubType(AppPreferences.APPLICATION_CONFIG_SUBTYPE);
		pref.setPreferenceName(ALWAYS_LOAD_USER_GROUPS_FLAG);
		PreferenceValidator prefValidator = new StringPreferenceValidator();
		// Occurrence limits of zero to one make the flag optional but not repeatable, and its
		// value is limited to the strings "true" and "false".
		prefValidator.setMinOccurrenceCount(0);
		prefValidator.setMaxOccurrenceCount(1);
		((StringPreferenceValidator) prefValidator).setAllowableValues(new String[] { String.valueOf(true), String.valueOf(false) });
		validator.addPreferenceValidator(pref, prefValidator);
		pref = new Preference();
		pref.setPreferenceType(AppPreferences.TYPE_WEBADE);
		pref.setPreferenceSubType(AppPreferences.APPLICATION_CONFIG_SUBTYPE);
		pref.setPreferenceName(USER_MAX_CACHE_TIME_PREF_NAME);
		// The user cache time is checked as a long bounded by 0 and Long.MAX_VALUE; no occurrence
		// limits are set, so the NumberPreferenceValidator defaults apply.
		prefValidator = new NumberPreferenceValidator();
		((NumberPreferenceValidator)prefValidator).setNumberClass(long.class);
		((NumberPreferenceValidator)prefValidator).setMinValue("0");
		((NumberPreferenceValidator)prefValidator).setMaxValue(String.valueOf(Long.MAX_VALUE));
		validator.addPreferenceValidator(pref, prefValidator);
		pref = new Preference();
		pref.setPreferenceType(AppPreferences.TYPE_WEBADE);
		pref.setPreferenceSubType(AppPreferences.APPLICATION_CONFIG_SUBTYPE);
		pref.setPreferenceName(GROUP_MAX_CACHE_TIME_PREF_NAME);
		// Same number rule as the user cache time, applied to the group cache time.
		prefValidator = new NumberPreferenceValidator();
		((NumberPreferenceValidator)prefValidator).setNumberClass(long.class);
		((NumberPreferenceValidator)prefValidator).setMinValue("0");
		((NumberPreferenceValidator)prefValidator).setMaxValue(String.valueOf(Long.MAX_VALUE));
		validator.addPreferenceValidator(pref, prefValidator);
	}

	private static void setSystemUserConfigValidators(PreferencesValidator validator) {
		// The system-user set groups the user type code, GUID and account name; the set may occur
		// up to Integer.MAX_VALUE times, and its minimum count is left at the
		// PreferenceSetValidator default.
		PreferenceSet set = new PreferenceSet(SYSTEM_USER_PREF_SET_NAME);
		set.setPreferenceType(AppPreferences.TYPE_WEBADE);
		set.setPreferenceSubType(AppPreferences.APPLICATION_CONFIG_SUBTYPE);
		PreferenceSetValidator setValidator = new PreferenceSetValidator();
		setValidator.setMaxOccurrenceCount(Integer.MAX_VALUE);
		// Each call both adds the preference to the set and registers its rule on the set
		// validator, requiring it exactly once per set occurrence.
		addSystemUserPreference(SYSTEM_USER_TYPE_CODE_PREF_NAME, set, setValidator);
		addSystemUserPreference(SYSTEM_USER_GUID_PREF_NAME, set, setValidator);
		addSystemUserPreference(SYSTEM_USER_ACCOUNT_PREF_NAME, set, setValidator);
		validator.addPreferenceSetValidator(set, setValidator);
	}

	/**
	 * Overload that fixes both the minimum and maximum occurrence count at 1.
	 */
	private static void addSystemUserPreference(String prefName, PreferenceSet providerSet, PreferenceSetValidator providerSetValidator) {
		addSystemUserPreference(prefName, providerSet, providerSetValidator, 1, 1);
	}

	private static void addSystemUserPreference(String prefName, PreferenceSet providerSet, PreferenceSetValidator providerSetValidator, int minOccurrenceCount, int maxOccurrenceCount) {
		Preference pref = new Preference();
		pref.setPreferenceType(AppPreferences.TYPE_WEBADE);
		pref.setPreferenceSubType(AppPreferences.APPLICATION_CONFIG_SUBTYPE);
		pref.setPreferenceName(prefName);
		// The preference joins the set and its rule joins the set validator in the same call, so
		// set membership and the per-preference rule stay paired.
		providerSet.addPreference(pref);
		PreferenceValidator prefValidator = new StringPreferenceValidator();
		prefValidator.setMinOccurrenceCount(minOccurrenceCount);
		prefValidator.setMaxOccurrenceCount(maxOccurrenceCount);
		providerSetValidator.addPreferenceValidator(pref, prefValidator);
	}

	/**
	 * Registers the extensions set, where both the set and its single extension preference allow
	 * zero to Integer.MAX_VALUE occurrences.
	 */
	private static void setExtensionConfigValidators(PreferencesValidator validator) {
		PreferenceSet set = new PreferenceSet(EXTENSIONS_PREF_SET_NAME);
		set.setPreferenceType(AppPreferences.TYPE_WEBADE);
		set.setPreferenceSubType(AppPreferences.APPLICATION_CONFIG_SUBTYPE);
		PreferenceSetValidator setValidator = new PreferenceSetValidator();
		setValidator.setMinOccurrenceCount(0);
		// Many extensions can be added hence the maximum is unlimited
		setValidator.setMaxOccurrenceCount(Integer.MAX_VALUE);
		Preference pref = new Preference();
		pref.setPreferenceType(AppPreferences.TYPE_WEBADE);
		pref.setPreferenceSubType(AppPreferences.APPLICATION_CONFIG_SUBTYPE);
		pref.setPreferenceName(EXTENSION_PREF_NAME);
		set.addPreference(pref);
		PreferenceValidator prefValidator = new StringPreferenceValidator();
		prefValidator.setMinOccurrenceCount(0);
		// Many extensions can be added hence the maximum is unlimited
		prefValidator.setMaxOccurrenceCount(Integer.MAX_VALUE);
		setValidator.addPreferenceValidator(pref, prefValidator);
		validator.addPreferenceSetValidator(set, setValidator);
	}

}
