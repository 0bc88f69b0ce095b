package ca.bc.gov.webade;

import ca.bc.gov.webade.config.ApplicationConfig;
import ca.bc.gov.webade.config.ManagementSettings;
import ca.bc.gov.webade.dbpool.ConnectionPoolInitializationException;
import ca.bc.gov.webade.dbpool.WebADEConnectionCache;
import ca.bc.gov.webade.management.ApplicationManager;
import ca.bc.gov.webade.preferences.WebADEPreference;
import ca.bc.gov.webade.preferences.WebADEPreferences;
import ca.bc.gov.webade.security.SecurityUtils;
import ca.bc.gov.webade.user.GUID;
import ca.bc.gov.webade.user.UserCredentials;
import ca.bc.gov.webade.user.WebADEUserInfo;
import ca.bc.gov.webade.user.WebADEUserPermissions;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The is the main entry point into the WebADE API
 *
 */
public final class WebADEDatabaseApplication implements Application, Serializable {


    //============================= Constants =================================
    public static final String WEBADE_MBEAN_DOMAIN = "WebADE";


    //=========================== Instance Variables ==========================
    private static final long serialVersionUID = 3257283638914724147L;
    /* AUTHORIZED_SHUTDOWN_CLASS is used to assure that only the WebADEServletContextListener
     * object can call this application's shutdown() method.
     */
    private static final String AUTHORIZED_SHUTDOWN_CLASS =
            "ca.bc.gov.webade.j2ee.WebADEServletContextListener";
    private static final Log log = LogFactory.getLog(WebADEDatabaseApplication.class);
    /**
     * Extensions, the manager and the pools are transient, so a deserialised instance has these
     * fields null and cannot use them.
     */
    private transient ArrayList extensionList = new ArrayList();
    private transient ApplicationManager manager = null;
    private transient AppConnections appConn = new AppConnections();
    private WebADEDatastore datastore;
    private AppRoles roles;
    private boolean shutdown = false;
    private User anonymousUser;

    //============================ Constructor(s) =============================
    
    protected WebADEDatabaseApplication(WebADEDatastore datastore) throws WebADEException {
        this(datastore, true);
    }
    
    /**
     * Constructor.
     * 
     * @param datastore The WebADE datastore to use.
     * @param loadExtensions The load extensions switch.
     * @throws WebADEException If an error occurs during initialization.
     */
    protected WebADEDatabaseApplication(WebADEDatastore datastore, boolean loadExtensions)
    throws WebADEException {
        try {
            init(datastore, loadExtensions);
        } catch (WebADEException e) {
            // A start that fails after the pools exist closes them.
            this.appConn.dispose();
            this.datastore.shutdown();
            throw e;
        }
    }


    //============================== Methods ==================================

    
    //*** NON-SECURITY RELATED METHODS THAT REQUIRE NO AUTHORIZATION. ***


    /**
     * Hydrates the application preferences for the current application and returns
     * the results as the Preferences type.
     *
     * @return a Preferences object that represents the application preferences or
     *      null if an error occurred during loading the preferences.
     */
    public Preferences getApplicationPreferences() {
        // Failures are logged and turned into a null return, unlike the other preference getters,
        // which throw.
        Preferences prefs = null;

        try {
            prefs = this.datastore.getApplicationPreferences();
            
        } catch (WebADEException e) {
            log.error("Error occurred while loading application prefrences.", e);
        }

        return prefs;
    }

    /**
     * Hydrates the application preferences for the WebADE application being accessed and returns
     * the results as the WebADEPreferences type.
     *
     * @return a WebADEPreferences object that represents the application preferences.
     * @throws WebADEException If an error occurred during the fetching the preferences service
     *      from the service cache or an error occurred when loading the preferences.
     */
    public WebADEPreferences getWebADEApplicationPreferences() throws WebADEException {
        return this.datastore.getWebADEApplicationPreferences();
    }

    /**
     * Hydrates the global preferences for the current application and returns
     * the results as the Preferences type.
     *
     * @return a Preferences object that represents the global application preferences.
     * @throws WebADEException If an error occurred when loading the preferences.         
     */
    public Preferences getGlobalPreferences() throws WebADEException {
    	return this.datastore.getGlobalPreferences();
    }
    
    /**
     * Hydrates the global preferences for the WebADE and returns
     * the results as the WebADEPreferences type.
     *
     * @return a WebADEPreferences object that represents the global application preferences.
     * @throws WebADEException If an error occurred during the fetching the preferences service
     *      from the service cache or an error occurred when loading the preferences.
     */
    public WebADEPreferences getWebADEGlobalPreferences() throws WebADEException {
    	return this.datastore.getWebADEGlobalPreferences();
    }
    
    /**
     * Returns the application code which represents the application which is
     * running against the Application object.
     *
     * @return The application code, i.e. 'webade'
     */
    public String getApplicationCode() {
        return this.datastore.getApplicationCode();
    }

    /**
     * Returns the application environment which represents the Java environment which is
     * running against the Application object.
     * 
     * @return A String object with either prod, test or dev as the value.
     */
    public String getApplicationEnvironment() {
        return this.datastore.getJavaEnvironment();
    }

    /**
     * Gets the AppRoles instance available to the current Application
     * instance.
     *
     * @return the AppRoles object reference.
     */
    public AppRoles getRoles() {
        return this.roles;
    }


    /**
     * Returns the WebADE permissions list for the public user IDIR.  Useful for determining guest
     * level permissions.
     *
     * @return a WebADEUserPermissions instance for the User user id.
     * @throws WebADEException If an error occurred connecting to the user
     *      directory.
     */
    public WebADEUserPermissions getPublicWebADEPermissions()
            throws WebADEException {
        return this.datastore.getPublicWebADEPermissions();
    }


    /**
     * Returns the WebADE permissions list for the given user credentials.
     *
     * @param userCredentials the user credentials object representing the user's
     *      idir user id and the guid.
     * @return a WebADEUserPermissions instance for the User user id.
     * @throws WebADEException If an error occurred connecting to the user
     *      directory.
     */
    public WebADEUserPermissions getWebADEUserPermissions(UserCredentials userCredentials)
            throws WebADEException {
        return this.datastore.getWebADEUserPermissions(userCredentials, false);
    }


    /**
     * Returns the WebADE permissions list for the given user credentials.
     *
     * @param userCredentials the user credentials object representing the user's
     *      idir user id and the guid.
     * @param ignoreSessionCache true signifies to fetch the updated version of the
     *      user permissions data.
     * @return a WebADEUserPermissions instance for the User user id.
     * @throws WebADEException If an error occurred connecting to the user
     *      directory.
     */
    public WebADEUserPermissions getWebADEUserPermissions(UserCredentials userCredentials,
            boolean ignoreSessionCache)
            throws WebADEException {
        return this.datastore.getWebADEUserPermissions(userCredentials, false);
    }

    /**
     * Returns a WebADEUserInfo object loaded for the given userCredentials object.
     *
     * @param userCredentials the object which represents the user of interest.
     * @return a populated WebADEUserInfo instance, or null if the user could not
     *      be found in the directory.
     * @throws WebADEException If an error occurred connecting to the user
     *      directory.
     */
    public WebADEUserInfo getWebADEUserInfo(UserCredentials userCredentials)
            throws WebADEException {
        return this.datastore.getWebADEUserInfo(userCredentials, false);
    }


