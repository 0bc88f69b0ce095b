package ca.bc.gov.webade.dbpool;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Pools connections from a ConnectionPoolDataSource built from ConnectionPoolParams, keyed by the
 * pooled connection's hash code, and listens for close and error events on each one it hands out.
 * A monitor thread trims idle connections and keeps the pool at its minimum size.
 */
public class WebADEConnectionCache implements ConnectionPoolDataSource,
                                              ConnectionEventListener {
    /** The line separator. */
    private static final String LINE_SEPARATOR =
        System.getProperty("line.separator");

    /** The pool name. */
    private String poolName;

    /** The initialization parameters. */
    private ConnectionPoolParams initParams;

    /** The datasource. */
    private ConnectionPoolDataSource datasource;

    /** The pool map. */
    private Map pool = Collections.synchronizedMap(new HashMap());

    /** The waiting threads. */
    private Vector waitingThreads = new Vector();

    /** The waiting times. */
    private Vector waitingTimes = new Vector();

    /** The log. */
    private Log log = LogFactory.getLog(this.getClass());

    /** The cache monitor. */
    private WebADEConnectionCacheMonitor monitor;

    /**
     * Parses the properties into ConnectionPoolParams and delegates to the params constructor.
     */
    public WebADEConnectionCache(String poolName,
                                 Properties initProperties)
        throws SQLException, ConnectionPoolInitializationException {
        this(poolName, new ConnectionPoolParams(initProperties));
    }

    /**
     * Validates the settings before anything else so a bad configuration fails before any
     * connection is opened. The monitor is created before checkConnectionPool because adding
     * connections starts it.
     */
    public WebADEConnectionCache(String poolName,
                                 ConnectionPoolParams params)
        throws SQLException, ConnectionPoolInitializationException {
        this.log.debug("Creating connection cache with the settings: "
                       + params);
        //check the settings
        params.validateSettings();
        //set the pool name
        this.poolName = poolName;
        //set the params
        this.initParams = params;
        //create a datasource
        this.datasource = ConnectionCacheUtils.getDataSource(params);
        //create a monitor thread
        this.monitor = new WebADEConnectionCacheMonitor(this,
            this.initParams.getMonitorSleepTime());
        //add any connections to the pool to match the minimum
        this.checkConnectionPool();
    }

    /**
     * Returns the connection to the pool while pooling is on and the pool is within its maximum.
     * Otherwise the connection is closed and removed. A failure is only logged, so the event
     * source never sees an exception.
     */
    public synchronized void connectionClosed(ConnectionEvent event) {
        PooledConnection conn = (PooledConnection) event.getSource();
        try {
            if (this.initParams.shouldPoolConnections()
                && this.pool.size() <= this.initParams.getMaxConnections()) {
                //return the connection to the pool, do not close it
                this.reusePooledConnection(conn);
            } else {
                //the connection is not kept in the pool, so close it
                this.closePooledConnection(conn);
            }
        } catch (SQLException e) {
            this.log.error("LISTENER: Could not reuse the pooled connection"
                           + " in the pool: " + this.poolName);
        }
    }

    /**
     * A connection that reported an SQLException is closed and dropped from the pool, never
     * reused. An event without an exception is only logged.
     */
    public synchronized void connectionErrorOccurred(ConnectionEvent event) {
        if (event.getSQLException() != null) {
            this.log
                .trace("LISTENER: I see an error is about to happen in the pool: "
                       + this.poolName
                       + LINE_SEPARATOR + event.getSQLException());
            // an error has occurred, toss the connection from the pool
            PooledConnection conn = (PooledConnection) event.getSource();
            try {
                this.closePooledConnection(conn);
            } catch (SQLException e) {
                this
                    .log
                    .error("LISTENER: An exception occured while closing the pooled connection in the pool: "
                           + this.poolName);
            }
        } else {
            this
                .log
                .warn("LISTENER: An error warning was raised, but no exception exists in the pool: "
                      + this.poolName);
        }
    }

    public synchronized void close() throws SQLException {
        this.close(true);
    }

    /**
     * The key is the pooled connection's hash code, the same value used as the id when the
     * connection was added. Unlike the others, this call has no null check: a connection not in
     * the pool fails on the listener removal. Waiting threads are woken, as the pool has room
     * again. Once the pool becomes empty, the monitor is stopped.
     */
    public synchronized void closePooledConnection(PooledConnection pconn)
        throws SQLException {
        this.log.debug("Closing connection #" + pconn.hashCode()
                       + " in the pool: " + this.poolName);
        Integer key = new Integer(pconn.hashCode());
        WebADEPooledConnection wopconn =
            (WebADEPooledConnection) this.pool.get(key);
        //this event should no longer be monitored
        wopconn.removeConnectionEventListener(this);
        //remove the connection from the pool
        this.pool.remove(key);
        notifyAll();
        //close the pooled session
        pconn.close();
        this.determineMonitorState();
    }

    /**
     * A connection not found in the pool is ignored. notifyAll wakes every thread blocked in
     * getPooledConnection, and each one re-checks whether it is first in the waiting queue.
     */
    public synchronized void reusePooledConnection(PooledConnection pconn)
        throws SQLException {
        WebADEPooledConnection wopconn =
            (WebADEPooledConnection) this.pool.get(new Integer(pconn
                .hashCode()));
        if (wopconn != null) {
            this.log.debug("Returning connection #" + wopconn.getId()
                           + " to the pool: " + this.poolName);
            wopconn.releaseConnection();
            notifyAll();
        }
    }

    /**
     * Loops until a connection is obtained. With a max wait time of zero or more, the thread
     * queues and waits to be notified, no longer than the max wait time (zero: without limit).
     * With a negative max wait time it never waits and may return null. An interrupt only repeats
     * the loop. The wait timeout is enforced in addCurrentThreadToWaiting.
     */
    public synchronized PooledConnection getPooledConnection()
        throws SQLException {
        PooledConnection pconn = null;
        for (;;) {
            try {
                pconn = this.getAvailablePooledConnection();
            } catch (SQLException e) {
                //a queued thread that fails to get a connection leaves the queue
                this.removeCurrentThreadFromWaiting();
                throw e;
            }
            if (pconn == null && this.initParams.getMaxWaitTime() >= 0) {
                this.addCurrentThreadToWaiting();
                try {
                    this.wait(this.initParams.getMaxWaitTime() * 1000);
                } catch (InterruptedException ex) {}
            } else
                break;
        }
        if (pconn != null) {
            this.log.debug("Getting connection #" + pconn.hashCode()
                           + " from the pool: " + this.poolName);
        } else {
            this.log
                .debug("getPooledConnection() from the pool: "
                       + this.poolName + " returned null for request.");
        }
        return pconn;
    }

    /**
     * Tries pooled connections until one works, optionally pinging each one first; one that fails
     * is closed and dropped from the pool. After one failure on an empty pool, one fresh attempt
     * is allowed; if that fails too, an SQLException is thrown. Returns null if
     * getPooledConnection returns null.
     */
    public Connection getConnection() throws SQLException {
        Connection conn = null;
        PooledConnection pconn = null;
        boolean attemptingFreshConnection = false;
        while ((pconn = this.getPooledConnection()) != null) {
            Statement stmt = null;
            try {
                //The connection must be pinged to ensure it is still valid
                if (WrapperUtils.usesWrapperConnections())
                {
                    // The stack trace is captured here so the wrapper can record where the
                    // connection was requested.
                    StackTraceElement[] trace =
                        new Throwable().getStackTrace();
                    conn =
                        new WrapperConnection(pconn.getConnection(), trace);
                } else
                {
                    conn = pconn.getConnection();
                }
                if (this.initParams.shouldPingConnections()) {
                    this.log.debug("Pinging connection #" + pconn.hashCode());
                    stmt = conn.createStatement();
                    // The ping query is Oracle syntax, so pinging assumes an Oracle database.
                    stmt.execute("SELECT SYSDATE FROM DUAL");
                }
                return conn;
            } catch (SQLException e) {
                //couldn't get a connection
                this.log
                    .warn("An error occured opening the database connection: "
                          + e.getMessage());
                //the failed connection leaves the pool, unless its error event already took it out
                if (this.pool.containsKey(new Integer(pconn.hashCode()))) {
                    try {
                        this.closePooledConnection(pconn);
                    } catch (SQLException se) {}
                }
            } finally {
                //close the resources used
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (SQLException se) {}
                }
            }
            // Reached only after a failure. The second failure once a fresh attempt has been
            // flagged ends the loop.
            if (attemptingFreshConnection) {
                String errorMessage =
                    "Could not open a connection to the database.";
                this.log.error(errorMessage);
                throw new SQLException(errorMessage);
            }
            //if the pool is empty and the connection request failed,
            //then a fresh connection should be attempted
            if (this.pool.size() == 0) {
                attemptingFreshConnection = true;
                this.log
                    .debug("Attempting to open a fresh database connection.");
            }
        }
        return null;
    }

    public PooledConnection getPooledConnection(String username,
                                                String password)
        throws SQLException {
        throw new UnsupportedOperationException();
    }

    public String getRoleName() { return this.poolName; }

    public String getURL() { return this.initParams.getUrl(); }

    public String getUser() { return this.initParams.getUser(); }

    public int getLoginTimeout() throws SQLException {
        throw new UnsupportedOperationException();
    }

    public void setLoginTimeout(int seconds) throws SQLException {
        throw new UnsupportedOperationException();
    }

    public PrintWriter getLogWriter() throws SQLException {
        throw new UnsupportedOperationException();
    }

    public void setLogWriter(PrintWriter out) throws SQLException {
        throw new UnsupportedOperationException();
    }

    public java.util.logging.Logger getParentLogger()
        throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    public synchronized String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Webade connection cache statistics for role: "
                  + this.poolName + LINE_SEPARATOR);
        sb.append("----------------------------------" + LINE_SEPARATOR);
        sb.append("Cache Minimum Size = " + this.initParams.getMinConnections()
                  + LINE_SEPARATOR);
        sb.append("Cache Maximum Size = " + this.initParams.getMaxConnections()
                  + LINE_SEPARATOR);
        sb.append("Cache Current Size = " + this.pool.size() + LINE_SEPARATOR);
        Iterator pi = this.pool.values().iterator();
        WebADEPooledConnection wopconn;
        while (pi.hasNext()) {
            wopconn = (WebADEPooledConnection) pi.next();
            sb.append(LINE_SEPARATOR + LINE_SEPARATOR);
            sb.append("Connection " + wopconn.getId() + LINE_SEPARATOR);
            sb.append("Created = " + wopconn.getCreatedTime() + LINE_SEPARATOR);
            sb.append("Last Opened = " + wopconn.getLastOpenedTime()
                      + LINE_SEPARATOR);
            sb.append("Last Closed = " + wopconn.getLastClosedTime()
                      + LINE_SEPARATOR);
            sb.append("Usage = " + wopconn.getUsageCount() + LINE_SEPARATOR);
            sb.append("Total Usage Time = " + wopconn.getTotalUsageTime() + "ms");
        }
        return new String(sb);
    }

    public int getCurrentConnections() { return this.pool.size(); }

    /**
     * Counts checked-out connections whose checkout time, in whole minutes, has reached the max
     * checkout time. Example: 125 s checked out gives 2 min, which counts when the max is 2.
     */
    public synchronized int getOverdueConnectionCount() {
        //determine the number of connections out of the pool longer than
        //the max checkout time
        this.log.debug("Checking overdue connections");
        int count = 0;
        WebADEPooledConnection conn;
        Iterator i = this.pool.values().iterator();
        long activeTime;
        while (i.hasNext()) {
            conn = (WebADEPooledConnection) i.next();
            if (!conn.isAvailable()) {
                activeTime =
                    System.currentTimeMillis()
                        - conn.getLastOpenedTime().getTime();
                if (((activeTime / 1000) / 60) >= this.getMaxCheckoutTime())
                    count++;
            }
        }
        this.log.debug("Overdue connections = " + count);
        return count;
    }

    public int getMinConnections() { return this.initParams.getMinConnections(); }

    /**
     * Changing the limit re-runs the pool check, so the pool grows to the new minimum, within its
     * maximum, straight away.
     */
    public void setMinConnections(int newMinLimit) {
        this.initParams.setMinConnections(newMinLimit);
        //check the connection pool
        // in case more connections can be added
        try {
            this.checkConnectionPool();
        } catch (SQLException e) {
            this.log.error("An error occured while setting the min connections attribute.", e);
        }
    }

    public int getMaxConnections() { return this.initParams.getMaxConnections(); }

    /**
     * Re-running the check closes idle connections while the pool size is over the new maximum.
     * Connections in use are left alone.
     */
    public void setMaxConnections(int newMaxLimit) {
        this.initParams.setMaxConnections(newMaxLimit);
        //check the connection pool
        //in case connections need to be thrown out
        try {
            this.checkConnectionPool();
        } catch (SQLException e) {
            this.log.error("An error occured while setting the max connections attribute.", e);
        }
    }

    public long getMaxWaitTime() { return this.initParams.getMaxWaitTime(); }

    public void setMaxWaitTime(long newMaxWaitTime) {
        this.initParams.setMaxWaitTime(newMaxWaitTime);
    }

    public long getMaxIdleTime() { return this.initParams.getMaxIdleTime(); }

    public void setMaxIdleTime(long newMaxIdleTime) {
        this.initParams.setMaxIdleTime(newMaxIdleTime);
    }

    public long getMaxCheckoutTime() { return this.initParams.getMaxCheckoutTime(); }

    public void setMaxCheckoutTime(long newMaxCheckoutTime) {
        this.initParams.setMaxCheckoutTime(newMaxCheckoutTime);
    }

    //this isn't in the interface; closes all connections without throwing errors
    public synchronized void dispose() throws SQLException { this.close(false); }


    /**
     * Called by the cache monitor, ensure the role has a correct number of connections
     * and close connections that have been idle too long.
     */
    //package scope for the WebADEConnectionCacheMonitor
    synchronized void checkConnectionPool() throws SQLException {
        // The pool is iterated without removing anything. Closed entries are collected and removed
        // after the loop, so the iterator is never modified while it runs.
        long idleTime;
        long activeTime;
        Vector removedList = new Vector();
        /*
         * Check to see if any connections are available to take offline
         * If the number of connections is over the minimum and a
         * connection has been sitting idle too long, close it.
         */
        //first close any connections that have been
        //sitting idle too long and remove unused
        int poolSize = this.pool.size();
        WebADEPooledConnection wopconn;
        if (poolSize > 0) {
            this.log.trace("Checking connections in the pool: "
                           + this.poolName + " from thread: "
                           + Thread.currentThread().getName());
            Iterator pi = this.pool.values().iterator();
            while (pi.hasNext()) {
                wopconn = (WebADEPooledConnection) pi.next();
                //close the connection, but don't remove it yet
                if (wopconn.isAvailable()) {
                    //check the idle time, and close the connection
                    //if it is sitting idle too long
                    idleTime =
                        System.currentTimeMillis()
                            - wopconn.getLastClosedTime().getTime();
                    // Times are in minutes. Example: a max idle of 5 gives 300000 ms. An idle
                    // connection is closed when it is over that limit and the pool is above its
                    // minimum, or whenever the pool is above its maximum. poolSize is decremented
                    // per close, so trimming stops once the pool reaches the limit.
                    if (((idleTime > this.initParams.getMaxIdleTime() * 1000 * 60)
                         && (poolSize > this.initParams.getMinConnections()))
                        || (poolSize > this.initParams.getMaxConnections())) {
                        this.log.debug("Closing connection #"
                                       + wopconn.getId() + " in the pool: "
                                       + this.poolName
                                       + " Idle Time: " + (idleTime / 1000)
                                       / 60 + " min");
                        //this event no longer be monitored
                        wopconn.removeConnectionEventListener(this);
                        wopconn.close();
                        removedList.add(wopconn);
                        poolSize--;
                    } else {
                        this.log.debug("Connection #" + wopconn.getId()
                                       + " in the pool: " + this.poolName
                                       + " Idle Time: " + (idleTime / 1000)
                                       / 60 + " min");
                    }
                } else {
                    this.log.debug("Connection #" + wopconn.getId()
                                   + " in the pool: " + this.poolName
                                   + " currently in use.");
                    //check to see if a connection has been
                    //checked out longer than the max checkout time
                    activeTime =
                        System.currentTimeMillis()
                            - wopconn.getLastOpenedTime().getTime();
                    // An overdue checkout is only logged. The connection is never reclaimed here.
                    if ((activeTime > this.initParams.getMaxCheckoutTime() * 1000 * 60)) {
                        this.log.warn("Connection #" + wopconn.getId()
                                      + " in the pool: " + this.poolName
                                      + " has been "
                                      + "checked out of the pool past the max checkout time.  "
                                      + "Checked out for: "
                                      + (activeTime / 1000 / 60) + " min");
                    }
                }
            }
        }
        //if a connection was closed, then remove from the cache pool
        if (removedList.size() > 0) {
            this.log
                .debug("Removing closed connections from the pool: "
                       + this.poolName);
            Iterator i = removedList.iterator();
            while (i.hasNext()) {
                wopconn = (WebADEPooledConnection) i.next();
                this.pool.remove(new Integer(wopconn.getId()));
            }
            this.log.trace(this);
        }
        //the pool must be expanded, because there are not enough
        //connections in the pool, but not past its maximum
        while ((this.pool.size() < this.initParams.getMinConnections())
               && (this.pool.size() < this.initParams.getMaxConnections())
               && this.initParams.shouldPoolConnections()) {
            this.addNewConnectionToCache();
        }
        this.determineMonitorState();
    }


    /**
     * Determine if the monitor should be shutdown
     */
    private void determineMonitorState() {
        //shutdown the monitor if no connections in the pool
        if (this.pool.size() == 0) {
            this.monitor.stopMonitor();
        }
    }


    /**
     * Create a new pooled connection
     *
     * @return PooledConnection Returns a pooled connection
     */
    private WebADEPooledConnection createPooledConnection()
        throws SQLException {
        // The first created connection starts the monitor, but only when pooling is on.
        PooledConnection pooledConnection =
            this.datasource.getPooledConnection();
        WebADEPooledConnection conn =
            new WebADEPooledConnection(pooledConnection);
        //startup the monitor
        if (!this.monitor.isRunning() && this.initParams.shouldPoolConnections()) {
            this.monitor.startMonitor();
        }
        return conn;
    }


    /**
     * Create a new pooled connection and add it to the cache
     * If the maximum connections have already been
     * checked out, then this will not add a new connection
     *
     * @return WebADEPooledConnection Returns a pooled connection
     */
    private WebADEPooledConnection addNewConnectionToCache()
        throws SQLException {
        WebADEPooledConnection wopconn = null;
        // Returns null when the pool is already at its maximum, counting both in-use and idle
        // connections.
        if (this.getMaxConnections() > this.pool.size()) {
            wopconn = this.createPooledConnection();
            //monitor this pooled connection
            wopconn.addConnectionEventListener(this);
            //add the pooled connection to the cache
            this.pool.put(new Integer(wopconn.getId()), wopconn);
        }
        return wopconn;
    }


    /**
     * Get the first available pooled connection, if the current thread
     * is next in the waiting queue, or a new one if the pool can grow
     *
     * @return PooledConnection Returns a pooled connection
     */
    private PooledConnection getAvailablePooledConnection()
        throws SQLException {
        // FIFO fairness: while threads are queued, an available connection goes only to the thread
        // at the head of the queue. Other threads fall through and may create a new connection if
        // the pool is below its maximum.
        WebADEPooledConnection wopconn;
        PooledConnection pooledConn = null;
        Thread nextThread;
        boolean giveConnection = false;
        //search for an available connection in the role connection pool
        Iterator pi = this.pool.values().iterator();
        while (pi.hasNext()) {
            wopconn = (WebADEPooledConnection) pi.next();
            //return the first connection available
            if (wopconn.isAvailable()) {
                giveConnection = false;
                if (this.waitingThreads.size() > 0) {
                    nextThread =
                        (Thread) this.waitingThreads.firstElement();
                    if (nextThread == Thread.currentThread()) {
                        this.waitingThreads.removeElementAt(0);
                        this.waitingTimes.removeElementAt(0);
                        giveConnection = true;
                    }
                } else {
                    giveConnection = true;
                }
                if (giveConnection) {
                    pooledConn = wopconn.getPooledConnection();
                    break;
                }
            }
        }
        // if no connection could be found, create a new
        // connection if still possible
        if (pooledConn == null) {
            wopconn = this.addNewConnectionToCache();
            if (wopconn != null) {
                pooledConn = wopconn.getPooledConnection();
                //a queued thread that gets a new connection leaves the queue
                this.removeCurrentThreadFromWaiting();
            }
        }
        return pooledConn;
    }


    /**
     * Add the current thread to the waiting queue based on the max
     * wait time or throw an exception if it has been waiting too long
     */
    private void addCurrentThreadToWaiting() throws SQLException {
        // The first call records when the thread began waiting. Later calls compare the elapsed
        // time with the max wait time in seconds. A max wait of zero means wait indefinitely. On
        // timeout, the thread is dequeued so it does not block the queue.
        Thread thread = Thread.currentThread();
        if (!this.waitingThreads.contains(thread)) {
            this.waitingThreads.add(thread);
            this.waitingTimes.add(new Long(System.currentTimeMillis()));
        } else {
            int index = this.waitingThreads.indexOf(thread);
            long startTime = ((Long) this.waitingTimes.elementAt(index)).longValue();
            long currentTime = System.currentTimeMillis();
            if ((this.initParams.getMaxWaitTime() > 0)
                && ((currentTime - startTime) >= this.initParams.getMaxWaitTime() * 1000)) {
                this.waitingThreads.remove(index);
                this.waitingTimes.remove(index);
                throw new SQLException("Max wait time exceeded while waiting for a connection from the pool: " + this.poolName);
            }
        }
    }


    /**
     * Remove the current thread from the waiting queue, if it is queued
     */
    private void removeCurrentThreadFromWaiting() {
        int index = this.waitingThreads.indexOf(Thread.currentThread());
        if (index >= 0) {
            this.waitingThreads.removeElementAt(index);
            this.waitingTimes.removeElementAt(index);
        }
    }


    /**
     * Close and remove the pooled connections in the pool
     *
     * @throws SQLException Thrown if an error occurs while attempting to close a connection.
     */
    private synchronized void close(boolean throwErrors) throws SQLException {
        // Listeners are removed before each close so the close does not trigger connectionClosed.
        // When throwErrors is true, the first failure aborts and leaves the rest of the pool
        // unclosed and uncleared.
        this.log.debug("Closing and removing all connections in the pool: "
                       + this.poolName);
        this.log.debug(this.poolName + " pool cache size=" + this.pool.size());
        // close and remove all the connections in the pool
        WebADEPooledConnection wopconn;
        Iterator pi = this.pool.values().iterator();
        while (pi.hasNext()) {
            wopconn = (WebADEPooledConnection) pi.next();
            this.log.debug("Closing Connection #" + wopconn.getId()
                           + " in the pool: " + this.poolName);
            //event should no longer be monitored
            wopconn.removeConnectionEventListener(this);
            try {
                wopconn.close();
            } catch (SQLException e) {
                if (throwErrors)
                    throw e;
                this.log.error("Exception thrown while closing connection.", e);
            }
        }
        // clear the cache
        this.log.debug("All connections closed, emptying the cache for role: "
                       + this.poolName);
        this.pool.clear();
        this.determineMonitorState();
    }

}
