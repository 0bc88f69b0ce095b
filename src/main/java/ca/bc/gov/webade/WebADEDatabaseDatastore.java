package ca.bc.gov.webade;

import ca.bc.gov.webade.config.ApplicationConfig;
import ca.bc.gov.webade.config.ManagementSettings;
import ca.bc.gov.webade.database.DatabaseUserCredentials;
import ca.bc.gov.webade.dbpool.ConnectionPoolInitializationException;
import ca.bc.gov.webade.dbpool.ConnectionPoolParams;
import ca.bc.gov.webade.dbpool.WebADEConnectionCache;
import ca.bc.gov.webade.preferences.MultiValueWebADEPreference;
import ca.bc.gov.webade.preferences.WebADEPreference;
import ca.bc.gov.webade.preferences.WebADEPreferenceSet;
import ca.bc.gov.webade.preferences.WebADEPreferenceType;
import ca.bc.gov.webade.preferences.WebADEPreferenceTypeFactory;
import ca.bc.gov.webade.preferences.WebADEPreferences;
import ca.bc.gov.webade.preferences.util.WebADEPreferenceUtils;
import ca.bc.gov.webade.security.SecurityUtils;
import ca.bc.gov.webade.security.WebADESecurityManager;
import ca.bc.gov.webade.user.DefaultWebADEUserPermissions;
import ca.bc.gov.webade.user.GUID;
import ca.bc.gov.webade.user.UserCredentials;
import ca.bc.gov.webade.user.UserTypeCode;
import ca.bc.gov.webade.user.WebADEUserInfo;
import ca.bc.gov.webade.user.WebADEUserPermissions;

import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.jdbc.OracleTypes;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A WebADE datastore kept in the WebADE database. Reads call the procedures of the WEBADE_4_VIEW
 * package, which return their rows as a cursor, and writes call those of WEBADE_4_UPDATE; every
 * procedure takes the application code first. The rules (who is in which group, which grants are in
 * effect, which preferences apply) live here; the database only stores and selects.
 * <p>
 * Roles are granted to e-groups, optionally within an organization. A user is in the rule groups
 * that match how the user signed on, in the e-group whose GUID is the user's own, and in the
 * directory groups that the user info provider handling the user finds the user in. A user's
 * permissions are the union of those of the groups the user is in.
 * </p>
 * <p>
 * Subclasses supply the organization procedures.
 * </p>
 */
public abstract class WebADEDatabaseDatastore implements WebADEDatastore, Serializable
{
    private static final long serialVersionUID = -3046263436934517862L;

    /**
     * Static, so it is not part of the serialized datastore.
     */
    private static final Log log = LogFactory.getLog(WebADEDatabaseDatastore.class);

    /** The package of the procedures that read. */
    protected static final String VIEW_PACKAGE = "WEBADE_4_VIEW";

    /** The package of the procedures that write. */
    protected static final String UPDATE_PACKAGE = "WEBADE_4_UPDATE";

    /** The name of the connection pool of the WebADE database. */
    protected static final String WEBADE_POOL_NAME = "WEBADE";

    /** The WDE app-config preference that turns management on ("true"). */
    static final String MANAGEMENT_ENABLED_PREF_NAME = "management-enabled";

    /** The WDE app-config preference naming the ApplicationManager class. */
    static final String MANAGEMENT_CLASS_PREF_NAME = "management-class-name";

    /** The WDE app-config set whose preferences become the management properties. */
    static final String MANAGEMENT_PROPERTIES_PREF_SET_NAME = "management-properties";

    private String applicationCode = null;

    private StandardADEConnectionProxy proxy = null;

    private boolean initialized = false;

    /** The user info providers, in the order of their preference sets. */
    private transient List userInfoProviders = new ArrayList();

    /** The grants in effect, by group; reloaded once older than groupMaxCacheTime. */
    private GroupAuthorizations groupAuthorizations = null;

    /** Milliseconds the group authorizations are kept (WDE app-config group-max-cache-time). */
    private long groupMaxCacheTime = 0;

    /**
     * Creates a datastore; init sets it up.
     */
    public WebADEDatabaseDatastore()
    {
    }

    /**
     * Sets the datastore up for the application: the connection pool of the WebADE database (from
     * the connection details), the application code (which must be defined in the database), the
     * system user's credentials and then the user info providers.
     *
     * @param appCode The application code.
     * @param details The connection details of the WebADE database.
     * @throws WebADEException If the pool cannot be created, the application is unknown or a user
     *         info provider cannot be loaded.
     */
    protected void init(String appCode, WebADEConnectionDetails details) throws WebADEException
    {
        ConnectionPoolParams params = new ConnectionPoolParams();
        params.setUrl(details.getWebadeJdbcUrl());
        params.setUser(details.getWebadeUserid());
        params.setPassword(details.getWebadePassword());
        params.setMinConnections(details.getWebadeMinConnections());
        params.setMaxConnections(details.getWebadeMaxConnections());
        params.setMaxIdleTime(details.getWebadeMaxConnectionIdleTime());
        params.setMaxCheckoutTime(details.getWebadeMaxConnectionCheckoutTime());
        params.setMaxWaitTime(details.getWebadeMaxConnectionWaitTime());
        params.setMonitorSleepTime(details.getMonitorSleepTime());
        params.setPoolConnections(details.isPoolConnectionsFlag());
        params.setPingConnections(details.isPingConnectionsFlag());

        try
        {
            // The pool comes first because every later step of init calls the database.
            this.proxy = new StandardADEConnectionProxy(details.getWebadeEnvironment(),
                new WebADEConnectionCache(WEBADE_POOL_NAME, params));
        }
        catch (SQLException e)
        {
            throw new WebADEException("Error occurred while creating the WebADE connection pool: " + e.getMessage(), e);
        }
        catch (ConnectionPoolInitializationException e)
        {
            throw new WebADEException("Error occurred while creating the WebADE connection pool: " + e.getMessage(), e);
        }
        // Set before the steps below because each database call starts with isInitialized and
        // would fail otherwise.
        this.initialized = true;

        try
        {
            setApplicationCode(appCode);

            // A null user id selects the WDE preferences that apply to every user.
            WebADEPreferences webadePrefs = loadPreferences(WebADEPreferenceTypeFactory.WEBADE, null);
            String cacheTime = getValue(webadePrefs, AppPreferences.GROUP_MAX_CACHE_TIME_PREF_NAME);
            try
            {
                // A missing preference gives 0, and since a cache age is never negative, the
                // grants are then reloaded on every call. Example: "60000" keeps them for one
                // minute.
                this.groupMaxCacheTime = (cacheTime == null) ? 0 : Long.parseLong(cacheTime);
            }
            catch (NumberFormatException e)
            {
                // Thrown as a WebADEException so the catch below also shuts the pool down for a
                // bad number.
                throw new WebADEException("Preference '" + AppPreferences.GROUP_MAX_CACHE_TIME_PREF_NAME
                    + "' is not a number: " + cacheTime);
            }

            // The system user must be known before any provider starts, since a provider may use it
            // during its own init.
            Preferences preferences = Preferences.convertToPreferences(webadePrefs);
            loadSystemUserCredentials(preferences);
            loadUserInfoProviders(preferences);
        }
        catch (WebADEException e)
        {
            // A start that fails after the pool exists closes it.
            this.proxy.shutdown();
            // Later calls then fail in isInitialized instead of using the closed pool.
            this.initialized = false;
            throw e;
        }
    }

    /**
     * Returns the proxy to the WebADE database's connection pool.
     *
     * @return The proxy, or null before init.
     */
    protected ADEConnectionProxy getConnectionProxy()
    {
        return this.proxy;
    }

    /**
     * Checks that init has run.
     *
     * @throws WebADEException If the datastore has not been initialized.
     */
    protected void isInitialized() throws WebADEException
    {
        if (!this.initialized)
        {
            throw new WebADEException("The WebADE datastore has not been initialized.");
        }
    }

    /**
     * Prepares a call of a WebADE procedure and binds the application code at the given index.
     *
     * @param conn The connection to the WebADE database.
     * @param sql The call.
     * @param index The index of the application code parameter.
     * @return The prepared call.
     * @throws SQLException If the call cannot be prepared.
     */
    protected CallableStatement getWebADECallableStatement(Connection conn, String sql, int index)
        throws SQLException
    {
        // The index of the application code is a parameter because calls that return an id take
        // parameter 1 for the result, which moves the code to 2.
        CallableStatement cstmt = conn.prepareCall(sql);

        // Inside setApplicationCode this is already the new code being checked.
        cstmt.setString(index, getApplicationCode());

        return cstmt;
    }

