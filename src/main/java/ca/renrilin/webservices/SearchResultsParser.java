package ca.renrilin.webservices;

import ca.bc.gov.webade.WebADEException;
import ca.bc.gov.webade.user.AbstractWebADEUserInfo;
import ca.bc.gov.webade.user.DefaultBusinessPartnerUserInfo;
import ca.bc.gov.webade.user.DefaultGovernmentUserInfo;
import ca.bc.gov.webade.user.GUID;

import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <code>SearchResultsParser</code>
 * <p>
 * Writes and reads the XML documents the RenriLin web services exchange in
 * their string holders:
 * </p>
 * <ul>
 *   <li>The group list of <code>getInternalUserGroupInfo</code>. Sent: the
 *   groups to test, <code>&lt;groups&gt;&lt;group groupGUID="..."/&gt;
 *   ...&lt;/groups&gt;</code>. Returned: the same groups, each flagged
 *   <code>member="1"</code> if the user is in it, otherwise
 *   <code>member="0"</code>.</li>
 *   <li>The results of <code>searchForInternalUsers</code> and
 *   <code>searchForBusinessUsers</code>: <code>&lt;users&gt;&lt;user
 *   .../&gt;...&lt;/users&gt;</code>, one <code>user</code> element per match
 *   whose attributes are named after the holders of the single user web
 *   methods: userId, userVisible, userGUID, displayName, surname, givenName,
 *   initials, mail, telephoneNumber and userAccountExpires; userAccountType
 *   and userEmployeeID for internal users; bOUGUID, bOULegalName and
 *   bOUActivationCode for business users.</li>
 * </ul>
 * <p>
 * GUIDs are written in their Microsoft form (32 hexadecimal digits).
 * </p>
 */
public class SearchResultsParser {

  /**
   * Value used by the RenriLin web services to denote a set flag, e.g.
   * whether a user is visible or in a group.
   */
  private static final String TRUE_FLAG = "1";

  /**
   * Default empty constructor.
   */
  public SearchResultsParser() {
    super();
  }

  /**
   * Writes the list of groups to test for the getInternalUserGroupInfo web
   * method.
   * 
   * @param groupGuids The GUIDs of the groups to test.
   * @return The group list XML.
   */
  public String formatGroups(GUID[] groupGuids) {
    // An empty array gives "<groups></groups>"; every element must be non-null.
    StringBuffer xml = new StringBuffer("<groups>");
    for (int i = 0; i < groupGuids.length; i++) {
      xml.append("<group groupGUID=\"")
         .append(escape(groupGuids[i].toMicrosoftGUIDString()))
         .append("\"/>");
    }
    xml.append("</groups>");
    return xml.toString();
  }

  /**
   * Reads the group list returned by the getInternalUserGroupInfo web
   * method.
   * 
   * @param xml The returned group list XML.
   * @return The GUIDs of the groups the user is a member of.
   * @throws WebADEException Thrown if the XML cannot be read.
   */
  public GUID[] parseGroups(String xml) throws WebADEException {
    ArrayList groups = new ArrayList();
    NodeList nodes = getElements(xml, "group");
    for (int i = 0; i < nodes.getLength(); i++) {
      Element group = (Element)nodes.item(i);
      // Only exactly "1" marks membership. "0", an absent flag or any other value drops the group.
      if (TRUE_FLAG.equals(group.getAttribute("member"))) {
        groups.add(new GUID(group.getAttribute("groupGUID")));
      }
    }
    // The typed array lets the cast to GUID[] succeed; the order is that of the returned document.
    return (GUID[])groups.toArray(new GUID[groups.size()]);
  }

  /**
   * Reads the results of the searchForInternalUsers web method.
   * 
   * @param xml The returned search results XML.
   * @param sourceDirectory The domain the users are from.
   * @return A List of DefaultGovernmentUserInfo, empty if no users match.
   * @throws WebADEException Thrown if the XML cannot be read.
   */
  public List parseInternalUserSearchResults(String xml, String sourceDirectory)
    throws WebADEException {
    List results = new ArrayList();
    NodeList nodes = getElements(xml, "user");
    for (int i = 0; i < nodes.getLength(); i++) {
      Element element = (Element)nodes.item(i);
      DefaultGovernmentUserInfo govUser = new DefaultGovernmentUserInfo();
      setUserFields(govUser, element, sourceDirectory);
      govUser.setAccountType(getValue(element, "userAccountType"));
      // the literal "employeeID" is treated as having no employee id
      String employeeId = getValue(element, "userEmployeeID");
      govUser.setEmployeeId( ("employeeID".equals(employeeId)) ? null : employeeId );
      results.add(govUser);
    }
    return results;
  }

