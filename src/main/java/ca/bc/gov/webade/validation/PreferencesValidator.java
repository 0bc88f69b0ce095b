package ca.bc.gov.webade.validation;

import ca.bc.gov.webade.Preference;
import ca.bc.gov.webade.PreferenceSet;
import ca.bc.gov.webade.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Top level Preference validator. The PreferencesValidator class contains
 * maps of @see PreferenceValidator and @see PreferenceSetValidator objects that hold
 * validation information for the data being checked. Validators may in turn hold
 * dependant validators, so that dependencies between preferences can be expressed.
 * 
 * <b>Validation Rules </b> -- The pattern of PreferenceSet and PreferenceValidator objects in
 * terms of occurrence counts and restrictions are used to define the validation rules with these
 * objects.
 */
public final class PreferencesValidator {

	/**
	 * Kept the same as ValidatorUtils.WILDCARD; filter fields equal to it match any value.
	 */
	public static final String WILDCARD = "*";

	/** Map of PreferenceSet validators keyed by filter PreferenceSet */
	private HashMap preferenceSetValidators = new HashMap();
	
	/** Map of Preference validators keyed by filter Preference */
	private HashMap preferenceValidators = new HashMap();

	/**
	 * Validates a Preferences object against the validators held by this object.
	 * 
	 * @param prefs The Preferences object being validated.
	 * 
	 * @return
	 *            a String[] of errors that occurred during validation. No errors = a zero length array.
	 */
	public String[] validatePreferences(Preferences prefs) {

		// create a new list into which errors will be placed
		ArrayList errors = new ArrayList();

		// check top level nodes
		Iterator filterIterator = this.preferenceValidators.keySet().iterator();
		// Top-level preferences are all checked before preference sets, so their errors come first
		// in the result.
		while (filterIterator.hasNext()) {
			Preference currentFilter = (Preference)filterIterator.next();
			PreferenceValidator validator = (PreferenceValidator)this.preferenceValidators.get(currentFilter);
			Preference[] matchingPrefs = ValidatorUtils.getPreferenceMatches(currentFilter, prefs);
			// Count errors do not stop the matches from being validated; zero matches with a
			// minimum of zero gives no error.
			if (matchingPrefs.length < validator.getMinOccurrenceCount()) {
				errors.add(new StringBuffer().append("Preference filter '").append(currentFilter.getPreferenceType())
						.append(":").append(currentFilter.getPreferenceSubType()).append(":")
						.append(currentFilter.getPreferenceName())
						.append("' did not find the minimum number of matches: ")
						.append(validator.getMinOccurrenceCount()).toString());
			}
			if (matchingPrefs.length > validator.getMaxOccurrenceCount()) {
				errors.add(new StringBuffer()
						.append("Preference filter '")
						.append(currentFilter.getPreferenceType())
						.append(":")
						.append(currentFilter.getPreferenceSubType())
						.append(":")
						.append(currentFilter.getPreferenceName())
						.append("' found more than the maximum number of matches: ")
						.append(validator.getMaxOccurrenceCount())
						.toString());
			}
			// Every failure is added to errors instead of being thrown, so one run reports every
			// problem found.
			for (int matchIndex = 0; matchIndex < matchingPrefs.length; matchIndex++) {
				ValidatorUtils.validatePreference(matchingPrefs[matchIndex], currentFilter, validator, errors, prefs);
			}
		}

		// check child nodes
		Iterator prefSetFilterIterator = this.preferenceSetValidators.keySet().iterator();
		// Each set that matches is checked against its validator's own occurrence bounds, then its
		// members and its dependants.
		while (prefSetFilterIterator.hasNext()) {
			PreferenceSet currentFilter = (PreferenceSet)prefSetFilterIterator.next();
			PreferenceSetValidator validator = (PreferenceSetValidator)this.preferenceSetValidators.get(currentFilter);
			PreferenceSet[] matchingPrefs = ValidatorUtils.getPreferenceSetMatches(currentFilter, prefs);
			if (matchingPrefs.length < validator.getMinOccurrenceCount()) {
				errors.add(new StringBuffer()
						.append("PreferenceSet filter '")
						.append(currentFilter.getPreferenceType())
						.append(":")
						.append(currentFilter.getPreferenceSubType())
						.append(":")
						.append(currentFilter.getPreferenceSetName())
						.append("' did not find the minimum number of matches: ")
						.append(validator.getMinOccurrenceCount())
						.toString());
			}
			if (matchingPrefs.length > validator.getMaxOccurrenceCount()) {
				errors.add(new StringBuffer()
						.append("PreferenceSet filter '")
						.append(currentFilter.getPreferenceType())
						.append(":")
						.append(currentFilter.getPreferenceSubType())
						.append(":")
						.append(currentFilter.getPreferenceSetName())
						.append("' found more than the maximum number of matches: ")
						.append(validator.getMaxOccurrenceCount())
						.toString());
			}
			// A dependant set validated here can itself have dependants, so the recursion goes as
			// deep as the validators are nested.
			for (int matchIndex = 0; matchIndex < matchingPrefs.length; matchIndex++) {
				ValidatorUtils.validatePreferenceSet(matchingPrefs[matchIndex], currentFilter, validator, errors, prefs);
			}
		}

		// return the errors we found
		return (String[]) errors.toArray(new String[errors.size()]);
	}

	/**
	 * Adds a PreferenceSetValidator to be used when validating a PreferenceSet
	 * that matches the supplied filter.
	 * @param set the filter used to ensure that the correct preference nodes are checked.
	 * @param validator the PreferenceSetValidator used to validate matches.
	 */
	public void addPreferenceSetValidator(PreferenceSet set, PreferenceSetValidator validator) {
		// One validator per filter key; adding the same filter again replaces the earlier
		// validator.
		this.preferenceSetValidators.put(set, validator);
	}

	/**
	 * Adds a PreferenceValidator to be used when validating a Preference
	 * that matches the supplied filter.
	 * @param pref the filter used to ensure that the correct preference nodes are checked.
	 * @param validator the PreferenceValidator used to validate matches.
	 */
	public void addPreferenceValidator(Preference pref, PreferenceValidator validator) {
		this.preferenceValidators.put(pref, validator);
	}
}
