package ca.bc.gov.webade.validation;

import ca.bc.gov.webade.config.ConfigurationException;

/**
 * Simple subclass of @see PreferenceValidator that sets the underlying
 * value validation so that by default null and blank values are not allowed,
 * and the allowable list of values is by default not set (i.e. preference values
 * can have any textual content).
 */
public final class StringPreferenceValidator extends
		PreferenceValidator {

	private boolean allowsBlankOrNull = false;
	private String[] allowableValues = null;

	/**
	 * Validates the specified value against the rules of this validator.
	 * Checks for blank values (if not allowed) and allowable values (if specified)
	 * 
	 * @param value
	 *            the value that is to be validated.
	 */
	public void validateValue(String value) throws ConfigurationException {

		// Whitespace-only strings count as blank, so "  " is rejected like null or "".
		if (!this.allowsBlankOrNull && (value == null || value.trim().equals(""))) {
			throw new ConfigurationException("Preference value cannot be null.");
		}

		// A null list accepts any value; an empty array rejects every value.
		if (this.allowableValues != null) {
			boolean foundMatch = false;
			for (int index = 0; index < this.allowableValues.length; index++) {
				// The match is exact and case-sensitive; a null value matches no entry, since
				// equals(null) is false.
				if (this.allowableValues[index].equals(value)) {
					foundMatch = true;
					break;
				}
			}
			if (!foundMatch) {
				throw new ConfigurationException(
						"Preference value is not one of the allowable values for this preference.");
			}
		}
	}
	
	public boolean isAllowsBlankOrNull() {
		return this.allowsBlankOrNull;
	}
	
	public void setAllowsBlankOrNull(boolean allowBlanksOrNulls) {
		this.allowsBlankOrNull = allowBlanksOrNulls;
	}
	
	public String[] getAllowableValues() {
		return this.allowableValues;
	}
	
	public void setAllowableValues(String[] allowableValues) {
		this.allowableValues = allowableValues;
	}
	
}
