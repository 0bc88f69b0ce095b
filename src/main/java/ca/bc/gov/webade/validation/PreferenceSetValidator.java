package ca.bc.gov.webade.validation;

import ca.bc.gov.webade.Preference;
import ca.bc.gov.webade.PreferenceSet;
import ca.bc.gov.webade.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Class that holds validation data for a given PreferenceSet type.
 * This class essentially maps a PreferenceSet type with a
 * PreferenceValidator for each Preference that is to be found in a PreferenceSet of this 
 * type.
 */
public final class PreferenceSetValidator {	
	
	/** Map of Preference validators keyed by filter Preference */
	private HashMap preferenceValidators = 
		new HashMap();
	/** Map of PreferenceValidator or PreferenceSetValidator objects keyed by filter Preference or PreferenceSet */
	private HashMap dependantPreferences =
		new HashMap();
	/**
	 * Defaults to exactly one; the owning PreferencesValidator checks how many sets matched its
	 * filter against these two bounds.
	 */
	private int minOccurrenceCount = 1;
	private int maxOccurrenceCount = 1;
	
	/**
	 * Adds a PreferenceValidator to be used when validating a Preference
	 * found within a PreferenceSet that matches the supplied filter.
	 * @param pref the filter used to match Preference nodes that need validation
	 * using the specified validator
	 * @param validator the PreferenceValidator used to validate matching nodes.
	 */
	public void addPreferenceValidator(Preference pref, PreferenceValidator validator) {
		// A second validator for an equal filter replaces the first, since the map holds one
		// validator per key.
		this.preferenceValidators.put(pref, validator);
	}
	
	/**
	 * Returns a map of PreferenceValidator's keyed by filter Preference.
	 * @return a map of PreferenceValidator's keyed by filter Preference.
	 */
	public HashMap getPreferenceValidators() {
		// Returns the live map, not a copy, so changes made by a caller affect later validation.
		return this.preferenceValidators;
	}
	
	/**
	 * Validates a PreferenceSet against the PreferenceValidator's held by this object.
	 * 
	 * @param set The PreferenceSet being validated.
	 * @param errors The list into which errors will be placed.
	 * @param prefs The Preferences object from which the PreferenceSet is taken.
	 */
	public void validate(PreferenceSet set, ArrayList errors, Preferences prefs) {		
		
		// HashMap iteration order is unspecified, so the order of the reported errors may vary
		// between runs.
		Iterator filterIterator = this.preferenceValidators.keySet().iterator();
		while (filterIterator.hasNext()) {
			
			// whip through each filter in the PreferenceSet, finding the matches and validating them.
			Preference currentFilter = (Preference)filterIterator.next();
			PreferenceValidator validator = (PreferenceValidator)this.preferenceValidators.get(currentFilter);
			Preference[] matchingPrefs = ValidatorUtils.getPreferenceMatches(currentFilter, set);
			
			// Too few or too many matches are both recorded as errors and validation continues;
			// every match is still validated below.
			if (matchingPrefs.length < validator.getMinOccurrenceCount()) {
				errors.add(new StringBuffer()
					.append("Preference filter '")
					.append(currentFilter.getPreferenceType())
					.append(":")
					.append(currentFilter.getPreferenceSubType())
					.append(":")
					.append(currentFilter.getPreferenceName())
					.append("' did not find the minimum number of matches: ")
					.append(validator.getMinOccurrenceCount())
					.toString());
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
			// Each match is validated on its own, and any of its dependants are checked against
			// the whole Preferences object, not just this set.
			for(int matchIndex = 0; matchIndex < matchingPrefs.length; matchIndex++) {
				ValidatorUtils.validatePreference(matchingPrefs[matchIndex], currentFilter, validator, errors, prefs);
			}
		}
	}
	
	public int getMaxOccurrenceCount() {
		return this.maxOccurrenceCount;
	}
	
	public void setMaxOccurrenceCount(int maxOccurrenceCount) {
		this.maxOccurrenceCount = maxOccurrenceCount;
	}
	
	public int getMinOccurrenceCount() {
		return this.minOccurrenceCount;
	}
	
	public void setMinOccurrenceCount(int minOccurrenceCount) {
		this.minOccurrenceCount = minOccurrenceCount;
	}
	
	/**
	 * Dependants share one map with dependant sets; the key type decides which validator branch is
	 * used.
	 */
	public void addDependantPreference(Preference pref, PreferenceValidator validator) {
		this.dependantPreferences.put(pref, validator);
	}
	
	public void addDependantPreferenceSet(PreferenceSet preferenceSet, PreferenceSetValidator validator) {
		this.dependantPreferences.put(preferenceSet, validator);
	}
	
	/**
	 * Returns the live map; ValidatorUtils reads it after this set has been validated.
	 */
	public HashMap getDependantPreferences() {
		return this.dependantPreferences;
	}
	
	
}
