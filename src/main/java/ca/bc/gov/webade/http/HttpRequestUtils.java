package ca.bc.gov.webade.http;

import ca.bc.gov.webade.Application;
import ca.bc.gov.webade.EUser;
import ca.bc.gov.webade.ElectronicAgreement;
import ca.bc.gov.webade.Organization;
import ca.bc.gov.webade.Preference;
import ca.bc.gov.webade.Preferences;
import ca.bc.gov.webade.User;
import ca.bc.gov.webade.WebADEException;
import ca.bc.gov.webade.WebADEUtils;
import ca.bc.gov.webade.j2ee.WebADEFilter;
import ca.bc.gov.webade.j2ee.WebAppInitializationUtils;
import ca.bc.gov.webade.security.SecurityUtils;
import ca.bc.gov.webade.security.WebADESecurityManager;
import ca.bc.gov.webade.user.DefaultWebADECurrentUserPermissions;
import ca.bc.gov.webade.user.GUID;
import ca.bc.gov.webade.user.UserCredentials;
import ca.bc.gov.webade.user.UserTypeCode;
import ca.bc.gov.webade.user.WebADECurrentUserPermissions;
import ca.bc.gov.webade.user.WebADEUserInfo;
import ca.bc.gov.webade.user.WebADEUserPermissions;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Class which provides utilities for identifying the current user of the application user the HTTP servlet
 * specification.  This class should be used by components in the web tier, since it specifically supports the
 * WebADE over the HTTP servlet enviornment.  It also inserts some interceptor objects into the WebADE user
 * lifecycle (through the use of preprocessRequest() and postprocessRequest()). </p>
 *
 * <p>ANY METHOD IN THIS CLASS THAT MODIFIES THE USER'S GUID AND/OR ANY CURRENT WEBADE USER OBJECT (USER,
 * WEBADEUSERPERMISSIONS, WEBADEUSERINFO) MUST CHECK WITH THE WebADESecurityManager() AS WELL TO ENSURE THE
 * USER'S GUID IS PROTECTED AGAINST SPOOFING!!</p>
 *
 */
public final class HttpRequestUtils {

	// attribute key constants -----------------------------------------------

	/**
	 * The key used to store the application object in the servlet context (as
	 * a singleton for the whole application).
	 */
	public static final String WEBADE_APPLICATION = "webade.application.singleton";

        /**
         * The key used to store the user object in the user's session (as a singleton
         * for that user in this sesion).  The user object is stored in the session when one
         * exists, and always in the request as well.
         *
         * @see #CURRENT_WEBADE_USER_PERMISSIONS, #CURRENT_WEBADE_USER_INFO
         */
        public static final String WEBADE_USER = "webade.user.singleton";

        /**
         * The key used to store the WebADE current user's permissions object within the session.
         * This value is loaded during the preprocess logic for each server request, and is
         * reloaded when the user's credentials change (i.e. due to a logon/logoff).
	 */
	public static final String CURRENT_WEBADE_USER_PERMISSIONS = "webade.current.user.permissions";

        /**
         * The key used to store the WebADE current user's user info object within the session.
         * This value is loaded during the preprocess logic for each server request, and is
         * reloaded when the user's credentials change (i.e. due to a logon/logoff).
         */
        public static final String CURRENT_WEBADE_USER_INFO = "webade.current.user.info";

        /**
         * The key used to store a flag in the request indicating whether or not the request
         * has passed through the WebADE controller.
         */
        public static final String WEBADE_FLOW_CONTROL_FLAG = "webade.via.controller";
    /**
     * This request attribute marks that preprocessRequest has already run for this request.
     */
    public static final String WEBADE_HAS_PREPROCESSED_REQUEST = "webade.has.preprocessed.request";

	// special errors and status codes ----------------------------------------

        /**
         * BAD_REQUEST = 400
         */
	private static final int BAD_REQUEST = HttpServletResponse.SC_BAD_REQUEST;

	// netegrity user attributes ---------------------------------------------

	private static final String NETEGRITY_USER = "SM_UNIVERSALID";
	/**
	 * The value of this header is compared with NETEGRITY_INTERNAL, NETEGRITY_BUSINESS and
	 * NETEGRITY_INDIVIDUAL.
	 */
	private static final String NETEGRITY_USERTYPE = "SMGOV_USERTYPE";
        private static final String NETEGRITY_USER_GUID = "SMGOV_USERGUID";
	private static final String NETEGRITY_INTERNAL = "Internal";
	private static final String NETEGRITY_BUSINESS = "Business";
	private static final String NETEGRITY_INDIVIDUAL = "Individual";

	// log object -----------------------------------------------------------

	private static Log log = LogFactory.getLog(HttpRequestUtils.class);

	// initialize method ----------------------------------------------------

	/**
         * <p>This method initializes the WebADE application sets the Application object as an
	 * attribute in the servlet context.  This will only be done once for all users of this
	 * application.</p>
	 *
         * @param config The servlet configuration object.
         * @param context The servlet context object.
         * @param appCode The acreditation's application code to which this servlet belongs.
	 *
	 * @deprecated The ServletConfig is not used for anything.
	 */
	public static void init(ServletConfig config, ServletContext context, String appCode)
	{
		// The config argument is ignored.
		init(context, appCode);
	} // end method

	// initialize method ----------------------------------------------------

	/**
         * <p>This method initializes the WebADE application sets the Application object as an
	 * attribute in the servlet context.  This will only be done once for all users of this
	 * application.</p>
	 *
         * @param context The servlet context object.
         * @param appCode The acreditation's application code to which this servlet belongs.
         */
	public static void init(ServletContext context, String appCode)
	{
		WebAppInitializationUtils.initializeWebApp(context, appCode);
	} // end method

	// Preprocess method ----------------------------------------------------

