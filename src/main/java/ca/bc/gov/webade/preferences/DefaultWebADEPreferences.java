/*
 * Keeps preferences and preference sets in two maps of lists keyed by sub-type, and keeps sub-type
 * names in an ordered list. Writes go through getOrCreateList, which creates the sub-type's list
 * on first use and records the sub-type. Reads go through getList, which never changes the maps.
 * Lookups scan a list by name, and public getters return copies of the lists. The element objects
 * in those copies are the same instances this collection holds.
 */
package ca.bc.gov.webade.preferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Default implementation of {@link WebADEPreferences}.  Sub-types, and the
 * preferences and sets within each, keep the order in which they were first
 * added.
 */
public final class DefaultWebADEPreferences implements WebADEPreferences,
        Serializable {

    private static final long serialVersionUID = -3175406338517790412L;

    private WebADEPreferenceType preferenceType = null;

    /** Sub-type names in the order they were first used. */
    private ArrayList preferenceSubTypes = new ArrayList();

    /** Lists of WebADEPreference keyed by sub-type. */
    private HashMap preferences = new HashMap();

    /** Lists of WebADEPreferenceSet keyed by sub-type. */
    private HashMap preferenceSets = new HashMap();

    /**
     * Creates an empty collection of preferences of the given type.
     * @param preferenceType the type of the preferences this collection holds.
     */
    public DefaultWebADEPreferences(WebADEPreferenceType preferenceType) {
        this.preferenceType = preferenceType;
    }

    public WebADEPreferenceType getPreferenceType() {
        return this.preferenceType;
    }

    public List getPreferenceSubTypes() {
        return new ArrayList(this.preferenceSubTypes);
    }

    /**
     * The list is copied, so a caller that edits the result changes neither this collection nor
     * its order.
     */
    public List getPreferencesBySubType(String preferenceSubType) {
        return new ArrayList(getList(this.preferences, preferenceSubType));
    }

    public List getPreferenceSetsBySubType(String preferenceSubType) {
        return new ArrayList(getList(this.preferenceSets, preferenceSubType));
    }

    public WebADEPreference getPreference(String preferenceSubType, String preferenceName) {
        List list = getList(this.preferences, preferenceSubType);
        // indexOfPreference returns -1 when the name is absent, and that case becomes a null
        // result.
        int index = indexOfPreference(list, preferenceName);
        return (index < 0) ? null : (WebADEPreference) list.get(index);
    }

    public WebADEPreferenceSet getPreferenceSet(String preferenceSubType, String preferenceSetName) {
        List list = getList(this.preferenceSets, preferenceSubType);
        int index = indexOfPreferenceSet(list, preferenceSetName);
        return (index < 0) ? null : (WebADEPreferenceSet) list.get(index);
    }

    public void addPreference(String preferenceSubType, WebADEPreference preference) {
        // Adding to a new sub-type also records the sub-type, so getPreferenceSubTypes lists it
        // from then on.
        List list = getOrCreateList(this.preferences, preferenceSubType);
        int index = indexOfPreference(list, preference.getPreferenceName());
        if (index < 0) {
            list.add(preference);
        } else {
            // Replacing in place keeps the first-added order. With a list [a, b], adding another b
            // sets index 1, and the order stays [a, b].
            list.set(index, preference);
        }
    }

    public void addPreferenceSet(String preferenceSubType, WebADEPreferenceSet preferenceSet) {
        List list = getOrCreateList(this.preferenceSets, preferenceSubType);
        int index = indexOfPreferenceSet(list, preferenceSet.getPreferenceSetName());
        if (index < 0) {
            list.add(preferenceSet);
        } else {
            list.set(index, preferenceSet);
        }
    }

    /**
     * The result is built from the same preference and set objects, not clones. Its sub-type list
     * holds this sub-type only if it has at least one preference or set; an unknown sub-type gives
     * an empty collection.
     */
    public WebADEPreferences getWebADEPreferencesBySubType(String preferenceSubType) {
        DefaultWebADEPreferences subTypePrefs =
            new DefaultWebADEPreferences(this.preferenceType);
        Iterator i = getList(this.preferences, preferenceSubType).iterator();
        while (i.hasNext()) {
            subTypePrefs.addPreference(preferenceSubType, (WebADEPreference) i.next());
        }
        i = getList(this.preferenceSets, preferenceSubType).iterator();
        while (i.hasNext()) {
            subTypePrefs.addPreferenceSet(preferenceSubType, (WebADEPreferenceSet) i.next());
        }
        return subTypePrefs;
    }

    private static List getList(HashMap map, String preferenceSubType) {
        List list = (List) map.get(preferenceSubType);
        // For an unknown sub-type, a fresh empty list is returned and not stored, so a read never
        // adds a map entry or a sub-type.
        return (list == null) ? new ArrayList() : list;
    }

    private List getOrCreateList(HashMap map, String preferenceSubType) {
        List list = (List) map.get(preferenceSubType);
        if (list == null) {
            list = new ArrayList();
            map.put(preferenceSubType, list);
        }
        // A sub-type holding both preferences and sets passes through here twice, and this check
        // keeps it from being listed twice.
        if (!this.preferenceSubTypes.contains(preferenceSubType)) {
            this.preferenceSubTypes.add(preferenceSubType);
        }
        return list;
    }

    private static int indexOfPreference(List list, String preferenceName) {
        for (int i = 0; i < list.size(); i++) {
            String name = ((WebADEPreference) list.get(i)).getPreferenceName();
            // The name match is null-safe: a null name matches only a null name, and no
            // NullPointerException is thrown.
            if (name == null ? preferenceName == null : name.equals(preferenceName)) {
                return i;
            }
        }
        return -1;
    }

    private static int indexOfPreferenceSet(List list, String preferenceSetName) {
        for (int i = 0; i < list.size(); i++) {
            String name = ((WebADEPreferenceSet) list.get(i)).getPreferenceSetName();
            if (name == null ? preferenceSetName == null : name.equals(preferenceSetName)) {
                return i;
            }
        }
        return -1;
    }
}
