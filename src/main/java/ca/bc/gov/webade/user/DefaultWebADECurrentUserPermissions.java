package ca.bc.gov.webade.user;

import ca.bc.gov.webade.Action;
import ca.bc.gov.webade.Organization;
import ca.bc.gov.webade.Role;

import java.io.Serializable;

/**
 * <p>
 * The base implementation of <code>WebADECurrentUserPermissions</code>: it
 * wraps the user's own (or the public) permissions and answers from them,
 * but keeps the selected organization itself, since the public permissions
 * may be shared by every anonymous session.
 * </p>
 */
public class DefaultWebADECurrentUserPermissions implements WebADECurrentUserPermissions, Serializable {

  /** Serial Version UID */
  private static final long serialVersionUID = 5197203357305728946L;

  /**
   * Every role and organization query is forwarded to this object, so it must not be null.
   */
  private WebADEUserPermissions permissions;
  private boolean userAuthenticated;
  private boolean ownPermissions;
  /**
   * Kept here rather than forwarded, so selecting an organization never writes into the wrapped
   * permissions, which may be the shared public ones. The wrapped permissions' own selection is
   * never read through this wrapper.
   */
  private Organization selectedOrganization;

  /**
   * <p>
   * Creates a new instance of <code>DefaultWebADECurrentUserPermissions</code>.
   * </p>
   * @param permissions the permissions to wrap
   * @param userAuthenticated <code>true</code> if the remote request carried
   * an authenticated user
   * @param ownPermissions <code>true</code> if the permissions were loaded
   * for the user; <code>false</code> if they are the public permissions
   */
  public DefaultWebADECurrentUserPermissions(WebADEUserPermissions permissions, boolean userAuthenticated, boolean ownPermissions) {
    this.permissions = permissions;
    this.userAuthenticated = userAuthenticated;
    // The ownPermissions flag only affects toString; no query answer depends on it.
    this.ownPermissions = ownPermissions;
  }

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.WebADECurrentUserPermissions#isUserAuthenticated()
   */
  @Override
  public boolean isUserAuthenticated() {
    return userAuthenticated;
  }

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.WebADEUserPermissions#getUserCredentials()
   */
  @Override
  public UserCredentials getUserCredentials() {
    return permissions.getUserCredentials();
  }

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.WebADEUserPermissions#getRoles()
   */
  @Override
  public Role[] getRoles() {
    return permissions.getRoles();
  }

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.WebADEUserPermissions#getRolesByOrganization(ca.bc.gov.webade.Organization)
   */
  @Override
  public Role[] getRolesByOrganization(Organization organization) {
    return permissions.getRolesByOrganization(organization);
  }

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.WebADEUserPermissions#isUserInRole(ca.bc.gov.webade.Role)
   */
  @Override
  public boolean isUserInRole(Role role) {
    return permissions.isUserInRole(role);
  }

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.WebADEUserPermissions#canPerformAction(ca.bc.gov.webade.Action)
   */
  @Override
  public boolean canPerformAction(Action action) {
    return permissions.canPerformAction(action);
  }

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.WebADEUserPermissions#getOrganizations()
   */
  @Override
  public Organization[] getOrganizations() {
    return permissions.getOrganizations();
  }

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.WebADEUserPermissions#getGovernmentOrganizations()
   */
  @Override
  public Organization[] getGovernmentOrganizations() {
    return permissions.getGovernmentOrganizations();
  }

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.WebADEUserPermissions#getNonGovernmentOrganizations()
   */
  @Override
  public Organization[] getNonGovernmentOrganizations() {
    return permissions.getNonGovernmentOrganizations();
  }

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.WebADEUserPermissions#isUserInOrganization(ca.bc.gov.webade.Organization)
   */
  @Override
  public boolean isUserInOrganization(Organization organization) {
    return permissions.isUserInOrganization(organization);
  }

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.WebADEUserPermissions#getSelectedOrganization()
   */
  @Override
  public Organization getSelectedOrganization() {
    return selectedOrganization;
  }

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.WebADEUserPermissions#setSelectedOrganization(ca.bc.gov.webade.Organization)
   */
  @Override
  public void setSelectedOrganization(Organization organization) {
    // Any organization is accepted, including null or one the user holds no role in;
    // isUserInOrganization is not consulted.
    selectedOrganization = organization;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // For example, the wrapped permissions' text followed by " (authenticated, public
    // permissions)" for a signed-in user answered from the public permissions.
    return permissions + (userAuthenticated ? " (authenticated" : " (not authenticated")
      + (ownPermissions ? ", own permissions)" : ", public permissions)");
  }
}
