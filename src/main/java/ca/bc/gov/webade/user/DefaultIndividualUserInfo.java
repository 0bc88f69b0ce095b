package ca.bc.gov.webade.user;

import java.io.Serializable;

/**
 * <p>
 * The base implementation for an individual user.
 * </p>
 */
public class DefaultIndividualUserInfo extends AbstractWebADEUserInfo implements IndividualUserInfo, Serializable {
  
  /** Serial Version UID */
  private static final long serialVersionUID = 3816595592958283791L;

  /**
   * <p>
   * Creates a new instance of <code>DefaultIndividualUserInfo</code>.
   * </p>
   * <p>
   */
  public DefaultIndividualUserInfo() {
    // A fresh instance always starts with individual-type credentials and an expiry of MAX_DATE,
    // so neither reads as null.
    super(new UserCredentials(UserTypeCode.INDIVIDUAL));
    setExpiryDate(MAX_DATE);
  }
  
  
  /**
   * <p>
   * Constructs a new <code>DefaultIndividualUserInfo</code> instance
   * from the specified <code>DefaultIndividualUserInfo</code> instance.
   * </p>
   * @param user the DefaultIndividualUserInfo instance to copy attribute values
   * from
   */
  public DefaultIndividualUserInfo(DefaultIndividualUserInfo user) {
    // The copy shares the source's attribute values, including its credentials object, and starts
    // writable.
    super(user);
  }
  
  
  /**
   * <p>
   * Creates a new instance of <code>DefaultIndividualUserInfo</code> using the
   * specified credentials, with the expiry date set to the maximum date.
   * </p>
   * @param credentials the user credentials
   */
  protected DefaultIndividualUserInfo(UserCredentials credentials) {
    super(credentials);
    setExpiryDate(MAX_DATE);
  }
  


  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.AbstractWebADEUserInfo#clone()
   */
  @Override
  public Object clone() {
    // Built through the copy constructor, so the clone shares the same credentials object and is
    // writable even when this instance is read-only.
    return new DefaultIndividualUserInfo(this);
  }

}