	/**
	 * <p>This method executes some basic pre-processing tasks once for every request.</p>
	 *
	 * <p>This method will determine that the user for this request
	 * is the same as that in the session.  If they are new, then
	 * the current user object in the session will be updated.  This method should be called by the main front controller
	 * only and executed once for every request from this application.</p>
	 *
	 * <p>WARNING:  This method and the postprocessRequest() must be called in sequence!!
	 * When the preprocess method is called it stores user information in singletons for the
	 * WebADESecurityManager.  Any action that does some controlling (i.e. request forwarding) must not terminate
	 * the processing without calling the postprocess method.</p>
	 *
	 * @param context The servlet context object.
	 * @param req The request
	 * @param res The response.
	 * @return True if processing should continue;
	 *	   false if the request has already been handled.
	 * @throws ServletException If an error occured while retrieving
	 *	       preferences or initializing the session.
	 */
	public static boolean preprocessRequest(ServletContext context, HttpServletRequest req, HttpServletResponse res)
				throws ServletException
	{
		// get the preprocess flag and return immediately if we have already
		// preprocessed this request( i.e. this is probably a forward to a
		// jsp or a request generated by <insert>
		Object flag = req.getAttribute(WEBADE_HAS_PREPROCESSED_REQUEST);
		// Forwarded and included requests share this request's attributes, so any non-null value
		// means the checks already ran for this request. Returning true lets the forwarded page or
		// action run.
		if (flag != null)
		{
			log.trace("Incoming request has already been preprocessed.  Continue on to action processing.");
			return true;
		} // end if
		else
		{
			// ensure we don't preprocess the request again
			log.trace("Preprocessing incoming request.");
			// The flag must be set before any check below can forward. Those forwards reuse this
			// request object, so a page reached by forward that calls preprocessRequest again
			// finds the flag and returns at once instead of repeating the checks.
			req.setAttribute(WEBADE_HAS_PREPROCESSED_REQUEST, new Boolean(true));
		} // end else

		// clear out the WebADESecurityManager user credentials
		clearCurrentUser();

		// data fields -------------------------------------------------------
		boolean forwarded = false;

		// start session (if not already) ------------------------------------
		initializeSession(req, res);

		// check to make sure we have a valid initialization
		forwarded = checkInitializationError(context, req, res);
		// An initialization error page has already been written and the response closed, so false
		// tells the caller to stop.
		if (forwarded)
			return !forwarded;

		// get the application object and preferences for the application
		Application app = getApplication(context);
		// app is non-null here. When the Application singleton is absent, checkInitializationError
		// writes its page and returns true, or throws.
		Preferences appPreferences = app.getApplicationPreferences();

		// ensure that the application is enabled ----------------------------
		forwarded = checkApplicationEnabled(context, req, res, appPreferences);

		// When the disabled page has been shown, no user is loaded for this request.
		if (!forwarded)
		{
			// retrieve the current user information (but do not forward yet) ----
			try
			{
				// Partial sign-on headers raise InvalidRequestException, which is answered below
				// with a 400. Other WebADE errors become a ServletException.
				checkCurrentUserSession(app, req);
			} // end if
			catch (InvalidRequestException e)
			{
				// just return an HTTP error code
				try
				{
					// After sendError the response is committed, so the request counts as handled.
					res.sendError(BAD_REQUEST, e.getMessage());
					forwarded = true;
				} // end try
				catch (IOException ioe)
				{
					throw new ServletException("Exception occured while sending a " + BAD_REQUEST + " error to the requester.", ioe);
				} // end catch
			} // end catch
			catch (WebADEException e)
			{
				throw new ServletException("Exception occured while checking current user's session.", e);
			} // end catch

			if (!forwarded)
			{
				// now; if we actually have a user session then let's proceed to ensure
				// they've logged into a company, and validate / accept any electronic agreements.
				WebADEUserPermissions user = retrieveCurrentUserPermissions(req);
				// This is null only when neither user permissions nor public permissions could be
				// loaded.
				if (user != null)
				{
					// check to see if we have selected a default organization for the user yet
					forwarded = checkUserDefaultOrganization(context, req, res, appPreferences);

					// if the user is not anonymous, we handle the electronic agreement page
					if (!forwarded && !isAnonymousRemoteUser(req))
					{
						try
						{
							// Agreements are recorded against credentials, so anonymous users are
							// never asked to accept them.
							forwarded = checkUserAgreements(context, req, res, appPreferences);
						} // end try
						catch (WebADEException e)
						{
							throw new ServletException(e);
						} // end catch
					} // end if
				} // end if
			} // end if
		} // end if

		return !forwarded;
	} // end method

	/**
	 * Clears out the current user credentials held in the WebADESecurityManager.
	 */
	private static void clearCurrentUser()
	{
		// All three values are cleared before this request's user is identified, so nothing left
		// from an earlier request is seen until checkCurrentUserSession sets them again.
		WebADESecurityManager manager = WebADESecurityManager.getWebADESecurityManager();

		manager.setCurrentUserCredentials(null);
		manager.setCurrentUserPermissions(null);
		manager.setCurrentUserInfo(null);
	} // end method

	// Postprocess request method

	public static void postprocessRequest(ServletContext context, HttpServletRequest req, HttpServletResponse res)
	                       throws ServletException
	{
                StackTraceElement[] stack;
                Class PERMITTED_POSTPROCESS_CLASSES[] =
                        new Class[] {WebADEFilter.class, WebADEActionServlet.class};
                boolean result;
                WebADESecurityManager manager;

                // only the permitted controller classes may successfully call this method
                stack = new Throwable().getStackTrace();

                // stack[0] is this method, because the Throwable is created here. The check
                // decides from the calling frames whether a permitted class is the caller.
                result = SecurityUtils.checkStackCallAccess(stack, PERMITTED_POSTPROCESS_CLASSES);

                if (!result)
                {
                        // stack[1] is the direct caller of postprocessRequest, which is named in
                        // the error.
                        throw new ServletException("Calling class '" + stack[1].getClassName() + "' is not an instance of a class that is " +
                                                                           "authorized to call this method.");
                } // end if

                // clean up WebADE singletons, now that we've finished processing the request
                manager = WebADESecurityManager.getWebADESecurityManager();

                // Only the permissions and info are cleared here. The credentials are cleared at
                // the start of the next preprocessRequest.
                manager.setCurrentUserPermissions(null);
                manager.setCurrentUserInfo(null);

	} // end method


	// get current user ---------------------------------------------------------

	/**
	 * Retrieve the current user object stored in the session.
	 *
         * @param session The HTTP session from which to retrieve the current user.
         * @return The current user or null if there is no session or no user in this session.
         * @deprecated You should retrieve the WebADEPermissions for JSPs or WebADEPermissions and WebADEUserInfo for components instead of the User object.
         * @see #getCurrentUserPermissions(HttpSession), #getCurrentUserInfo(HttpSession), #getCurrentUserPermissions(HttpServletRequest), #getCurrentUserInfo(HttpServletRequest)
         */
	public static User getCurrentUser(HttpSession session)
	{
		User currentUser = null;

		// get the user if we have a session
		if (session != null)
		{
			currentUser = (User) session.getAttribute(WEBADE_USER);

			if (currentUser != null)
			{
				log.trace("[deprecated] Returning session user object for user " + currentUser.getUserId() + ".");
			} // end if
			else
			{
				log.trace("[deprecated] Returning session null user object.");
			} // end else
		} // end if

		return currentUser;
	} // end getCurrentUser() method

	/**
         * Retrieve the current user object stored in the session.  If it could not be
	 * found; try to retrieve it from the request.  This method will not count on the
         * session existing (i.e. we may be in the middle of the
	 * processing of the request, so the session may not be fully initialized yet).
	 *
         * @param req The HTTP request from which to retrieve the current user.
         * @return The current user or null if there is no user in this request.
         * @deprecated You should retrieve the WebADEPermissions for JSPs or WebADEPermissions and WebADEUserInfo for components instead of the User object.
         * @see #getCurrentUserPermissions(HttpSession), #getCurrentUserInfo(HttpSession), #getCurrentUserPermissions(HttpServletRequest), #getCurrentUserInfo(HttpServletRequest)
	 */
	public static User getCurrentUser(HttpServletRequest req)
	{
		User currentUser = null;

		// get the session if we can without creating it.  Some JSPs can be configured to always start a session,
		// but other JSPs cannot.  If the JSP cannot then we will not get the session; we might get the request
		// user object instead.
		HttpSession session = req.getSession(false);

		// first check for this in the session
		currentUser = getCurrentUser(session);

		// second, check for the user in the request
		if (currentUser == null)
		{
			currentUser = (User) req.getAttribute(WEBADE_USER);

			if (currentUser != null)
			{
				log.trace("[deprecated] Returning request user object for user " + currentUser.getUserId() + ".");
			} // end if
			else
			{
				log.trace("[deprecated] Returning request null user object.");
			} // end else
		} // end if

		return currentUser;
	} // end method

        /**
         * Retrieve the current user permissions object stored in the session.
         *
         * @param session The HTTP session from which to retrieve the current user permissions.
         * @return The current user permissions or null if there are no user permissions loaded into this
         *         session.  If a filter did not preprocess the incoming request to set these values or
         *         if the session is invalid/expired then this method will return null.
         */
        public static WebADECurrentUserPermissions getCurrentUserPermissions(HttpSession session)
        {
                WebADECurrentUserPermissions currentUser = null;

                // retrieve the current user's permissions
                currentUser = retrieveCurrentUserPermissions(session);

                if (currentUser != null)
                {
                        log.trace("Returning session user permissions for user " + currentUser.getUserCredentials() + ".");
                } // end if
                else
                {
                        log.warn("Returning session null user permissions.  The WebADE Filter may not be " +
                                         "pre-processing the requests.");
                } // end else

                return currentUser;
        } // end method

