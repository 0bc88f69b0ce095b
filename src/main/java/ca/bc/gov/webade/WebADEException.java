package ca.bc.gov.webade;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * An exception that is thrown whenever a problem occurrs accessing the datastore.  
 */
public class WebADEException extends Exception
{
	/**
	 * Fixed so that serialized instances stay compatible while the class shape is unchanged.
	 */
	private static final long serialVersionUID = 3977301018746828855L;
	/**
	 * The chained cause is kept here and not passed to the superclass, so getCause() stays null
	 * and the chain is only reachable through getNextException and the printStackTrace overrides.
	 */
	private Exception nextEx;
	
	public WebADEException() {

		super();
	}
	
	/**
	 * Instantiates a new <code>WebADEException</code> with the specified 
	 * message detail.
	 * 
	 * @param msg The exception detail message.
	 */
	public WebADEException(String msg) {

		// Delegates with a null cause, so getNextException returns null.
		this(msg, null);
	}
	/**
	 * Instantiates a new <code>WebADEException</code> with the specified 
	 * message detail and the specified exception instance.
	 * 
	 * @param msg The exception detail message.
	 * @param ex The exception instance.  May be null.
	 */
	public WebADEException(String msg, Exception ex) {

		super(msg);
		
		// May be null; the print methods check for it before printing the chained trace.
		nextEx = ex;
	}

	/**
	 * Returns the next exception in the chain.  May be null if only
	 * one exception was thrown.
	 * 
	 * @return The next exception in the chain
	 */
	public Exception getNextException() {

		return nextEx;
	}

	public void printStackTrace() {

		// This trace is printed first, then the chained one, so the output reads from outer to
		// inner.
		super.printStackTrace();
		if  (nextEx != null) {
			nextEx.printStackTrace();
		}
	}

	public void printStackTrace(PrintStream s) {

		// The chained trace goes to the same stream, so both appear together.
		super.printStackTrace(s);
		if  (nextEx != null) {
			nextEx.printStackTrace(s);
		}
	}

	public void printStackTrace(PrintWriter s) {

		// The chained trace goes to the same writer, matching the PrintStream form.
		super.printStackTrace(s);
		if  (nextEx != null) {
			nextEx.printStackTrace(s);
		}
	}
}
