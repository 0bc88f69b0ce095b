package ca.bc.gov.webade.user;

/**
 * <p>
 * The permissions of the current session's user, as kept in the session.
 * </p>
 */
public interface WebADECurrentUserPermissions extends WebADEUserPermissions {

  /**
   * <p>
   * Determines whether the remote request carried an authenticated user.
   * </p>
   * @return <code>true</code> if the user is authenticated
   */
  boolean isUserAuthenticated();
}