	/**
	 * Retrieve the current user permissions object stored in the session, or in the request if the
	 * session holds none.  This method will not count on the session existing (i.e. we may be in the
	 * middle of the processing of the request, so the session may not be fully initialized yet).
	 *
         * @param req The HTTP request from which to retrieve the current user permissions.
         * @return The current user permissions or null if there are no user permissions loaded into this
         *         request.  If a filter did not preprocess the incoming request to set these values or
         *         if the session is invalid/expired then this method will return null.
	 */
        public static WebADECurrentUserPermissions getCurrentUserPermissions(HttpServletRequest req)
	{
                WebADECurrentUserPermissions currentUser = null;

		// first check the session for user permissions
                currentUser = retrieveCurrentUserPermissions(req);

                if (currentUser != null)
		{
                        log.trace("Returning request user permissions for user " +
                                          currentUser.getUserCredentials() + ".");
		} // end if
		else
		{
                        log.warn("Returning request null user permissions.  The WebADE Filter may not be " +
                                         "pre-processing the requests.");
		} // end else

                return currentUser;
	} // end method

        /**
         * Retrieve the current user info object stored in the session.
         *
         * @param session The HTTP session from which to retrieve the current user info.
         * @return The current user info or null if there are no user info values loaded into this
         *         session.  If a filter did not preprocess the incoming request to set these values or
         *         if the session is invalid/expired then this method will return null.
         */
        public static WebADEUserInfo getCurrentUserInfo(HttpSession session)
        {
                WebADEUserInfo currentUser = null;

                // retrieve the current user's info
                currentUser = retrieveCurrentUserInfo(session);

                if (currentUser != null)
                {
                        log.trace("Returning session user info for user " + currentUser.getUserCredentials() + ".");
                } // end if
                else
                {
                        log.trace("Returning session null user info.");
                } // end else

                return currentUser;
        } // end method

        /**
         * Retrieve the current user info object stored in the session, or in the request if the
         * session holds none.  This method will not count on the session existing (i.e. we may be
         * in the middle of the processing of the request, so the session may not be fully initialized yet).
         *
         * @param req The HTTP request from which to retrieve the current user info.
         * @return The current user info or null if there are no user info values loaded into this
         *         session.  If a filter did not preprocess the incoming request to set these values or
         *         if the session is invalid/expired then this method will return null.
         */
        public static WebADEUserInfo getCurrentUserInfo(HttpServletRequest req)
        {
                WebADEUserInfo currentUser = null;

                // first check the session for user info
                currentUser = retrieveCurrentUserInfo(req);

                if (currentUser != null)
                {
                        log.trace("Returning request user info for user " + currentUser.getUserCredentials() + ".");
                } // end if
                else
                {
                        log.trace("Returning request null user info.");
                } // end else

                return currentUser;
        } // end getCurrentUserInfo()

	/**
	 * This method will reload the user object.  This object will be the current user object
	 * in session.  If you intend to store a user object into a request or elsewhere then you must reload
	 * the current user object with this method, retrieve it from here and then set the attribute as necessary.
         * You should call getCurrentUser() to get the current user from the session, or from the request; depending
         * on where they are in the processing of a request.
	 */
        public static User reloadCurrentUser(HttpServletRequest req)
		throws WebADEException
	{
		// get the application object
		Application app = getApplication(req.getSession().getServletContext());

		// get the user's credentials
		UserCredentials creds = getCurrentUserCredentials();

		// set the user info for this user
		log.debug("[deprecated] Reloading session user object for user " + creds + ".");

		// set all of these users to be the current user
		setCurrentUserInfo(app, req, creds);
		// Order matters here. setCurrentUser reads the info and permissions that the two calls
		// above store.
		setCurrentUserPermissions(app, req, creds);
		setCurrentUser(app, req);

		// return the user from the session or the request
		return HttpRequestUtils.getCurrentUser(req);
	} // end reloadCurrentUser() method

	/**
	 * This method will reload the user permissions.  This will most likely never
	 * be used by a developer, but exists only for debugging / testing purposes.
	 */
        public static WebADECurrentUserPermissions reloadCurrentUserPermissions(HttpServletRequest req)
		 throws WebADEException
	{
		// get the user's credentials
		UserCredentials creds = getCurrentUserCredentials();

		// set the user info for this user
		log.debug("Reloading session user permissions for user " + creds + ".");

		setCurrentUserPermissions(HttpRequestUtils.getApplication(req.getSession().getServletContext()), req, creds);

		return HttpRequestUtils.getCurrentUserPermissions(req);
	} // end reloadCurrentUserPermissions() method

	/**
	 * This method will reload the user info.  This will most likely never be used by a
	 * developer but exists only for debugging / testing purposes.
	 */
        public static WebADEUserInfo reloadCurrentUserInfo(HttpServletRequest req)
		 throws WebADEException
	{
		// get the user's credentials
		UserCredentials creds = getCurrentUserCredentials();

		// set the user info for this user
		log.debug("Reloading session user info for user " + creds + ".");

		setCurrentUserInfo(HttpRequestUtils.getApplication(req.getSession().getServletContext()), req, creds);

		return HttpRequestUtils.getCurrentUserInfo(req);
	} // end reloadCurrentUserInfo() method

	/**
	 * Determine if the current remote user is anonymous.
         *
         * @param req The HTTP request from which to determine if the user was anonymous.
         * @return True if the user is an anonymous remote user.
	 */
	public static boolean isAnonymousRemoteUser(HttpServletRequest req)
	{
		// A user is treated as anonymous unless shown to be authenticated.
		boolean isAnonymous = true;

		// get the current user permissions
		WebADECurrentUserPermissions permissions = retrieveCurrentUserPermissions(req);

		if (permissions != null)
		{
			// simply check the permissions
			isAnonymous = !permissions.isUserAuthenticated();
		} // end if
		else
		{
			// if there are no permissions then we will try and identify the user individually
			try
			{
				// Before any permissions are stored, the headers decide. Partial headers count as
				// anonymous.
				UserCredentials credentials = parseCurrentUserCredentials(req);
				isAnonymous = UserCredentials.areUnauthenticated(credentials);
			} // end try
			catch (InvalidRequestException e)
			{
				isAnonymous = true;
			}
		} // end else

		return isAnonymous;
	} // end isAnonymousRemoteUser() method

	// getApplication method

	/**
	 * Side effects:  No side effects.
         *
         * @param context The servlet context from which to retrieve the application.
         * @return The application object.
	 */
	public static Application getApplication(ServletContext context)
	{
		// Returns null until the application has been initialized. checkInitializationError relies
		// on that.
		return (Application) context.getAttribute(WEBADE_APPLICATION);
	} // end getApplication() method

	// isInSession method

	/**
	 * Side effects:  No side effects.
         *
         * @param req The HTTP request from which to determine if it belonged to a session.
         * @return True if this request was part of a session.
	 */
	protected static boolean isInSession(HttpServletRequest req)
    {
		return (req.getSession(false) != null);
	} // end isInSession() method

	// checkInitializationError

	/**
	 * Writes an error page to the response if the WebADE could not be initialized.
	 */
	private static boolean checkInitializationError(ServletContext context, HttpServletRequest req, HttpServletResponse res)
	                       throws ServletException
	{
		boolean forwarded = false;

		Application app = getApplication(context);

		// check to see if webade could not properly be initialized

		boolean isDisabled = false;

		String defaultPage = null;

		// A recorded initialization failure takes precedence over the missing singleton, so its
		// error message is the one logged.
		if (WebAppInitializationUtils.hasInitializationFailed())
		{
			log.fatal("Cannot process user request because WebADE failed initialization, due to error:" + WebAppInitializationUtils.getInitializationErrorMessage());

			isDisabled = true;
		} // end if
		else if (app == null)
		{
			log.fatal("WebADE is not initialized.  The Application singleton is not in the servlet context.  The WebADE Servlet " +
				"Context Listener configuration may be missing from the web.xml file.");

			isDisabled = true;
		} // end else-if

		// Either case writes the built-in error page, and the response is closed by
		// writeDefaultPageToStream.
		if (isDisabled)
		{
			defaultPage = DefaultHtmlPageWriter.writeInitializationErrorPage();
			forwarded = writeDefaultPageToStream(defaultPage, res);
		} // end if

		return forwarded;
	} // end checkInitializationError() method

