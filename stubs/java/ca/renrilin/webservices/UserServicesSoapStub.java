package ca.renrilin.webservices;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.rpc.holders.BooleanHolder;
import javax.xml.rpc.holders.IntHolder;
import javax.xml.rpc.holders.StringHolder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * STAND-IN: the RenriLin user web service (an identity service that can't be
 * had) is replaced by a directory XML file. This class stands in for the
 * service's JAX-RPC port stub, with the web methods the
 * RenriLinWebServicesProvider calls.
 * <p>
 * The file, named by the locator's <tt>file:</tt> URL, is read on every call:
 * </p>
 * <pre>
 * &lt;renrilin-directory username="..." password="..."&gt;
 *   &lt;user userType="Internal|Business|Individual" userId="..." userGUID="..."
 *         userVisible="1" displayName="..." surname="..." givenName="..."
 *         initials="..." mail="..." telephoneNumber="..."
 *         userAccountExpires="yyyy/MM/dd hh:mm:ss" userAccountDisabled="0"
 *         userAccountType="..." userEmployeeID="..."       (Internal)
 *         bOUGUID="..." bOULegalName="..." bOUActivationCode="..."/&gt; (Business)
 *   &lt;group groupGUID="..."&gt;&lt;member userGUID="..."/&gt;...&lt;/group&gt;
 * &lt;/renrilin-directory&gt;
 * </pre>
 * <p>
 * GUIDs are 32 hexadecimal digits; they and user ids compare ignoring case.
 * When the file sets a username or password, a call with another one is
 * refused. The requesting user must be a user of the file of the requesting
 * type. Each web method returns 0 on success; otherwise errMsg says why. The
 * search results and group lists are in the formats SearchResultsParser
 * reads and writes.
 * </p>
 */
public class UserServicesSoapStub {

  /** Return code: success. */
  private static final int SUCCESS = 0;

  /** Return code: wrong username or password. */
  private static final int ACCESS_DENIED = 1;

  /** Return code: the requesting user is not in the directory. */
  private static final int UNKNOWN_REQUESTER = 2;

  /** Return code: the target user is not in the directory. */
  private static final int USER_NOT_FOUND = 3;

  /** Return code: a parameter is missing or not understood. */
  private static final int BAD_REQUEST = 4;

  private static final String INTERNAL_USER = "Internal";
  private static final String BUSINESS_USER = "Business";
  private static final String INDIVIDUAL_USER = "Individual";

  /**
   * The URL of the directory file.
   */
  private URL directoryUrl;

  private String username;
  private String password;
  private int timeout;

  /**
   * A refused call: its return code and message.
   */
  private static class Refusal extends Exception {
    private static final long serialVersionUID = 1L;
    private int code;

    Refusal(int code, String message) {
      super(message);
      this.code = code;
    }
  }

  /**
   * Creates a stub answering from the given directory file.
   * 
   * @param directoryUrl The URL of the directory file.
   */
  UserServicesSoapStub(URL directoryUrl) {
    this.directoryUrl = directoryUrl;
  }

  /**
   * Sets the username the calls are made with.
   * 
   * @param username The username.
   */
  public void setUsername(String username) {
    this.username = username;
  }

  /**
   * Sets the password the calls are made with.
   * 
   * @param password The password.
   */
  public void setPassword(String password) {
    this.password = password;
  }