    /**
     * Closes the result set; null and an already closed result set are ignored.
     *
     * @param rs The result set.
     * @throws SQLException If closing fails.
     */
    protected void closeResultSet(ResultSet rs) throws SQLException
    {
        if (rs != null)
        {
            rs.close();
        }
    }

    /**
     * Closes the statement; null and an already closed statement are ignored.
     *
     * @param stmt The statement.
     * @throws SQLException If closing fails.
     */
    protected void closeStatement(Statement stmt) throws SQLException
    {
        if (stmt != null)
        {
            stmt.close();
        }
    }

    public void setApplicationCode(String applicationCode) throws WebADEException
    {
        // Rejected before any state changes.
        if (applicationCode == null)
        {
            throw new WebADEException("The application code cannot be null.");
        }
        String previousCode = this.applicationCode;

        // The procedures are called with the datastore's code, so the new one is set first.
        this.applicationCode = applicationCode;
        // Any row means the application is defined. On no rows, the previous code is put back so
        // the datastore keeps serving the application it had.
        if (queryView("GET_APPLICATION", new Object[0], new int[0]).isEmpty())
        {
            this.applicationCode = previousCode;
            throw new WebADEException("Application '" + applicationCode + "' is not defined in the WebADE database.");
        }
    }

    public String getApplicationCode()
    {
        return this.applicationCode;
    }

    public Preferences getGlobalPreferences() throws WebADEException
    {
        return Preferences.convertToPreferences(getWebADEGlobalPreferences());
    }

    public WebADEPreferences getWebADEGlobalPreferences() throws WebADEException
    {
        return loadPreferences(WebADEPreferenceTypeFactory.GLOBAL, null);
    }

    public Preferences getApplicationPreferences() throws WebADEException
    {
        return Preferences.convertToPreferences(getWebADEApplicationPreferences());
    }

    public WebADEPreferences getWebADEApplicationPreferences() throws WebADEException
    {
        return loadPreferences(WebADEPreferenceTypeFactory.APPLICATION, null);
    }

    public WebADEPreferences getWebADEExtensionPreferences() throws WebADEException
    {
        return loadPreferences(WebADEPreferenceTypeFactory.EXTENSION, null);
    }

    public Preferences getUserPreferences(UserCredentials userCredentials) throws WebADEException
    {
        return Preferences.convertToPreferences(getWebADEUserPreferences(userCredentials));
    }

    /**
     * A user the database does not know gets the preferences that apply to every user.
     */
    public WebADEPreferences getWebADEUserPreferences(UserCredentials userCredentials) throws WebADEException
    {
        DatabaseUserCredentials user = findEUser(userCredentials);

        // A null id is bound as SQL NULL, which selects the preferences for every user.
        return loadPreferences(WebADEPreferenceTypeFactory.USER, (user == null) ? null : new Long(user.getEUserId()));
    }

    public Preferences getUserPreferences(long userId) throws WebADEException
    {
        return Preferences.convertToPreferences(loadPreferences(WebADEPreferenceTypeFactory.USER, new Long(userId)));
    }

    /**
     * Replaces the user's preferences for this application with the given ones, in one
     * transaction, and returns the user's preferences as they now read.
     */
    public WebADEPreferences saveWebADEUserPreferences(UserCredentials userCredentials, WebADEPreferences preferences)
        throws WebADEException
    {
        // The user is added to the database if missing, because the stored preferences are keyed
        // by the database id. Credentials with neither GUID nor account name throw here.
        DatabaseUserCredentials user = findOrAddEUser(userCredentials);
        Long euserId = new Long(user.getEUserId());
        Connection conn = null;

        try
        {
            conn = getConnectionProxy().getADEConnection();
            // Off, so the delete and every add are committed or rolled back together.
            conn.setAutoCommit(false);
            // Every USER preference of the user for this application is deleted first, so
            // sub-types and sets missing from the given preferences are removed, not kept.
            callUpdate(conn, "DELETE_PREFERENCES", new Object[] {AppPreferences.TYPE_USER, euserId},
                new int[] {Types.VARCHAR, Types.BIGINT}, false);

            Iterator subTypes = preferences.getPreferenceSubTypes().iterator();
            while (subTypes.hasNext())
            {
                String subType = (String) subTypes.next();
                Iterator i = preferences.getPreferencesBySubType(subType).iterator();
                while (i.hasNext())
                {
                    // Preferences outside a set are stored with a null set name.
                    savePreference(conn, euserId, subType, null, (WebADEPreference) i.next());
                }
                Iterator sets = preferences.getPreferenceSetsBySubType(subType).iterator();
                while (sets.hasNext())
                {
                    WebADEPreferenceSet set = (WebADEPreferenceSet) sets.next();
                    Iterator j = set.getPreferences().iterator();
                    while (j.hasNext())
                    {
                        savePreference(conn, euserId, subType, set.getPreferenceSetName(), (WebADEPreference) j.next());
                    }
                }
            }
            conn.commit();
        }
        catch (SQLException e)
        {
            try
            {
                if (conn != null)
                {
                    // A failed rollback is only logged, so the caller still gets the exception
                    // that stopped the save.
                    conn.rollback();
                }
            }
            catch (SQLException e1)
            {
                log.error("Could not roll back the user preferences.", e1);
            }
            throw new WebADEException("SQL Exception occurred while saving user preferences: " + e.getMessage(), e);
        }
        finally
        {
            try
            {
                if (conn != null)
                {
                    // Restored before the connection is released, because update and callView
                    // never commit and rely on auto-commit on a connection from the pool.
                    conn.setAutoCommit(true);
                }
            }
            catch (SQLException e)
            {
                log.error("Could not restore auto-commit on a WebADE connection.", e);
            }
            release(conn, null, null);
        }

        // user holds database credentials, so findEUser returns it without another query before
        // the preferences are read back.
        return getWebADEUserPreferences(user);
    }

    /**
     * Returns the environment of the connection details, which must equal the datastore's.
     */
    public String getJavaEnvironment()
    {
        return (this.proxy == null) ? null : this.proxy.getEnvironment();
    }

    public String getDatastoreEnvironment() throws WebADEException
    {
        List rows = queryView("GET_ENVIRONMENT", new Object[0], new int[0]);

        if (rows.isEmpty())
        {
            throw new WebADEException("No environment is stored in the WebADE database.");
        }
        // Only the first row is read.
        return (String) ((Map) rows.get(0)).get("ENVIRONMENT_CODE");
    }

    /**
     * Reads the WDE app-config preferences: anonymous-user, management-enabled,
     * management-class-name and the management-properties set.
     */
    public ApplicationConfig loadApplicationConfig() throws WebADEException
    {
        WebADEPreferences prefs = loadPreferences(WebADEPreferenceTypeFactory.WEBADE, null);
        ApplicationConfig config = new ApplicationConfig();
        ManagementSettings settings = new ManagementSettings();

        config.setAnonymousUser(getValue(prefs, AppPreferences.ANONYMOUS_USER_PREF_NAME));
        // Only the exact text "true" enables management. A missing value, "TRUE" or "yes" leaves
        // it off.
        settings.setManagementEnabled(String.valueOf(true).equals(getValue(prefs, MANAGEMENT_ENABLED_PREF_NAME)));
        settings.setManagementClass(getValue(prefs, MANAGEMENT_CLASS_PREF_NAME));

        WebADEPreferenceSet properties =
            prefs.getPreferenceSet(AppPreferences.APPLICATION_CONFIG_SUBTYPE, MANAGEMENT_PROPERTIES_PREF_SET_NAME);
        if (properties != null)
        {
            Iterator i = properties.getPreferences().iterator();
            while (i.hasNext())
            {
                WebADEPreference pref = (WebADEPreference) i.next();
                // Preferences without a value are left out of the management properties.
                if (pref.getPreferenceValue() != null)
                {
                    settings.addManagementProperty(pref.getPreferenceName(), pref.getPreferenceValue());
                }
            }
        }
        config.setManagementSettings(settings);

        return config;
    }

