package ca.bc.gov.webade.dbpool;

import java.util.Properties;

/**
 * This class holds the connection pool parameters and encapsulates the
 * properties assigned at run/deploy time.
 * <p>
 */
public final class ConnectionPoolParams {
	
	/** Database JDBC connect URL.*/
	public static final String DATABASE_URL = "database.url";
	
	/** Database user name to connect with. */
	public static final String DATABASE_USER = "database.user";
	
	/** Database password. */
	public static final String DATABASE_PASSWORD = "database.password";
	
	/** The minimum number of connections in the pool. */
	public static final String MIN_CONNECTIONS = "min.connections";
	
	/** The maximum number of connections in the pool. */
	public static final String MAX_CONNECTIONS = "max.connections";
	
	/** Maximum amount of time that a connection can remain
	 * unused in the pool before being removed. */
	public static final String MAX_CONNECTION_IDLE_TIME =
		"max.connection.idle.time";
	
	/** Max amount of time that a connection can be checked
	 * out of the pool. */
	public static final String MAX_CONNECTION_CHECKOUT_TIME =
		"max.connection.checkout.time";
	
	/** Max amount of time that a request for connection can
	 * wait before raising an exception. */
	public static final String MAX_CONNECTION_WAIT_TIME =
		"max.connection.wait.time";
	
	/** Time that the connection pool monitor sleeps for each
	 * loop. */
	public static final String MONITOR_SLEEP_TIME = "monitor.sleep.time";
	
	/** Flag indicating to use a pooled connection. */
	public static final String POOL_CONNECTIONS_FLAG = "pool.connections";
	
	/** Flag indicating to check a connection before reusing. */
	public static final String PING_CONNECTIONS_FLAG = "ping.connections";
	
	/** The default minimum number of connections in the pool. */
	public static final int DEFAULT_MIN_CONNECTIONS = 0;
	
	/** The default maximum number of connections in the pool. */
	public static final int DEFAULT_MAX_CONNECTIONS = 10;
	
	/** Default maximum amount of time that a connection can
	 * remain unused in the pool before being removed. */
	public static final int DEFAULT_MAX_IDLE_TIME = 10;
	
	/** Default max amount of time that a connection can be
	 * checked out of the pool. */
	public static final int DEFAULT_MAX_CHECKOUT_TIME = 10;
	
	/** Default max amount of time that a request for
	 * connection can wait before raising an exception. */
	public static final int DEFAULT_MAX_WAIT_TIME = 0;
	
	/** Default time that the connection pool monitor sleeps
	 * for each loop. */
	public static final int DEFAULT_MONITOR_SLEEP_TIME = 1;
	
	/** Default flag indicating a pooled connection should be used. */
	public static final boolean DEFAULT_POOL_CONNECTIONS_FLAG = true;
	
	/** Default flag indicating a connection should be pinged before reuse. */
	public static final boolean DEFAULT_PING_CONNECTIONS_FLAG = false;
	
    private String url;
    private String user;
    private String password;
    private int minConnections = DEFAULT_MIN_CONNECTIONS;
    private int maxConnections = DEFAULT_MAX_CONNECTIONS;
    private long maxIdleTime = DEFAULT_MAX_IDLE_TIME;
    private long maxCheckoutTime = DEFAULT_MAX_CHECKOUT_TIME;
    private long maxWaitTime = DEFAULT_MAX_WAIT_TIME;
    private long monitorSleepTime = DEFAULT_MONITOR_SLEEP_TIME;
    private boolean poolConnections = DEFAULT_POOL_CONNECTIONS_FLAG;
    private boolean pingConnections = DEFAULT_PING_CONNECTIONS_FLAG;
    
    /**
     * Default blank constructor (for natural bean compliance).
     */
    public ConnectionPoolParams() {
    	// Default constructor for bean compliance.
    }
    