    /**
     * Returns a WebADEUserInfo object loaded for the given userCredentials object.
     *
     * @param userCredentials the object which represents the user of interest.
     * @param ignoreSessionCache true signifies to fetch the updated version of the
     *      user permissions data.
     * @return a populated WebADEUserInfo instance, or null if the user could not
     *      be found in the directory.
     * @throws WebADEException If an error occurred connecting to the user
     *      directory.
     */
    public WebADEUserInfo getWebADEUserInfo(UserCredentials userCredentials,
            boolean ignoreSessionCache)
            throws WebADEException {
        return this.datastore.getWebADEUserInfo(userCredentials, false);
    }


    /**
     * Retrieves a List of WebADEUserInfo objects which are the result of the
     * given search criteria of the given UserSearchObject instance.
     *
     * @param searchObject the object containing the search parameters.
     * @return an array of UserCredentials objects which represent the User objects
     *      in the application directory which match the given search object.
     * @throws WebADEException If an error occurred searching the user directory.
     */
    public WebADEUserInfo[] findWebADEUsers(UserSearchObject searchObject)
            throws WebADEException {
        return this.datastore.findWebADEUsers(searchObject);
    }


    /**
     * Returns the default organization instance which is associated with the given
     * user credentials object.
     *
     * @param userCredentials the UserCredentials instance that is associated to the
     *      users default organization.
     * @return an Organization instance which is the default organization for the
     *      given IDIR User, or null if the default organization is not set.
     * @throws WebADEException If an error occurred looking up the default organization
     *      for the IDIR user.
     */
    public Organization getUserDefaultOrganization(UserCredentials userCredentials)
            throws WebADEException {
        return this.datastore.getUserDefaultOrganization(userCredentials);
    }


    /**
     * Returns a Preferences object for the user based on the given user info object.
     *
     * @param targetUserCredentials the UserCredentials which represent the source user whose
     *      preferences will be loaded and returned.
     * @return a Preferences object populated with a copy of the user preferences, or a Preferences
     *      instance of no node for the given user id, if no preferences are found for the user.
     * @throws WebADEException if an error occurred loading the preferences.
     */
    public Preferences getUserPreferences(UserCredentials targetUserCredentials)
            throws WebADEException {
        return this.datastore.getUserPreferences(targetUserCredentials);
    }


    /**
     * Returns a WebADEPreferences object for the user based on the given user info object.
     *
     * @param targetUserCredentials the UserCredentials which represent the source user whose
     *      preferences will be loaded and returned.
     * @return a WebADEPreferences object populated with a copy of the user preferences, that
     *      represents the application state for the user, or null if no preferences are
     *      found for the user.
     * @throws WebADEException if an error occurred loading the preferences.
     */
    public WebADEPreferences getWebADEUserPreferences(UserCredentials targetUserCredentials)
            throws WebADEException {
        return this.datastore.getWebADEUserPreferences(targetUserCredentials);
    }


    /**
     * Returns a WebADEPreferences object for the target user based on the given user info.
     *
     * @param targetUserCredentials the UserCredentials object for the target user.  This will have
     *      to contain the user's userid as minimum.
     * @param preferences the WebADEPreferences object to persist for the given user.
     * @return a web ade preferences object representing the saved preferences.
     * @throws WebADEException if an error occurs saving the preferences file.
     */
    public WebADEPreferences saveWebADEUserPreferences(UserCredentials targetUserCredentials,
            WebADEPreferences preferences) throws WebADEException {
        return this.datastore.saveWebADEUserPreferences(targetUserCredentials, preferences);
    }


    /**
     * Returns true if the current user has accepted the agreement.
     *
     * @param userCredentials the user credentials object for the requested user.
     * @param agreementName the name of the agreement.
     * @return true if the user has accepted the agreement.
     * @throws WebADEException if an error occurred accessing the agreement data.
     */
    public boolean hasUserAcceptedAgreement(UserCredentials userCredentials, String agreementName)
            throws WebADEException {
        return this.datastore.hasUserAcceptedAgreement(userCredentials, agreementName);
    }
    
    /**
     * Indicates whether or not the given user is a member of the specified group.  If 
     * the given user is in the group then true is returned, otherwise false is returned.
     * 
     * <p>
     * Note that a null UserCredentials object can be provided in order to check the public
     * 'IDIR\Guest' user of the user store.
     * </p>
     * 
     * @param userCredentials the UserCredentials object representing the user whose relationship to 
     *         the given group is to be checked.
     * @param groupGuid the GUID value of the group to be checked for membership.
     * @return true if the given user is a member of the specified group or false if the user is not
     *         a member of the group. 
     * @throws WebADEException If an error occurred during the execution of the operation or
     *         if a WebADE connection pool cannot be obtained.
     */
    public boolean isUserInGroup(UserCredentials userCredentials, GUID groupGuid)
            throws WebADEException {
        // Membership is confirmed only when exactly one GUID comes back and it equals the
        // requested one.
        GUID[] groups = isUserInGroups(userCredentials, new GUID[] { groupGuid });
        return groups.length == 1 && groups[0].equals(groupGuid);
    }
    
    /**
     * Returns all groups from the list of target groups for which the given user is a
     * member.  If the given user is not a member of any of the given groups then an
     * empty List object is returned.
     * 
     * <p>
     * Note that a null UserCredentials object can be provided in order to check the public
     * 'IDIR\Guest' user of the user store.
     * </p>
     * 
     * @param userCredentials the UserCredentials object representing the user whose relationship
     *        to the given groups is to be checked.
     * @param groupGuids the GUID values of the groups to be checked for membership.
     * @return an array of GUID objects for the groups which the user is a member of or an
     *         empty array if none.
     * @throws WebADEException If an error occurred during the execution of the operation or
     *         if a WebADE connection pool cannot be obtained.
     */
    public GUID[] isUserInGroups(UserCredentials userCredentials, GUID[] groupGuids) 
            throws WebADEException {
        return this.datastore.isUserInGroups(userCredentials, groupGuids);
    }

    /**
     * Sets the user has agreed flag to the true state if agreeFlag is true or the false
     * state if the same flag is false.
     *
     * @param userCredentials the user credentials object for the user to set the agreement flag.
     * @param agreementName the unique name of the agreement as specified in the application.
     * @param agreeFlag true if the user has agreed to the agreement, false if the user has not
     *      agreed to the agreement.
     * @throws WebADEException If an error occurred setting the agreement flag which most likely
     *      means that an error occurred updating the backend data store.
     */
    public void setUserAcceptedAgreement(UserCredentials userCredentials, String agreementName,
            boolean agreeFlag) throws WebADEException {
        this.datastore.setUserAcceptedAgreement(userCredentials, agreementName, agreeFlag);
    }


    /**
     * Setser the user's default organization.
     *
     * @param userCredentials the user credentials of the organization to associate to the IDIR user
     * @param organization the organization object representing the default organization for the
     *      IDIR user.
     * @throws WebADEException if an error occurrs while setting the user's default organization.
     */
    public void setUserDefaultOrganization(UserCredentials userCredentials,
            Organization organization)
            throws WebADEException {
        this.datastore.setUserDefaultOrganization(userCredentials, organization);
    }


