package ca.bc.gov.webade.config;

import ca.bc.gov.webade.Preference;
import ca.bc.gov.webade.Preferences;
import ca.bc.gov.webade.WebADEException;
import ca.bc.gov.webade.WebADEUtils;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class obtains preferences for an application from an XML file.  It
 * gets the application and WebADE preferences.
 *
 */
public class PreferencesXMLFileLoader {

  /**
   * Name of the property holding the WebADE preference file location.
   */
  public static final String WEBADE_PREFERENCE_FILE_LOCATION =
      "webade-preference-file-location";
  private static final String PREFERENCE_TYPE = "preference-type";
  private static final String PREFERENCE_SUB_TYPE = "preference-sub-type";
  private static final String PREFERENCE_SET_NAME = "preference-set-name";
  private static final String PREFERENCE_NAME = "preference-name";
  private static final String PREFERENCE_VALUE = "preference-value";
  private static final String APPLICATION_ACRONYM = "application-acronym";
  /**
   * Updated by every loadXml(File) call, so loadXml() always re-reads the file most recently
   * given.
   */
  private File file;
  private Log log = LogFactory.getLog(getClass());
  /**
   * Replaced only when a parse succeeds. A failed parse leaves the previously parsed document in
   * place.
   */
  private Document usersDocument;

  /**
   * Creates an instance of the preferences XML file loader.
   *
   * @param file a <code>java.io.File</code> object containing the reference
   * to the file that this class will read.
   *
   * @throws WebADEException in case an exception occurs while loading the XML
   * file.
   */
  public PreferencesXMLFileLoader(File file)
      throws WebADEException {
    // loadXml sets this field again. Construction fails with WebADEException if the file cannot be
    // parsed, so a built instance always has a document.
    this.file = file;
    this.loadXml(file);
  }

  /**
   * Creates an instance of the preferences XML file loader.
   *
   * @param fileLocation a <code>java.lang.String</code> object containing the
   * path to the file that this class will read.
   *
   * @throws WebADEException in case an exception occurs while loading the XML
   * file.
   */
  public PreferencesXMLFileLoader(String fileLocation)
      throws WebADEException {
    this(new File(fileLocation));
  }

  /**
   * Uses the existing file reference and loads the XML file.
   *
   * @throws WebADEException in case an exception occurs while reading the
   * file.
   */
  public void loadXml()
      throws WebADEException {
    this.loadXml(file);
  }

  /**
   * Loads the XML file at the given location.
   *
   * @param fileLocation a <code>java.lang.String</code> object containing the
   * path to the file that this class will read.
   *
   * @throws WebADEException in case an exception occurs while loading the XML
   * file.
   */
  public void loadXml(String fileLocation)
      throws WebADEException {
    loadXml(new File(fileLocation));
  }

