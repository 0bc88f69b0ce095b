/*
 * Loads preference rows from a WebADEPreferenceIterator and folds them into one WebADEPreferences
 * object. loadWebADEPreferences sorts each row into one of four buckets, depending on whether the
 * row carries a user id and an application acronym. It uses addPreferenceToSet to place the row
 * either directly under its sub type or inside a named preference set, turning a repeated name
 * with a differing value into a multi-value preference. The buckets are then combined with
 * mergePreferences from least to most specific, so user and application rows are applied last. The
 * class holds no state and every method is static.
 */
package ca.bc.gov.webade.preferences.util;

import ca.bc.gov.webade.WebADEException;
import ca.bc.gov.webade.preferences.DefaultMultiValueWebADEPreference;
import ca.bc.gov.webade.preferences.DefaultWebADEPreference;
import ca.bc.gov.webade.preferences.DefaultWebADEPreferenceSet;
import ca.bc.gov.webade.preferences.DefaultWebADEPreferences;
import ca.bc.gov.webade.preferences.MultiValueWebADEPreference;
import ca.bc.gov.webade.preferences.WebADEPreference;
import ca.bc.gov.webade.preferences.WebADEPreferenceSet;
import ca.bc.gov.webade.preferences.WebADEPreferenceType;
import ca.bc.gov.webade.preferences.WebADEPreferenceTypeFactory;
import ca.bc.gov.webade.preferences.WebADEPreferences;

import java.util.Iterator;
import java.util.List;

/**
 * Handles implementation specific storage of preferences.
 */
public final class WebADEPreferenceUtils {
    
    /**
     * Loads the preferences from the iterator and merges them, with
     * user and application specific values taking precedence.
     *
     * @param iterator loader for the preference values
     * @param preferenceType type of preferences being loaded
     * @return WebADEPreferences objects with the loaded preferences
     * @exception WebADEException if one occurs
     */
    public static final WebADEPreferences loadWebADEPreferences(
        WebADEPreferenceIterator iterator, 
        WebADEPreferenceType preferenceType)
    throws WebADEException {
        // Four buckets keyed on whether a row has a user id and an application acronym; the if
        // chain below puts each row into exactly one of them.
        WebADEPreferences noUserNoAppPrefs = 
            new DefaultWebADEPreferences(preferenceType);
        WebADEPreferences noUserAppPrefs = 
            new DefaultWebADEPreferences(preferenceType);
        WebADEPreferences userNoAppPrefs = 
            new DefaultWebADEPreferences(preferenceType);
        WebADEPreferences userAppPrefs = 
            new DefaultWebADEPreferences(preferenceType);
        // Each getAttribute call below reads the row the iterator is currently on, so next() must
        // have returned true before any attribute is read.
        while (iterator.next()) {
            String subType = (String) iterator.getAttribute(
                WebADEPreferenceIterator.PREFERENCE_SUB_TYPE_ATTR);
            // LDAP configuration is not loaded as application preferences
            if (WebADEPreferenceTypeFactory.APPLICATION.equals(preferenceType)
                && "ldap-config".equals(subType)) {
                // The row is skipped after only its sub type has been read; none of its other
                // attributes are fetched.
                continue;
            }
            String setName = (String) iterator.getAttribute(
                WebADEPreferenceIterator.PREFERENCE_SET_NAME_ATTR);
            String prefName = (String) iterator.getAttribute(
                WebADEPreferenceIterator.PREFERENCE_NAME_ATTR);
            WebADEPreference currentPref = 
                new DefaultWebADEPreference(prefName);
            String prefValue = (String) iterator.getAttribute(
                WebADEPreferenceIterator.PREFERENCE_VALUE_ATTR);
            currentPref.setPreferenceValue(prefValue);
            String appCode = (String) iterator.getAttribute(
                WebADEPreferenceIterator.PREFERENCE_APPLICATION_ACRONYM_ATTR);
            // The user id attribute is cast to Long and the other attributes to String, so an
            // iterator returning other types fails here with a ClassCastException.
            Long euserId = (Long) iterator.getAttribute(
                WebADEPreferenceIterator.PREFERENCE_EUSER_ID_ATTR);
            // Example: a row with a null euserId and an appCode goes to noUserAppPrefs; euserId 5
            // with a null appCode goes to userNoAppPrefs; a row with both set goes to
            // userAppPrefs.
            if (euserId == null && appCode == null) {
                addPreferenceToSet(noUserNoAppPrefs, 
                    subType, setName, currentPref);
            } else if (euserId == null && appCode != null) {
                addPreferenceToSet(noUserAppPrefs, 
                    subType, setName, currentPref);
            } else if (euserId != null && appCode == null) {
                addPreferenceToSet(userNoAppPrefs, 
                    subType, setName, currentPref);
            } else {
                addPreferenceToSet(userAppPrefs, 
                    subType, setName, currentPref);
            }
        }
        // mergePreferences adds into its first argument and returns it, so noUserNoAppPrefs itself
        // becomes the result. The user-and-application bucket is merged last.
        WebADEPreferences mergedPrefs = 
            mergePreferences(noUserNoAppPrefs, noUserAppPrefs);
        mergedPrefs = mergePreferences(mergedPrefs, userNoAppPrefs);
        mergedPrefs = mergePreferences(mergedPrefs, userAppPrefs);
        return mergedPrefs;
    }
    