    /**
     * Returns a list of UserSearchMetadata elements which represents the search meta data for the
     * UserSearchObject for the search criteria which is supported by this user directory.
     *
     * @return a list of search metadata objects.
     */
    public List getUserSearchMetadata() {
        return this.datastore.getUserSearchMetadata();
    }

    /**
     * Returns an ElectronicAgreement instance which represents the stored agreement object for the
     * given agreement name.
     *
     * @param agreementName the unique agreement name.
     * @return an ElectronicAgreement instance, or null if no agreement with the given name exists
     * @throws WebADEException If an error occurred loading the agreement from the user directory.
     */
    public ElectronicAgreement getElectronicAgreement(String agreementName)
            throws WebADEException {
        return this.datastore.getElectronicAgreement(agreementName);
    }


    /**
     * Returns an organization object for the given organization id.
     *
     * @param organizationId the unique id of the organization
     * @return an Organization object representing the organization or null if the organization
     *      could not be found in the organization directory.
     * @throws WebADEException If an error occurred loading the organization.
     */
    public Organization getOrganizationById(long organizationId) throws WebADEException {
        return this.datastore.loadOrganization(organizationId);
    }


    /**
     * Returns the OrganizationSearchObject for this user directory represented by this application
     * object.
     *
     * @return an OrganizationSearchObject instance which represents the meta data for the org.
     */
    public OrganizationSearchObject getOrganizationSearchMetadata() {
        return this.datastore.getOrganizationSearchMetadata();
    }


    /**
     * Returns a list of Organizations as a List type from the given search object's
     * parameters.
     *
     * @param searchObject the object which represents the search criteria.
     * @return a list of Organization objects or an empty list if no matches were found.
     * @throws WebADEException If an error occurred while loading the search data.
     */
    public List findOrganizations(OrganizationSearchObject searchObject) throws WebADEException {
        return this.datastore.findOrganizations(searchObject);
    }

    /**
     * Registers a WebADE extension with this Application object.
     * 
     * @param extension The object instance that represents the extension.
     * @throws WebADEExtensionException If the extension parameter is invalid.
     */
    public void registerWebADEExtension(WebADEExtension extension)
            throws WebADEExtensionException {
        
        if (extension == null) {
            throw new WebADEExtensionException("Given extension object is null");
        }

        // Duplicates are detected by class name, not by identity, so a second instance of the same
        // class is rejected even if it is a different object.
        Iterator i = this.extensionList.iterator();
        while (i.hasNext()) {
            Object current = i.next();
            if (current.getClass().getName().equals(extension.getClass().getName())) {
                throw new WebADEExtensionException("An instance of the given extension class is "
                        + "already registered with the application");
            }
        }

        // The extension is added to the list before setOwningApplication, so if that call throws,
        // the extension stays registered.
        this.extensionList.add(extension);
        extension.setOwningApplication(this);
        // Only the database datastore exposes a connection proxy; with any other datastore the
        // extension is registered without one.
        if(this.datastore instanceof WebADEDatabaseDatastore)
        	extension.setADEConnectionProxy(((WebADEDatabaseDatastore)this.datastore).getConnectionProxy());
        
    }

    /**
     * Unregisters an extension from the Application object.
     * 
     * @param extension The callback implementation object from which to unregister 
     *      the extension.
     */
    public void unregisterWebADEExtension(WebADEExtension extension) {
        
        if (extension != null) {
            // Removal uses the extension's equals, not its class name, so only an instance equal
            // to a registered one is removed.
            this.extensionList.remove(extension);
        }
    }
    
    /**
     * Fetches the Extension instance with the given class name.
     * 
     * @param className The string containing the fully qualified class name.  If
     *      the value is null, null is returned.
     * @return a WebADEExtension object or null if no extension with the given class name is
     *      registered with the application.
     */
    public WebADEExtension getWebADEExtension(String className) {
    	WebADEExtension extension = null;

        Iterator i = this.extensionList.iterator();
        while (i.hasNext()) {
            Object current = i.next();
            // A null className matches nothing because equals(null) is false, which gives the
            // documented null result.
            if (current.getClass().getName().equals(className)) {
                extension = (WebADEExtension) current;
                break;
            }
        }

        return extension;
    }

    /**
     * Fetches the Extension instance with the given class object.
     * 
     * @param classObject The Class object representing the Extension class requested.
     * @return a WebADEExtension object or null if no extension with the given class is
     *      registered with the application.
     */
    public WebADEExtension getWebADEExtension(Class classObject) {
        // Throws NullPointerException when classObject is null, unlike the String overload.
        return getWebADEExtension(classObject.getName());
    }

    /**
     * Returns a flag that indicates whether the application is disabled.
     * 
     * @return true if the application is not available for use; otherwise 
     *      false.
     * @exception ca.bc.gov.webade.WebADEException If an error occurred at the
     *      LDAP level.
     */
    public boolean isDisabled() throws WebADEException {
        return !this.datastore.isApplicationEnabled();
    }


    /**
     * Sets the enabled state of this Application.
     * 
     * @param disable A boolean value that indicates whether the application
     *      will be disabled.
     * @exception ca.bc.gov.webade.WebADEException If an error occurred at the
     *      LDAP level.
     */
    public void setDisabled(boolean disable) throws WebADEException {
        this.datastore.setApplicationEnabled(!disable);
    }


    //*** NON-SECURITY RELATED METHODS THAT REQUIRE AUTHORIZATION. ***


    /**
     * Returns a Java sql connection for the given role parameter.
     *
     * <p>
     * Note that this method must be used WITH CARE.  This is an extremely
     * dangerous method to expose through the application object, however,
     * the generic loss of referencing high level functions such as
     * loadSubjectList and addUser do have a noted performance loss as
     * compared to the direct JDBC access methods.
     * </p>
     *
     * @param userAuthorizations the required authorizations object required
     *      to verify that the current user has the required role.
     * @param role the role instance which is to be used when calling this method.
     * @return a web ade pooled connection instance which is closable.
     * @throws java.sql.SQLException possible error returned trying to return a connection.
     * @throws WebADEException If an error occurs while retrieving a connection from the cache.
     */
    public Connection getConnection(WebADEUserPermissions userAuthorizations, Role role)
            throws WebADEException, SQLException {
        
        // Checks the role before any pool is touched, so an unauthorised caller never obtains a
        // connection.
        if (!userAuthorizations.isUserInRole(role)) {
            throw new WebADEException("User " + userAuthorizations.getUserCredentials()
                    + " does not have role " + role.getName());
        }

        return getConnection(role);
    }


