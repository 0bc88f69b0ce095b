package ca.bc.gov.webade;

import java.io.Serializable;

/**
 * Represents the details of a connection to WebADE.
 * 
 */
public final class WebADEConnectionDetails implements Serializable {

	/**
	 * This fixed value keeps serialized instances compatible across builds; changing it makes
	 * previously serialized objects fail to deserialize.
	 */
	private static final long serialVersionUID = -2552615211465379057L;

	private String webadeEnvironment;

	/**
	 * The connection counts and times are plain ints with no range checks here; nothing in this
	 * class stops the minimum from exceeding the maximum or a time from being negative, so any
	 * such checks fall to the code that consumes these values.
	 */
	private int webadeMinConnections;

	private int webadeMaxConnections;

	private int webadeMaxConnectionIdleTime;

	private int webadeMaxConnectionCheckoutTime;

	private int webadeMaxConnectionWaitTime;

	private int monitorSleepTime;

	/**
	 * Both flags default to false until set, so an instance built without calling the setters
	 * neither pools nor pings.
	 */
	private boolean poolConnectionsFlag;

	private boolean pingConnectionsFlag;

	private String webadeJdbcUrl;

	private String webadeUserid;

	/**
	 * This is held as plain text and is serialized along with the rest of the object, so any
	 * stream or store holding a serialized instance also holds the password.
	 */
	private String webadePassword;

	private String webadeDatastoreImplementation;

	/**
	 * Constructor.
	 */
	protected WebADEConnectionDetails() {
	}

	/**
	 * @return Returns the webadeMinConnections.
	 */
	public int getWebadeMinConnections() {
		return webadeMinConnections;
	}

	/**
	 * @param webadeMinConnections
	 *            The webadeMinConnections to set.
	 */
	public void setWebadeMinConnections(int webadeMinConnections) {
		// The value is stored as given, with no check against the current maximum, so the order in
		// which the two setters are called does not matter.
		this.webadeMinConnections = webadeMinConnections;
	}

	/**
	 * @return Returns the webadeMaxConnections.
	 */
	public int getWebadeMaxConnections() {
		return webadeMaxConnections;
	}

	/**
	 * @param webadeMaxConnections
	 *            The webadeMaxConnections to set.
	 */
	public void setWebadeMaxConnections(int webadeMaxConnections) {
		this.webadeMaxConnections = webadeMaxConnections;
	}

	/**
	 * @return Returns the monitorSleepTime.
	 */
	public int getMonitorSleepTime() {
		return monitorSleepTime;
	}

	/**
	 * @param monitorSleepTime
	 *            The monitorSleepTime to set.
	 */
	public void setMonitorSleepTime(int monitorSleepTime) {
		this.monitorSleepTime = monitorSleepTime;
	}

	/**
	 * @return Returns the pingConnectionsFlag.
	 */
	public boolean isPingConnectionsFlag() {
		return pingConnectionsFlag;
	}

	/**
	 * @param pingConnectionsFlag
	 *            The pingConnectionsFlag to set.
	 */
	public void setPingConnectionsFlag(boolean pingConnectionsFlag) {
		this.pingConnectionsFlag = pingConnectionsFlag;
	}

	/**
	 * @return Returns the poolConnectionsFlag.
	 */
	public boolean isPoolConnectionsFlag() {
		return poolConnectionsFlag;
	}

	/**
	 * @param poolConnectionsFlag
	 *            The poolConnectionsFlag to set.
	 */
	public void setPoolConnectionsFlag(boolean poolConnectionsFlag) {
		this.poolConnectionsFlag = poolConnectionsFlag;
	}

	/**
	 * @return Returns the webadeMaxConnectionCheckoutTime.
	 */
	public int getWebadeMaxConnectionCheckoutTime() {
		return webadeMaxConnectionCheckoutTime;
	}

	/**
	 * @param webadeMaxConnectionCheckoutTime
	 *            The webadeMaxConnectionCheckoutTime to set.
	 */
	public void setWebadeMaxConnectionCheckoutTime(int webadeMaxConnectionCheckoutTime) {
		this.webadeMaxConnectionCheckoutTime = webadeMaxConnectionCheckoutTime;
	}

	/**
	 * @return Returns the webadeMaxConnectionIdleTime.
	 */
	public int getWebadeMaxConnectionIdleTime() {
		return webadeMaxConnectionIdleTime;
	}

