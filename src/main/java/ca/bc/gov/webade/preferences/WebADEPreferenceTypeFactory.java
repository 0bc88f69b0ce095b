package ca.bc.gov.webade.preferences;

import java.io.Serializable;

/**
 * Holds the WebADE preference types, one instance per type code.
 */
public final class WebADEPreferenceTypeFactory {

    /**
     * Global preferences, type code "GLB".
     */
    public static final WebADEPreferenceType GLOBAL = new PreferenceType("GLB");

    /**
     * WebADE preferences, type code "WDE".
     */
    public static final WebADEPreferenceType WEBADE = new PreferenceType("WDE");

    /**
     * Application preferences, type code "APP".
     */
    public static final WebADEPreferenceType APPLICATION = new PreferenceType("APP");

    /**
     * Extension preferences, type code "EXT".
     */
    public static final WebADEPreferenceType EXTENSION = new PreferenceType("EXT");

    /**
     * User preferences, type code "USR".
     */
    public static final WebADEPreferenceType USER = new PreferenceType("USR");

    /**
     * This array must stay below the constants: static fields are initialized in source order, so
     * placed above them it would hold only nulls.
     */
    private static final WebADEPreferenceType[] TYPES = new WebADEPreferenceType[] {
        GLOBAL, WEBADE, APPLICATION, EXTENSION, USER };

    /**
     * Gets the preference type for the given type code.
     * @param preferenceTypeCode the type code, for example "APP" - matched exactly.
     * @return the one preference type instance for that code, or null if the
     *  code is null or unknown.
     */
    public static WebADEPreferenceType getPreferenceTypeCode(String preferenceTypeCode) {
        WebADEPreferenceType type = null;
        // The loop stops at the first match, since type is no longer null.
        for (int i = 0; i < TYPES.length && type == null; i++) {
            // The constant's code is the receiver, so a null argument compares false and the
            // method returns null.
            if (TYPES[i].getPreferenceType().equals(preferenceTypeCode)) {
                type = TYPES[i];
            }
        }
        return type;
    }

    /**
     * Static members only; never instantiated.
     */
    private WebADEPreferenceTypeFactory() {
    }

    /**
     * A preference type identified by its code; equal to any other instance of
     * this class with the same code, so a deserialized copy still matches the
     * constants above.
     */
    private static final class PreferenceType implements WebADEPreferenceType, Serializable {

        private static final long serialVersionUID = 2306178421593604127L;

        /**
         * For the constants this code is never null, so equals and hashCode do not throw on it.
         */
        private String preferenceType;

        private PreferenceType(String preferenceType) {
            this.preferenceType = preferenceType;
        }

        public String getPreferenceType() {
            return this.preferenceType;
        }

        public boolean equals(Object obj) {
            // Compares codes, not identity. Only another PreferenceType can be equal; another
            // WebADEPreferenceType implementation with the same code is not.
            return (obj instanceof PreferenceType)
                && ((PreferenceType) obj).preferenceType.equals(this.preferenceType);
        }

        public int hashCode() {
            // Derived from the code, to stay consistent with equals.
            return this.preferenceType.hashCode();
        }

        public String toString() {
            return this.preferenceType;
        }
    }
}