    /**
     * Returns a Java sql connection for the given action parameter.
     *
     * <p>
     * Note that this method must be used WITH CARE.  This is an extremely
     * dangerous method to expose through the application object, however,
     * the generic loss of referencing high level functions such as
     * loadSubjectList and addUser do have a noted performance loss as
     * compared to the direct JDBC access methods.
     * </p>
     *
     * @param userAuthorizations the required authorizations object required
     *      to verify that the current user has a role mapped to the action.
     * @param action The Action instance with which to fetch a connection.
     * @return a web ade pooled connection instance which is closable.
     * @throws java.sql.SQLException possible error returned trying to return a connection.
     * @throws WebADEException If an error occurs while retrieving a connection from the cache.
     */
    public Connection getConnectionByAction(WebADEUserPermissions userAuthorizations, Action action)
            throws WebADEException, SQLException {
        boolean hasAction = false;
        Connection conn = null;
        Role[] actionRoles = getRoles().getRolesByAction(action);

        // Roles are tried in the order getRolesByAction returns them, and the connection comes
        // from the first role the user holds, so that order decides which pool is used.
        for (int i = 0; i < actionRoles.length; i++) {
            if (userAuthorizations.isUserInRole(actionRoles[i])) {
                conn = getConnection(actionRoles[i]);
                hasAction = true;
                break;
            }
        }

        // An action mapped to no role at all also ends here, giving the same access-denied error.
        if (!hasAction) {
            throw new WebADEException("User " + userAuthorizations.getUserCredentials()
                    + " does not have access to the action " + action);
        }

        return conn;
    }


    /**
     * Returns a Java sql connection for the given action name parameter.
     *
     * <p>
     * Note that this is an instance method which is an effective means to search the connection
     * cache and to return a connection for the http session's action execution context.
     * </p>
     *
     * @param userAuthorizations the required authorizations object required by the
     *      generic case.
     * @param actionName the name of the action that this connection will be returned for.
     * @return a pooled Connection instance for the user.
     * @throws WebADEException if an error occurs while retrieving the connection.
     * @throws SQLException if an error occurs while retrieving the pool from the cache.
     */
    public Connection getConnectionByAction(WebADEUserPermissions userAuthorizations,
            String actionName)
            throws WebADEException, SQLException {
        // The action is built as not privileged; whether that flag affects the role lookup depends
        // on Action and AppRoles.
        return getConnectionByAction(userAuthorizations, new Action(actionName, false));
    }
    
    /**
     * Returns a Java sql connection for the given priviledged action.
     *
     * <p>
     * Note that this is an instance method which is an effective means to search the connection
     * cache and to return a connection for the http session's action execution context.
     * </p>
     *
     * @param action the action that this connection will be returned for.
     * @return a pooled Connection instance for the user.
     * @throws WebADEException if an error occurs while retrieving the connection.
     * @throws SQLException if an error occurs while retrieving the pool from the cache.
     */
    public Connection getConnectionByPriviledgedAction(Action action)
            throws WebADEException, SQLException {
        Connection conn = null;
        Role[] actionRoles = this.roles.getRolesByAction(action);
        boolean foundPriviledgedAction = false;
    
        // No check of the current user is made here; access is granted only because the matching
        // action in the role definition is marked privileged.
        for (int i = 0; i < actionRoles.length; i++) {
            final Role currentRole = actionRoles[i];
            final Action[] actions = currentRole.getActions();
            for (int j = 0; j < actions.length; j++) {
                final Action currentAction = actions[j];
                if(currentAction.equals(action)) {
                    // The flag on the configured action decides, not the flag on the requested
                    // one, so the privileged flag passed in by the String overload does not grant
                    // access by itself.
                    if (currentAction.isPriviledged()) {
                        conn = getConnection(currentRole);
                        foundPriviledgedAction = true;
                        break;
                    }
                    else {
                        // Meeting a matching but non-privileged action throws right away, even if
                        // a later role maps the same action as privileged.
                        throw new WebADEException("Target action '" + action
                                + "' is not marked priviledged.");
                        }
                }
            }
            if(foundPriviledgedAction)
                break;
        }
        // Also reached when the action matched no role, since the outer loop then never runs.
        if(!foundPriviledgedAction)
            throw new WebADEException("Target action '" + action
                    + "' is not mapped to any application role.");
    
        return conn;
    }
    
    /**
     * Returns a priviledged java sql connection for the given action name parameter.
     *
     * <p>
     * Note that this method must be used WITH CARE.  This is an extremely
     * dangerous method to expose through the application object, however,
     * the generic loss of referencing high level functions such as
     * loadSubjectList and addUser do have a noted performance loss as
     * compared to the direct JDBC access methods.
     * </p>
     *
     * @param actionName the name of the action that this connection will be returned for.  This
     *      action must be tagged as priviledged in the authorization table resource.
     * @return a pooled Connection instance for the user.
     * @throws WebADEException if an error occurs while retrieving the connection.
     * @throws SQLException if an error occurs while retrieving the pool from the cache.
     */
    public Connection getConnectionByPriviledgedAction(String actionName)
            throws WebADEException, SQLException {
        return getConnectionByPriviledgedAction(new Action(actionName, true));
    }

    /**
     * Gets the application manager interface implementation to be used
     * to manage this application.
     *
     * @return the ApplicationManager instance, or null if no manager is
     *       configured.
     */
    public ApplicationManager getApplicationManager() {
        return this.manager;
    }

    /**
     * Indicates whether or not the given role has indeterminate authorizations.
     * 
     * <p>
     * When the 'Role' is 'null' it is interpreted as 'all roles'.
     * </p>
     * @param role The role to be checked for indeterminate authorizations.
     * @return true if the given role has indeterminate authorizations (i.e. further information 
     *      from a sub-class is required to determine the authorizations) or false if the
     *      authorizations of the given user are independent of information from a sub-class.  
     * @throws WebADEException If an error occurred during the execution of the operation or
     *         if a WebADE connection pool cannot be obtained.
     */
    public boolean hasIndeterminateAuthorizations(Role role) throws WebADEException {
        return hasIndeterminateAuthorizations(role, null);
    }
    
    /**
     * Indicates whether or not the given organization has indeterminate authorizations.
     * 
     * <p>
     * When the 'Organization' is 'null' it is interpreted as 'all organizations'.
     * </p>
     * @param organization The organization to be checked for indeterminate authorizations.
     * @return true if the given organization has indeterminate authorizations (i.e. further information 
     *      from a sub-class is required to determine the authorizations) or false if the
     *      authorizations of the given user are independent of information from a sub-class.  
     * @throws WebADEException If an error occurred during the execution of the operation or
     *         if a WebADE connection pool cannot be obtained.
     */
    public boolean hasIndeterminateAuthorizations(Organization organization) throws WebADEException {
        return hasIndeterminateAuthorizations(null, organization);
    }
    
    /**
     * Indicates whether or not the given role and organization has indeterminate authorizations.
     * 
     * <p>
     * When the 'Role' or 'Organization' is 'null' it is interpreted as 'all roles' or 'all 
     * organizations'.
     * </p>
     * @param role The role to be checked for indeterminate authorizations.
     * @param organization The organization to be checked for indeterminate authorizations.
     * @return true if the given role and organization has indeterminate authorizations (i.e. further 
     *      information from a sub-class is required to determine the authorizations) or false if 
     *      the authorizations of the given user are independent of information from a sub-class.  
     * @throws WebADEException If an error occurred during the execution of the operation or
     *         if a WebADE connection pool cannot be obtained.
     */
    public boolean hasIndeterminateAuthorizations(Role role, Organization organization) 
            throws WebADEException {
        return this.datastore.hasIndeterminateAuthorizations(role, organization);
    }
    
