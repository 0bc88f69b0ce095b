package ca.bc.gov.webade;

import ca.bc.gov.webade.dbpool.WebADEConnectionCache;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * The default WebADE Connection used in standard database WebADEs.
 * 
 */
class StandardADEConnectionProxy 
    implements ADEConnectionProxy, Serializable
{
    private static final long serialVersionUID = -4027731455234378949L;

    private String environment;
    /**
     * Supplies connections and is disposed when the proxy shuts down.
     */
    private WebADEConnectionCache cache;
    
    StandardADEConnectionProxy(String environment, WebADEConnectionCache cache)
    {
        this.environment = environment;
        this.cache = cache;
    }
    
    
    /**
     * Gets the WebADE environment the proxy is operating in.
     * @return The WebADE environment this proxy uses.
     */
    public String getEnvironment()
    {
        return this.environment;
    }

    /**
     * Gets a database connection pointing to the ADE database.
     * @throws SQLException Thrown if problems occurred while getting a
     * database connection.
     * @return A database connection pointing at a WebADE database.
     */
    public Connection getADEConnection()
        throws SQLException
    {
        return this.cache.getConnection();
    }
    
    /**
     * Releases a connection back to the connection pool.
     * @param conn The connection to release, ignored if null.
     * @throws SQLException Thrown if the connection could not be closed.
     */
    public void releaseADEConnection(Connection conn)
        throws SQLException
    {
        // Releasing means closing the connection; the cache is not called here.
        if (conn != null)
        {
            conn.close();
        }
    }
    
    /**
     * Shuts the proxy down by disposing of the connection
     * pool.
     */
    public void shutdown()
    {
        // A SQLException from disposing the cache is ignored, so shutdown never reports a failed
        // disposal.
        try
        {
            this.cache.dispose();
        }
        catch(SQLException e)
        {
            //Ignore
        }
    }
}
