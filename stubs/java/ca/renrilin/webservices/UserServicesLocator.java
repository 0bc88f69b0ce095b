package ca.renrilin.webservices;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.ServiceException;

/**
 * STAND-IN: the RenriLin user web service (an identity service that can't be
 * had) is replaced by a directory XML file. This locator stands in for the
 * service's JAX-RPC locator: its URL is a <tt>file:</tt> URL naming the
 * directory file, and the stub it hands out answers every web method from
 * that file (see {@link UserServicesSoapStub}).
 */
public class UserServicesLocator {

  /**
   * The URL of the directory file.
   */
  private String serviceUrl;

  /**
   * Creates a locator for the service at the given URL.
   * 
   * @param serviceUrl The <tt>file:</tt> URL of the directory file.
   */
  public UserServicesLocator(String serviceUrl) {
    this.serviceUrl = serviceUrl;
  }

  /**
   * Returns a new stub for the service.
   * 
   * @return The stub.
   * @throws ServiceException Thrown if the URL is malformed or is not a
   *                          <tt>file:</tt> URL.
   */
  public UserServicesSoapStub getUserServicesSoap() throws ServiceException {
    URL url;
    try {
      url = new URL(serviceUrl);
    } catch (MalformedURLException e) {
      throw new ServiceException("Malformed RenriLin web services URL '" + serviceUrl + "'", e);
    }
    if (!"file".equals(url.getProtocol())) {
      throw new ServiceException("The RenriLin web services stand-in reads a file: URL, not '"
                                 + serviceUrl + "'");
    }
    return new UserServicesSoapStub(url);
  }
}
