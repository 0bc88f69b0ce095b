package ca.bc.gov.webade;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * This interface is used by <code>DBConnectionProxy</code> instances
 * to perform operations against an underlying connection pool.
 * The source of the pool should be unexposed to the user and the application
 * using them, only connections should be dished out for a period of time. 
 * The pool should prevent the over using of connections and limit the amount
 * in the pool to a user definable amount.
 *
 */
public interface ADEConnectionProxy {

    /**
     * Gets the environment by which the wrapped connection was made.
     * @return String representing the name of the environment
     * where this proxy can be used.
     */
    public abstract java.lang.String getEnvironment();

    /**
     * Fetches a connection from the underlying pool.
     * @return connection from underlying pool
     * @exception SQLException thrown if cannot get from pool
     */
    public Connection getADEConnection() throws SQLException;

    /**
     * Releases the connection back to the underlying pool.
     * @param aConn connection to release
     * @exception SQLException thrown if cannot be returned
     */
    public void releaseADEConnection(Connection aConn) throws SQLException;
}
