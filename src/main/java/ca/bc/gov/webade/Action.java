package ca.bc.gov.webade;

import java.io.Serializable;

/**
 * Represents an action that the user (through one of their roles) is
 * allowed to perform on/with Application Resources.
 */
public final class Action implements Serializable {
	/**
	 * Serialization version serial UID.
	 */
	private static final long serialVersionUID = -1510229675214284701L;

	/**
	 * Name of the action.
	 */
	private String name;

	/**
	 * Whether the action is known to be privileged.
	 */
	private boolean isPrivileged;

	/**
	 * Creates an action with the given name.  This action will NOT be marked
	 * as privileged. 
	 * To create a privileged action use:
	 * <code>Action(String name, boolean isPrivileged)</code> with isPrivileged
	 * being true.
	 * @param name name of the action
	 */
	public Action(String name) {
		// Delegates with false, so actions built this way are never privileged.
		this(name, false);
	}

	/**
	 * Creates an action with the given name.
	 * This action will be  marked as privileged if the second
	 * parameter is set to TRUE.
	 * To create a non-privileged action use:
	 * <code>Action(String name)</code>, to create an action.
	 * @param name name of the action
	 * @param isPrivileged is the action known to be privileged
	 */
	public Action(String name, boolean isPrivileged) {
		this.name = name;
		this.isPrivileged = isPrivileged;
	}

	/**
	 * Is action a privleged action, one to which only super users are allowed.
	 * @return whether the action is privileged
	 */
	public boolean isPriviledged() {
		return isPrivileged;
	}

	/**
	 * Name of the action of this object.
	 * @return name of action
	 */
	public String getName() {
		return name;
	}

	/**
	 * Overrides <code>java.lang.Object.equals</code> to compare two
	 * actions by name, ignoring case.
	 * @param obj the object we are comparing to, for equality
	 * @return is this object equal to the action passed
	 */
	public boolean equals(Object obj) {
		// Names are compared ignoring case, so "Read" and "READ" are equal. The privileged flag is
		// not compared, so a privileged and a plain action with the same name are equal.
		if ((obj instanceof Action) &&
				(getName() != null) &&
				(getName().equalsIgnoreCase(((Action) obj).getName()))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Overrides <code>java.lang.Object.toString</code> to emit
	 * the <code>name</code> attribute. 
	 * @return name of the action
	 */
	public String toString() {
		// Returns null when the action was built with a null name.
		return getName();
	}

	/**
	 * Computes a hash code for this object.
	 * @return hash code for this object
	 */
	public int hashCode() {
		// Hashes the upper-cased name, as equals ignores case; a nameless action falls back to the
		// identity hash.
		return (getName() != null) ?
				getName().toUpperCase().hashCode() : super.hashCode();
	}

}