    /**
     * Loads the extension whose EXT preferences name the given class.
     */
    public void loadExtension(String extensionClassName, Application app)
        throws WebADEException, WebADEExtensionException
    {
        if (app == null)
        {
            throw new IllegalArgumentException("The application cannot be null.");
        }
        if (extensionClassName == null)
        {
            throw new IllegalArgumentException("The extension class name cannot be null.");
        }

        WebADEPreferences prefs = getWebADEExtensionPreferences();
        // The sub-types of the EXT preferences are extension names. The first whose class-name
        // preference equals the given class is loaded, and no later ones are.
        Iterator i = prefs.getPreferenceSubTypes().iterator();
        while (i.hasNext())
        {
            String extensionName = (String) i.next();
            WebADEPreference classNamePref = prefs.getPreference(extensionName, WebADEExtension.EXTENSION_CLASS_NAME_PREFERENCE);
            if (classNamePref != null && extensionClassName.equals(classNamePref.getPreferenceValue()))
            {
                ExtensionFactory.loadExtension(extensionName, prefs.getWebADEPreferencesBySubType(extensionName), app);
                return;
            }
        }
        throw new WebADEExtensionException("No extension preferences name the class '" + extensionClassName + "'.");
    }

    public boolean isApplicationEnabled() throws WebADEException
    {
        List rows = queryView("GET_APPLICATION", new Object[0], new int[0]);

        if (rows.isEmpty())
        {
            throw new WebADEException("Application '" + getApplicationCode() + "' is not defined in the WebADE database.");
        }
        // Only the first row is read.
        return ((Boolean) ((Map) rows.get(0)).get("ENABLED_IND")).booleanValue();
    }

    public void setApplicationEnabled(boolean enableApplication) throws WebADEException
    {
        update("SET_APPLICATION_ENABLED", new Object[] {Boolean.valueOf(enableApplication)}, new int[] {Types.BOOLEAN}, false);
    }

    public Organization getUserDefaultOrganization(UserCredentials userCredentials) throws WebADEException
    {
        // Credentials with neither GUID nor account name throw. A user the database does not know
        // gets null, not an error, and is not added.
        checkUserId(userCredentials);
        DatabaseUserCredentials user = findEUser(userCredentials);
        Organization org = null;

        if (user != null)
        {
            List rows = queryView("GET_USER_DEFAULT_ORGANIZATION", new Object[] {new Long(user.getEUserId())},
                new int[] {Types.BIGINT});
            if (!rows.isEmpty())
            {
                org = toOrganization((Map) rows.get(0));
            }
        }
        return org;
    }

    /**
     * A null organization clears the user's default organization.
     */
    public void setUserDefaultOrganization(UserCredentials userCredentials, Organization organization)
        throws WebADEException
    {
        // The user is added if unknown so the default can be stored against a database id.
        DatabaseUserCredentials user = findOrAddEUser(userCredentials);

        // A null organization is bound as SQL NULL.
        update("SET_USER_DEFAULT_ORGANIZATION", new Object[] {new Long(user.getEUserId()),
            (organization == null) ? null : new Long(organization.getOrganizationId())},
            new int[] {Types.BIGINT, Types.BIGINT}, false);
    }

    public Organization getUserDefaultOrganization(User user) throws WebADEException
    {
        return getUserDefaultOrganization(toCredentials(user));
    }

    public void setUserDefaultOrganization(User user, Organization org) throws WebADEException
    {
        setUserDefaultOrganization(toCredentials(user), org);
    }

    /**
     * Returns the roles in role-name order, each with its actions and their privileged flags.
     */
    public Role[] getApplicationRoles() throws WebADEException
    {
        // Roles keep the order of their first rows, so the role-name order comes from GET_ROLES.
        LinkedHashMap actionsByRole = new LinkedHashMap();
        Iterator i = queryView("GET_ROLES", new Object[0], new int[0]).iterator();

        while (i.hasNext())
        {
            Map row = (Map) i.next();
            // Each row is one role and action pair. Rows of the same role are gathered into one
            // list even when they are not adjacent.
            List actions = (List) actionsByRole.get(row.get("ROLE_NAME"));
            if (actions == null)
            {
                actions = new ArrayList();
                actionsByRole.put(row.get("ROLE_NAME"), actions);
            }
            // A row without an action still lists its role, which then gets an empty action array.
            if (row.get("ACTION_NAME") != null)
            {
                actions.add(new Action((String) row.get("ACTION_NAME"), ((Boolean) row.get("PRIVILEGED_IND")).booleanValue()));
            }
        }

        Role[] roles = new Role[actionsByRole.size()];
        Iterator names = actionsByRole.keySet().iterator();
        for (int x = 0; names.hasNext(); x++)
        {
            String name = (String) names.next();
            List actions = (List) actionsByRole.get(name);
            roles[x] = new Role(name, (Action[]) actions.toArray(new Action[actions.size()]));
        }
        return roles;
    }

    /**
     * Returns the role's rows of the proxy control table as properties, or null if it has none.
     */
    public Properties getPooledResourceProperties(String poolName) throws WebADEException
    {
        // Null, not an empty Properties, when there are no rows. A pool whose rows all have null
        // values gives an empty Properties.
        Properties props = null;
        Iterator i = queryView("GET_POOLED_RESOURCE_PROPERTIES", new Object[] {poolName}, new int[] {Types.VARCHAR}).iterator();

        while (i.hasNext())
        {
            Map row = (Map) i.next();
            if (props == null)
            {
                props = new Properties();
            }
            if (row.get("PROPERTY_VALUE") != null)
            {
                props.setProperty((String) row.get("PROPERTY_NAME"), (String) row.get("PROPERTY_VALUE"));
            }
        }
        return props;
    }

    public Action[] getApplicationActions() throws WebADEException
    {
        List actions = new ArrayList();
        Role[] roles = getApplicationRoles();

        for (int i = 0; i < roles.length; i++)
        {
            Action[] roleActions = roles[i].getActions();
            for (int j = 0; j < roleActions.length; j++)
            {
                // Duplicates are judged by Action.equals. An action of several roles appears once,
                // at the place of the first role that has it.
                if (!actions.contains(roleActions[j]))
                {
                    actions.add(roleActions[j]);
                }
            }
        }
        return (Action[]) actions.toArray(new Action[actions.size()]);
    }

    /**
     * Returns the permissions of an unauthenticated user.
     */
    public WebADEUserPermissions getPublicWebADEPermissions() throws WebADEException
    {
        // These credentials match only the rule groups that admit unauthenticated users.
        return getWebADEUserPermissions(UserCredentials.UNAUTHENTICATED_USER_CREDENTIALS, false);
    }

    public WebADEUserPermissions getWebADEUserPermissions(UserCredentials userCredentials) throws WebADEException
    {
        return getWebADEUserPermissions(userCredentials, false);
    }

    /**
     * Returns the union of the permissions of the groups the user is in; empty for null credentials.
     */
    public WebADEUserPermissions getWebADEUserPermissions(UserCredentials userCredentials, boolean includeExpired)
        throws WebADEException
    {
        DefaultWebADEUserPermissions permissions = new DefaultWebADEUserPermissions(userCredentials);

        if (userCredentials != null)
        {
            // The cached grants in effect, or a fresh load of all grants when includeExpired is
            // set.
            GroupAuthorizations authorizations = getGroupAuthorizations(includeExpired);
            Iterator i = getMemberGroups(authorizations, userCredentials).iterator();
            while (i.hasNext())
            {
                WebADEUserPermissions groupPermissions = authorizations.getGroupAuthorizations((WebADEGroup) i.next());
                // Grants within an organization are added with it. orgRoles collects those roles
                // for the filter below.
                Organization[] orgs = groupPermissions.getOrganizations();
                List orgRoles = new ArrayList();
                for (int j = 0; j < orgs.length; j++)
                {
                    Role[] roles = groupPermissions.getRolesByOrganization(orgs[j]);
                    for (int k = 0; k < roles.length; k++)
                    {
                        permissions.addRole(orgs[j], roles[k]);
                        orgRoles.add(roles[k]);
                    }
                }
                Role[] roles = groupPermissions.getRoles();
                for (int k = 0; k < roles.length; k++)
                {
                    // A role this group grants in some organization is not added again as an
                    // application-wide role. This is checked per group, so a plain grant of the
                    // role by another group still adds it.
                    if (!orgRoles.contains(roles[k]))
                    {
                        permissions.addRole(roles[k]);
                    }
                }
            }
        }
        return permissions;
    }