  /**
   * Sets the call timeout; a file read does not wait on it.
   * 
   * @param timeout The timeout in milliseconds.
   */
  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  /**
   * Tests which of the groups in xmlGroupList an internal user is in, and
   * flags each of them <tt>member="1"</tt> or <tt>member="0"</tt>.
   * 
   * @return 0 on success, otherwise the reason code.
   * @throws RemoteException Thrown if the directory file cannot be read.
   */
  public int getInternalUserGroupInfo(String requestingUserType,
                                      String requestingUserGUID,
                                      String targetUserType,
                                      StringHolder userId,
                                      StringHolder userGUID,
                                      IntHolder resultsCount,
                                      StringHolder xmlGroupList,
                                      StringHolder errMsg)
    throws RemoteException {
    try {
      Element directory = openDirectory(requestingUserType, requestingUserGUID);
      Element user = findTarget(directory, INTERNAL_USER, targetUserType, userId, userGUID);
      Document groups;
      try {
        groups = parse(new InputSource(new StringReader(xmlGroupList.value)));
      } catch (Exception e) {
        throw new Refusal(BAD_REQUEST, "Unreadable group list: " + e);
      }
      NodeList tested = groups.getElementsByTagName("group");
      int count = 0;
      for (int i = 0; i < tested.getLength(); i++) {
        Element group = (Element)tested.item(i);
        boolean member = isMember(directory, group.getAttribute("groupGUID"),
                                  user.getAttribute("userGUID"));
        group.setAttribute("member", member ? "1" : "0");
        count += member ? 1 : 0;
      }
      xmlGroupList.value = serialize(groups);
      resultsCount.value = count;
      return SUCCESS;
    } catch (Refusal r) {
      errMsg.value = r.getMessage();
      return r.code;
    }
  }

  /**
   * Loads an internal user by userGUID, or by userId if no GUID is given.
   * 
   * @return 0 on success, otherwise the reason code.
   * @throws RemoteException Thrown if the directory file cannot be read.
   */
  public int getInternalUserInfo(String requestingUserType,
                                 String requestingUserGUID,
                                 String targetUserType,
                                 StringHolder userId,
                                 StringHolder userVisible,
                                 StringHolder userGUID,
                                 StringHolder displayName,
                                 StringHolder surname,
                                 StringHolder givenName,
                                 StringHolder initials,
                                 StringHolder mail,
                                 StringHolder telephoneNumber,
                                 StringHolder userAccountExpires,
                                 StringHolder userAccountDisabled,
                                 StringHolder userAccountType,
                                 StringHolder userEmployeeID,
                                 StringHolder errMsg)
    throws RemoteException {
    try {
      Element directory = openDirectory(requestingUserType, requestingUserGUID);
      Element user = findTarget(directory, INTERNAL_USER, targetUserType, userId, userGUID);
      fill(user, userVisible, displayName, surname, givenName, initials, mail,
           telephoneNumber);
      userAccountExpires.value = user.getAttribute("userAccountExpires");
      userAccountDisabled.value = user.getAttribute("userAccountDisabled");
      userAccountType.value = user.getAttribute("userAccountType");
      userEmployeeID.value = user.getAttribute("userEmployeeID");
      return SUCCESS;
    } catch (Refusal r) {
      errMsg.value = r.getMessage();
      return r.code;
    }
  }

  /**
   * Loads a business user by userGUID, or by userId if no GUID is given.
   * 
   * @return 0 on success, otherwise the reason code.
   * @throws RemoteException Thrown if the directory file cannot be read.
   */
  public int getBusinessUserInfo(String requestingUserType,
                                 String requestingUserGUID,
                                 String targetUserType,
                                 StringHolder userId,
                                 StringHolder userVisible,
                                 StringHolder userGUID,
                                 StringHolder displayName,
                                 StringHolder surname,
                                 StringHolder givenName,
                                 StringHolder initials,
                                 StringHolder mail,
                                 StringHolder telephoneNumber,
                                 StringHolder userAccountExpires,
                                 StringHolder userAccountDisabled,
                                 StringHolder bOUGUID,
                                 StringHolder bOULegalName,
                                 StringHolder bOUActivationCode,
                                 StringHolder errMsg)
    throws RemoteException {
    try {
      Element directory = openDirectory(requestingUserType, requestingUserGUID);
      Element user = findTarget(directory, BUSINESS_USER, targetUserType, userId, userGUID);
      fill(user, userVisible, displayName, surname, givenName, initials, mail,
           telephoneNumber);
      userAccountExpires.value = user.getAttribute("userAccountExpires");
      userAccountDisabled.value = user.getAttribute("userAccountDisabled");
      bOUGUID.value = user.getAttribute("bOUGUID");
      bOULegalName.value = user.getAttribute("bOULegalName");
      bOUActivationCode.value = user.getAttribute("bOUActivationCode");
      return SUCCESS;
    } catch (Refusal r) {
      errMsg.value = r.getMessage();
      return r.code;
    }
  }

