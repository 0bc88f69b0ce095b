package ca.bc.gov.webade;

import ca.bc.gov.webade.preferences.WebADEPreferences;

import java.io.Serializable;

/**
 * The base class that all application-specific extensions must extend.
 * Each WebADEExtension
 * instance must be capable of being initialized by passing in the preferences
 * that belong to the application's extension preference set.  This
 * object may be null if not properties are found for the extension.
 */
public abstract class WebADEExtension
	implements Serializable {

	/**
	 * The preference name under which the extension class name is stored.
	 */
	public static final String EXTENSION_CLASS_NAME_PREFERENCE = "extension-class-name";
	/**
	 * The preference name for the extension's enabled flag.
	 */
	public static final String ENABLED_PREFERENCE = "enabled";

	/* The application reference */
	private Application application;
	/**
	 * Null until setADEConnectionProxy is called, which only code in this package can do.
	 */
	private ADEConnectionProxy proxy;

	/** Sets the owning application object for the extension. <strong>This method 
	 * should only be called by the WebADE API.</strong> 
	 * 
	 * @param app The application instance.
	 */
	void setOwningApplication(Application app) {

		// Package-private, so only the WebADE API in this package can set the owning application.
		application = app;
	}
	
	/**
	 * Returns the Application object that this extension belongs to.
	 * 
	 * @return The current Application object.
	 */
	public Application getOwningApplication() {
		
		return application;
	}
	
	/**
	 * Initializes the WebADE extension instance by converting the given
	 * preferences and passing them to <code>init(WebADEPreferences)</code>.
	 * 
	 * @param extensionPrefs The extension section for the current application.
	 * @throws WebADEExtensionException If any error occurrs while initializing
	 * the extension instance.
	 */
	public void init(Preferences extensionPrefs) 
		throws WebADEExtensionException {

		// Converts the older Preferences form and passes it to the abstract init, so subclasses
		// only implement the WebADEPreferences version.
		init(Preferences.convertToWebADEPreferences(extensionPrefs));
	}
	/**
	 * Subclasses must handle a null argument, since the extension preferences may be null when
	 * none are found.
	 */
	public abstract void init(WebADEPreferences extensionPrefs) 
		throws WebADEExtensionException;

	/**
	 * Sets the ADE connection proxy for the extension to use.  This method simply allows the
	 * extension to forward login requests to the ADEConnection instance, if this requires
	 * additional datastore interaction.
	 * 
	 * @param adeConnectionProxy The ADEConnection proxy instance.
	 */
	void setADEConnectionProxy(ADEConnectionProxy adeConnectionProxy) {
		
		// Package-private setter; subclasses reach the proxy only through getADEConnectionProxy.
		proxy = adeConnectionProxy;
	}
	/**
	 * Returns the ADEConnectionProxy instance that was set for the extension.
	 *
	 * @return This extension's ADEConnectionProxy instance.
	 */
	protected ADEConnectionProxy getADEConnectionProxy() {
		
		return proxy;
	}
	
	/**
	 * Notifies the WebADEExtension instance that the WebADE API connection is 
	 * shutting down.  The extension can perform some last minute clean up 
	 * routines as a result.
	 */
	protected void shutdown() {

	}
}