    public WebADEUserInfo getWebADEUserInfo(UserCredentials userCredentials) throws WebADEException
    {
        return getWebADEUserInfo(userCredentials, false);
    }

    /**
     * Asks the provider that handles the user's source directory (or else user type); credentials
     * with neither are tried on each provider in turn. Without includeExpired, a user whose expiry
     * date has passed is not returned.
     */
    public WebADEUserInfo getWebADEUserInfo(UserCredentials userCredentials, boolean includeExpired)
        throws WebADEException
    {
        WebADEUserInfo info = null;

        // Unauthenticated credentials always yield null.
        if (!UserCredentials.areUnauthenticated(userCredentials))
        {
            // Chosen by source directory first, then by user type.
            UserInfoProvider provider = getProvider(userCredentials.getSourceDirectory(), userCredentials.getUserTypeCode());
            if (provider != null)
            {
                info = provider.getUser(userCredentials);
            }
            else if (userCredentials.getSourceDirectory() == null && userCredentials.getUserTypeCode() == null)
            {
                // With neither directory nor user type, the first provider, in the order of their
                // preference sets, that finds the user wins. Credentials naming a directory or
                // type no provider handles get null without this round.
                for (int i = 0; info == null && i < this.userInfoProviders.size(); i++)
                {
                    info = ((UserInfoProvider) this.userInfoProviders.get(i)).getUser(userCredentials);
                }
            }
        }
        // A null expiry never expires. An expiry equal to the current time is not before it, so
        // the user is still returned.
        if (info != null && !includeExpired && info.getExpiryDate() != null && info.getExpiryDate().before(new Date()))
        {
            info = null;
        }
        return info;
    }

    /**
     * Returns the search metadata of every provider.
     */
    public List getUserSearchMetadata()
    {
        List metadata = new ArrayList();

        for (int i = 0; i < this.userInfoProviders.size(); i++)
        {
            List providerMetadata = ((UserInfoProvider) this.userInfoProviders.get(i)).getUserSearchMetadata();
            // A provider returning null adds nothing.
            if (providerMetadata != null)
            {
                metadata.addAll(providerMetadata);
            }
        }
        return metadata;
    }

    public WebADEUserInfo[] findWebADEUsers(UserSearchObject userSearchObject) throws WebADEException
    {
        UserInfoProvider provider =
            getProvider(userSearchObject.getSearchDirectory(), userSearchObject.getDirectoryUserType());
        // With no provider for the directory or user type, the result is an empty array.
        List users = (provider == null) ? null : provider.findUsers(userSearchObject);

        return (users == null) ? new WebADEUserInfo[0] : (WebADEUserInfo[]) users.toArray(new WebADEUserInfo[users.size()]);
    }

    public List findUsers(UserSearchObject userSearchObj) throws WebADEException
    {
        List users = new ArrayList();
        WebADEUserInfo[] infos = findWebADEUsers(userSearchObj);

        for (int i = 0; i < infos.length; i++)
        {
            // The database record is preferred, so findEUser returns it in later look-ups without
            // a query.
            DatabaseUserCredentials known = findEUser(infos[i].getUserCredentials());
            users.add(createUser((known == null) ? infos[i].getUserCredentials() : known, infos[i]));
        }
        return users;
    }

    /**
     * Returns the agreement, or null if the application has none of that name.
     */
    public ElectronicAgreement getElectronicAgreement(String agreementCode) throws WebADEException
    {
        List rows = queryView("GET_ELECTRONIC_AGREEMENT", new Object[] {agreementCode}, new int[] {Types.VARCHAR});
        ElectronicAgreement agreement = null;

        if (!rows.isEmpty())
        {
            Map row = (Map) rows.get(0);
            agreement = new ElectronicAgreement((String) row.get("AGREEMENT_NAME"), (String) row.get("AGREEMENT_TEXT"));
        }
        return agreement;
    }

    public boolean hasUserAcceptedAgreement(UserCredentials userCredentials, String agreementCode)
        throws WebADEException
    {
        DatabaseUserCredentials user = findEUser(userCredentials);

        // A user the database does not know counts as not having accepted, and is not added. For a
        // known user, any row counts as accepted.
        return user != null && !queryView("GET_USER_AGREEMENT", new Object[] {new Long(user.getEUserId()), agreementCode},
            new int[] {Types.BIGINT, Types.VARCHAR}).isEmpty();
    }

    public void setUserAcceptedAgreement(UserCredentials userCredentials, String agreementCode, boolean hasAccepted)
        throws WebADEException
    {
        // The user is added if unknown so that the answer can be stored.
        DatabaseUserCredentials user = findOrAddEUser(userCredentials);

        update("SET_USER_AGREEMENT", new Object[] {new Long(user.getEUserId()), agreementCode, Boolean.valueOf(hasAccepted)},
            new int[] {Types.BIGINT, Types.VARCHAR, Types.BOOLEAN}, false);
    }

    public boolean hasUserAcceptedAgreement(User user, String agreemdentCode) throws WebADEException
    {
        return hasUserAcceptedAgreement(toCredentials(user), agreemdentCode);
    }

    public void setUserAcceptedAgreement(User user, String agreemdentCode, boolean hasAccepted) throws WebADEException
    {
        setUserAcceptedAgreement(toCredentials(user), agreemdentCode, hasAccepted);
    }

    /**
     * Returns the given GUIDs that are the user's own or those of directory groups the user's
     * provider finds the user in, in the given order; none for an unauthenticated user.
     */
    public GUID[] isUserInGroups(UserCredentials userCredentials, GUID[] otherGroupGUIDs) throws WebADEException
    {
        List members = new ArrayList();

        if (!UserCredentials.areUnauthenticated(userCredentials))
        {
            // Fills in the GUID from the database when it is missing, since the own-group test
            // below compares GUIDs.
            UserCredentials user = completeCredentials(userCredentials);
            List others = new ArrayList();
            for (int i = 0; i < otherGroupGUIDs.length; i++)
            {
                if (otherGroupGUIDs[i].equals(user.getUserGuid()))
                {
                    members.add(otherGroupGUIDs[i]);
                }
                else
                {
                    others.add(otherGroupGUIDs[i]);
                }
            }
            if (!others.isEmpty())
            {
                // Only GUIDs other than the user's own are sent to the provider.
                members.addAll(Arrays.asList(isUserInDirectoryGroups(user, (GUID[]) others.toArray(new GUID[others.size()]))));
            }
        }

        // Rebuilt in the given order with each GUID once. Example: given A, B, A with A matched,
        // the result is just A.
        List groups = new ArrayList();
        for (int i = 0; i < otherGroupGUIDs.length; i++)
        {
            if (members.contains(otherGroupGUIDs[i]) && !groups.contains(otherGroupGUIDs[i]))
            {
                groups.add(otherGroupGUIDs[i]);
            }
        }
        return (GUID[]) groups.toArray(new GUID[groups.size()]);
    }

    public String[] isUserInGroups(User user, String[] otherGroupGUIDs) throws WebADEException
    {
        GUID[] guids = new GUID[otherGroupGUIDs.length];
        for (int i = 0; i < guids.length; i++)
        {
            guids[i] = new GUID(otherGroupGUIDs[i]);
        }

        // Results are mapped back to the given strings, so the caller's spelling is kept. Unlike
        // the GUID form, a string given twice is returned twice.
        List found = Arrays.asList(isUserInGroups(toCredentials(user), guids));
        List groups = new ArrayList();
        for (int i = 0; i < guids.length; i++)
        {
            if (found.contains(guids[i]))
            {
                groups.add(otherGroupGUIDs[i]);
            }
        }
        return (String[]) groups.toArray(new String[groups.size()]);
    }

