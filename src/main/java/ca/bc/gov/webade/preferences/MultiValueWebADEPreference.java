package ca.bc.gov.webade.preferences;

import java.util.List;

/**
 * The MultiValueWebADEPreference extends the default WebADEPreference implementation
 * in that it allows for more than one distinct value to be associated with the
 * WebADE Preference.
  */
public interface MultiValueWebADEPreference
    extends WebADEPreference
{
	
	public List getPreferenceValues();
	
	/**
	 * Adds one value alongside existing ones, unlike setPreferenceValue, which replaces all
	 * values.
	 */
	public void addPreferenceValue(String preferenceValue);
	
	
	public void removePreferenceValue(String preferenceValue);
	
	
	public void clearPreferenceValues();
}
