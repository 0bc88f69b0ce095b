package ca.bc.gov.webade.validation;

import ca.bc.gov.webade.config.ConfigurationException;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Subclass of @see PreferenceValidator whose values must be numbers of a
 * given class (byte, short, int, long, float, double, their wrappers,
 * BigInteger or BigDecimal) lying between an optional minimum and maximum,
 * both inclusive.  With no number class set, any decimal number
 * (BigDecimal) is accepted; an unset bound does not limit the value.
 */
public final class NumberPreferenceValidator extends
		PreferenceValidator {

	private Class numberClass = BigDecimal.class;
	private String minValue = null;
	private String maxValue = null;

	/**
	 * Validates the specified value against the rules of this validator.
	 * The value, and each bound, is parsed as the number class, so values
	 * past that class's range are not numbers of it.
	 * 
	 * @param value
	 *            the value that is to be validated.
	 */
	public void validateValue(String value) throws ConfigurationException {

		// The value is parsed before either bound, so a non-number fails with its own message. A
		// bound that is not a number of the class fails only here, on each call, named "Minimum
		// value" or "Maximum value".
		Comparable number = parse(value, "Preference value");

		// Both sides come from the same parse, so compareTo always compares one class. Bounds are
		// inclusive: with Integer and minimum "0", "0" passes and "-1" fails. BigDecimal compareTo
		// ignores scale, so "1.0" equals a bound of "1".
		if (this.minValue != null && number.compareTo(parse(this.minValue, "Minimum value")) < 0) {
			throw new ConfigurationException("Preference value '" + value
					+ "' is less than the minimum value " + this.minValue + ".");
		}
		if (this.maxValue != null && number.compareTo(parse(this.maxValue, "Maximum value")) > 0) {
			throw new ConfigurationException("Preference value '" + value
					+ "' is greater than the maximum value " + this.maxValue + ".");
		}
	}

	/**
	 * A null value and any NumberFormatException both end in the same "is not a valid" message.
	 * For example, Byte with "200" gives "'200' is not a valid java.lang.Byte".
	 */
	private Comparable parse(String value, String description) throws ConfigurationException {
		try {
			if (value != null) {
				Class c = this.numberClass;
				if (c == Byte.class || c == byte.class) {
					return Byte.valueOf(value);
				} else if (c == Short.class || c == short.class) {
					return Short.valueOf(value);
				} else if (c == Integer.class || c == int.class) {
					return Integer.valueOf(value);
				} else if (c == Long.class || c == long.class) {
					return Long.valueOf(value);
				} else if (c == Float.class || c == float.class) {
					return Float.valueOf(value);
				} else if (c == Double.class || c == double.class) {
					return Double.valueOf(value);
				} else if (c == BigInteger.class) {
					return new BigInteger(value);
				} else {
					// setNumberClass admits nothing else, so this branch only ever sees
					// BigDecimal.
					return new BigDecimal(value);
				}
			}
		} catch (NumberFormatException e) {
			// reported below
		}
		throw new ConfigurationException(description + " '" + value
				+ "' is not a valid " + this.numberClass.getName() + ".");
	}

	/**
	 * Sets the class the values must be numbers of.
	 * @param numberClass a primitive number class (such as long.class), its
	 *            wrapper, BigInteger or BigDecimal.
	 * @throws IllegalArgumentException if the class is none of these.
	 */
	public void setNumberClass(Class numberClass) {
		Class[] supported = new Class[] { byte.class, Byte.class, short.class, Short.class, int.class,
				Integer.class, long.class, Long.class, float.class, Float.class, double.class, Double.class,
				BigInteger.class, BigDecimal.class };
		for (int index = 0; index < supported.length; index++) {
			if (supported[index] == numberClass) {
				this.numberClass = numberClass;
				return;
			}
		}
		// On an unsupported class the previous number class is kept.
		throw new IllegalArgumentException("Unsupported number class: " + numberClass);
	}

	/**
	 * Neither bound is parsed when set. Null removes the limit.
	 */
	public void setMinValue(String minValue) {
		this.minValue = minValue;
	}

	public void setMaxValue(String maxValue) {
		this.maxValue = maxValue;
	}

}
