/*
 * Checks that DatabaseObjectHandler.readClob and readBlob copy large-object contents into an
 * output stream and return true. The CLOB is a dynamic proxy whose getAsciiStream returns the text
 * as ASCII bytes and whose other methods return a reader of the full text. The output must match
 * the text's UTF-8 bytes, which the ASCII stream cannot provide for the two non-ASCII characters.
 */
package ca.bc.gov.webade.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Clob;

import javax.sql.rowset.serial.SerialBlob;

import org.junit.Test;

public class DatabaseObjectHandlerTest {

    @Test
    public void clobAndBlobAreCopiedIntoTheStream() throws Exception {
        // A CLOB whose ASCII stream has '?' for each character outside ASCII.
        final String text = "a clob: caf\u00e9 \u20ac";
        // The handler returns a new stream or reader on each call, so readClob can open them more
        // than once.
        Clob clob = (Clob) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {Clob.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                    return method.getName().equals("getAsciiStream")
                        ? (Object) new ByteArrayInputStream(text.getBytes("US-ASCII")) : new StringReader(text);
                }
            });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(DatabaseObjectHandler.readClob(clob, out));
        assertEquals(text, out.toString("UTF-8"));

        // Byte i holds i cast to byte, so the values wrap every 256 and cover the full range,
        // negatives included.
        byte[] data = new byte[12000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        out = new ByteArrayOutputStream();
        assertTrue(DatabaseObjectHandler.readBlob(new SerialBlob(data), out));
        // Compares every byte, so any loss, reordering or truncation fails the test.
        assertTrue(java.util.Arrays.equals(data, out.toByteArray()));
    }
}
