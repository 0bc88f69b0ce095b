package ca.bc.gov.webade;

import ca.bc.gov.webade.management.ApplicationManager;
import ca.bc.gov.webade.preferences.WebADEPreferences;
import ca.bc.gov.webade.user.GUID;
import ca.bc.gov.webade.user.UserCredentials;
import ca.bc.gov.webade.user.WebADEUserInfo;
import ca.bc.gov.webade.user.WebADEUserPermissions;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * One WebADE application: its preferences, users, permissions, organizations,
 * agreements, groups, extensions and role-scoped database connections. The web
 * layer, the extension factory and the extensions reach the application only
 * through this interface.
 */
public interface Application {

    /**
     * Hydrates the application preferences for the current application; null if they could not be
     * loaded.
     */
    public Preferences getApplicationPreferences();

    /**
     * Hydrates the application preferences for the WebADE application being accessed and returns
     * the results as the WebADEPreferences type.
     */
    public WebADEPreferences getWebADEApplicationPreferences() throws WebADEException;

    /**
     * Hydrates the global preferences for the current application and returns the results as the
     * Preferences type.
     */
    public Preferences getGlobalPreferences() throws WebADEException;

    /**
     * Hydrates the global preferences for the WebADE and returns the results as the
     * WebADEPreferences type.
     */
    public WebADEPreferences getWebADEGlobalPreferences() throws WebADEException;

    /**
     * Returns the application code which represents the application which is running against the
     * Application object.
     */
    public String getApplicationCode();

    /**
     * Returns the application environment which represents the Java environment which is running
     * against the Application object.
     */
    public String getApplicationEnvironment();

    /**
     * Gets the AppRoles instance available to the current Application instance.
     */
    public AppRoles getRoles();

    /**
     * Returns the WebADE permissions list for the public user IDIR.
     */
    public WebADEUserPermissions getPublicWebADEPermissions() throws WebADEException;

    /**
     * Returns the WebADE permissions list for the given user credentials.
     */
    public WebADEUserPermissions getWebADEUserPermissions(UserCredentials userCredentials) throws WebADEException;

    /**
     * Returns the WebADE permissions list for the given user credentials.
     */
    public WebADEUserPermissions getWebADEUserPermissions(UserCredentials userCredentials, boolean ignoreSessionCache) throws WebADEException;

    /**
     * Returns a WebADEUserInfo object loaded for the given userCredentials object.
     */
    public WebADEUserInfo getWebADEUserInfo(UserCredentials userCredentials) throws WebADEException;

    /**
     * Returns a WebADEUserInfo object loaded for the given userCredentials object.
     */
    public WebADEUserInfo getWebADEUserInfo(UserCredentials userCredentials, boolean ignoreSessionCache) throws WebADEException;

    /**
     * Retrieves a List of WebADEUserInfo objects which are the result of the given search criteria
     * of the given UserSearchObject instance.
     */
    public WebADEUserInfo[] findWebADEUsers(UserSearchObject searchObject) throws WebADEException;

    /**
     * Returns the default organization instance which is associated with the given user credentials
     * object.
     */
    public Organization getUserDefaultOrganization(UserCredentials userCredentials) throws WebADEException;

    /**
     * Returns a Preferences object for the user based on the given user info object.
     */
    public Preferences getUserPreferences(UserCredentials targetUserCredentials) throws WebADEException;

    /**
     * Returns a WebADEPreferences object for the user based on the given user info object.
     */
    public WebADEPreferences getWebADEUserPreferences(UserCredentials targetUserCredentials) throws WebADEException;

    /**
     * Returns a WebADEPreferences object for the target user based on the given user info.
     */
    public WebADEPreferences saveWebADEUserPreferences(UserCredentials targetUserCredentials, WebADEPreferences preferences) throws WebADEException;

    /**
     * Returns true if the current user has accepted the agreement.
     */
    public boolean hasUserAcceptedAgreement(UserCredentials userCredentials, String agreementName) throws WebADEException;

    /**
     * Indicates whether or not the given user is a member of the specified group.
     */
    public boolean isUserInGroup(UserCredentials userCredentials, GUID groupGuid) throws WebADEException;

    /**
     * Returns all groups from the list of target groups for which the given user is a member.
     */
    public GUID[] isUserInGroups(UserCredentials userCredentials, GUID[] groupGuids) throws WebADEException;

