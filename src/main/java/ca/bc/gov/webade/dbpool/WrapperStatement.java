/*
 * Wraps a JDBC Statement so that executeQuery and getResultSet return WrapperResultSet objects
 * carrying the caller's stack trace. Most other Statement methods forward unchanged to the wrapped
 * statement through getWrappedStatement. A flag records whether close was called through the
 * wrapper, and isClosed and finalize both read it. When the wrapper is collected without that
 * call, finalize logs the stack trace saved at creation, then closes the underlying statement.
 * Equality, hashing and toString forward to the wrapped statement, so log lines name a statement
 * by the driver object's hash code.
 */
package ca.bc.gov.webade.dbpool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  This class wraps a java.sql.Statement object, keeping track of whether
 *  the code using it has closed it and wrapping the ResultSets it returns.
 *
 *  Note that this implementation will delegate, directly, to the underlying
 *  statement. This means that if any method is called on a WrapperStatement
 *  after the connection is closed, it will result in an exception if
 *  the underlying driver cares.
 *
 */
public class WrapperStatement implements Statement {

    /**
     * The logger is keyed by the runtime class, so a subclass logs under its own name.
     */
    private Log log = LogFactory.getLog(getClass());

    /**
     * Whether the underlying statement has been closed by the code using it
     */
    private boolean statementClosed = false;

    /**
     * The underlying statement to be used
     */
    private Statement stmt;

    /** The connection that created this statement */
    private Connection conn;

    /** The saved creation stack trace */
    private StackTraceElement[] callerStacktrace;

    /**
     * Creates a new instance of WrapperStatement
     */
    WrapperStatement(Statement stmt, Connection conn, StackTraceElement[] callerStacktrace) {
        // The constructor is package-private, so only code in this package builds wrappers. The
        // stack trace passed in is read only by finalize, for its warning.
        this.stmt = stmt;
        this.conn = conn;
        this.callerStacktrace = callerStacktrace;
    }

    /**
     * Every delegating method goes through this getter. A caller that uses it to close the driver
     * statement directly leaves statementClosed false, so finalize still warns and closes again.
     */
    public Statement getWrappedStatement() {
        return stmt;
    }

    public ResultSet executeQuery(String sql) throws SQLException {
        // The trace is captured before the query runs, so its frames start at this method and its
        // callers; WrapperResultSet receives it along with the driver's result set.
        StackTraceElement[] trace = new Throwable().getStackTrace();
        ResultSet rs = new WrapperResultSet(getWrappedStatement().executeQuery(sql), trace);
        // hashCode here is the wrapped statement's hash, because of the override below.
        log.trace("Statement: " + hashCode() + " returning ResultSet: " + rs.hashCode());
        return rs;
    }

    public int executeUpdate(String sql) throws SQLException {
        // An update count carries no result set, so there is nothing to wrap.
        return getWrappedStatement().executeUpdate(sql);
    }

    public void close() throws SQLException {
        // The flag is set before delegating, so even if the driver's close throws, the wrapper
        // counts as closed and finalize takes its quiet branch.
        statementClosed = true;
        getWrappedStatement().close();
    }

    public int getMaxFieldSize() throws SQLException {
        return getWrappedStatement().getMaxFieldSize();
    }

    public void setMaxFieldSize(int max) throws SQLException {
        getWrappedStatement().setMaxFieldSize(max);
    }

    public int getMaxRows() throws SQLException {
        return getWrappedStatement().getMaxRows();
    }

    public void setMaxRows(int max) throws SQLException {
        getWrappedStatement().setMaxRows(max);
    }

    public void setEscapeProcessing(boolean enable) throws SQLException {
        getWrappedStatement().setEscapeProcessing(enable);
    }

    public int getQueryTimeout() throws SQLException {
        return getWrappedStatement().getQueryTimeout();
    }

    public void setQueryTimeout(int seconds) throws SQLException {
        getWrappedStatement().setQueryTimeout(seconds);
    }

    public void cancel() throws SQLException {
        getWrappedStatement().cancel();
    }

    public SQLWarning getWarnings() throws SQLException {
        return getWrappedStatement().getWarnings();
    }

    public void clearWarnings() throws SQLException {
        getWrappedStatement().clearWarnings();
    }

    public void setCursorName(String name) throws SQLException {
        getWrappedStatement().setCursorName(name);
    }

    public boolean execute(String sql) throws SQLException {
        // Only the boolean comes back here; any result set it announces is fetched through
        // getResultSet, which wraps it.
        return getWrappedStatement().execute(sql);
    }

    public ResultSet getResultSet() throws SQLException {
        // As in executeQuery, the trace is taken first, here before the null check.
        StackTraceElement[] trace = new Throwable().getStackTrace();
        ResultSet wrapped = getWrappedStatement().getResultSet();
        // no current result set (update count or no more results)
        if (wrapped == null) {
            return null;
        }
        ResultSet rs = new WrapperResultSet(wrapped, trace);
        log.trace("Statement: " + hashCode() + " returning ResultSet: " + rs.hashCode());
        return rs;
    }

    public int getUpdateCount() throws SQLException {
        return getWrappedStatement().getUpdateCount();
    }

    public boolean getMoreResults() throws SQLException {
        // After the driver advances to the next result, a later getResultSet call builds a new
        // wrapper, so each call yields a distinct WrapperResultSet object.
        return getWrappedStatement().getMoreResults();
    }

