package ca.bc.gov.webade.validation;

import ca.bc.gov.webade.Preference;
import ca.bc.gov.webade.PreferenceSet;
import ca.bc.gov.webade.Preferences;
import ca.bc.gov.webade.config.ConfigurationException;

import java.util.ArrayList;
import java.util.Iterator;

final class ValidatorUtils {

	/**
	 * Filter fields are compared with equals against this string, so only a field that is exactly
	 * "*" is a wildcard.
	 */
	final static String WILDCARD = "*";
	
	static void validatePreference(Preference currentMatch, Preference validatorFilter, PreferenceValidator validator,
			ArrayList errors, Preferences prefs) {
		
		try {
			// Errors are collected, not thrown, so dependants are still checked after this
			// preference fails.
			validator.validate(currentMatch);
		} catch (ConfigurationException e) {
			String message = e.getMessage();
			errors
					.add(new StringBuffer().append("Preference '").append(currentMatch.getPreferenceType()).append(":")
							.append(currentMatch.getPreferenceSubType()).append(":")
							.append(currentMatch.getPreferenceName()).append("' invalid: ").append(message).toString());
		}

		// With no dependants there is nothing to substitute into, so the wildcard work is skipped.
		if (validator.getDependantPreferences().size() == 0) {
			return;
		}

		// work out the wildcard replacement value
		String wildcardReplacementValue = getWildcardReplacementValue(validatorFilter, currentMatch);
		
		// if we have no wildcard replacement value then we wildcard replace in values
		String[] wildcardValues;
		// getWildcardReplacementValue only returns a non-null value when a filter field equals
		// WILDCARD; the value is then the matched preference's value of that field.
		if (wildcardReplacementValue != null) {
			wildcardValues = new String[] {wildcardReplacementValue};
		} else {
			// When the filter has no wildcard, dependants are checked once for each value of the
			// matched preference; for values {"a","b"}, a dependant filter "*:x:y" looks for
			// "a:x:y" and then for "b:x:y".
			wildcardValues = currentMatch.getPreferenceValues();
		}
		
		// An empty value array means no dependant is checked at all.
		for (int valueIndex = 0; valueIndex < wildcardValues.length; valueIndex++) {
			
			Iterator dIterator = validator.getDependantPreferences().keySet().iterator();
			while (dIterator.hasNext()) {
				Object dependantFilterObj = dIterator.next();
				Object dependantValidatorObj = validator.getDependantPreferences().get(dependantFilterObj);
				validate(dependantFilterObj, dependantValidatorObj, wildcardValues[valueIndex], prefs, errors);
			}
		}
		
	}

	static void validatePreferenceSet(PreferenceSet currentMatch, PreferenceSet validatorFilter, PreferenceSetValidator validator,
			ArrayList errors, Preferences prefs) {

		// validate the object immediately
		validator.validate(currentMatch, errors, prefs);

		// work out the wildcard replacement value
		String wildcardReplacementValue = getWildcardReplacementValue(validatorFilter, currentMatch);
		
		// Unlike validatePreferenceSet's caller, no count check is made here for the set itself;
		// only dependant preferences get min/max checks, in validate.
		Iterator dIterator = validator.getDependantPreferences().keySet().iterator();
		
		while (dIterator.hasNext()) {

			Object dependantFilterObj = dIterator.next();
			Object dependantValidatorObj = validator.getDependantPreferences().get(dependantFilterObj);
			// The replacement value may be null here; a wildcard field of a dependant filter then
			// matches any value.
			validate(dependantFilterObj, dependantValidatorObj, wildcardReplacementValue, prefs, errors);
		}
	}

