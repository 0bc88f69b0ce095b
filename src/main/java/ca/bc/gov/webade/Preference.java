package ca.bc.gov.webade;

import java.util.ArrayList;

/**
 * A preference of the WebADE preferences API: a name with any number of
 * values, of a preference type and sub-type.
 */
public final class Preference extends AbstractPreference
{
    private static final long serialVersionUID = 4916380216441627543L;

    private String preferenceName;
    /**
     * Values keep the order they were added in. addPreferenceValue allows duplicates; only
     * addPreferenceValues skips values already held.
     */
    private ArrayList preferenceValues = new ArrayList();

    /**
     * Creates a preference with no name, type or values.
     */
    public Preference()
    {
	super();
    }

    /**
     * Creates a copy of the given preference, with its own list of values.
     * @param pref The preference to copy.
     */
    public Preference(Preference pref)
    {
	// A null preference throws NullPointerException here.
	this.setApplicationCode(pref.getApplicationCode());
	this.setEuserId(pref.getEuserId());
	this.setPreferenceType(pref.getPreferenceType());
	this.setPreferenceSubType(pref.getPreferenceSubType());
	this.preferenceName = pref.preferenceName;
	// The values go into this object's own list, so adding values to either preference later
	// leaves the other unchanged.
	this.preferenceValues.addAll(pref.preferenceValues);
    }

    /**
     * Gets the name of this preference.
     * @return The preference name.
     */
    public String getPreferenceName()
    {
	return this.preferenceName;
    }

    /**
     * Sets the name of this preference.
     * @param name The preference name.
     */
    public void setPreferenceName(String name)
    {
	this.preferenceName = name;
    }

    /**
     * Gets the values of this preference in the order they were added.
     * @return The values, an empty array if there are none - never null.
     */
    public String[] getPreferenceValues()
    {
	// A new array on each call, so changing it never changes this preference.
	return (String[]) this.preferenceValues.toArray(
	    new String[this.preferenceValues.size()]);
    }

    /**
     * Adds a value to this preference.
     * @param value The value to add, stored as given (null included).
     */
    public void addPreferenceValue(String value)
    {
	this.preferenceValues.add(value);
    }

    /**
     * Merges the values of the given preference into this one: each of its
     * values that this preference does not hold yet is added.
     * @param pref The preference whose values are merged.
     */
    public void addPreferenceValues(Preference pref)
    {
	String[] values = pref.getPreferenceValues();

	for (int i = 0; i < values.length; i++)
	{
	    // ArrayList.contains compares with equals and accepts null, so a null value is merged at
	    // most once. Each value is checked against the whole list, so merging n values into m
	    // costs about n * m comparisons.
	    if (!this.preferenceValues.contains(values[i]))
	    {
		this.preferenceValues.add(values[i]);
	    }
	}
    }

    /**
     * Preferences are equal on type, sub-type and name, whatever their values.
     */
    public boolean equals(Object obj)
    {
	if (!(obj instanceof Preference))
	{
	    return false;
	}
	Preference pref = (Preference) obj;

	// Values are ignored, so two preferences with the same name but different values are equal.
	return isEqual(this.getPreferenceType(), pref.getPreferenceType())
	    && isEqual(this.getPreferenceSubType(), pref.getPreferenceSubType())
	    && isEqual(this.getPreferenceName(), pref.getPreferenceName());
    }

    /**
     * Uses the same three fields as equals, with 961 = 31 * 31. Example: type, sub-type and name
     * all null give 0.
     */
    public int hashCode()
    {
	return hash(this.getPreferenceType())
	    + 31 * hash(this.getPreferenceSubType())
	    + 961 * hash(this.getPreferenceName());
    }

    /**
     * Creates a copy of this preference, with its own list of values.
     * @return The copy.
     */
    public Object clone()
    {
	return new Preference(this);
    }

    /**
     * Null-safe equality. It is package-visible so that PreferenceSet can match names and types
     * the same way.
     */
    static boolean isEqual(String a, String b)
    {
	return (a == null) ? b == null : a.equals(b);
    }

    static int hash(String value)
    {
	return (value == null) ? 0 : value.hashCode();
    }
}