  /**
   * Loads an individual user by userGUID, or by userId if no GUID is given.
   * 
   * @return 0 on success, otherwise the reason code.
   * @throws RemoteException Thrown if the directory file cannot be read.
   */
  public int getUserInfo(String requestingUserType,
                         String requestingUserGUID,
                         String targetUserType,
                         StringHolder userId,
                         StringHolder userVisible,
                         StringHolder userGUID,
                         StringHolder displayName,
                         StringHolder surname,
                         StringHolder givenName,
                         StringHolder initials,
                         StringHolder mail,
                         StringHolder telephoneNumber,
                         StringHolder errMsg)
    throws RemoteException {
    try {
      Element directory = openDirectory(requestingUserType, requestingUserGUID);
      Element user = findTarget(directory, INDIVIDUAL_USER, targetUserType, userId, userGUID);
      fill(user, userVisible, displayName, surname, givenName, initials, mail,
           telephoneNumber);
      return SUCCESS;
    } catch (Refusal r) {
      errMsg.value = r.getMessage();
      return r.code;
    }
  }

  /**
   * Searches the internal users; empty criteria are not applied.
   * 
   * @return 0 on success, otherwise the reason code.
   * @throws RemoteException Thrown if the directory file cannot be read.
   */
  public int searchForInternalUsers(String requestingUserType,
                                    String requestingUserGUID,
                                    String searchLimit,
                                    String targetUserType,
                                    String userAccountType,
                                    String userID,
                                    String userIDMatch,
                                    String userName,
                                    String userFN,
                                    String userFNMatch,
                                    String userSN,
                                    String userSNMatch,
                                    String userInit,
                                    String userInitMatch,
                                    String userEMail,
                                    String userEMailMatch,
                                    String userPhone,
                                    String userPhoneMatch,
                                    StringHolder resultsCount,
                                    BooleanHolder moreData,
                                    StringHolder xmlResults,
                                    StringHolder errMsg)
    throws RemoteException {
    String[][] criteria = {
      {"userAccountType", userAccountType, "is"},
      {"userId", userID, userIDMatch},
      {"userId", userName, "is"},
      {"givenName", userFN, userFNMatch},
      {"surname", userSN, userSNMatch},
      {"initials", userInit, userInitMatch},
      {"mail", userEMail, userEMailMatch},
      {"telephoneNumber", userPhone, userPhoneMatch}};
    return search(requestingUserType, requestingUserGUID, searchLimit,
                  INTERNAL_USER, targetUserType, criteria, resultsCount,
                  moreData, xmlResults, errMsg);
  }

  /**
   * Searches the business users; empty criteria are not applied.
   * 
   * @return 0 on success, otherwise the reason code.
   * @throws RemoteException Thrown if the directory file cannot be read.
   */
  public int searchForBusinessUsers(String requestingUserType,
                                    String requestingUserGUID,
                                    String searchLimit,
                                    String targetUserType,
                                    String userID,
                                    String userIDMatch,
                                    String userName,
                                    String userFN,
                                    String userFNMatch,
                                    String userSN,
                                    String userSNMatch,
                                    String userInit,
                                    String userInitMatch,
                                    String userEMail,
                                    String userEMailMatch,
                                    String userPhone,
                                    String userPhoneMatch,
                                    StringHolder resultsCount,
                                    BooleanHolder moreData,
                                    StringHolder xmlResults,
                                    StringHolder errMsg)
    throws RemoteException {
    String[][] criteria = {
      {"userId", userID, userIDMatch},
      {"userId", userName, "is"},
      {"givenName", userFN, userFNMatch},
      {"surname", userSN, userSNMatch},
      {"initials", userInit, userInitMatch},
      {"mail", userEMail, userEMailMatch},
      {"telephoneNumber", userPhone, userPhoneMatch}};
    return search(requestingUserType, requestingUserGUID, searchLimit,
                  BUSINESS_USER, targetUserType, criteria, resultsCount,
                  moreData, xmlResults, errMsg);
  }

