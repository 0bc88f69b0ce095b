/*
 * Keeps a flat list of Preference objects and a list of PreferenceSet objects that must all share
 * one preference type, which is fixed by the first item added. Entries are grouped by sub-type,
 * and every lookup is a linear scan that filters on the sub-type and, where given, on a name. The
 * two static converters and the package-private constructor map between this model and the
 * WebADEPreferences model. Going out, each preference becomes a single-value or multi-value WebADE
 * preference depending on how many values it holds. Coming in, each preference is stamped with the
 * source type and sub-type and then passed through addPreference or addPreferenceSet, which check
 * the type and merge duplicates.
 */
package ca.bc.gov.webade;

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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public final class Preferences
    implements Serializable
{
    private static final long serialVersionUID = -6688595862751237591L;

    /**
     * Converts a webade generic preferences object to a preferences object.
     * @param pref The webade or preferences object to convert.
     * @return The converted webade object, will be null if input is null.
     */
    public static final Preferences convertToPreferences(
        WebADEPreferences pref)
    {
	return (pref == null) 
	    ? null 
	    : new Preferences(pref);
    }

    /**
     * Converts a preferences to a webade generic preferences object.
     * @param pref The preferences object to convert.
     * @return The converted webade object, will be null if input is null
     *         or if the preference type is unknown.
     */
    public static final WebADEPreferences convertToWebADEPreferences(
        Preferences pref)
    {
        WebADEPreferences newPrefs = null;
        WebADEPreferenceType prefType = null;

	//If input is not null obtain the right type
        if (pref != null)
        {
            // The type code is looked up from the stored type string; if the lookup gives null,
            // the whole conversion returns null and nothing below runs.
            prefType = 
                WebADEPreferenceTypeFactory.
                    getPreferenceTypeCode(pref.preferencesType);
        }

        //If input is null or if we can't find the correct type
        //have to return null
        if (pref != null && prefType != null)
        {
            newPrefs = new DefaultWebADEPreferences(prefType);

	    //Iterate through each of the sub-types and load
	    //the preferences into the webade core objects
            Iterator subTypeIter = 
                pref.getPreferenceSubTypes().iterator();

            while (subTypeIter.hasNext())
            {
                String prefSubType = (String)subTypeIter.next();
                Iterator prefIter = 
                    pref.getPreferencesBySubType(prefSubType).iterator();
                
                while (prefIter.hasNext())
                {
                    WebADEPreference newPref = null;
                    Preference currentPref = (Preference)prefIter.next();
                    String[] values = 
                        currentPref.getPreferenceValues();
                    
                    //Check what kind of preference single or multi
                    if (values.length > 1)
                    {
                        // With two or more values the preference becomes a multi-value preference,
                        // its values added in array order. With exactly one it becomes a
                        // single-value preference, and with zero values it is dropped from the
                        // result entirely.
                        newPref = 
                            new DefaultMultiValueWebADEPreference(
                                currentPref.getPreferenceName());
                        
                        for (int i=0; i < values.length; i++ )
                        {
                            String value = values[i];
                            
                            ((MultiValueWebADEPreference)newPref).addPreferenceValue(value);
                        }
                        newPrefs.addPreference(prefSubType, newPref);
                    }
                    else if (values.length == 1)
                    {
                        newPref = 
                            new DefaultWebADEPreference(
                                currentPref.getPreferenceName());
                        newPref.setPreferenceValue(values[0]);
                        newPrefs.addPreference(prefSubType, newPref);
                    }
                }
                
                // The sets of this sub-type are converted with the same single-value and
                // multi-value rule. Each set is added under the sub-type even when none of its
                // preferences had a value.
                Iterator prefSetIter = pref.getPreferenceSetsBySubType(prefSubType).iterator();
                
                while (prefSetIter.hasNext())
                {
                    PreferenceSet currentPrefSet = (PreferenceSet)prefSetIter.next();
                    WebADEPreferenceSet newPrefSet = 
                        new DefaultWebADEPreferenceSet(currentPrefSet.getPreferenceSetName());
                    
                    Iterator prefIter1 = currentPrefSet.getPreferenceNames();
                    
                    while (prefIter1.hasNext())
                    {
                        String prefName = (String)prefIter1.next();
                        Preference currentPref =
                            currentPrefSet.getPreference(prefName);
                        WebADEPreference newPref = null;
                        String[] values = 
                            currentPref.getPreferenceValues();
                        
                        //Check what kind of preference single or multi
                        if (values.length > 1)
                        {
                            newPref = 
                                new DefaultMultiValueWebADEPreference(
                                    currentPref.getPreferenceName());
                            
                            for (int i=0; i < values.length; i++ )
                            {
                                String value = values[i];
                                
                                ((MultiValueWebADEPreference)newPref).addPreferenceValue(value);
                            }
                            newPrefSet.addPreference(newPref);
                        }
                        else if (values.length == 1)
                        {
                            newPref = 
                                new DefaultWebADEPreference(
                                    currentPref.getPreferenceName());
                            newPref.setPreferenceValue(values[0]);
                            newPrefSet.addPreference(newPref);
                        }
                    }
                    
                    newPrefs.addPreferenceSet(prefSubType, newPrefSet);
                }
            }
            
        }
        
        return newPrefs;
    }

    /**
     * Stays null until checkPreferenceType fixes it on the first add. It is package-private so
     * that the static converter can read it for the type-code lookup.
     */
    String preferencesType = null;
    /**
     * Holds Preference objects; addPreference keeps at most one element equal to any added
     * preference by merging values into it.
     */
    private ArrayList preferences = new ArrayList();
    /**
     * Holds PreferenceSet objects, keyed in practice by set name and sub-type. getPreferenceSet
     * treats two entries with the same key as an error.
     */
    private ArrayList preferenceSets = new ArrayList();

    public Preferences() 
    {
	super();
    }

    /**
     * Copies each Preference and PreferenceSet through their copy constructors, so the two
     * collections share no elements. A null argument fails with a NullPointerException on the
     * first line.
     */
    public Preferences(Preferences pref) 
    {
	this.preferencesType = pref.preferencesType;
	Iterator i = pref.preferences.iterator();

	while (i.hasNext()) 
	{
	    Preference current = (Preference) i.next();
	    this.preferences.add(new Preference(current));
	}

	i = pref.preferenceSets.iterator();

	while (i.hasNext()) 
	{
	    PreferenceSet current = (PreferenceSet) i.next();
	    this.preferenceSets.add(new PreferenceSet(current));
	}
    }
    
    /**
     * Builds the collection from the WebADE model, giving every entry the type string taken from
     * pref.getPreferenceType().getPreferenceType().
     */
    Preferences(WebADEPreferences pref)
    {
        //Iterate through all of the subtypes and load the
        //preferences into the core objects.
        Iterator subTypeIter = pref.getPreferenceSubTypes().iterator();
        
        while (subTypeIter.hasNext())
        {
            String prefSubType = (String)subTypeIter.next();
            Iterator prefIter = 
                pref.getPreferencesBySubType(prefSubType).iterator();
            while (prefIter.hasNext())
            {
                //Check if the preference is a multi or single value preference
                WebADEPreference currentPref = (WebADEPreference)prefIter.next();
                Preference newPref = new Preference();
                // Every preference receives the same type string, so after the first add sets the
                // collection type, the type check in addPreference keeps passing.
                newPref.setPreferenceType(pref.getPreferenceType().getPreferenceType());
                newPref.setPreferenceSubType(prefSubType);
                newPref.setPreferenceName(currentPref.getPreferenceName());
                
                if (currentPref instanceof MultiValueWebADEPreference)
                {
                    MultiValueWebADEPreference currentMultiPref = (MultiValueWebADEPreference)currentPref;
                    //Iterate through the values and insert them into the new pref
                    List list = currentMultiPref.getPreferenceValues();
                    Iterator iter = list.iterator();
                    
                    while (iter.hasNext())
                    {
                        String currentValue = (String)iter.next();
                        
                        newPref.addPreferenceValue(currentValue);
                    }
                }
                else
                {
                    // A single-value preference contributes exactly one value, whatever
                    // getPreferenceValue returns.
                    newPref.addPreferenceValue(currentPref.getPreferenceValue());
                }
                
                // A WebADEException from addPreference is swallowed, so a preference it rejects is
                // silently left out of the collection.
                try
                {
                    //Add the new preference to the core preferences objects
                    addPreference(newPref);
                }
                catch(WebADEException e)
                {
                    //Ignore
                }
            }
            
            Iterator prefSetIter = 
                pref.getPreferenceSetsBySubType(prefSubType).iterator();
            
            while (prefSetIter.hasNext())
            {
                WebADEPreferenceSet prefSet = (WebADEPreferenceSet)prefSetIter.next();
                PreferenceSet newPrefSet = new PreferenceSet(prefSet.getPreferenceSetName());
                newPrefSet.setPreferenceType(pref.getPreferenceType().getPreferenceType());
                newPrefSet.setPreferenceSubType(prefSubType);
                
                Iterator iter = prefSet.getPreferences().iterator();
                while (iter.hasNext())
                {
                    WebADEPreference currentPref = (WebADEPreference)iter.next();
                    Preference newPref = new Preference();
                    newPref.setPreferenceType(pref.getPreferenceType().getPreferenceType());
                    newPref.setPreferenceSubType(prefSubType);
                    newPref.setPreferenceName(currentPref.getPreferenceName());
                    
                    if (currentPref instanceof MultiValueWebADEPreference)
                    {
                        MultiValueWebADEPreference currentMultiPref = (MultiValueWebADEPreference)currentPref;
                        List list = currentMultiPref.getPreferenceValues();
                        Iterator iter1 = list.iterator();
                        
                        while (iter1.hasNext())
                        {
                            String currentValue = (String)iter1.next();
                            
                            newPref.addPreferenceValue(currentValue);
                        }
                    }
                    else
                    {
                        newPref.addPreferenceValue(currentPref.getPreferenceValue());
                    }
                    
                    // Set members go straight into the new set through
                    // PreferenceSet.addPreference, without passing this collection's type check.
                    newPrefSet.addPreference(newPref);
                }
    
                try
                {
                    // As with single preferences, a set that addPreferenceSet rejects is skipped
                    // without any error.
                    addPreferenceSet(newPrefSet);
                }
                catch(WebADEException e)
                {
                    //Ignore
                }
            }
        }
    }

    /**
     * Returns each distinct sub-type in first-seen order, preferences first and then sets. For
     * example, preferences with sub-types A, B, A and one set with sub-type C give [A, B, C].
     * Duplicates are detected with ArrayList.contains, which uses equals.
     */
    public ArrayList getPreferenceSubTypes() 
    {
	ArrayList prefs = new ArrayList();

	Iterator i = this.preferences.iterator();

	while (i.hasNext()) 
	{
	    Preference current = (Preference) i.next();

	    if (!prefs.contains(current.getPreferenceSubType())) 
	    {
		prefs.add(current.getPreferenceSubType());
	    }
	}

	i = this.preferenceSets.iterator();

	while (i.hasNext()) 
	{
	    PreferenceSet current = (PreferenceSet) i.next();

	    if (!prefs.contains(current.getPreferenceSubType())) 
	    {
		prefs.add(current.getPreferenceSubType());
	    }
	}

	return prefs;
    }

    /**
     * Returns the first preference matching both sub-type and name, or null when none matches. The
     * returned object is the stored element, not a copy.
     */
    public Preference getPreference(
        String preferenceSubType,
        String preferenceName) 
    {
        Preference pref = null;
        Iterator i = preferences.iterator();
        
        while (i.hasNext()) 
	{
	    Preference current = (Preference) i.next();

	    if (current.getPreferenceSubType().equals(preferenceSubType)
		&& current.getPreferenceName().equals(preferenceName)) 
	    {
		pref = current;
		break;
	    }
	}

	return pref;
    }

    /**
     * Returns a new list that holds the stored Preference objects themselves, so changing an
     * element changes this collection as well.
     */
    public ArrayList getPreferencesBySubType(String preferenceSubType) 
    {
        ArrayList prefs = new ArrayList();
        Iterator i = preferences.iterator();
        
        while (i.hasNext()) 
	{
	    Preference current = (Preference) i.next();

	    if (current.getPreferenceSubType().equals(preferenceSubType)) 
	    {
		prefs.add(current);
	    }
	}

	return prefs;
    }

    /**
     * Flattens one sub-type into name/value properties. For example, a=["1"], b=[] and c=["x","y"]
     * put a=1, skip b, and then throw at c, discarding anything collected so far.
     */
    public Properties getPreferencePropertiesBySubType(
        String preferenceSubType)
	throws WebADEException 
    {
        Properties prefs = new Properties();
        Iterator i = preferences.iterator();
        
        while (i.hasNext()) 
	{
	    Preference current = (Preference) i.next();

	    if (current.getPreferenceSubType().equals(preferenceSubType)) 
	    {
		if (current.getPreferenceValues().length > 1) 
		{
		    //The subtype has multi-value preferences these
		    //preferences cannot be returned as a property collection
		    //because a name can only have on value.  Notify the
		    //application that it must handle these values differently.
		    throw new WebADEException(
			"Found preferences in the sub-type '"
			    + preferenceSubType
			    + "' with multiple values.");
		} 
		else if (current.getPreferenceValues().length == 1) 
		{
		    prefs.put(
			current.getPreferenceName(),
			current.getPreferenceValues()[0]);
		}
	    }
	}

	return prefs;
    }

    /**
     * The iterator runs over the internal list, so calling its remove() takes the element out of
     * this collection.
     */
    public Iterator getPreferences() 
    {
	return this.preferences.iterator();
    }

    /**
     * Scans every set rather than stopping at the first match, so that a duplicate (sub-type, set
     * name) pair can be detected. Returns null when nothing matches.
     */
    public PreferenceSet getPreferenceSet(
        String preferenceSubType,
        String preferenceSetName) 
	throws WebADEException 
    {
        PreferenceSet pref = null;
        Iterator i = preferenceSets.iterator();
        
        while (i.hasNext()) 
	{
	    PreferenceSet current = (PreferenceSet) i.next();

	    if (current.getPreferenceSubType().equals(preferenceSubType)
		&& current.getPreferenceSetName().equals(preferenceSetName)) 
	    {
		// The first match is kept; a second match means the no-duplicate rule kept by
		// addPreferenceSet has been broken.
		if (pref == null) 
		{
		    //We have a match on both preference sub-type and set-name
		    pref = current;
		} 
		else 
		{
		    //We have multiple matches which indicates corrupt state
		    throw new WebADEException(
			"Multiple matches found for given preference sub-type and set-name.");
		}
	    }
	}

	return pref;
    }

    public ArrayList getPreferenceSetsBySubType(String preferenceSubType) 
    {
        ArrayList prefs = new ArrayList();
        Iterator i = preferenceSets.iterator();
        
        while (i.hasNext()) 
	{
	    PreferenceSet current = (PreferenceSet) i.next();

	    if (current.getPreferenceSubType().equals(preferenceSubType)) 
	    {
		prefs.add(current);
	    }
	}

	return prefs;
    }

    public Iterator getPreferenceSets() 
    {
	return this.preferenceSets.iterator();
    }

    /**
     * The type check runs first; on an empty collection it adopts this preference's type, and a
     * mismatch stops the method before anything changes.
     */
    public final void addPreference(Preference pref)
	throws WebADEException 
    {
	checkPreferenceType(pref);

        // indexOf relies on Preference.equals. When a match exists, the new values are merged into
        // the stored element and the argument is not kept. Otherwise the argument object itself,
        // not a copy, is stored.
        int prefIndex = this.preferences.indexOf(pref);

	if (prefIndex >= 0) 
	{
	    Preference existPref = (Preference) this.preferences.get(prefIndex);
	    existPref.addPreferenceValues(pref);
	} 
	else 
	{
	    this.preferences.add(pref);
	}
    }

    /**
     * Adds the preference to the first set whose name equals setName and whose sub-type equals the
     * preference's sub-type. When no such set exists, a new one is created from the preference's
     * details.
     */
    public final void addPreferenceToSet(
        String setName,
        Preference pref)
	throws WebADEException 
    {
	checkPreferenceType(pref);

	boolean foundSet = false;

	Iterator i = this.preferenceSets.iterator();

	while (i.hasNext()) 
	{
	    PreferenceSet current = (PreferenceSet) i.next();

	    if (current.getPreferenceSetName().equals(setName)
		&& current.getPreferenceSubType().equals(
		    pref.getPreferenceSubType())) 
		    {
		// An existing set receives a copy of the preference, so later changes to the caller's
		// object do not reach it.
		Preference newPref = new Preference(pref);

		current.addPreference(newPref);
		foundSet = true;

		break;
	    }
	}

	if (!foundSet) 
	{
	    // The new set takes its application code, user id, sub-type and type from the preference.
	    // It then holds the passed object itself rather than a copy.
	    PreferenceSet set = new PreferenceSet(setName);
	    set.setApplicationCode(pref.getApplicationCode());
	    set.setEuserId(pref.getEuserId());
	    set.setPreferenceSubType(pref.getPreferenceSubType());
	    set.setPreferenceType(pref.getPreferenceType());
	    set.addPreference(pref);

	    this.preferenceSets.add(set);
	}
    }

    /**
     * A set with the same name and sub-type absorbs copies of the incoming members; otherwise a
     * copy of the whole set is stored. This keeps at most one set per (name, sub-type) pair.
     */
    public final void addPreferenceSet(PreferenceSet prefSet)
	throws WebADEException 
    {
	checkPreferenceType(prefSet);

	boolean foundSet = false;

	Iterator i = this.preferenceSets.iterator();

	while (i.hasNext()) 
	{
	    PreferenceSet current = (PreferenceSet) i.next();

	    if (current.getPreferenceSetName().equals(
		prefSet.getPreferenceSetName())
		&& current.getPreferenceSubType().equals(
		    prefSet.getPreferenceSubType())) 
		    {
		// Members are copied one by one by name and merged through PreferenceSet.addPreference.
		// The incoming set object is never stored.
		Iterator j = prefSet.getPreferenceNames();

		while (j.hasNext()) 
		{
		    String name = (String) j.next();
		    Preference pref = 
                        new Preference(
                            prefSet.getPreference(name));

		    current.addPreference(pref);
		}

		foundSet = true;

		break;
	    }
	}

	if (!foundSet) 
	{
	    this.preferenceSets.add(new PreferenceSet(prefSet));
	}
    }

    /**
     * Builds a new instance and adds the clone() of each element, rather than calling
     * Object.clone, so the copy shares no Preference or PreferenceSet objects with this one.
     */
    protected Object clone() 
    {
	Preferences clone = new Preferences();
	clone.preferencesType = this.preferencesType;

	Iterator i = getPreferences();

	while (i.hasNext()) 
	{
	    Preference currentPref = (Preference) i.next();
	    clone.preferences.add(currentPref.clone());
	}

	Iterator i1 = getPreferenceSets();

	while (i1.hasNext()) 
	{
	    PreferenceSet currentPrefSet = (PreferenceSet) i1.next();
	    clone.preferenceSets.add(currentPrefSet.clone());
	}

	return clone;
    }
    
    /**
     * The first call adopts the item's type; every later call compares types case-sensitively with
     * equals. For example, after "APP" is adopted, an item of type "USER" throws. If the first
     * item's type is null, the field stays null and the next item's type is adopted instead.
     */
    private void checkPreferenceType(AbstractPreference pref)
	throws WebADEException 
    {
    	if (preferencesType == null) 
	{
	    preferencesType = pref.getPreferenceType();
	} 
	else if (!preferencesType.equals(pref.getPreferenceType())) 
	{
	    //Cannot add preferences of a different type.
	    throw new WebADEException(
		"Cannot add preference with preference type '"
		    + pref.getPreferenceType()
		    + "' to preferences collection of type '"
		    + preferencesType
		    + "'");
	}
    }
    

}
