package ca.bc.gov.webade;

import java.io.Serializable;

/**
 * Holds common data for all preferences.
 *
 */
public abstract class AbstractPreference
		implements Serializable {
    /**
     * The string identifier for the web application to which the
     * preference belongs or to which it is being assigned.
     */
    private String applicationCode;
    /**
     * The type of preference:
     * <ul>
     * <li>GLB
     * <li>WDE
     * <li>APP
     * <li>EXT
     * <li>USR
     * </ul>
     */
    private String preferenceType;
    /**
     * The sub type of the preference.
     */
    private String preferenceSubType;
    /**
     * user id for which the preference belongs.
     */
    private Long euserId;

    /**
     * Gets the string identifier for the web application to which the
     * preference belongs.
     * @return Application string identifier
     */
    public final String getApplicationCode() {
        // Returns null until a subclass or a class in this package sets the code; the setter is
        // protected.
        return applicationCode;
    }

    /**
     * Sets the string identifier for the web application to which the
     * preference belongs.
     * @param code Application string identifier
     */
    protected final void setApplicationCode(String code) {
        this.applicationCode = code;
    }

    /**
     * Gets the sub type name for the preference.
     * @return sub type name
     */
    public final String getPreferenceSubType() {
        return preferenceSubType;
    }

    /**
     * Sets the sub type name for the preference.
     * @param name sub type name to set
     */
    public final void setPreferenceSubType(String name) {
        this.preferenceSubType = name;
    }

    /**
     * Gets the type of the preference.
     * @return preference type
     */
    public String getPreferenceType() {
        // Unlike the other accessors this getter is not final, so subclasses may override how the
        // type is reported.
        return preferenceType;
    }

    /**
     * Sets the type of the preference.
     * @param type preference type
     */
    public final void setPreferenceType(String type) {
        // The value is expected to be one of the type codes listed on the field; the setter itself
        // accepts any string, including null.
        this.preferenceType = type;
    }
    
    /**
     * Gets the user id for which this preference belongs.
     * @return user id for which this preference belongs
     */
    public Long getEuserId(){
    	return euserId;
    }
    
    /**
     * Sets the user id for which this preference belongs.
     * @param id user id for which this preference belongs
     */
    protected void setEuserId(Long id){
    	// Only subclasses and classes in this package assign the owning user id; null is accepted.
    	euserId = id;
    }
    
}
