package ca.bc.gov.webade;

import java.io.Serializable;

/**
 * Constants representing possible search options.
 */
public final class WildcardOptions
	implements Serializable {

	private static final long serialVersionUID = 502916169766241929L;
	
	/**
	 * Only search for an exact string match.
	 */
	public static final int EXACT_MATCH = 1;
	
	/**
	 * Only search for the value within all matching records
	 */
	public static final int WILDCARD_LEFT = 2;
	
	/**
	 * Only search up to the value within all matching records
	 */
	public static final int WILDCARD_RIGHT = 3;
	
	/**
	 * Search for all textual occurrence of the value within all matching records
	 */
	public static final int WILDCARD_BOTH = 4;
	
	/**
	 * This constructor is not implemented and should never be called.
	 */
	private WildcardOptions() {
	}
	
	/**
	 * Determines if the specified value is a valid wildcard option.
	 * 
	 * @param value The value to be validated.
	 * @return true if the value is valid, false otherwise
	 */
	public static boolean isValidValue(int value) {
		
		// Only the values 1 to 4 are accepted; 0 and any other int are rejected.
		return (value == EXACT_MATCH)
			|| (value == WILDCARD_LEFT)
			|| (value == WILDCARD_RIGHT)
			|| (value == WILDCARD_BOTH);
	}
}
