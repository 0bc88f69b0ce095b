package ca.bc.gov.webade;

import ca.bc.gov.webade.database.DatabaseUserCredentials;
import ca.bc.gov.webade.user.GovernmentUserInfo;
import ca.bc.gov.webade.user.UserCredentials;
import ca.bc.gov.webade.user.WebADEUserInfo;
import ca.bc.gov.webade.user.WebADEUserPermissions;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This class contains information about a User that either has been authenticated through the WebADE portal, or
 *  has been authenticated through the entitlement process.  It can also be used to store temporarily
 *  cached information relating to a user for performance reasons, such as Email addresses and Names.
 *
 * If a user has not been authenticated through the WebADE portal, this class can be used to carry information
 *  that could otherwise not be stored in the Browser session.</p>
 */
public final class EUser implements User, Serializable
{
    private static final long serialVersionUID = 7380718400045825425L;

    protected static Date MAX_DATE;
    
    static {
        Calendar cal = new GregorianCalendar();
        cal.set(GregorianCalendar.YEAR, 9999);
        cal.set(GregorianCalendar.MONTH, Calendar.DECEMBER);
        cal.set(GregorianCalendar.DATE, 31);
        cal.set(GregorianCalendar.HOUR_OF_DAY, 23);
        cal.set(GregorianCalendar.MINUTE, 59);
        cal.set(GregorianCalendar.SECOND, 59);
        MAX_DATE = cal.getTime();
    }    

    private UserCredentials credentials;
    
    private WebADEUserPermissions permissions;

    private WebADEUserInfo info;

    /**
     * Creates a new EUser instance that contains information about a User that has just been authenticated
     *  through the WebADE portal.
     *
     * @param userPermissions the user permissions object that contains the users authenticated information.
     */
    public EUser(final WebADEUserPermissions userPermissions, final WebADEUserInfo userInfo)
    {
        // Credentials are taken from the permissions. Null permissions leave both the credentials
        // and the permissions null.
        this((userPermissions == null ? null : userPermissions.getUserCredentials()), userPermissions, userInfo);
    }
    
    public EUser(final UserCredentials userCreds, final WebADEUserPermissions userPermissions, final WebADEUserInfo userInfo)
    {
        credentials = userCreds;
        permissions = userPermissions;
        info = userInfo;
    }
    
    /**
     * This method returns the effective date for this user.  Currently always <code>null</code>.
     *
     * @return the effective date for this user.
     */
    public final Date getEffectiveDate()
    {
        return null;
    }

    /**
     * This method returns the email address for this user.
     *
     * @return the email address for this user.
     */
    public final String getEmailAddress()
    { 
        return info == null ? null : info.getEmailAddress();
    }

    public final boolean isEmployee()
    {
        // Only GovernmentUserInfo carries an employee flag; any other info type, or null, gives
        // false.
        return info instanceof GovernmentUserInfo ? ((GovernmentUserInfo) info).isEmployee() : false;
    }  

    /**
     * Returns the expiry date for this user.
     *
     * @return the expiry date for this user.
     */
    public final Date getExpiryDate()
    { 
        return info == null ? null : info.getExpiryDate();
    }

    /**
     * Returns the first name for this user.
     *
     * @return the first name for this user.
     */
    public final String getFirstName()
    { 
        return info == null ? null : info.getFirstName();
    }

    /**
     * This method returns the GUID to identify this user.  The GUID is used to identify a unique user 
     * within any authentication source regardless of the user login id.
     *
     * @return the GUID to identify this user.
     */
    public final String getGuid()
    { 
        // Credentials must not be null here. The GUID is returned in the format produced by
        // toMicrosoftGUIDString, or null when the credentials carry no GUID.
        if (credentials.getUserGuid() != null)
        {
            return credentials.getUserGuid().toMicrosoftGUIDString();
        }
        
        return null;
    }

    /**
     * Returns the last name for this user.
     *
     * @return the last name for this user.
     */
    public final String getLastName()
    { 
        return info == null ? null : info.getLastName();
    }

    /**
     * Returns the middle initial for this user.
     *
     * @return the middle initial for this user.
     */
    public final String getMiddleInitial()
    { 
        return info == null ? null : info.getMiddleInitial();
    }

    /**
     * Returns the phone number (VoIP +Extension) for this user.
     *
     * @return the phone number (VoIP +Extension) for this user.
     */
    public final String getPhoneNumber()
    { 
        return info == null ? null : info.getPhoneNumber();
    }

    /**
     * Returns the name of the source directory that the user credentials were retrieved from.
     *
     * @return the name of the source directory that the user credentials were retrieved from.
     */
    public final String getSourceDirectory()
    { 
        // Credentials must not be null here.
        return credentials.getSourceDirectory();
    }

