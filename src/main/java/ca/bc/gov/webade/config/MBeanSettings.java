package ca.bc.gov.webade.config;

/**
 * This class holds the embedded MBean server settings.
 *
 */
public final class MBeanSettings {

  /**
   * Flag indicating whether the embedded MBeanServer is enabled.
   */
  private boolean mBeanServerEnabled = false;

  /**
   * The port that the MBeanServer listens on.
   */
  private int mBeanServerPort = 8080;

  /**
   * Creates the configuration object for the embedded MBean Server.
   */
  public MBeanSettings() {
  }

  /**
   * Retrieve the MBeanServer enabled flag.
   *
   * @return a <code>boolean</code> flag indicating whether the MBeanServer is
   * enabled.
   */
  public boolean isMBeanServerEnabled() {
    return mBeanServerEnabled;
  }

  /**
   * Sets the MBeanServer enabled flag.
   *
   * @param beanServerEnabled <code>true</code> if the embedded MBeanServer
   * will be enabled.
   */
  public void setMBeanServerEnabled(boolean beanServerEnabled) {
    // Defaults to false, so the embedded server stays disabled unless this is called with true.
    this.mBeanServerEnabled = beanServerEnabled;
  }

  /**
   * Retrieves the port the MBeanServer will listen on.
   *
   * @return an <code>int</code> containing the port the MBeanServer will
   * listen on.
   */
  public int getMBeanServerPort() {
    return mBeanServerPort;
  }

  /**
   * Sets the port the MBeanServer will listen on.
   *
   * @param beanServerPort an <code>int</code> containing the port the
   * MBeanServer will listen on.
   */
  public void setMBeanServerPort(int beanServerPort) {
    // Any int is stored as given, including zero, negative or out-of-range ports. The default is
    // 8080 until this is called.
    this.mBeanServerPort = beanServerPort;
  }

}
