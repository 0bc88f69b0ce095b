package ca.bc.gov.webade;

import java.io.Serializable;

/**
 * A named role with its actions. Two roles are equal when their names are equal; the actions are
 * not compared.
 */
public final class Role implements Serializable
{

    private static final long serialVersionUID = 5403173385611157722L;

    private String name;
    private Action[] actions = null;

    /**
     * The source role must not be null. Its actions array is copied, so the two roles do not share
     * one array.
     */
    public Role(Role role) 
    {
	    this.name = role.name;
        this.actions = new Action[role.actions.length];
        System.arraycopy(role.actions,0,this.actions,0,role.actions.length);
    }

    /**
     * Instantiates a new WebADE Role.
     * @param name The name of the role.
     * @param actions The actions that belong to this role.
     */
    public Role(String name, Action[] actions) 
    {
	    this.name = name;
	    // A null array becomes empty, so the copy constructor and hasAction can always read its
	    // length.
	    this.actions = ((actions == null) ? new Action[0] : actions);
    }

    /**
     * Gets the name of this role.
     * @return The role name.
     */
    public String getName()
    {
	    return this.name;
    }

    /**
     * Gets the actions that are part of this role.
     * @return The application actions that are part of this role or an
     *         empty array if no actions exist for the current role.
     */
    public Action[] getActions() 
    {
	    return this.actions;
    }

    public boolean hasAction(Action action) 
    {
        boolean hasAction = false;

	    for (int i = 0; i < this.actions.length; i++) 
	    {
	        Action current = this.actions[i];

	        if (current.equals(action)) 
	        {
		        hasAction = true;
	        }
	    }

	    return hasAction;
    }

    public boolean equals(Object obj) 
    {
	    return ((obj instanceof Role)
	        && ((Role) obj).getName().equals(this.getName()));
    }

    public int hashCode() 
    {
	    return this.getName().hashCode();
    }

    public String toString() 
    {
	    return this.getName();
    }



}