    /**
     * Constructor that accepts a properties object containing the parameters
     * for the connection pool. Properties not assigned will take on default
     * values.
     * @param props The connection pool properties.
     * @throws ConnectionPoolInitializationException if a numeric property
     * value is invalid
     */
    public ConnectionPoolParams(final Properties props)
    		throws ConnectionPoolInitializationException {
    	this();
        this.url = props.getProperty(DATABASE_URL);
        this.user = props.getProperty(DATABASE_USER);
        this.password = props.getProperty(DATABASE_PASSWORD);
        // get() is checked, not getProperty(), so defaults chained into the Properties object are
        // ignored here, while the parse helpers do read through to them.
        if (props.get(MIN_CONNECTIONS) != null) {
        	this.minConnections = parseInt(props, MIN_CONNECTIONS);
        }
        if (props.get(MAX_CONNECTIONS) != null) {
        	this.maxConnections = parseInt(props, MAX_CONNECTIONS);
        }
        if (props.get(MAX_CONNECTION_IDLE_TIME) != null) {
        	// Values are read as long but compared and defaulted as plain numbers; no unit is
        	// applied in this class.
        	this.maxIdleTime =
        		parseLong(props, MAX_CONNECTION_IDLE_TIME);
        }
        if (props.get(MAX_CONNECTION_CHECKOUT_TIME) != null) {
        	this.maxCheckoutTime =
        		parseLong(props, MAX_CONNECTION_CHECKOUT_TIME);
        }
        if (props.get(MAX_CONNECTION_WAIT_TIME) != null) {
        	this.maxWaitTime = parseLong(props, MAX_CONNECTION_WAIT_TIME);
        }
        if (props.get(MONITOR_SLEEP_TIME) != null) {
        	// Parsed as int though the field is long, so a value above 2147483647 is rejected here
        	// although its setter would accept it.
        	this.monitorSleepTime = parseInt(props, MONITOR_SLEEP_TIME);
        }
        if (props.get(POOL_CONNECTIONS_FLAG) != null) {
        	// Any value other than true, T or Y (case-insensitive) turns pooling off, including
        	// typos such as "yes".
        	this.poolConnections = parseBoolean(props, POOL_CONNECTIONS_FLAG);
        }
        if (props.get(PING_CONNECTIONS_FLAG) != null) {
        	this.pingConnections = parseBoolean(props, PING_CONNECTIONS_FLAG);
        }
    }

    /**
     * @return the minConnections
     */
    public int getMinConnections() {
        return this.minConnections;
    }
    /**
     * @param anInt the minConnections to set
     */
    public void setMinConnections(final int anInt) {
        this.minConnections = anInt;
    }
    /**
     * @return the maxConnections
     */
    public int getMaxConnections() {
        return this.maxConnections;
    }
    /**
     * @param anInt the maxConnections to set
     */
    public void setMaxConnections(final int anInt) {
        this.maxConnections = anInt;
    }
    /**
     * @return the maxIdleTime
     */
    public long getMaxIdleTime() {
        return this.maxIdleTime;
    }
    /**
     * @param anInt the maxIdleTime to set
     */
    public void setMaxIdleTime(final long anInt) {
        this.maxIdleTime = anInt;
    }
    /**
     * @return the maxCheckoutTime
     */
    public long getMaxCheckoutTime() {
        return this.maxCheckoutTime;
    }
    /**
     * @param anInt the maxCheckoutTime to set
     */
    public void setMaxCheckoutTime(final long anInt) {
        this.maxCheckoutTime = anInt;
    }
    /**
     * @return the maxWaitTime
     */
    public long getMaxWaitTime() {
        return this.maxWaitTime;
    }
    /**
     * @param anInt the maxWaitTime to set
     */
    public void setMaxWaitTime(final long anInt) {
        this.maxWaitTime = anInt;
    }
    /**
     * @return the monitorSleepTime
     */
    public long getMonitorSleepTime() {
        return monitorSleepTime;
    }

    /**
     * @param anInt the monitorSleepTime to set
     */
    public void setMonitorSleepTime(final long anInt) {
        this.monitorSleepTime = anInt;
    }
    /**
     * @return the url
     */
    public String getUrl() {
        return this.url;
    }
    /**
     * @param aStr the url to set
     */
    public void setUrl(final String aStr) {
        this.url = aStr;
    }
    /**
     * @return the user
     */
    public String getUser() {
        return this.user;
    }
    /**
     * @param aStr the user to set
     */
    public void setUser(final String aStr) {
        this.user = aStr;
    }
    /**
     * @return the password
     */
    String getPassword() {
        return this.password;
    }
    /**
     * @param aStr the password to set
     */
    public void setPassword(final String aStr) {
        this.password = aStr;
    }
    
    /** Pooling also requires a positive max idle time. */
    public boolean shouldPoolConnections() {
    	// Pooling is reported on only when the flag is set and idle time is above zero; for
    	// example maxIdleTime 0 with the flag true yields false.
    	if ((this.poolConnections) && (this.getMaxIdleTime() > 0)) {
    		return true;
    	}
    	return false;
    }
    
