package ca.bc.gov.webade;

/**
 * A class to hold search parameter values for organization searches.
 */
public final class OrganizationSearchObject
{
    /**
     * Both attributes are created here and never replaced, so neither getter returns null.
     */
    private TextSearchAttribute organizationTypeCode = new TextSearchAttribute();

    private TextSearchAttribute name = new TextSearchAttribute();

    /**
     * Creates a new organization search object with empty search attributes.
     */
    public OrganizationSearchObject()
    {
        super();
    }

    /**
     * Returns the text search attribute for organization type codes.
     *
     * @return the organization type code search attribute.
     */
    public TextSearchAttribute getOrganizationTypeCode()
    {
        // Returns the held attribute itself, so callers build the search by changing it in place.
        return organizationTypeCode;
    }

    /**
     * Returns the text search attribute for organization names.
     *
     * @return the name search attribute.
     */
    public TextSearchAttribute getName()
    {
        return name;
    }
}
