package ca.bc.gov.webade.user;

/**
 * <p>
 * The user info of a government user.
 * </p>
 */
public interface GovernmentUserInfo extends WebADEUserInfo {

  /**
   * <p>
   * Determines whether the user is an employee.
   * </p>
   * @return <code>true</code> if the user is an employee
   */
  boolean isEmployee();
}
