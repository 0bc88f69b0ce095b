package ca.bc.gov.webade.security;

/**
 * Security exception raised by WebADE.
 */
public final class WebADESecurityException extends SecurityException {
    
    /**
     * Creates a new instance of <code>WebADESecurityException</code> 
     * without detail message.
     */
    public WebADESecurityException() {
    }
    
    
    /**
     * Constructs an instance of <code>WebADESecurityException</code> 
     * with the specified detail message.
     * @param msg the detail message.
     */
    public WebADESecurityException(String msg) {
        // Unchecked, since SecurityException is a RuntimeException, so callers need not declare
        // it.
        super(msg);
    }
}
