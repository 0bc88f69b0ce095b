/*
 * Loads a datasource factory class by name at runtime and asks it for a pooled data source built
 * from the given parameters. The class name comes from the system property named by
 * ConnectionPoolDataSourceFactory.DATASOURCE_CLASS_PROPERTY_NAME, falling back to the Oracle
 * factory when unset. A factory class that is missing, cannot be instantiated, is inaccessible or
 * does not implement the interface is reported as an SQLException naming the class.
 */
package ca.bc.gov.webade.dbpool;

import java.sql.SQLException;

import javax.sql.ConnectionPoolDataSource;

/**
 * This is a utility class for connection caching.
 * <p>
 */
public final class ConnectionCacheUtils {

	/** Default database type/vendor and driver lookup (Oracle). */
    private static final String DEFAULT_DATASOURCE_FACTORY_CLASS =
        "ca.bc.gov.webade.dbpool.oracle.OracleConnectionPoolDataSourceFactory";
	
    /**
     * Returns the appropriate pooled data source instance based on the
     * connection pool parameters specification.
     * 
     * @param connectionParams The connection pool parameters.
     * @return The connection pool data source implementation.
     * @throws SQLException 
     */
    public static final ConnectionPoolDataSource getDataSource(
    		final ConnectionPoolParams connectionParams) throws SQLException {
        ConnectionPoolDataSource datasource = null;
        // The property is read on every call, so setting it at runtime changes which factory the
        // next call uses.
        String factoryClassName = System.getProperty(
        		ConnectionPoolDataSourceFactory.DATASOURCE_CLASS_PROPERTY_NAME);
        if (factoryClassName == null) {
        	factoryClassName = DEFAULT_DATASOURCE_FACTORY_CLASS;
        }
        Class factoryClass = null;
        try {
            // newInstance needs an accessible no-args constructor; a class without one ends in the
            // InstantiationException or IllegalAccessException handlers below.
            factoryClass = Class.forName(factoryClassName);
            Object factoryObject = factoryClass.newInstance();
            if (factoryObject instanceof ConnectionPoolDataSourceFactory) {
                ConnectionPoolDataSourceFactory factory =
                	(ConnectionPoolDataSourceFactory) factoryObject;
                // getPassword is package-private, so factories in other packages get the password
                // only through this argument.
                datasource = factory.createDataSource(connectionParams,
                		connectionParams.getPassword());
            }
            else {
            	throw new SQLException("Class '" + factoryClassName +
                    "' in classpath does not implement the interface '" +
                    ConnectionPoolDataSourceFactory.class.getName() + "'.");
            }
        }
        catch (ClassNotFoundException classnotfound) {
        	throw new SQLException(
        			"Could not locate datasource factory class '" +
        			factoryClassName + "' in classpath.");
        }
        catch (InstantiationException instantiateerror) {
            throw new SQLException(
            		"Could not instantiate datasource factory class '" +
            		factoryClassName + "'.");
        }
        catch (IllegalAccessException illegalaccesserror) {
            throw new SQLException(
            		"Illegal access error while instantiating datasource " +
            		"factory class '" + factoryClassName + "'.");
        }
        // The result is whatever the factory returned; this method adds no null check.
        return datasource;
    }
    
}
