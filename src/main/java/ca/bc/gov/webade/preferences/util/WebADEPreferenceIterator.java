package ca.bc.gov.webade.preferences.util;

import ca.bc.gov.webade.WebADEException;

/**
 * Generic Iterator over a group of preferences for use in an 
 * implementation.
 */
public interface WebADEPreferenceIterator {
    
    /**
     * Keys accepted by getAttribute. The loader casts every value to String except the euser id,
     * which it casts to Long.
     */
    public static final String PREFERENCE_TYPE_CODE_ATTR = "preference-type-code";
    public static final String PREFERENCE_SUB_TYPE_ATTR = "preference-sub-type";
    public static final String PREFERENCE_SET_NAME_ATTR = "preference-set-name";
    public static final String PREFERENCE_NAME_ATTR = "preference-name";
    public static final String PREFERENCE_VALUE_ATTR = "preference-value";
    public static final String PREFERENCE_APPLICATION_ACRONYM_ATTR = "preference-application-acronym";
    /**
     * A null euser id or a null application acronym marks the row as not specific to a user or
     * application. Rows are then bucketed on these two values.
     */
    public static final String PREFERENCE_EUSER_ID_ATTR = "preference-euser-id";
    
    /**
     * Check to see if there are any preferences remaining in the 
     * iterator.
     *
     * @return true if there is another preference, false if not
     * @exception WebADEException if one occurs
     */
    public boolean next() throws WebADEException;
    
    /**
     * The implementation must store the current preference and allow
     * access to it with the following attributes:
     *
     * preference-type-code: the type code of the preference
     * preference-sub-type: the sub type of the preference
     * preference-set-name: the set name of the preference if any
     * preference-name: the name of the preference
     * preference-value: the value of the preference
     * preference-application-acronym: the application code of the
     *   preference
     * preference-euser-id: the euser id of the preference
     */
    public Object getAttribute(String name) throws WebADEException;

}
