package ca.bc.gov.webade;

import ca.bc.gov.webade.user.WebADEUserPermissions;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

/**
 * Stores an application group's user permission authorization information.
 */
class GroupAuthorizations implements Serializable
{
    private static final long serialVersionUID = 9161566021092194719L;

    /**
     * Maps WebADEGroup to WebADEUserPermissions. Lookups rely on WebADEGroup's equals and
     * hashCode.
     */
    private HashMap groupsAuthorizations = new HashMap();

    /**
     * Stays null until set. setGroupAuthorizations does not update it, so callers must set it
     * themselves.
     */
    private Date lastUpdatedDate = null;

    /**
     * Returns a list of groups that this object has authorization information for.
     * 
     * @return an array of application groups.
     */
    WebADEGroup[] getApplicationGroups()
    {
        Set keys = groupsAuthorizations.keySet();

        return (WebADEGroup[])keys.toArray(new WebADEGroup[keys.size()]);
    }
    
    /**
     * Gets the user permission authorizations for the given group.
     * 
     * @param group the application group to get the authorizations for.
     * 
     * @return null when no authorization permissions have been set for the group.
     */
    WebADEUserPermissions getGroupAuthorizations(final WebADEGroup group)
    {
        return (WebADEUserPermissions)groupsAuthorizations.get(group);
    }
    
    /**
     * Sets the user permissions for the given group.
     * 
     * @param group the group to set the authorizations for.
     * @param authorizations the user permissions to set.
     */
    void setGroupAuthorizations(final WebADEGroup group, final WebADEUserPermissions authorizations)
    {
        // Replaces any earlier entry for the group. Storing null makes the group look the same as
        // one with no entry.
        groupsAuthorizations.put(group, authorizations);
    }

    Date getLastUpdatedDate()
    {
        return lastUpdatedDate;
    }

    void setLastUpdatedDate(final Date updatedDate)
    {
        lastUpdatedDate = updatedDate;
    }
    
    public String toString()
    {
        return Arrays.asList(getApplicationGroups()).toString();
    }
}