	static void validate(Object dependantFilterObj, Object dependantValidatorObj, String wildcardReplacementValue,
			Preferences prefs, ArrayList errors) {
		
		// The key type picks the branch; a key of any other type is silently ignored.
		if (dependantFilterObj instanceof Preference) {
			
			Preference dependantFilter = (Preference)dependantFilterObj;
			PreferenceValidator dependantValidator = (PreferenceValidator)dependantValidatorObj;

			Preference[] dependantMatches = getDependantPreferenceMatches(wildcardReplacementValue, dependantFilter,
					prefs);
			
// 			work out what we are looking for
			String prefType = dependantFilter.getPreferenceType().equals(WILDCARD) ? wildcardReplacementValue
					: dependantFilter.getPreferenceType();
			// These strings are only used in the error text, so it shows what was searched for
			// after substitution.
			String prefSubType = dependantFilter.getPreferenceSubType().equals(WILDCARD) ? wildcardReplacementValue
					: dependantFilter.getPreferenceSubType();
			String prefName = dependantFilter.getPreferenceName().equals(WILDCARD) ? wildcardReplacementValue
					: dependantFilter.getPreferenceName();

			if (dependantMatches.length < dependantValidator.getMinOccurrenceCount()) {
				errors.add(new StringBuffer().append("Preference filter '").append(prefType).append(":").append(
						prefSubType).append(":").append(prefName).append(
						"' did not find the minimum number of matches: ").append(
						dependantValidator.getMinOccurrenceCount()).toString());
			}
			if (dependantMatches.length > dependantValidator.getMaxOccurrenceCount()) {
				errors.add(new StringBuffer().append("Preference filter '").append(prefType).append(":").append(
						prefSubType).append(":").append(prefName).append(
						"' found more than the maximum number of matches: ").append(
						dependantValidator.getMaxOccurrenceCount()).toString());
			}
			for (int matchIndex = 0; matchIndex < dependantMatches.length; matchIndex++) {
				validatePreference(dependantMatches[matchIndex], dependantFilter, dependantValidator, errors, prefs);
			}

		} else if (dependantFilterObj instanceof PreferenceSet) {
			
			PreferenceSet dependantFilter = (PreferenceSet)dependantFilterObj;
			PreferenceSetValidator dependantValidator = (PreferenceSetValidator)dependantValidatorObj;

			// Dependant sets get no min/max occurrence check; only the sets that are found are
			// validated.
			PreferenceSet[] dependantMatches = getDependantPreferenceSetMatches(wildcardReplacementValue, dependantFilter,
					prefs);
			for (int matchIndex = 0; matchIndex < dependantMatches.length; matchIndex++) {
				validatePreferenceSet(dependantMatches[matchIndex], dependantFilter, dependantValidator, errors, prefs);
			}

		}
	}

	/**
	 * Name is checked before subtype and type, so the most specific wildcard field wins; the
	 * result is either null or the matched preference's value of that field.
	 */
	static String getWildcardReplacementValue(Preference current, Preference match) {
		
		String wildcardReplacementValue = null;
		
		if (current.getPreferenceName().equals(WILDCARD)) {
			wildcardReplacementValue = match.getPreferenceName();
		} else if (current.getPreferenceSubType().equals(WILDCARD)){
			wildcardReplacementValue = match.getPreferenceSubType();
		} else if (current.getPreferenceType().equals(WILDCARD)){
			wildcardReplacementValue = match.getPreferenceType();
		}	
		return wildcardReplacementValue;
	}
	
	static String getWildcardReplacementValue(PreferenceSet current, PreferenceSet match) {
		
		String wildcardReplacementValue = null;
		
		if (current.getPreferenceSetName().equals(WILDCARD)) {
			wildcardReplacementValue = match.getPreferenceSetName();
		} else if (current.getPreferenceSubType().equals(WILDCARD)){
			wildcardReplacementValue = match.getPreferenceSubType();
		} else if (current.getPreferenceType().equals(WILDCARD)){
			wildcardReplacementValue = match.getPreferenceType();
		}	
		return wildcardReplacementValue;
	}
	
	/**
	 * Only the filter may hold wildcards; a Preference whose own field is "*" matches only a "*"
	 * filter field or an equal value.
	 */
	static Preference[] getPreferenceMatches(Preference filter, Preferences prefs) {
		
		// for each preference, check to see if it matches our property filter, adding to the local list if required.
		ArrayList matchingPrefs = new ArrayList();
		Iterator prefIterator = prefs.getPreferences();
		while (prefIterator.hasNext()) {
			Preference pref = (Preference)prefIterator.next();
			boolean typeMatch = filter.getPreferenceType().equals(WILDCARD)
					|| filter.getPreferenceType().equals(pref.getPreferenceType());
			boolean subTypeMatch = filter.getPreferenceSubType().equals(WILDCARD)
					|| filter.getPreferenceSubType().equals(pref.getPreferenceSubType());
			boolean nameMatch = filter.getPreferenceName().equals(WILDCARD)
					|| filter.getPreferenceName().equals(pref.getPreferenceName());
			if (typeMatch && subTypeMatch && nameMatch) {
				matchingPrefs.add(pref);
			}
		}
		return (Preference[]) matchingPrefs.toArray(new Preference[matchingPrefs.size()]);
	}
	
	static Preference[] getPreferenceMatches(Preference filter, PreferenceSet prefSet) {
		
		// for each preference, check to see if it matches our property filter, adding to the local list if required.
		ArrayList matchingPrefs = new ArrayList();
		Iterator nameIterator = prefSet.getPreferenceNames();
		while (nameIterator.hasNext()) {
			// The Preference is fetched by name, so a set holds at most one Preference per name.
			Preference pref = prefSet.getPreference((String)nameIterator.next());
			boolean typeMatch = filter.getPreferenceType().equals(WILDCARD)
					|| filter.getPreferenceType().equals(pref.getPreferenceType());
			boolean subTypeMatch = filter.getPreferenceSubType().equals(WILDCARD)
					|| filter.getPreferenceSubType().equals(pref.getPreferenceSubType());
			boolean nameMatch = filter.getPreferenceName().equals(WILDCARD)
					|| filter.getPreferenceName().equals(pref.getPreferenceName());
			if (typeMatch && subTypeMatch && nameMatch) {
				matchingPrefs.add(pref);
			}
		}
		return (Preference[]) matchingPrefs.toArray(new Preference[matchingPrefs.size()]);
	}
	