  /**
   * Runs a search: the users of the method's type that meet every criterion
   * {attribute, value, match flag} with a value, up to the search limit.
   */
  private int search(String requestingUserType, String requestingUserGUID,
                     String searchLimit, String methodUserType,
                     String targetUserType, String[][] criteria,
                     StringHolder resultsCount, BooleanHolder moreData,
                     StringHolder xmlResults, StringHolder errMsg)
    throws RemoteException {
    try {
      Element directory = openDirectory(requestingUserType, requestingUserGUID);
      checkType(methodUserType, targetUserType);
      int limit;
      try {
        limit = Integer.parseInt(searchLimit);
      } catch (NumberFormatException e) {
        throw new Refusal(BAD_REQUEST, "Search limit '" + searchLimit + "' is not a number.");
      }
      Document results = newDocument();
      Element root = results.createElement("users");
      results.appendChild(root);
      int count = 0;
      NodeList users = directory.getElementsByTagName("user");
      for (int i = 0; i < users.getLength(); i++) {
        Element user = (Element)users.item(i);
        boolean matches = targetUserType.equals(user.getAttribute("userType"));
        for (int c = 0; matches && c < criteria.length; c++) {
          matches = matches(user.getAttribute(criteria[c][0]), criteria[c][1], criteria[c][2]);
        }
        if (matches) {
          count++;
          if (count <= limit) {
            root.appendChild(results.importNode(user, true));
          }
        }
      }
      moreData.value = count > limit;
      resultsCount.value = String.valueOf(Math.min(count, limit));
      xmlResults.value = serialize(results);
      return SUCCESS;
    } catch (Refusal r) {
      errMsg.value = r.getMessage();
      return r.code;
    }
  }

  /**
   * Tests a value against a search criterion, ignoring case; an empty
   * criterion matches everything.
   */
  private boolean matches(String value, String criterion, String matchFlag)
    throws Refusal {
    if (criterion == null || criterion.length() == 0) {
      return true;
    }
    String v = value.toLowerCase();
    String c = criterion.toLowerCase();
    if ("is".equals(matchFlag)) {
      return v.equals(c);
    } else if ("begins with".equals(matchFlag)) {
      return v.startsWith(c);
    } else if ("ends with".equals(matchFlag)) {
      return v.endsWith(c);
    } else if ("contains".equals(matchFlag)) {
      return v.indexOf(c) >= 0;
    }
    throw new Refusal(BAD_REQUEST, "Unknown match option '" + matchFlag + "'.");
  }

  /**
   * Reads the directory file and checks the service credentials and the
   * requesting user.
   * 
   * @return The directory's root element.
   */
  private Element openDirectory(String requestingUserType,
                                String requestingUserGUID)
    throws RemoteException, Refusal {
    Element directory;
    InputStream in = null;
    try {
      in = directoryUrl.openStream();
      directory = parse(new InputSource(in)).getDocumentElement();
    } catch (Exception e) {
      throw new RemoteException("Cannot read the RenriLin directory " + directoryUrl, e);
    } finally {
      try {
        if (in != null) {
          in.close();
        }
      } catch (IOException e) {
        // nothing left to do with a file already read
      }
    }
    String fileUsername = directory.getAttribute("username");
    String filePassword = directory.getAttribute("password");
    if ((fileUsername.length() > 0 && !fileUsername.equals(username))
        || (filePassword.length() > 0 && !filePassword.equals(password))) {
      throw new Refusal(ACCESS_DENIED, "Access denied: wrong username or password.");
    }
    if (findUser(directory, requestingUserType, "userGUID", requestingUserGUID) == null) {
      throw new Refusal(UNKNOWN_REQUESTER, "Unknown requesting user " + requestingUserType
                        + " " + requestingUserGUID + ".");
    }
    return directory;
  }