    /**
     * True when a grant of the role (null: any) in the organization (null: any) goes to a rule group
     * or a directory group, whose members cannot be listed.
     */
    public boolean hasIndeterminateAuthorizations(Role role, Organization organization) throws WebADEException
    {
        // Uses the cached grants in effect, so expired grants never make this true.
        GroupAuthorizations authorizations = getGroupAuthorizations(false);
        WebADEGroup[] groups = authorizations.getApplicationGroups();
        boolean indeterminate = false;

        // Stops at the first group that makes the answer true.
        for (int i = 0; !indeterminate && i < groups.length; i++)
        {
            // getGroupUser queries the database for each granted e-group that is not a rule group.
            indeterminate = isGranted(authorizations.getGroupAuthorizations(groups[i]), role, organization)
                && getGroupUser(groups[i]) == null;
        }
        return indeterminate;
    }

    /**
     * Returns the users granted the role (null: any) in the organization (null: any), the grants to
     * users' own e-groups.
     */
    public UserCredentials[] getAuthorizedUsers(Role role, Organization organization, boolean includingExpired,
        boolean ignoreIndeterminateAuthorizationsErrors) throws IndeterminateAuthorizationsException, WebADEException
    {
        GroupAuthorizations authorizations = getGroupAuthorizations(includingExpired);
        WebADEGroup[] groups = authorizations.getApplicationGroups();
        List users = new ArrayList();

        for (int i = 0; i < groups.length; i++)
        {
            if (isGranted(authorizations.getGroupAuthorizations(groups[i]), role, organization))
            {
                UserCredentials user = getGroupUser(groups[i]);
                // A rule group, a directory group, or an e-group whose GUID no database user has
                // cannot be listed.
                if (user == null)
                {
                    String message = "The members of group '" + groups[i].getGUID() + "', granted role " + role
                        + " in organization " + organization + ", cannot be listed.";
                    if (!ignoreIndeterminateAuthorizationsErrors)
                    {
                        // Thrown at the first such group. When errors are ignored, the group is
                        // logged and skipped, so the result may be incomplete.
                        throw new IndeterminateAuthorizationsException(message);
                    }
                    log.warn(message);
                }
                else if (!users.contains(user))
                {
                    users.add(user);
                }
            }
        }
        return (UserCredentials[]) users.toArray(new UserCredentials[users.size()]);
    }

    /**
     * Releases the WebADE connection pool. Only WebADEDatabaseApplication may call it.
     */
    public void shutdown() throws SecurityException
    {
        // The stack check allows only calls that come through WebADEDatabaseApplication.
        if (!SecurityUtils.checkStackCallAccess(new Throwable().getStackTrace(),
            new Class[] {WebADEDatabaseApplication.class}))
        {
            throw new SecurityException("Only a WebADE application may shut its datastore down.");
        }
        // The proxy is still null when init failed while creating the pool.
        if (this.proxy != null)
        {
            this.proxy.shutdown();
        }
        // Every later database call then fails in isInitialized.
        this.initialized = false;
    }

    public User[] getUsersByRole(String roleName) throws WebADEException
    {
        // A role with no actions serves only as the key to match grants, as in
        // getGroupAuthorizations.
        return getUsers(new Role(roleName, null), null);
    }

    public User[] getUsersByOrganization(long orgId) throws WebADEException
    {
        // Organization.equals compares ids only, so an organization with only its id set finds the
        // grants.
        return getUsers(null, newOrganization(orgId));
    }

    public User[] getUsersByRoleAndOrganization(String roleName, long orgId) throws WebADEException
    {
        return getUsers(new Role(roleName, null), newOrganization(orgId));
    }

    /**
     * Returns the user as a directory account: DIR\account.
     */
    public User getUserById(String userId) throws WebADEException
    {
        UserCredentials credentials = new UserCredentials();
        credentials.setSourceDirectory(WebADEUtils.extractSourceDirectory(userId));
        credentials.setAccountName(WebADEUtils.extractAccountName(userId));

        return getUser(credentials);
    }

    public User getUserByGUID(String guid) throws WebADEException
    {
        UserCredentials credentials = new UserCredentials();
        credentials.setUserGuid(new GUID(guid));

        return getUser(credentials);
    }

    /**
     * Returns the user the database knows by the id, or null.
     *
     * @param euserId The user's database id.
     * @return The user, or null if the database has no user of that id.
     * @throws WebADEException If the user cannot be loaded.
     */
    public User getUserByEUserId(long euserId) throws WebADEException
    {
        List rows = queryEUsers(new Long(euserId), null, null, null);

        // Only the first row is used.
        return rows.isEmpty() ? null : getUser(toDatabaseCredentials((Map) rows.get(0)));
    }

    /**
     * Returns a search object for each source directory of a provider that offers group searches.
     */
    public List getGroupSearchMetadata()
    {
        List metadata = new ArrayList();

        for (int i = 0; i < this.userInfoProviders.size(); i++)
        {
            UserInfoProvider provider = (UserInfoProvider) this.userInfoProviders.get(i);
            String[] directories = provider.getSupportedSourceDirectories();
            // Only LDAP providers offer group searches. A provider without directories adds none.
            if (directories != null && provider instanceof LDAPUserDatastore)
            {
                for (int j = 0; j < directories.length; j++)
                {
                    GroupSearchObject searchObject = new GroupSearchObject(directories[j]);
                    // Only the group name can be searched on.
                    searchObject.getName().setSupported(true);
                    metadata.add(searchObject);
                }
            }
        }
        return metadata;
    }

    /**
     * Asks each provider that offers group look-ups (the LDAP provider) in turn.
     */
    public Group getGroupByGUID(String guid) throws WebADEException
    {
        Group group = null;

        // Stops at the first provider that finds the group.
        for (int i = 0; group == null && i < this.userInfoProviders.size(); i++)
        {
            UserInfoProvider provider = (UserInfoProvider) this.userInfoProviders.get(i);
            if (provider instanceof LDAPUserDatastore)
            {
                group = ((LDAPUserDatastore) provider).getGroupByGUID(null, guid);
            }
        }
        return group;
    }

    /**
     * Asks the provider of the search directory, if it offers group searches (the LDAP provider).
     */
    public List findGroups(GroupSearchObject groupSearchObj) throws WebADEException
    {
        List groups = new ArrayList();
        // The provider is chosen by directory alone; no user type is given.
        UserInfoProvider provider = getProvider(groupSearchObj.getSearchDirectory(), null);

        // Also false when no provider handles the directory, which gives an empty list.
        if (provider instanceof LDAPUserDatastore)
        {
            groups.addAll(((LDAPUserDatastore) provider).findGroups(groupSearchObj));
        }
        return groups;
    }

    //========================== Private Methods ==============================

    /**
     * Calls a WEBADE_4_VIEW procedure and returns its rows, each a Map from upper-case column name
     * to value.
     */
    private List queryView(String procedure, Object[] values, int[] types) throws WebADEException
    {
        return (List) callView(procedure, values, types, null);
    }

    /**
     * Loads the preferences of the type that apply to this application and to the user (null: to
     * every user).
     */
    private WebADEPreferences loadPreferences(WebADEPreferenceType type, Long euserId) throws WebADEException
    {
        // A null user id is bound as SQL NULL.
        return (WebADEPreferences) callView("GET_PREFERENCES", new Object[] {type.getPreferenceType(), euserId},
            new int[] {Types.VARCHAR, Types.BIGINT}, type);
    }

    /**
     * Calls a WEBADE_4_VIEW procedure with the application code and the given values and reads its
     * cursor: as preferences of the given type, or, when that is null, as a List of rows.
     */
    private Object callView(String procedure, Object[] values, int[] types, WebADEPreferenceType preferenceType)
        throws WebADEException
    {
        isInitialized();

        Object result = null;
        Connection conn = null;
        CallableStatement cstmt = null;
        ResultSet rs = null;

        try
        {
            conn = getConnectionProxy().getADEConnection();
            // Parameter 1 is the returned cursor, 2 the application code, and 3 onward the values.
            // Example: GET_EUSER with 4 values gives "{? = call WEBADE_4_VIEW.GET_EUSER(?, ?, ?,
            // ?, ?)}".
            cstmt = getWebADECallableStatement(conn, "{? = call " + VIEW_PACKAGE + "." + procedure
                + placeholders(values.length + 1) + "}", 2);
            cstmt.registerOutParameter(1, OracleTypes.CURSOR);
            bind(cstmt, 3, values, types);
            cstmt.execute();
            rs = (ResultSet) cstmt.getObject(1);

            if (preferenceType != null)
            {
                // The cursor is read in full here, before release closes it in finally.
                result = WebADEPreferenceUtils.loadWebADEPreferences(new WebADEPreferenceSQLIterator(rs), preferenceType);
            }
            else
            {
                List rows = new ArrayList();
                ResultSetMetaData metaData = rs.getMetaData();
                while (rs.next())
                {
                    HashMap row = new HashMap();
                    for (int i = 1; i <= metaData.getColumnCount(); i++)
                    {
                        // Upper-cased so that keys such as "ROLE_NAME" match whatever case the
                        // driver reports. If two columns share a name, the later one overwrites
                        // the earlier.
                        row.put(metaData.getColumnName(i).toUpperCase(), rs.getObject(i));
                    }
                    rows.add(row);
                }
                result = rows;
            }
        }
        catch (SQLException e)
        {
            throw new WebADEException("SQL Exception occurred while calling " + VIEW_PACKAGE + "." + procedure
                + ": " + e.getMessage(), e);
        }
        finally
        {
            release(conn, cstmt, rs);
        }
        return result;
    }

