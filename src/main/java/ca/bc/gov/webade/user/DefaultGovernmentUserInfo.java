package ca.bc.gov.webade.user;

import ca.bc.gov.webade.WebADEUtils;

import java.io.Serializable;

/**
 * <p>
 * The base implementation for a government user.
 * </p>
 */
public class DefaultGovernmentUserInfo extends AbstractWebADEUserInfo implements GovernmentUserInfo, Serializable {

  /** Serial Version UID */
  private static final long serialVersionUID = -4603520913366401862L;

  private String accountType;
  private String employeeId;

  /**
   * <p>
   * Creates a new instance of <code>DefaultGovernmentUserInfo</code> with
   * government-type credentials and an expiry of MAX_DATE.
   * </p>
   */
  public DefaultGovernmentUserInfo() {
    // The user type is fixed here; the credentials object is created once and is never replaced by
    // this class.
    super(new UserCredentials(UserTypeCode.GOVERNMENT));
    setExpiryDate(MAX_DATE);
  }

  /**
   * <p>
   * Constructs a new <code>DefaultGovernmentUserInfo</code> instance
   * from the specified <code>DefaultGovernmentUserInfo</code> instance.
   * </p>
   * @param user the DefaultGovernmentUserInfo instance to copy attribute values
   * from
   */
  public DefaultGovernmentUserInfo(DefaultGovernmentUserInfo user) {
    super(user);
    // Only the two government fields are copied here; every other attribute is copied by the
    // superclass constructor.
    accountType = user.accountType;
    employeeId = user.employeeId;
  }

  /**
   * <p>
   * Gets the account type.
   * </p>
   * @return the account type
   */
  public String getAccountType() {
    return accountType;
  }

  /**
   * <p>
   * Sets the account type.
   * </p>
   * @param accountType the account type
   */
  public void setAccountType(String accountType) {
    // The read-only check runs before assignment, so a rejected call leaves the old value in
    // place.
    if (isReadOnly()) {
      throw new RuntimeException("Attribute set error: user info is set as read-only.");
    }
    this.accountType = accountType;
  }

  /**
   * <p>
   * Gets the employee id.
   * </p>
   * @return the employee id
   */
  public String getEmployeeId() {
    return employeeId;
  }

  /**
   * <p>
   * Sets the employee id.
   * </p>
   * @param employeeId the employee id
   */
  public void setEmployeeId(String employeeId) {
    if (isReadOnly()) {
      throw new RuntimeException("Attribute set error: user info is set as read-only.");
    }
    this.employeeId = employeeId;
  }

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.GovernmentUserInfo#isEmployee()
   */
  @Override
  public boolean isEmployee() {
    // A user is an employee when an employee id is known.
    return !WebADEUtils.isBlankOrNull(employeeId);
  }

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.AbstractWebADEUserInfo#clone()
   */
  @Override
  public Object clone() {
    // Cloning goes through the copy constructor, so a subclass that does not override clone gets a
    // DefaultGovernmentUserInfo back.
    return new DefaultGovernmentUserInfo(this);
  }
}
