package ca.bc.gov.webade;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Set;

/**
 * Object represent a WebADE Group (Enterprise).
 */
public final class EGroup implements Group, Serializable
{
    private static final long serialVersionUID = -1714066145869606697L;

    /**
     * Upper bound for stored dates: 9999-12-31 23:59:59 in the default time zone. MILLISECOND is
     * not set, so it keeps the milliseconds from when the class was loaded.
     */
    private static Date MAX_DATE;
        
    static {
        Calendar cal = new GregorianCalendar();
        cal.set(GregorianCalendar.YEAR, 9999);
        cal.set(GregorianCalendar.MONTH, Calendar.DECEMBER);
        cal.set(GregorianCalendar.DATE, 31);
        cal.set(GregorianCalendar.HOUR_OF_DAY, 23);
        cal.set(GregorianCalendar.MINUTE, 59);
        cal.set(GregorianCalendar.SECOND, 59);
        MAX_DATE = cal.getTime();
    }    

    long egroupId;

    private String sourceDirectory;
    private String guid;
    private String name;
    private String distinguishedName;
    private String userType;
    private Calendar effectiveDate;
    private Calendar expiryDate;
    
    /**
     * Maps each Organization to an ArrayList of Role. Keys are matched with Organization's equals
     * and hashCode.
     */
    private HashMap rolesByOrganization = new HashMap();

    private ArrayList memberGroups = new ArrayList();
  
    /**
     * Set once, when the group is constructed.
     */
    private Date createdDate = new Date();

    EGroup()
    {
        super();
    }

    /**
     * Returns the E Group database ID value.
     *
     * @return the E Group database ID value.
     */
    public final long getEgroupId()
    {
        return egroupId;
    }

    /**
     * Sets the E Group database ID value to the given value.
     *
     * @param egroupId the E Group database ID value.
     */
    final void setEgroupId(final long egroupId)
    {
        this.egroupId = egroupId;
    }

    /**
     * Returns the effective date for this E Group.
     *
     * @return the effective date for this E Group.
     */
    public final Date getEffectiveDate()
    {
        // getTime() builds a new Date, so a caller who changes the result does not change this
        // group.
        return effectiveDate == null ? null : effectiveDate.getTime();
    }

    /**
     * Sets the effective date for this E Group to the given value.
     *
     * @param effectiveDate the effective date for this E Group.
     */
    final void setEffectiveDate(final Date effectiveDate)
    {
        // Null clears the date. Otherwise the value is copied into a new calendar, so later
        // changes to the argument have no effect. A date after MAX_DATE is clamped to it; for
        // example, any moment in the year 10000 is stored as 9999-12-31 23:59:59.
        if (effectiveDate == null) {
            this.effectiveDate = null;
        } else {
            this.effectiveDate = new GregorianCalendar();
            this.effectiveDate.setTime(effectiveDate);
            if (this.effectiveDate.getTime().after(MAX_DATE)) {
                this.effectiveDate.setTime(MAX_DATE);
            }
        }
    }

    /**
     * Returns the expiry date for this E Group.
     *
     * @return the expiry date for this E Group.
     */
    public final Date getExpiryDate()
    {
        return expiryDate == null ? null : expiryDate.getTime();
    }

    /**
     * Sets the expiry date for this E Group to the given value.
     *
     * @param expiryDate the expiry date for this E Group.
     */
    final void setExpiryDate(final Date expiryDate)
    {
        // Same rules as setEffectiveDate: null clears, the value is copied, and anything after
        // MAX_DATE is clamped to it.
        if (expiryDate == null) {
            this.expiryDate = null;
        } else {
            this.expiryDate = new GregorianCalendar();
            this.expiryDate.setTime(expiryDate);
            if (this.expiryDate.getTime().after(MAX_DATE)) {
                this.expiryDate.setTime(MAX_DATE);
            }
        }
    }

    /**
     * Returns the GUID for this E Group.
     *
     * @return the GUID for this E Group.
     */
    public final String getGuid()
    {
        return guid;
    }

    /**
     * Sets the GUID for this E Group to the given value.
     *
     * @param guid the GUID for this E Group.
     */
    final void setGuid(final String guid)
    {
        this.guid = guid;
    }
    
    /**
     * Returns the name for this E Group.
     *
     * @return the name for this E Group.
     */
    public final String getName()
    {
        return name;
    }