  /**
   * Reads the results of the searchForBusinessUsers web method.
   * 
   * @param xml The returned search results XML.
   * @param sourceDirectory The domain the users are from.
   * @return A List of DefaultBusinessPartnerUserInfo, empty if no users
   *         match.
   * @throws WebADEException Thrown if the XML cannot be read.
   */
  public List parseBusinessPartnerUserSearchResults(String xml,
                                                    String sourceDirectory)
    throws WebADEException {
    List results = new ArrayList();
    NodeList nodes = getElements(xml, "user");
    for (int i = 0; i < nodes.getLength(); i++) {
      Element element = (Element)nodes.item(i);
      DefaultBusinessPartnerUserInfo bupUser = new DefaultBusinessPartnerUserInfo();
      setUserFields(bupUser, element, sourceDirectory);
      String guidString = getValue(element, "bOUGUID");
      // An absent or empty bOUGUID leaves the business GUID null instead of parsing an empty
      // string.
      bupUser.setBusinessGUID( (guidString == null) ? null : new GUID(guidString) );
      bupUser.setBusinessLegalName(getValue(element, "bOULegalName"));
      bupUser.setBusinessActivationCode(getValue(element, "bOUActivationCode"));
      results.add(bupUser);
    }
    return results;
  }

  /**
   * Sets the fields every user type shares from a user element, as the
   * provider's single user loaders do.
   * 
   * @param user The user to fill.
   * @param element The user element.
   * @param sourceDirectory The domain the user is from.
   * @throws WebADEException Thrown if the expiry date is malformed.
   */
  private void setUserFields(AbstractWebADEUserInfo user, Element element,
                             String sourceDirectory)
    throws WebADEException {
    // A missing userVisible reads as "" and so as not visible.
    user.setVisible(TRUE_FLAG.equals(element.getAttribute("userVisible")));
    user.getUserCredentials().setAccountName(getValue(element, "userId"));
    // As with bOUGUID, an absent or empty GUID stays null.
    String guidString = getValue(element, "userGUID");
    user.getUserCredentials()
        .setUserGuid( (guidString == null) ? null : new GUID(guidString) );
    user.setDisplayName(getValue(element, "displayName"));
    user.setLastName(getValue(element, "surname"));
    user.setFirstName(getValue(element, "givenName"));
    user.setMiddleInitial(getValue(element, "initials"));
    user.setEmailAddress(getValue(element, "mail"));
    user.setPhoneNumber(getValue(element, "telephoneNumber"));
    String expiryString = getValue(element, "userAccountExpires");
    Date expiryDate = null;
    if (expiryString != null) {
      try {
        // A new SimpleDateFormat per call, since that class is not safe to share between threads.
        DateFormat formatter =
          new SimpleDateFormat(RenriLinWebServicesProvider.DATETIME_FORMAT_PATTERN);
        expiryDate = formatter.parse(expiryString);
      } catch (ParseException e) {
        // One malformed expiry date fails the whole search, not just that user.
        throw new WebADEException("ParseException caught: " + e);
      }
    }
    user.setExpiryDate(expiryDate);
    // The directory is stored upper-cased. A null directory leaves the credentials' directory
    // unset.
    if (sourceDirectory != null) {
      user.getUserCredentials().setSourceDirectory(sourceDirectory.toUpperCase());
    }
  }

  /**
   * Returns an attribute of an element, or <code>null</code> if it is
   * absent or empty.
   * 
   * @param element The element.
   * @param name The attribute name.
   * @return The attribute value, or <code>null</code>.
   */
  private String getValue(Element element, String name) {
    // DOM getAttribute gives "" for an absent attribute, so absent and empty both map to null
    // here.
    String value = element.getAttribute(name);
    return ("".equals(value)) ? null : value;
  }

  /**
   * Parses an XML document and returns its elements of the given name.
   * 
   * @param xml The XML document; <code>null</code> or empty is read as a
   *            document without elements.
   * @param name The element name.
   * @return The elements, in document order.
   * @throws WebADEException Thrown if the XML cannot be read.
   */
  private NodeList getElements(String xml, String name)
    throws WebADEException {
    // A null or blank answer becomes a one-element document with no group or user element. The
    // callers then return an empty array or list instead of failing in the parser.
    String document = (xml == null || xml.trim().length() == 0) ? "<none/>" : xml;
    try {
      DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
      // External entities are not resolved in the service's answers
      dFactory.setFeature(
          "http://xml.org/sax/features/external-general-entities", false);
      dFactory.setFeature(
          "http://xml.org/sax/features/external-parameter-entities", false);
      Document doc = dFactory.newDocumentBuilder()
                             .parse(new InputSource(new StringReader(document)));
      // Matches elements of this name at any depth, in document order, not only children of the
      // root.
      return doc.getElementsByTagName(name);
    } catch (ParserConfigurationException e) {
      // Every parse failure is rethrown as WebADEException with the cause kept.
      throw new WebADEException(e.getMessage(), e);
    } catch (SAXException e) {
      throw new WebADEException(e.getMessage(), e);
    } catch (IOException e) {
      throw new WebADEException(e.getMessage(), e);
    }
  }

  /**
   * Escapes a value for use in an XML attribute.
   * 
   * @param value The value.
   * @return The escaped value; empty for <code>null</code>.
   */
  private String escape(String value) {
    StringBuffer escaped = new StringBuffer();
    // A null value gives an empty string.
    for (int i = 0; value != null && i < value.length(); i++) {
      char c = value.charAt(i);
      // Each character is handled once, so an '&' that is written is never escaped again. '>' and
      // apostrophes are left, since values sit in double quotes.
      if (c == '&') {
        escaped.append("&amp;");
      } else if (c == '<') {
        escaped.append("&lt;");
      } else if (c == '"') {
        escaped.append("&quot;");
      } else {
        escaped.append(c);
      }
    }
    return escaped.toString();
  }
}
