package ca.bc.gov.webade.preferences;

import java.io.Serializable;

/**
 * Default implementation of a single-valued {@link WebADEPreference}.
 */
public final class DefaultWebADEPreference implements WebADEPreference,
        Serializable {

    private static final long serialVersionUID = 8043337250616271908L;

    /**
     * Never null after construction; equals and hashCode rely on that.
     */
    private String preferenceName = null;

    private String preferenceValue = null;

    /**
     * Creates a preference with no value.  As for
     * {@link DefaultMultiValueWebADEPreference}, the name must not be null.
     * @param preferenceName the name of the preference.
     * @throws NullPointerException if the name is null.
     */
    public DefaultWebADEPreference(String preferenceName) {
        // This check runs early so that equals and hashCode, which dereference the name, can never
        // hit a null name.
        if (preferenceName == null) {
            throw new NullPointerException("Given preference name was null.");
        }
        this.preferenceName = preferenceName;
    }

    /**
     * Gets the name of the preference this object represents.
     * @return the name of the preference - never null.
     */
    public String getPreferenceName() {
        return this.preferenceName;
    }

    /**
     * Gets the value of the preference represented by this object.
     * @return the value, or null if it has not been set.
     */
    public String getPreferenceValue() {
        return this.preferenceValue;
    }

    /**
     * Sets the value of the preference represented by this object.
     * @param preferenceValue the value - may be null.
     */
    public void setPreferenceValue(String preferenceValue) {
        this.preferenceValue = preferenceValue;
    }

    /**
     * Equal to any WebADEPreference with the same name, whatever its values,
     * like {@link DefaultMultiValueWebADEPreference#equals(Object)}.
     */
    public boolean equals(Object obj) {
        return (obj instanceof WebADEPreference)
            && this.preferenceName.equals(((WebADEPreference) obj).getPreferenceName());
    }

    public int hashCode() {
        // Hashes the name only, matching equals, so setting a value does not change the hash code.
        return this.preferenceName.hashCode();
    }

    public Object clone() {
        // Built through the constructor rather than super.clone(), so no
        // CloneNotSupportedException can arise. String values are immutable, so sharing the
        // reference is a full copy.
        DefaultWebADEPreference clone = new DefaultWebADEPreference(this.preferenceName);
        clone.setPreferenceValue(this.preferenceValue);
        return clone;
    }
}
