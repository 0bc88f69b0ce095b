/*
 * Exposes only the application code, as a read-only attribute under the JMX MBean naming pattern.
 */
package ca.bc.gov.webade;

public interface ApplicationMBean {

    public String getApplicationCode();
}
