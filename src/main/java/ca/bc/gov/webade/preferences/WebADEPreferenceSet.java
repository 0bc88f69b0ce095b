package ca.bc.gov.webade.preferences;

import ca.bc.gov.webade.WebADEException;

import java.util.List;
import java.util.Properties;

/**
 * Represents a collection or set of WebADEPreferences.
  */
public interface WebADEPreferenceSet
{

    /**
     * Gets the name of the preference set that this object represents.
     * @return the name of the preference set represented as a string.
     */
    public String getPreferenceSetName();
    
    /**
     * Gets a list of all the preferences that are a part of the 
     * WebADE Preference Set represented by this object.
     * @return gets a list of all the preferences that are a part of the 
     *  WebADE Preference Set represented by this object - 
     *  returns an empty list if this set contains no preferences.
     */
    public List getPreferences();
    
    
    /**
     * Gets a list of the names of all the preferences that are a part of
     * the WebADE Preference Set represented by this object.
     * @return the names of all the preferences that are a part of
     *  the WebADE Preference Set represented by this object as a string list - 
     *  returns a list of the names of all the preferences that are a part of
     *    the WebADE Preference Set represented by this object as a string list. 
     */
    public List getPreferenceNames();
    
    
    /**
     * Gets a specific preference object associated with this Preference Set.
     * @param preferenceName the name of the preference to get.
     * @returns the preference requested, or null if the preference
     *  could not be found.
     */
    public WebADEPreference getPreference(String preferenceName);
    
    
    /**
     * Gets a properties object representing all the preferences in this
     * preference set.
     * @return the properties object representing the preferences in this
     * preference set.
     * @throws WebADEException if the preferences cannot be converted into
     * Properties object.
     */
    public Properties getPreferencesProperties()
    throws WebADEException;
    
    
    /**
     * Adds the given WebADEPreference to this Preference Set.  If a 
     * WebADEPreference with the same name associated with it is in this
     * Preference Set, the given preference should replace it.
     * @param preference the preference to add to this Preference Set -
     *   should never be null.
     */
    public void addPreference(WebADEPreference preference);
    
    
    /**
     * Removes the identified preference from this Preference Set.
     * @param preferenceName the name of the preference to remove.
     */
    public void removePreference(String preferenceName);
    
    
    /**
     * Removes all WebADEPreferences in this Preference Set.
     */
    public void clearPreferences();
    
    /**
	 * Create and return a copy of this object.  The precise meaning of "copy"
	 * may depend on the class of the object. The general intent is that, for
	 * any object <tt>x</tt>, the expression: 
	 * <blockquote><pre>
	 *                  x.clone() != x              </pre></blockquote>
	 * will be true, and that the expression:
	 * <blockquote><pre>
	 *                  x.clone().getClass() == x.getClass()     </pre></blockquote>
	 * will be <tt>true</tt>, but these are not absolute requirements. 
	 * Most commonly, the expression: 
	 * <blockquote><pre>
	 *                  x.clone().equals(x)				    </pre></blockquote> holds
	 * will be <tt>true</tt>. This is generally not an absolute 
	 * requirement, however, developers SHOULD implement this method 
	 * with this "best practice" in mind.
	 * @return the cloned object. 
	 */
	public Object clone();
    
}
