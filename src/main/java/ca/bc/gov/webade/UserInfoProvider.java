package ca.bc.gov.webade;

import ca.bc.gov.webade.user.GUID;
import ca.bc.gov.webade.user.UserCredentials;
import ca.bc.gov.webade.user.UserTypeCode;
import ca.bc.gov.webade.user.WebADEUserInfo;

import java.util.List;

/**
 * <p>User Info Providers are used to obtain user information
 * from external data-sources (directories).</p>
 * 
 * <p>Each User Info Provider must provide a public no arg constructor.
 * This constructor is used by the WebADE frame-work to load the user
 * info provider.</p>
 * 
 * <p>Unless otherwise stated, all methods of a user info provider
 * implementation need to be thread-safe.</p>
 */
public interface UserInfoProvider
{
    /**
     * <p>Allows an implementation of a User Info Provider to initialize
     * each provider as necessary.</p>
     * 
     * @param defaultPreferences The default preferences/configuration
     *                           parameters defined in the configuration
     *                           manager of WebADE.
     * 
     * @exception WebADEException Throw if problems are encountered while
     *                            initializing each User Info Provider.
     */
    public void init(PreferenceSet defaultPreferences)
        throws WebADEException;

    /**
     * Checks if this User Info Provider handles the given source directory.
     * @param sourceDirectory The source directory this user info provider
     *                        needs to handle.
     * @return True if this user info provider handles the given
     *         source directory.
     */
    public boolean handlesSourceDirectory(String sourceDirectory);
    
    /**
     * Checks if this User Info Provider handles the given user type.
     * @param userType Check if this User Info Provider handles the given
     *                 type of user.
     * @return True this user info provider handles the given type of
     *         user.
     */
    public boolean handlesUserType(UserTypeCode userType);
    
    /**
     * <p>Gets the source directories this User Info Provider handles.</p>
     * 
     * @return An array of each source directory or null if none are handled.
     */
    public String[] getSupportedSourceDirectories();
    
    /**
     * <p>Gets the user types this User Info Provider handles.</p>
     * 
     * @return An array of each user type or null if none are handled.
     */
    public UserTypeCode[] getSupportedUserTypes();
    
	/**
	 * <p>Used to get a user from a particular source directory.</p>
	 * 
     * @param credentials The user credentials issued from the source
     *                    directory of this user info provider.
	 * @return The user or null if the user cannot be found in this source 
	 *         directory.
	 * @throws WebADEException Thrown if problems occurred while obtaining
	 *         user information from this source directory.
	 */
	public WebADEUserInfo getUser(UserCredentials credentials)
	    throws WebADEException;
    
    /**
     * Checks which of the given groups the user belongs to.
     * @param credentials The user credentials to check.
     * @param groups The groups to check membership of.
     * @return The groups the user is a member of.
     * @throws WebADEException Thrown if the check could not be performed.
     */
    public GUID[] isUserInGroups(UserCredentials credentials,
        GUID[] groups)
        throws WebADEException;
    
    /**
     * <p>Obtain the meta-data about the directory this User Info Provider
     * interacts with.</p>
     * 
     * @return List of the meta-data or null if the interface does not support
     *         searching.
     */
    public List getUserSearchMetadata();
    
    /**
     * <p>Used to perform a search for users in the data source this
     * user info provider interacts with.</p>
     * 
     * @param searchObject The user search object.
     * @return The list of users matching the given search criteria.  If users
     *         are returned the list will contain WebADEUserInfo objects.
     * @throws WebADEException Thrown if problems are encountered while communicating with
     *                         an underlying layer (WebADE) or data-source.
     */
    public List findUsers(UserSearchObject searchObject)
        throws WebADEException;
    
}
