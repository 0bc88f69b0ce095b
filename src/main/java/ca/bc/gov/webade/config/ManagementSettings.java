package ca.bc.gov.webade.config;

import java.util.Properties;

/**
 * This class handles the optional support for MBeans in WebADE
 * and provides the settings for the configuration parameters.
 *
 */
public final class ManagementSettings {

  /**
   * Flag indicating whether the Management support is enabled.
   */
  private boolean managementEnabled = false;

  /**
   * The name of the class that implements the ManagementProvider interface.
   */
  private String managementClass = null;

  /**
   * This object holds the management properties for the get and set calls to
   * the ManagementProvider.
   *
   * @todo see if PropertySet would work here.
   */
  private Properties managementProperties = new Properties();

  /**
   * Creates the management settings object.
   */
  public ManagementSettings() {
  }

  /**
   * Retrieve the Management enabled flag.
   *
   * @return a <code>boolean</code> flag indicating whether the Management
   * support in WebADE is enabled.
   */
  public boolean isManagementEnabled() {
    return managementEnabled;
  }

  /**
   * Sets the Management enabled flag.
   *
   * @param managementEnabled <code>true</code> if the Management support in
   * WebADE will be enabled.
   */
  public void setManagementEnabled(boolean managementEnabled) {
    this.managementEnabled = managementEnabled;
  }

  /**
   * Retrieves the name of the class that implements the ManagementProvider
   * interface.
   *
   * @return the name of the class that implements the ManagementProvider
   * interface.
   */
  public String getManagementClass() {
    // Null until set. Nothing here checks that the name is set whenever management is enabled.
    return managementClass;
  }

  /**
   * Sets the name of the class that implements the
   * ManagementProvider interface.
   *
   * @param managementClass the name of the class that implements the
   * ManagementProvider interface.
   */
  public void setManagementClass(String managementClass) {
    this.managementClass = managementClass;
  }

  /**
   * Retrieves the properties for the ManagementProvider.
   *
   * @return the properties for the ManagementProvider.
   */
  public Properties getManagementProperties() {
    // Returns the backing Properties object itself, so changes made through the returned object
    // are seen by this settings object.
    return managementProperties;
  }

  /**
   * Adds a property to be passed to the ManagementProvider.
   *
   * @param name the name of the property.
   * @param value the value of the property.
   *
   * @throws NullPointerException if name or value is null.
   */
  public void addManagementProperty(String name, String value) {
    // Properties is a Hashtable, so a null name or value throws NullPointerException. Adding a
    // name that already exists replaces its value.
    managementProperties.put(name, value);
  }

}