    /**
     * Calls a WEBADE_4_UPDATE procedure on its own connection.
     */
    private long update(String procedure, Object[] values, int[] types, boolean returnsId) throws WebADEException
    {
        isInitialized();

        // Stays 0 when the procedure returns no id.
        long id = 0;
        Connection conn = null;

        try
        {
            conn = getConnectionProxy().getADEConnection();
            id = callUpdate(conn, procedure, values, types, returnsId);
        }
        catch (SQLException e)
        {
            throw new WebADEException("SQL Exception occurred while calling " + UPDATE_PACKAGE + "." + procedure
                + ": " + e.getMessage(), e);
        }
        finally
        {
            // No commit is made, so the write relies on the connection's auto-commit.
            release(conn, null, null);
        }
        return id;
    }

    /**
     * Calls a WEBADE_4_UPDATE procedure with the application code and the given values; with
     * returnsId, the procedure returns a number, which is returned.
     */
    private long callUpdate(Connection conn, String procedure, Object[] values, int[] types, boolean returnsId)
        throws SQLException
    {
        // With an id, parameter 1 is the result, 2 the code, and the values start at 3. Example:
        // ADD_EUSER gives "{? = call WEBADE_4_UPDATE.ADD_EUSER(?, ?, ?, ?, ?)}".
        // SET_APPLICATION_ENABLED gives "{call WEBADE_4_UPDATE.SET_APPLICATION_ENABLED(?, ?)}".
        int index = returnsId ? 2 : 1;
        CallableStatement cstmt = getWebADECallableStatement(conn, (returnsId ? "{? = call " : "{call ")
            + UPDATE_PACKAGE + "." + procedure + placeholders(values.length + 1) + "}", index);

        try
        {
            if (returnsId)
            {
                cstmt.registerOutParameter(1, Types.BIGINT);
            }
            bind(cstmt, index + 1, values, types);
            cstmt.execute();

            return returnsId ? cstmt.getLong(1) : 0;
        }
        finally
        {
            // Only the statement is closed here. The connection belongs to the caller, which lets
            // saveWebADEUserPreferences make several calls in one transaction.
            closeStatement(cstmt);
        }
    }

    /**
     * Stores each value of the preference as a row of the user's preferences.
     */
    private void savePreference(Connection conn, Long euserId, String subType, String setName, WebADEPreference pref)
        throws SQLException
    {
        // A single-value preference always stores one row, even when its value is null. A
        // multi-value preference with no values stores none, so it does not read back.
        List values = (pref instanceof MultiValueWebADEPreference)
            ? ((MultiValueWebADEPreference) pref).getPreferenceValues() : Arrays.asList(new String[] {pref.getPreferenceValue()});
        Iterator i = values.iterator();

        while (i.hasNext())
        {
            // Each value becomes its own row under the same name and set.
            callUpdate(conn, "ADD_PREFERENCE", new Object[] {AppPreferences.TYPE_USER, subType, setName,
                pref.getPreferenceName(), i.next(), euserId}, new int[] {Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
                Types.VARCHAR, Types.VARCHAR, Types.BIGINT}, false);
        }
    }

    private void release(Connection conn, Statement stmt, ResultSet rs) throws WebADEException
    {
        try
        {
            // Closed in the reverse order of opening; the connection goes back last.
            closeResultSet(rs);
            closeStatement(stmt);
            getConnectionProxy().releaseADEConnection(conn);
        }
        catch (SQLException e)
        {
            throw new WebADEException("SQL Exception occurred while releasing a WebADE connection: " + e.getMessage(), e);
        }
    }

    private static void bind(CallableStatement cstmt, int index, Object[] values, int[] types) throws SQLException
    {
        for (int i = 0; i < values.length; i++)
        {
            // setNull is given the column's SQL type. types must run parallel to values and be at
            // least as long.
            if (values[i] == null)
            {
                cstmt.setNull(index + i, types[i]);
            }
            else
            {
                cstmt.setObject(index + i, values[i], types[i]);
            }
        }
    }

    private static String placeholders(int count)
    {
        // Example: 3 gives "(?, ?, ?)". Callers always pass at least 1, for the application code.
        StringBuffer sb = new StringBuffer("(");

        for (int i = 0; i < count; i++)
        {
            sb.append((i == 0) ? "?" : ", ?");
        }
        return sb.append(")").toString();
    }

    /**
     * Returns the value of a WDE app-config preference, or null.
     */
    private static String getValue(WebADEPreferences prefs, String name)
    {
        // Looks only in the WDE app-config sub-type.
        WebADEPreference pref = prefs.getPreference(AppPreferences.APPLICATION_CONFIG_SUBTYPE, name);

        return (pref == null) ? null : pref.getPreferenceValue();
    }

    /**
     * Returns the first value of a preference of the set, or null.
     */
    private static String getValue(PreferenceSet set, String name)
    {
        Preference pref = set.getPreference(name);

        // Only the first value is read. A preference without values reads the same as a missing
        // one.
        return (pref == null || pref.getPreferenceValues().length == 0) ? null : pref.getPreferenceValues()[0];
    }

    /**
     * Gives WebADESecurityManager the system user of the WDE app-config system-user set, if any.
     */
    private void loadSystemUserCredentials(Preferences webadePreferences) throws WebADEException
    {
        PreferenceSet set = webadePreferences.getPreferenceSet(AppPreferences.APPLICATION_CONFIG_SUBTYPE,
            AppPreferences.SYSTEM_USER_PREF_SET_NAME);

        // Without the set, the security manager's system user is left as it was.
        if (set != null)
        {
            UserCredentials credentials =
                new UserCredentials(UserTypeCode.getUserTypeCode(getValue(set, AppPreferences.SYSTEM_USER_TYPE_CODE_PREF_NAME)));
            String guid = getValue(set, AppPreferences.SYSTEM_USER_GUID_PREF_NAME);
            if (guid != null)
            {
                credentials.setUserGuid(new GUID(guid));
            }
            credentials.setAccountName(getValue(set, AppPreferences.SYSTEM_USER_ACCOUNT_PREF_NAME));
            WebADESecurityManager.getWebADESecurityManager().setSystemUserCredentials(credentials);
        }
    }

    /**
     * Creates and inits a provider for each WDE user-provider set whose "enabled" preference is
     * absent or "true".
     */
    private void loadUserInfoProviders(Preferences webadePreferences) throws WebADEException
    {
        // Replaced rather than added to, so a second call does not load providers twice.
        this.userInfoProviders = new ArrayList();
        Iterator i = webadePreferences.getPreferenceSetsBySubType(AppPreferences.USER_PROVIDER_SUBTYPE).iterator();

        while (i.hasNext())
        {
            PreferenceSet set = (PreferenceSet) i.next();
            String enabled = getValue(set, AppPreferences.PROVIDER_ENABLED);
            // Only a missing value or the exact text "true" enables the provider. "false", "TRUE"
            // or "yes" skip it.
            if (enabled != null && !String.valueOf(true).equals(enabled))
            {
                continue;
            }

            String className = getValue(set, AppPreferences.PROVIDER_CLASS_NAME);
            if (className == null)
            {
                throw new WebADEException("User info provider '" + set.getPreferenceSetName() + "' has no "
                    + AppPreferences.PROVIDER_CLASS_NAME + " preference.");
            }
            Object provider;
            try
            {
                // The class needs an accessible no-argument constructor.
                provider = Class.forName(className).newInstance();
            }
            catch (ClassNotFoundException e)
            {
                throw new WebADEException("Could not load user info provider class '" + className + "'.", e);
            }
            catch (InstantiationException e)
            {
                throw new WebADEException("Could not create user info provider class '" + className + "'.", e);
            }
            catch (IllegalAccessException e)
            {
                throw new WebADEException("Could not create user info provider class '" + className + "'.", e);
            }
            if (!(provider instanceof UserInfoProvider))
            {
                throw new WebADEException("Class '" + className + "' does not implement " + UserInfoProvider.class.getName() + ".");
            }

            ((UserInfoProvider) provider).init(set);
            // Added only after its init succeeds. The order of the sets is the order in which
            // providers are searched.
            this.userInfoProviders.add(provider);
            log.info("Loaded user info provider '" + set.getPreferenceSetName() + "' (" + className + ").");
        }
    }