    /**
     * Gets a list of users that have the given role.  The results can be limited by specifying an
     * organization context too.
     * 
     * <p>
     * Note: This method will not include users that have indeterminate authorizations and will log 
     * the results of the users with indeterminate authorizations.
     * </p>
     * 
     * @param role The role for which to determine authorized users.  This value cannot be 'null'.
     * @return A collection of users authorized for the specified role.
     * @throws IndeterminateAuthorizationsException If there are indeterminate authorizations in the results.
     * @throws WebADEException If there was a problem obtaining the authorized users.
     */
    public UserCredentials[] getAuthorizedUsers(Role role) 
            throws IndeterminateAuthorizationsException, WebADEException {
        return getAuthorizedUsers(role, null, false);
    }

    
    /**
     * Gets a list of users that have the given role.  The results can be limited by specifying an
     * organization context too.  Indeterminate authorization errors are logged but not returned as
     * users in the results.
     * 
     * <p>
     * Note: This method will not include users that have indeterminate authorizations and will log 
     * the results of the users with indeterminate authorizations.
     * </p>
     * 
     * @param role The role for which to determine authorized users.  This value cannot be 'null'.
     * @param ignoreIndeterminateAuthorizationsErrors A flag that indicates whether indeterminate
     *        authorization errors should be ignored.
     *  
     * @return A collection of users authorized for the specified role.
     * @throws IndeterminateAuthorizationsException If there are indeterminate authorizations in the results.
     * @throws WebADEException If there was a problem obtaining the authorized users.
     */
    public UserCredentials[] getAuthorizedUsers(Role role, boolean ignoreIndeterminateAuthorizationsErrors) 
            throws IndeterminateAuthorizationsException, WebADEException {
        return getAuthorizedUsers(role, null, ignoreIndeterminateAuthorizationsErrors);
    }

    /**
     * Gets a list of users that work in the given organization.  
     * 
     * <p>
     * Note: This method will not include users that have indeterminate authorizations and will log 
     * the results of the users with indeterminate authorizations.
     * </p>
     * 
     * @param organization The organization for which to determine authorized users.  This value 
     *        cannot be 'null'.
     * @return A collection of users authorized for the specified organization.
     * @throws IndeterminateAuthorizationsException If there are indeterminate authorizations in the results.
     * @throws WebADEException If there was a problem obtaining the authorized users.
     */
    public UserCredentials[] getAuthorizedUsers(Organization organization) 
            throws IndeterminateAuthorizationsException, WebADEException {
        return getAuthorizedUsers(null, organization, false);
    }
    
    /**
     * Gets a list of users that work in the given organization.  
     * 
     * <p>
     * Note: This method will not include users that have indeterminate authorizations and will log 
     * the results of the users with indeterminate authorizations.
     * </p>
     * 
     * @param organization The organization for which to determine authorized users.  This value 
     *        cannot be 'null'.
     * @param ignoreIndeterminateAuthorizationsErrors A flag that indicates whether indeterminate
     *        authorization errors should be ignored.
     * @return A collection of users authorized for the specified organization.
     * @throws IndeterminateAuthorizationsException If there are indeterminate authorizations in the results.
     * @throws WebADEException If there was a problem obtaining the authorized users.
     */
    public UserCredentials[] getAuthorizedUsers(Organization organization, boolean ignoreIndeterminateAuthorizationsErrors) 
            throws IndeterminateAuthorizationsException, WebADEException {
        return getAuthorizedUsers(null, organization, ignoreIndeterminateAuthorizationsErrors);
    }

    /**
     * Gets a list of users that have the given role and that work in the given organization.  
     * 
     * <p>
     * Note: This method will not include users that have indeterminate authorizations and will log 
     * the results of the users with indeterminate authorizations.
     * </p>
     * 
     * @param role The role for which to determine authorized users.  If this is 'null' then all
     *        roles are considered.
     * @param organization The organization for which to determine authorized users.  If this is 'null'
     *        then users of any organization will be returned. 
     * @return A collection of users authorized for the specified role and organization.
     * @throws WebADEException If there was a problem obtaining the authorized users.
     */
    public UserCredentials[] getAuthorizedUsers(Role role, Organization organization)
            throws WebADEException {
        return getAuthorizedUsers(role, organization, false);
    }
    
    /**
     * Gets a list of users that have the given role and that work in the given organization.  
     * 
     * 
     * @param role The role for which to determine authorized users.  If this is 'null' then all
     *        roles are considered.
     * @param organization The organization for which to determine authorized users.  If this is 'null'
     *        then users of any organization will be returned. 
     * @param ignoreIndeterminateAuthorizationsErrors A flag that indicates whether indeterminate
     *        authorization errors should be ignored.
     * @return A collection of users authorized for the specified role and organization.
     * @throws IndeterminateAuthorizationsException If there are indeterminate authorizations in the results.
     * @throws WebADEException If there was a problem obtaining the authorized users.
     */
    public UserCredentials[] getAuthorizedUsers(Role role, Organization organization, 
            boolean ignoreIndeterminateAuthorizationsErrors)
        throws IndeterminateAuthorizationsException, WebADEException {
        
            return this.datastore.getAuthorizedUsers(role, organization, false,
                ignoreIndeterminateAuthorizationsErrors);
    }

    /**
     * Shuts down the registered extensions, the connection pools and the datastore.  This
     * method can only be called from the WebADEServletContextListener class.  All other
     * callers will have a SecurityException thrown for them.
     *
     * @throws SecurityException If the caller of this method is not the ContextListener instance.
     */
    public void shutdown() throws SecurityException {
        
        // Makes shutdown idempotent: a second call returns before the caller check, so it never
        // throws once shutdown has completed.
        if (this.shutdown) {
            log.debug("Application is already shutdown.");
            return;
        }

        // The call stack is checked to verify the authorized class is the caller.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // The listener class is loaded through this class's own loader so the comparison is made
        // against the same Class object the caller would have; a class of the same name from
        // another loader does not match.
        ClassLoader loader = this.getClass().getClassLoader();
        Class authorizedClass = null;
        try {
            authorizedClass = loader.loadClass(AUTHORIZED_SHUTDOWN_CLASS);
        } catch (ClassNotFoundException e) {
            throw new SecurityException("Could not find class '"
                                        + AUTHORIZED_SHUTDOWN_CLASS
                                        + "' while shutting down the application singleton.");
        }
        boolean result = SecurityUtils.checkStackCallAccess(stack, new Class[] { authorizedClass });

        if (!result) {
            // stack[1] is the direct caller of shutdown; when entered through dispose it is
            // dispose itself, so the message may name this class.
            throw new SecurityException("Calling class '" + stack[1].getClassName()
                    + "' is not an instance of a class that is "
                    + "authorized to call this method.");
        }
        
        // Extensions are shut down first, while the pools and datastore they may use are still
        // open.
        Iterator i = this.extensionList.iterator();
        while (i.hasNext()) {
            WebADEExtension extension = (WebADEExtension) i.next();
            extension.shutdown();
        }

        // The shutdown flag is set only after everything has been disposed; if an extension or the
        // datastore throws, the flag stays false and a later call runs the whole sequence again.
        this.appConn.dispose();
        this.datastore.shutdown();

        log.debug("Application is now shutdown.");
        shutdown = true;
        
    }

