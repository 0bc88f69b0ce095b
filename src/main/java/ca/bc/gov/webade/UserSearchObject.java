package ca.bc.gov.webade;

import ca.bc.gov.webade.user.UserTypeCode;

import java.io.Serializable;

/**
 * <p>User search objects contain all the search data necessary
 * to search for user data.</p>
 * 
 */
public final class UserSearchObject
    implements Serializable
{
    private static final long serialVersionUID = -3111907813812717810L;
    //User Identification information
    private String searchDirectory;
    private UserTypeCode directoryUserType;
    
    /**
     * The constructor creates every attribute, so these getters never return null. Callers set
     * values on the returned attribute rather than replacing it.
     */
    private TextSearchAttribute guid;
    private TextSearchAttribute userId;
    private TextSearchAttribute lastName;
    private TextSearchAttribute firstName;
    private TextSearchAttribute middleInitial;
    private TextSearchAttribute phoneNumber;
    private TextSearchAttribute emailAddress;
    
    /**
     * <p>Constructs a new User Search Object with the given
     * search directory and directory user type.</p>
     * 
     * @param searchDirectory The directory to search user information
     *                        in.  This cannot be null.
     * @param directoryUserType The type of accounts to search for in the
     *                          user information fields.  This cannot be null.
     */
    public UserSearchObject(String searchDirectory,
        UserTypeCode directoryUserType)
    {
        this.guid = new TextSearchAttribute();
        this.userId = new TextSearchAttribute();
        this.lastName = new TextSearchAttribute();
        this.firstName = new TextSearchAttribute();
        this.middleInitial = new TextSearchAttribute();
        this.phoneNumber = new TextSearchAttribute();
        this.emailAddress = new TextSearchAttribute();
        
        // The attributes are created before these checks. A null argument throws an unchecked
        // RuntimeException, so the directory and user type are never null afterwards; equals,
        // hashCode and toString depend on that.
        if (searchDirectory == null)
        {
            throw new RuntimeException("Search Directory cannot be null.");
        }
        
        
        if (directoryUserType == null)
        {
            throw new RuntimeException("Directory User Type cannot be null.");
        }
        
        this.searchDirectory = searchDirectory;
        this.directoryUserType = directoryUserType;
    }
    
    
    /**
     * Gets the search directory.
     * @return The search directory, cannot be null.
     */
    public String getSearchDirectory()
    {
        return searchDirectory;
    }

    
    /**
     * Gets the directory user type.
     * @return The user type.
     */
    public UserTypeCode getDirectoryUserType()
    {
        return directoryUserType;
    }
    
	/**
	 * Gets the GUID search attribute.
	 * @return The GUID search attribute.
	 */
	public TextSearchAttribute getGuid()
	{
	    return guid;
	}

	/**
	 * Gets the login name search attribute.
	 * @return The login name search attribute.
	 */
	public TextSearchAttribute getUserId()
	{
        return userId;
	}	

	/**
	 * Gets the email address search attribute.
	 * @return The email address search attribute.
	 */
	public TextSearchAttribute getEmailAddress()
	{
	    return emailAddress;
	}

	/**
	 * Gets the phone number search attribute.
	 * @return The phone number search attribute.
	 */
	public TextSearchAttribute getPhoneNumber()
	{
	    return phoneNumber;
	}

	/**
	 * Gets the first name search attribute.
	 * @return The first name search attribute.
	 */
	public TextSearchAttribute getFirstName()
	{
	    return firstName;
	}
    
	/**
	 * Gets the last name search attribute.
	 * @return The last name search attribute.
	 */
	public TextSearchAttribute getLastName()
	{
	    return lastName;
	}

	/**
	 * Gets the middle initial search attribute.
	 * @return The middle initial search attribute.
	 */
	public TextSearchAttribute getMiddleInitial()
	{
	    return middleInitial;
	}
	
	/**
	 * Only the search directory and user type are compared, so two objects with different search
	 * attribute values are still equal.
	 */
	public boolean equals(Object obj)
	{
	    boolean equals = false;
	    
	    if (obj instanceof UserSearchObject)
	    {
	        equals = 
	            getSearchDirectory().equals(
	                ((UserSearchObject)obj).getSearchDirectory())
	                && getDirectoryUserType().equals(
	                    ((UserSearchObject)obj).getDirectoryUserType());
	    }
	    
	    return equals;
	}

	/**
	 * Returns a hash code made from the search directory and the directory user type, the
	 * fields that equals compares.
	 * @return the hash code of this search object
	 */
	public int hashCode()
	{
	    return getSearchDirectory().hashCode() ^ getDirectoryUserType().hashCode();
	}

    public String toString()
    {
        // For a search directory "X", this gives the user type's description followed by " (X)".
        return
            getDirectoryUserType().getDescription()
            + " (" + getSearchDirectory() + ")";
    }
}
