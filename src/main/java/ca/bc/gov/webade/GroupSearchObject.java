package ca.bc.gov.webade;

/**
 * A class to hold search parameter values for group searches.  The class is populated with group search metadata used to search
 *  for groups and data returned from the search.
 */
public final class GroupSearchObject
{
    private String searchDirectory;

    /**
     * Callers fill in the search criteria on the object returned by getName().
     */
    private TextSearchAttribute name = new TextSearchAttribute();
    
    /**
     * The directory name is stored as given; null is not rejected.
     */
    GroupSearchObject(final String directoryName)
    {
        super();
        
        searchDirectory = directoryName;
    }

    /**
     * Returns the name of the directory used to search.
     *
     * @return the name of the directory used to search.
     */
    public String getSearchDirectory()
    {
        return searchDirectory;
    }
    
    /**
     * Returns the registered text search meta data for group names.
     *
     * @return the registered text search meta data for group names.
     */
    public TextSearchAttribute getName()
    {
        return name;
    }
}
