package ca.bc.gov.webade;

import ca.bc.gov.webade.datastore.WebADEConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * WebADE support methods that are not required by the normal
 * application.  For more generic handling of WebADE information
 * see the Application class.
 */
public final class WebADEApplicationUtils 
{
    private static Log log =
        LogFactory.getLog(WebADEApplicationUtils.class);

    /**
     * Creates a WebADE application with the given application code,
     * loading the application extensions.
     * @param appCode The application code this WebADE instance will serve.
     * @return The resulting WebADE application representing the given
     *         application code.
     * @throws WebADEException Thrown if problems are encountered obtaining
     *         the WebADE instance that represents the given application.
     */
    public static Application createApplication(String appCode)
        throws WebADEException
    {
        // Delegates with application extensions loaded.
        return createApplication(appCode,true);
    }

    /**
     * <p>Creates a WebADE application with the given application code.
     * The connection details are loaded, the configured datastore
     * implementation is instantiated and the application is created
     * on top of it.</p>
     * 
     * @param appCode The application code this WebADE instance will serve.
     * @param loadApplicationExtensions True if the application extensions
     *                                  need to be loaded.
     * @return The resulting WebADE application representing the given
     *         application code.
     * @throws WebADEException Thrown if problems are encountered obtaining
     *         the WebADE instance that represents the given application.
     */
    public static Application createApplication(String appCode,
        boolean loadApplicationExtensions)
        throws WebADEException
    {
        // The order matters. The connection details come first because they name the datastore
        // class, which is then instantiated. A database datastore is initialised with the app code
        // and details before the application is built.
        WebADEConnectionDetails details =
            new WebADEConnectionDetails();

        try
        {
            WebADEConnection.loadWebADEConnectionDetails(
                WebADEConnectionDetails.class.getClassLoader(),details);
            log.debug("Loaded WebADE connection details: " + details);
        }
        catch(Exception e)
        {
            // Any failure while loading the details is reported with its message only; the
            // original exception is not attached as the cause.
            throw new WebADEException(
                "Error occurred while loading connection details: "
                + e.getMessage());
        }
        
        Class datastoreClass;
        WebADEDatastore datastore;
        
        try
        {
            // The class name comes from the loaded connection details.
            datastoreClass = Class.forName(
                details.getWebadeDatastoreImplementation());
        }
        catch (ClassNotFoundException e)
        {
            throw new WebADEException(
                "Error occurred while loading datastore class.",
                e);
        }
        
        try
        {
            // newInstance needs an accessible no-argument constructor. If the class does not
            // implement WebADEDatastore, a ClassCastException escapes unwrapped.
            datastore = 
                (WebADEDatastore)datastoreClass.newInstance();
        }
        catch (InstantiationException e)
        {
            throw new WebADEException(
                "Error occurred while loading datastore class.",
                e);
        }
        catch (IllegalAccessException e)
        {
            throw new WebADEException(
                "Error occurred while loading datastore class.",
                e);
        }
        
        
        // Only database datastores are initialised here. Any other implementation reaches the
        // application as constructed.
        if (datastore instanceof WebADEDatabaseDatastore)
        {
            ((WebADEDatabaseDatastore)datastore).init(
                appCode,
                details);
        }
        return new WebADEDatabaseApplication(
            datastore,
            loadApplicationExtensions);
    }
    
    /**
     * <p>Creates a WebADE application with the datastore implementation
     * being given by an external source.</p>
     * 
     * @param datastore The WebADE datastore the application should be created with.
     * @return The resulting WebADE application representing the given
     *         application datastore.
     * @throws WebADEException Thrown if problems are encountered obtaining
     *         the WebADE instance that represents the given application.
     */
    public static Application createApplication(WebADEDatastore datastore)
        throws WebADEException
    {
        // The datastore is used as supplied; no connection details are loaded or applied.
        return new WebADEDatabaseApplication(datastore);
    }
    
    /**
     * No longer supported; always throws an UnsupportedOperationException.
     * Use the Application class method isUserInGroup() instead.
     */
    public static boolean isUserInGroup(User user, Group group)
    {
        // Always throws, whatever the arguments.
        throw new UnsupportedOperationException(
            "isUserInGroup() method is no longer supported.  "
                + "Use Application class method isUserInGroup() instead.");
    }
    
    /**
     * Checks if the user is in the profile manager role.
     * @return Always true.
     */    
    public static boolean isUserEligibleProfileManager(Application app, User user)
        throws WebADEException
    {
        // Both arguments are ignored.
        return true;
    }
}
