/*
 * Tests WebADEConnectionCache against the database that TestDatabase creates once for the class.
 * It covers checkout and reuse, waiting while the pool is at its maximum, dropping broken
 * connections, monitor and idle or overdue checks, the wrapper objects handed out, and rejection
 * of bad settings. Every test but the settings check builds its pool through createCache, which
 * caps it at one connection. closeCache then disposes that pool and clears the wrapper system
 * properties, so no test carries pool or property state into the next.
 */
package ca.bc.gov.webade.dbpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import ca.bc.gov.webade.TestDatabase;

public class WebADEConnectionCacheTest {

    /**
     * Pool of the running test; createCache sets it and closeCache disposes it, so a test that
     * must dispose it itself sets it back to null.
     */
    private WebADEConnectionCache cache;

    @BeforeClass
    public static void createDatabase() throws Exception {
        TestDatabase.create();
    }

    @After
    public void closeCache() throws Exception {
        // The wrapper switches are system properties, so one left set here would change what every
        // later test gets back from getConnection.
        System.clearProperty(WrapperUtils.USE_WRAPPER_CONNECTIONS);
        System.clearProperty(WrapperUtils.USE_WRAPPER_STATEMENTS_AND_RESULTSETS);
        if (cache != null) {
            cache.dispose();
        }
    }

    /**
     * Builds a pool named TEST_ROLE from the test database settings with max.connections forced to
     * 1, so a second checkout must wait; key and value add at most one extra setting, and a null
     * key adds none.
     */
    private WebADEConnectionCache createCache(String key, String value) throws Exception {
        Properties props = TestDatabase.poolProperties();
        props.setProperty("max.connections", "1");
        if (key != null) {
            props.setProperty(key, value);
        }
        cache = new WebADEConnectionCache("TEST_ROLE", props);
        return cache;
    }

    @Test(timeout = 20000)
    public void connectionsRunSqlAndAreReusedAfterClose() throws Exception {
        createCache("ping.connections", "true");
        Connection conn = cache.getConnection();
        ResultSet rs = conn.createStatement().executeQuery("select 41 + 1");
        assertTrue(rs.next());
        assertEquals(42, rs.getInt(1));
        conn.close();
        // Still one connection after close: closing returns it to the pool instead of closing the
        // database session, and the next checkout reuses it rather than opening a second.
        assertEquals(1, cache.getCurrentConnections());
        conn = cache.getConnection();
        assertEquals(1, cache.getCurrentConnections());
        conn.close();
    }

    @Test(timeout = 20000)
    public void requestBeyondMaxWaitsUntilAConnectionComesBackOrTheMaxWaitTimeEnds() throws Exception {
        // The wait time is in seconds as the timing check below shows: a value of 1 gives a wait
        // of at least 1000 ms.
        createCache("max.connection.wait.time", "1");
        Connection first = cache.getConnection();
        final Connection[] second = new Connection[1];
        Thread waiter = new Thread() {
            public void run() {
                try {
                    second[0] = cache.getConnection();
                } catch (Exception e) {
                    fail(e.getMessage());
                }
            }
        };
        waiter.start();
        // Half a second is long enough for the thread to reach getConnection; if it is still alive
        // it is blocked, because the single connection is out.
        waiter.join(500);
        assertTrue("the request must wait", waiter.isAlive());
        assertEquals(1, cache.getCurrentConnections());
        // Returning the one connection must hand it to the blocked thread, and the count stays 1
        // because no new connection is opened for it.
        first.close();
        waiter.join(5000);
        assertNotNull(second[0]);
        assertEquals(1, cache.getCurrentConnections());
        long start = System.currentTimeMillis();
        try {
            cache.getConnection();
            fail();
        } catch (SQLException e) {
            // The message ends with the pool name given to the constructor.
            assertEquals("Max wait time exceeded while waiting for a connection from the pool: TEST_ROLE", e.getMessage());
        }
        long waited = System.currentTimeMillis() - start;
        // Lower bound is the configured 1 second; the 3000 ms ceiling leaves room for thread
        // scheduling without letting an unbounded wait pass.
        assertTrue("waited " + waited, waited >= 1000 && waited < 3000);
        second[0].close();
    }

    /**
     * Starts a thread that blocks in getConnection on the full pool; the 300 ms sleep lets it
     * reach the wait before the caller changes the pool.
     */
    private Thread startWaiter() throws Exception {
        Thread waiter = new Thread() {
            public void run() {
                try {
                    cache.getConnection();
                } catch (Exception e) {
                    fail(e.getMessage());
                }
            }
        };
        waiter.start();
        Thread.sleep(300);
        return waiter;
    }

