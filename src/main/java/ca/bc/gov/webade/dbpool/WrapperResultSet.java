/*
 * Wraps one JDBC result set handed out by the pool so that the pool can tell whether the code
 * using it ever closed it. Every ResultSet call is passed to the driver's result set through
 * getWrappedResultSet, with no checks or changes of its own. The closed flag is the only state
 * this wrapper adds: close sets it, isClosed reads it, and finalize checks it when the wrapper is
 * collected. If the flag is still false at that point, the wrapper logs the stack trace saved at
 * creation and closes the driver's result set itself. Equality, hashing and toString follow the
 * driver's result set, so log lines about this wrapper name the same object as the statement's log
 * lines.
 */
package ca.bc.gov.webade.dbpool;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  This class wraps a java.sql.ResultSet returned by a wrapper statement,
 *  keeping track of whether the code using it has closed it.
 *
 *  Note that this implementation will delegate, directly, to the underlying
 *  result set, which may be null when the driver had no result to give. Any
 *  method called on such a wrapper, other than equals, hashCode, toString and
 *  close, fails.
 *
 */
class WrapperResultSet implements ResultSet {

    /**
     * The logger is looked up per instance with the runtime class, so messages are filed under the
     * class of the actual object, including any subclass.
     */
    private Log log = LogFactory.getLog(getClass());

    /**
     * Whether the underlying result set has been closed by the code using it
     */
    private boolean resultSetClosed = false;

    /**
     * The underlying result set to be used
     */
    private ResultSet rs;

    /** The saved creation stack trace */
    private StackTraceElement[] callerStacktrace;

    /**
     * Creates a new instance of WrapperResultSet
     */
    WrapperResultSet(ResultSet rs, StackTraceElement[] callerStacktrace) {
        // The driver's result set is stored as given and is never replaced, so every later call
        // reaches this same object; a null here is kept.
        this.rs = rs;
        // The array is kept only so that finalize can report where a leaked result set was
        // created; no other method reads it.
        this.callerStacktrace = callerStacktrace;
    }

    /**
     * Every delegating method goes through this.
     */
    public ResultSet getWrappedResultSet() {
        // This returns the driver's own object, not a copy. A caller that closes it directly
        // leaves resultSetClosed false, so finalize would still log a warning and close it a
        // second time.
        return rs;
    }

    public boolean absolute(int row) throws SQLException {
        // Nothing here checks resultSetClosed, so after close() the driver alone decides what
        // happens; with JDBC that is normally a SQLException.
        return getWrappedResultSet().absolute(row);
    }

    public void afterLast() throws SQLException {
        getWrappedResultSet().afterLast();
    }

    public void beforeFirst() throws SQLException {
        getWrappedResultSet().beforeFirst();
    }

    public void cancelRowUpdates() throws SQLException {
        getWrappedResultSet().cancelRowUpdates();
    }

    public void clearWarnings() throws SQLException {
        getWrappedResultSet().clearWarnings();
    }

    /**
     * The flag is set before delegating, so even if the driver's close throws, finalize() will not
     * report this result set as leaked.
     */
    public void close() throws SQLException {
        resultSetClosed = true;
        getWrappedResultSet().close();
    }

    public void deleteRow() throws SQLException {
        getWrappedResultSet().deleteRow();
    }

    public int findColumn(String columnLabel) throws SQLException {
        // Only the driver resolves column labels; the wrapper keeps no column map, so label
        // matching follows the driver's rules.
        return getWrappedResultSet().findColumn(columnLabel);
    }

    public boolean first() throws SQLException {
        // Cursor moves such as first, last, absolute and previous are only allowed on scrollable
        // result sets in JDBC; a forward-only set makes the driver throw here.
        return getWrappedResultSet().first();
    }

    public Array getArray(String columnLabel) throws SQLException {
        return getWrappedResultSet().getArray(columnLabel);
    }