    /**
     * Sets the user has agreed flag to the true state if agreeFlag is true or the false state if
     * the same flag is false.
     */
    public void setUserAcceptedAgreement(UserCredentials userCredentials, String agreementName, boolean agreeFlag) throws WebADEException;

    /**
     * Sets the user's default organization.
     */
    public void setUserDefaultOrganization(UserCredentials userCredentials, Organization organization) throws WebADEException;

    /**
     * Returns a list of UserSearchMetadata elements which represents the search meta data for the
     * UserSearchObject for the search criteria which is supported by this user directory.
     */
    public List getUserSearchMetadata();

    /**
     * Returns an ElectronicAgreement instance which represents the stored agreement object for the
     * given agreement name.
     */
    public ElectronicAgreement getElectronicAgreement(String agreementName) throws WebADEException;

    /**
     * Returns an organization object for the given organization id.
     */
    public Organization getOrganizationById(long organizationId) throws WebADEException;

    /**
     * Returns the OrganizationSearchObject for this user directory represented by this application
     * object.
     */
    public OrganizationSearchObject getOrganizationSearchMetadata();

    /**
     * Returns a list of Organizations as a List type from the given search object's parameters.
     */
    public List findOrganizations(OrganizationSearchObject searchObject) throws WebADEException;

    /**
     * Registers a WebADE extension with this Application object.
     */
    public void registerWebADEExtension(WebADEExtension extension) throws WebADEExtensionException;

    /**
     * Unregisters an extension from the Application object.
     */
    public void unregisterWebADEExtension(WebADEExtension extension);

    /**
     * Fetches the Extension instance with the given class name.
     */
    public WebADEExtension getWebADEExtension(String className);

    /**
     * Fetches the Extension instance with the given class object.
     */
    public WebADEExtension getWebADEExtension(Class classObject);

    /**
     * Returns a flag that indicates whether the application is disabled.
     */
    public boolean isDisabled() throws WebADEException;

    /**
     * Sets the enabled state of this Application.
     */
    public void setDisabled(boolean disable) throws WebADEException;

    /**
     * Returns a Java sql connection to the database of the given role, for a user who holds it.
     */
    public Connection getConnection(WebADEUserPermissions userAuthorizations, Role role) throws WebADEException, SQLException;

    /**
     * Returns a Java sql connection for the given action parameter.
     */
    public Connection getConnectionByAction(WebADEUserPermissions userAuthorizations, Action action) throws WebADEException, SQLException;

    /**
     * Returns a Java sql connection for the given action name parameter.
     */
    public Connection getConnectionByAction(WebADEUserPermissions userAuthorizations, String actionName) throws WebADEException, SQLException;

    /**
     * Returns a Java sql connection for the given priviledged action.
     */
    public Connection getConnectionByPriviledgedAction(Action action) throws WebADEException, SQLException;

    /**
     * Returns a priviledged java sql connection for the given action name parameter.
     */
    public Connection getConnectionByPriviledgedAction(String actionName) throws WebADEException, SQLException;

    /**
     * Gets the application manager interface implementation to be used to manage this application.
     */
    public ApplicationManager getApplicationManager();

    /**
     * Indicates whether or not the given role has indeterminate authorizations.
     */
    public boolean hasIndeterminateAuthorizations(Role role) throws WebADEException;

    /**
     * Indicates whether or not the given organization has indeterminate authorizations.
     */
    public boolean hasIndeterminateAuthorizations(Organization organization) throws WebADEException;

    /**
     * Indicates whether or not the given role and organization has indeterminate authorizations.
     */
    public boolean hasIndeterminateAuthorizations(Role role, Organization organization) throws WebADEException;

    /**
     * Gets a list of users that have the given role.
     */
    public UserCredentials[] getAuthorizedUsers(Role role) throws IndeterminateAuthorizationsException, WebADEException;

    /**
     * Gets a list of users that have the given role.
     */
    public UserCredentials[] getAuthorizedUsers(Role role, boolean ignoreIndeterminateAuthorizationsErrors) throws IndeterminateAuthorizationsException, WebADEException;

    /**
     * Gets a list of users that work in the given organization.
     */
    public UserCredentials[] getAuthorizedUsers(Organization organization) throws IndeterminateAuthorizationsException, WebADEException;

