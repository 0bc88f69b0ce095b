package ca.renrilin.webservices;

import ca.bc.gov.webade.Preference;
import ca.bc.gov.webade.PreferenceSet;
import ca.bc.gov.webade.UserInfoProvider;
import ca.bc.gov.webade.UserSearchObject;
import ca.bc.gov.webade.WebADEException;
import ca.bc.gov.webade.WildcardOptions;
import ca.bc.gov.webade.security.WebADESecurityManager;
import ca.bc.gov.webade.user.DefaultBusinessPartnerUserInfo;
import ca.bc.gov.webade.user.DefaultGovernmentUserInfo;
import ca.bc.gov.webade.user.DefaultIndividualUserInfo;
import ca.bc.gov.webade.user.GUID;
import ca.bc.gov.webade.user.UserCredentials;
import ca.bc.gov.webade.user.UserTypeCode;
import ca.bc.gov.webade.user.WebADEUserInfo;

import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.holders.BooleanHolder;
import javax.xml.rpc.holders.IntHolder;
import javax.xml.rpc.holders.StringHolder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 
 * <code>RenriLinWebServicesProvider</code>
 * <p>
 * Implementation of the {@link UserInfoProvider} interface that retrieves
 * user information from the RenriLin web services.
 * </p>
 * <p>
 * Government (Internal IDIR), Business Partner (Business RenriLin) and
 * Individual (Individual RenriLin) users can be loaded; searching is supported
 * for Government and Business Partner users only.  The supported user types
 * and their domains are read from the 'supported-user-types' and
 * '&lt;type&gt;-user-type-domains' config preferences.
 * </p>
 */

public final class RenriLinWebServicesProvider implements UserInfoProvider {
  /**
   * The pattern used for converting Date to yyyy/MM/dd strings and back.
   */  
  static final String DATE_FORMAT_PATTERN = "yyyy/MM/dd";  
  
  /**
   * The pattern used for converting Date to yyyy/MM/dd hh:mm:ss strings
   * and back.
   */  
  static final String DATETIME_FORMAT_PATTERN = "yyyy/MM/dd hh:mm:ss";  
  
  /**
   * Name of configuration preference controlling whether the system user
   * should be used to load an IDIR user's email address when the requesting
   * user is a Business RenriLin user.
   */
  private static final String LOAD_IDIR_USER_EMAIL_ADDRESS_FOR_RENRILIN_USERS = "load-idir-email-address-for-renrilin-users";  
  
  /**
   * Maximum number of values allowed for the 'supported-user-types'
   * preference (Internal, Business, and Individual).
   */
  private static final int MAX_SUPPORTED_TYPES = 3;
  
  /**
   * The value to throw at the RenriLin web services to restrict the search result
   * size.
   */  
  private static final String DEFAULT_RESULTS_SIZE = "500";
  
  /**
   * Value used by the RenriLin web services to denote a set flag, e.g. whether
   * a user is visible.
   */
  private static final String TRUE_FLAG = "1";
  
  /**
   * The service web methods use the label 'Internal' to denote when they are
   * expecting to target an IDIR user.
   */
  private static final String INTERNAL_USER = "Internal";

  /**
   * The service web methods use the label 'Business' to denote when they are
   * expecting to target a RenriLin Business user.
   */
  private static final String BUSINESS_USER = "Business";
  
  /**
   * The service web methods use the label 'Individual' to denote when they are
   * expecting to target an Individual RenriLin user.
   */
  private static final String INDIVIDUAL_USER = "Individual";
  
  /**
   * Sixty second default timeout setting for the JAX-RPC RenriLin web service
   * stubs.
   */
  private static final int DEFAULT_TIMEOUT = 60000;
  
  /**
   * The base url for the RenriLin webservices.
   */
  private String webServiceUrl;

  /**
   * The username for the RenriLin webservices (optional).
   */
  private String webServiceUsername;  
  
  /**
   * The password for the RenriLin webservices (optional).
   */
  private String webServicePassword;  
  
  /**
   * The timeout setting for the RenriLin webservices client stub, acquired in
   * milliseconds.
   */
  private int timeout;
  
  /**
   * Flag denoting whether to use the system user authentication for
   * retrieving IDIR users' data when operating via a RenriLin user.
   */
   private boolean useSystemUserForIDIRUserRequest = false;
  
  /**
   * Mapping of each supported type to an array of all domains configured for
   * that type.
   */
  private LinkedHashMap supportedTypesAndDomains = new LinkedHashMap();
  
  /**
   * Commons Logging instance.
   */
  private Log log = LogFactory.getLog(getClass());
  
  /**
   * Default empty constructor.
   * 
   * Use the {@link #init(PreferenceSet)} to finish configuring the
   * RenriLinWebServicesProvider.
   */
  public RenriLinWebServicesProvider() {
    super();
  }
  
  /*
   * (non-Javadoc)
   * @see ca.bc.gov.webade.UserInfoProvider#init(ca.bc.gov.webade.PreferenceSet)
   */
  public final void init(PreferenceSet preferences) throws WebADEException {
    log.debug("Initializing RenriLinWebServicesProvider.");
    // validate the configuration settings
    validatePreference(preferences, "supported-user-types", true,
                       MAX_SUPPORTED_TYPES);
    validatePreference(
      preferences, "renrilin-web-services-provider-url", true);
    validatePreference(
      preferences, "renrilin-web-services-seconds-timeout", false);
    validateSupportedTypesPreferences(preferences);
    
    // initialize provider settings
    this.webServiceUrl =
      getPreferenceValue(preferences, "renrilin-web-services-provider-url");
    this.webServiceUsername =
      getPreferenceValue(preferences, "renrilin-web-services-connect-username");
    this.webServicePassword =
      getPreferenceValue(preferences, "renrilin-web-services-connect-password");
    
    // handle timeout conversion from seconds to milliseconds
    String timeoutString =
      getPreferenceValue(preferences, "renrilin-web-services-seconds-timeout");
    // Integer.parseInt throws NumberFormatException on a null argument as well, so an absent
    // timeout preference also lands in the catch and gets the 60000 ms default, with a warning
    // logged.
    try {
      this.timeout = Integer.parseInt(timeoutString);
      // The preference is given in seconds and the stub expects milliseconds, so "30" becomes
      // 30000.
      this.timeout = this.timeout * 1000;
    } catch (NumberFormatException e) {
      log.warn(
        "Web service preference 'renrilin-web-services-seconds-timeout' contains"
          + " non-integer value '" + timeoutString + "'");
      this.timeout = DEFAULT_TIMEOUT;
    }
    
    // load the domains for each specified supported user type
    // create a mapping between the user type and domain aliases and settings
    // this is so we know how to map a domain to a user type when requested
    // and also so we know what domains are supported
    Preference typesPref = preferences.getPreference("supported-user-types");
    // The map is filled in the order of the 'supported-user-types' values. LinkedHashMap keeps
    // that order, and that order decides which type wins a shared domain in getUserType and the
    // order of search metadata and source directories.
    if (typesPref != null) {
      String[] values = typesPref.getPreferenceValues();
      for (int i=0; i < values.length; i++) {
        String currentType = values[i];
        String prefName = currentType + "-user-type-domains";
        Preference domainsPref = preferences.getPreference(prefName);
        // validateSupportedTypesPreferences has already made sure that each type has its
        // '<type>-user-type-domains' preference.
        if (domainsPref != null) {
          String[] domainValues = domainsPref.getPreferenceValues();
          supportedTypesAndDomains.put(currentType, domainValues);
        }
      }
    }

    // determine if we should be using the system user to retrieve
    // IDIR user's email address when operating under a RenriLin
    // authenticated user
    String flagString =
      getPreferenceValue(preferences, LOAD_IDIR_USER_EMAIL_ADDRESS_FOR_RENRILIN_USERS);
    if (flagString != null) {
      // Boolean.valueOf is true only for "true", ignoring case. Any other value, such as "yes" or
      // "1", leaves the flag false.
      this.useSystemUserForIDIRUserRequest = Boolean.valueOf(flagString);
    }
    
    // test the system user's credentials and fail if they don't work
    UserCredentials systemCreds =
      WebADESecurityManager.getWebADESecurityManager()
                           .getSystemUserCredentials();
    // Loading the system user at startup proves the URL, the service credentials and the system
    // user's GUID before any real request is made. A null result aborts initialization.
    WebADEUserInfo info = getUser(systemCreds);
    if (info == null) {
      throw new WebADEException("RenriLin Web Services Provider '"
                                + preferences.getPreferenceSetName()
                                + "' could not load system user '"
                                + systemCreds + "'.");
    }
    
    log.debug("Initialized RenriLinWebServicesProvider: " + this.toString());
  }
  
