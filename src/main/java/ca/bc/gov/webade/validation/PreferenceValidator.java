package ca.bc.gov.webade.validation;

import ca.bc.gov.webade.Preference;
import ca.bc.gov.webade.PreferenceSet;
import ca.bc.gov.webade.config.ConfigurationException;

import java.util.HashMap;

/**
 * Base class for @see Preference validators. Implements the basic min/max
 * occurrence validation for the values of a preference; subclasses validate
 * each individual value.
 * 
 * See the overriding class's documentation for details on how to actually implement custom
 * validation.
 */
public abstract class PreferenceValidator {

	/** The minimum occurrence count for this preference (Defaults to 1) */
	private int minOccurrenceCount = 1;

	/** The maximum occurrence count for this preference (Defaults to 1) */
	private int maxOccurrenceCount = 1;

	/** Map of PreferenceValidator or PreferenceSetValidator objects keyed by filter Preference or PreferenceSet */
	private HashMap dependantPreferences =
		new HashMap();
	
	/**
	 * Validates the specified preference against the rules of this validator.
	 * Default implementation calls the validateValue() method for each value,
	 * and as such may be called multiple times for a preference
	 * with multiple values.
	 * 
	 * @param pref The Preference object on which to perform validation.
	 */
	public void validate(Preference pref) throws ConfigurationException {

		// The min/max checks below are made on the number of values in one preference, not on how
		// many preferences matched a filter.
		String[] values = pref.getPreferenceValues();

		// The first failure is thrown, so once a count is out of range no value is checked.
		if (values.length < this.getMinOccurrenceCount()) {
			throw new ConfigurationException(
					"Preference contains fewer values than is allowed for this preference.");
		}

		if (values.length > this.getMaxOccurrenceCount()) {
			throw new ConfigurationException(
					"Preference contains more values than is allowed for this preference.");
		}

		// The first invalid value throws and ends the loop; later values go unchecked.
		for (int index = 0; index < values.length; index++) {
			validateValue(values[index]);
		}
	}

	/**
	 * Validates the specified value against the rules of this validator.
	 * 
	 * @param value
	 *            the value that is to be validated.
	 */
	public abstract void validateValue(String value)
			throws ConfigurationException;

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
	 * Dependant filters may contain the wildcard; it is replaced with the wildcard replacement
	 * value, or with each value of the matching preference.
	 */
	public void addDependantPreference(Preference pref, PreferenceValidator validator) {
		this.dependantPreferences.put(pref, validator);
	}

	public void addDependantPreferenceSet(PreferenceSet preferenceSet, PreferenceSetValidator validator) {
		this.dependantPreferences.put(preferenceSet, validator);
	}

	/**
	 * Returns the live map; an empty map lets validatePreference return before working out any
	 * wildcard.
	 */
	public HashMap getDependantPreferences() {
		return this.dependantPreferences;
	}

}
