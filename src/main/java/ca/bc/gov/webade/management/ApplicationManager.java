package ca.bc.gov.webade.management;

import ca.bc.gov.webade.WebADEException;

import java.util.Properties;

public interface ApplicationManager {

	/**
	 * Initializes this application manager from the given configuration.
	 */
	public void init(Properties config) throws WebADEException;

	/**
	 * Registers the bean under beanName; failures are reported as WebADEException.
	 */
	public void addManagedBean(Object bean, String beanName) throws WebADEException;
}