    /**
     * Forwards the call to the shutdown method.
     */
    public void dispose() {
        // Subject to the same caller check as shutdown, so dispose also throws SecurityException
        // unless the listener class is on the stack.
        shutdown();
    }

    
    /**
     * Fetches the user object whose EUser id matches the given parameter.
     * 
     * @param euserId the EUser id of the target user.
     * @return a User object which representing the matching user in the directory or null if no user
     *      of the given id could be found in the directory.
     * @throws WebADEException if an error occurs loading the user.
     */
    public User getUserByEUserId(long euserId) throws WebADEException {
        // The cast assumes the datastore is a WebADEDatabaseDatastore; any other datastore raises
        // ClassCastException.
        return ((WebADEDatabaseDatastore)this.datastore).getUserByEUserId(euserId);
    }
    
    
    /**
     * Returns a Preferences object for the user based on the given user object.
     *
     * @param targetUser the User which represents the source user whose
     *      preferences will be loaded and returned.
     * @return a Preferences object populated with a copy of the user preferences, or a Preferences
     *      instance of no node for the given user id, if no preferences are found for the user.
     * @throws WebADEException if an error occurred loading the preferences.
     */
    public Preferences getUserPreferences(User targetUser)
            throws WebADEException {
        // The cast assumes the given User is an EUser; a null targetUser throws
        // NullPointerException.
        return this.datastore.getUserPreferences(((EUser)targetUser).getEuserId());
    }
    

    /**
     * Returns the fully populated anonymous user instance.
     *
     * @return a populated user instance or null if the anonymous user is not set.
     * @throws WebADEException if an error occurs loading the anonymous user or
     *      if the value is not set and there is not pre-existing anonymous user
     *      value.
     */
    public User getAnonymousUser() throws WebADEException {
        // Caches a successful lookup for the life of the object; a failed lookup leaves the field
        // null, so every later call queries the datastore again.
        if (this.anonymousUser == null) {
            this.anonymousUser = this.getUserByUserId(this.datastore.loadApplicationConfig().getAnonymousUser());
            if (this.anonymousUser == null) {
                log.error("Could not load WebADE anonymous user.  "
                        + "Verify the anonymous-user preference value in the database.");
            }
        }
        return this.anonymousUser;
    }
    
    
    /**
     * Indicates whether the given user is the anonymous user of the application.  If
     * the user represents the anonymous user then true is returned, otherwise
     * false is returned.
     *
     * @param user the User instance to test.
     * @return true if user represents the anonymous user, otherwise false.
     * @throws WebADEException if that fetching the anonymous user object failed.
     */
    public boolean isAnonymousUser(User user) throws WebADEException {
        // With no anonymous user available, only a null user counts as anonymous. Note that each
        // getAnonymousUser call may reach the datastore while the user is still unset.
        return this.getAnonymousUser() == null && user == null
        || this.getAnonymousUser() != null && this.getAnonymousUser().equals(user);
    }
    
    
    /**
     * Gets a User by GUID.
     *
     * @param guid the String version of the User's GUID to match.
     * @return the populated User object if found, otherwise null.
     * @throws WebADEException If an error occurred fetching the user from the directory.
     */
    public User getUserByGUID(String guid) throws WebADEException {
        return this.datastore.getUserByGUID(guid);
    }
    

    /**
     * Gets a User by his user id.
     *
     * @param userId the userId to query for.
     * @return the populated User object if found, otherwise null.
     * @throws WebADEException If an error occurrs while fetching the user from the directory.
     */
    public User getUserByUserId(String userId) throws WebADEException {
        User user = null;
        // A null user id returns null without querying the datastore, which covers an unset
        // anonymous-user preference.
        if (userId != null) {
            user = this.datastore.getUserById(userId);
        }
        return user;
    }
    
    /**
     * Gets a list of users that have the given role.  
     * 
     * 
     * @param role The role for which to determine authorized users.  This value 
     *        cannot be 'null'.
     * @return A collection of users authorized for the specified role.
     * @throws IndeterminateAuthorizationsException If there are indeterminate authorizations in the results.
     * @throws WebADEException If there was a problem obtaining the authorized users.
     */
    public User[] getUsersByRole(Role role) throws WebADEException {
        return getUsersByRoleAndOrganization(role, null);
    }

    /**
     * Gets a list of users that work in the given organization.  
     * 
     * 
     * @param organization The organization for which to determine authorized users.  This value 
     *        cannot be 'null'.
     * @return A collection of users authorized for the specified organization.
     * @throws IndeterminateAuthorizationsException If there are indeterminate authorizations in the results.
     * @throws WebADEException If there was a problem obtaining the authorized users.
     */
    public User[] getUsersByOrganization(Organization organization) throws WebADEException {
        return getUsersByRoleAndOrganization(null, organization);
    }

    /**
     * Gets a list of users that work in the given organization.  
     * 
     * 
     * @param role The role for which to determine authorized users.  If this is 'null' then all roles 
     *                are considered.
     * @param organization The organization for which to determine authorized users.  If this is 'null' 
     *                then users from all organizations are returned.
     * @return A collection of users authorized for the specified organization.
     * @throws IndeterminateAuthorizationsException If there are indeterminate authorizations in the results.
     * @throws WebADEException If there was a problem obtaining the authorized users.
     */
    public User[] getUsersByRoleAndOrganization(Role role, Organization organization) 
        throws WebADEException {
        
        UserCredentials[] creds = getAuthorizedUsers(role, organization);
        ArrayList users = new ArrayList();
        // Entries that are null, have no GUID or no longer resolve to a user are dropped, so the
        // result can be shorter than the credential list.
        for(int x = 0; x < creds.length; x++) {
            final UserCredentials credentials = creds[x]; 
            if(credentials != null && credentials.getUserGuid() != null) {
                // The lookup is made with the Microsoft string form of the GUID, which is the form
                // getUserByGUID is given here.
                User currentUser = getUserByGUID(credentials.getUserGuid().toMicrosoftGUIDString());
                if(currentUser != null)
                    users.add(currentUser);
            }
        }
        return (User[])users.toArray(new User[users.size()]);        
    }
    
    /**
     * Indicates whether or not the given user is a member of the specified group.  If 
     * the given user is in the group then true is returned, otherwise false is returned.
     * 
     * <p>
     * Note that a null UserCredentials object can be provided in order to check the public
     * 'IDIR\Guest' user of the user store.
     * </p>
     * 
     * @param user the User object representing the user whose relationship to 
     *         the given group is to be checked.
     * @param groupGuid the GUID value of the group to be checked for membership.
     * @return true if the given user is a member of the specified group or false if the user is not
     *         a member of the group. 
     * @throws WebADEException If an error occurred during the execution of the operation or
     *         if a WebADE connection pool cannot be obtained.
     */
    public boolean isUserInGroup(User user, String groupGuid)
            throws WebADEException {
        // Unlike the GUID overload, any non-empty result whose first entry equals groupGuid
        // counts; a null groupGuid throws NullPointerException here.
        String[] groups = isUserInGroups(user, new String[] { groupGuid });
        return groups.length > 0 && groupGuid.equals(groups[0]);
    }
    