  /*
   * (non-Javadoc)
   * @see ca.bc.gov.webade.UserInfoProvider#handlesSourceDirectory(java.lang.String)
   */
  public final boolean handlesSourceDirectory(String sourceDirectory) {
    // supported if this source directory maps to a supported user type
    return (getUserType(sourceDirectory) != null);
  }

  /*
   * (non-Javadoc)
   * @see ca.bc.gov.webade.UserInfoProvider#handlesUserType(ca.bc.gov.webade.user.UserTypeCode)
   */
  public final boolean handlesUserType(UserTypeCode userType) {
    // The map keys are the raw 'supported-user-types' strings, so the code's toString() must match
    // the configured spelling exactly.
    return getSupportedTypesAndDomains().containsKey(userType.toString());
  }

  /*
   * (non-Javadoc)
   * @see ca.bc.gov.webade.UserInfoProvider#getSupportedSourceDirectories()
   */
  public final String[] getSupportedSourceDirectories() {
    ArrayList dirsList = new ArrayList();
    Set types = getSupportedTypesAndDomains().keySet();
    Iterator i = types.iterator();
    // for each type
    while (i.hasNext()) {
      // get supported domains
      String[] domains =
        (String[])getSupportedTypesAndDomains().get(i.next());
      // add to master list
      for (int y=0; y < domains.length; y++) {
        dirsList.add(domains[y]);
      }
    }
    
    return (String[])dirsList.toArray(new String[dirsList.size()]);
  }

  /*
   * (non-Javadoc)
   * @see ca.bc.gov.webade.UserInfoProvider#getSupportedUserTypes()
   */
  public final UserTypeCode[] getSupportedUserTypes() {
    // get supported types
    Set types = getSupportedTypesAndDomains().keySet();
    
    UserTypeCode[] codes = new UserTypeCode[types.size()];
    // turn those into UserTypeCode instances
    int x = 0;
    Iterator i = types.iterator();
    while (i.hasNext()) {
      // The array has one entry per configured type, in config order.
      codes[x] = UserTypeCode.getUserTypeCode( (String)i.next() );
      x++;
    }
    return codes;
  }

  /*
   * (non-Javadoc)
   * @see ca.bc.gov.webade.UserInfoProvider#getUser(ca.bc.gov.webade.user.UserCredentials)
   */
  public final WebADEUserInfo getUser(UserCredentials credentials)
    throws WebADEException {
    
    if (credentials == null) {
      throw new WebADEException("Credentials parameter cannot be null.");
    }
    if (credentials.getUserGuid() == null
        && credentials.getAccountName() == null ) {
      throw new WebADEException("Credentials parameter must have either a"
                                + " GUID or account name set.");
    }
    // neither source directory nor user type code set, so try each type
    if (credentials.getSourceDirectory() == null
        && credentials.getUserTypeCode() == null) {
      return getUntypedUser(credentials);
    }
    
    WebADEUserInfo user = null;
    // The explicit type code takes precedence, and the source directory is only mapped through the
    // configured domains when no code is set.
    UserTypeCode userType = getUserTypeCode(credentials);
    // now go to determine what type of user to load
    
    log.debug("Loading user: " + credentials);
    
    // if supported type then delegate to submethod for more specific handling
    if (UserTypeCode.GOVERNMENT.equals(userType)) {
      user = getGovernmentUser(credentials);
    } else if (UserTypeCode.BUSINESS_PARTNER.equals(userType)) {
      user = getBusinessPartnerUser(credentials);
    } else if (UserTypeCode.INDIVIDUAL.equals(userType)) {
      user = getIndividualUser(credentials);
    }
    // Null is returned when the resolved type is not one of the three handled types, including
    // when the source directory matches no configured domain.
    return user;
  }

  /*
   * (non-Javadoc)
   * @see ca.bc.gov.webade.UserInfoProvider#isUserInGroups(ca.bc.gov.webade.user.UserCredentials, ca.bc.gov.webade.user.GUID[])
   */
  public final GUID[] isUserInGroups(UserCredentials user, GUID[] groupGuids)
    throws WebADEException {
    
    GUID[] results = new GUID[0];
    
    // Group membership is only looked up for government (IDIR) users;
    // all other user types get an empty result.
    if (UserTypeCode.GOVERNMENT.equals(user.getUserTypeCode())) {
      UserCredentials requestingCredentials = getRequestingUserCredentials(null);
      
      log.debug("Testing user: "+ user
                + " in groups: " + groupGuids);
      
      UserServicesSoapStub binding = loadServicesStub();
      // If target user is GUID information available then use it, otherwise
      // use the account name (for untyped user credential calls).
      GUID guid = user.getUserGuid();
      // The services are given either the GUID or the account name, not both. The account name is
      // blanked whenever a GUID is present.
      String username = (guid == null) ? user.getAccountName() : "";
      
      // translate the WebADE user types to the web service user type
      // determine the requesting user's type using the requesting and
      // target user's source directories
      UserTypeCode requestingUserTypeCode =
        getUserTypeCode(requestingCredentials);
      String requestingUserType = getServicesType(requestingUserTypeCode);
      String requestingUserGUID =
        requestingCredentials.getUserGuid().toMicrosoftGUIDString();
      
      // always set the target user type to indicate government/internal IDIR
      String targetUserType = INTERNAL_USER;
      
      StringHolder userId = new StringHolder(username);
      StringHolder userGUID = new StringHolder(
        (guid == null) ? "" : guid.toMicrosoftGUIDString());
      IntHolder resultsCount = new IntHolder();
      // input XML is the list of groups to test
      StringHolder xmlGroupList = new StringHolder();
      SearchResultsParser parser = new SearchResultsParser();
      xmlGroupList.value = parser.formatGroups(groupGuids);
      StringHolder errMsg = new StringHolder();
      int value = -1;
      try {
        value = binding.getInternalUserGroupInfo(
                                  requestingUserType,
                                  requestingUserGUID,
                                  targetUserType,
                                  userId,
                                  userGUID,
                                  resultsCount,
                                  xmlGroupList,
                                  errMsg);
      } catch (RemoteException e) {
        throw new WebADEException("JAX-RPC RemoteException caught: " + e);
      }
      // Zero is the only success code. Any other value is logged and an empty array is returned
      // rather than throwing, so callers cannot tell a failure from "in no groups".
      if (value == 0) {
        // success case
        results = parser.parseGroups(xmlGroupList.value);
      } else {
        // failure actions
        log.warn("isUserInGroups() web service method called by user "
                 + requestingCredentials
                 + " returned value=" + value
                 + " with error: " + getStringValue(errMsg));
      }
    }
    return results; 
  }

  /*
   * (non-Javadoc)
   * @see ca.bc.gov.webade.UserInfoProvider#getUserSearchMetadata()
   */
  public final List getUserSearchMetadata() {
    ArrayList searchObjects = new ArrayList();
    
    // Creates a UserSearchObject instance for each domain of the user types
    // that support searching (Government and Business Partner).
    
    // get supported user types and their domains
    Set types = getSupportedTypesAndDomains().keySet();
    
    Iterator i = types.iterator();
    while (i.hasNext()) {
      String currentType = (String)i.next();
      UserTypeCode currentTypeCode = UserTypeCode.getUserTypeCode(currentType);
      // get domains for current type
      String[] domainValues =
        (String[])getSupportedTypesAndDomains().get(currentType);
      // for each domain create a UserSearchObject instance for the result set
      for (int y=0; y < domainValues.length; y++) {
        // Individual domains produce no search object because searching is only supported for the
        // other two types.
        if (UserTypeCode.GOVERNMENT.equals(currentTypeCode)
            || UserTypeCode.BUSINESS_PARTNER.equals(currentTypeCode)) {
          searchObjects.add(getSearchObject(domainValues[y], currentTypeCode));
        }
      }
    }
    return searchObjects;
  }