	private static boolean checkApplicationEnabled(ServletContext context, HttpServletRequest req, HttpServletResponse res, Preferences appPreferences)
	                       throws ServletException
	{
		boolean forwarded = false;

		Application app = getApplication(context);

		String page;

		// This page should check to see if the application has been disabled and present the user with the correct
		// message page.  This forwarding should be skipped if this preference has not been set.

		// get the preference setting for this request
		String flagString = getPreferenceValue("webade-application-check-for-disabled-flag", appPreferences);

		// Boolean.valueOf is true only for "true", ignoring case. An absent preference, several
		// values, or any other text all disable the check.
		boolean shouldCheck = (flagString == null ? false : Boolean.valueOf(flagString).booleanValue());

		// check to see if the application is disabled
		boolean errorOnDisabledCheck = false;

		boolean isDisabled;
		try
		{
			// app.isDisabled() runs even when checking is off. Its result matters only when
			// shouldCheck is true.
			isDisabled = app.isDisabled();
		} // end try
		catch (WebADEException e)
		{
			log.error("An error occured while checking to see if the application is disabled.", e);

			// assume it's disabled
			isDisabled = true;

			// When the disabled state cannot be read, the application is treated as disabled. The
			// built-in page is then told that an error occurred.
			errorOnDisabledCheck = true;
		} // end catch

		// present the disabled page if checking is enabled and the application is disabled
		if (shouldCheck && isDisabled)
		{
			// get the configured disabled page, if any
			page = getPreferenceValue("webade-application-disabled-page", appPreferences);

			if (page == null)
			{
				String defaultPage = DefaultHtmlPageWriter.writeApplicationDisabledPage(errorOnDisabledCheck);
				forwarded = writeDefaultPageToStream(defaultPage, res);
			} // end if
			else
			{
				// attempt to dispatch to the page
				RequestDispatcher dispatcher = req.getRequestDispatcher(page);

				// If no dispatcher is available for the configured page, nothing is written and
				// forwarded stays false.
				if (dispatcher != null)
				{
					// forward request to the error page
					try
					{
						dispatcher.forward(req, res);

						forwarded = true;
					} // end try
					catch (IOException e)
					{
						throw new ServletException(e.getMessage());
					} // end catch
				} // end if
			} // end else
		} // end if

		return forwarded;
	} // end checkApplicationEnabled() method

	// checkUserDefaultOrganization

	private static boolean checkUserDefaultOrganization(ServletContext context, HttpServletRequest req, HttpServletResponse res, Preferences appPreferences)
	                       throws ServletException
	{
		boolean forwarded = false;

		Application app = getApplication(context);

		// This parameter carries the organization id chosen on the selection page. It is absent on
		// ordinary requests.
		String orgValue = req.getParameter("webade.user.context.switch.value");

		// get the preferences, if none are set then we will do the default offering of all organizations (if the user has more than one)
		// if this value is true, then we will ask the organization simply if at least one organization is set as the user's default
                // company.  If the not default company is found then we will either ask the user to select the default company, or we
                // will go ahead and default to the first company if there is only one organization to which the user belongs.
		String settingString = getPreferenceValue("webade-default-organization-enabled", appPreferences);

		boolean enabledFlag = (settingString == null ? false : Boolean.valueOf(settingString).booleanValue());

		// if this value is true, then we will not ask the user which company to use and will simply use the default
		// company automatically.  If the user does not have a default company setup, then present the page.
		settingString = getPreferenceValue("webade-use-default-organization-enabled", appPreferences);

		boolean useDefaultOrganizationFlag = (settingString == null ? false : Boolean.valueOf(settingString).booleanValue());

		// if this value is set, then only offer the set of the government or non-government organizations to the user if it applies.
		String byOrgParam = getPreferenceValue("webade-default-organization-select-by-organization-type", appPreferences);

		// "all", "government" and "non-government" are the recognized values. Any other value
		// auto-selects nothing, so the selection page is shown.
		if (byOrgParam == null)
			byOrgParam = "all";

		// retrieve the current user permissions object (i.e. the selected organization)
		WebADEUserPermissions user = retrieveCurrentUserPermissions(req);

		// check the user's information to see if an organization has been selected yet.  If not, then either select
		// one automatically or present the organization selection page.
		if (user.getSelectedOrganization() == null && enabledFlag)
		{
			// should we present the organization page to the user
			boolean presentOrganizationPage = true;

			if (orgValue != null)
			{
				// get the organization
				long orgId;
				try
				{
					orgId = Long.parseLong(orgValue);
				} // end try
				catch (NumberFormatException e)
				{
					// not an organization id: no organization matches it, so the page is presented again
					orgId = Long.MIN_VALUE;
				} // end catch
				// The chosen id must be one of the user's own organizations. An id the user does
				// not belong to, or a non-numeric one, selects nothing, and the page is shown
				// again.
				Organization orgs[] = user.getOrganizations();

				// set this on the WebADEUserPermissions object, but also save as a default if the HTTP parameter 'webade.save.as.default.organization'
				// is equal to 'true', so that on the next pass we will have the default company set
				for (int i = 0; i < orgs.length; i++)
				{
					// Null entries are skipped, and the first organization with a matching id is
					// used.
					if (orgs[i] != null && orgs[i].getOrganizationId() == orgId)
					{
						// set this organization as the default, if needed
						try
						{
							// check the "save as default parameter"
							String saveAsDefault = req.getParameter("webade.save.as.default.organization");
							// The choice is saved as the user's default only when the parameter is
							// "true", ignoring case. Otherwise it lasts only for these
							// permissions.
							if (saveAsDefault != null && Boolean.valueOf(saveAsDefault))
								app.setUserDefaultOrganization(user.getUserCredentials(), orgs[i]);

							user.setSelectedOrganization(orgs[i]);

							presentOrganizationPage = false;

							break;
						} // end try
						catch (WebADEException e)
						{
							log.error(e.getMessage());

							throw new ServletException(e.getMessage());
						} // end catch
					} // end if
				} // end for
			} // end if
			else if (useDefaultOrganizationFlag)
			{
				try
				{
					// A stored default may be null. In that case no organization is selected, and
					// the selection page is shown.
					Organization defaultOrg = app.getUserDefaultOrganization(user.getUserCredentials());

					if (defaultOrg != null)
						user.setSelectedOrganization(defaultOrg);

					// if the user does not have a default organization then present the
					// standard selection page.
					if (user.getSelectedOrganization() != null)
						presentOrganizationPage = false;
				} // end try
				catch (WebADEException e)
				{
					log.error(e.getMessage());

					throw new ServletException(e.getMessage());
				} // end catch
			} // end else-if
			else
			{
				// check to see if there is only one organization or government organization, depending on the flag; if so, setup the user's selection
				// automatically and do not bother to offer the organization selection page.  This way, if the user belongs to only one organization,
				// they don't have to have an unesceserry page displayed for them
				if ("all".equals(byOrgParam))
				{
					Organization orgs[] = user.getOrganizations();

					// A user with no organizations gets neither a selection nor the page, so
					// processing continues with no organization selected.
					if (orgs.length == 0)
						presentOrganizationPage = false;
					else if (orgs.length == 1)
					{
						// With exactly one organization, it is selected without asking.
						user.setSelectedOrganization(orgs[0]);

						presentOrganizationPage = false;
					} // end else-if
				} // end if
				else if ("government".equals(byOrgParam))
				{
					Organization orgs[] = user.getGovernmentOrganizations();

					if (orgs.length == 0)
						presentOrganizationPage = false;
					else if (orgs.length == 1)
					{
						user.setSelectedOrganization(orgs[0]);

						presentOrganizationPage = false;
					} // end else-if
				} // end else-if
				else if ("non-government".equals(byOrgParam))
				{
					Organization orgs[] = user.getNonGovernmentOrganizations();

					if (orgs.length == 0)
						presentOrganizationPage = false;
					else if (orgs.length == 1)
					{
						user.setSelectedOrganization(orgs[0]);

						presentOrganizationPage = false;
					} // end else-if
				} // end else-if
			} // end else

			// The user's stored default is looked up only so the page can preselect it. It is not
			// applied here.
			if (presentOrganizationPage)
			{
				// try to get the default organization, which will be used in calculating the default to display in offer page
				try
				{
					Organization defaultOrg = app.getUserDefaultOrganization(user.getUserCredentials());

					// present the organization selection page
					forwarded = presentOrganizationPage(req, res, app, user, defaultOrg, byOrgParam, appPreferences);
				} // end try
				catch (UnsupportedEncodingException e)
				{
					log.error(e.getMessage());

					throw new ServletException(e.getMessage());
				} // end catch
				catch (WebADEException e)
				{
					log.error(e.getMessage());

					throw new ServletException(e.getMessage());
				} // end catch
			} // end if
		} // end if

		return forwarded;
	} // end checkUserDefaultOrganization() method

