package ca.bc.gov.webade.preferences;

/**
 * Represents the type of a specific WebADEPreference.
 * This interface is implemented in order to subcategorize any
 * {@link ca.bc.gov.webade.preferences.WebADEPreference WebADEPreferences}.
  */
public interface WebADEPreferenceType {

    /**
     * Gets the type of WebADE preference represented by this object.
     * @return the type associated with this implementation.
     */
    public String getPreferenceType();
}