  /*
   * (non-Javadoc)
   * @see ca.bc.gov.webade.UserInfoProvider#findUsers(ca.bc.gov.webade.UserSearchObject)
   */
  public final List findUsers(UserSearchObject searchObject)
    throws WebADEException {
    
    List results = new ArrayList();
    // if supported type then delegate to submethod for more specific handling
    if (UserTypeCode.GOVERNMENT.equals(searchObject.getDirectoryUserType())) {
      results = findGovernmentUsers(searchObject);
    } else if (UserTypeCode.BUSINESS_PARTNER.equals(
                 searchObject.getDirectoryUserType())) {
      results = findBusinessPartnerUsers(searchObject);
    }
    return results;
  }

  /**
   * The supportedTypesAndDomains.
   * <p>Mapping between user types and source directories they are associated
   * with.
   * 
   * @return Returns the supportedTypesAndDomains.
   */
  public LinkedHashMap getSupportedTypesAndDomains() {
    // The live map is returned, not a copy, so changes made through it alter the provider's
    // routing.
    return supportedTypesAndDomains;
  }

  /**
   * The timeout.
   * <p>Timeout setting for RenriLin web service requests to complete.  Amount of
   * time set in milliseconds.
   * 
   * @return Returns the timeout.
   */
  public int getTimeout() {
    return timeout;
  }

  /**
   * The webServiceUrl.
   * 
   * @return Returns the webServiceUrl.
   */
  public String getWebServiceUrl() {
    return webServiceUrl;
  }

  /**
   * The webServiceUsername.
   * 
   * @return Returns the webServiceUsername.
   */
  public String getWebServiceUsername() {
    return webServiceUsername;
  }

  /**
   * The webServicePassword.
   *
   * @return Returns the webServicePassword.
   */
  private String getWebServicePassword() {
    return webServicePassword;
  }
 
  /**
   * Loads the user for untyped user credentials (e.g. those without a user
   * type code or source directory set).
   * <p>
   * This method calls each supported user type's specialized getUser()
   * service methods to see if any one of them returns a result.  An error
   * is raised if more than one of them does.
   * </p>
   * 
   * @param credentials The user credentials associated with the potential
   *                    user.
   * @return The matching user, or <code>null</code> if none is found.
   */
  private WebADEUserInfo getUntypedUser(UserCredentials credentials)
    throws WebADEException {
    // test for any of the type's users that match this account name
    // if more than one found then that's an error, otherwise return
    // the found one, if one found
    WebADEUserInfo foundUser = null;
    
    // test Government first
    UserCredentials newCredentials = new UserCredentials(credentials);
    newCredentials.setUserTypeCode(UserTypeCode.GOVERNMENT);
    foundUser = getGovernmentUser(newCredentials);
    // test Business Partner next
    newCredentials = new UserCredentials(credentials);
    newCredentials.setUserTypeCode(UserTypeCode.BUSINESS_PARTNER);
    WebADEUserInfo newUser = getBusinessPartnerUser(newCredentials);
    // At most one type may yield a user. Finding a match in two types throws rather than picking
    // one. Government is probed first, then Business Partner, then Individual.
    if (foundUser == null) {
      foundUser = newUser;
    } else {
      if (newUser != null) {
        // ensure don't have multiple users with these credentials
        throw new WebADEException("Found multiple users with the given"
                                  + " credentials when only one is expected.");
      }
    }
    // test Individual last
    newCredentials = new UserCredentials(credentials);
    newCredentials.setUserTypeCode(UserTypeCode.INDIVIDUAL);
    newUser = getIndividualUser(newCredentials);
    if (foundUser == null) {
      foundUser = newUser;
    } else {
      if (newUser != null) {
        // ensure don't have multiple users with these credentials
        throw new WebADEException("Found multiple users with the given"
                                  + " credentials when only one is expected.");
      }
    }

    return foundUser;
  }
  
  /**
   * Returns the first value of a preference from a PreferenceSet, if the
   * preference is present.
   * 
   * @param prefs The PreferenceSet to search through for preference settings.
   * @param prefName The name of the preference to extract from the PreferenceSet.
   * @return The preference value, or <code>null</code>, if preference was not
   *         present.
   */
  private String getPreferenceValue(PreferenceSet prefs,
                                    String prefName) {
    String value = null;
    Preference pref = prefs.getPreference(prefName);
    if (pref != null) {
      // Only the first value is read. Callers rely on validatePreference having capped
      // single-valued preferences at one value.
      value = pref.getPreferenceValues()[0];
    }
    return value;
  }

  /**
   * Validates a configuration setting.
   * 
   * @param current The PreferenceSet containing the setting to test.
   * @param prefName The name of the preference to test in validation.
   * @param mandatoryPreference Whether the preference is mandatory in order
   *                            for the instance to be configured.
   * @throws WebADEException Thrown if there is an error with the preference
   *                         setting.
   */
  private void validatePreference(PreferenceSet current,
                                  String prefName,
                                  boolean mandatoryPreference)
    throws WebADEException {
    // Single-value form: "renrilin-web-services-provider-url" with two values fails here.
    validatePreference(current, prefName, mandatoryPreference, 1);
  }
  
  
  /**
   * Validates a configuration setting.
   * 
   * @param current The PreferenceSet containing the setting to test.
   * @param prefName The name of the preference to test in validation.
   * @param mandatoryPreference Whether the preference is mandatory in order
   *                            for the instance to be configured.
   * @param maxValueCount The maximum number of values that may be set to this
   *                      configuration setting.
   * @throws WebADEException Thrown if there is an error with the preference
   *                         setting.
   */
  private void validatePreference(PreferenceSet current,
                                  String prefName,
                                  boolean mandatoryPreference,
                                  int maxValueCount)
    throws WebADEException {

    // An absent optional preference passes. A present preference must have between 1 and
    // maxValueCount values.
    if (current.getPreference(prefName) == null) {
      if (mandatoryPreference) {
        throw new WebADEException("RenriLin Web Services Provider '"
                                  + current.getPreferenceSetName()
                                  + "' is missing the required config"
                                  + " preference '"
                                  + prefName + "'.");
      }
    } else {
      // test there's at least one value for each
      if (current.getPreference(prefName)
                                  .getPreferenceValues().length == 0) {
        throw new WebADEException("RenriLin Web Services Provider '"
                                  + current.getPreferenceSetName()
                                  + "' has no values defined for the"
                                  + " config preference '"
                                  + prefName + "'.");
      } 
      if (current.getPreference(prefName)
                                  .getPreferenceValues().length
                                 > maxValueCount) {
        // With a cap of 1, a clearer "multiple values" message is given. Otherwise the message
        // states the cap.
        if (maxValueCount == 1) {
          throw new WebADEException("RenriLin Web Services Provider '"
                                    + current.getPreferenceSetName()
                                    + "' has multiple values defined for the"
                                    + " config preference '"
                                    + prefName + "'.");
        }
      throw new WebADEException("RenriLin Web Services Provider '"
                                + current.getPreferenceSetName()
                                + "' config preference '"
                                + prefName
                                + "' value count exceeeds"
                                + " maximum of '" + maxValueCount
                                + "'.");
      }
    }
  }
  
  /**
   * Validates configuration of the supported types and domains.
   * 
   * @param preferences The PreferenceSet containing the data to test.
   * @throws WebADEException thrown if there is an error with the preference
   *                         setting.
   */
  private void validateSupportedTypesPreferences(PreferenceSet preferences)
    throws WebADEException {
    // At most three user types may be configured, one each for Internal, Business and Individual.
    validatePreference(preferences, "supported-user-types", true,
                       MAX_SUPPORTED_TYPES);
    List types = Arrays.asList(
      preferences.getPreference("supported-user-types").getPreferenceValues());
    // for each type, test to pref domain exists
    Iterator i = types.iterator();
    while (i.hasNext()) {
      validatePreference(preferences, i.next() + "-user-type-domains", true);
    }
  }

