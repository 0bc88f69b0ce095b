package ca.bc.gov.webade.dbpool;

import java.sql.SQLException;

import javax.sql.ConnectionPoolDataSource;

/**
 * This interface purpose is to generate a connection pool data source implementation
 * given the parameters that govern the connection pool behaviour.
 * <p>
 * Classes implementing this interface must have a no-args public constructor so they
 * can be successfully instantiated.
 */
public interface ConnectionPoolDataSourceFactory {

	/** Optional override of the datasource factory class name. */
	public static final String DATASOURCE_CLASS_PROPERTY_NAME =
		"webade.dbpool.pooledconnection.datasource.factory.class";

	/**
	 * Create the connection pool data source implementation instance.
	 * @param connectionParams The connection pool parameters.
	 * @param password The database password.
	 * @return The connection pool data source.
	 * @throws SQLException 
	 */
	public ConnectionPoolDataSource createDataSource(
			final ConnectionPoolParams connectionParams,
			final String password) throws SQLException;

}