	/**
	 * @param webadeMaxConnectionIdleTime
	 *            The webadeMaxConnectionIdleTime to set.
	 */
	public void setWebadeMaxConnectionIdleTime(int webadeMaxConnectionIdleTime) {
		this.webadeMaxConnectionIdleTime = webadeMaxConnectionIdleTime;
	}

	/**
	 * @return Returns the webadeMaxConnectionWaitTime.
	 */
	public int getWebadeMaxConnectionWaitTime() {
		return webadeMaxConnectionWaitTime;
	}

	/**
	 * @param webadeMaxConnectionWaitTime
	 *            The webadeMaxConnectionWaitTime to set.
	 */
	public void setWebadeMaxConnectionWaitTime(int webadeMaxConnectionWaitTime) {
		this.webadeMaxConnectionWaitTime = webadeMaxConnectionWaitTime;
	}

	/**
	 * @return Returns the webadeEnvironment.
	 */
	public String getWebadeEnvironment() {
		return webadeEnvironment;
	}

	/**
	 * @param webadeEnvironment
	 *            The webadeEnvironment to set.
	 */
	public void setWebadeEnvironment(String webadeEnvironment) {
		this.webadeEnvironment = webadeEnvironment;
	}

	/**
	 * @return Returns the webadeJdbcUrl.
	 */
	public String getWebadeJdbcUrl() {
		return webadeJdbcUrl;
	}

	/**
	 * @param webadeJdbcUrl
	 *            The webadeJdbcUrl to set.
	 */
	public void setWebadeJdbcUrl(String webadeJdbcUrl) {
		this.webadeJdbcUrl = webadeJdbcUrl;
	}

	/**
	 * @return Returns the webadePassword.
	 */
	public String getWebadePassword() {
		return webadePassword;
	}

	/**
	 * @param webadePassword
	 *            The webadePassword to set.
	 */
	public void setWebadePassword(String webadePassword) {
		this.webadePassword = webadePassword;
	}

	/**
	 * @return Returns the webadeUserid.
	 */
	public String getWebadeUserid() {
		return webadeUserid;
	}

	/**
	 * @param webadeUserid
	 *            The webadeUserid to set.
	 */
	public void setWebadeUserid(String webadeUserid) {
		this.webadeUserid = webadeUserid;
	}
 
	/**
	 * @return Returns the webadeDatastoreImplementation.
	 */
	public String getWebadeDatastoreImplementation() {
		return webadeDatastoreImplementation;
	}

	/**
	 * @param webadeDatastoreImplementation The webadeDatastoreImplementation to set.
	 */
	public void setWebadeDatastoreImplementation(
			String webadeDatastoreImplementation) {
		this.webadeDatastoreImplementation = webadeDatastoreImplementation;
	}
	
	/**
	 * Get a string displaying the contents of this object.
	 * 
	 * @return a string representation for this object.
	 */
	public String toString() {
		// The password field is left out of this string so the result can go to logs without
		// exposing it; the user id and JDBC URL are included as they stand. Null string fields
		// print as "null" through string concatenation, so this never throws on an unset object.
		String value = "WebADEConnectionDetails[ ";
		
		value += "jdbcUrl=" + webadeJdbcUrl + ", ";
		value += "userid=" + webadeUserid + ", ";
		value += "webadeDatastoreImplementation=" + webadeDatastoreImplementation + ", ";
		value += "webadeEnvironment=" + webadeEnvironment + ", ";
		// Unset numeric fields appear here as 0, which is the same as an explicit zero, so this
		// output cannot tell the two cases apart.
		value += "minConnections=" + webadeMinConnections + ", ";
		value += "maxConnections=" + webadeMaxConnections + ", ";
		value += "maxConnectionIdleTime=" + webadeMaxConnectionIdleTime + ", ";
		value += "maxConnectionCheckoutTime=" + webadeMaxConnectionCheckoutTime + ", ";
		value += "maxConnectionWaitTime=" + webadeMaxConnectionWaitTime + ", ";
		value += "monitorSleepTime=" + monitorSleepTime + ", ";
		value += "poolConnectionsFlag=" + poolConnectionsFlag + ", ";
		value += "pingConnectionsFlag=" + pingConnectionsFlag + " ]";
		
		return value;
	}

}