  /**
   * Returns the WebADE UserType value denoting the WebADE user type
   * associated with the domain name provided.
   * 
   * @param domainName The supported domain name or alias to test.
   * @return WebADE UserType value, or <code>null</code> if
   *         the UserType is not supported.
   */
  private String getUserType(String domainName) {
    String userType = null;
    
    // loop through each supported type
    Set types = getSupportedTypesAndDomains().keySet();
    Iterator i = types.iterator();
    while (i.hasNext()) {
      String currentType = (String)i.next();
      // get domains for current type
      String[] domainValues =
        (String[])getSupportedTypesAndDomains().get(currentType);
      // match source dir to supported domain - ignoring the case of this
      // string for the purpose of the search
      for (int y=0; y < domainValues.length; y++) {
        // The break only leaves the domain loop and the outer type loop keeps going. If a domain
        // is listed under more than one type, the type that comes later in config order wins.
        // Domain matching ignores case, so "idir" matches "IDIR".
        if (domainValues[y].equalsIgnoreCase(domainName)) {
          // set matched user type and break out of the domain loop
          userType = currentType;
          break;
        }
      }
    }
    return userType;
  }

  /**
   * Returns the domain name, if supported, for the given user type.
   * 
   * @param userType The user type whose domain is to be returned.
   * @return The domain name for the userType, in this case the first
   *         domain if more than one is supported (which shouldn't be
   *         the case in most supported user types). <code>null</code>
   *         is returned if the user type is not supported.
   */
  private String getDomainName(UserTypeCode userType) {
    String domainName = null;
    
    // loop through each user type
    Set types = getSupportedTypesAndDomains().keySet();
    Iterator i = types.iterator();
    while (i.hasNext()) {
      String currentType = (String)i.next();
      // Only the first configured domain of the matching type is returned, so with domains
      // {"IDIR", "GOV"} the result is "IDIR". The result is null when the type is not configured.
      if ( UserTypeCode.getUserTypeCode(currentType).equals(userType) ) {
        String[] domainValues =
          (String[])getSupportedTypesAndDomains().get(currentType);
        int y = 0;
        // The loop body runs at most once and is just a guarded read of element 0 that also copes
        // with an empty array.
        for (; y < domainValues.length; y++) {
          domainName = domainValues[y];
          // only retrieve the first domain
          break;
        }
      }
    }
    return domainName;
  }

  /**
   * Maps the WebADE user type code constant to the user type string used
   * by the RenriLin web services.
   * 
   * @param webADEUserType The WebADE UserTypeCode instance.
   * @return The string value associated with the targetUserType.
   */
  private String getServicesType(UserTypeCode webADEUserType) {
    String servicesType = null;
    if (UserTypeCode.GOVERNMENT.equals(webADEUserType)) {
      servicesType = INTERNAL_USER;
    } else if (UserTypeCode.BUSINESS_PARTNER.equals(webADEUserType)) {
      servicesType = BUSINESS_USER;
    } else if (UserTypeCode.INDIVIDUAL.equals(webADEUserType)) {
      servicesType = INDIVIDUAL_USER;
    }
    return servicesType;
  }

  /**
   * Maps the string value returned by the RenriLin services to a WebADE
   * UserTypeCode instance, or <code>null</code>, if one can't be found.
   * 
   * @param servicesType The string value used by the RenriLin services to
   *                     denote the user type. 
   * @return The WebADE UserTypeCode, or <code>null</code>.
   */
  private UserTypeCode getWebADEType(String servicesType) {
    UserTypeCode webADEUserType = null;
    if (INTERNAL_USER.equalsIgnoreCase(servicesType)) {
      webADEUserType = UserTypeCode.GOVERNMENT;
    } else if (BUSINESS_USER.equalsIgnoreCase(servicesType)) {
      webADEUserType = UserTypeCode.BUSINESS_PARTNER;
    } else if (INDIVIDUAL_USER.equalsIgnoreCase(servicesType)) {
      webADEUserType = UserTypeCode.INDIVIDUAL;
    }
    return webADEUserType;
  }

  /**
   * Returns an IDIR user's profile information for a government user.
   * 
   * @param credentials The user credentials for the user whose profile is
   *                    to be loaded.
   * @return A DefaultGovernmentUserInfo instance, or <code>null</code> if none
   *         is found.
   * @throws WebADEException if there is an error while loading the user.
   */
  private WebADEUserInfo getGovernmentUser(UserCredentials credentials)
    throws WebADEException {
    WebADEUserInfo user = null;
    
    // if configuration is enabled for using the system user to
    // access IDIR users while operating as a RenriLin user,
    // then determine if we are operating as a RenriLin user
    boolean shouldUseSystemUser = false;
    // The system user replaces the requester only when the option is on and the current user is a
    // Business Partner. In every other case the normal requesting-user rules apply.
    if (this.useSystemUserForIDIRUserRequest) {
      UserCredentials reqUserCreds =
       WebADESecurityManager.getWebADESecurityManager().getCurrentUserCredentials();
      if (reqUserCreds != null
          && UserTypeCode.BUSINESS_PARTNER.equals(reqUserCreds.getUserTypeCode())) {
        shouldUseSystemUser = true;

      }
    }
    
    // use the system user's credentials if configured to do so, otherwise
    // resolve the requesting user normally
    UserCredentials requestingCredentials;
    if (shouldUseSystemUser) {
      requestingCredentials =
        WebADESecurityManager.getWebADESecurityManager().getSystemUserCredentials();
    } else {
      requestingCredentials = getRequestingUserCredentials(credentials);
    }
    
    // if target user is GUID information available then use it
    GUID guid = credentials.getUserGuid();
    // When a GUID is present the account name is blanked, so the service looks the user up by GUID
    // alone.
    String username = (guid == null) ? credentials.getAccountName() : "";
    String directory = credentials.getSourceDirectory();
    
    UserServicesSoapStub binding = loadServicesStub();
    
    // translate the WebADE user types to the web service user type
    // determine the requesting user's type using the requesting and
    // target user's source directories
    UserTypeCode requestingUserTypeCode =
      getUserTypeCode(requestingCredentials);
    String requestingUserType = getServicesType(requestingUserTypeCode);
    String requestingUserGUID =
      requestingCredentials.getUserGuid().toMicrosoftGUIDString();
    
    // always set the target user type to Internal for an Internal/IDIR user
    String targetUserType = INTERNAL_USER;
    
    // initialize holders
    StringHolder userId = new StringHolder( (username == null) ? "" : username );
    StringHolder userVisible = new StringHolder( "" );
    StringHolder userGUID = new StringHolder(
      (guid == null) ? "" : guid.toMicrosoftGUIDString() );
    StringHolder displayName = new StringHolder( "" );
    StringHolder surname = new StringHolder( "" );
    StringHolder givenName = new StringHolder( "" );
    StringHolder initials = new StringHolder( "" );
    StringHolder mail = new StringHolder( "" );
    StringHolder telephoneNumber = new StringHolder( "" );
    StringHolder userAccountExpires = new StringHolder( "" );
    StringHolder userAccountDisabled = new StringHolder( "" );
    StringHolder userAccountType = new StringHolder( "" );
    StringHolder userEmployeeID = new StringHolder( "" );      
    StringHolder errMsg = new StringHolder( "" );
    int value = -1;
    try {
      value = binding.getInternalUserInfo(
                                requestingUserType,
                                requestingUserGUID,
                                targetUserType,
                                userId,
                                userVisible,
                                userGUID,
                                displayName,
                                surname,
                                givenName,
                                initials,
                                mail,
                                telephoneNumber,
                                userAccountExpires,
                                userAccountDisabled,
                                userAccountType,
                                userEmployeeID,
                                errMsg);
    } catch (RemoteException e) {
      throw new WebADEException("JAX-RPC RemoteException caught: " + e);
    }
    // Zero is the success code. Any other value is logged and null is returned, which callers
    // treat as "user not found".
    if (value == 0) {
      // In this path visibility is forced to false and only account name, GUID and email are
      // filled, whatever else the service returned.
      if (shouldUseSystemUser) {
        // when loaded through the system user only the account, GUID and
        // email address are exposed
        DefaultGovernmentUserInfo govUser = new DefaultGovernmentUserInfo();
        govUser.setVisible(false);
        govUser.getUserCredentials().setAccountName(getStringValue(userId));
        String guidString = getStringValue(userGUID);
        govUser.getUserCredentials()
               .setUserGuid( (guidString == null) ? null : new GUID(guidString) );
        govUser.setDisplayName(null);
        govUser.setLastName(null);
        govUser.setFirstName(null);
        govUser.setMiddleInitial(null);
        govUser.setEmailAddress(getStringValue(mail));
        govUser.setPhoneNumber(null);
        govUser.setExpiryDate(null);
        govUser.setAccountType(null);
        govUser.setEmployeeId(null);
        // if source directory was not set then use the configured domain
        // for the type
        if (directory == null ) {
          directory = getDomainName(getWebADEType(targetUserType));
        }
        govUser.getUserCredentials().setSourceDirectory(directory.toUpperCase());
        govUser.setUserCredentials(credentials);
        user = govUser;
      } else {
        // success case
        DefaultGovernmentUserInfo govUser = new DefaultGovernmentUserInfo();
        // Visibility is set only when the service returns exactly "1", and any other value,
        // including empty, means not visible.
        govUser.setVisible(TRUE_FLAG.equals(userVisible.value));
        govUser.getUserCredentials().setAccountName(getStringValue(userId));
        String guidString = getStringValue(userGUID);
        govUser.getUserCredentials()
               .setUserGuid( (guidString == null) ? null : new GUID(guidString) );
        govUser.setDisplayName(getStringValue(displayName));
        govUser.setLastName(getStringValue(surname));
        govUser.setFirstName(getStringValue(givenName));
        govUser.setMiddleInitial(getStringValue(initials));
        govUser.setEmailAddress(getStringValue(mail));
        govUser.setPhoneNumber(getStringValue(telephoneNumber));
        // getStringValue turns an empty holder into null, so a blank expiry skips parsing and
        // leaves the expiry date null.
        String expiryString = getStringValue(userAccountExpires);
        Date expiryDate = null;
        if (expiryString != null) {
          try {
            DateFormat formatter = new SimpleDateFormat(DATETIME_FORMAT_PATTERN);
            // A malformed expiry string fails the whole lookup instead of leaving the date unset.
            expiryDate = formatter.parse(expiryString);
          } catch (ParseException e) {
            throw new WebADEException("JAX-RPC ParseException caught: " + e);
          }
        }
        govUser.setExpiryDate(expiryDate);
        govUser.setAccountType(getStringValue(userAccountType));
        // the literal "employeeID" is treated as having no employee id
        govUser.setEmployeeId( ("employeeID".equals(userEmployeeID.value)) ? null
                                                             : getStringValue(userEmployeeID) );
        // if source directory was not set then use the configured domain
        // for the type
        if (directory == null) {
          directory = getDomainName(getWebADEType(targetUserType));
        }
        govUser.getUserCredentials().setSourceDirectory(directory.toUpperCase());
        govUser.setUserCredentials(credentials);
        user = govUser;
      }
    } else {
      // failure actions
      log.warn("getGovernmentUser() web service method called by user "
               + requestingCredentials
               + " returned value=" + value
               + " for user " + credentials
               + " with error: " + getStringValue(errMsg));
    }
    return user;
  }
  
