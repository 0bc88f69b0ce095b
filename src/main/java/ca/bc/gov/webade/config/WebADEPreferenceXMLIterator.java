package ca.bc.gov.webade.config;

import ca.bc.gov.webade.preferences.util.WebADEPreferenceIterator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Iterates over the preference XML elements that apply to a given
 * application.
 */
final class WebADEPreferenceXMLIterator
    implements WebADEPreferenceIterator {

  /**
   * The preference type
   */
  private static final String PREFERENCE_TYPE = "preference-type";
  /**
   * The sub-type of the preference
   */
  private static final String PREFERENCE_SUB_TYPE = "preference-sub-type";
  /**
   * The set to which the preference is assigned
   */
  private static final String PREFERENCE_SET_NAME = "preference-set-name";
  /**
   * The name of the preference
   */
  private static final String PREFERENCE_NAME = "preference-name";
  /**
   * The preference's value
   */
  private static final String PREFERENCE_VALUE = "preference-value";
    /**
   * The application acronym under which the preference is assigned
   */
  private static final String APPLICATION_ACRONYM = "application-acronym";
  /**
   * The eUser identifier of the user to assigned the preference
   */
  private static final String EUSER_ID = "euser-id";

  private NodeList nodeList;
  private String applicationAcronym;
  /**
   * Starts before the first item, so the first next() moves to index 0. getAttribute must only be
   * called after next() has returned true.
   */
  private int counter = -1;

    /**
   * Creates an instance of the iterator.  Both the nodeList and the
   * applicationAcronym must be non-null.
   *
   * @param nodeList a
   * <code>org.w3c.dom.NodeList</code> object
   * containing Elements.
   * @param applicationAcronym a <code>java.lang.String</code> object
   * containing the application acronym for which we want the preferences.
   *
   * @throws NullPointerException if nodeList is null or the applicationAcronym
   * is null or an empty string.
   */
  WebADEPreferenceXMLIterator(NodeList nodeList, String applicationAcronym) {
    if (nodeList == null) {
      throw new NullPointerException("Node list parameter is null.");
    }
    // A whitespace-only acronym is also rejected. The stored acronym is trimmed, but element
    // acronyms are compared untrimmed, so " ABC" in the file does not match "ABC".
    if (applicationAcronym == null || applicationAcronym.trim().equals("")) {
      throw new NullPointerException("Application acronym is null or empty "
          + "string.");
    }
    this.nodeList = nodeList;
    this.applicationAcronym= applicationAcronym.trim();
  }

  /**
   * Moves to the next preference in the list.
   *
   * @return a <code>boolean</code> value indicating whether there are any
   * preferences in the list.  <code>False</code> indicates the end of the
   * list.
   */
  public boolean next() {
    boolean hasNext = false;
    // Go through all elements until you get to one that
    // matches application acronym or is empty
    String prefAppCode;
    // Skips non-matching elements. Once past the end, this and any later call return false.
    while (++counter < nodeList.getLength()) {
      Element element = (Element)nodeList.item(counter);
      prefAppCode = this.getAttributeValue(APPLICATION_ACRONYM, element);
      // A null value here means the attribute is missing or blank, so that element applies to
      // every application.
      hasNext = (prefAppCode == null) ||
                 this.applicationAcronym.equals(prefAppCode);
      if (hasNext) {
        break;
      }
    }
    return hasNext;
  }

  /**
   * Searches the preference list for the current preference looking for the
   * requested value.
   *
   * @param attributeName a <code>java.lang.String</code> object
   * containing the name
   * of the attribute requested.
   *
   * @return an <code>java.lang.Object</code> object containing the value of
   * the
   * attribute requested or <code>null</code> if there is no value.
   */
  public Object getAttribute(String attributeName) {
    Element element = (Element)nodeList.item(counter);
    Object value = null;
    // Request names differ from the XML attribute names in places. For example,
    // "preference-type-code" reads preference-type. Any unrecognised name returns null.
    if ("preference-type-code".equals(attributeName)) {
      value = this.getAttributeValue(PREFERENCE_TYPE, element);
    } else if ("preference-sub-type".equals
        (attributeName)) {
      value = this.getAttributeValue(PREFERENCE_SUB_TYPE, element);
    } else if ("preference-set-name".equals
        (attributeName)) {
      value = this.getAttributeValue(PREFERENCE_SET_NAME, element);
    } else if ("preference-name".equals(attributeName)) {
      value = this.getAttributeValue(PREFERENCE_NAME, element);
    } else if ("preference-value".equals(attributeName)) {
      value = this.getAttributeValue(PREFERENCE_VALUE, element);
    } else if ("preference-application-acronym".equals
        (attributeName)) {
      value = this.getAttributeValue(APPLICATION_ACRONYM, element);
    } else if ("preference-euser-id".equals
        (attributeName)) {
      value = this.getAttributeValue(EUSER_ID, element);
      if (value != null) {
        // Parsed as a decimal long, untrimmed. A non-numeric value, or one with surrounding
        // spaces, throws NumberFormatException.
        value = new Long(Long.parseLong((String)value));
      }
    }
    return value;
  }

  /**
   * Retrieves the attribute value from the given Element object.  The empty
   * string is filtered out from the results to make processing easier for the
   * getAttribute method.
   *
   * @param attributeName a <code>java.lang.String</code> object containing the
   * name of the attribute to retrieve.
   * @param element a <code>org.w3c.dom.Element</code> object containing the
   * element we are querying.
   *
   * @return the value or null if the attribute is not found or has an empty
   * string value.
   */
  private String getAttributeValue(String attributeName, Element element) {
    String value = element.getAttribute(attributeName);
    // DOM returns the empty string for a missing attribute, so missing and blank both become null.
    // Non-blank values are returned untrimmed.
    if ((value != null) && value.trim().equals("")) {
      value = null;
    }
    return value;
  }

}