    /**
     * Returns all groups from the list of target groups for which the given user is a
     * member.  If the given user is not a member of any of the given groups then an
     * empty List object is returned.
     * 
     * <p>
     * Note that a null UserCredentials object can be provided in order to check the public
     * 'IDIR\Guest' user of the user store.
     * </p>
     * 
     * @param user the User object representing the user whose relationship
     *        to the given groups is to be checked.
     * @param groupGuids the GUID values of the groups to be checked for membership.
     * @return an array of GUID objects for the groups which the user is a member of or an
     *         empty array if none.
     * @throws WebADEException If an error occurred during the execution of the operation or
     *         if a WebADE connection pool cannot be obtained.
     */
    public String[] isUserInGroups(User user, String[] groupGuids) 
            throws WebADEException {
        return this.datastore.isUserInGroups(user, groupGuids);
    }

    /**
     * Retrieves a List of User objects which are the result of the
     * given search criteria of the given UserSearchObject instance.
     *
     * @param searchObject the object containing the search parameters.
     * @return an array of UserCredentials objects which represent the User objects
     *      in the application directory which match the given search object.
     * @throws WebADEException If an error occurred searching the user directory.
     */
    public List findUsers(UserSearchObject searchObject)
            throws WebADEException {
        return this.datastore.findUsers(searchObject);
    }
    
    /**
     * Gets a group by its GUID.
     *
     * @param guid the GUID of the group to query for.
     * @return the populated Group object if found, otherwise null.
     * @throws WebADEException If an error occurred fetching the group from the directory.
     */
    public Group getGroupByGUID(String guid) throws WebADEException {
        return this.datastore.getGroupByGUID(guid);
    }
    
    /**
     * Returns a list of GroupSearchMetadata elements which represents the search meta data for the
     * GroupSearchObject for the search criteria which is supported by this user directory.
     *
     * @return a list of search metadata objects.
     */
    public List getGroupSearchMetadata() {
        return this.datastore.getGroupSearchMetadata();
    }

    /**
     * Retrieves a List of Group objects which are the result of the
     * given search criteria of the given GroupSearchObject instance.
     *
     * @param searchObject the object containing the search parameters.
     * @return a list of group objects which represent the Group list
     *      from the application directory which match the given search object.
     * @throws WebADEException If an error occurred searching the group directory.
     */
    public List findGroups(GroupSearchObject searchObject)
            throws WebADEException {
        return this.datastore.findGroups(searchObject);
    }
    
    /**
     * Returns true if the current user has accepted the agreement.
     *
     * @param user the user object for the requested user.
     * @param agreementName the name of the agreement.
     * @return true if the user has accepted the agreement.
     * @throws WebADEException if an error occurred accessing the agreement data.
     */
    public boolean hasUserAcceptedAgreement(User user, String agreementName)
            throws WebADEException {
        return this.datastore.hasUserAcceptedAgreement(user, agreementName);
    }
    
    /**
     * Sets the user has accepted agreement flag to the true state if agreeFlag is true or the false
     * state if the same flag is false.
     *
     * @param user the user object for the user to set the agreement flag.
     * @param agreementName the unique name of the agreement as specified in the application.
     * @param agreeFlag true if the user has agreed to the agreement, false if the user has not
     *      agreed to the agreement.
     * @throws WebADEException if an error occurred setting the agreement flag which most likely
     *      means that an error occurred updating the backend data store.
     */
    public void setUserAcceptedAgreement(User user, String agreementName, boolean agreeFlag)
            throws WebADEException {
        this.datastore.setUserAcceptedAgreement(user, agreementName, agreeFlag);
    }
    
    /**
     * Returns an Organization instance which represents the persisted default organization value
     * for the given user.
     *
     * @param user the WebADE user object that represents the directory user.
     * @return an Organization object or null if the no default organization is set.
     * @throws WebADEException if an error occurred loading the users default organization data.
     */
    public Organization getUserDefaultOrganization(User user) throws WebADEException
    {
        return this.datastore.getUserDefaultOrganization(user);
    }
    
    
    /**
     * Convenience method used to set the user's default organization into their WebADE
     * directory entry.
     *
     * @param user the User instance to persist the default organization on.
     * @param organization the organization object to persist as the default.
     * @throws WebADEException if an error occurred updating the back end user
     *      store.
     */
    public void setUserDefaultOrganization(User user, Organization organization)
            throws WebADEException {
            this.datastore.setUserDefaultOrganization(user, organization);
    }
    
    
    /**
     * Returns a java sql connection for the given role parameter.
     *
     * <p>
     * Note that this method must be used WITH CARE.  This is an extremely
     * dangerous method to expose through the application object, however,
     * the generic loss of referencing high level functions such as
     * loadSubjectList and addUser do have a noted performance loss as
     * compared to the direct JDBC access methods.
     * </p>
     *
     * @param user the user instance to get the connection for.
     * @param role the role instance which is to be used when calling this method.
     * @return a web ade pooled connection instance which is closable.
     * @throws java.sql.SQLException possible error returned trying to return a connection.
     * @throws WebADEException If an error occurs while retrieving a connection from the cache.
     */
    public Connection getConnection(User user, Role role)
            throws WebADEException, SQLException {
        
        if (!user.isUserInRole(role)) {
            throw new WebADEException("User " + user.getUserId()
                    + " does not have role " + role.getName());
        }

        return getConnection(role);
    }


    /**
     * Returns a Java sql connection for the given action name parameter.
     *
     * <p>
     * Note that this is an instance method which is an effective means to search the connection
     * cache and to return a connection for the http session's action execution context.
     * </p>
     *
     * @param user the user instance that this connection will be returned for.
     * @param actionName the name of the action that this connection will be returned for.
     * @return a pooled Connection instance for the user.
     * @throws WebADEException if an error occurs while retrieving the connection.
     * @throws SQLException if an error occurs while retrieving the pool from the cache.
     */
    public Connection getConnectionByAction(User user, String actionName)
            throws WebADEException, SQLException {
        boolean hasAction = false;
        Connection conn = null;
        Role[] actionRoles = getRoles().getRolesByAction(actionName);

        for (int i = 0; i < actionRoles.length; i++) {
            if (user.isUserInRole(actionRoles[i])) {
                conn = getConnection(actionRoles[i]);
                hasAction = true;
                break;
            }
        }

        if (!hasAction) {
            throw new WebADEException("User " + user.getUserId()
                    + " does not have access to the action " + actionName);
        }

        return conn;
    }
    
    WebADEDatastore getDatastore() {
        return this.datastore;
    }
    
    protected void determineDBEnvironment() throws WebADEException {
        final String dbEnvironment = this.datastore.getDatastoreEnvironment();
        final String javaEnvironment = this.datastore.getJavaEnvironment();

        // The check compares the strings exactly, so a difference only in case or spacing also
        // stops initialisation; a null datastore environment throws NullPointerException.
        if (!dbEnvironment.equals(javaEnvironment)) {
            throw new WebADEException("Database Environment (" + dbEnvironment
                    + ") and the Java Environment(" + javaEnvironment
                    + ") do not match. Cannot continue ");
        }
    }