  /**
   * Determines the user type of the user associated with the given
   * credentials, using the source directory if no user type code is set.
   * 
   * @param credentials The credentials being passed to this provider.
   * @return The user type of the target credentials.
   */
  private UserTypeCode getUserTypeCode(UserCredentials credentials) {
    UserTypeCode requestingUserTypeCode = credentials.getUserTypeCode();
    if (requestingUserTypeCode == null) {
      requestingUserTypeCode =
        UserTypeCode.getUserTypeCode(getUserType(credentials.getSourceDirectory()));
    }
    return requestingUserTypeCode;
  }

  /**
   * Returns a RenriLin business user profile.
   * 
   * @param credentials The user credentials defining the user whose profile we
   *                    wish to load.
   * @return A populated DefaultBusinessPartnerUserInfo instance, or
   *         <code>null</code> if none is found.
   * @throws WebADEException Thrown if there is an error loading the business
   *                         user's information.
   */
  private WebADEUserInfo getBusinessPartnerUser(UserCredentials credentials)
    throws WebADEException {
    
    WebADEUserInfo user = null;
    
    UserCredentials requestingCredentials = getRequestingUserCredentials(credentials);
    
    // if target user GUID information available then use it (same for account name).
    GUID guid = credentials.getUserGuid();
    // As with government users, a present GUID blanks the account name so the lookup is by GUID.
    String username = (guid == null) ? credentials.getAccountName() : "";
    String directory = credentials.getSourceDirectory();

    UserServicesSoapStub binding = loadServicesStub();
    
    // translate the WebADE user types to the web service user type
    // determine the requesting user's type using the requesting and
    // target user's source directories
    UserTypeCode requestingUserTypeCode = getUserTypeCode(requestingCredentials);
    String requestingUserType = getServicesType(requestingUserTypeCode);
    String requestingUserGUID = requestingCredentials.getUserGuid().toMicrosoftGUIDString();
    
    // always set the target user type to Business for a Business RenriLin user
    String targetUserType = BUSINESS_USER;
    
    // initialize holders
    StringHolder userId = new StringHolder( (username == null) ? "" : username );
    StringHolder userVisible = new StringHolder( "" );
    StringHolder userGUID = new StringHolder( 
      (guid == null) ? "" : guid.toMicrosoftGUIDString() );
    StringHolder displayName = new StringHolder( "" );
    StringHolder surname = new StringHolder( "" );
    StringHolder givenName = new StringHolder( "" );
    StringHolder initials = new StringHolder( "" );
    StringHolder mail = new StringHolder( "" );
    StringHolder telephoneNumber = new StringHolder( "" );
    StringHolder userAccountExpires = new StringHolder( "" );
    StringHolder userAccountDisabled = new StringHolder( "" );
    StringHolder bOUGUID = new StringHolder( "" );
    StringHolder bOULegalName = new StringHolder( "" );
    StringHolder bOUActivationCode = new StringHolder( "" );
    StringHolder errMsg = new StringHolder( "" );
    int value = -1;
    try {
      value = binding.getBusinessUserInfo(
                                requestingUserType,
                                requestingUserGUID,
                                targetUserType,
                                userId,
                                userVisible,
                                userGUID,
                                displayName,
                                surname,
                                givenName,
                                initials,
                                mail,
                                telephoneNumber,
                                userAccountExpires,
                                userAccountDisabled,
                                bOUGUID,
                                bOULegalName,
                                bOUActivationCode,
                                errMsg);
    } catch (RemoteException e) {
      throw new WebADEException("JAX-RPC RemoteException caught: " + e);
    }
    // Zero is success. On any other code the failure is logged and null is returned.
    if (value == 0) {
      // success case
      DefaultBusinessPartnerUserInfo bupUser = new DefaultBusinessPartnerUserInfo();
      bupUser.setVisible(TRUE_FLAG.equals(userVisible.value));
      bupUser.getUserCredentials().setAccountName(getStringValue(userId));
      String guidString = getStringValue(userGUID);
      bupUser.getUserCredentials()
             .setUserGuid( (guidString == null) ? null : new GUID(guidString) );
      bupUser.setDisplayName(getStringValue(displayName));
      bupUser.setLastName(getStringValue(surname));
      bupUser.setFirstName(getStringValue(givenName));
      bupUser.setMiddleInitial(getStringValue(initials));
      bupUser.setEmailAddress(getStringValue(mail));
      bupUser.setPhoneNumber(getStringValue(telephoneNumber));
      String expiryString = getStringValue(userAccountExpires);
      Date expiryDate = null;
      if (expiryString != null) {
        try {
          DateFormat formatter = new SimpleDateFormat(DATETIME_FORMAT_PATTERN);
          expiryDate = formatter.parse(expiryString);
        } catch (ParseException e) {
          throw new WebADEException("JAX-RPC ParseException caught: " + e);
        }
      }
      bupUser.setExpiryDate(expiryDate);
      // The business GUID is only built when the service returned a non-empty value, otherwise it
      // is left null.
      guidString =  getStringValue(bOUGUID);
      bupUser.setBusinessGUID( (guidString == null) ? null : new GUID(guidString) );
      bupUser.setBusinessLegalName(getStringValue(bOULegalName));
      bupUser.setBusinessActivationCode(getStringValue(bOUActivationCode));
      // if source directory was not set then use the configured domain
      // for the type
      if (directory == null ) {
        directory = getDomainName(getWebADEType(targetUserType));
      }
      bupUser.getUserCredentials().setSourceDirectory(directory.toUpperCase());
      bupUser.setUserCredentials(credentials);
      user = bupUser;
    } else {
      // failure actions
      log.warn("getBusinessPartnerUser() web service method called by user "
               + requestingCredentials
               + " returned value=" + value
               + " for user " + credentials
               + " with error: " + getStringValue(errMsg));
    }
    return user;
  }
  
