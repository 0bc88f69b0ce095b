package ca.bc.gov.webade;

/**
 * Thrown when an extension cannot be initialized.
 */
public class WebADEExtensionException
	extends Exception {

	/**
	 * Fixed for serialization compatibility.
	 */
	private static final long serialVersionUID = 319122129883122706L;

	/**
	 * Instantiates a new instance of <code>WebADEExtensionException</code> with the
	 * specified detail message.
	 * 
	 * @param errorString The exception detailed message.
	 */
	public WebADEExtensionException(String errorString) {

		super(errorString);
	}
}
