package ca.bc.gov.webade.dbpool;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;

import javax.sql.ConnectionEventListener;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Tracks availability and usage statistics for one PooledConnection. The id is the connection's
 * hash code and is the pool's map key. The connection itself is transient, so a deserialized copy
 * has none.
 */
public class WebADEPooledConnection implements Serializable {

    /** The serialVersionUID. */
	private static final long serialVersionUID = 3256442491095037240L;

	/** The log. */
    private static Log log =
        LogFactory.getLog(WebADEPooledConnection.class);

    /** Whether or not this connection is available. */
    private boolean available = true;

    /** The created time. */
    private Date createdTime = new Date();

    /** The last opened time. */
    private Date lastOpenedTime = this.createdTime;

    /** The last closed time. */
    private Date lastClosedTime = this.createdTime;

    /** The total usage time. */
    private long totalUsageTime = 0;

    /** The usage count. */
    private long usageCount = 0;

    /** The ID. */
    private int id;

    /** The pooled connection. */
    private transient PooledConnection pooledConnection;


    /**
     * Creates a new instance of WebADEPooledConnection
     */
    public WebADEPooledConnection(PooledConnection pooledConnection) {
        super();
        if (pooledConnection == null) {
            throw new NullPointerException("WebADEPooledConnection constructor called with null pooled connection.");
        }
        this.pooledConnection = pooledConnection;
        this.id = this.pooledConnection.hashCode();
        log.trace("Created connection #" + this.getId());
    }

    /**
     * Builds its own data source from params, so it does not share one with the cache.
     */
    public WebADEPooledConnection(ConnectionPoolParams params)
        throws SQLException {
        super();
        log.trace("Creating new pooled connection.");
        //create a pooled data source
        ConnectionPoolDataSource datasource =
            ConnectionCacheUtils.getDataSource(params);
        //get a new pooled connection
        this.pooledConnection = datasource.getPooledConnection();
        //the ID is the hash code of the pooled connection
        this.id = this.pooledConnection.hashCode();
        log.trace("Created connection #" + this.getId());
    }


    /**
     * Add a connection listener that will be notified for connection events.
     * 
     * @param l The connection event listener.
     */
    public void addConnectionEventListener(ConnectionEventListener l) {
        this.pooledConnection.addConnectionEventListener(l);
    }


    /**
     * Remove the connection event listener.
     * 
     * @param l The connection event listener.
     */
    public void removeConnectionEventListener(ConnectionEventListener l) {
        this.pooledConnection.removeConnectionEventListener(l);
    }


    /**
     * Increment usage.
     */
    public void incrementUsage() {
        this.usageCount++;
    }

    public Date getCreatedTime() { return this.createdTime; }

    public Date getLastOpenedTime() { return this.lastOpenedTime; }

    public Date getLastClosedTime() { return this.lastClosedTime; }

    public boolean isAvailable() { return this.available; }

    public long getUsageCount() { return this.usageCount; }

    public long getTotalUsageTime() { return this.totalUsageTime; }

    /**
     * Marks the connection checked out and stamps the open time. releaseConnection relies on that
     * stamp to add the usage time.
     */
    public PooledConnection getPooledConnection() {
        this.setAvailable(false);
        this.incrementUsage();
        this.lastOpenedTime = new Date();
        return this.pooledConnection;
    }


    /**
     * Release the held connection.
     */
    public void releaseConnection() {
        this.setAvailable(true);
        this.lastClosedTime = new Date();
        // Example: opened at 1000 ms and released at 1500 ms adds 500 ms.
        this.totalUsageTime +=
                this.lastClosedTime.getTime() - this.lastOpenedTime.getTime();
    }

    public int getId() { return this.id; }

    public void close() throws SQLException {
        if (this.pooledConnection != null) {
            this.pooledConnection.close();
        }
    }


    /**
     * Set whether or not this pooled connection is available.
     */
    private void setAvailable(boolean newAvailable) {
        this.available = newAvailable;
    }

}
