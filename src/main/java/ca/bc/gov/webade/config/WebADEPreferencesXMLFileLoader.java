package ca.bc.gov.webade.config;

import ca.bc.gov.webade.WebADEException;
import ca.bc.gov.webade.preferences.WebADEPreferenceType;
import ca.bc.gov.webade.preferences.WebADEPreferenceTypeFactory;
import ca.bc.gov.webade.preferences.WebADEPreferences;
import ca.bc.gov.webade.preferences.util.WebADEPreferenceUtils;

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
 * Reads preferences from an XML file and builds WebADEPreferences for one preference type at a
 * time, filtered by application acronym.
 */
public final class WebADEPreferencesXMLFileLoader {

  /**
   * Name of the property holding the WebADE preference file location.
   */
  public static final String WEBADE_PREFERENCE_FILE_LOCATION =
      "webade-preference-file-location";
  /**
   * Static, so it is shared by all instances. It is separate from the field with the same name in
   * PreferencesXMLFileLoader.
   */
  private static String webADEPreferencesFileLocation = null;

  public static String getWebADEPreferencesFileLocation() {
    return webADEPreferencesFileLocation;
  }

  public static void setWebADEPreferencesFileLocation(String
      webADEPreferencesFileLocation) {
    WebADEPreferencesXMLFileLoader.webADEPreferencesFileLocation =
        webADEPreferencesFileLocation;
  }
  private File file;
  private Log log = LogFactory.getLog(getClass());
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
  public WebADEPreferencesXMLFileLoader(File file)
      throws WebADEException {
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
  public WebADEPreferencesXMLFileLoader(String fileLocation)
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
      throw new WebADEException(pce.getMessage(), pce);
    } catch (SAXException se) {
      throw new WebADEException(se.getMessage(), se);
    } catch (IOException ioe) {
      throw new WebADEException(ioe.getMessage(), ioe);
    }
  }

  public WebADEPreferences getApplicationPreferences(String
      applicationAcronym)
      throws WebADEException {
    // Each call runs a fresh query against the parsed document. Nothing is cached between calls.
    return this.getPreferencesByType(applicationAcronym,
        WebADEPreferenceTypeFactory.APPLICATION);
  }

  public WebADEPreferences getWebADEPreferences(String applicationAcronym)
      throws WebADEException {
    return this.getPreferencesByType(applicationAcronym,
        WebADEPreferenceTypeFactory.WEBADE);
  }

  public WebADEPreferences getExtensionPreferences(String applicationAcronym)
      throws WebADEException {
    return this.getPreferencesByType(applicationAcronym,
        WebADEPreferenceTypeFactory.EXTENSION);
  }

  private WebADEPreferences getPreferencesByType(String applicationAcronym,
      WebADEPreferenceType prefType)
      throws WebADEException {
    WebADEPreferences prefs = null;
    try {
      Element users = this.usersDocument.getDocumentElement();
      // The type code is placed between double quotes, so it must not contain a double quote
      // itself.
      String xPathExpression =
          "/webade-preferences/preference[@preference-type=\""
          + prefType.getPreferenceType() + "\"]";
      log.debug("Fetching app prefs by XPath: " + xPathExpression);
      NodeList nodeList = XPathAPI.selectNodeList(users, xPathExpression);
      // Throws NullPointerException for a null or blank acronym. That exception is not wrapped in
      // WebADEException, unlike XPath failures.
      WebADEPreferenceXMLIterator iterator =
          new WebADEPreferenceXMLIterator(nodeList, applicationAcronym);
      prefs = WebADEPreferenceUtils.loadWebADEPreferences(iterator, prefType);

    } catch (TransformerException te) {
      throw new WebADEException(te.getMessage(), te);
    }
    return prefs;
  }

}