  /**
   * Returns a populated DefaultIndividualUserInfo instance for the given user.
   * <p>
   * Retrieves an Individual user's profile information from the RenriLin 
   * web services.
   * </p>
   * 
   * @param credentials The credentials of the Individual user target for this
   *                    call.
   * @return A DefaultIndividualUserInfo instance, or <code>null</code> if
   *         none is found.
   */
  private WebADEUserInfo getIndividualUser(UserCredentials credentials)
    throws WebADEException {
    WebADEUserInfo user = null;
    
    UserCredentials requestingCredentials = getRequestingUserCredentials(credentials);
    
    // if target user GUID information available then use it (same for account name)
    GUID guid = credentials.getUserGuid();
    // A present GUID blanks the account name so the lookup is by GUID.
    String username = (guid == null) ? credentials.getAccountName() : "";
    String directory = credentials.getSourceDirectory();

    UserServicesSoapStub binding = loadServicesStub();

    // translate the WebADE user types to the web service user type
    // determine the requesting user's type using the requesting and
    // target user's source directories
    UserTypeCode requestingUserTypeCode = getUserTypeCode(requestingCredentials);
    String requestingUserType = getServicesType(requestingUserTypeCode);
    String requestingUserGUID = requestingCredentials.getUserGuid().toMicrosoftGUIDString();

    // always set the target user type to Individual for an Individual RenriLin user
    String targetUserType = INDIVIDUAL_USER;
    
    // initialize holders
    StringHolder userId = new StringHolder( (username == null) ? "" : username );
    StringHolder userVisible = new StringHolder( "" );
    StringHolder userGUID = new StringHolder( 
      (guid == null) ? "" : guid.toMicrosoftGUIDString() );
    StringHolder displayName = new StringHolder( "" );
    StringHolder surname = new StringHolder( "" );
    StringHolder givenName = new StringHolder( "" );
    StringHolder initials = new StringHolder( "" );
    StringHolder mail = new StringHolder( "" );
    StringHolder telephoneNumber = new StringHolder( "" );
    StringHolder errMsg = new StringHolder( "" );
    int value = -1;
    try {
      value = binding.getUserInfo(
                                requestingUserType,
                                requestingUserGUID,
                                targetUserType,
                                userId,
                                userVisible,
                                userGUID,
                                displayName,
                                surname,
                                givenName,
                                initials,
                                mail,
                                telephoneNumber,
                                errMsg);
    } catch (RemoteException e) {
      throw new WebADEException("JAX-RPC RemoteException caught: " + e);
    }
    // Zero is success. On any other code the failure is logged and null is returned.
    if (value == 0) {
      // success case
      DefaultIndividualUserInfo indUser = new DefaultIndividualUserInfo();
      indUser.setVisible(TRUE_FLAG.equals(userVisible.value));
      indUser.getUserCredentials().setAccountName(getStringValue(userId));
      String guidString = getStringValue(userGUID);
      indUser.getUserCredentials()
             .setUserGuid( (guidString == null) ? null : new GUID(guidString) );
      indUser.setDisplayName(getStringValue(displayName));
      indUser.setLastName(getStringValue(surname));
      indUser.setFirstName(getStringValue(givenName));
      indUser.setMiddleInitial(getStringValue(initials));
      indUser.setEmailAddress(getStringValue(mail));
      indUser.setPhoneNumber(getStringValue(telephoneNumber));
      // if source directory was not set then use the configured domain
      // for the type
      if (directory == null ) {
        directory = getDomainName(getWebADEType(targetUserType));
      }
      indUser.getUserCredentials().setSourceDirectory(directory.toUpperCase());
      indUser.setUserCredentials(credentials);
      user = indUser;
    } else {
      // failure actions
      log.warn("getIndividualUser() web service method called by user "
               + requestingCredentials
               + " returned value=" + value
               + " for user " + credentials
               + " with error: " + getStringValue(errMsg));
    }
    return user;
  }
  
  /**
   * Returns a list of government user's who match the provided search object.
   * 
   * @param object A UserSearchObject instance having at least the
   *               directoryUserType and directoryDomain populated.
   * @return A List of matching Government WebADEUserInfo or an empty List,
   *         if no users match.
   */
  private List findGovernmentUsers(UserSearchObject object)
    throws WebADEException {
    
    List results = new ArrayList();
    
    // get the current requesting user
    UserCredentials requestingCredentials = getRequestingUserCredentials(null);
    // prepare to execute search:
    UserServicesSoapStub binding = loadServicesStub();

    // translate the WebADE user types to the web service user type
    // determine the requesting user's type using the requesting and
    // target user's source directories
    UserTypeCode requestingUserTypeCode = getUserTypeCode(requestingCredentials);
    String requestingUserType = getServicesType(requestingUserTypeCode);
    String requestingUserGUID = requestingCredentials.getUserGuid().toMicrosoftGUIDString();

    // setup inputs
    String searchLimit = DEFAULT_RESULTS_SIZE;
    String targetUserType = INTERNAL_USER;
    // An empty account type is sent, so results are not filtered by account type.
    String userAccountType = "";
    // convert the parts of the search object for use in the search
    String userID =
      object.getUserId().getSearchValue() == null
      ? ""
      : object.getUserId().getSearchValue();
    String userIDMatch =
      getMatchFlag(object.getUserId().getWildcardOption());
    // we do not support searching on account name, it is usually equivalent
    // to the userID
    String userName = "";
    String userFN = 
      object.getFirstName().getSearchValue() == null
      ? ""
      : object.getFirstName().getSearchValue();
    String userFNMatch = 
      getMatchFlag(object.getFirstName().getWildcardOption());
    String userSN = 
      object.getLastName().getSearchValue() == null ? "" 
        : object.getLastName().getSearchValue();
    String userSNMatch =
      getMatchFlag(object.getLastName().getWildcardOption());
    String userInit =
      object.getMiddleInitial().getSearchValue() == null
      ? ""
      : object.getMiddleInitial().getSearchValue();
    String userInitMatch =
      getMatchFlag(object.getMiddleInitial().getWildcardOption());
    String userEMail =
      object.getEmailAddress().getSearchValue() == null
      ? ""
      : object.getEmailAddress().getSearchValue();
    String userEMailMatch =
      getMatchFlag(object.getEmailAddress().getWildcardOption());
    String userPhone =
      object.getPhoneNumber().getSearchValue() == null
      ? ""
      : object.getPhoneNumber().getSearchValue();
    String userPhoneMatch =
      getMatchFlag(object.getPhoneNumber().getWildcardOption());
    StringHolder resultsCount = new StringHolder( "" );
    BooleanHolder moreData = new BooleanHolder();
    StringHolder xmlResults = new StringHolder( "" );
    StringHolder errMsg = new StringHolder( "" );
    // execute search
    int value = -1;
    try {
      value = binding.searchForInternalUsers(
                                requestingUserType,
                                requestingUserGUID,
                                searchLimit,
                                targetUserType,
                                userAccountType,
                                userID,
                                userIDMatch,
                                userName,
                                userFN,
                                userFNMatch,
                                userSN,
                                userSNMatch,
                                userInit,
                                userInitMatch,
                                userEMail,
                                userEMailMatch,
                                userPhone,
                                userPhoneMatch,
                                resultsCount,
                                moreData,
                                xmlResults,
                                errMsg);
    } catch (RemoteException e) {
      throw new WebADEException("JAX-RPC RemoteException caught: " + e);
    }
    // Zero is success. Otherwise the failure is logged and an empty list is returned, not an
    // exception.
    if (value == 0) {
      // success case
      // parse returned XML
      String sourceDirectory = getDomainName(UserTypeCode.GOVERNMENT);
      SearchResultsParser parser = new SearchResultsParser();
      results = parser.parseInternalUserSearchResults(xmlResults.value,
                                                      sourceDirectory);
    } else {
      // failure actions
      log.warn("findGovernmentUsers() web service method called by user "
               + requestingCredentials
               + " returned value=" + value
               + " with error: " + getStringValue(errMsg));
    }
    return results;
  }

