package ca.bc.gov.webade.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Clob;

import javax.sql.rowset.serial.SerialBlob;

import org.junit.Test;

public class DatabaseObjectHandlerTest {

    @Test
    public void clobAndBlobAreCopiedIntoTheStream() throws Exception {
        // SerialClob gives no ASCII stream, so the CLOB is one that only does that.
        Clob clob = (Clob) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {Clob.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    return new ByteArrayInputStream("a clob".getBytes());
                }
            });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(DatabaseObjectHandler.readClob(clob, out));
        assertEquals("a clob", out.toString("US-ASCII"));

        byte[] data = new byte[12000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        out = new ByteArrayOutputStream();
        assertTrue(DatabaseObjectHandler.readBlob(new SerialBlob(data), out));
        assertTrue(java.util.Arrays.equals(data, out.toByteArray()));
    }
}
