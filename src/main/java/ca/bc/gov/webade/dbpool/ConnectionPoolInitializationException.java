package ca.bc.gov.webade.dbpool;

/**
 * This exception is thrown when the database connection pool throws exceptions
 * during initialization/definition of the connection pool.
 * <p/>
 */
public class ConnectionPoolInitializationException extends Exception {

	/**
	 * A fixed serial version keeps serialized instances compatible while the class shape stays
	 * unchanged.
	 */
	private static final long serialVersionUID = 4049917160480715062L;

	/* Default constructor. */
	public ConnectionPoolInitializationException() {
     // Empty constructor.
	}
 
    /**
     * Constructor for the exception with the exception message specified.
     * 
     * @param message The exception message (cause) for this exception.
     */
    public ConnectionPoolInitializationException(final String message) {
        // The message is the only detail carried; no cause exception is recorded.
        super(message);
    }

}