    public void setPoolConnections(final boolean shouldPoolConnections) {
    	this.poolConnections = shouldPoolConnections;
    }

    public boolean shouldPingConnections() {
    	return this.pingConnections;
    }
    
    public void setPingConnections(final boolean shouldPingConnections) {
    	this.pingConnections = shouldPingConnections;
    }
    
    /**
     * Validate the actual contents/parameters of this connection pool.
     * @throws ConnectionPoolInitializationException If validation fails.
     */
    public void validateSettings() throws ConnectionPoolInitializationException {
    	// Checks run in this order and stop at the first failure, so only one problem is reported
    	// per call.
    	if (this.url == null) {
    		throw new ConnectionPoolInitializationException("Missing database URL from connection pool settings.");
    	}
    	if (this.user == null) {
    		throw new ConnectionPoolInitializationException("Missing database user name from connection pool settings.");
    	}
    	if (this.password == null) {
    		throw new ConnectionPoolInitializationException("Missing database password from connection pool settings.");
    	}
    	// Only the relation between the limits is checked; negative counts, a zero maximum and
    	// negative times pass, and equal limits such as 5 and 5 are allowed.
    	if (this.minConnections > this.maxConnections) {
    		throw new ConnectionPoolInitializationException("Minimum connections value is greater than the maximum connections value.");
    	}
    	return;
    }
    
    /**
     * Returns string representation of the connection pool data.
     * @return String representation of the connection pool data.
     */
    public String toString() {
    	// The password is left out so the result can be logged.
    	String value = "ConnectionPoolParams[ ";
    	value += "jdbcUrl=" + this.url + ", ";
    	value += "userid=" + this.user + ", ";
    	value += "minConnections=" + this.minConnections + ", ";
    	value += "maxConnections=" + this.maxConnections + ", ";
    	value += "maxConnectionIdleTime=" + this.maxIdleTime + ", ";
    	value += "maxConnectionCheckoutTime=" + this.maxCheckoutTime + ", ";
    	value += "maxConnectionWaitTime=" + this.maxWaitTime + ", ";
    	value += "monitorSleepTime=" + this.monitorSleepTime + ", ";
    	value += "poolConnectionsFlag=" + this.poolConnections + ", ";
    	value += "pingConnectionsFlag=" + this.pingConnections + " ]";
    	return value;
    }
    
    /**
     * Utility method to parse a long property value from the provided set
     * of properties.
     * @param props The source property set.
     * @param propName The name of the property to retrieve.
     * @return The long value associated with the property name.
     * @throws ConnectionPoolInitializationException if parse fails
     */
    private long parseLong(final Properties props, final String propName)
		throws ConnectionPoolInitializationException {
		try {
			String stringVal = props.getProperty(propName);
			// A property that is present but empty or padded with spaces fails here, since
			// parseLong does not trim; for example " 10" is rejected.
			return Long.parseLong(stringVal);
		}
		catch (NumberFormatException e) {
			throw new ConnectionPoolInitializationException(
				"Specified property '"
				+ propName
				+ "' value is not a valid number(long).");
		}
	}
    
	/**
     * Utility method to parse an integer property value from the provided set
     * of properties.
     * @param props The source property set.
     * @param propName The name of the property to retrieve.
     * @return The integer value associated with the property name.
     * @throws ConnectionPoolInitializationException if parse fails
     */
    private int parseInt(final Properties props, final String propName)
		throws ConnectionPoolInitializationException {
		try {
			String stringVal = props.getProperty(propName);
			// Values outside the int range, for example 3000000000, throw NumberFormatException
			// and are reported as invalid numbers.
			return Integer.parseInt(stringVal);
		}
		catch (NumberFormatException e) {
			throw new ConnectionPoolInitializationException(
				"Specified property '"
				+ propName
				+ "' value is not a valid number(int).");
		}
	}
    
    /**
     * Utility method to parse a boolean property value from the provided set
     * of properties.
     * @param props The source property set.
     * @param propName The name of the property to retrieve.
     * @return The boolean value associated with the property name.
     */
    private boolean parseBoolean(final Properties props,
    		final String propName) {
    	boolean isTrue = false;
    	String stringVal = props.getProperty(propName);
    	// Comparisons with a null value return false, so a missing property parses as false;
    	// callers check presence first to keep the default.
    	if (("true".equalsIgnoreCase(stringVal)) || ("T".equalsIgnoreCase(stringVal)) || ("Y".equalsIgnoreCase(stringVal))) {
    		isTrue = true;
    	}
    	return isTrue;
    }
    
}
