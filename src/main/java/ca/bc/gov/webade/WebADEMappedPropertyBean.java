package ca.bc.gov.webade;

/**
 * A bean whose properties can also be read by name.
 */
public interface WebADEMappedPropertyBean
{
    /**
     * Gets the names of the properties this bean holds.
     *
     * @return the property names.
     */
    public String[] getAttributeNames();

    /**
     * Gets the value of the named property.
     *
     * @param attributeName the property name.
     *
     * @return the value, or null when none is set.
     */
    public Object getAttributeValue(String attributeName);

    /**
     * Determines whether the given name is one of this bean's property names.
     *
     * @param attributeName the property name.
     *
     * @return true if the bean knows the property.
     */
    public boolean hasAttribute(String attributeName);

    /**
     * Determines whether this bean is read-only.
     *
     * @return true if the bean can no longer be changed.
     */
    public boolean isReadOnly();
}
