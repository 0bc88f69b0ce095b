package ca.bc.gov.webade.database;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

/** This class is to assist in reading database objects (like clobs and blobs) */
public class DatabaseObjectHandler {

	private static final int BUFFER_SIZE = 5000;

	/**
	 * Write the contents of the clob to the specified output stream, encoded as UTF-8;
	 * the output stream is closed afterwards.
	 * 
	 * @param clob The Clob object
	 * @param outStream The output stream to be written to
	 * @return true if data was found in the stream, false otherwise
	 * @throws SQLException
	 * @throws IOException
	 */
    public static boolean readClob(final Clob clob, final OutputStream outStream)
    		throws SQLException, IOException {
    	// The character stream is used, so characters outside ASCII in the clob are copied through
    	// as read from the database.
    	final Reader in = clob.getCharacterStream();
    	final Writer out = new OutputStreamWriter(outStream, "UTF-8");
    	boolean inStreamHasData = false;
    	try {
    	    final char[] buffer = new char[BUFFER_SIZE];
    	    int length = 0;
    	    while ((length = in.read(buffer)) != -1) {
    	        inStreamHasData = true;
    	        out.write(buffer, 0, length);
    	    }
    	} finally {
    	    try {
    	        in.close();
    	    } catch (IOException e) {}
    	    out.close();
    	}
    	return inStreamHasData;
    }

	/**
	 * Write the contents of the blob to the specified output stream
	 * 
	 * @param blob The Blob object
	 * @param outStream The output stream to be written to
	 * @return true if data was found in the stream, false otherwise
	 * @throws SQLException
	 * @throws IOException
	 */
    public static boolean readBlob(final Blob blob, final OutputStream outStream)
	        throws SQLException, IOException {
    	final InputStream in = blob.getBinaryStream();
    	return writeOutput(in, outStream, BUFFER_SIZE);
    }

    /** Write bytes to the output stream using specified buffer length;
     * both streams are closed afterwards.
     * 
     * @param inStream The stream to read from
     * @param outStream The stream to write to
     * @param bufferSize The size of the copy buffer
     * @return true if data was found in the input stream, false otherwise
     * @throws IOException */
    private static boolean writeOutput(final InputStream inStream,
    		final OutputStream outStream, final int bufferSize) throws IOException {
		boolean inStreamHasData = false;
	    try {
	        final byte[] buffer = new byte[bufferSize];
	        int length = 0;
	        // A read of 0 bytes still sets the flag, so the result means "some read returned data
	        // or an empty chunk", not "bytes were written"; the loop ends only at -1.
	        while ((length = inStream.read(buffer)) != -1) {
	        	inStreamHasData = true;
	            outStream.write(buffer, 0, length);
	        }
	    } finally {
	        // Closing here hands ownership of the output stream to this method: callers cannot
	        // append after a copy, even when the copy fails midway. The input stream is closed
	        // too.
	        try {
	            inStream.close();
	        } catch (IOException e) {}
	        outStream.close();
	    }
	    return inStreamHasData;
    }
    
}