    /**
     * Merges two set of preferences together maintaining precedence.
     *
     * @param basePreferences base preferences to merge into
     * @param newPreferences new preferences to merge from
     * @return WebADEPreferences containing the merged preferences
     */
    public static final WebADEPreferences mergePreferences(
        WebADEPreferences basePreferences, 
        WebADEPreferences newPreferences) {
        // Only sub types present in newPreferences are walked; base entries under any other sub
        // type are left as they are.
        Iterator i = newPreferences.getPreferenceSubTypes().iterator();
        while (i.hasNext()) {
            String currentSubType = (String) i.next();
            List currentPrefs = newPreferences
                .getPreferencesBySubType(currentSubType);
            Iterator j = currentPrefs.iterator();
            while (j.hasNext()) {
                WebADEPreference currentPref = (WebADEPreference) j.next();
                // Each loose preference is added to the base under the same sub type, and the
                // base's addPreference decides what happens when the name already exists there.
                basePreferences.addPreference(
                    currentSubType, currentPref);
            }
            List currentPrefSets = newPreferences
                .getPreferenceSetsBySubType(currentSubType);
            Iterator j1 = currentPrefSets.iterator();
            while (j1.hasNext()) {
                WebADEPreferenceSet currentPrefSetToAdd = 
                    (WebADEPreferenceSet) j1.next();
                WebADEPreferenceSet currentPrefSet = 
                    basePreferences.getPreferenceSet(
                        currentSubType, 
                        currentPrefSetToAdd.getPreferenceSetName());
                // When the base has no set of this name, a clone of the new set is stored, not the
                // set object held by newPreferences.
                if (currentPrefSet == null) {
                    currentPrefSet = (WebADEPreferenceSet) 
                        currentPrefSetToAdd.clone();
                    basePreferences.addPreferenceSet(
                        currentSubType, currentPrefSet);
                } else {
                    // When the base already has a set of this name, that set object is kept and
                    // each new preference is added into it one by one, rather than the whole set
                    // being swapped.
                    Iterator k = currentPrefSetToAdd.getPreferences()
                        .iterator();
                    while (k.hasNext()) {
                        WebADEPreference currentPref = (WebADEPreference) k
                            .next();
                        currentPrefSet.addPreference(currentPref);
                    }
                }
            }
        }
        // Returns the same object that was passed in as basePreferences, now modified in place.
        return basePreferences;
    }
    
    /**
     * Adds a preference value to the appropriate set of preferences 
     * while accounting for multi-valued preferences.
     *
     * @param preferences the set of preferences to add to
     * @param preferenceSubType the sub type of the preference
     * @param preferenceSetName the set name of the preference if any
     * @param preference the preference value
     */
    private static final void addPreferenceToSet(
        WebADEPreferences preferences, 
        String preferenceSubType,
        String preferenceSetName,
        WebADEPreference preference) {
        // A null set name means the preference sits directly under its sub type; otherwise it goes
        // into the named set, which is created on first use.
        if (preferenceSetName == null) {
            WebADEPreference existingPref = 
                preferences.getPreference(preferenceSubType, 
                    preference.getPreferenceName());
            // Cases are checked in order: a new name is added; an existing multi-value preference
            // gets the value appended, even if that value is already present; an existing single
            // preference with a null value takes the new value; a differing value is replaced by a
            // multi-value preference holding both values; an equal value changes nothing.
            if (existingPref == null) {
                preferences.addPreference(preferenceSubType, preference);
            } else if (existingPref instanceof MultiValueWebADEPreference) {
                ((MultiValueWebADEPreference) existingPref)
                    .addPreferenceValue(
                        preference.getPreferenceValue());
            } else if (existingPref.getPreferenceValue() == null) {
                existingPref.setPreferenceValue(preference.getPreferenceValue());
            } else if (!existingPref.getPreferenceValue()
                .equals(preference.getPreferenceValue())) {
                // Example: rows a=x then a=y give a multi-value preference a holding x then y. A
                // third row a=x then appends x again through the multi-value branch.
                MultiValueWebADEPreference newPref = 
                    new DefaultMultiValueWebADEPreference(
                        preference.getPreferenceName());
                newPref.addPreferenceValue(
                    existingPref.getPreferenceValue());
                newPref.addPreferenceValue(
                    preference.getPreferenceValue());
                // The multi-value preference is added under the same sub type and name as the
                // single-valued preference whose value it copied.
                preferences.addPreference(preferenceSubType, newPref);
            }
        } else {
            WebADEPreferenceSet prefSet = preferences.getPreferenceSet(
                preferenceSubType, preferenceSetName);
            // Sets are created lazily, on the first row that names them, so a set exists only if
            // at least one row refers to it.
            if (prefSet == null) {
                prefSet = new DefaultWebADEPreferenceSet(preferenceSetName);
                preferences.addPreferenceSet(preferenceSubType, prefSet);
            }
            WebADEPreference existingPref = 
                prefSet.getPreference(preference.getPreferenceName());
            // Same case order as the loose-preference branch above, applied to the preferences
            // within the named set.
            if (existingPref == null) {
                prefSet.addPreference(preference);
            } else if (existingPref instanceof MultiValueWebADEPreference) {
                ((MultiValueWebADEPreference) existingPref).addPreferenceValue(
                    preference.getPreferenceValue());
            } else if (existingPref.getPreferenceValue() == null) {
                existingPref.setPreferenceValue(preference.getPreferenceValue());
            } else if (!existingPref.getPreferenceValue()
                .equals(preference.getPreferenceValue())) {
                MultiValueWebADEPreference newPref = 
                    new DefaultMultiValueWebADEPreference(
                        preference.getPreferenceName());
                newPref.addPreferenceValue(
                    existingPref.getPreferenceValue());
                newPref.addPreferenceValue(
                    preference.getPreferenceValue());
                prefSet.addPreference(newPref);
            }
        }
    }
    
    /**
     * The private constructor stops this static-only class from being instantiated.
     */
    private WebADEPreferenceUtils() {
    }

}