    /**
     * Gets a list of users that work in the given organization.
     */
    public UserCredentials[] getAuthorizedUsers(Organization organization, boolean ignoreIndeterminateAuthorizationsErrors) throws IndeterminateAuthorizationsException, WebADEException;

    /**
     * Gets a list of users that have the given role and that work in the given organization.
     */
    public UserCredentials[] getAuthorizedUsers(Role role, Organization organization) throws WebADEException;

    /**
     * Gets a list of users that have the given role and that work in the given organization.
     */
    public UserCredentials[] getAuthorizedUsers(Role role, Organization organization, boolean ignoreIndeterminateAuthorizationsErrors) throws IndeterminateAuthorizationsException, WebADEException;

    /**
     * Shuts down the registered extensions, the connection pools and the datastore; only the web
     * application's context listener may call it.
     */
    public void shutdown() throws SecurityException;

    /**
     * Forwards the call to the shutdown method.
     */
    public void dispose();

    /**
     * Fetches the user object whose EUser id matches the given parameter.
     */
    public User getUserByEUserId(long euserId) throws WebADEException;

    /**
     * Returns a Preferences object for the user based on the given user object.
     */
    public Preferences getUserPreferences(User targetUser) throws WebADEException;

    /**
     * Returns the fully populated anonymous user instance.
     */
    public User getAnonymousUser() throws WebADEException;

    /**
     * Indicates whether the given user is the anonymous user of the application.
     */
    public boolean isAnonymousUser(User user) throws WebADEException;

    /**
     * Gets a User by GUID.
     */
    public User getUserByGUID(String guid) throws WebADEException;

    /**
     * Gets a User by his user id.
     */
    public User getUserByUserId(String userId) throws WebADEException;

    /**
     * Gets a list of users that have the given role.
     */
    public User[] getUsersByRole(Role role) throws WebADEException;

    /**
     * Gets a list of users that work in the given organization.
     */
    public User[] getUsersByOrganization(Organization organization) throws WebADEException;

    /**
     * Gets a list of users that work in the given organization.
     */
    public User[] getUsersByRoleAndOrganization(Role role, Organization organization) throws WebADEException;

    /**
     * Indicates whether or not the given user is a member of the specified group.
     */
    public boolean isUserInGroup(User user, String groupGuid) throws WebADEException;

    /**
     * Returns all groups from the list of target groups for which the given user is a member.
     */
    public String[] isUserInGroups(User user, String[] groupGuids) throws WebADEException;

    /**
     * Retrieves a List of User objects which are the result of the given search criteria of the
     * given UserSearchObject instance.
     */
    public List findUsers(UserSearchObject searchObject) throws WebADEException;

    /**
     * Gets a group by its GUID.
     */
    public Group getGroupByGUID(String guid) throws WebADEException;

    /**
     * Returns a list of GroupSearchMetadata elements which represents the search meta data for the
     * GroupSearchObject for the search criteria which is supported by this user directory.
     */
    public List getGroupSearchMetadata();

    /**
     * Retrieves a List of Group objects which are the result of the given search criteria of the
     * given GroupSearchObject instance.
     */
    public List findGroups(GroupSearchObject searchObject) throws WebADEException;

    /**
     * Returns true if the current user has accepted the agreement.
     */
    public boolean hasUserAcceptedAgreement(User user, String agreementName) throws WebADEException;

    /**
     * Sets the user has accepted agreement flag to the true state if agreeFlag is true or the false
     * state if the same flag is false.
     */
    public void setUserAcceptedAgreement(User user, String agreementName, boolean agreeFlag) throws WebADEException;

    /**
     * Returns an Organization instance which represents the persisted default organization value
     * for the given user.
     */
    public Organization getUserDefaultOrganization(User user) throws WebADEException;

    /**
     * Convenience method used to set the user's default organization into their WebADE directory
     * entry.
     */
    public void setUserDefaultOrganization(User user, Organization organization) throws WebADEException;

    /**
     * Returns a java sql connection for the given role parameter.
     */
    public Connection getConnection(User user, Role role) throws WebADEException, SQLException;

    /**
     * Returns a Java sql connection for the given action name parameter.
     */
    public Connection getConnectionByAction(User user, String actionName) throws WebADEException, SQLException;
}
