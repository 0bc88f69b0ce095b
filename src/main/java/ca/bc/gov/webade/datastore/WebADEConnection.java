package ca.bc.gov.webade.datastore;

import ca.bc.gov.webade.WebADEConnectionDetails;
import ca.bc.gov.webade.WebADEException;
import ca.bc.gov.webade.dbpool.ConnectionPoolParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Loads the details of the connection to the WebADE database from the
 * classpath resource <code>webade-connection.properties</code>.
 */
public final class WebADEConnection
{
    /** The classpath resource holding the connection details. */
    public static final String CONNECTION_PROPERTIES_RESOURCE = "webade-connection.properties";

    /** Key of the WebADE environment code (LOCAL, DEVELOPMENT, TEST, PRODUCTION). */
    public static final String ENVIRONMENT = "webade.environment";
    /** Key of the JDBC url of the WebADE database. */
    public static final String JDBC_URL = "webade.jdbc.url";
    /** Key of the WebADE database user id. */
    public static final String USERID = "webade.userid";
    /** Key of the WebADE database password. */
    public static final String PASSWORD = "webade.password";
    /** Key of the datastore implementation class name (required). */
    public static final String DATASTORE_IMPLEMENTATION = "webade.datastore.implementation";
    /** Key of the minimum number of pooled connections. */
    public static final String MIN_CONNECTIONS = "webade.min.connections";
    /** Key of the maximum number of pooled connections. */
    public static final String MAX_CONNECTIONS = "webade.max.connections";
    /** Key of the maximum connection idle time. */
    public static final String MAX_CONNECTION_IDLE_TIME = "webade.max.connection.idle.time";
    /** Key of the maximum connection checkout time. */
    public static final String MAX_CONNECTION_CHECKOUT_TIME = "webade.max.connection.checkout.time";
    /** Key of the maximum wait for a connection. */
    public static final String MAX_CONNECTION_WAIT_TIME = "webade.max.connection.wait.time";
    /** Key of the pool monitor sleep time. */
    public static final String MONITOR_SLEEP_TIME = "webade.monitor.sleep.time";
    /** Key of the flag to pool connections ("true"/"false"). */
    public static final String POOL_CONNECTIONS = "webade.pool.connections";
    /** Key of the flag to ping connections before reuse ("true"/"false"). */
    public static final String PING_CONNECTIONS = "webade.ping.connections";

    private static final Log log = LogFactory.getLog(WebADEConnection.class);

    /**
     * Static methods only; never instantiated.
     */
    private WebADEConnection()
    {
    }