    /**
     * Sets the name for this E Group to the given value.
     *
     * @param name the name for this E Group.
     */
    final void setName(final String name)
    {
        this.name = name;
    }

    /**
     * Returns the LDAP distinguished name for this E Group.
     *
     * @return the LDAP distinguished name for this E Group.
     */
    final String getDistinguishedName()
    {
        return distinguishedName;
    }

    /**
     * Sets the LDAP distinguished name for this E Group to the given value.
     *
     * @param dn the LDAP distinguished name for this E Group.
     */
    final void setDistinguishedName(final String dn)
    {
        this.distinguishedName = dn;
    }

    /**
     * Returns the code value that identifies the type of users which are allowed within this E group, if any.
     * 
     * @return the code value that identifies the type of users which are allowed within this E group.
     */
    public String getUserType()
    {
        return userType;
    }
    
    public void setUserType(final String userTypeCodeValue)
    {
        userType = userTypeCodeValue;
    }

    /**
     * Returns the name of the source directory associated with this group.
     *
     * @return the name of the source directory associated with this group.
     */
    public final String getSourceDirectory()
    {
        return sourceDirectory;
    }

    /**
     * Sets the name of the source directory associated with this group to the given value.
     *
     * @param sourceDirectory the name of the source directory associated with this group.
     */
    final void setSourceDirectory(final String sourceDirectory)
    {
        this.sourceDirectory = sourceDirectory;
    }
    
    /**
     * Returns the list of organizations within which this group has a role assigned.
     *
     * @return the list of organizations within which this group has a role assigned.
     */
    public final Organization[] getOrganizations() 
    {
        // Lists only organizations that have received a role through addRole. The order follows
        // the HashMap and is not defined.
        Set orgs = rolesByOrganization.keySet();
        
        return (Organization[]) orgs.toArray(new Organization[orgs.size()]);
    }

    /**
     * Returns the list of roles that this group has been assigned within the given organization.  If no roles have been assigned, or 
     * if the organization was not found, this method returns an empty array.
     *
     * @param org an organization that is defined for this group.
     *
     * @return the arrary of roles that have been assigned.
     */
    public final Role[] getRoles(final Organization org)
    {
        // Returns a new array each time, so changing it leaves the stored roles untouched. An
        // organization with no roles gives an empty array, not null.
        ArrayList orgRoles = (ArrayList) rolesByOrganization.get(org);
        
        if (orgRoles == null)
        {
            return new Role[0];
        }
        
        return (Role[]) orgRoles.toArray(new Role[orgRoles.size()]);
    }
    
    /**
     * Adds a role to this group for the given organization.
     *
     * @param org the organization to add a role to.
     * @param role the role to add.
     */
    final void addRole(final Organization org, final Role role)
    {
        // The role list is created on the first role for an organization. Duplicate roles are
        // kept.
        ArrayList roles = (ArrayList) rolesByOrganization.get(org);
        
        if (roles == null)
        {
            roles = new ArrayList();
            rolesByOrganization.put(org, roles);
        }
        roles.add(role);
    }

    /**
     * Returns a string representation of this group.  Used for debugging purposes.
     *
     * @return a string representation of this group.
     */
    public String toString()
    {
        // Formats as directory, a backslash, then the name; a null part prints as "null".
        return getSourceDirectory() + "\\" + getName();
    }

    /**
     * This method determines if two group objects are the same by comparing GUIDS.
     *
     * @param obj the object to compare.
     *
     * @return true if the given object is equal to this object.
     */
    public final boolean equals(Object obj)
    {
        // Compares by GUID against any Group implementation. A group whose GUID is null is never
        // equal to anything.
        boolean equal = false;
        
        if (guid != null)
        {
            if (obj != null && obj instanceof Group)
            {
                Group targetGroup = (Group) obj;
                
                equal = guid.equals(targetGroup.getGuid());
            }
        }
        
        return equal;
    }

    public final int hashCode()
    {
        // Uses the GUID hash so equal groups hash alike; falls back to identity when there is no
        // GUID.
        return guid == null ? super.hashCode() : guid.hashCode();
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this group.
     */
    ArrayList getMemberGroups()
    {
        return memberGroups;
    }

    /**
     * Stores the given list by reference without copying it.
     */
    void setMemberGroups(final ArrayList members)
    {
        memberGroups = members;
    }

    Date getCreatedDate()
    {
        return createdDate;
    }
}
