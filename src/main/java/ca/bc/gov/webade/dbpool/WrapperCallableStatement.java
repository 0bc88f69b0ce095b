package ca.bc.gov.webade.dbpool;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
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
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Title: WrapperCallableStatement</p>
 * <p>Description: Wrapper Class for Callable Statement</p>
 */
public class WrapperCallableStatement extends WrapperPreparedStatement
                                      implements CallableStatement {
  /**
   * The logger is per instance and keyed on the runtime class, so subclasses log under their own
   * name.
   */
  private Log log = LogFactory.getLog(getClass());
  
  /**
   * Constructor for the WrapperCallableStatement object
   *
   * @param  inStatement        CallableStatement
   * @param  inConnection       Connection
   * @param  callerStackTrace   StackTrace of Caller
   */
  WrapperCallableStatement(CallableStatement inStatement,
                           Connection inConnection,
                           StackTraceElement[] callerStackTrace) {
    // The constructor is package-private, so only classes in this package can create these
    // wrappers. The stack trace records where the statement was requested, and the parent class
    // keeps it.
    super(inStatement, inConnection, callerStackTrace);
  }

  /*********************************************************************************************
  *
  * Methods
  *
  *********************************************************************************************/

  /**
   * Register Out Parameter
   * @param  parameterIndex
   * @param  sqlType
   * @throws SQLException
   */
  public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException  {
    // OUT parameters must be registered on the wrapped statement before execute. The wrapper
    // stores nothing, so each registration goes straight through.
    this.getWrappedCallableStatement().registerOutParameter(parameterIndex, sqlType);
  }

  /**
   * Register Out Parameter
   * @param  parameterIndex
   * @param  sqlType
   * @param  scale
   * @throws SQLException
   */
  public void registerOutParameter(int parameterIndex, int sqlType, int scale)
      throws SQLException {
    this.getWrappedCallableStatement().registerOutParameter(parameterIndex, sqlType, scale);
  }

  /**
   * Was the last OUT parameter read SQL NULL
   * @return boolean
   * @throws SQLException
   */
  public boolean wasNull() throws SQLException  {
    // This reports only on the last OUT parameter read through the wrapped statement. The wrapper
    // keeps no state of its own, so the read and this check must both go to the same delegate.
    return this.getWrappedCallableStatement().wasNull();
  }

  /**
   * Get String
   * @param  parameterIndex
   * @return String
   * @throws SQLException
   */
  public String getString(int parameterIndex) throws SQLException  {
    return this.getWrappedCallableStatement().getString(parameterIndex);
  }

  /**
   * Get Boolean
   * @param  parameterIndex
   * @return boolean
   * @throws SQLException
   */
  public boolean getBoolean(int parameterIndex) throws SQLException  {
    return this.getWrappedCallableStatement().getBoolean(parameterIndex);
  }

  /**
   * Get Byte
   * @param  parameterIndex
   * @return byte
   * @throws SQLException
   */
  public byte getByte(int parameterIndex) throws SQLException  {
    return this.getWrappedCallableStatement().getByte(parameterIndex);
  }

  /**
   * Get Short
   * @param  parameterIndex
   * @return short
   * @throws SQLException
   */
  public short getShort(int parameterIndex) throws SQLException  {
    return this.getWrappedCallableStatement().getShort(parameterIndex);
  }

  /**
   * Get Int
   * @param  parameterIndex
   * @return int
   * @throws SQLException
   */
  public int getInt(int parameterIndex) throws SQLException  {
    return this.getWrappedCallableStatement().getInt(parameterIndex);
  }

  /**
   * Get Long
   * @param  parameterIndex
   * @return long
   * @throws SQLException
   */
  public long getLong(int parameterIndex) throws SQLException  {
    return this.getWrappedCallableStatement().getLong(parameterIndex);
  }

  /**
   * Get Float
   * @param  parameterIndex
   * @return float
   * @throws SQLException
   */
  public float getFloat(int parameterIndex) throws SQLException  {
    return this.getWrappedCallableStatement().getFloat(parameterIndex);
  }

  /**
   * Get Double
   * @param  parameterIndex
   * @return double
   * @throws SQLException
   */
  public double getDouble(int parameterIndex) throws SQLException  {
    return this.getWrappedCallableStatement().getDouble(parameterIndex);
  }

  /**
   * Get BigDecimal
   * @param  parameterIndex
   * @param  scale
   * @return BigDecimal
   * @throws SQLException
   */
  public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException  {
    // This is the scale-taking BigDecimal read, which is deprecated in JDBC. It is still forwarded
    // because the interface requires it.
    return this.getWrappedCallableStatement().getBigDecimal(parameterIndex, scale);
  }

  /**
   * Get Bytes
   * @param  parameterIndex
   * @return byte[]
   * @throws SQLException
   */
  public byte[] getBytes(int parameterIndex) throws SQLException  {
    return this.getWrappedCallableStatement().getBytes(parameterIndex);
  }

  /**
   * Get Date
   * @param  parameterIndex
   * @return Date
   * @throws SQLException
   */
  public Date getDate(int parameterIndex) throws SQLException  {
    return this.getWrappedCallableStatement().getDate(parameterIndex);
  }

  /**
   * Get Time
   * @param  parameterIndex
   * @return Time
   * @throws SQLException
   */
  public Time getTime(int parameterIndex) throws SQLException  {
    return this.getWrappedCallableStatement().getTime(parameterIndex);
  }

  /**
   * Get Timestamp
   * @param  parameterIndex
   * @return Timestamp
   * @throws SQLException
   */
  public Timestamp getTimestamp(int parameterIndex) throws SQLException  {
    return this.getWrappedCallableStatement().getTimestamp(parameterIndex);
  }

  /**
   * Get Object; a returned ResultSet is wrapped
   * @param  parameterIndex
   * @return Object
   * @throws SQLException
   */
  public Object getObject(int parameterIndex) throws SQLException  {
    // A ResultSet returned as an OUT parameter, such as a cursor, is wrapped like the result of
    // executeQuery. Any other value, including null, is returned from the driver unchanged.
    Object result = this.getWrappedCallableStatement().getObject(parameterIndex);
    if (result instanceof ResultSet) {
      // The trace is taken here so that it points at the code reading this parameter. Its first
      // frames are this method and the wrapper's own call chain.
      StackTraceElement[] callerStackTrace = new Throwable().getStackTrace();
      result = new WrapperResultSet((ResultSet)result, callerStackTrace);
      this.log.trace("Statement: " + this.hashCode() + " returning ResultSet: " + result.hashCode());
    }
    return result;
  }

  /**
   * Get BigDecimal
   * @param  parameterIndex
   * @return BigDecimal
   * @throws SQLException
   */
  public java.math.BigDecimal getBigDecimal(int parameterIndex) throws SQLException  {
    return this.getWrappedCallableStatement().getBigDecimal(parameterIndex);
  }

  /**
   * Get Object; a returned ResultSet is wrapped
   * @param  parameterIndex
   * @param  map
   * @return Object
   * @throws SQLException
   */
  public Object getObject(int parameterIndex, Map map) throws SQLException  {
    // This overload has the same wrapping rule as getObject(int). The type map is passed to the
    // driver as it is.
    Object result = this.getWrappedCallableStatement().getObject(parameterIndex, map);
    if (result instanceof ResultSet) {
      // This trace records the call site that read the cursor parameter.
      StackTraceElement[] callerStackTrace = new Throwable().getStackTrace();
      result = new WrapperResultSet((ResultSet)result, callerStackTrace);
      this.log.trace("Statement: " + this.hashCode() + " returning ResultSet: " + result.hashCode());
    }
    return result;
  }

  /**
   * Get Ref
   * @param  parameterIndex
   * @return Ref
   * @throws SQLException
   */
  public Ref getRef(int parameterIndex) throws SQLException  {
    return this.getWrappedCallableStatement().getRef(parameterIndex);
  }

  /**
   * Get Blob
   * @param  parameterIndex
   * @return Blob
   * @throws SQLException
   */
  public Blob getBlob(int parameterIndex) throws SQLException  {
    return this.getWrappedCallableStatement().getBlob(parameterIndex);
  }

  /**
   * Get Clob
   * @param  parameterIndex
   * @return Clob
   * @throws SQLException
   */
  public Clob getClob(int parameterIndex) throws SQLException  {
    return this.getWrappedCallableStatement().getClob(parameterIndex);
  }

  /**
   * Get Array
   * @param  parameterIndex
   * @return Array
   * @throws SQLException
   */
  public Array getArray(int parameterIndex) throws SQLException  {
    return this.getWrappedCallableStatement().getArray(parameterIndex);
  }

  /**
   * Get Date
   * @param  parameterIndex
   * @param  cal
   * @return Date
   * @throws SQLException
   */
  public Date getDate(int parameterIndex, Calendar cal) throws SQLException  {
    return this.getWrappedCallableStatement().getDate(parameterIndex, cal);
  }

  /**
   * Get Time
   * @param  parameterIndex
   * @param  cal
   * @return Time
   * @throws SQLException
   */
  public Time getTime(int parameterIndex, Calendar cal) throws SQLException  {
    return this.getWrappedCallableStatement().getTime(parameterIndex, cal);
  }

  /**
   * Get Timestamp
   * @param  parameterIndex
   * @param  cal
   * @return Timestamp
   * @throws SQLException
   */
  public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException  {
    return this.getWrappedCallableStatement().getTimestamp(parameterIndex, cal);
  }

  /**
   * Register Out Parameter
   * @param  paramIndex
   * @param  sqlType
   * @param  typeName
   * @throws SQLException
   */
  public void registerOutParameter(int paramIndex, int sqlType, String typeName)
      throws SQLException {
    this.getWrappedCallableStatement().registerOutParameter(paramIndex, sqlType, typeName);
  }

  /**
   * Execute Query
   * @return ResultSet
   * @throws SQLException
   */
  public ResultSet executeQuery() throws SQLException {
    // The trace is captured before execution, so it names the caller even when the query fails. If
    // the driver throws, no wrapper is built and the exception propagates.
    StackTraceElement[] callerStackTrace = new Throwable().getStackTrace();
    ResultSet result = new WrapperResultSet(this.getWrappedCallableStatement().executeQuery(), callerStackTrace);
    // The logged statement hash comes from hashCode() below, so it is the wrapped driver
    // statement's hash, not this wrapper's identity.
    this.log.trace("Statement: " + this.hashCode() + " returning ResultSet: " + result.hashCode());
    return result;
  }

  /**
   * Insert Update or Delete
   * @return int
   * @throws SQLException
   */
  public int executeUpdate() throws SQLException {
    return this.getWrappedCallableStatement().executeUpdate();
  }

  /**
   * Set Null
   * @param  parameterIndex
   * @param  sqlType
   * @throws SQLException
   */
  public void setNull(int parameterIndex, int sqlType) throws SQLException  {
    this.getWrappedCallableStatement().setNull(parameterIndex, sqlType);
  }

  /**
   * Set Boolean
   * @param  parameterIndex
   * @param  value
   * @throws SQLException
   */
  public void setBoolean(int parameterIndex, boolean value) throws SQLException  {
    this.getWrappedCallableStatement().setBoolean(parameterIndex, value);
  }

  /**
   * Set Byte
   * @param  parameterIndex
   * @param  value
   * @throws SQLException
   */
  public void setByte(int parameterIndex, byte value) throws SQLException  {
    this.getWrappedCallableStatement().setByte(parameterIndex, value);
  }

  /**
   * Set Short
   * @param  parameterIndex
   * @param  value
   * @throws SQLException
   */
  public void setShort(int parameterIndex, short value) throws SQLException  {
    this.getWrappedCallableStatement().setShort(parameterIndex, value);
  }

  /**
   * Set Int
   * @param  parameterIndex
   * @param  value
   * @throws SQLException
   */
  public void setInt(int parameterIndex, int value) throws SQLException  {
    this.getWrappedCallableStatement().setInt(parameterIndex, value);
  }

  /**
   * Set Long
   * @param  parameterIndex
   * @param  value
   * @throws SQLException
   */
  public void setLong(int parameterIndex, long value) throws SQLException  {
    this.getWrappedCallableStatement().setLong(parameterIndex, value);
  }

  /**
   * Set Float
   * @param  parameterIndex
   * @param  value
   * @throws SQLException
   */
  public void setFloat(int parameterIndex, float value) throws SQLException  {
    this.getWrappedCallableStatement().setFloat(parameterIndex, value);
  }

  /**
   * Set Double
   * @param  parameterIndex
   * @param  value
   * @throws SQLException
   */
  public void setDouble(int parameterIndex, double value) throws SQLException  {
    this.getWrappedCallableStatement().setDouble(parameterIndex, value);
  }

  /**
   * Set BigDecimal
   * @param  parameterIndex
   * @param  value
   * @throws SQLException
   */
  public void setBigDecimal(int parameterIndex, BigDecimal value) throws SQLException  {
    this.getWrappedCallableStatement().setBigDecimal(parameterIndex, value);
  }

  /**
   * Set String
   * @param  parameterIndex
   * @param  value
   * @throws SQLException
   */
  public void setString(int parameterIndex, String value) throws SQLException  {
    this.getWrappedCallableStatement().setString(parameterIndex, value);
  }

  /**
   * Set ByteArray
   * @param  parameterIndex
   * @param  value
   * @throws SQLException
   */
  public void setBytes(int parameterIndex, byte[] value) throws SQLException  {
    this.getWrappedCallableStatement().setBytes(parameterIndex, value);
  }

  /**
   * Set date
   * @param  parameterIndex
   * @param  value
   * @throws SQLException
   */
  public void setDate(int parameterIndex, Date value) throws SQLException  {
    this.getWrappedCallableStatement().setDate(parameterIndex, value);
  }

  /**
   * Set time
   * @param  parameterIndex
   * @param  value
   * @throws SQLException
   */
  public void setTime(int parameterIndex, Time value) throws SQLException  {
    this.getWrappedCallableStatement().setTime(parameterIndex, value);
  }

  /**
   * Set timestamp
   * @param  parameterIndex
   * @param  value
   * @throws SQLException
   */
  public void setTimestamp(int parameterIndex, Timestamp value) throws SQLException  {
    this.getWrappedCallableStatement().setTimestamp(parameterIndex, value);
  }

  /**
   * Set AsciiStream
   * @param  parameterIndex
   * @param  inputStream
   * @param  length
   * @throws SQLException
   */
  public void setAsciiStream(int parameterIndex, InputStream inputStream, int length)
      throws SQLException {
    this.getWrappedCallableStatement().setAsciiStream(parameterIndex, inputStream, length);
  }

  /**
   * Set UnicodeStream
   * @param  parameterIndex
   * @param  inputStream
   * @param  length
   * @throws SQLException
   * @deprecated
   */
  public void setUnicodeStream(int parameterIndex, InputStream inputStream, int length)
      throws SQLException {
    // setUnicodeStream is deprecated in JDBC and is forwarded only to satisfy the interface.
    this.getWrappedCallableStatement().setUnicodeStream(parameterIndex, inputStream, length);
  }

  /**
   * Set BinaryStream
   * @param  parameterIndex
   * @param  inputStream
   * @param  length
   * @throws SQLException
   */
  public void setBinaryStream(int parameterIndex, InputStream inputStream, int length)
      throws SQLException {
    this.getWrappedCallableStatement().setBinaryStream(parameterIndex, inputStream, length);
  }

  /**
   * Clear Parameters
   * @throws SQLException
   */
  public void clearParameters() throws SQLException {
    // Clearing parameters does not undo OUT parameter registrations. That behaviour is left to the
    // driver.
    this.getWrappedCallableStatement().clearParameters();
  }

  /**
   * Set Object
   * @param  parameterIndex
   * @param  targetObject
   * @param  targetSqlType
   * @param  scale
   * @throws SQLException
   */
  public void setObject(int parameterIndex, Object targetObject, int targetSqlType, int scale)
      throws SQLException {
    this.getWrappedCallableStatement().setObject(parameterIndex, targetObject, targetSqlType,
        scale);
  }

  /**
   * Set Object
   * @param  parameterIndex
   * @param  targetObject
   * @param  targetSqlType
   * @throws SQLException
   */
  public void setObject(int parameterIndex, Object targetObject, int targetSqlType)
      throws SQLException {
    this.getWrappedCallableStatement().setObject(parameterIndex, targetObject, targetSqlType);
  }

  /**
   * Set Object
   * @param  parameterIndex
   * @param  value
   * @throws SQLException
   */
  public void setObject(int parameterIndex, Object value) throws SQLException  {
    this.getWrappedCallableStatement().setObject(parameterIndex, value);
  }

  /**
   * Execute the SQL
   * @return boolean
   * @throws SQLException
   */
  public boolean execute() throws SQLException {
    return this.getWrappedCallableStatement().execute();
  }

  /**
   * Add batch update
   * @throws SQLException
   */
  public void addBatch() throws SQLException {
    // Batched entries accumulate on the wrapped statement until executeBatch or clearBatch is
    // called.
    this.getWrappedCallableStatement().addBatch();
  }

  /**
   * Set Character Stream
   * @param  parameterIndex
   * @param  reader
   * @param  length
   * @throws SQLException
   */
  public void setCharacterStream(int parameterIndex, Reader reader, int length)
      throws SQLException {
    // The length counts characters, not bytes. The reader must remain open until the statement
    // executes.
    this.getWrappedCallableStatement().setCharacterStream(parameterIndex, reader, length);
  }

  /**
   * Set Ref
   * @param  parameterIndex
   * @param  value
   * @throws SQLException
   */
  public void setRef(int parameterIndex, Ref value) throws SQLException  {
    this.getWrappedCallableStatement().setRef(parameterIndex, value);
  }

  /**
   * Set Blob
   * @param  parameterIndex
   * @param  value
   * @throws SQLException
   */
  public void setBlob(int parameterIndex, Blob value) throws SQLException  {
    this.getWrappedCallableStatement().setBlob(parameterIndex, value);
  }

  /**
   * Set Clob
   * @param  parameterIndex
   * @param  value
   * @throws SQLException
   */
  public void setClob(int parameterIndex, Clob value) throws SQLException  {
    this.getWrappedCallableStatement().setClob(parameterIndex, value);
  }

  /**
   * Set Array
   * @param  parameterIndex
   * @param  value
   * @throws SQLException
   */
  public void setArray(int parameterIndex, Array value) throws SQLException   {
    this.getWrappedCallableStatement().setArray(parameterIndex, value);
  }

  /**
   * Get Resultset MetaData
   * @return ResultSetMetaData
   * @throws SQLException
   */
  public ResultSetMetaData getMetaData() throws SQLException   {
    // The metadata comes straight from the driver and is not wrapped.
    return this.getWrappedCallableStatement().getMetaData();
  }

  /**
   * Set date
   * @param  parameterIndex
   * @param  value
   * @param  cal
   * @throws SQLException
   */
  public void setDate(int parameterIndex, Date value, Calendar cal) throws SQLException  {
    this.getWrappedCallableStatement().setDate(parameterIndex, value, cal);
  }

  /**
   * Set time
   * @param  parameterIndex
   * @param  value
   * @param  cal
   * @throws SQLException
   */
  public void setTime(int parameterIndex, Time value, Calendar cal) throws SQLException  {
    this.getWrappedCallableStatement().setTime(parameterIndex, value, cal);
  }

  /**
   * Set timestamp
   * @param  parameterIndex
   * @param  value
   * @param  cal
   * @throws SQLException
   */
  public void setTimestamp(int parameterIndex, Timestamp value, Calendar cal) throws SQLException  {
    this.getWrappedCallableStatement().setTimestamp(parameterIndex, value, cal);
  }

  /**
   * Set null
   * @param  paramIndex
   * @param  sqlType
   * @param  typeName
   * @throws SQLException
   */
  public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException  {
    this.getWrappedCallableStatement().setNull(paramIndex, sqlType, typeName);
  }

  /**
   * Execute Query
   * @param  sql
   * @return ResultSet
   * @throws SQLException
   */
  public ResultSet executeQuery(String sql) throws SQLException {
    // This follows the same wrapping rule as executeQuery(), but for SQL passed directly instead
    // of the prepared call.
    StackTraceElement[] callerStackTrace = new Throwable().getStackTrace();
    ResultSet result = new WrapperResultSet(this.getWrappedCallableStatement().executeQuery(sql), callerStackTrace);
    this.log.trace("Statement: " + this.hashCode() + " returning ResultSet: " + result.hashCode());
    return result;
  }

  /**
   * Execute Update
   * @param  sql
   * @return int
   * @throws SQLException
   */
  public int executeUpdate(String sql) throws SQLException {
    // SQL passed here runs on the driver statement directly, bypassing the prepared call text.
    return this.getWrappedCallableStatement().executeUpdate(sql);
  }

  /**
   * Get Max Field Size
   * @return int
   * @throws SQLException
   */
  public int getMaxFieldSize() throws SQLException {
    return this.getWrappedCallableStatement().getMaxFieldSize();
  }

  /**
   * Set Max Field Size
   * @param  max
   * @throws SQLException
   */
  public void setMaxFieldSize(int max) throws SQLException {
    this.getWrappedCallableStatement().setMaxFieldSize(max);
  }

  /**
   * Get Max Rows
   * @return int
   * @throws SQLException
   */
  public int getMaxRows() throws SQLException {
    return this.getWrappedCallableStatement().getMaxRows();
  }

  /**
   * Set Max Rows
   * @param  max
   * @throws SQLException
   */
  public void setMaxRows(int max) throws SQLException {
    // A value of zero means no row limit, as defined by JDBC.
    this.getWrappedCallableStatement().setMaxRows(max);
  }

  /**
   * Set Escape Processing
   * @param  enable
   * @throws SQLException
   */
  public void setEscapeProcessing(boolean enable) throws SQLException {
    this.getWrappedCallableStatement().setEscapeProcessing(enable);
  }

  /**
   * Get Query Timeout
   * @return int
   * @throws SQLException
   */
  public int getQueryTimeout() throws SQLException {
    return this.getWrappedCallableStatement().getQueryTimeout();
  }

  /**
   * Set Query Timeout
   * @param  seconds
   * @throws SQLException
   */
  public void setQueryTimeout(int seconds) throws SQLException {
    // The timeout is in seconds, and zero means no limit, as defined by JDBC.
    this.getWrappedCallableStatement().setQueryTimeout(seconds);
  }

  /**
   * Cancel
   * @throws SQLException
   */
  public void cancel() throws SQLException {
    // The cancel request is forwarded from whatever thread calls it. No locking happens here.
    this.getWrappedCallableStatement().cancel();
  }

  /**
   * Get Warnings
   * @return SQLWarning
   * @throws SQLException
   */
  public SQLWarning getWarnings() throws SQLException {
    return this.getWrappedCallableStatement().getWarnings();
  }

  /**
   * Clear Warnings
   * @throws SQLException
   */
  public void clearWarnings() throws SQLException {
    this.getWrappedCallableStatement().clearWarnings();
  }

  /**
   * Set Cursor Name
   * @param  cursorName
   * @throws SQLException
   */
  public void setCursorName(String cursorName) throws SQLException {
    this.getWrappedCallableStatement().setCursorName(cursorName);
  }

  /**
   * Execute
   * @param  sql
   * @return boolean
   * @throws SQLException
   */
  public boolean execute(String sql) throws SQLException {
    // When this returns true, the ResultSet should be fetched through getResultSet so that it
    // arrives wrapped.
    return this.getWrappedCallableStatement().execute(sql);
  }

  /**
   * Get Result Set
   * @return ResultSet, or null if the current result is not a ResultSet
   * @throws SQLException
   */
  public ResultSet getResultSet() throws SQLException {
    // The trace is taken before asking the driver, so an empty result costs one Throwable that is
    // then discarded.
    StackTraceElement[] callerStackTrace = new Throwable().getStackTrace();
    ResultSet wrapped = this.getWrappedCallableStatement().getResultSet();
    // The driver returns null when the current result is an update count or there are no more
    // results. Null is passed through unwrapped so callers can still test for it.
    if (wrapped == null) {
      return null;
    }
    ResultSet result = new WrapperResultSet(wrapped, callerStackTrace);
    this.log.trace("Statement: " + this.hashCode() + " returning ResultSet: " + result.hashCode());
    return result;
  }

  /**
   * Get Update Count
   * @return int
   * @throws SQLException
   */
  public int getUpdateCount() throws SQLException {
    return this.getWrappedCallableStatement().getUpdateCount();
  }

  /**
   * Get More Results
   * @return boolean
   * @throws SQLException
   */
  public boolean getMoreResults() throws SQLException {
    // Advancing may close the current driver ResultSet, which also affects any wrapper returned
    // earlier by getResultSet.
    return this.getWrappedCallableStatement().getMoreResults();
  }

  /**
   * Set Fetch Direction
   * @param  direction
   * @throws SQLException
   */
  public void setFetchDirection(int direction) throws SQLException {
    this.getWrappedCallableStatement().setFetchDirection(direction);
  }

  /**
   * Get Fetch Direction
   * @return int
   * @throws SQLException
   */
  public int getFetchDirection() throws SQLException {
    return this.getWrappedCallableStatement().getFetchDirection();
  }

  /**
   * Set Fetch Size
   * @param  rows
   * @throws SQLException
   */
  public void setFetchSize(int rows) throws SQLException {
    // The fetch size is only a hint to the driver. Zero leaves the choice to the driver.
    this.getWrappedCallableStatement().setFetchSize(rows);
  }

  /**
   * Get Fetch Size
   * @return int
   * @throws SQLException
   */
  public int getFetchSize() throws SQLException {
    return this.getWrappedCallableStatement().getFetchSize();
  }

  /**
   * Get Resultset concurrency
   * @return int
   * @throws SQLException
   */
  public int getResultSetConcurrency() throws SQLException {
    return this.getWrappedCallableStatement().getResultSetConcurrency();
  }

  /**
   * Get Resultset type
   * @return int
   * @throws SQLException
   */
  public int getResultSetType() throws SQLException {
    return this.getWrappedCallableStatement().getResultSetType();
  }

  /**
   * Add Batch update
   * @param  sql
   * @throws SQLException
   */
  public void addBatch(String sql) throws SQLException {
    this.getWrappedCallableStatement().addBatch(sql);
  }

  /**
   * Clear batch update
   * @throws SQLException
   */
  public void clearBatch() throws SQLException {
    this.getWrappedCallableStatement().clearBatch();
  }

  /**
   * Execute Batch update
   * @return int[]
   * @throws SQLException
   */
  public int[] executeBatch() throws SQLException {
    // The update counts come back from the driver unchanged, one per batched entry.
    return this.getWrappedCallableStatement().executeBatch();
  }

  /**
   * Gets the connection attribute of the WrapperCallableStatement object
   *
   * @return   The connection value
   */
  public java.sql.Connection getConnection() {
    // This passes straight to the parent, which returns the connection handed to the constructor
    // rather than asking the driver.
    return super.getConnection();
  }

  /**
   * Register Out Parameter
   * @param  parameterName
   * @param  sqlType
   * @param  scale
   * @throws SQLException
   */
  public void registerOutParameter(String parameterName, int sqlType, int scale)
      throws SQLException {
    this.getWrappedCallableStatement().registerOutParameter(parameterName, sqlType, scale);
  }

  /**
   * Register Out Parameter
   * @param  parameterName
   * @param  sqlType
   * @param  typeName
   * @throws SQLException
   */
  public void registerOutParameter(String parameterName, int sqlType, String typeName)
      throws SQLException {
    this.getWrappedCallableStatement().registerOutParameter(parameterName, sqlType, typeName);
  }

  /**
   * Register Out Parameter
   * @param  parameterName
   * @param  sqlType
   * @throws SQLException
   */
  public void registerOutParameter(String parameterName, int sqlType)
      throws SQLException {
    this.getWrappedCallableStatement().registerOutParameter(parameterName, sqlType);
  }

  /**
   * Set AsciiStream
   * @param  parameterName
   * @param  inputStream
   * @param  length
   * @throws SQLException
   */
  public void setAsciiStream(String parameterName, InputStream inputStream, int length)
      throws SQLException {
    // The length is an int byte count and is passed unchanged. The stream is read by the driver
    // when the statement executes, so it must stay open until then.
    this.getWrappedCallableStatement().setAsciiStream(parameterName, inputStream, length);
  }

  /**
   * Set BigDecimal
   * @param  parameterName
   * @param  value
   * @throws SQLException
   */
  public void setBigDecimal(String parameterName, BigDecimal value) throws SQLException  {
    this.getWrappedCallableStatement().setBigDecimal(parameterName, value);
  }

  /**
   * Set BinaryStream
   * @param  parameterName
   * @param  inputStream
   * @param  length
   * @throws SQLException
   */
  public void setBinaryStream(String parameterName, InputStream inputStream, int length)
      throws SQLException {
    this.getWrappedCallableStatement().setBinaryStream(parameterName, inputStream, length);
  }

  /**
   * Set Boolean
   * @param  parameterName
   * @param  value
   * @throws SQLException
   */
  public void setBoolean(String parameterName, boolean value) throws SQLException  {
    this.getWrappedCallableStatement().setBoolean(parameterName, value);
  }

  /**
   * Set Byte
   * @param  parameterName
   * @param  value
   * @throws SQLException
   */
  public void setByte(String parameterName, byte value) throws SQLException  {
    this.getWrappedCallableStatement().setByte(parameterName, value);
  }

  /**
   * Set Bytes
   * @param  parameterName
   * @param  value
   * @throws SQLException
   */
  public void setBytes(String parameterName, byte[] value) throws SQLException  {
    this.getWrappedCallableStatement().setBytes(parameterName, value);
  }

  /**
   * Set CharacterStream
   * @param  parameterName
   * @param  reader
   * @param  length
   * @throws SQLException
   */
  public void setCharacterStream(String parameterName, Reader reader, int length)
      throws SQLException {
    this.getWrappedCallableStatement().setCharacterStream(parameterName, reader, length);
  }

  /**
   * Set Date
   * @param  parameterName
   * @param  value
   * @param  calendar
   * @throws SQLException
   */
  public void setDate(String parameterName, Date value, Calendar calendar)
      throws SQLException {
    this.getWrappedCallableStatement().setDate(parameterName, value, calendar);
  }

  /**
   * Set Date
   * @param  parameterName
   * @param  value
   * @throws SQLException
   */
  public void setDate(String parameterName, Date value)
      throws SQLException {
    this.getWrappedCallableStatement().setDate(parameterName, value);
  }

  /**
   * Set Double
   * @param  parameterName
   * @param  value
   * @throws SQLException
   */
  public void setDouble(String parameterName, double value) throws SQLException  {
    this.getWrappedCallableStatement().setDouble(parameterName, value);
  }

  /**
   * Set Float
   * @param  parameterName
   * @param  value
   * @throws SQLException
   */
  public void setFloat(String parameterName, float value) throws SQLException  {
    this.getWrappedCallableStatement().setFloat(parameterName, value);
  }

  /**
   * Set Int
   * @param  parameterName
   * @param  value
   * @throws SQLException
   */
  public void setInt(String parameterName, int value) throws SQLException  {
    this.getWrappedCallableStatement().setInt(parameterName, value);
  }

  /**
   * Set Long
   * @param  parameterName
   * @param  value
   * @throws SQLException
   */
  public void setLong(String parameterName, long value) throws SQLException  {
    this.getWrappedCallableStatement().setLong(parameterName, value);
  }

  /**
   * Set Null
   * @param  parameterName
   * @param  sqlType
   * @throws SQLException
   */
  public void setNull(String parameterName, int sqlType) throws SQLException  {
    this.getWrappedCallableStatement().setNull(parameterName, sqlType);
  }

  /**
   * Set Object
   * @param  parameterName
   * @param  value
   * @param  targetSqlType
   * @param  scale
   * @throws SQLException
   */
  public void setObject(String parameterName, Object value, int targetSqlType, int scale)
      throws SQLException {
    this.getWrappedCallableStatement().setObject(parameterName, value, targetSqlType, scale);
  }

  /**
   * Set Object
   * @param  parameterName
   * @param  value
   * @param  targetSqlType
   * @throws SQLException
   */
  public void setObject(String parameterName, Object value, int targetSqlType)
      throws SQLException {
    this.getWrappedCallableStatement().setObject(parameterName, value, targetSqlType);
  }

  /**
   * Set Object
   * @param  parameterName
   * @param  value
   * @throws SQLException
   */
  public void setObject(String parameterName, Object value)
      throws SQLException {
    this.getWrappedCallableStatement().setObject(parameterName, value);
  }

  /**
   * Set Short
   * @param  parameterName
   * @param  value
   * @throws SQLException
   */
  public void setShort(String parameterName, short value) throws SQLException  {
    this.getWrappedCallableStatement().setShort(parameterName, value);
  }

  /**
   * Set String
   * @param  parameterName
   * @param  value
   * @throws SQLException
   */
  public void setString(String parameterName, String value) throws SQLException  {
    this.getWrappedCallableStatement().setString(parameterName, value);
  }

  /**
   * Set Time
   * @param  parameterName
   * @param  value
   * @param  calendar
   * @throws SQLException
   */
  public void setTime(String parameterName, Time value, Calendar calendar)
      throws SQLException {
    this.getWrappedCallableStatement().setTime(parameterName, value, calendar);
  }

  /**
   * Set Time
   * @param  parameterName
   * @param  value
   * @throws SQLException
   */
  public void setTime(String parameterName, Time value)
      throws SQLException {
    this.getWrappedCallableStatement().setTime(parameterName, value);
  }

  /**
   * Set Timestamp
   * @param  parameterName
   * @param  value
   * @param  calendar
   * @throws SQLException
   */
  public void setTimestamp(String parameterName, Timestamp value, Calendar calendar)
      throws SQLException {
    this.getWrappedCallableStatement().setTimestamp(parameterName, value, calendar);
  }

  /**
   * Set Timestamp
   * @param  parameterName
   * @param  value
   * @throws SQLException
   */
  public void setTimestamp(String parameterName, Timestamp value)
      throws SQLException {
    this.getWrappedCallableStatement().setTimestamp(parameterName, value);
  }

  /**
   * Set URL
   * @param  parameterName
   * @param  value
   * @throws SQLException
   */
  public void setURL(String parameterName, java.net.URL value) throws SQLException  {
    this.getWrappedCallableStatement().setURL(parameterName, value);
  }

  /**
   * Set Null
   * @param  parameterName
   * @param  sqlType
   * @param  typeName
   * @throws SQLException
   */
  public void setNull(String parameterName, int sqlType, String typeName) throws SQLException  {
    this.getWrappedCallableStatement().setNull(parameterName, sqlType, typeName);
  }

  /**
   * Get Byte
   * @param  parameterName
   * @return byte
   * @throws SQLException
   */
  public byte getByte(String parameterName) throws SQLException  {
    return this.getWrappedCallableStatement().getByte(parameterName);
  }

  /**
   * Get Double
   * @param  parameterName
   * @return double
   * @throws SQLException
   */
  public double getDouble(String parameterName) throws SQLException  {
    return this.getWrappedCallableStatement().getDouble(parameterName);
  }

  /**
   * Get Float
   * @param  parameterName
   * @return float
   * @throws SQLException
   */
  public float getFloat(String parameterName) throws SQLException  {
    return this.getWrappedCallableStatement().getFloat(parameterName);
  }

  /**
   * Get Int
   * @param  parameterName
   * @return int
   * @throws SQLException
   */
  public int getInt(String parameterName) throws SQLException  {
    return this.getWrappedCallableStatement().getInt(parameterName);
  }

  /**
   * Get Long
   * @param  parameterName
   * @return long
   * @throws SQLException
   */
  public long getLong(String parameterName) throws SQLException  {
    return this.getWrappedCallableStatement().getLong(parameterName);
  }

  /**
   * Get Short
   * @param  parameterName
   * @return short
   * @throws SQLException
   */
  public short getShort(String parameterName) throws SQLException  {
    return this.getWrappedCallableStatement().getShort(parameterName);
  }

  /**
   * Get Boolean
   * @param  parameterName
   * @return boolean
   * @throws SQLException
   */
  public boolean getBoolean(String parameterName) throws SQLException  {
    return this.getWrappedCallableStatement().getBoolean(parameterName);
  }

  /**
   * Get Bytes
   * @param  parameterName
   * @return byte[]
   * @throws SQLException
   */
  public byte[] getBytes(String parameterName) throws SQLException  {
    return this.getWrappedCallableStatement().getBytes(parameterName);
  }

  /**
   * Get URL
   * @param  parameterIndex
   * @return java.net.URL
   * @throws SQLException
   */
  public java.net.URL getURL(int parameterIndex) throws SQLException  {
    return this.getWrappedCallableStatement().getURL(parameterIndex);
  }

  /**
   * Get Object
   * @param  parameterName
   * @return Object
   * @throws SQLException
   */
  public Object getObject(String parameterName) throws SQLException  {
    // Unlike the index-based getObject, a ResultSet obtained by parameter name is returned as the
    // driver's own object, without a wrapper.
    return this.getWrappedCallableStatement().getObject(parameterName);
  }

  /**
   * Get String
   * @param  parameterName
   * @return String
   * @throws SQLException
   */
  public String getString(String parameterName) throws SQLException  {
    return this.getWrappedCallableStatement().getString(parameterName);
  }

  /**
   * Get BigDecimal
   * @param  parameterName
   * @return BigDecimal
   * @throws SQLException
   */
  public java.math.BigDecimal getBigDecimal(String parameterName) throws SQLException  {
    return this.getWrappedCallableStatement().getBigDecimal(parameterName);
  }

  /**
   * Get URL
   * @param  parameterName
   * @return java.net.URL
   * @throws SQLException
   */
  public java.net.URL getURL(String parameterName) throws SQLException  {
    return this.getWrappedCallableStatement().getURL(parameterName);
  }

  /**
   * Get Array
   * @param  parameterName
   * @return Array
   * @throws SQLException
   */
  public Array getArray(String parameterName) throws SQLException  {
    return this.getWrappedCallableStatement().getArray(parameterName);
  }

  /**
   * Get Blob
   * @param  parameterName
   * @return Blob
   * @throws SQLException
   */
  public Blob getBlob(String parameterName) throws SQLException  {
    return this.getWrappedCallableStatement().getBlob(parameterName);
  }

  /**
   * Get Clob
   * @param  parameterName
   * @return Clob
   * @throws SQLException
   */
  public Clob getClob(String parameterName) throws SQLException  {
    return this.getWrappedCallableStatement().getClob(parameterName);
  }

  /**
   * Get Date
   * @param  parameterName
   * @return Date
   * @throws SQLException
   */
  public Date getDate(String parameterName) throws SQLException  {
    return this.getWrappedCallableStatement().getDate(parameterName);
  }

  /**
   * Get Ref
   * @param  parameterName
   * @return Ref
   * @throws SQLException
   */
  public Ref getRef(String parameterName) throws SQLException  {
    return this.getWrappedCallableStatement().getRef(parameterName);
  }

  /**
   * Get Time
   * @param  parameterName
   * @return Time
   * @throws SQLException
   */
  public Time getTime(String parameterName) throws SQLException  {
    return this.getWrappedCallableStatement().getTime(parameterName);
  }

  /**
   * Get Timestamp
   * @param  parameterName
   * @return Timestamp
   * @throws SQLException
   */
  public Timestamp getTimestamp(String parameterName) throws SQLException  {
    return this.getWrappedCallableStatement().getTimestamp(parameterName);
  }

  /**
   * Get Object
   * @param  parameterName
   * @param  map
   * @return Object
   * @throws SQLException
   */
  public Object getObject(String parameterName, Map map) throws SQLException  {
    // A ResultSet read by name with a type map is also returned as the driver's own object,
    // without a wrapper.
    return this.getWrappedCallableStatement().getObject(parameterName, map);
  }

  /**
   * Get Date
   * @param  parameterName
   * @param  calendar
   * @return Date
   * @throws SQLException
   */
  public Date getDate(String parameterName, Calendar calendar) throws SQLException  {
    return this.getWrappedCallableStatement().getDate(parameterName, calendar);
  }

  /**
   * Get Time
   * @param  parameterName
   * @param  calendar
   * @return Time
   * @throws SQLException
   */
  public Time getTime(String parameterName, Calendar calendar) throws SQLException  {
    return this.getWrappedCallableStatement().getTime(parameterName, calendar);
  }

  /**
   * Get Timestamp
   * @param  parameterName
   * @param  calendar
   * @return Timestamp
   * @throws SQLException
   */
  public Timestamp getTimestamp(String parameterName, Calendar calendar) throws SQLException  {
    return this.getWrappedCallableStatement().getTimestamp(parameterName, calendar);
  }

  /**
   * Get Object of the given type; a ResultSet is wrapped as getObject(int) does
   * @param  parameterIndex
   * @param  type
   * @return Object
   * @throws SQLException
   */
  public Object getObject(int parameterIndex, Class type) throws SQLException  {
    Object result = this.getWrappedCallableStatement().getObject(parameterIndex, type);
    if (result instanceof ResultSet) {
      StackTraceElement[] callerStackTrace = new Throwable().getStackTrace();
      result = new WrapperResultSet((ResultSet)result, callerStackTrace);
      this.log.trace("Statement: " + this.hashCode() + " returning ResultSet: " + result.hashCode());
    }
    return result;
  }

  /**
   * Get Object of the given type, unwrapped like getObject(String)
   * @param  parameterName
   * @param  type
   * @return Object
   * @throws SQLException
   */
  public Object getObject(String parameterName, Class type) throws SQLException  {
    return this.getWrappedCallableStatement().getObject(parameterName, type);
  }

  /**
   * NClob
   * @param  parameterIndex
   * @return NClob
   * @throws SQLException
   */
  public NClob getNClob(int parameterIndex) throws SQLException  {
    return this.getWrappedCallableStatement().getNClob(parameterIndex);
  }

  /**
   * NClob
   * @param  parameterName
   * @return NClob
   * @throws SQLException
   */
  public NClob getNClob(String parameterName) throws SQLException  {
    return this.getWrappedCallableStatement().getNClob(parameterName);
  }

  /**
   * CharacterStream
   * @param  parameterIndex
   * @return Reader
   * @throws SQLException
   */
  public Reader getCharacterStream(int parameterIndex) throws SQLException  {
    return this.getWrappedCallableStatement().getCharacterStream(parameterIndex);
  }

  /**
   * CharacterStream
   * @param  parameterName
   * @return Reader
   * @throws SQLException
   */
  public Reader getCharacterStream(String parameterName) throws SQLException  {
    return this.getWrappedCallableStatement().getCharacterStream(parameterName);
  }

  /**
   * NCharacterStream
   * @param  parameterIndex
   * @return Reader
   * @throws SQLException
   */
  public Reader getNCharacterStream(int parameterIndex) throws SQLException  {
    return this.getWrappedCallableStatement().getNCharacterStream(parameterIndex);
  }

  /**
   * NCharacterStream
   * @param  parameterName
   * @return Reader
   * @throws SQLException
   */
  public Reader getNCharacterStream(String parameterName) throws SQLException  {
    return this.getWrappedCallableStatement().getNCharacterStream(parameterName);
  }

  /**
   * RowId
   * @param  parameterIndex
   * @return RowId
   * @throws SQLException
   */
  public RowId getRowId(int parameterIndex) throws SQLException  {
    return this.getWrappedCallableStatement().getRowId(parameterIndex);
  }

  /**
   * RowId
   * @param  parameterName
   * @return RowId
   * @throws SQLException
   */
  public RowId getRowId(String parameterName) throws SQLException  {
    return this.getWrappedCallableStatement().getRowId(parameterName);
  }

  /**
   * SQLXML
   * @param  parameterIndex
   * @return SQLXML
   * @throws SQLException
   */
  public SQLXML getSQLXML(int parameterIndex) throws SQLException  {
    return this.getWrappedCallableStatement().getSQLXML(parameterIndex);
  }

  /**
   * SQLXML
   * @param  parameterName
   * @return SQLXML
   * @throws SQLException
   */
  public SQLXML getSQLXML(String parameterName) throws SQLException  {
    return this.getWrappedCallableStatement().getSQLXML(parameterName);
  }

  /**
   * NString
   * @param  parameterIndex
   * @return String
   * @throws SQLException
   */
  public String getNString(int parameterIndex) throws SQLException  {
    return this.getWrappedCallableStatement().getNString(parameterIndex);
  }

  /**
   * NString
   * @param  parameterName
   * @return String
   * @throws SQLException
   */
  public String getNString(String parameterName) throws SQLException  {
    return this.getWrappedCallableStatement().getNString(parameterName);
  }

  /**
   * AsciiStream
   * @param  parameterName
   * @throws SQLException
   */
  public void setAsciiStream(String parameterName, InputStream x) throws SQLException  {
    this.getWrappedCallableStatement().setAsciiStream(parameterName, x);
  }

  /**
   * AsciiStream
   * @param  parameterName
   * @throws SQLException
   */
  public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException  {
    this.getWrappedCallableStatement().setAsciiStream(parameterName, x, length);
  }

  /**
   * BinaryStream
   * @param  parameterName
   * @throws SQLException
   */
  public void setBinaryStream(String parameterName, InputStream x) throws SQLException  {
    this.getWrappedCallableStatement().setBinaryStream(parameterName, x);
  }

  /**
   * BinaryStream
   * @param  parameterName
   * @throws SQLException
   */
  public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException  {
    this.getWrappedCallableStatement().setBinaryStream(parameterName, x, length);
  }

  /**
   * Blob
   * @param  parameterName
   * @throws SQLException
   */
  public void setBlob(String parameterName, Blob x) throws SQLException  {
    this.getWrappedCallableStatement().setBlob(parameterName, x);
  }

  /**
   * Blob
   * @param  parameterName
   * @throws SQLException
   */
  public void setBlob(String parameterName, InputStream inputStream) throws SQLException  {
    this.getWrappedCallableStatement().setBlob(parameterName, inputStream);
  }

  /**
   * Blob
   * @param  parameterName
   * @throws SQLException
   */
  public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException  {
    this.getWrappedCallableStatement().setBlob(parameterName, inputStream, length);
  }

  /**
   * CharacterStream
   * @param  parameterName
   * @throws SQLException
   */
  public void setCharacterStream(String parameterName, Reader reader) throws SQLException  {
    this.getWrappedCallableStatement().setCharacterStream(parameterName, reader);
  }

  /**
   * CharacterStream
   * @param  parameterName
   * @throws SQLException
   */
  public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException  {
    this.getWrappedCallableStatement().setCharacterStream(parameterName, reader, length);
  }

  /**
   * Clob
   * @param  parameterName
   * @throws SQLException
   */
  public void setClob(String parameterName, Clob x) throws SQLException  {
    this.getWrappedCallableStatement().setClob(parameterName, x);
  }

  /**
   * Clob
   * @param  parameterName
   * @throws SQLException
   */
  public void setClob(String parameterName, Reader reader) throws SQLException  {
    this.getWrappedCallableStatement().setClob(parameterName, reader);
  }

  /**
   * Clob
   * @param  parameterName
   * @throws SQLException
   */
  public void setClob(String parameterName, Reader reader, long length) throws SQLException  {
    this.getWrappedCallableStatement().setClob(parameterName, reader, length);
  }

  /**
   * NCharacterStream
   * @param  parameterName
   * @throws SQLException
   */
  public void setNCharacterStream(String parameterName, Reader value) throws SQLException  {
    this.getWrappedCallableStatement().setNCharacterStream(parameterName, value);
  }

  /**
   * NCharacterStream
   * @param  parameterName
   * @throws SQLException
   */
  public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException  {
    this.getWrappedCallableStatement().setNCharacterStream(parameterName, value, length);
  }

  /**
   * NClob
   * @param  parameterName
   * @throws SQLException
   */
  public void setNClob(String parameterName, NClob value) throws SQLException  {
    this.getWrappedCallableStatement().setNClob(parameterName, value);
  }

  /**
   * NClob
   * @param  parameterName
   * @throws SQLException
   */
  public void setNClob(String parameterName, Reader reader) throws SQLException  {
    this.getWrappedCallableStatement().setNClob(parameterName, reader);
  }

  /**
   * NClob
   * @param  parameterName
   * @throws SQLException
   */
  public void setNClob(String parameterName, Reader reader, long length) throws SQLException  {
    this.getWrappedCallableStatement().setNClob(parameterName, reader, length);
  }

  /**
   * NString
   * @param  parameterName
   * @throws SQLException
   */
  public void setNString(String parameterName, String value) throws SQLException  {
    this.getWrappedCallableStatement().setNString(parameterName, value);
  }

  /**
   * RowId
   * @param  parameterName
   * @throws SQLException
   */
  public void setRowId(String parameterName, RowId x) throws SQLException  {
    this.getWrappedCallableStatement().setRowId(parameterName, x);
  }

  /**
   * SQLXML
   * @param  parameterName
   * @throws SQLException
   */
  public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException  {
    this.getWrappedCallableStatement().setSQLXML(parameterName, xmlObject);
  }

  /**
   * Compares this wrapper, then the wrapped statement, with the given object
   * @param  obj
   * @return boolean
   */
  public boolean equals(Object obj) {
    // A wrapper equals itself; otherwise equality is decided by the wrapped driver statement.
    return obj == this || this.getWrappedCallableStatement().equals(obj);
  }

  /**
   * Hash code of the wrapped statement
   * @return int
   */
  public int hashCode() {
    // The hash matches the wrapped statement's hash, to stay consistent with equals above. The
    // trace log lines print this value.
    return this.getWrappedCallableStatement().hashCode();
  }

  /**
   * String form of the wrapped statement
   * @return String  String
   */
  public String toString() {
    // The text form is the driver's own, so log output shows the underlying statement rather than
    // the wrapper class.
    return this.getWrappedCallableStatement().toString();
  }

  /*********************************************************************************************
  *
  * Internal Methods
  *
  *********************************************************************************************/

  /**
   * Gets the wrapped CallableStatement of the WrapperCallableStatement object
   *
   * @return   The wrapped CallableStatement
   */
  protected CallableStatement getWrappedCallableStatement() {
    // The cast holds because the constructor only accepts a CallableStatement and passes it up as
    // the wrapped statement. Any other path that changes the wrapped statement to a plain
    // Statement would make every method here throw ClassCastException.
    return (CallableStatement) this.getWrappedStatement();
  }
}
