package ca.bc.gov.webade;

import ca.bc.gov.webade.config.ApplicationConfig;
import ca.bc.gov.webade.preferences.WebADEPreferences;
import ca.bc.gov.webade.user.GUID;
import ca.bc.gov.webade.user.UserCredentials;
import ca.bc.gov.webade.user.UserTypeCode;
import ca.bc.gov.webade.user.WebADEUserInfo;
import ca.bc.gov.webade.user.WebADEUserPermissions;

import java.util.List;
import java.util.Properties;

/**
 * The interface that all datastore implementations must implement.
 */
public interface WebADEDatastore {
	/**
	 * These three codes are read from UserTypeCode once, when the interface is first initialized,
	 * so implementations compare against the same values the user types carry.
	 */
	static final String ID_GOVERNMENT_TYPE = UserTypeCode.GOVERNMENT.
		getCodeValue();
	/**
	 * Same source as the government code; a change to the UserTypeCode constant flows through here
	 * without an edit.
	 */
	static final String ID_BUSINESS_PARTNER_TYPE = UserTypeCode.
		BUSINESS_PARTNER.getCodeValue();
	/**
	 * Citizen users map to the INDIVIDUAL user type code, not to a separate citizen code.
	 */
	static final String ID_CITIZEN_TYPE = UserTypeCode.INDIVIDUAL.
		getCodeValue();

	/**
	 * Sets the datastores default application code which will be used if 
	 * datastore methods are called with a null value for the applicationCode
	 * parameter. This method is useful if you only need to work with a single 
	 * application's datastore.
	 * 
	 * @param applicationCode The code of the application.
	 * @throws WebADEException If the application code itself is null, or 
	 * if it's 
	 * value does not represent a valid application entry in the datastore.
	 */
	void setApplicationCode(String applicationCode)
		throws WebADEException;
	
	/**
	 * Returns the application code that was currently set using the 
	 * <code>setApplicationCode</code> method. If no application code has been set
	 * then this method will return null.
	 * 
	 * @return The application code or null if it has not been set.
	 */
	String getApplicationCode();

	/**
	 * Returns the preferences defined for the global level.
	 * 
	 * @return The global level preferences. An empty set if no preferences are found.
	 * @throws WebADEException If an error occurrs.
	 */
	public Preferences getGlobalPreferences()
		throws WebADEException;
	/**
	 * Returns the same global level as getGlobalPreferences, but in the WebADEPreferences form
	 * used by the newer API.
	 */
	WebADEPreferences getWebADEGlobalPreferences()
		throws WebADEException;

	/**
	 * Returns the preferences defined for the current application.
	 * 
	 * @return The application level preferences. An empty set if no preferences are found.
	 * @throws WebADEException If an error occurrs.
	 */
	public Preferences getApplicationPreferences()
		throws WebADEException;
	/**
	 * WebADEPreferences form of getApplicationPreferences, scoped to the current application.
	 */
	WebADEPreferences getWebADEApplicationPreferences()
		throws WebADEException;

	/**
	 * Returns the preferences defined for the current application's extension.
	 * 
	 * @return All preferences that apply to the WebADE extension.
	 * @throws WebADEException If an error occurrs.
	 */
	WebADEPreferences getWebADEExtensionPreferences()
		throws WebADEException;

	/**
	 * Returns the preferences for the current application for the specified user.
	 * 
	 * @param userCredentials The application user to retrieve the preferences for.
	 * @return The user level preferences. An empty set if no preferences are found.
	 * @throws WebADEException If an error occurrs. 
	 */
	public Preferences getUserPreferences(UserCredentials userCredentials)
		throws WebADEException;
	/**
	 * WebADEPreferences form of getUserPreferences for the same user and application.
	 */
	WebADEPreferences getWebADEUserPreferences(
		UserCredentials userCredentials) throws WebADEException;

	/**
	 * Saves the preferences for the user and this application.
	 * 
	 * @param userCredentials The user for which to save the preferences.
	 * @param preferences The user's preferences.
	 * @return The saved preferences.
	 * @throws WebADEException If an error occurrs while saving the 
	 * preferences to the datastore.
	 */
	WebADEPreferences saveWebADEUserPreferences(
		UserCredentials userCredentials,
		WebADEPreferences preferences) throws WebADEException;

	/**
	 * Returns the java where the datastore currently resides.
	 * 
	 * @return The possible values are: browser, windows, solaris, linux.
	 */
	String getJavaEnvironment();