  /**
   * Performs a search for business partner users meeting the object search
   * criteria.
   * 
   * @param object A UserSearchObject containing values to be used for searching.
   * @return A List of Business Partner users matching the search criteria.
   *         An empty List is returned if no matches found.
   */
  private List findBusinessPartnerUsers(UserSearchObject object)
    throws WebADEException {
    
    List results = new ArrayList();
    
    // get the current requesting user
    UserCredentials requestingCredentials = getRequestingUserCredentials(null);

    // prepare to execute search:
    UserServicesSoapStub binding = loadServicesStub();

    // translate the WebADE user types to the web service user type
    // determine the requesting user's type using the requesting and
    // target user's source directories
    UserTypeCode requestingUserTypeCode = getUserTypeCode(requestingCredentials);
    String requestingUserType = getServicesType(requestingUserTypeCode);
    String requestingUserGUID = requestingCredentials.getUserGuid().toMicrosoftGUIDString();

    // setup search fields
    String searchLimit = DEFAULT_RESULTS_SIZE;
    String targetUserType = BUSINESS_USER;
    // convert the parts of the search object for use in the search
    String userID =
      object.getUserId().getSearchValue() == null
      ? ""
      : object.getUserId().getSearchValue();
    String userIDMatch =
      getMatchFlag(object.getUserId().getWildcardOption());
    // we do not support searching on account name, it is usually equivalent
    // to the userID
    String userName = "";
    String userFN = 
      object.getFirstName().getSearchValue() == null ? "" 
                           : object.getFirstName().getSearchValue();
    String userFNMatch = 
      getMatchFlag(object.getFirstName().getWildcardOption());
    String userSN = 
      object.getLastName().getSearchValue() == null ? "" 
                          : object.getLastName().getSearchValue();
    String userSNMatch =
      getMatchFlag(object.getLastName().getWildcardOption());
    String userInit =
      object.getMiddleInitial().getSearchValue() == null
      ? ""
      : object.getMiddleInitial().getSearchValue();
    String userInitMatch =
      getMatchFlag(object.getMiddleInitial().getWildcardOption());
    String userEMail =
      object.getEmailAddress().getSearchValue() == null
      ? ""
      : object.getEmailAddress().getSearchValue();
    String userEMailMatch =
      getMatchFlag(object.getEmailAddress().getWildcardOption());
    String userPhone =
      object.getPhoneNumber().getSearchValue() == null
      ? ""
      : object.getPhoneNumber().getSearchValue();
    String userPhoneMatch =
      getMatchFlag(object.getPhoneNumber().getWildcardOption());
    
    // execute search
    StringHolder resultsCount = new StringHolder( "" );
    BooleanHolder moreData = new BooleanHolder();
    StringHolder xmlResults = new StringHolder( "" );
    StringHolder errMsg = new StringHolder( "" );
    int value = -1;
    try {
      value = binding.searchForBusinessUsers(
                                requestingUserType,
                                requestingUserGUID,
                                searchLimit,
                                targetUserType,
                                userID,
                                userIDMatch,
                                userName,
                                userFN,
                                userFNMatch,
                                userSN,
                                userSNMatch,
                                userInit,
                                userInitMatch,
                                userEMail,
                                userEMailMatch,
                                userPhone,
                                userPhoneMatch,
                                resultsCount,
                                moreData,
                                xmlResults,
                                errMsg);
    } catch (RemoteException e) {
      throw new WebADEException("JAX-RPC RemoteException caught: " + e);
    }
    // Zero is success. Otherwise the failure is logged and an empty list is returned.
    if (value == 0) {
      // success case
      // parse returned XML
      String sourceDirectory = getDomainName(UserTypeCode.BUSINESS_PARTNER);
      SearchResultsParser parser = new SearchResultsParser();
      results =
        parser.parseBusinessPartnerUserSearchResults(xmlResults.value,
                                                     sourceDirectory);
    } else {
      // failure actions
      log.warn("findBusinessPartnerUsers() web service method called by user "
               + requestingCredentials
               + " returned value=" + value
               + " with error: " + getStringValue(errMsg));
    }
    return results;
  }
  
  /**
   * Returns the credentials of the user making the web service request:
   * the current user, or the system user if there is no current user or the
   * current user without a GUID is the target user.
   * 
   * @param targetCredentials The credentials of the target user, may be
   *                          <code>null</code>.
   * @return The user credentials to use as requesting user for web
   *         service calls to the RenriLin services.
   * @throws WebADEException Thrown if the requesting user has no valid GUID.
   */
  private UserCredentials getRequestingUserCredentials(UserCredentials targetCredentials)
    throws WebADEException {
    // attempt to use the current user's credentials for the requesting
    // user.
    UserCredentials requestingCredentials =
      WebADESecurityManager.getWebADESecurityManager().getCurrentUserCredentials();
    // fall back to the system user if there is no current user, or the
    // current user has no GUID and is the target user
    if ( requestingCredentials == null
           || ( requestingCredentials.getUserGuid() == null
                && areSameCredentials(targetCredentials,
                                      requestingCredentials) ) ) {
      requestingCredentials =
        WebADESecurityManager.getWebADESecurityManager().getSystemUserCredentials();
    }

    // the requesting user must have a valid GUID
    if (requestingCredentials != null
        && (requestingCredentials.getUserGuid() == null
            || !requestingCredentials.getUserGuid().isValid())) {
      // Callers dereference getUserGuid() on the result without a null check, so this throw is
      // what keeps them from failing on a missing GUID.
      throw new WebADEException("Cannot identify a WebADE user with the current"
                                + " user information request.");
    }
    return requestingCredentials;
  }

  /**
   * Tests whether the set of credentials appears to be targeting the
   * current user.
   * 
   * @param targetCredentials The credentials under test.
   * @param requestingCredentials The current user's credentials.
   * @return Whether the credentials appear to be currentUserCredentials.
   */
  private boolean areSameCredentials(UserCredentials targetCredentials,
                                     UserCredentials requestingCredentials) {
    boolean areSame = false;
    
    // Requesting credentials that have neither a valid GUID nor both an account name and a source
    // directory are never treated as the target, even when equal.
    if ( (targetCredentials != null)
         && (requestingCredentials != null)
         && containsMinimumDetails(requestingCredentials) ) {
      // perform target credentials test
      if (targetCredentials.equals(requestingCredentials)) {
        areSame = true;
      } else {
        // perform the next best thing, try to test on individual attributes
        boolean accountNamePass =
          compareAttributes(requestingCredentials.getAccountName(),
                            targetCredentials.getAccountName());
        boolean sourceDirPass =
          compareAttributes(requestingCredentials.getSourceDirectory(),
                            targetCredentials.getSourceDirectory());
        boolean guidPass =
          compareAttributes(requestingCredentials.getUserGuid(),
                            targetCredentials.getUserGuid());
        boolean userTypePass =
          compareAttributes(requestingCredentials.getUserTypeCode(),
                            targetCredentials.getUserTypeCode());
        // All four attributes must pass. Because two unset values fail, the target and the
        // requester must each share, or one-sidedly supply, the account name, source directory,
        // GUID and user type.
        areSame = (accountNamePass && sourceDirPass && guidPass && userTypePass);
      }
    }
    return areSame;
  }
  
