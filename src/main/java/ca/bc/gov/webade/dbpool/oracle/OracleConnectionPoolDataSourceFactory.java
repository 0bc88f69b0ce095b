/*
 * Builds an Oracle ConnectionPoolDataSource from the pool parameters' URL and user, with a
 * password supplied by the caller.
 */
package ca.bc.gov.webade.dbpool.oracle;

import ca.bc.gov.webade.dbpool.ConnectionPoolDataSourceFactory;
import ca.bc.gov.webade.dbpool.ConnectionPoolParams;

import java.sql.SQLException;

import javax.sql.ConnectionPoolDataSource;

import oracle.jdbc.pool.OracleConnectionPoolDataSource;

/**
 * ConnectionPoolDataSourceFactory for Oracle databases, backed by an
 * OracleConnectionPoolDataSource configured with the pool's URL and user.
 */
public class OracleConnectionPoolDataSourceFactory implements ConnectionPoolDataSourceFactory {

    /**
     * Each call returns a new data source instance. The password is an argument instead of coming
     * from params, so it is set separately from URL and user.
     */
    public ConnectionPoolDataSource createDataSource(ConnectionPoolParams params, String password)
            throws SQLException {
        OracleConnectionPoolDataSource ocpds = new OracleConnectionPoolDataSource();
        ocpds.setURL(params.getUrl());
        ocpds.setUser(params.getUser());
        ocpds.setPassword(password);
        return ocpds;
    }
}