    /**
     * Returns the first provider that handles the source directory, or else the user type, or null.
     */
    private UserInfoProvider getProvider(String sourceDirectory, UserTypeCode userType)
    {
        UserInfoProvider found = null;

        // A directory match wins over a user-type match, even when an earlier provider handles the
        // type.
        for (int i = 0; found == null && sourceDirectory != null && i < this.userInfoProviders.size(); i++)
        {
            UserInfoProvider provider = (UserInfoProvider) this.userInfoProviders.get(i);
            found = provider.handlesSourceDirectory(sourceDirectory) ? provider : null;
        }
        for (int i = 0; found == null && userType != null && i < this.userInfoProviders.size(); i++)
        {
            UserInfoProvider provider = (UserInfoProvider) this.userInfoProviders.get(i);
            found = provider.handlesUserType(userType) ? provider : null;
        }
        return found;
    }

    private GUID[] isUserInDirectoryGroups(UserCredentials credentials, GUID[] groupGuids) throws WebADEException
    {
        UserInfoProvider provider = getProvider(credentials.getSourceDirectory(), credentials.getUserTypeCode());
        // No provider, or a provider returning null, gives no groups.
        GUID[] found = (provider == null) ? null : provider.isUserInGroups(credentials, groupGuids);

        return (found == null) ? new GUID[0] : found;
    }

    /**
     * Returns the grants in effect (or, with includeExpired, all of them) by group, reloading the
     * kept ones once they are older than group-max-cache-time.
     */
    private GroupAuthorizations getGroupAuthorizations(boolean includeExpired) throws WebADEException
    {
        // The field is read once into a local, so a reload by another thread does not change what
        // this call sees.
        GroupAuthorizations authorizations = this.groupAuthorizations;
        Date now = new Date();

        // With includeExpired the grants are always reloaded and the result is never kept, so the
        // cache only ever holds grants in effect. Example: with a cache time of 60000, grants
        // loaded at time t are reused until t + 59999 ms.
        if (includeExpired || authorizations == null
            || now.getTime() - authorizations.getLastUpdatedDate().getTime() >= this.groupMaxCacheTime)
        {
            authorizations = new GroupAuthorizations();
            // Roles are loaded first so each grant refers to a role that carries its actions.
            Role[] roles = getApplicationRoles();
            HashMap groups = new HashMap();
            Iterator i = queryView("GET_AUTHORIZATIONS", new Object[0], new int[0]).iterator();
            while (i.hasNext())
            {
                Map row = (Map) i.next();
                Date effective = (Date) row.get("AUTHORIZATION_EFFECTIVE_DATE");
                Date expiry = (Date) row.get("AUTHORIZATION_EXPIRY_DATE");
                // Grants of a role not returned by GET_ROLES are skipped.
                int roleIndex = Arrays.asList(roles).indexOf(new Role((String) row.get("ROLE_NAME"), null));
                // A grant effective exactly now, or expiring exactly now, is still in effect.
                if (roleIndex < 0 || (!includeExpired
                    && ((effective != null && effective.after(now)) || (expiry != null && expiry.before(now)))))
                {
                    continue;
                }

                // Rows are grouped by EGROUP_ID. The first row of a group supplies its GUID, name
                // and type.
                WebADEGroup group = (WebADEGroup) groups.get(row.get("EGROUP_ID"));
                if (group == null)
                {
                    group = new WebADEGroup();
                    group.setEgroupId(((Number) row.get("EGROUP_ID")).longValue());
                    group.setGUID((String) row.get("EGROUP_GUID"));
                    group.setName((String) row.get("EGROUP_NAME"));
                    group.setGroupTypeCode(UserTypeCode.getUserTypeCode((String) row.get("USER_TYPE_CODE")));
                    groups.put(row.get("EGROUP_ID"), group);
                    // Each group starts with empty permissions, which its rows then fill.
                    authorizations.setGroupAuthorizations(group, new DefaultWebADEUserPermissions(null));
                }
                DefaultWebADEUserPermissions permissions =
                    (DefaultWebADEUserPermissions) authorizations.getGroupAuthorizations(group);
                // A grant without an organization applies across the application.
                if (row.get("ORGANIZATION_ID") == null)
                {
                    permissions.addRole(roles[roleIndex]);
                }
                else
                {
                    permissions.addRole(toOrganization(row), roles[roleIndex]);
                }
            }
            // The time taken before the query, so the cache age counts from the start of the load.
            authorizations.setLastUpdatedDate(now);
            if (!includeExpired)
            {
                this.groupAuthorizations = authorizations;
            }
        }
        return authorizations;
    }

    /**
     * Returns the groups of the authorizations that hold the user.
     */
    private List getMemberGroups(GroupAuthorizations authorizations, UserCredentials credentials) throws WebADEException
    {
        List members = new ArrayList();
        List directoryGroups = new ArrayList();
        boolean authenticated = !UserCredentials.areUnauthenticated(credentials);
        // Unauthenticated credentials are not completed, which saves a database look-up.
        UserCredentials user = authenticated ? completeCredentials(credentials) : credentials;
        WebADEGroup[] groups = authorizations.getApplicationGroups();

        for (int i = 0; i < groups.length; i++)
        {
            // Rule groups are decided here. Every other group needs an authenticated user.
            if (groups[i].isSpecialCase())
            {
                if (isInRuleGroup(groups[i].getGUID(), authenticated, user.getUserTypeCode()))
                {
                    members.add(groups[i]);
                }
            }
            else if (authenticated)
            {
                // The user's own e-group is matched by GUID. Every other group is asked of the
                // provider, all in one call.
                if (new GUID(groups[i].getGUID()).equals(user.getUserGuid()))
                {
                    members.add(groups[i]);
                }
                else
                {
                    directoryGroups.add(groups[i]);
                }
            }
        }

        if (!directoryGroups.isEmpty())
        {
            GUID[] guids = new GUID[directoryGroups.size()];
            for (int i = 0; i < guids.length; i++)
            {
                guids[i] = new GUID(((WebADEGroup) directoryGroups.get(i)).getGUID());
            }
            List found = Arrays.asList(isUserInDirectoryGroups(user, guids));
            for (int i = 0; i < guids.length; i++)
            {
                if (found.contains(guids[i]))
                {
                    members.add(directoryGroups.get(i));
                }
            }
        }
        return members;
    }

    private static boolean isInRuleGroup(String guid, boolean authenticated, UserTypeCode userType)
    {
        boolean member = false;

        // The public group admits everyone, authenticated or not. An unknown rule GUID admits no
        // one.
        if (WebADEGroup.PUBLIC_GROUP_GUID.equals(guid))
        {
            member = true;
        }
        else if (WebADEGroup.PUBLIC_AUTHENTICATED_GROUP_GUID.equals(guid))
        {
            member = authenticated;
        }
        else if (WebADEGroup.PUBLIC_UNAUTHENTICATED_GROUP_GUID.equals(guid))
        {
            member = !authenticated;
        }
        else if (WebADEGroup.GOVERNMENT_GROUP_GUID.equals(guid))
        {
            // The type-based groups also require authentication.
            member = authenticated && UserTypeCode.GOVERNMENT.equals(userType);
        }
        else if (WebADEGroup.BUSINESS_PARTNER_GROUP_GUID.equals(guid))
        {
            member = authenticated && UserTypeCode.BUSINESS_PARTNER.equals(userType);
        }
        else if (WebADEGroup.INDIVIDUAL_GROUP_GUID.equals(guid))
        {
            member = authenticated && UserTypeCode.INDIVIDUAL.equals(userType);
        }
        return member;
    }