	/**
	 * Returns the datastore environment code that the datastore currently
	 * resides in, which may or may not match the environment.
	 * 
	 * @return The possible values are: LOCAL, DEVELOPMENT, TEST, PRODUCTION. 
	 * @throws WebADEException If an error occurrs.
	 */
	public String getDatastoreEnvironment()
		throws WebADEException;

	/**
	 * Loads and returns the current application's configuration.
	 * 
	 * @return The application's configuration.
	 * @throws WebADEException If an error occurrs while loading the 
	 * application's configuration from the datastore
	 * @throws IllegalArgumentException If the repository object type code is 
	 * not one of the acceptable codes.
	 * @throws WebADEException If an unknown error occurrs.
	 */
	ApplicationConfig loadApplicationConfig()
		throws WebADEException;

	/**
	 * Loads the current application's extension.
	 * 
	 * @param extensionClassName The class name of the WebADEExtension to load.
	 * @param app The application that owns the extension.
	 * @throws WebADEException If an error occurrs while loading the 
	 * application's extension from the datastore
	 * @throws IllegalArgumentException If the application is null.
	 * @throws IllegalArgumentException If the extension class name is null.
	 * @throws WebADEException If an unknown error occurrs.
	 */
	public void loadExtension(String extensionClassName, Application app)
		throws WebADEException, WebADEExtensionException;

	/**
	 * Returns the current status of the application in the WebADE datastore.  This method
	 * should only be called once before trying to login a user, when the application is started.
	 * It's purpose is to quickly determine if the application is disabled in the datstore.
	 * 
	 * @throws WebADEException If an application loading error occurrs.
	 * 
	 * @return true if the application is enabled in WebADE, false otherwise.
	 */
	boolean isApplicationEnabled()
		throws WebADEException;
	
	/**
	 * Changes the enabled flag read by isApplicationEnabled; callers that already checked the
	 * status once at startup will not see the change unless they ask again.
	 */
	void setApplicationEnabled(boolean enableApplication)
		throws WebADEException; 

	/**
	 * Returns the default organization for the user and application that the
	 * datastore is configured for.
	 * 
	 * @param userCredentials The user to retrieve the default organization for.
	 * @return The user's default organization or null if none was found.
	 * @throws WebADEException If an error occurrs.
	 * @throws WebADEException If the user does not have a valid user id.
	 */
	Organization getUserDefaultOrganization(UserCredentials userCredentials)
		throws WebADEException;

	/**
	 * Sets the user's default organization.
	 * 
	 * @param userCredentials The user to set the default organization for.
	 * @param organization The organization.
	 * @throws WebADEException If an error occurrs.
	 * @throws WebADEException If the user does not have a valid user id.
	 */
	void setUserDefaultOrganization(
		UserCredentials userCredentials,
		Organization organization)
		throws WebADEException;

	/**
	 * Retrieves all of the roles defined for this application.
	 * @return An array of Roles.
	 * @throws WebADEException If an error occurrs.
	 * @throws WebADEException If the application's id is invalid.
	 */
	Role[] getApplicationRoles()
		throws WebADEException;

	/**
	 * Returns the properties file associated to the specified pool name.  This method
	 * simply converst the table rows into a Properties object of key=value pairs.
	 * 
	 * @param poolName The name of the pooled resource.
	 * @return The properties file associated to the specified pool name.
	 * @throws WebADEException If an error occurs.
	 */
	Properties getPooledResourceProperties(String poolName)
		throws WebADEException;

	/**
	 * Returns all of the defined actions (keywords) for the application.
	 * 
	 * @return An array of actions that belong to the application.
	 * @throws WebADEException If an error occurrs.
	 * @throws WebADEException If the application is null.
	 */
	Action[] getApplicationActions()
		throws WebADEException;

	/**
	 * Retrieves the WebADE permissions for the public user, for the current 
	 * environment and application.
	 * 
	 * @return The public WebADE user permissions.
	 * @throws WebADEException If an error occurrs.
	 * @throws WebADEException If the application is null.
	 */
	WebADEUserPermissions getPublicWebADEPermissions()
		throws WebADEException;

	/**
	 * Retrieves the permissions for the specified user.  Roles and actions are
	 * loaded, but applications are not.  An empty permissions object is returned
	 * if the user has not permissions, or if the user is null and the 
	 * publicUserId was not declared.
	 * 
	 * @param userCredentials The user to load the permissions for.
	 * @return The user's WebADE permissions.
	 * @throws WebADEException If an error occurrs.
	 */
	WebADEUserPermissions getWebADEUserPermissions(UserCredentials userCredentials)
		throws WebADEException;
	/**
	 * With includeExpired set to true, permissions whose dates have ended are also loaded; the
	 * one-argument overload leaves that choice to the implementation.
	 */
	WebADEUserPermissions getWebADEUserPermissions(
		UserCredentials userCredentials,
		boolean includeExpired)
	throws WebADEException;