	private static boolean presentOrganizationPage(HttpServletRequest req, HttpServletResponse res, Application app,
		                                       WebADEUserPermissions user, Organization defaultOrg, String byOrgParam,
						       Preferences appPreferences)
	                       throws UnsupportedEncodingException, ServletException
	{
		boolean forwarded = false;

		// build up the current request url path
		String path = URLEncoder.encode(req.getRequestURI(), "UTF-8");
		// The request URI is URL-encoded so the page can send the user back to it after the
		// choice. For example, /app/x becomes %2Fapp%2Fx.
		req.setAttribute("path", path);

		// the type of organizations to select from: all, government or non-government
		req.setAttribute("webade.user.select.by.organization.type", byOrgParam);

		// add in the current parameters of the request
		Enumeration enumeration = req.getParameterNames();
		// params stays null when the request has no parameters, and the "parameters" attribute is
		// then not set.
		String params = null;
		if (enumeration.hasMoreElements())
		{
			params = "";
			do
			{
				String name = (String)enumeration.nextElement();
				// The selection parameters are left out so the resubmitted request does not carry
				// an old choice back into this check.
				if (!name.equals("webade.user.select.by.organization.type") &&
				    !name.equals("webade.user.context.switch.value") &&
				    !name.equals("webade.save.as.default.organization"))
				{
					String values[] = req.getParameterValues(name);

					for (int x = 0; x < values.length; x++)
					{
						if (params.length() != 0)
							params += "&";

						// Values are joined unencoded, and the whole string is encoded once below.
						// For example, a=1 and b=2 become "a=1&b=2", which encodes to
						// "a%3D1%26b%3D2".
						params += name + "=" + values[x];
					} // end for
				} // end if
			}
			while (enumeration.hasMoreElements());

			params = URLEncoder.encode(params, "UTF-8");
			req.setAttribute("parameters", params);
		} // end if

		// forward to the the correct company page
		String page = null;

		// check to see the preference setting for this request has been set
		page = getPreferenceValue("webade-default-organization-switch-page", appPreferences);

		// With no page configured, the built-in HTML form is written and the response is closed.
		if (page == null)
		{
			// show the default html listing companies
			String formPage = DefaultHtmlPageWriter.writeUserOrganizationPage(user, byOrgParam, path, params, defaultOrg);
			forwarded = writeDefaultPageToStream(formPage, res);
		} // end if
		else
		{
			// a custom company page has been configured
			// set the default company onto the request (easier than going to many lines of code to decide in the JSP if it should be displayed).
			req.setAttribute("webade.user.default.organization", defaultOrg);

			// The custom page is reached by forward with the same request, so the attributes set
			// above are visible to it.
			RequestDispatcher dispatcher = req.getRequestDispatcher(page);

			if (dispatcher != null)
			{
				// forward request to the page
				try
				{
					dispatcher.forward(req, res);

					forwarded = true;
				} // end try
				catch (IOException e)
				{
					throw new ServletException(e.getMessage());
				} // end catch
			} // end if
		} // end else if

		return forwarded;
	} // end presentOrganizationPage() method

	// checkUserAgreements

	private static boolean checkUserAgreements(ServletContext context, HttpServletRequest req, HttpServletResponse res, Preferences appPreferences)
	                       throws WebADEException, ServletException
	{
		boolean forwarded = false;

		Application app = getApplication(context);

		WebADEUserPermissions user = retrieveCurrentUserPermissions(req);

		// get the list of agreements, if any, and then iterate to determine the one we should display to the user
		// If there are no agreements then skip and go right to the action.
		Preference pref = appPreferences.getPreference("app-config", "webade-agreement");

		if (pref != null)
		{
			String agreements[] = pref.getPreferenceValues();

			// The agreements are checked in the order of the preference values.
			if (agreements.length > 0)
			{
				// check to see if there are values in the request that this is a response
				// back from the agreement page about a particular agreement being done
				String agreementId = req.getParameter("webade.user.agreement.id");
				// Both parameters must be present before a response is recorded. A missing
				// indicator leaves the agreement unanswered.
				String agreementIndString = req.getParameter("webade.user.agreement.ind");

				// if the agreement id is not null, then the agreement is being marked as
				// accepted or not accepted by the individual.
				if (agreementId != null && agreementIndString != null)
				{
					// if no problems then we are confirming what kind (accepted or not)
					// of agreement this is
					boolean agreementInd = (Boolean.valueOf(agreementIndString)).booleanValue();

					// record the user's response
					app.setUserAcceptedAgreement(user.getUserCredentials(), agreementId, agreementInd);
				} // end if

				// The first agreement not yet accepted is shown. Once every agreement is accepted,
				// this stays null and processing continues.
				String targetAgreement = null;

				// now check to determine where the agreement status is set for this user
				// if they have never agreed to one or more then return the first one found
				for (int i = 0; i < agreements.length; i++)
				{
					boolean agreed =  app.hasUserAcceptedAgreement(user.getUserCredentials(), agreements[i]);

					if (!agreed)
					{
						targetAgreement = agreements[i];

						break;
					} // end if
				} // end for

				if (targetAgreement != null)
				{
					// get the agreement object that is the target agreement
					ElectronicAgreement agreement = app.getElectronicAgreement(targetAgreement);

					// check if we could not find the agreement
					if (agreement == null)
					{
						try
						{
							// just return an HTTP error code
							String message =
								"Internal WebADE error: Could not locate user agreement '" + targetAgreement + "'. " +
								"Please contact the ministry for assistance.";
							log.error(message);
							// A configured agreement with no matching ElectronicAgreement is
							// answered with a 400 and ends the request.
							res.sendError(BAD_REQUEST, message);
							forwarded = true;

							return forwarded;
						} // end try
						catch (IOException ioe)
						{
							throw new ServletException("Exception occured while sending a " + BAD_REQUEST + " error to the requester.", ioe);
						} // end catch
					} // end if

					// if we found an agreement then display it to the user

					try
					{
						// forwarded is still false here. presentAgreementPage returns true once a
						// page is written or forwarded to.
						forwarded = presentAgreementPage(forwarded, req, res, agreement, appPreferences);
					} // end try
					catch (UnsupportedEncodingException e)
					{
						throw new ServletException(e.getMessage());
					} // end catch
				} // end if
			} // end if
		} // end if

		return forwarded;
	} // end checkUserAgreements() method

