/*
 * Reads preference rows from a JDBC ResultSet through the WebADEPreferenceIterator contract. A
 * caller advances with next() and, while it returns true, reads fields with getAttribute, which
 * maps hyphenated attribute names onto the column-name constants. Each SQLException is rethrown as
 * a WebADEException whose message names the step or attribute that failed.
 */
package ca.bc.gov.webade;

import ca.bc.gov.webade.preferences.util.WebADEPreferenceIterator;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Encapsulates the retrieval of preferences from the WebADE Datastore.
 */
class WebADEPreferenceSQLIterator
	implements WebADEPreferenceIterator, Serializable {

	private static final long serialVersionUID = -7013325822169021773L;
	// Attribute names
	protected static final String COL_PREFERENCE_TYPE_CODE = "PREFERENCE_TYPE_CODE"; //$NON-NLS-1$
	protected static final String COL_PREFERENCE_SUB_TYPE = "PREFERENCE_SUB_TYPE"; //$NON-NLS-1$
	protected static final String COL_PREFERENCE_VALUE = "PREFERENCE_VALUE"; //$NON-NLS-1$
	protected static final String COL_PREFERENCE_NAME = "PREFERENCE_NAME"; //$NON-NLS-1$
	protected static final String COL_PREFERENCE_SET_NAME = "PREFERENCE_SET_NAME"; //$NON-NLS-1$
	protected static final String COL_APPLICATION_ACRONYM = "APPLICATION_ACRONYM"; //$NON-NLS-1$
	protected static final String COL_EUSER_ID = "EUSER_ID"; //$NON-NLS-1$
	/** The database specific preferences result set. */
	private ResultSet resultSet;
	
	/**
	 * Instantiates a new <code>WebADEPreferenceSQLIterator</code>.
	 * 
	 * @param resultSet The iterator's result set.
	 */
	WebADEPreferenceSQLIterator(ResultSet resultSet) {
		
		// Rejecting null here lets next and getAttribute call the result set directly;
		// setResultSet has no such check.
		if (resultSet == null) {
			throw new NullPointerException("Result set parameter is null."); //$NON-NLS-1$
		}
		this.resultSet = resultSet;
	}
	
	public boolean next()
		throws WebADEException {
		
		boolean hasNext = false;

		try {
			// A JDBC cursor starts before the first row, so the first call moves onto row one; an
			// empty result returns false on the first call.
			hasNext = getResultSet().next();
		} catch (SQLException e) {
			throw new WebADEException(
				"SQL error occurred while checking for the next preference record."); //$NON-NLS-1$
		}
		return hasNext;
	}
	
	public Object getAttribute(String attributeName)
		throws WebADEException {
		
		Object value = null;
		
		try {		
			// Names must match exactly, case included; an unrecognised name returns null without
			// reading the result set.
			if ("preference-type-code".equals(attributeName)) {
				value = getResultSet().getString(COL_PREFERENCE_TYPE_CODE);
			} else if ("preference-sub-type".equals(attributeName)) {
				value = getResultSet().getString(COL_PREFERENCE_SUB_TYPE);
			} else if ("preference-set-name".equals(attributeName)) {
				value = getResultSet().getString(COL_PREFERENCE_SET_NAME);
			} else if ("preference-name".equals(attributeName)) {
				value = getResultSet().getString(COL_PREFERENCE_NAME);
			} else if ("preference-value".equals(attributeName)) {
				value = getResultSet().getString(COL_PREFERENCE_VALUE);
			} else if ("preference-application-acronym".equals(attributeName)) {
				value = getResultSet().getString(COL_APPLICATION_ACRONYM);
			} else if ("preference-euser-id".equals(attributeName)) {
				// getLong gives 0 for SQL NULL, so wasNull is needed to tell a missing user id
				// from a stored 0: NULL becomes null, while 42 becomes Long 42.
				value = new Long(getResultSet().getLong(COL_EUSER_ID));
				if (getResultSet().wasNull()) {
					value = null;
				}
			}
		} catch (SQLException e) {
			throw new WebADEException(
				new StringBuffer("SQL error occurred while reading the preference attribute '")
					.append(attributeName).append("'.").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return value;
	}

	/**
	 * Final accessors let subclasses read or replace the wrapped result set without overriding how
	 * it is stored.
	 */
	protected final ResultSet getResultSet() {
		
		return resultSet;
	}

	protected final void setResultSet(ResultSet resultSet) {
		
		this.resultSet = resultSet;
	}
}
