package ca.bc.gov.webade;

import java.io.Serializable;

/**
 * <p>Search Attributes are used to store the information of how
 * to search for a value such as LastName.</p>
 * <p>All attributes must extend this class.</p>
 *
 */
public abstract class SearchAttribute
    implements Serializable
{
    /**
     * Defaults to false, so an attribute counts as unsupported until setSupported(true) is called.
     */
    private boolean isSupported;
    
    /**
     * Checks if the search attribute is supported.
     * @return True if the search attribute is supported.
     */
    public boolean isSupported()
    {
        return isSupported;
    }
    
    /**
     * Sets if the search-attribute is supported.
     * @param isSupported Set to true if the search attribute is supported.
     */
    public void setSupported(boolean isSupported)
    {
        this.isSupported = isSupported;
    }
}