    @Test(timeout = 20000)
    public void aWaitingThreadWakesWhenAFailedConnectionLeavesThePool() throws Exception {
        createCache(null, null);
        Connection first = cache.getConnection();
        Thread waiter = startWaiter();
        try {
            // The session ends its own server process, so the statement throws and the connection
            // is dead; the exception is expected and ignored, and the pool must notice the dead
            // connection and wake the waiter.
            first.createStatement().execute("select pg_terminate_backend(pg_backend_pid())");
        } catch (SQLException e) {
        }
        waiter.join(5000);
        assertFalse(waiter.isAlive());
    }

    @Test(timeout = 20000)
    public void aWaitingThreadGivenANewConnectionLeavesTheQueue() throws Exception {
        createCache("max.connection.wait.time", "1");
        Connection first = cache.getConnection();
        Thread waiter = startWaiter();
        // Raising the maximum lets the waiting thread get a newly opened connection, hence two
        // current connections.
        cache.setMaxConnections(2);
        waiter.join(5000);
        assertEquals(2, cache.getCurrentConnections());
        first.close();
        // With the wait time at 1 second, this checkout only succeeds quickly if the earlier
        // waiter no longer sits in the queue ahead of it.
        cache.getConnection().close();
    }

    @Test(timeout = 20000)
    public void aConnectionThatFailsItsPingIsDropped() throws Exception {
        createCache("ping.connections", "true");
        cache.setMaxWaitTime(1);
        Connection conn = cache.getConnection();
        // Narrowing the search path to pg_catalog changes this session; the test expects the pool
        // to drop it on its ping and give back a fresh session whose default path again resolves
        // sysdate and dual.
        conn.createStatement().execute("set search_path to pg_catalog");
        conn.close();
        conn = cache.getConnection();
        assertEquals(1, cache.getCurrentConnections());
        assertTrue(conn.createStatement().executeQuery("select sysdate from dual").next());
        conn.close();
    }

    @Test(timeout = 20000)
    public void aMinimumAboveTheMaximumFillsThePoolToTheMaximum() throws Exception {
        WebADEConnectionCache pool = createCache(null, null);
        cache = null; // a pool check that never ends would block closeCache
        // A minimum of 2 against a maximum of 1 must not grow the pool past its cap.
        pool.setMinConnections(2);
        assertEquals(1, pool.getCurrentConnections());
        pool.dispose();
    }

    @Test(timeout = 20000)
    public void aMonitorStoppedRightAfterItsStartStaysStopped() throws Exception {
        // The monitor is stopped right after starting; the 200 ms sleep gives a started monitor
        // time to run, so isRunning shows whether the stop held.
        WebADEConnectionCacheMonitor monitor = new WebADEConnectionCacheMonitor(createCache(null, null), 1);
        monitor.startMonitor();
        monitor.stopMonitor();
        Thread.sleep(200);
        assertFalse(monitor.isRunning());
    }

    @Test(timeout = 20000)
    public void wrappersEqualThemselves() throws Exception {
        createCache(null, null);
        Connection conn = cache.getConnection();
        Statement stmt = conn.createStatement();
        // Connection, statement, result set, prepared and callable statement, one of each wrapper
        // type.
        Object[] wrappers = {conn, stmt, stmt.executeQuery("select 1"), conn.prepareStatement("select 1"),
            conn.prepareCall("{call pg_sleep(0)}")};
        for (int i = 0; i < wrappers.length; i++) {
            assertTrue(wrappers[i].getClass().getName(), wrappers[i].equals(wrappers[i]));
        }
        conn.close();
    }

    @Test(timeout = 20000)
    public void monitorClosesIdleConnectionsAndOverdueOnesAreCounted() throws Exception {
        createCache(null, null);
        Connection conn = cache.getConnection();
        assertEquals(0, cache.getOverdueConnectionCount());
        // A maximum checkout time of 0 makes the connection already out count as overdue at once.
        cache.setMaxCheckoutTime(0);
        assertEquals(1, cache.getOverdueConnectionCount());
        conn.close();
        cache.checkConnectionPool();
        // The default idle limit has not passed yet, so the check keeps the returned connection.
        assertEquals("not idle past its time yet", 1, cache.getCurrentConnections());
        cache.setMaxIdleTime(0);
        // With an idle limit of 0, the 20 ms sleep makes the connection's idle time exceed it, so
        // the next check closes it and the pool is empty.
        Thread.sleep(20);
        cache.checkConnectionPool();
        assertEquals(0, cache.getCurrentConnections());
    }