    public void setFetchDirection(int direction) throws SQLException {
        getWrappedStatement().setFetchDirection(direction);
    }

    public int getFetchDirection() throws SQLException {
        return getWrappedStatement().getFetchDirection();
    }

    public void setFetchSize(int rows) throws SQLException {
        getWrappedStatement().setFetchSize(rows);
    }

    public int getFetchSize() throws SQLException {
        return getWrappedStatement().getFetchSize();
    }

    public int getResultSetConcurrency() throws SQLException {
        return getWrappedStatement().getResultSetConcurrency();
    }

    public int getResultSetType() throws SQLException {
        return getWrappedStatement().getResultSetType();
    }

    public void addBatch(String sql) throws SQLException {
        getWrappedStatement().addBatch(sql);
    }

    public void clearBatch() throws SQLException {
        getWrappedStatement().clearBatch() ;
    }

    public int[] executeBatch() throws SQLException {
        return getWrappedStatement().executeBatch() ;
    }

    public Connection getConnection() {
        // Returns the connection given at construction rather than asking the driver statement, so
        // callers get back the object the creator supplied.
        return conn;
    }

    //--------------------------JDBC 3.0-----------------------------------

    public boolean execute(String sql, int autoGeneratedKeys)
        throws SQLException {
        // The JDBC 3.0 execute and executeUpdate overloads forward unchanged, like their
        // one-argument forms.
        return getWrappedStatement().execute(sql,autoGeneratedKeys);
    }

    public boolean execute(String sql, int [] columnIndexes)
        throws SQLException {
        return getWrappedStatement().execute(sql,columnIndexes);
    }

    public boolean execute(String sql, String [] columnNames)
        throws SQLException {
        return getWrappedStatement().execute(sql,columnNames);
    }

    public int executeUpdate(String sql, int autoGeneratedKeys)
        throws SQLException {
        return getWrappedStatement().executeUpdate(sql,autoGeneratedKeys);
    }

    public int executeUpdate(String sql, int [] columnIndexes)
        throws SQLException {
        return getWrappedStatement().executeUpdate(sql,columnIndexes);
    }

    public int executeUpdate(String sql, String [] columnNames)
        throws SQLException {
        return getWrappedStatement().executeUpdate(sql,columnNames);
    }

    public ResultSet getGeneratedKeys() throws SQLException {
        // The generated-keys result set comes straight from the driver, without a WrapperResultSet
        // around it.
        return getWrappedStatement().getGeneratedKeys();
    }

    public boolean getMoreResults(int current) throws SQLException {
        return getWrappedStatement().getMoreResults(current);
    }

    public int getResultSetHoldability() throws SQLException {
        return getWrappedStatement().getResultSetHoldability();
    }

    public boolean isClosed() throws SQLException {
        // Short-circuits: the driver is asked only while the flag is false, so the answer is true
        // once close has been called through this wrapper.
        return statementClosed || getWrappedStatement().isClosed();
    }

    public void setPoolable(boolean poolable) throws SQLException {
        getWrappedStatement().setPoolable(poolable);
    }

    public boolean isPoolable() throws SQLException {
        return getWrappedStatement().isPoolable();
    }

    public void closeOnCompletion() throws SQLException {
        getWrappedStatement().closeOnCompletion();
    }

    public boolean isCloseOnCompletion() throws SQLException {
        return getWrappedStatement().isCloseOnCompletion();
    }

    public Object unwrap(Class iface) throws SQLException {
        // The wrapper's own type wins first. For example, unwrap(Statement.class) returns this
        // wrapper, not the driver statement, because the wrapper implements Statement. Only other
        // interfaces reach the driver.
        return iface.isInstance(this) ? this : getWrappedStatement().unwrap(iface);
    }

    public boolean isWrapperFor(Class iface) throws SQLException {
        // The same order as unwrap: true for any interface the wrapper implements, otherwise the
        // driver decides.
        return iface.isInstance(this) || getWrappedStatement().isWrapperFor(iface);
    }

    /**
     * Equality and hashing delegate to the underlying statement, so a wrapper and the statement it
     * wraps compare equal one way and share a hash code; the log messages above identify a
     * statement by that hash code. A wrapper also equals itself.
     */
    public boolean equals(Object obj){
        return obj == this || getWrappedStatement().equals(obj);
    }

    public int hashCode(){
        return getWrappedStatement().hashCode();
    }

    public String toString(){
        // A wrapper prints exactly as the driver statement it holds.
        return getWrappedStatement().toString();
    }

    protected void finalize() throws Throwable {
        // A false flag means close never ran through this wrapper. The warning names the statement
        // by hash and appends the creation stack trace before closing the driver statement.
        if (!statementClosed) {
            String message = "Statement #" + hashCode() + " closed by garbage collector.  Statement check-out call stack trace follows:\n";
            // Each saved frame becomes a line of the form "\tat class.method(file:line)", with
            // "Native Method" where the line number is not positive.
            message += WrapperUtils.createCallerStacktrace(callerStacktrace);
            log.warn(message);
            // An exception thrown here leaves finalize; the JVM ignores exceptions thrown from a
            // finalizer.
            this.getWrappedStatement().close();
        } else {
            // A properly closed statement only produces a trace-level line.
            log.trace("Statement #" + hashCode() + " closed properly");
        }
    }
}
