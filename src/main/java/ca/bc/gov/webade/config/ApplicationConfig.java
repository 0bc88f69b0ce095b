package ca.bc.gov.webade.config;

/**
 * This class holds the configuration of a WebADE application, as loaded by
 * the datastore from the application's WebADE preferences.
 *
 */
public final class ApplicationConfig {

  /**
   * The user id of the anonymous user (the anonymous-user preference).
   */
  private String anonymousUser = null;

  /**
   * The management settings; management is disabled unless they are set.
   */
  private ManagementSettings managementSettings = new ManagementSettings();

  /**
   * Creates an application configuration with no anonymous user and
   * management disabled.
   */
  public ApplicationConfig() {
  }

  /**
   * Retrieves the user id of the application's anonymous user.
   *
   * @return the anonymous user id, or null if none is configured.
   */
  public String getAnonymousUser() {
    return anonymousUser;
  }

  /**
   * Sets the user id of the application's anonymous user.
   *
   * @param anonymousUser the anonymous user id, or null for none.
   */
  public void setAnonymousUser(String anonymousUser) {
    // The id is stored as given; a blank id is not turned into null here.
    this.anonymousUser = anonymousUser;
  }

  /**
   * Retrieves the management settings of the application.
   *
   * @return the management settings - never null.
   */
  public ManagementSettings getManagementSettings() {
    // The held instance is returned, not a copy, so changes made through it alter this
    // configuration.
    return managementSettings;
  }

  /**
   * Sets the management settings of the application.
   *
   * @param managementSettings the management settings; null resets them to
   * the defaults (management disabled).
   */
  public void setManagementSettings(ManagementSettings managementSettings) {
    // Null is replaced by fresh defaults, which keeps the getter non-null; any other argument is
    // stored by reference, not copied.
    this.managementSettings = (managementSettings == null)
        ? new ManagementSettings() : managementSettings;
  }

}