	/**
	 * The incoming forwarded value is returned unchanged when no dispatcher is found for the
	 * configured page.
	 */
	private static boolean presentAgreementPage(boolean forwarded, HttpServletRequest req, HttpServletResponse res, ElectronicAgreement agreement, Preferences appPreferences)
	                       throws WebADEException, UnsupportedEncodingException, ServletException
	{
		// if we found an agreement then display it to the user
		req.setAttribute("webade.user.agreement.id", agreement.getAgreementName());
		req.setAttribute("webade.agreement.text", agreement.getAgreementText());

		// build up the current request url
		String path = URLEncoder.encode(req.getRequestURI(), "UTF-8");
		req.setAttribute("path", path);

		// add in the current parameters of the request
		Enumeration enumeration = req.getParameterNames();
		String params = null;
		if (enumeration.hasMoreElements())
		{
			params = "";
			do
			{
				String name = (String)enumeration.nextElement();
				// The agreement answer parameters are left out, so the resubmitted request does
				// not record the answer twice.
				if (!name.equals("webade.user.agreement.id") &&
				    !name.equals("webade.user.agreement.ind"))
				{
					String values[] = req.getParameterValues(name);

					for (int x = 0; x < values.length; x++)
					{
						if (params.length() != 0)
							params += "&";

						params += name + "=" + values[x];
					} // end for
				} // end if
			}
			while (enumeration.hasMoreElements());

			// The joined string is encoded once. For example, q=x becomes "q%3Dx".
			params = URLEncoder.encode(params, "UTF-8");
			req.setAttribute("parameters", params);
		} // end if

		// get the name of the page used to present the agreements to the user
		String page = getPreferenceValue("webade-agreement-page", appPreferences);

		if (page == null)
		{
			// show the default html agreement page
			String formPage = DefaultHtmlPageWriter.writeUserAgreementPage(agreement.getAgreementName(), agreement.getAgreementText(), path, params);
			forwarded = writeDefaultPageToStream(formPage, res);
		} // end if
		else
		{
			// attempt to dispatch to the page
			RequestDispatcher dispatcher = req.getRequestDispatcher(page);

			if (dispatcher != null)
			{
				// forward request to the page
				try
				{
					dispatcher.forward(req, res);

					forwarded = true;
				} // end try
				catch (IOException e)
				{
					throw new ServletException(e.getMessage());
				} // end catch
			} // end if
		} // end else

		return forwarded;

	} // end presentAgreementPage() method

	/**
	 * Returns null when the preference is absent and also when it has more than one value. For
	 * example, {"true"} gives "true", while {"a","b"} gives null.
	 */
	private static String getPreferenceValue(String prefName, Preferences prefs)
	{
		String value = null;

		Preference pref = prefs.getPreference("app-config", prefName);

		if (pref == null || pref.getPreferenceValues().length != 1)
			value = null;
		else
			value = pref.getPreferenceValues()[0];

		return value;
	} // end getPreferenceValue() method

	/**
	 * Returns true unless an IOException occurs. The output stream is closed on return, so callers
	 * must stop processing after a true result.
	 */
	private static boolean writeDefaultPageToStream(String defaultPage, HttpServletResponse res)
	                       throws ServletException
	{
		boolean forwarded = false;

		try
		{
			OutputStream out = res.getOutputStream();

			// interpret the html string as text in the proper charset
			res.setContentType("text/html; charset=UTF-8");

			InputStream in = new ByteArrayInputStream(defaultPage.getBytes());

			if (in != null)
			{
				byte[] bytes = new byte[100000];
				int bytesRead = 0;

				// copy the page into the response
				while ((bytesRead = in.read(bytes)) > 0)
				{
					out.write(bytes, 0, bytesRead);
				} // end while

				in.close();

				// Be sure that the output stream is emptied and closed
				out.flush();
				// Closing the stream commits the response, and nothing more can be written to it.
				out.close();

				forwarded = true;
			} // end if
		} // end try
		catch (IOException e)
		{
			throw new ServletException(e.getMessage());
		} // end catch

		return forwarded;
	} // end writeDefaultPageToStream

	// current user methods --------------------------------------------------------

	/**
	 * <p>Method which builds the current user's user object (of the class User) from the current
	 * user permissions and info, and stores it in the session (if one exists) and the request.</p>
	 *
	 * <p>If the user is not authenticated then an anonymous user will be returned.</p>
	 *
	 * @param app The application object to which this user belongs.
	 * @param req The HTTP servlet request object.
	 * @return The current user object that is stored in the session.
	 * @throws WebADEException If an error occurs while retrieving the user's object.
	 */
	private static User setCurrentUser(Application app, HttpServletRequest req)
	              throws WebADEException
	{
		WebADEUserPermissions permissions = retrieveCurrentUserPermissions(req);
		WebADEUserInfo info = retrieveCurrentUserInfo(req);
		UserCredentials credentials = getCurrentUserCredentials();

		User user;

		// Only authenticated permissions produce an EUser. Missing or unauthenticated permissions
		// yield the application's anonymous user.
		if (permissions != null && !UserCredentials.areUnauthenticated(permissions.getUserCredentials()))
		{
			// if we have no credentials then we will build them from the anonymous user
			if (credentials == null)
			{
				// set up an initial user credentials object
				User anonUser = app.getAnonymousUser();
				// With no credentials in the security manager, credentials are built from the
				// anonymous user's GUID, type and id. The info is then looked up for those
				// credentials.
				credentials = new UserCredentials();
				credentials.setUserGuid(new GUID(anonUser.getGuid()));
				credentials.setUserTypeCode(UserTypeCode.getUserTypeCode(anonUser.getUserType()));

				// get the account and source directory from the result
				String id = anonUser.getUserId();

				String sourceDir = WebADEUtils.extractSourceDirectory(id);
				String account = WebADEUtils.extractAccountName(id);

				credentials.setAccountName(account);
				credentials.setSourceDirectory(sourceDir);

				info = app.getWebADEUserInfo(credentials);
			} // end if

			user = new EUser(credentials, permissions, info);
		} // end if
		else
		{
			user = app.getAnonymousUser();
		} // end else

		// attempt to set the current user in the session
		HttpSession sess = req.getSession(false);
		if (sess != null)
		{
        		// The session copy is what getCurrentUser(HttpSession) reads. The request copy
        		// below covers requests that have no session.
        		sess.setAttribute(WEBADE_USER, user);
		} // end if

		// also store this user in the request, in case the session is not available for this request
		req.setAttribute(WEBADE_USER, user);

		return user;
	} // end method

	private static WebADECurrentUserPermissions setCurrentUserPermissions(Application app, HttpServletRequest req, UserCredentials creds)
		      throws WebADEException
	{
		log.trace("> setCurrentUserPermissions('" + creds + "')");

		// The previous permissions are read before they are overwritten, so the organization
		// selected earlier in the session can be carried over to the new object.
		WebADECurrentUserPermissions currentUser = retrieveCurrentUserPermissions(req);

		WebADECurrentUserPermissions user = null;

		// validate the credentials
		if (areValid(creds))
		{
			// force reload the user permissions
			WebADEUserPermissions permissions = app.getWebADEUserPermissions(creds, true);
			// The true argument forces a reload instead of reusing earlier loaded permissions, so
			// a logon or logoff takes effect in the same request.
			if (permissions != null)
				user = new DefaultWebADECurrentUserPermissions(permissions, areValid(creds), areValid(permissions.getUserCredentials()));
		} // end if

		// check to see if no user could be found
		if (user == null)
		{
			if (areValid(creds))
				log.info("User '" + creds + "' not found.  Defaulting to the public permissions.");
			else
				log.info("No user id found for this session.  Defaulting to the public permissions.");

			// need to default to public user
			WebADEUserPermissions permissions = app.getPublicWebADEPermissions();
			// If the public permissions are also null, null is stored, and preprocessRequest then
			// skips the organization and agreement checks.
			if (permissions != null)
				user = new DefaultWebADECurrentUserPermissions(permissions, areValid(creds), false);
		} // end if

		// The earlier selection is kept only if the user still belongs to that organization.
		// Otherwise the new object starts with no selection, and the organization check runs
		// again.
		if (user != null && currentUser != null && currentUser.getSelectedOrganization() != null)
		{
			// transfer over the selected organization
			if (user.isUserInOrganization(currentUser.getSelectedOrganization()))
				user.setSelectedOrganization(currentUser.getSelectedOrganization());
		} // end if

		// attempt to set this in the session
		HttpSession sess = req.getSession(false);

		// add the permissions object to the session if one exists
		if (sess != null)
		{
			if (user != null)
				log.debug("Setting session user permissions for user '" + user.getUserCredentials() + "'.");
			else
				log.debug("Setting null session user permissions for user '" + creds + "'.");

                        log.debug("setting session CurrentUserPermissions('" + user + "')");

                        // A null user is stored too. This replaces any permissions left in the
                        // session by the previous user.
                        sess.setAttribute(CURRENT_WEBADE_USER_PERMISSIONS, user);
		} // end if
		else if (user != null)
			log.debug("Setting request user permissions for user '" + user.getUserCredentials() + "'.");
		else
			log.debug("Setting null request user permissions for user '" + creds + "'.");

		// always set this in the request, in case the session is not available for this request
		log.debug("setting request CurrentUserPermissions('" + user + "')");

                // The request copy lets retrieveCurrentUserPermissions find the permissions when
                // there is no session.
                req.setAttribute(CURRENT_WEBADE_USER_PERMISSIONS, user);

		log.trace("< setCurrentUserPermissions('" + creds + "')");

		return user;
	} // end method

