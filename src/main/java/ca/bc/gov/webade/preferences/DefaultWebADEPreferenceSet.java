package ca.bc.gov.webade.preferences;

import ca.bc.gov.webade.WebADEException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Default implementation of {@link WebADEPreferenceSet}.  Preferences keep
 * the order in which they were first added.
 */
public final class DefaultWebADEPreferenceSet implements WebADEPreferenceSet,
        Serializable {

    private static final long serialVersionUID = -1848208713362357605L;

    private String preferenceSetName = null;

    /**
     * Holds WebADEPreference objects, at most one per name, in first-add order.
     */
    private ArrayList preferences = new ArrayList();

    /**
     * Creates an empty preference set.
     * @param preferenceSetName the name of the set.
     */
    public DefaultWebADEPreferenceSet(String preferenceSetName) {
        this.preferenceSetName = preferenceSetName;
    }

    public String getPreferenceSetName() {
        return this.preferenceSetName;
    }

    public List getPreferences() {
        // A new list each call, but holding the same preference objects, so changing a returned
        // preference changes this set.
        return new ArrayList(this.preferences);
    }

    public List getPreferenceNames() {
        List names = new ArrayList();
        Iterator i = this.preferences.iterator();
        while (i.hasNext()) {
            names.add(((WebADEPreference) i.next()).getPreferenceName());
        }
        return names;
    }

    public WebADEPreference getPreference(String preferenceName) {
        int index = indexOf(preferenceName);
        return (index < 0) ? null : (WebADEPreference) this.preferences.get(index);
    }

    /**
     * Preferences without a value are left out.
     * @throws WebADEException if a preference of this set has more than one
     *  value, since a property holds only one.
     */
    public Properties getPreferencesProperties()
    throws WebADEException {
        Properties props = new Properties();
        Iterator i = this.preferences.iterator();
        while (i.hasNext()) {
            WebADEPreference current = (WebADEPreference) i.next();
            String value;
            try {
                // A preference with several values signals that here with IllegalStateException,
                // which is turned into WebADEException.
                value = current.getPreferenceValue();
            } catch (IllegalStateException e) {
                throw new WebADEException("Found preference '"
                    + current.getPreferenceName() + "' in the set '"
                    + this.preferenceSetName + "' with multiple values.");
            }
            if (value != null) {
                // Properties is a Hashtable and rejects null values, so unset preferences are left
                // out.
                props.put(current.getPreferenceName(), value);
            }
        }
        return props;
    }

    public void addPreference(WebADEPreference preference) {
        // A null preference throws NullPointerException here.
        int index = indexOf(preference.getPreferenceName());
        if (index < 0) {
            this.preferences.add(preference);
        } else {
            // Replacing in place keeps the first-add order: adding a, then b, then a new a gives
            // [new a, b].
            this.preferences.set(index, preference);
        }
    }

    public void removePreference(String preferenceName) {
        int index = indexOf(preferenceName);
        if (index >= 0) {
            // An unknown name is a no-op.
            this.preferences.remove(index);
        }
    }

    public void clearPreferences() {
        this.preferences.clear();
    }

    /**
     * Copies the set and each of its preferences, so the copy can be changed
     * without changing this set.
     */
    public Object clone() {
        DefaultWebADEPreferenceSet clone = new DefaultWebADEPreferenceSet(this.preferenceSetName);
        Iterator i = this.preferences.iterator();
        while (i.hasNext()) {
            // Each preference is cloned too, so changing the copy leaves this set unchanged.
            clone.preferences.add(((WebADEPreference) i.next()).clone());
        }
        return clone;
    }

    private int indexOf(String preferenceName) {
        for (int i = 0; i < this.preferences.size(); i++) {
            String name = ((WebADEPreference) this.preferences.get(i)).getPreferenceName();
            // A null name matches only a null name.
            if (name == null ? preferenceName == null : name.equals(preferenceName)) {
                return i;
            }
        }
        return -1;
    }
}
