package ca.bc.gov.webade;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A named set of preferences of the WebADE preferences API, of a preference
 * type and sub-type.  A set holds at most one preference per name.
 */
public final class PreferenceSet extends AbstractPreference
{
    private static final long serialVersionUID = -2085514658012846934L;

    private String preferenceSetName;
    /**
     * Kept in insertion order and, through addPreference, never holding two preferences of the
     * same name.
     */
    private ArrayList preferences = new ArrayList();

    /**
     * Creates an empty preference set.
     * @param setName The name of the set.
     */
    public PreferenceSet(String setName)
    {
	this.preferenceSetName = setName;
    }

    /**
     * Creates a copy of the given set; its preferences are copied too.
     * @param prefSet The set to copy.
     */
    public PreferenceSet(PreferenceSet prefSet)
    {
	this.setApplicationCode(prefSet.getApplicationCode());
	this.setEuserId(prefSet.getEuserId());
	this.setPreferenceType(prefSet.getPreferenceType());
	this.setPreferenceSubType(prefSet.getPreferenceSubType());
	this.preferenceSetName = prefSet.preferenceSetName;

	Iterator i = prefSet.preferences.iterator();

	while (i.hasNext())
	{
	    // Each preference is copied, so merging values into the copy does not change this set's
	    // preferences.
	    this.preferences.add(new Preference((Preference) i.next()));
	}
    }

    /**
     * Gets the name of this set.
     * @return The set name.
     */
    public String getPreferenceSetName()
    {
	return this.preferenceSetName;
    }

    /**
     * Gets the names of the preferences in this set.
     * @return An iterator over the names, in the order the preferences were
     *         added.
     */
    public Iterator getPreferenceNames()
    {
	// Collects the names into a new list, so removing through the returned iterator leaves the set
	// unchanged.
	ArrayList names = new ArrayList();
	Iterator i = this.preferences.iterator();

	while (i.hasNext())
	{
	    names.add(((Preference) i.next()).getPreferenceName());
	}

	return names.iterator();
    }

    /**
     * Gets a preference of this set by name.
     * @param name The preference name.
     * @return The preference, or null if this set holds none of that name.
     */
    public Preference getPreference(String name)
    {
	Iterator i = this.preferences.iterator();

	while (i.hasNext())
	{
	    Preference current = (Preference) i.next();

	    // A linear scan. A null name matches a preference whose name is null.
	    if (Preference.isEqual(current.getPreferenceName(), name))
	    {
		return current;
	    }
	}

	return null;
    }

    /**
     * Adds a preference to this set.  If the set already holds a preference
     * of the same name, the values of the given one are merged into it.
     * @param pref The preference to add.
     */
    public void addPreference(Preference pref)
    {
	Preference existPref = getPreference(pref.getPreferenceName());

	if (existPref != null)
	{
	    // The given preference itself is not stored. Only its values not already held are added to
	    // the existing one, whose type and sub-type stay as they were.
	    existPref.addPreferenceValues(pref);
	}
	else
	{
	    // Stored by reference, not copied, so later changes to the caller's preference show in
	    // this set.
	    this.preferences.add(pref);
	}
    }

    /**
     * Sets are equal on type, sub-type and set name, whatever they hold.
     */
    public boolean equals(Object obj)
    {
	if (!(obj instanceof PreferenceSet))
	{
	    return false;
	}
	PreferenceSet set = (PreferenceSet) obj;

	// The preferences held are ignored, so sets with different contents but the same type,
	// sub-type and name are equal.
	return Preference.isEqual(this.getPreferenceType(), set.getPreferenceType())
	    && Preference.isEqual(this.getPreferenceSubType(), set.getPreferenceSubType())
	    && Preference.isEqual(this.getPreferenceSetName(), set.getPreferenceSetName());
    }

    public int hashCode()
    {
	// Same scheme as Preference.hashCode, with the set name in place of the preference name.
	return Preference.hash(this.getPreferenceType())
	    + 31 * Preference.hash(this.getPreferenceSubType())
	    + 961 * Preference.hash(this.getPreferenceSetName());
    }

    /**
     * Creates a copy of this set; its preferences are copied too.
     * @return The copy.
     */
    public Object clone()
    {
	return new PreferenceSet(this);
    }
}
