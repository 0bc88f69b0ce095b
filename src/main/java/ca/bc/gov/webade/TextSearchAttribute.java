package ca.bc.gov.webade;

import java.io.Serializable;

/**
 * A text search attribute, stores the value that is to be searched for
 * and the wildcard options that are to be applied to this search value.
 * @see SearchAttribute
 * @see WildcardOptions
 */
public final class TextSearchAttribute
    extends SearchAttribute
    implements Serializable
{

	private static final long serialVersionUID = -8862379081048925884L;
	
    //The value this attribute is searching on.
    private String searchValue;
    //The wildcard options that apply to this search value.
    private int wildcardOption = WildcardOptions.EXACT_MATCH;
    
    /**
     * The value this search attribute is searching on.
     * @return The value this search attribute is searching on.
     */
    public String getSearchValue()
    {
        // Null until setSearchValue is called.
        return searchValue;
    }
    
    /**
     * Sets the search value this search attribute is searching on.
     * @param searchValue The value to search on.
     */
    public void setSearchValue(String searchValue)
    {
        this.searchValue = searchValue;
    }
    
    /**
     * Gets the wildcard options this attribute uses for the search value.
     * @return The wildcard options that apply to the search value.
     * @see WildcardOptions
     */
    public int getWildcardOption()
    {
        return wildcardOption;
    }
    
    /**
     * Sets the wildcard options that apply to the search value.
     * Invalid values are ignored.
     * @param wildcardOption The wildcard options that apply to the
     * search value.
     * @see WildcardOptions
     */
    public void setWildcardOption(int wildcardOption)
    {
        // An invalid option is ignored and the previous one kept. The value is therefore always
        // the exact-match default or an option accepted by WildcardOptions.isValidValue.
        if (WildcardOptions.isValidValue(wildcardOption))
        {
            this.wildcardOption = wildcardOption;
        }
    }
}
