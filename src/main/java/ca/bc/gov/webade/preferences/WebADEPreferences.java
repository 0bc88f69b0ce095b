package ca.bc.gov.webade.preferences;

import java.util.List;

/**
 * A collection of {@link WebADEPreference WebADEPreferences} and
 * {@link WebADEPreferenceSet WebADEPreferenceSets} of one preference type,
 * grouped by preference sub-type.
 */
public interface WebADEPreferences
{

    /**
     * Gets the type of the preferences in this collection.
     * @return the preference type of this collection.
     */
    public WebADEPreferenceType getPreferenceType();

    /**
     * Gets the sub-types that hold preferences or preference sets in this
     * collection.
     * @return a new list of the sub-type names, including those that hold
     *  only preference sets - empty if this collection is empty.
     */
    public List getPreferenceSubTypes();

    /**
     * Gets the preferences (not those inside sets) of the given sub-type.
     * @param preferenceSubType the sub-type.
     * @return a new list of the WebADEPreference objects of the sub-type -
     *  an empty list, never null, if there are none.
     */
    public List getPreferencesBySubType(String preferenceSubType);

    /**
     * Gets the preference sets of the given sub-type.
     * @param preferenceSubType the sub-type.
     * @return a new list of the WebADEPreferenceSet objects of the sub-type -
     *  an empty list, never null, if there are none.
     */
    public List getPreferenceSetsBySubType(String preferenceSubType);

    /**
     * Gets a preference (not one inside a set) by sub-type and name.
     * @param preferenceSubType the sub-type of the preference.
     * @param preferenceName the name of the preference.
     * @return the preference held by this collection, or null if there is none.
     */
    public WebADEPreference getPreference(String preferenceSubType, String preferenceName);

    /**
     * Gets a preference set by sub-type and set name.
     * @param preferenceSubType the sub-type of the set.
     * @param preferenceSetName the name of the set.
     * @return the set held by this collection, or null if there is none.
     */
    public WebADEPreferenceSet getPreferenceSet(String preferenceSubType, String preferenceSetName);

    /**
     * Adds a preference under the given sub-type.  A preference of the same
     * name already under that sub-type is replaced by the given one.
     * @param preferenceSubType the sub-type of the preference.
     * @param preference the preference to add.
     */
    public void addPreference(String preferenceSubType, WebADEPreference preference);

    /**
     * Adds the given preference set under the given sub-type.  A set of the
     * same name already under that sub-type is replaced by the given one.
     * @param preferenceSubType the sub-type of the set.
     * @param preferenceSet the set to add; this instance is held, not a copy.
     */
    public void addPreferenceSet(String preferenceSubType, WebADEPreferenceSet preferenceSet);

    /**
     * Gets the preferences and preference sets of one sub-type.
     * @param preferenceSubType the sub-type.
     * @return a new collection of the same type holding the preferences and
     *  sets of that sub-type, still under that sub-type.
     */
    public WebADEPreferences getWebADEPreferencesBySubType(String preferenceSubType);
}