	/**
	 * Null credentials and unauthenticated credentials are both treated as invalid.
	 */
	private static boolean areValid(UserCredentials creds)
	{
		return (creds != null && !UserCredentials.areUnauthenticated(creds));
	} // end areValid() method

	private static WebADEUserInfo setCurrentUserInfo(Application app, HttpServletRequest req, UserCredentials creds)
		      throws WebADEException
	{
		log.trace("> setCurrentUserInfo('" + creds + "')");

		WebADEUserInfo user = null;

		// validate the credentials
		if (areValid(creds))
		{
			// force reload the user info
			user = app.getWebADEUserInfo(creds, true);
		} // end if

		// check to see if no user could be found
		if (user == null)
		{
			// When no info is found, the session entry is removed so the previous user's info is
			// not returned. Any request attribute is left as it was.
			if (areValid(creds))
				log.warn("User '" + creds + "' not found.");
			else
				log.warn("No user id found for this session.");

			// drop the info of the session's previous user (i.e. after a logoff)
			if (req.getSession(false) != null)
				req.getSession(false).removeAttribute(CURRENT_WEBADE_USER_INFO);
		} // end if
		else
		{
			// attempt to set this in the session
			HttpSession sess = req.getSession(false);

			// add the user info object to the session if one exists
			if (sess != null)
			{
				if (user != null)
					log.debug("Setting session user info for user '" + user.getUserCredentials() + "'.");
				else
					log.debug("Setting null session user info for user '" + creds + "'.");

				// The info is stored in the session only when one exists, but always in the
				// request.
				sess.setAttribute(CURRENT_WEBADE_USER_INFO, user);
			} // end if
			else if (user != null)
				log.debug("Setting session user info for user '" + user.getUserCredentials() + "'.");
			else
				log.debug("Setting null session user info for user '" + creds + "'.");

			// always set this in the request, in case the session is not available for this request
			req.setAttribute(CURRENT_WEBADE_USER_INFO, user);
		} // end else

		log.trace("< setCurrentUserInfo('" + user + "')");

		return user;
	} // end method

	//session manager methods -------------------------------------------------------------

	private static void checkCurrentUserSession(Application app, HttpServletRequest req)
	                    throws WebADEException, InvalidRequestException
	{
			// determine if the user in the session has the same user name as the user from the request
			// if all is well then this will complete 'quietly'
			WebADECurrentUserPermissions user = retrieveCurrentUserPermissions(req);
			// True only when the credentials parsed from the headers merge with those already
			// stored. In that case nothing is reloaded for this request.
			boolean userLoadedAndVerified = verifyRequestUserCredentials(req, user);

			if (userLoadedAndVerified)
			{
				log.trace("User " + user.getUserCredentials() + " already loaded in session.");
			} // end if
			else
			{
				// retrieve the user credentials
				UserCredentials creds = parseCurrentUserCredentials(req);

				if (creds != null)
				{
					log.debug("Initializing session user objects for user " + creds + ".");
					// The parsed credentials go to the security manager before any lookup. They
					// are replaced below by the credentials the loaded info or permissions carry.
					WebADESecurityManager.getWebADESecurityManager().setCurrentUserCredentials(creds);

					// this may load a new user id just from the GUID and/or may have failed due to guest user id being used
					WebADEUserInfo info = setCurrentUserInfo(app, req, creds);

					// check that the correct user has been loaded
					if (info != null)
					{
						// The loaded info's credentials replace the parsed ones, so the security
						// manager and the steps after this hold the user as loaded rather than as
						// sent in the headers.
						creds = info.getUserCredentials();
						WebADESecurityManager.getWebADESecurityManager().setCurrentUserCredentials(creds);
					} // end if
					else
					{
						log.error("Could not load user info for current user '" + creds + "'.  " +
							"Verify that a user provider is configured that can load " +
							"this user's information for the WebADE.");
					} // end else

					// this, too, may load a new user id
					WebADECurrentUserPermissions perms = setCurrentUserPermissions(app, req, creds);

					// this may have change the credentials
					if (info == null && perms != null)
					{
						// This runs only when no info was loaded. The permissions' credentials
						// then become the current credentials, which may be the public user's.
						creds = perms.getUserCredentials();
						WebADESecurityManager.getWebADESecurityManager().setCurrentUserCredentials(creds);
					} // end if

					// This must come after both setCurrentUserInfo and setCurrentUserPermissions,
					// because setCurrentUser builds the User from the values they stored.
					setCurrentUser(app, req);
				} // end if
				else
				{
					log.debug("Initializing anonymous session user objects.");
					// setup the user as being anonymous so that the object won't stay null and return non-
					// secured information
					creds = UserCredentials.UNAUTHENTICATED_USER_CREDENTIALS;
					WebADESecurityManager.getWebADESecurityManager().setCurrentUserCredentials(creds);

					setCurrentUserPermissions(app, req, creds);
					setCurrentUser(app, req);
				} // end else
			} // end else

		// The credentials, permissions and info are always re-read from the session or request
		// here, so the security manager holds exactly what is stored, whichever branch ran above.
		// If no permissions are stored, the credentials are set to null.
		user = retrieveCurrentUserPermissions(req);
		// always set the security manager credentials and check to see if they have the users correct credentials
		WebADESecurityManager.getWebADESecurityManager().setCurrentUserCredentials(user == null ? null : user.getUserCredentials());
		WebADESecurityManager.getWebADESecurityManager().setCurrentUserPermissions(user);
		WebADESecurityManager.getWebADESecurityManager().setCurrentUserInfo(retrieveCurrentUserInfo(req));
	} // end checkCurrentUserSession() method

	/**
	 * A null user makes user.getUserCredentials() throw, and credentials that mergeCredentials
	 * refuses also throw. Both count as a mismatch and cause a full reload. An
	 * InvalidRequestException from parsing is not a RuntimeException, so it propagates to the
	 * caller instead.
	 */
	private static boolean verifyRequestUserCredentials(HttpServletRequest req, WebADECurrentUserPermissions user)
	                       throws InvalidRequestException
	{
		boolean userCredsMatch = false;

		try
		{
			UserCredentials creds = parseCurrentUserCredentials(req);

			// simply merge the two credentials together.  If they do not match then an exception will flow from this.
			creds.mergeCredentials(user.getUserCredentials());

			userCredsMatch = true;
		} // end if
		catch (RuntimeException e)
		{
			userCredsMatch = false;
		} // end catch

		return userCredsMatch;
	} // end verifyRequestUserCredentials() method