	/**
	 * Returns a list of PreferenceSet objects that meet the specified filter.
	 * @param filter the PreferenceSet used as a filter
	 * @param prefs the Preferences object to search
	 * @return PreferenceSet[]
	 */
	static PreferenceSet[] getPreferenceSetMatches(PreferenceSet filter, Preferences prefs) {
		
		// for each preference, check to see if it matches our property filter, adding to the local list if required.
		ArrayList matchingPrefs = new ArrayList();
		Iterator prefSetIterator = prefs.getPreferenceSets();
		while (prefSetIterator.hasNext()) {
			PreferenceSet pref = (PreferenceSet)prefSetIterator.next();
			boolean typeMatch = filter.getPreferenceType().equals(WILDCARD)
					|| filter.getPreferenceType().equals(pref.getPreferenceType());
			boolean subTypeMatch = filter.getPreferenceSubType().equals(WILDCARD)
					|| filter.getPreferenceSubType().equals(pref.getPreferenceSubType());
			boolean nameMatch = filter.getPreferenceSetName().equals(WILDCARD)
					|| filter.getPreferenceSetName().equals(pref.getPreferenceSetName());
			if (typeMatch && subTypeMatch && nameMatch) {
				matchingPrefs.add(pref);
			}
		}
		return (PreferenceSet[]) matchingPrefs.toArray(new PreferenceSet[matchingPrefs.size()]);
	}
	
	/**
	 * After substitution the match is exact on all three fields; a wildcard field with no
	 * replacement value matches any value.
	 */
	static Preference[] getDependantPreferenceMatches(String wildcardReplacementValue,
			Preference filter, Preferences prefs) {
		
// 		work out what we are looking for
		String targetType = filter.getPreferenceType().equals(WILDCARD) ? wildcardReplacementValue
				: filter.getPreferenceType();
		String targetSubType = filter.getPreferenceSubType().equals(WILDCARD) ? wildcardReplacementValue
				: filter.getPreferenceSubType();
		String targetName = filter.getPreferenceName().equals(WILDCARD) ? wildcardReplacementValue
				: filter.getPreferenceName();
	
		// for each preference, check to see if it matches our property filter, adding to the local list if required.
		ArrayList matchingPrefs = new ArrayList();
		Iterator prefIterator = prefs.getPreferences();
		while (prefIterator.hasNext()) {
			Preference pref = (Preference)prefIterator.next();
			// A target is null when its filter field is "*" and the replacement is null.
			boolean typeMatch = targetType == null || targetType.equals(pref.getPreferenceType());
			boolean subTypeMatch = targetSubType == null || targetSubType.equals(pref.getPreferenceSubType());
			boolean nameMatch = targetName == null || targetName.equals(pref.getPreferenceName());
			if (typeMatch && subTypeMatch && nameMatch) {
				matchingPrefs.add(pref);
			}
		}
		return (Preference[]) matchingPrefs.toArray(new Preference[matchingPrefs.size()]);
	}
	
	/**
	 * This works like getDependantPreferenceMatches, but for sets, using the set name instead of
	 * the preference name.
	 */
	static PreferenceSet[] getDependantPreferenceSetMatches(String wildcardReplacementValue,
			PreferenceSet filter, Preferences prefs) {
		
		// 		work out what we are looking for
				String targetType = filter.getPreferenceType().equals(WILDCARD) ? wildcardReplacementValue
						: filter.getPreferenceType();
				String targetSubType = filter.getPreferenceSubType().equals(WILDCARD) ? wildcardReplacementValue
						: filter.getPreferenceSubType();
				String targetSetName = filter.getPreferenceSetName().equals(WILDCARD) ? wildcardReplacementValue
						: filter.getPreferenceSetName();
			
				// for each preference set, check to see if it matches our filter, adding to the local list if required.
				ArrayList matchingPrefs = new ArrayList();
				Iterator prefSetIterator = prefs.getPreferenceSets();
				while (prefSetIterator.hasNext()) {
					PreferenceSet prefSet = (PreferenceSet)prefSetIterator.next();
					boolean typeMatch = targetType == null || targetType.equals(prefSet.getPreferenceType());
					boolean subTypeMatch = targetSubType == null || targetSubType.equals(prefSet.getPreferenceSubType());
					boolean nameMatch = targetSetName == null || targetSetName.equals(prefSet.getPreferenceSetName());
					if (typeMatch && subTypeMatch && nameMatch) {
						matchingPrefs.add(prefSet);
					}
				}
				return (PreferenceSet[]) matchingPrefs.toArray(new PreferenceSet[matchingPrefs.size()]);	
	}
	
}
