/*
 * Checks WebADEConnection.loadWebADEConnectionDetails, which fills a WebADEConnectionDetails from
 * the webade-connection.properties resource found through a given class loader. The first test
 * reads the real test resource and checks every field against TestDatabase's settings and fixed
 * pool numbers. The second serves text through a bare class loader. It checks the messages for a
 * missing resource, a missing datastore class name and a non-integer number, and the defaults used
 * when only the class name is given.
 */
package ca.bc.gov.webade.datastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.bc.gov.webade.TestDatabase;
import ca.bc.gov.webade.WebADEConnectionDetails;
import ca.bc.gov.webade.WebADEException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;

import org.junit.Test;

/**
 * Connection details from webade-connection.properties.
 */
public class WebADEConnectionTest {

    /** The constructor is protected, for package ca.bc.gov.webade only. */
    private static WebADEConnectionDetails newDetails() throws Exception {
        // Reflection with setAccessible gets past the protected access, since this test is in
        // another package.
        Constructor c = WebADEConnectionDetails.class.getDeclaredConstructor(new Class[0]);
        c.setAccessible(true);
        return (WebADEConnectionDetails) c.newInstance(new Object[0]);
    }

    /** A loader that finds only webade-connection.properties, with the given text, or nothing. */
    private static ClassLoader serving(final String text) {
        // getResourceAsStream is overridden outright, so only the given text is ever served, and a
        // null text makes the resource absent.
        return new ClassLoader(null) {
            public InputStream getResourceAsStream(String name) {
                return (text == null || !name.equals("webade-connection.properties"))
                    ? null : new ByteArrayInputStream(text.getBytes());
            }
        };
    }

    @Test
    public void loadsEveryFieldFromTheResource() throws Exception {
        WebADEConnectionDetails details = newDetails();
        // This class's own loader sees the test copy of webade-connection.properties.
        WebADEConnection.loadWebADEConnectionDetails(getClass().getClassLoader(), details);

        assertEquals("LOCAL", details.getWebadeEnvironment());
        assertEquals(TestDatabase.url(), details.getWebadeJdbcUrl());
        assertEquals(TestDatabase.user(), details.getWebadeUserid());
        assertEquals(TestDatabase.password(), details.getWebadePassword());
        assertEquals("ca.bc.gov.webade.DefaultWebADEDatabaseDatastore", details.getWebadeDatastoreImplementation());
        assertEquals(1, details.getWebadeMinConnections());
        assertEquals(5, details.getWebadeMaxConnections());
        assertEquals(10, details.getWebadeMaxConnectionIdleTime());
        assertEquals(20, details.getWebadeMaxConnectionCheckoutTime());
        assertEquals(5, details.getWebadeMaxConnectionWaitTime());
        assertEquals(1, details.getMonitorSleepTime());
        assertTrue(details.isPoolConnectionsFlag());
        assertTrue(details.isPingConnectionsFlag());
    }

    @Test
    public void missingResourceOrDatastoreClassOrBadNumberIsReported() throws Exception {
        assertFails(serving(null), "Resource 'webade-connection.properties' not found");
        assertFails(serving("webade.jdbc.url=jdbc:x\n"), "'webade.datastore.implementation' (the datastore class name) is missing");
        assertFails(serving("webade.datastore.implementation=a.B\nwebade.max.connections=ten\n"),
            "Property 'webade.max.connections' in 'webade-connection.properties' is not an integer: ten");

        WebADEConnectionDetails details = newDetails();
        // With only the class name given, max connections defaults to 10 and pooling stays on.
        WebADEConnection.loadWebADEConnectionDetails(serving("webade.datastore.implementation=a.B\n"), details);
        assertEquals(10, details.getWebadeMaxConnections());
        assertTrue(details.isPoolConnectionsFlag());
    }

    private static void assertFails(ClassLoader loader, String expected) throws Exception {
        try {
            WebADEConnection.loadWebADEConnectionDetails(loader, newDetails());
            fail("loaded; expected: " + expected);
        } catch (WebADEException e) {
            // The expected text only has to appear somewhere in the message, and the full message
            // is shown if it does not.
            assertTrue(e.getMessage(), e.getMessage().contains(expected));
        }
    }
}