	private static UserCredentials parseCurrentUserCredentials(HttpServletRequest req)
	                              throws InvalidRequestException
	{
		UserCredentials creds = null;

		String userTypeHeader = req.getHeader(NETEGRITY_USERTYPE);
		String userHeader = req.getHeader(NETEGRITY_USER);
		String userGUID = req.getHeader(NETEGRITY_USER_GUID);

		// validate that if one header is missing then ALL are missing
		validateNetegrityHeaders(userTypeHeader, userHeader, userGUID);

		// get the user from netegrity headers, if they exist
		String userName;

		// check for the SM_UNIVERSALID attribute (internal or partner is logged in)
		if (userTypeHeader != null && userHeader != null)
		{
                        // The header branch wins over getRemoteUser(), so when the headers are
                        // present a container-authenticated name is ignored.
                        userName = userHeader;
                        log.debug("Netegrity " + userTypeHeader + " user found: " + userHeader);
		} // end if
		else
		{
			// get the remote user from the request
                        userName = req.getRemoteUser();

                        // Without headers or a remote user, userName stays null and the
                        // unauthenticated credentials are returned below.
                        if (userName != null)
                        {
                                log.debug("Remote user found: " + userName);
                        } // end if
		} // end else

		// if the remote user is null, then we have an anonymous user
		if (userName != null)
		{
			creds = new UserCredentials();

			// get the source directory and the account name from the user id
			String accountName = WebADEUtils.extractAccountName(userName);
			String sourceDirectory = WebADEUtils.extractSourceDirectory(userName);

			creds.setAccountName(accountName);
			// The account name is always set, but the source directory is set only when the user
			// id contains one.
			if (sourceDirectory != null)
				creds.setSourceDirectory(sourceDirectory);

			// A type value other than NETEGRITY_INTERNAL, NETEGRITY_BUSINESS or
			// NETEGRITY_INDIVIDUAL leaves the user type code unset.
			if (userTypeHeader != null)
			{
				if (NETEGRITY_INTERNAL.equals(userTypeHeader))
					creds.setUserTypeCode(UserTypeCode.GOVERNMENT);
				else if (NETEGRITY_BUSINESS.equals(userTypeHeader))
					creds.setUserTypeCode(UserTypeCode.BUSINESS_PARTNER);
				else if (NETEGRITY_INDIVIDUAL.equals(userTypeHeader))
					creds.setUserTypeCode(UserTypeCode.INDIVIDUAL);
			} // end if

			if (userGUID != null)
			{
				GUID guid = new GUID(userGUID);
				creds.setUserGuid(guid);
			} // end if
		} // end if
		else
		{
			// No user name means the shared unauthenticated credentials, so the result is never
			// null.
			creds = UserCredentials.UNAUTHENTICATED_USER_CREDENTIALS;
		} // end else

		return creds;
	} // end parseCurrentUserCredentials() method

        /**
         * Checks that the Netegrity headers are either all present or all missing.  If only some of them
         * are present then the request is invalid.
         *
         * @param userTypeHeader The string value representing the netegrity attribute 'SMGOV_USERTYPE'.
         * @param userHeader The string value representing the netegrity attribute 'SM_UNIVERSALID'.
         * @param userGUID The string value representing the netegrity attribute 'SMGOV_USERGUID'.
         * @throws InvalidRequestException If some but not all of the Netegrity headers are present.
         */
	private static void validateNetegrityHeaders(String userTypeHeader, String userHeader, String userGUID)
	                    throws InvalidRequestException
	{
		// check to see if they are all null, which is valid since this will occur for any anonymous user.
		boolean allNull = (userTypeHeader == null && userHeader == null && userGUID == null);

		// No headers at all is the normal case for an anonymous or container-authenticated user.
		if (allNull)
		{
			log.debug("No Netegrity attributes found in request headers.");

			return;
		} // end if

		// check to see if any of them are missing
		boolean headersMissing = (userTypeHeader == null || userHeader == null || userGUID == null);

		// This point is reached only with a partial set of headers. That is rejected as an invalid
		// request, and preprocessRequest answers it with a 400.
		if (headersMissing)
		{
			// The missing names are joined with ", ". For example, with the type and GUID headers
			// absent, the message lists "SMGOV_USERTYPE, SMGOV_USERGUID".
			String missingHeaders = "";

                        if (userTypeHeader == null)
			{
				log.fatal("Missing Netegrity header from request: " + NETEGRITY_USERTYPE);
				missingHeaders += NETEGRITY_USERTYPE;
			} // end if

			if (userHeader == null)
			{
				log.fatal("Missing Netegrity header from request: " + NETEGRITY_USER);
                                if (missingHeaders.length() > 0)
                                        missingHeaders += ", ";
				missingHeaders += NETEGRITY_USER;
			} // end if

			if (userGUID == null)
			{
				log.fatal("Missing Netegrity header from request: " + NETEGRITY_USER_GUID);
                                if (missingHeaders.length() > 0)
                                        missingHeaders += ", ";
				missingHeaders += NETEGRITY_USER_GUID;
			} // end if

			// if only some of the headers are present, this is an invalid request
			throw new InvalidRequestException("Missing required Netegrity attributes " + missingHeaders + " from request headers.  User's session could not be initialized.");
		} // end if
		else
		{
			log.debug("All required netegrity attributes found in request headers.");
		} // end if
	} // end validateNetegrityHeaders() method

	// getCurrentUserCredentials() method

	/**
	 * Get the current user credentials from the WebADESecurityManager.  The security manager manages protection
	 * against userid spoofing.
         *
         * @return The user credentials from the web application security manager.
	 */
	private static UserCredentials getCurrentUserCredentials()
	{
		return WebADESecurityManager.getWebADESecurityManager().getCurrentUserCredentials();
	} // end getCurrentUserCredentials() method

	//-------------------
	// SESSION AND REQUEST
	//-------------------

	private static void initializeSession(HttpServletRequest req, HttpServletResponse res)
	{
		// A session is created before the user objects are stored, so they are kept in the session
		// as well as in the request.
		boolean inSession = isInSession(req);

		if (!inSession)
    	{
    		// NEW SESSION!!
    		log.debug("Creating new user session.");
    		req.getSession(true);
    	} // end if
        } // end initializeSession() method

        private static WebADECurrentUserPermissions retrieveCurrentUserPermissions(HttpSession session)
        {
                WebADECurrentUserPermissions currentUser = null;

                // retrieve the current user permissions if the session is not null
                if (session != null)
                {
                        currentUser = (WebADECurrentUserPermissions) session.getAttribute(CURRENT_WEBADE_USER_PERMISSIONS);
                } // end if

                return currentUser;
        } // end method

        /**
         * The session copy is preferred. The request attribute covers pages that run without a
         * session.
         */
        private static WebADECurrentUserPermissions retrieveCurrentUserPermissions(HttpServletRequest req)
        {
                WebADECurrentUserPermissions currentUser = null;

                // get the session if we can without creating it.  Some JSPs can be configured to always start a session,
                // but other JSPs cannot.  If the JSP cannot then we will not get the session; we might get the request
                // user permissions instead.
                HttpSession session = req.getSession(false);

                // first check the session for user permissions
                currentUser = retrieveCurrentUserPermissions(session);

                // check the request, too
                if (currentUser == null)
                {
                        currentUser = (WebADECurrentUserPermissions) req.getAttribute(CURRENT_WEBADE_USER_PERMISSIONS);
                } // end if

                return currentUser;
        } // end method

        private static WebADEUserInfo retrieveCurrentUserInfo(HttpSession session)
        {
                WebADEUserInfo currentUser = null;

                // retrieve the current user info if the session is not null
                if (session != null)
                {
                        currentUser = (WebADEUserInfo) session.getAttribute(CURRENT_WEBADE_USER_INFO);
                } // end if

                return currentUser;
        } // end method

        /**
         * The session copy is preferred. The request attribute covers pages that run without a
         * session.
         */
        private static WebADEUserInfo retrieveCurrentUserInfo(HttpServletRequest req)
        {
                WebADEUserInfo currentUser = null;

                // get the session if we can without creating it.  Some JSPs can be configured to always start a session,
                // but other JSPs cannot.  If the JSP cannot then we will not get the session; we might get the request
                // user info instead.
                HttpSession session = req.getSession(false);

                // first check the session for user info
                currentUser = retrieveCurrentUserInfo(session);

                // check the request, too
                if (currentUser == null)
                {
                        currentUser = (WebADEUserInfo) req.getAttribute(CURRENT_WEBADE_USER_INFO);
                } // end if

                return currentUser;
        } // end method
} // end HttpRequestUtils