    @Test(timeout = 20000)
    public void wrappersTrackWhatIsLeftUnclosed() throws Throwable {
        createCache(null, null);
        RecordingHandler handler = new RecordingHandler();
        // Handler on the package logger collects the wrappers' messages so the test can read them
        // back.
        Logger logger = Logger.getLogger("ca.bc.gov.webade.dbpool");
        logger.addHandler(handler);
        try {
            Connection conn = cache.getConnection();
            assertTrue(conn instanceof WrapperConnection);
            Statement stmt = conn.createStatement();
            assertTrue(stmt instanceof WrapperStatement);
            assertTrue(stmt.executeQuery("select 1") instanceof WrapperResultSet);
            assertTrue(conn.prepareCall("{call pg_sleep(0)}") instanceof WrapperCallableStatement);
            PreparedStatement ps = conn.prepareStatement("select 1 where false");
            assertTrue(ps instanceof WrapperPreparedStatement);
            ps.execute();
            // Concatenating the hash code would throw if the empty query left no result set; the
            // assertion itself only guards the call.
            assertNotNull(ps.getResultSet().hashCode() + "");
            ps = conn.prepareStatement("create temporary table t(x int)");
            ps.executeUpdate();
            assertNull("no result set after an update", ps.getResultSet());

            ((WrapperStatement) stmt).finalize();
            assertTrue(handler.messages.toString(), handler.messages.toString().indexOf(
                "Statement #" + stmt.hashCode() + " closed by garbage collector") >= 0);
            assertTrue(handler.messages.toString().indexOf("wrappersTrackWhatIsLeftUnclosed") >= 0);

            ((WrapperConnection) conn).finalize();
            assertTrue(handler.messages.toString().indexOf(
                "Connection #" + conn.hashCode() + " closed by garbage collector") >= 0);
            assertTrue(conn.isClosed());
            conn = cache.getConnection();
            assertEquals("the leaked connection went back to the pool", 1, cache.getCurrentConnections());
            conn.close();
        } finally {
            logger.removeHandler(handler);
        }
    }

    @Test(timeout = 20000)
    public void wrappersOffGiveTheDriversObjects() throws Exception {
        createCache(null, null);
        // Set after the pool is built, yet the next calls see it, so the switch is read when
        // objects are handed out; the connection itself stays wrapped.
        System.setProperty(WrapperUtils.USE_WRAPPER_STATEMENTS_AND_RESULTSETS, "false");
        Connection conn = cache.getConnection();
        assertTrue(conn instanceof WrapperConnection);
        assertFalse(conn.createStatement() instanceof WrapperStatement);
        CallableStatement cs = conn.prepareCall("{call pg_sleep(0)}");
        assertFalse(cs instanceof WrapperStatement);
        conn.close();
        // The value "no" also turns connection wrapping off.
        System.setProperty(WrapperUtils.USE_WRAPPER_CONNECTIONS, "no");
        conn = cache.getConnection();
        assertFalse(conn instanceof WrapperConnection);
        conn.close();
    }

    @Test
    public void badSettingsFailValidation() throws Exception {
        Properties props = TestDatabase.poolProperties();
        props.remove("database.url");
        assertInvalid(props, "Missing database URL from connection pool settings.");
        props = TestDatabase.poolProperties();
        props.remove("database.password");
        assertInvalid(props, "Missing database password from connection pool settings.");
        props = TestDatabase.poolProperties();
        // The same properties are reused for the number check below, with max.connections replaced
        // by a value that is not a number.
        props.setProperty("min.connections", "3");
        props.setProperty("max.connections", "2");
        assertInvalid(props, "Minimum connections value is greater than the maximum connections value.");
        props.setProperty("max.connections", "two");
        assertInvalid(props, "Specified property 'max.connections' value is not a valid number(int).");
    }

    /**
     * Expects the constructor to throw ConnectionPoolInitializationException with exactly the
     * given message; a constructor that succeeds fails the test.
     */
    private void assertInvalid(Properties props, String message) throws Exception {
        try {
            new WebADEConnectionCache("BAD", props);
            fail("expected: " + message);
        } catch (ConnectionPoolInitializationException e) {
            assertEquals(message, e.getMessage());
        }
    }

    /**
     * Records each log message, one per line, as the raw message text without formatting.
     */
    private static class RecordingHandler extends Handler {
        StringBuffer messages = new StringBuffer();

        public void publish(LogRecord record) {
            messages.append(record.getMessage()).append('\n');
        }

        public void flush() {
        }

        public void close() {
        }
    }
}