    /**
     * Reads <code>webade-connection.properties</code> through the given class
     * loader and sets every field of the given details from it.  The datastore
     * implementation class name is required; a missing pool number or flag
     * takes the connection pool's default, and a missing url, user id,
     * password or environment is left null.
     * 
     * @param loader The class loader to find the resource with.
     * @param details The connection details to fill.
     * @throws WebADEException If the resource cannot be found or read, the
     *         datastore implementation class name is missing, or a number is
     *         not an integer.
     */
    public static void loadWebADEConnectionDetails(ClassLoader loader,
        WebADEConnectionDetails details)
        throws WebADEException
    {
        Properties props = new Properties();
        // getResourceAsStream returns null rather than throwing when the resource is missing,
        // hence the check below.
        InputStream in = loader.getResourceAsStream(CONNECTION_PROPERTIES_RESOURCE);

        if (in == null)
        {
            throw new WebADEException("Resource '" + CONNECTION_PROPERTIES_RESOURCE
                + "' not found by the class loader.");
        }
        try
        {
            props.load(in);
        }
        catch (IOException e)
        {
            throw new WebADEException("Error reading '" + CONNECTION_PROPERTIES_RESOURCE
                + "': " + e.getMessage(), e);
        }
        finally
        {
            // Closing in finally releases the stream whether or not loading worked. A failed close
            // is only logged, so it cannot replace the load result or the read error.
            try
            {
                in.close();
            }
            catch (IOException e)
            {
                log.warn("Could not close '" + CONNECTION_PROPERTIES_RESOURCE + "'.", e);
            }
        }

        // This is checked before any setter runs, so a missing class name leaves the details
        // unchanged.
        String datastoreClass = getValue(props, DATASTORE_IMPLEMENTATION);

        if (datastoreClass == null)
        {
            throw new WebADEException("Property '" + DATASTORE_IMPLEMENTATION
                + "' (the datastore class name) is missing from '"
                + CONNECTION_PROPERTIES_RESOURCE + "'.");
        }
        details.setWebadeDatastoreImplementation(datastoreClass);
        // These four values stay null when missing or blank; no default applies.
        details.setWebadeEnvironment(getValue(props, ENVIRONMENT));
        details.setWebadeJdbcUrl(getValue(props, JDBC_URL));
        details.setWebadeUserid(getValue(props, USERID));
        details.setWebadePassword(getValue(props, PASSWORD));
        // The pool numbers are not range-checked here, so negative values or a minimum above the
        // maximum pass through.
        details.setWebadeMinConnections(getInt(props, MIN_CONNECTIONS,
            ConnectionPoolParams.DEFAULT_MIN_CONNECTIONS));
        details.setWebadeMaxConnections(getInt(props, MAX_CONNECTIONS,
            ConnectionPoolParams.DEFAULT_MAX_CONNECTIONS));
        details.setWebadeMaxConnectionIdleTime(getInt(props, MAX_CONNECTION_IDLE_TIME,
            ConnectionPoolParams.DEFAULT_MAX_IDLE_TIME));
        details.setWebadeMaxConnectionCheckoutTime(getInt(props, MAX_CONNECTION_CHECKOUT_TIME,
            ConnectionPoolParams.DEFAULT_MAX_CHECKOUT_TIME));
        details.setWebadeMaxConnectionWaitTime(getInt(props, MAX_CONNECTION_WAIT_TIME,
            ConnectionPoolParams.DEFAULT_MAX_WAIT_TIME));
        details.setMonitorSleepTime(getInt(props, MONITOR_SLEEP_TIME,
            ConnectionPoolParams.DEFAULT_MONITOR_SLEEP_TIME));
        // Boolean.valueOf is true only for "true" in any case. Any other non-blank value, such as
        // "yes" or "1", gives false rather than the default.
        String flag = getValue(props, POOL_CONNECTIONS);
        details.setPoolConnectionsFlag((flag == null)
            ? ConnectionPoolParams.DEFAULT_POOL_CONNECTIONS_FLAG
            : Boolean.valueOf(flag).booleanValue());
        flag = getValue(props, PING_CONNECTIONS);
        details.setPingConnectionsFlag((flag == null)
            ? ConnectionPoolParams.DEFAULT_PING_CONNECTIONS_FLAG
            : Boolean.valueOf(flag).booleanValue());
    }

    /**
     * Returns the trimmed value of the key, or null if it is missing or blank.
     */
    private static String getValue(Properties props, String key)
    {
        // getProperty gives null for a missing key.
        String value = props.getProperty(key);
        value = (value == null) ? null : value.trim();
        // For example, "  " becomes null and " 5 " becomes "5".
        return (value == null || value.length() == 0) ? null : value;
    }

    /**
     * This returns the default when the key is missing or blank. Otherwise it parses the trimmed
     * value, so " 10 " gives 10, while "10.5" or "ten" throws.
     */
    private static int getInt(Properties props, String key, int defaultValue)
        throws WebADEException
    {
        String value = getValue(props, key);

        if (value == null)
        {
            return defaultValue;
        }
        try
        {
            // parseInt accepts a leading sign, so "-1" and "+5" parse; values beyond int range
            // throw.
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
            // The message names the key and the value that failed to parse.
            throw new WebADEException("Property '" + key + "' in '"
                + CONNECTION_PROPERTIES_RESOURCE + "' is not an integer: " + value);
        }
    }
}
