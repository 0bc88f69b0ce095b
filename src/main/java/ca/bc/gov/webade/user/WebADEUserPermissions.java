package ca.bc.gov.webade.user;

import ca.bc.gov.webade.Action;
import ca.bc.gov.webade.Organization;
import ca.bc.gov.webade.Role;

import java.io.Serializable;

/**
 * <p>
 * What a user may do in an application: the roles the user holds, directly
 * or within organizations, the actions those roles allow, and the
 * organization the user currently acts for.
 * </p>
 */
public interface WebADEUserPermissions extends Serializable {

  /**
   * <p>
   * Gets the credentials of the user these permissions belong to.
   * </p>
   * @return the user credentials
   */
  UserCredentials getUserCredentials();

  /**
   * <p>
   * Gets every role the user holds, each once.
   * </p>
   * @return the roles; an empty array when there are none
   */
  Role[] getRoles();

  /**
   * <p>
   * Gets the roles the user holds within the given organization.
   * </p>
   * @param organization the organization
   * @return the roles, or <code>null</code> if the user holds none there
   */
  Role[] getRolesByOrganization(Organization organization);

  /**
   * <p>
   * Determines whether the user holds the given role in any organization.
   * </p>
   * @param role the role
   * @return <code>true</code> if the user holds the role
   */
  boolean isUserInRole(Role role);

  /**
   * <p>
   * Determines whether one of the user's roles allows the given action.
   * </p>
   * @param action the action
   * @return <code>true</code> if the user may perform the action
   */
  boolean canPerformAction(Action action);

  /**
   * <p>
   * Gets the organizations in which the user holds a role.
   * </p>
   * @return the organizations; an empty array when there are none
   */
  Organization[] getOrganizations();

  /**
   * <p>
   * Gets the government organizations in which the user holds a role.
   * </p>
   * @return the organizations; an empty array when there are none
   */
  Organization[] getGovernmentOrganizations();

  /**
   * <p>
   * Gets the non-government organizations in which the user holds a role.
   * </p>
   * @return the organizations; an empty array when there are none
   */
  Organization[] getNonGovernmentOrganizations();

  /**
   * <p>
   * Determines whether the user holds a role in the given organization.
   * </p>
   * @param organization the organization
   * @return <code>true</code> if the organization is one of the user's
   */
  boolean isUserInOrganization(Organization organization);

  /**
   * <p>
   * Gets the organization the user currently acts for.
   * </p>
   * @return the selected organization, or <code>null</code> if none is
   * selected
   */
  Organization getSelectedOrganization();

  /**
   * <p>
   * Sets the organization the user currently acts for.
   * </p>
   * @param organization the selected organization
   */
  void setSelectedOrganization(Organization organization);
}
