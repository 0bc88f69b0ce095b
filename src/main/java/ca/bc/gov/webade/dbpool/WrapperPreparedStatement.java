/*
 * Wraps a driver PreparedStatement so that every JDBC call passes through a pool-side object.
 * Parameter setters, execution, batching and settings calls reach the driver statement through
 * getWrappedPreparedStatement, which casts the Statement held by WrapperStatement. Arguments,
 * return values and SQLExceptions go through unchanged. Result sets from executeQuery,
 * executeQuery(String) and getResultSet are the exception: each is wrapped in a WrapperResultSet
 * together with a stack trace captured inside the call. A trace-level log line then pairs the
 * statement's hash with the result set's hash. equals, hashCode and toString defer to the driver
 * statement, and getConnection defers to the superclass.
 */
package ca.bc.gov.webade.dbpool;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Adds the prepared-statement half of the JDBC interface on top of WrapperStatement. The
 * superclass keeps the driver statement, the connection and the caller's stack trace; this class
 * only forwards calls and wraps returned result sets.
 */
public class WrapperPreparedStatement extends WrapperStatement implements
    PreparedStatement
{
    /**
     * getClass() is used rather than a class literal, so a subclass logs under its own category.
     * The trace messages below are cheap to build only when trace logging is enabled, because the
     * string is concatenated before the call.
     */
    private Log log = LogFactory.getLog(getClass());

    /**
     * Package-private, so only code in this package can create wrappers. The cast in
     * getWrappedPreparedStatement depends on the statement stored by the superclass being the
     * PreparedStatement passed here.
     */
    WrapperPreparedStatement(
        PreparedStatement stmt,
        Connection conn,
        StackTraceElement[] callerStacktrace)
    {
        super(stmt, conn, callerStacktrace);
    }

    public ResultSet executeQuery()
        throws SQLException
    {
        // Remember where the result set was opened
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // The trace comes from a Throwable created in this method, so its first frame is
        // executeQuery itself and the caller's frames follow. If the driver throws, no wrapper is
        // created and the exception propagates as is.
        ResultSet rs = new WrapperResultSet(
            getWrappedPreparedStatement().executeQuery(), trace);
        // this.hashCode() delegates to the driver statement, so the logged statement number
        // matches the driver object rather than the wrapper's identity.
        log.trace("Statement: " 
            + this.hashCode() + " returning ResultSet: " + rs.hashCode());
        return(rs);
    }

    public int executeUpdate()
        throws SQLException
    {
        // Update counts are plain ints, so nothing needs wrapping here.
        return(getWrappedPreparedStatement().executeUpdate());
    }

    /**
     * Like all setters below, the index is passed straight to the driver. JDBC parameter indexes
     * start at 1, and any range check is the driver's.
     */
    public void setNull(int parameterIndex, int sqlType)
        throws SQLException
    {
        getWrappedPreparedStatement().setNull(parameterIndex, sqlType);
    }

    public void setBoolean(int parameterIndex, boolean x)
        throws SQLException
    {
        getWrappedPreparedStatement().setBoolean(parameterIndex, x);
    }

    public void setByte(int parameterIndex, byte x)
        throws SQLException
    {
        getWrappedPreparedStatement().setByte(parameterIndex, x);
    }

    public void setShort(int parameterIndex, short x)
        throws SQLException
    {
        getWrappedPreparedStatement().setShort(parameterIndex, x);
    }

    public void setInt(int parameterIndex, int x)
        throws SQLException
    {
        getWrappedPreparedStatement().setInt(parameterIndex, x);
    }

    public void setLong(int parameterIndex, long x)
        throws SQLException
    {
        getWrappedPreparedStatement().setLong(parameterIndex, x);
    }

    public void setFloat(int parameterIndex, float x)
        throws SQLException
    {
        getWrappedPreparedStatement().setFloat(parameterIndex, x);
    }

    public void setDouble(int parameterIndex, double x)
        throws SQLException
    {
        getWrappedPreparedStatement().setDouble(parameterIndex, x);
    }

    public void setBigDecimal(int parameterIndex, BigDecimal x)
        throws SQLException
    {
        getWrappedPreparedStatement().setBigDecimal(parameterIndex, x);
    }

    public void setString(int parameterIndex, String x)
        throws SQLException
    {
        getWrappedPreparedStatement().setString(parameterIndex, x);
    }

    public void setBytes(int parameterIndex, byte[] x)
        throws SQLException
    {
        getWrappedPreparedStatement().setBytes(parameterIndex, x);
    }

    public void setDate(int parameterIndex, Date x)
        throws SQLException
    {
        getWrappedPreparedStatement().setDate(parameterIndex, x);
    }

    public void setTime(int parameterIndex, Time x)
        throws SQLException
    {
        getWrappedPreparedStatement().setTime(parameterIndex, x);
    }

    public void setTimestamp(int parameterIndex, Timestamp x)
        throws SQLException
    {
        getWrappedPreparedStatement().setTimestamp(parameterIndex, x);
    }

    /**
     * The int-length stream setters are forwarded as they are. The long-length and no-length
     * variants further down reach distinct driver overloads.
     */
    public void setAsciiStream(
        int parameterIndex,
        InputStream x,
        int length)
        throws SQLException
    {
        getWrappedPreparedStatement().setAsciiStream(
            parameterIndex, x, length);
    }

    public void setUnicodeStream(
        int parameterIndex,
        InputStream x,
        int length)
        throws SQLException
    {
        getWrappedPreparedStatement().setUnicodeStream(
            parameterIndex, x, length);
    }

    public void setBinaryStream(
        int parameterIndex,
        InputStream x,
        int length)
        throws SQLException
    {
        getWrappedPreparedStatement().setBinaryStream(
            parameterIndex, x, length);
    }

    /**
     * Clears only the driver's bound values. The wrapper itself keeps no copy of any parameter.
     */
    public void clearParameters()
        throws SQLException
    {
        getWrappedPreparedStatement().clearParameters();
    }

    /**
     * scaleOrLength is interpreted by the driver according to targetSqlType, for example as the
     * decimal scale for numeric types.
     */
    public void setObject(
        int parameterIndex,
        Object x,
        int targetSqlType,
        int scaleOrLength)
        throws SQLException
    {
        getWrappedPreparedStatement().setObject(
            parameterIndex, x, targetSqlType, scaleOrLength);
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType)
        throws SQLException
    {
        getWrappedPreparedStatement().setObject(
            parameterIndex, x, targetSqlType);
    }

    public void setObject(int parameterIndex, Object x)
        throws SQLException
    {
        getWrappedPreparedStatement().setObject(parameterIndex, x);
    }

    /**
     * A true result means the first result is a result set. It must then be fetched through
     * getResultSet, which is the path that wraps it and records the trace.
     */
    public boolean execute()
        throws SQLException
    {
        return(getWrappedPreparedStatement().execute());
    }

    /**
     * Adds the currently bound parameter set to the driver's batch. The batch runs only when
     * executeBatch is called.
     */
    public void addBatch()
        throws SQLException
    {
        getWrappedPreparedStatement().addBatch();
    }

    public void setCharacterStream(
        int parameterIndex,
        Reader x,
        int length)
        throws SQLException
    {
        getWrappedPreparedStatement().setCharacterStream(
            parameterIndex, x, length);
    }

    public void setRef(int parameterIndex, Ref x)
        throws SQLException
    {
        getWrappedPreparedStatement().setRef(parameterIndex, x);
    }

    public void setBlob(int parameterIndex, Blob x)
        throws SQLException
    {
        getWrappedPreparedStatement().setBlob(parameterIndex, x);
    }

    public void setClob(int parameterIndex, Clob x)
        throws SQLException
    {
        getWrappedPreparedStatement().setClob(parameterIndex, x);
    }

    public void setArray(int parameterIndex, Array x)
        throws SQLException
    {
        getWrappedPreparedStatement().setArray(parameterIndex, x);
    }

    /**
     * The metadata object is returned unwrapped, so no trace or log entry is created for it.
     */
    public ResultSetMetaData getMetaData()
        throws SQLException
    {
        return(getWrappedPreparedStatement().getMetaData());
    }

    public void setDate(int parameterIndex, Date x, Calendar cal)
        throws SQLException
    {
        getWrappedPreparedStatement().setDate(parameterIndex, x, cal);
    }

    public void setTime(int parameterIndex, Time x, Calendar cal)
        throws SQLException
    {
        getWrappedPreparedStatement().setTime(parameterIndex, x, cal);
    }

    public void setTimestamp(
        int parameterIndex,
        Timestamp x,
        Calendar cal)
        throws SQLException
    {
        getWrappedPreparedStatement().setTimestamp(parameterIndex, x, cal);
    }

    public void setNull(int parameterIndex, int sqlType, String typeName)
        throws SQLException
    {
        getWrappedPreparedStatement().setNull(parameterIndex, sqlType, typeName);
    }

    public ResultSet executeQuery(String sql)
        throws SQLException
    {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // Wrapped the same way as the no-argument executeQuery. Whether SQL text is accepted on a
        // prepared statement is left entirely to the driver.
        ResultSet rs = new WrapperResultSet(
            getWrappedPreparedStatement().executeQuery(sql), trace);
        log.trace("Statement: " 
            + this.hashCode() + " returning ResultSet: " + rs.hashCode());
        return(rs);
    }

    public int executeUpdate(String sql)
        throws SQLException
    {
        // Forwarded without checks, like the other SQL-text methods execute(String) and
        // addBatch(String).
        return(getWrappedPreparedStatement().executeUpdate(sql));
    }

    public int getMaxFieldSize()
        throws SQLException
    {
        return(getWrappedPreparedStatement().getMaxFieldSize());
    }

    public void setMaxFieldSize(int max)
        throws SQLException
    {
        getWrappedPreparedStatement().setMaxFieldSize(max);
    }

    public int getMaxRows()
        throws SQLException
    {
        return(getWrappedPreparedStatement().getMaxRows());
    }

    public void setMaxRows(int max)
        throws SQLException
    {
        getWrappedPreparedStatement().setMaxRows(max);
    }

    public void setEscapeProcessing(boolean enable)
        throws SQLException
    {
        getWrappedPreparedStatement().setEscapeProcessing(enable);
    }

    public int getQueryTimeout()
        throws SQLException
    {
        return(getWrappedPreparedStatement().getQueryTimeout());
    }

    public void setQueryTimeout(int seconds)
        throws SQLException
    {
        getWrappedPreparedStatement().setQueryTimeout(seconds);
    }

    /**
     * Forwarded directly, so a cancel issued from another thread reaches the driver statement
     * while a query runs.
     */
    public void cancel()
        throws SQLException
    {
        getWrappedPreparedStatement().cancel();
    }

    /**
     * The warning chain is the driver's own object, returned unwrapped.
     */
    public SQLWarning getWarnings()
        throws SQLException
    {
        return(getWrappedPreparedStatement().getWarnings());
    }

    public void clearWarnings()
        throws SQLException
    {
        getWrappedPreparedStatement().clearWarnings();
    }

    public void setCursorName(String name)
        throws SQLException
    {
        getWrappedPreparedStatement().setCursorName(name);
    }

    public boolean execute(String sql)
        throws SQLException
    {
        return(getWrappedPreparedStatement().execute(sql));
    }

    /**
     * Every result set handed out, including the one fetched after execute(), is wrapped with a
     * fresh trace taken at this point; null is returned when the driver has no current result set.
     */
    public ResultSet getResultSet()
        throws SQLException
    {
        // The trace is captured before asking the driver, so both branches start from the same
        // call point. When the null branch is taken, the trace is simply discarded.
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // Holds the raw driver result set. Each call wraps it anew, so two calls on the same
        // current result produce two distinct WrapperResultSet objects around one driver cursor.
        ResultSet wrapped = getWrappedPreparedStatement().getResultSet();
        // no current result set (update count or no more results)
        if (wrapped == null)
        {
            return(null);
        }
        // For example, after execute() returns true, getResultSet yields a wrapper whose trace
        // starts here rather than at execute().
        ResultSet rs = new WrapperResultSet(wrapped, trace);
        log.trace("Statement: " 
            + this.hashCode() + " returning ResultSet: " + rs.hashCode());
        return(rs);
    }

    public int getUpdateCount()
        throws SQLException
    {
        // Returns -1, as passed through from the driver, when the current result is a result set
        // or there are no more results. This is how callers pair it with getResultSet returning
        // null.
        return(getWrappedPreparedStatement().getUpdateCount());
    }

    public boolean getMoreResults()
        throws SQLException
    {
        // Moves the driver to its next result. A result set obtained afterwards through
        // getResultSet gets a fresh wrapper.
        return(getWrappedPreparedStatement().getMoreResults());
    }

    public void setFetchDirection(int direction)
        throws SQLException
    {
        getWrappedPreparedStatement().setFetchDirection(direction);
    }

    public int getFetchDirection()
        throws SQLException
    {
        return(getWrappedPreparedStatement().getFetchDirection());
    }

    public void setFetchSize(int rows)
        throws SQLException
    {
        getWrappedPreparedStatement().setFetchSize(rows);
    }

    public int getFetchSize()
        throws SQLException
    {
        return(getWrappedPreparedStatement().getFetchSize());
    }

    public int getResultSetConcurrency()
        throws SQLException
    {
        return(getWrappedPreparedStatement().getResultSetConcurrency());
    }

    public int getResultSetType()
        throws SQLException
    {
        return(getWrappedPreparedStatement().getResultSetType());
    }

    public void addBatch(String sql)
        throws SQLException
    {
        getWrappedPreparedStatement().addBatch(sql);
    }

    public void clearBatch()
        throws SQLException
    {
        getWrappedPreparedStatement().clearBatch();
    }

    /**
     * Returns the driver's per-entry update counts, one per addBatch call, in the order they were
     * added.
     */
    public int[] executeBatch()
        throws SQLException
    {
        return(getWrappedPreparedStatement().executeBatch());
    }

    /**
     * Unlike the other methods, this does not ask the driver statement. It returns the connection
     * held by WrapperStatement, and it declares no SQLException.
     */
    public Connection getConnection()
    {
        return(super.getConnection());
    }

    public void setURL(int parameterIndex, URL x)
        throws SQLException
    {
        getWrappedPreparedStatement().setURL(parameterIndex, x);
    }

    public ParameterMetaData getParameterMetaData()
        throws SQLException
    {
        // Parameter metadata comes straight from the driver, unwrapped.
        return(getWrappedPreparedStatement().getParameterMetaData());
    }

    /**
     * The no-length stream and reader setters leave it to the driver to read the source until it
     * ends.
     */
    public void setAsciiStream(int parameterIndex, InputStream x)
        throws SQLException
    {
        getWrappedPreparedStatement().setAsciiStream(parameterIndex, x);
    }

    /**
     * The long length lets the driver accept streams beyond the int range of the older overload.
     */
    public void setAsciiStream(int parameterIndex, InputStream x, long length)
        throws SQLException
    {
        getWrappedPreparedStatement().setAsciiStream(parameterIndex, x, length);
    }

    public void setBinaryStream(int parameterIndex, InputStream x)
        throws SQLException
    {
        getWrappedPreparedStatement().setBinaryStream(parameterIndex, x);
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long length)
        throws SQLException
    {
        getWrappedPreparedStatement().setBinaryStream(parameterIndex, x, length);
    }

    public void setBlob(int parameterIndex, InputStream inputStream)
        throws SQLException
    {
        getWrappedPreparedStatement().setBlob(parameterIndex, inputStream);
    }

    public void setBlob(int parameterIndex, InputStream inputStream, long length)
        throws SQLException
    {
        getWrappedPreparedStatement().setBlob(parameterIndex, inputStream, length);
    }

    public void setCharacterStream(int parameterIndex, Reader reader)
        throws SQLException
    {
        getWrappedPreparedStatement().setCharacterStream(parameterIndex, reader);
    }

    public void setCharacterStream(int parameterIndex, Reader reader, long length)
        throws SQLException
    {
        getWrappedPreparedStatement().setCharacterStream(parameterIndex, reader, length);
    }

    public void setClob(int parameterIndex, Reader reader)
        throws SQLException
    {
        getWrappedPreparedStatement().setClob(parameterIndex, reader);
    }

    public void setClob(int parameterIndex, Reader reader, long length)
        throws SQLException
    {
        getWrappedPreparedStatement().setClob(parameterIndex, reader, length);
    }

    public void setNCharacterStream(int parameterIndex, Reader value)
        throws SQLException
    {
        getWrappedPreparedStatement().setNCharacterStream(parameterIndex, value);
    }

    public void setNCharacterStream(int parameterIndex, Reader value, long length)
        throws SQLException
    {
        getWrappedPreparedStatement().setNCharacterStream(parameterIndex, value, length);
    }

    /**
     * The N-variants bind national character data. Like the other setters, they forward the value
     * without conversion.
     */
    public void setNClob(int parameterIndex, NClob value)
        throws SQLException
    {
        getWrappedPreparedStatement().setNClob(parameterIndex, value);
    }

    public void setNClob(int parameterIndex, Reader reader)
        throws SQLException
    {
        getWrappedPreparedStatement().setNClob(parameterIndex, reader);
    }

    public void setNClob(int parameterIndex, Reader reader, long length)
        throws SQLException
    {
        getWrappedPreparedStatement().setNClob(parameterIndex, reader, length);
    }

    public void setNString(int parameterIndex, String value)
        throws SQLException
    {
        getWrappedPreparedStatement().setNString(parameterIndex, value);
    }

    public void setRowId(int parameterIndex, RowId x)
        throws SQLException
    {
        getWrappedPreparedStatement().setRowId(parameterIndex, x);
    }

    public void setSQLXML(int parameterIndex, SQLXML xmlObject)
        throws SQLException
    {
        getWrappedPreparedStatement().setSQLXML(parameterIndex, xmlObject);
    }

    /**
     * A wrapper equals itself; otherwise equality is delegated to the driver statement, so
     * comparing a wrapper with its own driver statement can succeed.
     */
    public boolean equals(Object obj)
    {
        return(obj == this || getWrappedPreparedStatement().equals(obj));
    }

    /**
     * Matches equals. A wrapper and its driver statement hash the same, which keeps hashed
     * collections consistent with the delegated equality.
     */
    public int hashCode()
    {
        return(getWrappedPreparedStatement().hashCode());
    }

    public String toString()
    {
        // Log and debug output shows the driver statement's text, not a wrapper-specific
        // description.
        return(getWrappedPreparedStatement().toString());
    }

    protected PreparedStatement getWrappedPreparedStatement()
    {
        // Single access point to the driver statement for every method above. A ClassCastException
        // here would mean the superclass holds a plain Statement.
        return((PreparedStatement)getWrappedStatement());
    }

}