  /**
   * Tests that the credentials contain either a valid GUID or both an
   * account name and a source directory.
   * 
   * @param requestingCredentials The requesting credentials under test.
   * @return Whether the credentials contain the minimum information.
   */
  private boolean containsMinimumDetails(UserCredentials requestingCredentials) {
    return (requestingCredentials.getUserGuid() != null
              && requestingCredentials.getUserGuid().isValid())
            ||
              (requestingCredentials.getAccountName() != null
               && requestingCredentials.getSourceDirectory() != null);
  }

  /**
   * Tests whether the specified attributes match, treating an unset
   * attribute as matching a set one.
   * 
   * @param attribute1 The first attribute.
   * @param attribute2 The second attribute.
   * @return Whether the attributes are equal or exactly one of them is not
   *         set; <code>false</code> if both are not set.
   */
  private boolean compareAttributes(Object attribute1,
                                   Object attribute2) {
    // Both sides null yields false, so each compared attribute must be set on at least one side.
    // For example, ("bob", null) passes, ("bob", "bob") passes, ("bob", "ann") fails and (null,
    // null) fails.
    return ((attribute1 != null)
              && (attribute1.equals(attribute2)
                 || attribute2 == null))
          || (attribute2 != null
              && (attribute2.equals(attribute1)
                 || attribute1 == null));
  }
  
  /**
   * Converts a UserSearchObject wildcard option value into a string value
   * that the RenriLin web services can use.
   * 
   * @param wildcardOption Possible values include:
   *                       <ul>
   *                         <li>1 - exactly matches</li>
   *                         <li>2 - ends with</li>
   *                         <li>3 - begins with</li>
   *                         <li>4 - contains</li>
   *                       </ul>
   * @return A string representation of the match flag, as expected by the
   *         RenriLin web services; "is" for unknown values.
   */
  private String getMatchFlag(int wildcardOption) {
    // Values outside 1 to 4 fall back to "is", an exact match, as does 1. For example, 3 maps to
    // "begins with" and 0 maps to "is".
    String returnValue = "is";
    if (wildcardOption == WildcardOptions.EXACT_MATCH) {
      returnValue = "is";
    } else if (wildcardOption == WildcardOptions.WILDCARD_BOTH) {
      returnValue = "contains";
    } else if (wildcardOption == WildcardOptions.WILDCARD_RIGHT) {
      returnValue = "begins with";
    } else if (wildcardOption == WildcardOptions.WILDCARD_LEFT) {
      returnValue = "ends with";
    }
    return returnValue;
  }
  
  /**
   * Returns a UserSearchObject describing the search fields supported for
   * the given domain and user type.
   * 
   * @param sourceDirectory The configured domain name.
   * @param directoryUserType The user type of the domain.
   * @return A UserSearchObject instance for searching for users of the domain.
   */
  private UserSearchObject getSearchObject(String sourceDirectory,
                                           UserTypeCode directoryUserType) {
    UserSearchObject object =
      new UserSearchObject(sourceDirectory, directoryUserType);
    // GUID has to be a valid GUID, we do not do that here
    object.getGuid().setSupported(false);
    object.getUserId().setSupported(true);
    // only the user id is searched on, not the account name
    // wildcard options: 1 = exactly matches, 3 = begins with
    object.getUserId().setWildcardOption(WildcardOptions.EXACT_MATCH);
    object.getFirstName().setSupported(true);
    object.getFirstName().setWildcardOption(WildcardOptions.WILDCARD_RIGHT);
    object.getLastName().setSupported(true);
    object.getLastName().setWildcardOption(WildcardOptions.WILDCARD_RIGHT);
    object.getMiddleInitial().setSupported(true);
    object.getMiddleInitial().setWildcardOption(WildcardOptions.EXACT_MATCH);
    object.getEmailAddress().setSupported(true);
    object.getEmailAddress().setWildcardOption(WildcardOptions.WILDCARD_RIGHT);
    object.getPhoneNumber().setSupported(true);
    object.getPhoneNumber().setWildcardOption(WildcardOptions.WILDCARD_RIGHT);
    return object;
  }
  
  /**
   * Acquires a reference to the JAX-RPC service stubs and sets the
   * client side timeout rate and credentials.
   *
   * @return A UserServicesSoapStub instance for use in communicating with
   *         the RenriLin web services.
   * @throws WebADEException Thrown if the service stub cannot be created.
   */
  private UserServicesSoapStub loadServicesStub() throws WebADEException {
    UserServicesSoapStub binding;
    try {
      binding = (UserServicesSoapStub) new UserServicesLocator(
        getWebServiceUrl()).getUserServicesSoap();
      
      // set the credentials, one or both optional
      String username = getWebServiceUsername();
      String password = getWebServicePassword();
      // Service credentials are applied only when both are set. With just one set, only a warning
      // is logged and the stub connects without credentials.
      if (username != null && password != null) {
        // if both are set login using these credentials
        log.debug("Connecting to RenriLin web services with username: "+ username);
        binding.setUsername(username);
        binding.setPassword(password);
      } else if (username != null && password == null) {
        // only a username is set, log a warning
        log.warn("RenriLin web services configuration has a username"
                 + " preference set but no matching password.");
      } else if (username == null && password != null) {
        // only a password is set, log a warning
        log.warn("RenriLin web services configuration has a password"
         + " preference set but no matching username.");
      }
    } catch (ServiceException e) {
      // The linked cause is logged when present because it usually carries the underlying reason
      // the stub could not be built.
      if (e.getLinkedCause() != null) {
        log.error("JAX-RPC ServiceException '" + e.getMessage()
                  + "' raised with linked cause:", e.getLinkedCause() );
      } else {
        log.error("JAX-RPC ServiceException '" + e.getMessage()
                  + "' raised:", e);
      }
      throw new WebADEException("JAX-RPC ServiceException caught: " + e);
    }
    // The timeout is applied to every new stub. A stub is built per call, so a changed timeout
    // takes effect on the next request.
    binding.setTimeout(getTimeout());
    return binding;
  }

  /**
   * Returns the value from the holder in null form if the value is empty or null.
   * 
   * @param holder The StringHolder to be tested.
   * @return The non-null value of the holder, or <code>null</code> if
   *         the holder held a null or empty string value.
   */
  private String getStringValue(StringHolder holder) {
    // Empty and null are treated alike, so downstream code only has to test for null.
    return (holder.value == null || "".equals(holder.value)) ? null 
                                                          : holder.value;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */  
  public String toString() {
    String value = "RenriLinWebServicesProvider[ ";
    
    // The result has the form "{ type<dom1, dom2>, type2<dom> }". The password is left out of the
    // string.
    String supportedTypes = "{ ";
    Set types = getSupportedTypesAndDomains().keySet();
    int x = 0;
    // for each type
    Iterator i = types.iterator();
    while (i.hasNext()) {
      String currentType = (String)i.next();
      if (x > 0) {
        supportedTypes = supportedTypes + ", ";
      }
      String[] domains = (String[])getSupportedTypesAndDomains().get(currentType);
      // spell out domains
      String typeDomains = ""; 
      for (int y=0; y < domains.length; y++) {
        String currentDomain = domains[y];
        if (y > 0) {
          typeDomains = typeDomains + ", ";
        }
        typeDomains += currentDomain;
      }
      supportedTypes = supportedTypes + currentType + "<" + typeDomains + ">";
      x++;
    }
    supportedTypes = supportedTypes + " }";
    value += "providerUrl=" + getWebServiceUrl() + ", ";
    
    value += "username=" + getWebServiceUsername() + ", ";

    value += "supportedTypes=" + supportedTypes + ", ";
    value += "timeout=" + getTimeout() + "ms ]";
    
    return value;
  }

}
