package ca.bc.gov.webade;

/**
 * Exception is thrown when an error has occurred retrieving user authorization information that is neither a success nor failure.
 * 
 * Even though this exception is thrown, steps may have to be taken depending on the WebADEAuthorizationsProcessor that was used, for 
 * example, clearing authorizations.
 */
public class IndeterminateAuthorizationsException extends WebADEException
{
    private static final long serialVersionUID = 451546970918753990L;

    public IndeterminateAuthorizationsException()
    {
        super();
    }

    public IndeterminateAuthorizationsException( final String msg )
    {
        super( msg );
    }
    
    /**
     * Passes the underlying exception to WebADEException together with the message.
     */
    public IndeterminateAuthorizationsException( final String msg, Exception ex )
    {
        super( msg, ex );
    }
}