	/**
	 * Returns a WebADEUserInfo object that is populated with the specified user's
	 * id, subjectName, identityTypeCode, and specified user's authentication 
	 * source.  The user's extended name information is also retrieved.  If
	 * user is a government or business partner, then their organizations are also
	 * retrieved.  Citizen users will have their demographic information retrieved.
	 * 
	 * @param userCredentials The user to load the information for.
	 * @return The populated WebADEUserInfo instance.
	 * @throws WebADEException If an error occurrs.
	 */
	WebADEUserInfo getWebADEUserInfo(UserCredentials userCredentials)
		throws WebADEException;
	/**
	 * Same as the one-argument form, with includeExpired controlling whether expired entries are
	 * also returned.
	 */
	WebADEUserInfo getWebADEUserInfo(UserCredentials userCredentials, boolean includeExpired)
		throws WebADEException;

	/**
	 * Returns the metadata describing which user search fields findWebADEUsers can take; the list
	 * is untyped, so callers must cast its elements.
	 */
	List getUserSearchMetadata();
	/**
	 * Returns the users that match the specified search criteria.
	 * 
	 * @param userSearchObject The search criteria for retrieving the users.
	 * @return An array containing the user info of all users matching the 
	 * search criteria.
	 * @throws WebADEException If an error occurrs.
	 */
	WebADEUserInfo[] findWebADEUsers(
		UserSearchObject userSearchObject)
		throws WebADEException;

	/**
	 * Retrieves the specified electronic agreement.  The history of 
	 * the agreement is also retrieved.
	 * 
	 * @param agreementCode The code of the electronic agreement.
	 * @return The specified electronic agreement.  null if there is no agreement 
	 * with the specified agreement code.
	 * @throws WebADEException If an unknown data access error occurrs.
	 */
	ElectronicAgreement getElectronicAgreement(String agreementCode)
		throws WebADEException;

	/**
	 * Determines if the specified user has accepted the specified agreement code.
	 * 
	 * @param userCredentials The user whose accepted agreement should be checked.
	 * @param agreementCode The agreement code.
	 * @return true if the agreement has been accepted. false otherwise.
	 * @throws WebADEException If an error occurrs accessing the datastore.
	 */
	boolean hasUserAcceptedAgreement(
		UserCredentials userCredentials,
		String agreementCode)
		throws WebADEException;

	/**
	 * Sets whether or not the specified user has accepted the specified agreement code.
	 * 
	 * @param userCredentials The user credentials whose accepted agreement should be checked.
	 * @param agreementCode The agreement code.
	 * @param hasAccepted Set to true to mark the agreement as accepted by the user.
	 * @throws WebADEException If an error occurrs accessing the datastore.
	 */
	void setUserAcceptedAgreement(
		UserCredentials userCredentials,
		String agreementCode,
		boolean hasAccepted)
		throws WebADEException;

	/**
	 * Returns a search object describing the organization search fields, for use with
	 * findOrganizations.
	 */
	OrganizationSearchObject getOrganizationSearchMetadata();
	/**
	 * Loads one organization by its numeric id.
	 */
	Organization loadOrganization(long organizationId)
		throws WebADEException;
	/**
	 * Returns an untyped list of the organizations matching the search object.
	 */
	List findOrganizations(OrganizationSearchObject organizationSearchObject)
		throws WebADEException;

	/**
	 * Determines if the user is a member of any of the other groups GUIDs.
	 * The other groups GUIDs can belong to groups or roles.  Nested e-groups will
	 * return true.  Only exact GUID matches are examined.  No wildcards here!
	 * 
	 * @param userCredentials The user to check.
	 * @param otherGroupGUIDs The groups or roles GUIDs to check.
	 * @return A list of GUIDs from otherGroupGUIDs that contain the user.
	 * @throws WebADEException If an error occurrs accesing the datastore.
	 */
	GUID [] isUserInGroups(
		UserCredentials userCredentials,
		GUID[] otherGroupGUIDs)
		throws WebADEException;

	/**
	 * Should be checked before getAuthorizedUsers, which throws
	 * IndeterminateAuthorizationsException when the role and org unit hold e-groups that cannot be
	 * resolved to users.
	 */
	boolean hasIndeterminateAuthorizations(
		Role role,
		Organization organization)
		throws WebADEException;

