package ca.bc.gov.webade.dbpool.postgresql;

import ca.bc.gov.webade.dbpool.ConnectionPoolDataSourceFactory;
import ca.bc.gov.webade.dbpool.ConnectionPoolParams;

import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.ConnectionEventListener;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

import org.postgresql.ds.PGConnectionPoolDataSource;

/**
 * STAND-IN: the Oracle database that the pool connects to is replaced by
 * PostgreSQL. This factory is chosen with the system property
 * webade.dbpool.pooledconnection.datasource.factory.class and builds a
 * PgJDBC PGConnectionPoolDataSource from the pool's URL, user and password.
 * <p>
 * Oracle returns query results from stored procedures as a cursor
 * out-parameter: <tt>{? = call WEBADE_4_VIEW.NAME(?, ...)}</tt>, with
 * parameter 1 registered as Oracle's cursor type (-10) and read with
 * getObject(1). PgJDBC refuses that, so the connections of this data source
 * run such a call as <tt>select * from WEBADE_4_VIEW.NAME(?, ...)</tt> (a
 * PostgreSQL set-returning function) and hand that result set back from
 * getObject(1). Every other call goes to PgJDBC unchanged.
 */
public class PostgreSQLConnectionPoolDataSourceFactory implements ConnectionPoolDataSourceFactory {

    /** A cursor-returning call of the view package. */
    private static final Pattern CURSOR_CALL = Pattern.compile(
        "\\s*\\{\\s*\\?\\s*=\\s*call\\s+(WEBADE_4_VIEW\\.\\w+)\\s*(\\((.*)\\))?\\s*\\}\\s*",
        Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * Creates the PostgreSQL data source for the pool's settings.
     */
    public ConnectionPoolDataSource createDataSource(ConnectionPoolParams params, String password)
            throws SQLException {
        CursorCallDataSource ds = new CursorCallDataSource();
        ds.setURL(params.getUrl());
        ds.setUser(params.getUser());
        ds.setPassword(password);
        return ds;
    }

    /**
     * The PgJDBC data source, whose pooled connections hand out connections
     * that run the view package's cursor calls as queries.
     */
    static class CursorCallDataSource implements ConnectionPoolDataSource {

        private PGConnectionPoolDataSource ds = new PGConnectionPoolDataSource();

        void setURL(String url) { ds.setURL(url); }

        void setUser(String user) { ds.setUser(user); }

        void setPassword(String password) { ds.setPassword(password); }

        public PooledConnection getPooledConnection() throws SQLException {
            return new CursorCallPooledConnection(ds.getPooledConnection());
        }

        public PooledConnection getPooledConnection(String user, String password) throws SQLException {
            return new CursorCallPooledConnection(ds.getPooledConnection(user, password));
        }

        public PrintWriter getLogWriter() throws SQLException { return ds.getLogWriter(); }

        public void setLogWriter(PrintWriter out) throws SQLException { ds.setLogWriter(out); }

        public void setLoginTimeout(int seconds) throws SQLException { ds.setLoginTimeout(seconds); }

        public int getLoginTimeout() throws SQLException { return ds.getLoginTimeout(); }

        public Logger getParentLogger() throws SQLFeatureNotSupportedException {
            return ds.getParentLogger();
        }
    }

    /**
     * Delegates to the driver's pooled connection. Its hash code is the
     * driver's, since the cache finds the source of a connection event, which
     * is the driver's pooled connection, by that hash code.
     */
    static class CursorCallPooledConnection implements PooledConnection {

        private PooledConnection pconn;

        CursorCallPooledConnection(PooledConnection pconn) { this.pconn = pconn; }

        public Connection getConnection() throws SQLException {
            final Connection conn = pconn.getConnection();
            return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {Connection.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("prepareCall") && args.length == 1) {
                            Matcher m = CURSOR_CALL.matcher((String) args[0]);
                            if (m.matches()) {
                                String sql = "select * from " + m.group(1)
                                    + "(" + (m.group(3) == null ? "" : m.group(3)) + ")";
                                return cursorCall(conn.prepareStatement(sql));
                            }
                        }
                        return invokeOn(conn, method, args);
                    }
                });
        }

        public void close() throws SQLException { pconn.close(); }

        public void addConnectionEventListener(ConnectionEventListener listener) {
            pconn.addConnectionEventListener(listener);
        }

        public void removeConnectionEventListener(ConnectionEventListener listener) {
            pconn.removeConnectionEventListener(listener);
        }

        public void addStatementEventListener(StatementEventListener listener) {
            pconn.addStatementEventListener(listener);
        }

        public void removeStatementEventListener(StatementEventListener listener) {
            pconn.removeStatementEventListener(listener);
        }

        public int hashCode() { return pconn.hashCode(); }

        public boolean equals(Object obj) {
            return (obj instanceof CursorCallPooledConnection)
                && ((CursorCallPooledConnection) obj).pconn.equals(pconn);
        }
    }

    /**
     * A CallableStatement over the query: parameter 1 is the cursor, so
     * parameter n of the call is parameter n - 1 of the query; execute() runs
     * the query and getObject(1) returns its result set.
     */
    static CallableStatement cursorCall(final PreparedStatement ps) {
        return (CallableStatement) Proxy.newProxyInstance(
            PostgreSQLConnectionPoolDataSourceFactory.class.getClassLoader(),
            new Class[] {CallableStatement.class}, new InvocationHandler() {
                private ResultSet rs;

                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    String name = method.getName();
                    if (name.equals("registerOutParameter")) {
                        // Ignored here; a JDBC CallableStatement registers the out-parameter's
                        // type. The query needs none.
                        return null;
                    }
                    if (name.equals("execute") && (args == null || args.length == 0)) {
                        rs = ps.executeQuery();
                        return Boolean.TRUE;
                    }
                    // Returns null if execute() has not run.
                    if (name.equals("getObject") && args.length == 1 && args[0].equals(new Integer(1))) {
                        return rs;
                    }
                    if (name.startsWith("set") && args != null && args.length > 1
                        && args[0] instanceof Integer) {
                        // Setters shift the index down by one, so setString(2, x) binds query
                        // parameter 1 and the call's parameter 1 cannot be set.
                        args[0] = new Integer(((Integer) args[0]).intValue() - 1);
                    }
                    return invokeOn(ps, method, args);
                }
            });
    }

    /**
     * Calls the method on the target, unwrapping the target's exception.
     */
    static Object invokeOn(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }
}