    protected void initConnectionPools() throws WebADEException {
        /* start loading roles and find if any database settings are configured
         * for the roles.  If so, configure those.  Otherwise, just move along.
         */

        // Fetch roles and bind a url to a pool.
        final String[] roleNames = this.roles.getRoleNames();
        // Pools are created in role-name order, and the first role whose settings are incomplete
        // or fail to start aborts the loop; the constructor then closes the pools created so far.
        for (int i = 0; i < roleNames.length; i++) {
            final Role role = this.roles.getRole(roleNames[i]);
            createConnectionPool(role);        
        }
    }


    /**
     * Any WebADEException thrown here, including one from init or addManagedBean on a manager that
     * is already set, clears manager to null before rethrowing, so a half-configured manager is
     * never kept.
     */
    protected void initApplicationManager(ApplicationConfig appConfig)
            throws WebADEException {
        try {
            log.debug("Initializing Application Manager");
            final ManagementSettings settings = appConfig.getManagementSettings();
    
            // Now we can fetch the classname of the manager. This is specified in the app config
            String className = settings.getManagementClass();
            try {
                log.debug("Loading Manager class: " + className);
                // The class must have a public no-argument constructor; reflection failures are
                // rethrown as WebADEException with only the message, so the original cause is
                // dropped.
                final Class managerClass = Class.forName(className);
                final Object manager = managerClass.newInstance();
                if (!(manager instanceof ApplicationManager)) {
                    throw new WebADEException("Specified class " + className
                            + " does not implement ApplicationManager interface.");
                } else {
                    this.manager = (ApplicationManager) manager;
                    this.manager.init(settings.getManagementProperties());
                }
    
            } catch (ClassNotFoundException e) {
                throw new WebADEException(e.getMessage());
            } catch (InstantiationException e) {
                throw new WebADEException(e.getMessage());
            } catch (IllegalAccessException e) {
                throw new WebADEException(e.getMessage());
            }
    
            // Finally, we add the Application object to the manager
            this.manager.addManagedBean(this, WEBADE_MBEAN_DOMAIN + ":mbean=application,"
                    + "appcode=" + getApplicationCode());
        } catch (final WebADEException exception) {
            this.manager = null;
            throw exception;
        }
    }


    //========================== Private Methods ==============================


    /**
     * Fetches the connection from the cache and if no connection instance exists for the given
     * role name, a new one is created, cached and returned.
     *
     * @param role the Role instance which represents the role to associate the pooled connection.
     * @return a Connection instance which is closable by the caller.
     * @throws SQLException If an error occurred obtaining and caching a new physical pooled
     *      connection.
     */
    private Connection getConnection(Role role) throws SQLException {
        log.debug("Fetching connection for role: " + role.getName());
        return this.appConn.getConnection(role.getName().toUpperCase());
    }

    /**
     * Initialisation order matters: the datastore must be set before anything reads it, the
     * manager is started before the pools so each new pool can be registered as a managed bean,
     * roles are loaded before the pools because one pool is created per role, and the environment
     * check runs before any pool opens a database connection.
     */
    private void init(WebADEDatastore datastore, boolean loadExtensions) throws WebADEException {
        this.datastore = datastore;
        // Load and init the application manager
        ApplicationConfig appConfig = this.datastore.loadApplicationConfig();
        // A manager that fails to load is logged and skipped, so the application still starts; in
        // that case initApplicationManager has already reset manager to null and pools are created
        // without bean registration.
        if (appConfig.getManagementSettings().isManagementEnabled()) {
            try {
                initApplicationManager(appConfig);
            } catch (WebADEException e) {
                log.error("Manager failed to load, due to error: " + e.getMessage());
            }
        }
        
        this.roles = new AppRoles(this.datastore.getApplicationRoles());

        // Throws before any pool is created when the datastore environment and the Java
        // environment differ, so a mismatched deployment never opens connections.
        determineDBEnvironment();
        initConnectionPools();

        // The one-argument constructor always passes true, so extensions are skipped only when a
        // subclass or caller asks for it explicitly.
        if(loadExtensions)
            loadWebADEExtensions();
        
        // Initialize the anonymous user
        getAnonymousUser();
    }
    
    /**
     * A role without pooled resource properties gets no pool and is skipped with an info message;
     * a role whose properties lack the url, user or password stops initialisation with an
     * exception.
     */
    private void createConnectionPool(Role role) throws WebADEException {
        WebADEConnectionCache cache;
        final Properties props = this.datastore.getPooledResourceProperties(role.getName());

        // If no connection is found, then log it here
        if (props == null) {
            log.info("No connection set for role '" + role.getName()
                    + "' in proxy control table.");
            return;
        }

        if ((props.getProperty("database.url") == null)
            || (props.getProperty("database.user") == null)
            || (props.getProperty("database.password") == null)) {
            final String message = "Database connection settings for role '"
                                    + role.getName()
                                    + "' missing required data in proxy control table.";
            log.error(message);
            throw new WebADEException(message);
        }

        // Now, let's make a connection cache table
        try {
            cache = new WebADEConnectionCache(role.getName(), props);
            // Pools are keyed by the uppercase role name.
            this.appConn.add(role.getName().toUpperCase(), cache);
        } catch (ConnectionPoolInitializationException e) {
            log.error("An error occured while initializing the cache.", e);
            throw new WebADEException(e.getMessage());
        } catch (SQLException e) {
            log.error("An error occured while initializing the cache.", e);
            throw new WebADEException(e.getMessage());
        }

        // Lastly - see if we have a manager
        if (this.manager != null) {
            log.debug("Registering cache: " + role.getName());
            this.manager.addManagedBean(cache, WEBADE_MBEAN_DOMAIN + ":mbean=connectionpool,"
                    + "poolname=" + role.getName());
        }
    }

    // Hydrate any extensions which are enabled for this application.
    private void loadWebADEExtensions() throws WebADEException {
        // Each sub type of the extension preferences is taken as an extension name; only an
        // extension whose "enabled" preference is exactly the string "true" is loaded.
        final WebADEPreferences extensionPrefs = this.datastore.getWebADEExtensionPreferences();

        final List subTypes = extensionPrefs.getPreferenceSubTypes();

        // Break the sub nodes out into their own preferences objects
        Iterator i = subTypes.iterator();
        while (i.hasNext()) {
            String currentExtension = (String) i.next();
            final WebADEPreferences currentExtensionPrefs =
                    extensionPrefs.getWebADEPreferencesBySubType(currentExtension);
            final WebADEPreference enabledPref =
                    currentExtensionPrefs.getPreference(currentExtension, WebADEExtension.ENABLED_PREFERENCE);

            // Check if the extension is enabled, based on extension preference data.
            if ((enabledPref != null)
                        && String.valueOf(true).equals(enabledPref.getPreferenceValue())) {
                try {
                    ExtensionFactory.loadExtension(currentExtension,
                                                    currentExtensionPrefs,
                                                    this);
                    log.info("Loaded '" + currentExtension + "' extension.");
                } catch (Throwable e) {
                    // A failing extension is logged and does not stop the application from loading.
                    log.error("An error occurred loading '" + currentExtension + "' extension.", e);
                }
            }
        }
    }
}