  /**
   * Loads the given XML file.
   *
   * @param file a <code>java.io.File</code> object containing the reference
   * to the file that this class will read.
   *
   * @throws WebADEException in case an exception occurs while loading the XML
   * file.
   */
  public void loadXml(File file)
      throws WebADEException {
    try {
      log.debug("Loading WebADE preferences xml file.");
      // The file is recorded before parsing. After a failed parse, loadXml() uses the new file
      // while the old document stays in use.
      this.file = file;
      DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
      // External entities are not resolved when reading the preferences file
      dFactory.setFeature(
          "http://xml.org/sax/features/external-general-entities", false);
      dFactory.setFeature(
          "http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder dBuilder = dFactory.newDocumentBuilder();
      this.usersDocument = dBuilder.parse(file);
    } catch (ParserConfigurationException pce) {
      // All three checked failures are wrapped in WebADEException, keeping the original message
      // and exception as the cause.
      throw new WebADEException(pce.getMessage(), pce);
    } catch (SAXException se) {
      throw new WebADEException(se.getMessage(), se);
    } catch (IOException ioe) {
      throw new WebADEException(ioe.getMessage(), ioe);
    }
  }
  /**
   * Retrieve only the application preferences.
   *
   * @param applicationAcronym a <code>java.lang.String</code> object
   * containing the application acronym.
   *
   * @return A <code>ca.bc.gov.webade.Preferences</code> object containing
   * the applications preferences or an empty preferences object if none are
   * found.
   *
   * @throws WebADEException in case a problem occurs while obtaining the user's
   * applications preferences.
   */
  public Preferences getApplicationPreferences(String applicationAcronym)
      throws WebADEException {
    Preferences prefs = new Preferences();
    try {
      Element users = this.usersDocument.getDocumentElement();
      String xPathExpression =
          "/webade-preferences/preference[@preference-type=\"APP\"]";
      log.debug("Fetching app prefs by XPath: " + xPathExpression);
      // The expression is absolute, so it matches only preference elements directly under a
      // webade-preferences root whose preference-type is exactly APP.
      NodeList nodeList = XPathAPI.selectNodeList(users, xPathExpression);
      Element element;
      boolean include; // just to make the following statement easier to read
      for (int x = 0; x < nodeList.getLength(); x++) {
        element = (Element) nodeList.item(x);
        // DOM getAttribute returns the empty string for a missing attribute. An element with no
        // acronym therefore applies to every application. Otherwise the match is exact and
        // untrimmed. For a null acronym, only elements without an acronym are included.
        include = WebADEUtils.isBlankOrNull(element.getAttribute(
            APPLICATION_ACRONYM)) ||
            element.getAttribute(APPLICATION_ACRONYM).equals(
            applicationAcronym);
        if (include) {
          this.parsePreferenceValue(element, prefs);
        }
      }
    } catch (TransformerException te) {
      throw new WebADEException(te.getMessage(), te);
    }
    // Returns an empty Preferences object, not null, when nothing matches.
    return prefs;
  }

  /**
   * Retrieve only the WebADE preferences.
   *
   * @param applicationAcronym a <code>java.lang.String</code> object
   * containing the application acronym.
   *
   * @return A <code>ca.bc.gov.webade.Preferences</code> object containing
   * the WebADE preferences or an empty preferences object if none are
   * found.
   *
   * @throws WebADEException in case a problem occurs while obtaining the
   * WebADE preferences.
   */
  public Preferences getWebADEPreferences(String applicationAcronym)
      throws WebADEException {
    Preferences prefs = new Preferences();
    try {
      Element users = this.usersDocument.getDocumentElement();
      String xPathExpression =
          "/webade-preferences/preference[@preference-type=\"WDE\"]";
      log.debug("Fetching WebADE prefs by XPath: " + xPathExpression);
      // Same selection as for application preferences, but for preference-type WDE.
      NodeList nodeList = XPathAPI.selectNodeList(users, xPathExpression);
      Element element;
      boolean include; // just to make the following statement easier to read
      for (int x = 0; x < nodeList.getLength(); x++) {
        element = (Element) nodeList.item(x);
        include = WebADEUtils.isBlankOrNull(element.getAttribute(
            APPLICATION_ACRONYM)) ||
            element.getAttribute(APPLICATION_ACRONYM).equals(
            applicationAcronym);
        if (include) {
          this.parsePreferenceValue(element, prefs);
        }
      }
    } catch (TransformerException te) {
      throw new WebADEException(te.getMessage(), te);
    }
    return prefs;
  }

  /**
   * Extracts the preference from the XML Element and adds it to the
   * preferences object.
   *
   * @param element an <code>org.w3c.dom.Element</code> object containing the
   * preference value.
   * @param prefs a
   * <code>ca.bc.gov.webade.Preferences</code> object containing
   * the preferences.
   * @throws WebADEException in case the preference cannot be added to the
   * <code>ca.bc.gov.webade.Preferences</code> object.
   */
  private void parsePreferenceValue(Element element, Preferences prefs)
      throws WebADEException {
    Preference pref = new Preference();
    pref.setPreferenceType(element.getAttribute(PREFERENCE_TYPE));
    pref.setPreferenceSubType(element.getAttribute(PREFERENCE_SUB_TYPE));
    pref.setPreferenceName(element.getAttribute(PREFERENCE_NAME));
    pref.setPreferenceType(element.getAttribute(PREFERENCE_TYPE));
    // Only one value is read per element. A missing preference-value attribute gives the empty
    // string.
    pref.addPreferenceValue(element.getAttribute(PREFERENCE_VALUE));

    // A preference with no set name is added at the top level. Otherwise it is grouped under the
    // named set.
    if (WebADEUtils.isBlankOrNull(element.getAttribute(PREFERENCE_SET_NAME))) {
      prefs.addPreference(pref);
    } else {
      prefs.addPreferenceToSet(element.getAttribute(PREFERENCE_SET_NAME), pref);
    }
  }

  /**
   * Static, so the value is shared by all instances. No method of this class reads it; loaders
   * take their file from their own arguments.
   */
  private static String webADEPreferencesFileLocation = null;

  public static String getWebADEPreferencesFileLocation() {
    return webADEPreferencesFileLocation;
  }

  public static void setWebADEPreferencesFileLocation(String
      webADEPreferencesFileLocation) {
    PreferencesXMLFileLoader.webADEPreferencesFileLocation =
        webADEPreferencesFileLocation;
  }
}
