package ca.bc.gov.webade;

import java.util.Date;

/**
 * Represents a user accessing a WebADE secured application.
 */
public interface User
{

	/**
	 * Gets the user's effective date.
	 * @return The date the user's account will be effective on.
	 */
	public Date getEffectiveDate();

	/**
	 * Gets the user's e-mail address.
	 * @return The user's e-mail address.
	 */
	public String getEmailAddress();

	/**
	 * Gets if the user is an employee or not.
	 * @return True if the user is an employee, or false if the user is not.
	 */
	public boolean isEmployee();

	/**
	 * Gets the user's expiry date.
	 * @return The user's expiry date, or null if the user account
	 *         does not expire.
	 */
	public Date getExpiryDate();

	/**
	 * Gets the user's first name.
	 * @return The user's first name  If the user does not have a first 
	 *         name null is returned.
	 */
	public String getFirstName();

	/**
	 * Gets the user's GUID. If the user does not have a GUID null will be
	 * returned.
	 * @return The user's GUID.
	 */
	public String getGuid();

	/**
	 * Gets the user's last name.
	 * @return The last name of the user, if the user does not have a last 
	 *         name null will be returned.
	 */
	public String getLastName();

	/**
	 * Gets the user's middle initial.
	 * @return The user's middle initial, if the user does not have a middle
	 *         initial null will be returned.
	 */
	public String getMiddleInitial();
	
	/**
	 * Gets the user's phone number.
	 * @return The user's phone number, if the user does not have a phone
	 *         number null will be returned.
	 */
	public String getPhoneNumber();
	
	/**
	 * Gets the source directory the user is from.
	 * 
	 * @return The user's source directory.
	 */
	public String getSourceDirectory();

	/**
	 * Gets the type of user it is.
	 * @return The user type.
	 */
	public String getUserType();

	/**
	 * The organizations this user is associated to with an access role.  
	 * @return The organization entitlements the user has.  If the user is
	 * not a member of any organization this methods returns null.
	 */
	public Organization[] getOrganizations();
	
	/**
	 * Obtains the user's direct role entitlements.  For organization
	 * entitlements see the getOrganizations() call.  If the user is not
	 * associated to any role null is returned.
	 * @see #getOrganizations()
	 * @return The roles this user has entitlements to.
	 */
	public Role[] getRoles();
	
	/**
	 * Gets the system roles the specified organization has provided
	 * to the user.  This method will return null when no roles exist.
	 * @param organization The organization the roles must be granted by.
	 * @return The roles the organization has given to the user.
	 */
	public Role[] getRolesByOrganization(Organization organization);
	

	/**
	 * Gets the user's login name.
	 * @return The user's login name.
	 */
	public String getUserId();

	/**
	 * Gets if the user is in a specific role.
	 * @param role The role you wish to check.
	 * @return True if the user is a member of the role.
	 */
	public boolean isUserInRole(Role role);
	
	/**
	 * Gets if the user is allow to perform an action.
	 * @param actionCode The action code to check if the user
	 *                   is allowed to perform.
	 * @return True if the user is allowed to perform the action,
	 *         false if the user does not have permission to perform
	 *         the action.
	 */
	public boolean canPerformAction(String actionCode);
	
	/**
	 * Gets the organization the user is currently using the application on
	 * behalf of, as set by setSelectedOrganization(...).
	 * @return The currently selected organization or null if no 
	 * organization is current.
	 */
	public Organization getSelectedOrganization();
	
	/**
	 * Sets the organization the user is currently using the application on
	 * behalf of.
	 * @param organization The currently selected organization the user is
	 * using the application on behalf of.
	 * @see User#getSelectedOrganization()
	 */
	public void setSelectedOrganization(Organization organization);
    
	/**
	 * Gets the organizations which are government organizations.
     * @return The organizations the user has access to that are
     *         are government organizations.  If this user
     *         does not belong to any government organizations null
     *         is returned.
     */
	public Organization[] getGovernmentOrganizations();

	/**
	 * Gets the organization his user belongs to that are not the government.
     * @return The organizations the user has access to that are
     *         are not government organizations.  If this user
     *         does not belong to any non-government organizations null
     *         is returned.
	 */
	public Organization[] getNonGovernmentOrganizations();

    /**
     * Checks if the organization whose information is given in the
     * parameters is one of the organizations the user belongs to.
     * 
     * @param organization The organization being checked.
     * 
     * @return True if the organization is one of the User's organizations.
     *          False if the organization is not one of the User's organizations.
     */
    public boolean isUserInOrganization(Organization organization);
}
