package ca.bc.gov.webade;

import java.io.Serializable;
import java.util.Date;

/**
 * An organization (organization unit) in which users hold roles.  Organizations are equal when their ids are equal.
 */
public class Organization implements Serializable
{
    /**
     * Kept fixed so that organizations serialized before a change to this class can still be read
     * back.
     */
    private static final long serialVersionUID = -3906716153432215405L;

    /**
     * A primitive, so an organization whose id was never set reads as 0 rather than null.
     */
    private long organizationId;
    private String name;
    private String description;
    private String organizationType;
    private Date effectiveDate;
    private Date expiryDate;

    /**
     * Creates a new, empty organization.
     */
    public Organization()
    {
        super();
    }

    /**
     * Returns the organization id.
     *
     * @return the organization id.
     */
    public long getOrganizationId()
    {
        return organizationId;
    }

    /**
     * Sets the organization id.
     *
     * @param organizationId the organization id.
     */
    public void setOrganizationId(final long organizationId)
    {
        this.organizationId = organizationId;
    }

    /**
     * Returns the name of this organization.
     *
     * @return the name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the name of this organization.
     *
     * @param name the name.
     */
    public void setName(final String name)
    {
        this.name = name;
    }

    /**
     * Returns the description of this organization.
     *
     * @return the description.
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Sets the description of this organization.
     *
     * @param description the description.
     */
    public void setDescription(final String description)
    {
        this.description = description;
    }

    /**
     * Returns the organization type code.  Government organizations have the government user type's code.
     *
     * @return the organization type code.
     */
    public String getOrganizationType()
    {
        return organizationType;
    }

    /**
     * Sets the organization type code.
     *
     * @param organizationType the organization type code.
     */
    public void setOrganizationType(final String organizationType)
    {
        this.organizationType = organizationType;
    }

    /**
     * Returns the effective date of this organization.
     *
     * @return the effective date.
     */
    public Date getEffectiveDate()
    {
        return effectiveDate;
    }

    /**
     * Sets the effective date of this organization.
     *
     * @param effectiveDate the effective date.
     */
    public void setEffectiveDate(final Date effectiveDate)
    {
        this.effectiveDate = effectiveDate;
    }

    /**
     * Returns the expiry date of this organization.
     *
     * @return the expiry date.
     */
    public Date getExpiryDate()
    {
        return expiryDate;
    }

    /**
     * Sets the expiry date of this organization.
     *
     * @param expiryDate the expiry date.
     */
    public void setExpiryDate(final Date expiryDate)
    {
        this.expiryDate = expiryDate;
    }

    /**
     * Determines if another object is the same organization, by organization id.
     *
     * @return true if the other object is an organization with the same id.
     */
    public boolean equals(final Object obj)
    {
        // Only the id counts. Name, type and dates are ignored, so a copy loaded at another time
        // with a changed name is still equal. This is why an organization built with only its id
        // set can be used to look up grants.
        return (obj instanceof Organization) && ((Organization) obj).getOrganizationId() == organizationId;
    }

    /**
     * Returns a hash code built from the organization id.
     *
     * @return the hash code.
     */
    public int hashCode()
    {
        // Folds the high 32 bits into the low ones, as Long.hashCode does, so it agrees with
        // equals. Example: id 4294967297 (2^32 + 1) gives 4294967297 ^ 1 = 4294967296, which
        // becomes 0 as an int.
        return (int) (organizationId ^ (organizationId >>> 32));
    }

    /**
     * Returns the name of this organization.
     *
     * @return the name.
     */
    public String toString()
    {
        // Null while no name has been set.
        return getName();
    }
}
