package ca.bc.gov.webade;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The roles of an application, in role-name order, with their actions.
 */
public final class AppRoles implements Serializable
{

    private static final long serialVersionUID = -3725436811072949522L;

    private Role[] roles;

    /**
     * Instantiates the application roles.
     * @param roles The roles of the application.
     */
    public AppRoles(Role[] roles)
    {
        // Cloned so that sorting leaves the caller's array alone and later changes to it don't
        // reach this object. A null array gives no roles.
        this.roles = ((roles == null) ? new Role[0] : roles.clone());
        // Sorted once here, so every getter returns role-name order without sorting again. A role
        // with a null name makes this sort throw.
        Arrays.sort(this.roles, new Comparator() {
            public int compare(Object o1, Object o2)
            {
                return ((Role) o1).getName().compareTo(((Role) o2).getName());
            }
        });
    }

    /**
     * Gets the names of the roles, in role-name order.
     * @return The role names.
     */
    public String[] getRoleNames()
    {
        String[] names = new String[this.roles.length];
        for (int i = 0; i < this.roles.length; i++)
        {
            names[i] = this.roles[i].getName();
        }
        return names;
    }

    /**
     * Gets the role with the given name.
     * @param name The role name.
     * @return The role, or null if the application has no role of that name.
     */
    public Role getRole(String name)
    {
        for (int i = 0; i < this.roles.length; i++)
        {
            // Exact, case-sensitive match, and a null name finds nothing. If two roles share a
            // name, the first of them is returned.
            if (this.roles[i].getName().equals(name))
            {
                return this.roles[i];
            }
        }
        return null;
    }

    /**
     * Gets the roles that hold the given action, in role-name order.
     * @param action The action.
     * @return The roles holding the action, or an empty array if none does.
     */
    public Role[] getRolesByAction(Action action)
    {
        List matches = new ArrayList();
        for (int i = 0; i < this.roles.length; i++)
        {
            if (this.roles[i].hasAction(action))
            {
                matches.add(this.roles[i]);
            }
        }
        return (Role[]) matches.toArray(new Role[matches.size()]);
    }

    /**
     * Gets the roles that hold the action of the given name, in role-name
     * order.
     * @param actionName The action name.
     * @return The roles holding the action, or an empty array if none does.
     */
    public Role[] getRolesByAction(String actionName)
    {
        // Matching relies on Role.hasAction recognizing this newly built Action.
        return getRolesByAction(new Action(actionName));
    }
}