    /**
     * Returns the database user ID, or 0 when the credentials are not database credentials.
     *
     * @return the database user ID.
     */
    public final long getEuserId()
    {
        // Any other credential type, including null, gives 0.
        return credentials instanceof DatabaseUserCredentials ? ((DatabaseUserCredentials) credentials).getEUserId() : 0;
    }

    /**
     * This method retrieves a code value representing the type of user that this object represents.  Please see the UserType class
     *  for a list of user types.
     *
     * @return the user type code value.
     */
    public final String getUserType()
    { 
        // Both the credentials and their user type code must be non-null.
        return credentials.getUserTypeCode().getCodeValue();
    }

    /**
     * This method returns a list of all Organizations in which this user has been assigned any role.
     *
     * @return a list of all Organizations in which this user has been assigned any role.
     */
    public final Organization[] getOrganizations()
    { 
        return permissions == null ? null : permissions.getOrganizations();
    }
    
    /**
     * This method returns a list of all unique Roles for this user.
     *
     * @return the list of unique Roles.
     */
    public final Role[] getRoles()
    {
        return permissions == null ? null : permissions.getRoles();
    }
    
    /**
     * This method returns a list of Roles that this user has been assigned to in the given organization.
     *
     * @param targetOrg the Organization to retrieve the roles from.
     *
     * @return the list of Roles for the given Organization.  If none are found, this method returns <code>null</code>.
     */
    public final Role[] getRolesByOrganization( final Organization targetOrg )
    {
        return permissions == null ? null : permissions.getRolesByOrganization(targetOrg);
    }
    
    /**
     * This method returns the userId for this user.  This is the login id.
     *
     * @return the userId for this user.
     */
    public final String getUserId()
    { 
        return credentials != null ? credentials.getUserId() : null;
    }

    /**
     * This method determines if the user is in the given Role.
     *
     * @param role the Role to check.
     *
     * @return true if the user has been assigned the given Role in any organization.
     */
    public final boolean isUserInRole(final Role role)
    {
        return permissions == null ? false : permissions.isUserInRole(role);
    }

    public final boolean canPerformAction(final String actionCode)
    {
        // A new Action is built from the code on each call; matching is done by the permissions
        // object.
        return permissions == null ? false : permissions.canPerformAction(new Action(actionCode));
    }
    
    public final Organization getSelectedOrganization()
    {
        return permissions == null ? null : permissions.getSelectedOrganization();
    }

    public final void setSelectedOrganization(final Organization selectedOrg)
    {
        // Without permissions the selection is silently dropped, and getSelectedOrganization keeps
        // returning null.
        if (permissions != null)
        {
            permissions.setSelectedOrganization(selectedOrg);
        }
    }

    /**
     * This method returns a list of all Public Sector Organizations that the user has EUser Roles in.
     *
     * @return a list of all Public Sector Organizations that the user has EUser Roles in.
     */
    public final Organization[] getGovernmentOrganizations()
    { 
        // Without permissions this returns an empty array, while getNonGovernmentOrganizations
        // returns null.
        return permissions == null ? new Organization[]{} : permissions.getGovernmentOrganizations();
    }

    /**
     * This method returns a list of all non Public Sector Organizations that the user has EUser Roles in.
     *
     * @return a list of all non Public Sector Organizations that the user has EUser Roles in.
     */
    public final Organization[] getNonGovernmentOrganizations()
    { 
        return permissions == null ? null : permissions.getNonGovernmentOrganizations();
    }

    public final boolean isUserInOrganization(final Organization org)
    {
        return permissions == null ? false : permissions.isUserInOrganization(org);
    }

    /**
     * This method returns the user ID as a string.
     *
     * @return the user ID as a string.
     */
    public String toString()
    {
        // Returns null when there are no credentials.
        return getUserId();
    }

    /**
     * This method determines if another object is equal to this one.  This is determined if both users have the same userId.
     *
     * @return true if the other object is equal to this one.
     */
    public final boolean equals(final Object obj)
    {
        // Equality depends only on user IDs, across any User implementation. Two users whose IDs
        // are both null count as equal.
        if (obj instanceof User)
        {
            User user = (User)obj;
            return ((user.getUserId() == null && getUserId() == null) || (user.getUserId() != null && user.getUserId().equals(getUserId())));
        }
        
        return false;
    }

    /**
     * This method returns a hash code made from the user ID, as equals compares the user IDs.
     *
     * @return the hash code of the user ID, or 0 if there is none.
     */
    public final int hashCode()
    {
        return (getUserId() == null) ? 0 : getUserId().hashCode();
    }
}
