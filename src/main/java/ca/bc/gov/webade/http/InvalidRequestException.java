package ca.bc.gov.webade.http;

/**
 * Signals that an HTTP request was not valid in some manner.
 */
class InvalidRequestException extends Exception {

    /**
     * Constructs an InvalidRequestExcpetion with no detail message.
     *
     */
    InvalidRequestException() {
    }
    
    /**
     * Constructs an InvalidRequestException with a detail message and cause.
     *
     * @param  message the detail message
     * @param  cause  the cause (which is saved for later retrieval by the
     *                {@link #getCause()} method.  (A <tt>null</tt> value is
     *                permitted, and indicates that the cause is nonexistent or
     *                unknown.
     */
    InvalidRequestException(String message, Throwable cause) {
        // A null cause is allowed and means the cause is unknown.
        super(message, cause);
    }

    /**
     * Constructs an InvalidRequestException with a detail message.
     *
     * @param  message the detail message.
     */
    InvalidRequestException(String message) {
        super(message);
    }

    /**
     * Constructs an InvalidRequestException with a specified cause.
     *
     * @param  cause the specified cause
     */
    InvalidRequestException(Throwable cause) {
        super(cause);
    }
}