	/**
	 * Returns an array of UserCredential objects that are authorized for the specified
	 * role and the optional organization.  This method also searches all nested e-groups
	 * belonging to the role where additional granted authorization might exist.  If any
	 * exist that cannot be resolved to users, then an IndeterminateAuthorizationException
	 * is thrown.  Call <code>hasIndeterminateAuthorizations</code> to test for this condition
	 * before performing any authorization queries.
	 * 
	 * @param role The role to search for authorizations.
	 * @param organization The org unit of the authorization.  If this
	 * parameter is null, then the search also looks for authorizations granted "across all
	 * org units".
	 * @param includingExpired If true then authorizations that
	 * have expired (ended due date) are included in the results.  Authorizations that
	 * have not yet started (start date) are also included in the results.
	 * @param ignoreIndeterminateAuthorizationsErrors If true then the e-groups that cannot be
	 * resolved to users are left out (and logged) instead of the exception being thrown.
	 * @return An array of UserCredential object instances.
	 * @throws IndeterminateAuthorizationsException If there are one or more e-groups in the role - org
	 * unit auth list where the e-group is not a GUID.
	 * @throws WebADEException If any other checked exception occurrs.
	 */
	UserCredentials[] getAuthorizedUsers(
		Role role,
		Organization organization,
		boolean includingExpired,
		boolean ignoreIndeterminateAuthorizationsErrors)
		throws IndeterminateAuthorizationsException,
		WebADEException;

	/**
	 * Shutdown the datastore, meaning that all internal resources are released.
	 * 
	 * @throws SecurityException If the calling instance does not have 
	 * permission to shutdown the datastore.  Only internal WebADE instances are
	 * permitted to call this method.
	 */
	void shutdown()
		throws SecurityException;


	/**
	 *@deprecated Use <code>getUserPreferences(UserCredentials)</code>.
	 */
	public Preferences getUserPreferences(long userId) throws WebADEException; 
	/**
	 *@deprecated Use <code>getUsersByRole(Role role)</code>.
	 */
	public User[] getUsersByRole(String roleName) throws WebADEException; 
	/**
	 *@deprecated Use <code>getUsersByOrganization(Organization organization)</code>.
	 */
	public User[] getUsersByOrganization(long orgId) throws WebADEException; 
	/**
	 *@deprecated Use <code>getUsersByRoleAndOrganization(Role role, Organization org)</code>.
	 */
	public User[] getUsersByRoleAndOrganization(String roleName, long orgId) throws WebADEException; 
	/**
	 *@deprecated Use <code>getWebADEUserInfo(UserCredentials)</code>.
	 */
	public User getUserById(String userId) throws WebADEException; 
	/**
	 *@deprecated Use <code>getWebADEUserInfo(UserCredentials)</code>.
	 */
	public User getUserByGUID(String guid) throws WebADEException; 
	
	/**
	 * Returns the metadata for group searches, in the same untyped form as the user search
	 * metadata.
	 */
	List getGroupSearchMetadata();
	/**
	 * @see  Use <code>isUserInGroups(UserCredentials,GUID[])</code>
	 */
	public Group getGroupByGUID(String guid) throws WebADEException;

	/**
	 * @deprecated Use <code>isUserInGroups(UserCredentials,GUID[])</code>
	 */
	public List findGroups(GroupSearchObject groupSearchObj) throws WebADEException;

	/**
	 * @deprecated Use <code>isUserInGroups(UserCredentials,GUID[])</code>
	 */
	public String[] isUserInGroups(User user, String [] otherGroupGUIDs) throws WebADEException; 

	/**
	 * Older User-based overload of getUserDefaultOrganization(UserCredentials).
	 */
	public Organization getUserDefaultOrganization(User user) throws WebADEException; 
	/**
	 * Older User-based overload of setUserDefaultOrganization(UserCredentials, Organization).
	 */
	public void setUserDefaultOrganization(User user, Organization org) throws WebADEException; 

	/**
	 * Older User-based search; findWebADEUsers returns WebADEUserInfo instances for the same
	 * search object.
	 */
	public List findUsers(UserSearchObject userSearchObj) throws WebADEException; 

	/**
	 *@deprecated Use <code>hasUserAcceptedAgreement(UserCredentials, String)</code>.
	 */
	public boolean hasUserAcceptedAgreement(User user, String agreemdentCode) throws WebADEException; 
	/**
	 *@deprecated Use <code>setUserAcceptedAgreement(UserCredentials, String, boolean)</code>.
	 */
	public void setUserAcceptedAgreement(User user,
										String agreemdentCode,
										boolean hasAccepted) throws WebADEException; 
}