  /**
   * Finds the target user of a single user web method by userGUID, or by
   * userId if no GUID is given, and sets both holders from it.
   */
  private Element findTarget(Element directory, String methodUserType,
                             String targetUserType, StringHolder userId,
                             StringHolder userGUID)
    throws Refusal {
    checkType(methodUserType, targetUserType);
    Element user;
    if (userGUID.value != null && userGUID.value.length() > 0) {
      user = findUser(directory, targetUserType, "userGUID", userGUID.value);
    } else if (userId.value != null && userId.value.length() > 0) {
      user = findUser(directory, targetUserType, "userId", userId.value);
    } else {
      throw new Refusal(BAD_REQUEST, "Neither a user id nor a user GUID was given.");
    }
    if (user == null) {
      throw new Refusal(USER_NOT_FOUND, "No " + targetUserType + " user with id '"
                        + userId.value + "' or GUID '" + userGUID.value + "'.");
    }
    userId.value = user.getAttribute("userId");
    userGUID.value = user.getAttribute("userGUID");
    return user;
  }

  /**
   * Refuses a call whose target user type is not the web method's.
   */
  private void checkType(String methodUserType, String targetUserType)
    throws Refusal {
    if (!methodUserType.equals(targetUserType)) {
      throw new Refusal(BAD_REQUEST, "This web method serves " + methodUserType
                        + " users, not '" + targetUserType + "'.");
    }
  }

  /**
   * Returns the user of the given type whose attribute equals the value,
   * ignoring case, or <code>null</code>.
   */
  private Element findUser(Element directory, String userType,
                           String attribute, String value) {
    NodeList users = directory.getElementsByTagName("user");
    for (int i = 0; i < users.getLength(); i++) {
      Element user = (Element)users.item(i);
      if (user.getAttribute("userType").equals(userType)
          && user.getAttribute(attribute).equalsIgnoreCase(value)) {
        return user;
      }
    }
    return null;
  }

  /**
   * Tests whether the directory's group of the given GUID lists the user
   * GUID as a member.
   */
  private boolean isMember(Element directory, String groupGUID, String userGUID) {
    NodeList groups = directory.getElementsByTagName("group");
    for (int i = 0; i < groups.getLength(); i++) {
      Element group = (Element)groups.item(i);
      if (group.getAttribute("groupGUID").equalsIgnoreCase(groupGUID)) {
        NodeList members = group.getElementsByTagName("member");
        for (int m = 0; m < members.getLength(); m++) {
          if (((Element)members.item(m)).getAttribute("userGUID").equalsIgnoreCase(userGUID)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Sets the holders every user type shares.
   */
  private void fill(Element user, StringHolder userVisible,
                    StringHolder displayName, StringHolder surname,
                    StringHolder givenName, StringHolder initials,
                    StringHolder mail, StringHolder telephoneNumber) {
    userVisible.value = user.getAttribute("userVisible");
    displayName.value = user.getAttribute("displayName");
    surname.value = user.getAttribute("surname");
    givenName.value = user.getAttribute("givenName");
    initials.value = user.getAttribute("initials");
    mail.value = user.getAttribute("mail");
    telephoneNumber.value = user.getAttribute("telephoneNumber");
  }

  private DocumentBuilderFactory newFactory() throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    return factory;
  }

  private Document parse(InputSource source) throws Exception {
    return newFactory().newDocumentBuilder().parse(source);
  }

  private Document newDocument() throws RemoteException {
    try {
      return newFactory().newDocumentBuilder().newDocument();
    } catch (Exception e) {
      throw new RemoteException("Cannot build the answer", e);
    }
  }

  private String serialize(Document document) throws RemoteException {
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      StringWriter out = new StringWriter();
      transformer.transform(new DOMSource(document), new StreamResult(out));
      return out.toString();
    } catch (Exception e) {
      throw new RemoteException("Cannot write the answer", e);
    }
  }
}
