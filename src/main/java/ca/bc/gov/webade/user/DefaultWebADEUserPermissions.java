package ca.bc.gov.webade.user;

import ca.bc.gov.webade.Action;
import ca.bc.gov.webade.Organization;
import ca.bc.gov.webade.Role;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * <p>
 * The base implementation of <code>WebADEUserPermissions</code>, filled by
 * the datastore with <code>addRole</code>.
 * </p>
 * <p>
 * An organization is a government organization when its type code is the
 * government user type's code.
 * </p>
 */
public class DefaultWebADEUserPermissions implements WebADEUserPermissions, Serializable {

  /** Serial Version UID */
  private static final long serialVersionUID = -1230925917420155147L;

  private UserCredentials userCredentials;

  /** The roles held outside any organization. */
  private List roles = new ArrayList();

  /** Maps each Organization to the ArrayList of Role held in it, in the order added. */
  private LinkedHashMap rolesByOrganization = new LinkedHashMap();

  private Organization selectedOrganization;

  /**
   * <p>
   * Creates a new instance of <code>DefaultWebADEUserPermissions</code>,
   * without roles, for the given user.
   * </p>
   * @param userCredentials the credentials of the user
   */
  public DefaultWebADEUserPermissions(UserCredentials userCredentials) {
    this.userCredentials = userCredentials;
  }

  /**
   * <p>
   * Adds a role the user holds outside any organization. A role already held
   * this way is not added again.
   * </p>
   * @param role the role
   */
  public void addRole(Role role) {
    // Duplicates are detected with Role.equals, so the list keeps each role once, in the order
    // first added.
    if (!roles.contains(role)) {
      roles.add(role);
    }
  }

  /**
   * <p>
   * Adds a role the user holds within the given organization, which becomes
   * one of the user's organizations. A role already held there is not added
   * again.
   * </p>
   * @param organization the organization
   * @param role the role
   */
  public void addRole(Organization organization, Role role) {
    // Only addRole puts values into the map, so every value is an ArrayList and the cast holds.
    ArrayList orgRoles = (ArrayList)rolesByOrganization.get(organization);
    if (orgRoles == null) {
      orgRoles = new ArrayList();
      // An organization is entered only on the way to adding a role, so every key has at least one
      // role. isUserInOrganization and getOrganizations rely on this.
      rolesByOrganization.put(organization, orgRoles);
    }
    if (!orgRoles.contains(role)) {
      orgRoles.add(role);
    }
  }

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.WebADEUserPermissions#getUserCredentials()
   */
  @Override
  public UserCredentials getUserCredentials() {
    return userCredentials;
  }

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.WebADEUserPermissions#getRoles()
   */
  @Override
  public Role[] getRoles() {
    return (Role[])getAllRoles().toArray(new Role[0]);
  }

  /**
   * The roles held directly and in every organization, each once.
   */
  private List getAllRoles() {
    // Direct roles come first, then each organization's roles in the order the organizations were
    // added, and duplicates are skipped. For example, direct [A], first organization [B, A] and
    // second [C] give [A, B, C].
    ArrayList allRoles = new ArrayList(roles);
    Iterator i = rolesByOrganization.values().iterator();
    while (i.hasNext()) {
      Iterator orgRoles = ((ArrayList)i.next()).iterator();
      while (orgRoles.hasNext()) {
        Object role = orgRoles.next();
        if (!allRoles.contains(role)) {
          allRoles.add(role);
        }
      }
    }
    return allRoles;
  }

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.WebADEUserPermissions#getRolesByOrganization(ca.bc.gov.webade.Organization)
   */
  @Override
  public Role[] getRolesByOrganization(Organization organization) {
    ArrayList orgRoles = (ArrayList)rolesByOrganization.get(organization);
    // An unknown organization gives null, not an empty array, as the interface states; callers
    // must check for null.
    return orgRoles == null ? null : (Role[])orgRoles.toArray(new Role[orgRoles.size()]);
  }

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.WebADEUserPermissions#isUserInRole(ca.bc.gov.webade.Role)
   */
  @Override
  public boolean isUserInRole(Role role) {
    // The combined list is rebuilt on every call, so each check costs a scan of all roles.
    return getAllRoles().contains(role);
  }

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.WebADEUserPermissions#canPerformAction(ca.bc.gov.webade.Action)
   */
  @Override
  public boolean canPerformAction(Action action) {
    boolean canPerform = false;
    Iterator i = getAllRoles().iterator();
    // The loop stops at the first role that allows the action; with no roles the answer is false.
    while (!canPerform && i.hasNext()) {
      canPerform = ((Role)i.next()).hasAction(action);
    }
    return canPerform;
  }

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.WebADEUserPermissions#getOrganizations()
   */
  @Override
  public Organization[] getOrganizations() {
    // The order is the order in which each organization received its first role.
    return (Organization[])rolesByOrganization.keySet().toArray(new Organization[rolesByOrganization.size()]);
  }

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.WebADEUserPermissions#getGovernmentOrganizations()
   */
  @Override
  public Organization[] getGovernmentOrganizations() {
    return getOrganizations(true);
  }

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.WebADEUserPermissions#getNonGovernmentOrganizations()
   */
  @Override
  public Organization[] getNonGovernmentOrganizations() {
    return getOrganizations(false);
  }

  private Organization[] getOrganizations(boolean government) {
    ArrayList orgs = new ArrayList();
    Iterator i = rolesByOrganization.keySet().iterator();
    while (i.hasNext()) {
      Organization org = (Organization)i.next();
      // An organization whose type is null or any other code counts as non-government, so each
      // organization lands in exactly one of the two lists.
      if (UserTypeCode.GOVERNMENT.getCodeValue().equals(org.getOrganizationType()) == government) {
        orgs.add(org);
      }
    }
    return (Organization[])orgs.toArray(new Organization[orgs.size()]);
  }

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.WebADEUserPermissions#isUserInOrganization(ca.bc.gov.webade.Organization)
   */
  @Override
  public boolean isUserInOrganization(Organization organization) {
    return rolesByOrganization.containsKey(organization);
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
    selectedOrganization = organization;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // The roles are listed after duplicates are removed, in the same order as getRoles.
    return userCredentials + " " + getAllRoles();
  }
}
