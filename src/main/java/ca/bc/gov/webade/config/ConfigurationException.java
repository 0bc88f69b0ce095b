package ca.bc.gov.webade.config;

import ca.bc.gov.webade.WebADEException;

/**
 * This exception signals that a mis-configuration occurred in the WebADE
 * framework.
 *
 */
public final class ConfigurationException
    extends WebADEException {

  /**
   * Creates an empty ConfigurationException.
   */
  public ConfigurationException() {
    super();
  }

  /**
   * Creates a ConfigurationException.
   *
   * @param message a <code>java.lang.String</code> containing the message.
   */
  public ConfigurationException(String message) {
    // Only a message is passed up; this class has no constructor that keeps a cause.
    super(message);
  }

}
