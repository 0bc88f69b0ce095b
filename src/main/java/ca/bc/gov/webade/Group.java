package ca.bc.gov.webade;

import java.util.Date;

/**
 * This interface defines the methods used to access an LDAP group object.
 */
public interface Group
{
    /**
     * Returns the effective date for this group.
     *
     * @return the effective date for this group.
     */
    Date getEffectiveDate();

    /**
     * Returns the expiry date for this group.
     *
     * @return the expiry date for this group.
     */
    Date getExpiryDate();

    /**
     * Returns the GUID for this group.
     *
     * @return the GUID for this group.
     */
    String getGuid();
    
    /**
     * Returns a code value that defines the User Type for this group.
     *
     * @return a code value that defines the User Type for this group.
     */
    String getUserType();
    
    /**
     * Sets the user type code value for this group to the given value.
     *
     * @param userTypeCodeValue the code value that defines the User Type for this group.
     */
    void setUserType(String userTypeCodeValue);
    
    String getName();

    String getSourceDirectory();
    
    /**
     * In EGroup these are the organizations where the group holds at least one role.
     */
    Organization[] getOrganizations();
    
    /**
     * EGroup returns an empty array for an organization it does not know.
     */
    Role[] getRoles(Organization org);
}