    /**
     * True when the permissions hold the role (null: any) in the organization (null: anywhere).
     */
    private static boolean isGranted(WebADEUserPermissions permissions, Role role, Organization organization)
    {
        // A null organization checks all roles of the permissions.
        Role[] roles = (organization == null) ? permissions.getRoles() : permissions.getRolesByOrganization(organization);

        // A null role matches any role at all. Null roles count as none.
        return roles != null && ((role == null) ? roles.length > 0 : Arrays.asList(roles).contains(role));
    }

    /**
     * Returns the user whose own e-group this is, or null for a rule or directory group.
     */
    private UserCredentials getGroupUser(WebADEGroup group) throws WebADEException
    {
        UserCredentials user = null;

        if (!group.isSpecialCase())
        {
            // Looked up in the GUID string form also used by findEUser.
            List rows = queryEUsers(null, new GUID(group.getGUID()).toMicrosoftGUIDString(), null, null);
            user = rows.isEmpty() ? null : toDatabaseCredentials((Map) rows.get(0));
        }
        return user;
    }

    private User[] getUsers(Role role, Organization organization) throws WebADEException
    {
        // Expired grants are left out, and any granted group whose members cannot be listed throws
        // IndeterminateAuthorizationsException.
        UserCredentials[] credentials = getAuthorizedUsers(role, organization, false, false);
        User[] users = new User[credentials.length];

        for (int i = 0; i < credentials.length; i++)
        {
            // info is null when no provider finds the user; the user is still built.
            users[i] = createUser(credentials[i], getWebADEUserInfo(credentials[i], false));
        }
        return users;
    }

    /**
     * Returns the user the database knows or a provider finds, or null.
     */
    private User getUser(UserCredentials credentials) throws WebADEException
    {
        DatabaseUserCredentials known = findEUser(credentials);
        // The database record is preferred for the provider look-up when there is one.
        WebADEUserInfo info = getWebADEUserInfo((known == null) ? credentials : known, false);
        User user = null;

        if (known != null || info != null)
        {
            // A user unknown to the database takes the provider's credentials. A known user keeps
            // the database record, and its info may be null.
            user = createUser((known == null) ? info.getUserCredentials() : known, info);
        }
        return user;
    }

    private User createUser(UserCredentials credentials, WebADEUserInfo info) throws WebADEException
    {
        return new EUser(credentials, getWebADEUserPermissions(credentials, false), info);
    }

    private static UserCredentials toCredentials(User user)
    {
        UserCredentials credentials = null;

        if (user != null)
        {
            credentials = new UserCredentials(UserTypeCode.getUserTypeCode(user.getUserType()));
            if (user.getGuid() != null)
            {
                credentials.setUserGuid(new GUID(user.getGuid()));
            }
            credentials.setSourceDirectory(user.getSourceDirectory());
            // Keeps only the account part of the user id.
            credentials.setAccountName(WebADEUtils.extractAccountName(user.getUserId()));
        }
        return credentials;
    }

    /**
     * Returns the database's record of the user when the given credentials lack the GUID or the
     * user type, otherwise the given credentials.
     */
    private UserCredentials completeCredentials(UserCredentials credentials) throws WebADEException
    {
        UserCredentials complete = credentials;

        // When both GUID and user type are present, no query is made.
        if (credentials.getUserGuid() == null || credentials.getUserTypeCode() == null)
        {
            DatabaseUserCredentials known = findEUser(credentials);
            complete = (known == null) ? credentials : known;
        }
        return complete;
    }

    /**
     * Returns the database's record of the user, found by GUID or else by account name, or null.
     */
    private DatabaseUserCredentials findEUser(UserCredentials credentials) throws WebADEException
    {
        List rows = null;

        // Database credentials are returned as they are, without a query.
        if (credentials instanceof DatabaseUserCredentials)
        {
            return (DatabaseUserCredentials) credentials;
        }
        if (!UserCredentials.areUnauthenticated(credentials))
        {
            // GUID is tried before account name. The account look-up also passes the source
            // directory, which may be null.
            if (credentials.getUserGuid() != null)
            {
                rows = queryEUsers(null, credentials.getUserGuid().toMicrosoftGUIDString(), null, null);
            }
            else if (credentials.getAccountName() != null)
            {
                rows = queryEUsers(null, null, credentials.getSourceDirectory(), credentials.getAccountName());
            }
        }
        // Only the first row is used.
        return (rows == null || rows.isEmpty()) ? null : toDatabaseCredentials((Map) rows.get(0));
    }

    /**
     * Returns the database's record of the user, adding the user if the database has none.
     */
    private DatabaseUserCredentials findOrAddEUser(UserCredentials credentials) throws WebADEException
    {
        // Credentials without an id throw before anything is inserted.
        checkUserId(credentials);
        DatabaseUserCredentials user = findEUser(credentials);

        if (user == null)
        {
            Map row = new HashMap();
            // Built with the same keys as GET_EUSER rows so that toDatabaseCredentials reads it.
            // EUSER_ID comes from ADD_EUSER's returned number.
            row.put("USER_GUID", (credentials.getUserGuid() == null) ? null : credentials.getUserGuid().toMicrosoftGUIDString());
            row.put("ACCOUNT_NAME", credentials.getAccountName());
            row.put("SOURCE_DIRECTORY", credentials.getSourceDirectory());
            row.put("USER_TYPE_CODE", (credentials.getUserTypeCode() == null) ? null : credentials.getUserTypeCode().getCodeValue());
            row.put("EUSER_ID", new Long(update("ADD_EUSER", new Object[] {row.get("USER_GUID"), row.get("ACCOUNT_NAME"),
                row.get("SOURCE_DIRECTORY"), row.get("USER_TYPE_CODE")},
                new int[] {Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR}, true)));
            user = toDatabaseCredentials(row);
        }
        return user;
    }

    private static void checkUserId(UserCredentials credentials) throws WebADEException
    {
        // Credentials need a GUID or an account name.
        if (UserCredentials.areUnauthenticated(credentials)
            || (credentials.getUserGuid() == null && credentials.getAccountName() == null))
        {
            throw new WebADEException("User " + credentials + " does not have a valid user id.");
        }
    }

    private List queryEUsers(Long euserId, String guid, String sourceDirectory, String accountName) throws WebADEException
    {
        // Arguments not used for the look-up are passed as SQL NULL.
        return queryView("GET_EUSER", new Object[] {euserId, guid, sourceDirectory, accountName},
            new int[] {Types.BIGINT, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR});
    }

    private static DatabaseUserCredentials toDatabaseCredentials(Map row)
    {
        // Read through Number so any numeric type the driver returns works.
        DatabaseUserCredentials credentials = new DatabaseUserCredentials(((Number) row.get("EUSER_ID")).longValue());

        if (row.get("USER_GUID") != null)
        {
            credentials.setUserGuid(new GUID((String) row.get("USER_GUID")));
        }
        credentials.setAccountName((String) row.get("ACCOUNT_NAME"));
        credentials.setSourceDirectory((String) row.get("SOURCE_DIRECTORY"));
        credentials.setUserTypeCode(UserTypeCode.getUserTypeCode((String) row.get("USER_TYPE_CODE")));
        return credentials;
    }

    private static Organization toOrganization(Map row)
    {
        Organization org = new Organization();

        // Read through Number for the same reason as EUSER_ID.
        org.setOrganizationId(((Number) row.get("ORGANIZATION_ID")).longValue());
        org.setName((String) row.get("NAME"));
        org.setDescription((String) row.get("DESCRIPTION"));
        org.setOrganizationType((String) row.get("ORGANIZATION_TYPE_CODE"));
        org.setEffectiveDate((Date) row.get("EFFECTIVE_DATE"));
        org.setExpiryDate((Date) row.get("EXPIRY_DATE"));
        return org;
    }

    private static Organization newOrganization(long organizationId)
    {
        // Only the id is set, which is enough for equals and hashCode.
        Organization org = new Organization();

        org.setOrganizationId(organizationId);
        return org;
    }
}