    public Array getArray(int columnIndex) throws SQLException {
        // JDBC column indexes start at 1, so getArray(1) reads the first column; the index is
        // passed to the driver unchanged.
        return getWrappedResultSet().getArray(columnIndex);
    }

    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        return getWrappedResultSet().getAsciiStream(columnLabel);
    }

    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        return getWrappedResultSet().getAsciiStream(columnIndex);
    }

    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        return getWrappedResultSet().getBigDecimal(columnLabel);
    }

    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        // The deprecated scale overloads are forwarded like every other method, so the driver
        // decides how the value is scaled.
        return getWrappedResultSet().getBigDecimal(columnLabel, scale);
    }

    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        return getWrappedResultSet().getBigDecimal(columnIndex);
    }

    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        return getWrappedResultSet().getBigDecimal(columnIndex, scale);
    }

    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        // A stream returned by a stream getter belongs to the driver's result set and is normally
        // only readable until the cursor moves or the set is closed, so read it fully first.
        return getWrappedResultSet().getBinaryStream(columnLabel);
    }

    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        return getWrappedResultSet().getBinaryStream(columnIndex);
    }

    public Blob getBlob(String columnLabel) throws SQLException {
        return getWrappedResultSet().getBlob(columnLabel);
    }

    public Blob getBlob(int columnIndex) throws SQLException {
        return getWrappedResultSet().getBlob(columnIndex);
    }

    public boolean getBoolean(String columnLabel) throws SQLException {
        return getWrappedResultSet().getBoolean(columnLabel);
    }

    public boolean getBoolean(int columnIndex) throws SQLException {
        // For an SQL NULL, JDBC getters of primitive types such as getBoolean return false or 0;
        // call wasNull right after the getter to tell that apart from a real value.
        return getWrappedResultSet().getBoolean(columnIndex);
    }

    public byte getByte(String columnLabel) throws SQLException {
        return getWrappedResultSet().getByte(columnLabel);
    }

    public byte getByte(int columnIndex) throws SQLException {
        return getWrappedResultSet().getByte(columnIndex);
    }

    public byte[] getBytes(String columnLabel) throws SQLException {
        return getWrappedResultSet().getBytes(columnLabel);
    }

    public byte[] getBytes(int columnIndex) throws SQLException {
        return getWrappedResultSet().getBytes(columnIndex);
    }

    public Reader getCharacterStream(String columnLabel) throws SQLException {
        return getWrappedResultSet().getCharacterStream(columnLabel);
    }

    public Reader getCharacterStream(int columnIndex) throws SQLException {
        return getWrappedResultSet().getCharacterStream(columnIndex);
    }

    public Clob getClob(String columnLabel) throws SQLException {
        return getWrappedResultSet().getClob(columnLabel);
    }

    public Clob getClob(int columnIndex) throws SQLException {
        return getWrappedResultSet().getClob(columnIndex);
    }

    public int getConcurrency() throws SQLException {
        // Concurrency, type and holdability are whatever the statement asked for when it was
        // created; the wrapper cannot change them.
        return getWrappedResultSet().getConcurrency();
    }

    public String getCursorName() throws SQLException {
        return getWrappedResultSet().getCursorName();
    }

    public Date getDate(String columnLabel) throws SQLException {
        return getWrappedResultSet().getDate(columnLabel);
    }

    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        return getWrappedResultSet().getDate(columnLabel, cal);
    }

    public Date getDate(int columnIndex) throws SQLException {
        return getWrappedResultSet().getDate(columnIndex);
    }

    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        return getWrappedResultSet().getDate(columnIndex, cal);
    }

    public double getDouble(String columnLabel) throws SQLException {
        return getWrappedResultSet().getDouble(columnLabel);
    }

    public double getDouble(int columnIndex) throws SQLException {
        return getWrappedResultSet().getDouble(columnIndex);
    }

    public int getFetchDirection() throws SQLException {
        return getWrappedResultSet().getFetchDirection();
    }

    public int getFetchSize() throws SQLException {
        return getWrappedResultSet().getFetchSize();
    }

    public float getFloat(String columnLabel) throws SQLException {
        return getWrappedResultSet().getFloat(columnLabel);
    }

    public float getFloat(int columnIndex) throws SQLException {
        return getWrappedResultSet().getFloat(columnIndex);
    }

    public int getHoldability() throws SQLException {
        return getWrappedResultSet().getHoldability();
    }

    public int getInt(String columnLabel) throws SQLException {
        return getWrappedResultSet().getInt(columnLabel);
    }

    public int getInt(int columnIndex) throws SQLException {
        return getWrappedResultSet().getInt(columnIndex);
    }

    public long getLong(String columnLabel) throws SQLException {
        return getWrappedResultSet().getLong(columnLabel);
    }

    public long getLong(int columnIndex) throws SQLException {
        return getWrappedResultSet().getLong(columnIndex);
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        // The metadata object comes from the driver as is; it is not wrapped and not tied to this
        // wrapper's closed flag.
        return getWrappedResultSet().getMetaData();
    }

    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        return getWrappedResultSet().getNCharacterStream(columnLabel);
    }

    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        return getWrappedResultSet().getNCharacterStream(columnIndex);
    }

    public NClob getNClob(String columnLabel) throws SQLException {
        return getWrappedResultSet().getNClob(columnLabel);
    }

    public NClob getNClob(int columnIndex) throws SQLException {
        return getWrappedResultSet().getNClob(columnIndex);
    }

    public String getNString(String columnLabel) throws SQLException {
        return getWrappedResultSet().getNString(columnLabel);
    }

    public String getNString(int columnIndex) throws SQLException {
        return getWrappedResultSet().getNString(columnIndex);
    }

    public Object getObject(String columnLabel) throws SQLException {
        return getWrappedResultSet().getObject(columnLabel);
    }

    public Object getObject(String columnLabel, Class type) throws SQLException {
        return getWrappedResultSet().getObject(columnLabel, type);
    }

    public Object getObject(String columnLabel, Map map) throws SQLException {
        return getWrappedResultSet().getObject(columnLabel, map);
    }

    public Object getObject(int columnIndex) throws SQLException {
        // getObject returns the driver's Java type for the column, so the class of the value can
        // differ between drivers.
        return getWrappedResultSet().getObject(columnIndex);
    }

    public Object getObject(int columnIndex, Class type) throws SQLException {
        return getWrappedResultSet().getObject(columnIndex, type);
    }

    public Object getObject(int columnIndex, Map map) throws SQLException {
        return getWrappedResultSet().getObject(columnIndex, map);
    }

    public Ref getRef(String columnLabel) throws SQLException {
        return getWrappedResultSet().getRef(columnLabel);
    }

    public Ref getRef(int columnIndex) throws SQLException {
        return getWrappedResultSet().getRef(columnIndex);
    }

    public int getRow() throws SQLException {
        return getWrappedResultSet().getRow();
    }

    public RowId getRowId(String columnLabel) throws SQLException {
        return getWrappedResultSet().getRowId(columnLabel);
    }

    public RowId getRowId(int columnIndex) throws SQLException {
        return getWrappedResultSet().getRowId(columnIndex);
    }

    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        return getWrappedResultSet().getSQLXML(columnLabel);
    }

    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        return getWrappedResultSet().getSQLXML(columnIndex);
    }

    public short getShort(String columnLabel) throws SQLException {
        return getWrappedResultSet().getShort(columnLabel);
    }

    public short getShort(int columnIndex) throws SQLException {
        return getWrappedResultSet().getShort(columnIndex);
    }

    public Statement getStatement() throws SQLException {
        // Whatever statement the driver's result set reports is returned unchanged; nothing here
        // swaps in a wrapper for it.
        return getWrappedResultSet().getStatement();
    }

    public String getString(String columnLabel) throws SQLException {
        return getWrappedResultSet().getString(columnLabel);
    }

    public String getString(int columnIndex) throws SQLException {
        // getString is a plain delegate, like the other column getters; an SQL NULL comes back as
        // null.
        return getWrappedResultSet().getString(columnIndex);
    }

    public Time getTime(String columnLabel) throws SQLException {
        return getWrappedResultSet().getTime(columnLabel);
    }

    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        return getWrappedResultSet().getTime(columnLabel, cal);
    }

    public Time getTime(int columnIndex) throws SQLException {
        return getWrappedResultSet().getTime(columnIndex);
    }

    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        return getWrappedResultSet().getTime(columnIndex, cal);
    }

    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        return getWrappedResultSet().getTimestamp(columnLabel);
    }

    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        return getWrappedResultSet().getTimestamp(columnLabel, cal);
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        return getWrappedResultSet().getTimestamp(columnIndex);
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        return getWrappedResultSet().getTimestamp(columnIndex, cal);
    }

    public int getType() throws SQLException {
        return getWrappedResultSet().getType();
    }

    public URL getURL(String columnLabel) throws SQLException {
        return getWrappedResultSet().getURL(columnLabel);
    }

    public URL getURL(int columnIndex) throws SQLException {
        return getWrappedResultSet().getURL(columnIndex);
    }

    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        return getWrappedResultSet().getUnicodeStream(columnLabel);
    }

    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        // The deprecated unicode stream getters are still forwarded, so any support or failure
        // comes from the driver.
        return getWrappedResultSet().getUnicodeStream(columnIndex);
    }

    public SQLWarning getWarnings() throws SQLException {
        // Warnings are read from the driver's result set; the wrapper neither collects nor clears
        // them itself.
        return getWrappedResultSet().getWarnings();
    }

    public void insertRow() throws SQLException {
        // In JDBC, insertRow only works after moveToInsertRow and on an updatable result set; the
        // wrapper passes the call on without checking either.
        getWrappedResultSet().insertRow();
    }

    public boolean isAfterLast() throws SQLException {
        return getWrappedResultSet().isAfterLast();
    }

    public boolean isBeforeFirst() throws SQLException {
        return getWrappedResultSet().isBeforeFirst();
    }

    public boolean isClosed() throws SQLException {
        // Once close() has run, this returns true without asking the driver, even if the driver's
        // close threw. Before that, the driver answers, so a set closed by its statement also
        // reports true.
        return resultSetClosed || getWrappedResultSet().isClosed();
    }

    public boolean isFirst() throws SQLException {
        return getWrappedResultSet().isFirst();
    }

    public boolean isLast() throws SQLException {
        return getWrappedResultSet().isLast();
    }

    public boolean isWrapperFor(Class iface) throws SQLException {
        // Asking about an interface this wrapper implements, such as ResultSet, gives true without
        // calling the driver. Any other interface is checked against the driver's result set.
        return iface.isInstance(this) || getWrappedResultSet().isWrapperFor(iface);
    }

    public boolean last() throws SQLException {
        return getWrappedResultSet().last();
    }

    public void moveToCurrentRow() throws SQLException {
        getWrappedResultSet().moveToCurrentRow();
    }

    public void moveToInsertRow() throws SQLException {
        // Moving to the insert row keeps the cursor position in the driver; moveToCurrentRow
        // returns to it. Both are plain delegates.
        getWrappedResultSet().moveToInsertRow();
    }

    public boolean next() throws SQLException {
        // next is the usual row loop and returns false once the rows run out. The closed flag
        // plays no part, so calling next after close is left to the driver.
        return getWrappedResultSet().next();
    }

    public boolean previous() throws SQLException {
        return getWrappedResultSet().previous();
    }

    public void refreshRow() throws SQLException {
        getWrappedResultSet().refreshRow();
    }

    public boolean relative(int rows) throws SQLException {
        return getWrappedResultSet().relative(rows);
    }

    public boolean rowDeleted() throws SQLException {
        return getWrappedResultSet().rowDeleted();
    }

    public boolean rowInserted() throws SQLException {
        return getWrappedResultSet().rowInserted();
    }

    public boolean rowUpdated() throws SQLException {
        return getWrappedResultSet().rowUpdated();
    }

    public void setFetchDirection(int direction) throws SQLException {
        // The fetch direction and fetch size are only hints in JDBC; the driver may ignore them,
        // and the wrapper stores neither.
        getWrappedResultSet().setFetchDirection(direction);
    }

    public void setFetchSize(int rows) throws SQLException {
        // The row count is passed on unchanged; rejecting bad values, such as a negative number,
        // is left to the driver.
        getWrappedResultSet().setFetchSize(rows);
    }

    public Object unwrap(Class iface) throws SQLException {
        // unwrap(ResultSet.class) returns this wrapper rather than the driver's set, so closing
        // through the result still sets the closed flag. Other interfaces are unwrapped by the
        // driver.
        return iface.isInstance(this) ? this : getWrappedResultSet().unwrap(iface);
    }

    public void updateArray(String columnLabel, Array x) throws SQLException {
        getWrappedResultSet().updateArray(columnLabel, x);
    }

    public void updateArray(int columnIndex, Array x) throws SQLException {
        getWrappedResultSet().updateArray(columnIndex, x);
    }

    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        getWrappedResultSet().updateAsciiStream(columnLabel, x);
    }

    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        getWrappedResultSet().updateAsciiStream(columnLabel, x, length);
    }

    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        getWrappedResultSet().updateAsciiStream(columnLabel, x, length);
    }

    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        getWrappedResultSet().updateAsciiStream(columnIndex, x);
    }

    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        getWrappedResultSet().updateAsciiStream(columnIndex, x, length);
    }

    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        getWrappedResultSet().updateAsciiStream(columnIndex, x, length);
    }

    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        getWrappedResultSet().updateBigDecimal(columnLabel, x);
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        getWrappedResultSet().updateBigDecimal(columnIndex, x);
    }

    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        getWrappedResultSet().updateBinaryStream(columnLabel, x);
    }

    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        getWrappedResultSet().updateBinaryStream(columnLabel, x, length);
    }

    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        getWrappedResultSet().updateBinaryStream(columnLabel, x, length);
    }

    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        getWrappedResultSet().updateBinaryStream(columnIndex, x);
    }

    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        getWrappedResultSet().updateBinaryStream(columnIndex, x, length);
    }

    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        getWrappedResultSet().updateBinaryStream(columnIndex, x, length);
    }

    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
        getWrappedResultSet().updateBlob(columnLabel, inputStream);
    }

    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
        getWrappedResultSet().updateBlob(columnLabel, inputStream, length);
    }

    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        getWrappedResultSet().updateBlob(columnLabel, x);
    }

    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
        getWrappedResultSet().updateBlob(columnIndex, inputStream);
    }

    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
        getWrappedResultSet().updateBlob(columnIndex, inputStream, length);
    }

    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        getWrappedResultSet().updateBlob(columnIndex, x);
    }

    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        getWrappedResultSet().updateBoolean(columnLabel, x);
    }

    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        getWrappedResultSet().updateBoolean(columnIndex, x);
    }

    public void updateByte(String columnLabel, byte x) throws SQLException {
        getWrappedResultSet().updateByte(columnLabel, x);
    }

    public void updateByte(int columnIndex, byte x) throws SQLException {
        getWrappedResultSet().updateByte(columnIndex, x);
    }

    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        getWrappedResultSet().updateBytes(columnLabel, x);
    }

    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        getWrappedResultSet().updateBytes(columnIndex, x);
    }

    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
        getWrappedResultSet().updateCharacterStream(columnLabel, reader);
    }

    public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException {
        getWrappedResultSet().updateCharacterStream(columnLabel, reader, length);
    }

    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        getWrappedResultSet().updateCharacterStream(columnLabel, reader, length);
    }

    public void updateCharacterStream(int columnIndex, Reader reader) throws SQLException {
        getWrappedResultSet().updateCharacterStream(columnIndex, reader);
    }

    public void updateCharacterStream(int columnIndex, Reader reader, int length) throws SQLException {
        getWrappedResultSet().updateCharacterStream(columnIndex, reader, length);
    }

    public void updateCharacterStream(int columnIndex, Reader reader, long length) throws SQLException {
        getWrappedResultSet().updateCharacterStream(columnIndex, reader, length);
    }

    public void updateClob(String columnLabel, Reader reader) throws SQLException {
        getWrappedResultSet().updateClob(columnLabel, reader);
    }

    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
        getWrappedResultSet().updateClob(columnLabel, reader, length);
    }

    public void updateClob(String columnLabel, Clob x) throws SQLException {
        getWrappedResultSet().updateClob(columnLabel, x);
    }

    public void updateClob(int columnIndex, Reader reader) throws SQLException {
        getWrappedResultSet().updateClob(columnIndex, reader);
    }

    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
        getWrappedResultSet().updateClob(columnIndex, reader, length);
    }

    public void updateClob(int columnIndex, Clob x) throws SQLException {
        getWrappedResultSet().updateClob(columnIndex, x);
    }

    public void updateDate(String columnLabel, Date x) throws SQLException {
        getWrappedResultSet().updateDate(columnLabel, x);
    }

    public void updateDate(int columnIndex, Date x) throws SQLException {
        getWrappedResultSet().updateDate(columnIndex, x);
    }

    public void updateDouble(String columnLabel, double x) throws SQLException {
        getWrappedResultSet().updateDouble(columnLabel, x);
    }

    public void updateDouble(int columnIndex, double x) throws SQLException {
        getWrappedResultSet().updateDouble(columnIndex, x);
    }

    public void updateFloat(String columnLabel, float x) throws SQLException {
        getWrappedResultSet().updateFloat(columnLabel, x);
    }

    public void updateFloat(int columnIndex, float x) throws SQLException {
        getWrappedResultSet().updateFloat(columnIndex, x);
    }

    public void updateInt(String columnLabel, int x) throws SQLException {
        getWrappedResultSet().updateInt(columnLabel, x);
    }

    public void updateInt(int columnIndex, int x) throws SQLException {
        getWrappedResultSet().updateInt(columnIndex, x);
    }

    public void updateLong(String columnLabel, long x) throws SQLException {
        getWrappedResultSet().updateLong(columnLabel, x);
    }

    public void updateLong(int columnIndex, long x) throws SQLException {
        getWrappedResultSet().updateLong(columnIndex, x);
    }

    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
        getWrappedResultSet().updateNCharacterStream(columnLabel, reader);
    }

    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        getWrappedResultSet().updateNCharacterStream(columnLabel, reader, length);
    }

    public void updateNCharacterStream(int columnIndex, Reader reader) throws SQLException {
        getWrappedResultSet().updateNCharacterStream(columnIndex, reader);
    }

    public void updateNCharacterStream(int columnIndex, Reader reader, long length) throws SQLException {
        getWrappedResultSet().updateNCharacterStream(columnIndex, reader, length);
    }

    public void updateNClob(String columnLabel, Reader reader) throws SQLException {
        getWrappedResultSet().updateNClob(columnLabel, reader);
    }

    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
        getWrappedResultSet().updateNClob(columnLabel, reader, length);
    }

    public void updateNClob(String columnLabel, NClob x) throws SQLException {
        getWrappedResultSet().updateNClob(columnLabel, x);
    }

    public void updateNClob(int columnIndex, Reader reader) throws SQLException {
        getWrappedResultSet().updateNClob(columnIndex, reader);
    }

    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
        getWrappedResultSet().updateNClob(columnIndex, reader, length);
    }

    public void updateNClob(int columnIndex, NClob x) throws SQLException {
        getWrappedResultSet().updateNClob(columnIndex, x);
    }

    public void updateNString(String columnLabel, String x) throws SQLException {
        getWrappedResultSet().updateNString(columnLabel, x);
    }

    public void updateNString(int columnIndex, String x) throws SQLException {
        getWrappedResultSet().updateNString(columnIndex, x);
    }

    public void updateNull(String columnLabel) throws SQLException {
        // updateNull and the other update methods only change the current row in the driver's
        // buffer; updateRow or insertRow writes them.
        getWrappedResultSet().updateNull(columnLabel);
    }

    public void updateNull(int columnIndex) throws SQLException {
        getWrappedResultSet().updateNull(columnIndex);
    }

    public void updateObject(String columnLabel, Object x) throws SQLException {
        getWrappedResultSet().updateObject(columnLabel, x);
    }

    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
        getWrappedResultSet().updateObject(columnLabel, x, scaleOrLength);
    }

    public void updateObject(int columnIndex, Object x) throws SQLException {
        getWrappedResultSet().updateObject(columnIndex, x);
    }

    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
        getWrappedResultSet().updateObject(columnIndex, x, scaleOrLength);
    }

    public void updateRef(String columnLabel, Ref x) throws SQLException {
        getWrappedResultSet().updateRef(columnLabel, x);
    }

    public void updateRef(int columnIndex, Ref x) throws SQLException {
        getWrappedResultSet().updateRef(columnIndex, x);
    }

    public void updateRow() throws SQLException {
        // The buffered column updates for the current row are written by the driver here;
        // cancelRowUpdates drops them instead.
        getWrappedResultSet().updateRow();
    }

    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        getWrappedResultSet().updateRowId(columnLabel, x);
    }

    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        getWrappedResultSet().updateRowId(columnIndex, x);
    }

    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
        getWrappedResultSet().updateSQLXML(columnLabel, x);
    }

    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
        getWrappedResultSet().updateSQLXML(columnIndex, x);
    }

    public void updateShort(String columnLabel, short x) throws SQLException {
        getWrappedResultSet().updateShort(columnLabel, x);
    }

    public void updateShort(int columnIndex, short x) throws SQLException {
        getWrappedResultSet().updateShort(columnIndex, x);
    }

    public void updateString(String columnLabel, String x) throws SQLException {
        getWrappedResultSet().updateString(columnLabel, x);
    }

    public void updateString(int columnIndex, String x) throws SQLException {
        getWrappedResultSet().updateString(columnIndex, x);
    }

    public void updateTime(String columnLabel, Time x) throws SQLException {
        getWrappedResultSet().updateTime(columnLabel, x);
    }

    public void updateTime(int columnIndex, Time x) throws SQLException {
        getWrappedResultSet().updateTime(columnIndex, x);
    }

    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        getWrappedResultSet().updateTimestamp(columnLabel, x);
    }

    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        getWrappedResultSet().updateTimestamp(columnIndex, x);
    }

    public boolean wasNull() throws SQLException {
        // wasNull reports on the last column the driver read, so it must follow the getter it
        // refers to with no other column read in between.
        return getWrappedResultSet().wasNull();
    }

    /**
     * Equality and hashing delegate to the underlying result set, so the log
     * messages of the statements identify a result set by the driver's hash
     * code; a wrapper equals itself, and one of no result set only itself.
     */
    public boolean equals(Object obj) {
        // A wrapper w around driver set d equals itself, and equals d whenever d.equals(d) holds.
        // A wrapper with no driver set equals only itself.
        return (this == obj) || (rs != null && rs.equals(obj));
    }

    public int hashCode() {
        // With a driver set, the hash is the driver's, matching equals. With none, the identity
        // hash is used, so two such wrappers get different codes.
        return (rs == null) ? System.identityHashCode(this) : rs.hashCode();
    }

    public String toString() {
        // The text is the driver's own toString, so log output cannot show whether a value is the
        // wrapper or the driver's set; only a wrapper with no driver set gives a fixed text.
        return (rs == null) ? "WrapperResultSet(null)" : rs.toString();
    }

    /**
     * Runs only when the wrapper is collected; an unclosed result set is
     * logged with its creation trace and then closed here.
     */
    protected void finalize() throws Throwable {
        // A warning is logged only when close() was never called and a driver set exists. Closed
        // wrappers and wrappers with no driver set only log at trace level.
        if (!resultSetClosed && rs != null) {
            // hashCode() here is the driver's hash, so the number in this warning matches the one
            // used for the same result set in other log lines.
            String message = "ResultSet #" + hashCode() + " closed by garbage collector.  ResultSet creation call stack trace follows:\n";
            // The saved creation trace is turned into text by WrapperUtils and appended, so the
            // warning shows where the leaked result set was opened.
            message += WrapperUtils.createCallerStacktrace(callerStacktrace);
            log.warn(message);
            // The warning is logged before closing, so it is kept even if the driver's close
            // throws; the JVM ignores any exception thrown out of finalize.
            rs.close();
        } else {
            // This branch also covers a wrapper with no driver set, which is logged as closed
            // properly even though nothing was closed.
            log.trace("ResultSet #" + hashCode() + " closed properly");
        }
    }
}
