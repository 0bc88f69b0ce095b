/*
 * Creates and initializes WebADE extensions named in preferences. loadExtension reads the
 * extension's class-name preference and loads that class through the shared static class loader.
 * It instantiates the class with its no-argument constructor, registers the instance with the
 * Application, and then initializes it. If the class lacks init(WebADEPreferences), it falls back
 * to a reflective call of init(Preferences). setClassLoader changes the loader used by every later
 * load, so it must run before the extensions it should affect are loaded. Any failure after
 * registration unregisters the extension before the exception propagates.
 */
package ca.bc.gov.webade;

import ca.bc.gov.webade.preferences.MultiValueWebADEPreference;
import ca.bc.gov.webade.preferences.WebADEPreference;
import ca.bc.gov.webade.preferences.WebADEPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is reponsible for loading WebADE extension classes configured in the preferences.
 */
public final class ExtensionFactory
{
    /**
     * Static, so it is shared by every caller; it starts as the loader that loaded
     * ExtensionFactory until setClassLoader replaces it.
     */
    private static ClassLoader LOADER = ExtensionFactory.class.getClassLoader();

    private static Log log = LogFactory.getLog(ExtensionFactory.class);

    /**
     * A null loader is rejected with an error log and the current loader is kept; this method
     * never stores null.
     */
    public static void setClassLoader(final ClassLoader loader)
    {
        if (loader != null)
        {
            log.debug("Initializing factory now.");
                    
            LOADER = loader;
        }
        else
        {
            log.error("Given class loader instance was null.");
        }
    }

    public static ClassLoader getClassLoader()
    {
        return LOADER;
    }

    /**
     * Returns a registered, initialized extension and never null, since every path that leaves
     * extension unset throws WebADEExtensionException. Checked reflection failures become
     * WebADEExtensionException with messages naming the class and extension.
     */
    protected static WebADEExtension loadExtension(final String extensionName, final WebADEPreferences extensionPrefs, final Application app) throws WebADEExtensionException
    {
        WebADEExtension extension = null;

        // Look up the extension-class-name attribute for the extension
        WebADEPreference classNamePref = extensionPrefs.getPreference(extensionName, WebADEExtension.EXTENSION_CLASS_NAME_PREFERENCE);

        String className = null;

        // The class name must come from exactly one non-null value. A missing preference, a
        // multi-value preference or a null value each fail here, before any class is loaded.
        if (classNamePref == null)
        {
            throw new WebADEExtensionException("Could not locate extension-class-name attribute for extension '" + extensionName + "'.");
        }
        else if (classNamePref instanceof MultiValueWebADEPreference)
        {
            throw new WebADEExtensionException("Multiple preference values defined for extension-class-name attribute of extension '" + extensionName + "'.");
        }
        else
        {
            // The attribute must have a value
            if (classNamePref.getPreferenceValue() == null)
            {
                throw new WebADEExtensionException("No preference values defined for extension-class-name attribute of extension '" + extensionName + "'.");
            }
            else
            {
                className = classNamePref.getPreferenceValue();
            }
        }

        ClassLoader loader = getClassLoader();

        boolean extensionInitSuccess = false;

        try
        {
            // newInstance needs an accessible no-argument constructor. An abstract class or
            // interface gives InstantiationException, and an inaccessible constructor gives
            // IllegalAccessException.
            Class extensionClass = loader.loadClass(className);

            Object extensionObject = extensionClass.newInstance();

            if (extensionObject instanceof WebADEExtension)
            {
                // Registration comes before init, so the Application already holds the extension
                // while it initializes; the finally block removes it if init fails.
                extension = (WebADEExtension)extensionObject;

                // Register the extension here
                app.registerWebADEExtension(extension);
                
                try
                {
                    extension.init(extensionPrefs);
                }
                catch (AbstractMethodError ame)
                {
                    // AbstractMethodError means the loaded class does not implement
                    // init(WebADEPreferences). The init(Preferences) method is then invoked
                    // reflectively with the preferences wrapped in a Preferences object.
                    try
                    {
                        // The WebADEExtension instance may not have implemented the newer method, try the other one
                        Method legacyInitMethod = WebADEExtension.class.getMethod("init", Preferences.class);
    
                        // Initialize the extension with the wrapped preferences.
                        legacyInitMethod.invoke(extension, new Object[] {new Preferences(extensionPrefs)});
                    }
                    catch (NoSuchMethodException e)
                    {
                        String message = "WebADEExtension class '" + className + "' does not have an init method.";
                        
                        log.error(message);
                        
                        throw new WebADEExtensionException(message);                        
                    }
                    catch (IllegalArgumentException e)
                    {
                        String message = "Unexpected IllegalArgumentException when initializing extension '" + className + "'.";
                        
                        log.error(message);
                        
                        throw new WebADEExtensionException(message);
                    }
                    catch (InvocationTargetException e)
                    {
                        // Exceptions thrown inside the reflective init arrive wrapped. A
                        // WebADEExtensionException is rethrown as is, and any other cause is
                        // logged and replaced by one carrying that cause's message.
                        if (e.getTargetException() instanceof WebADEExtensionException)
                        {
                            throw (WebADEExtensionException)e.getTargetException();
                        }
                        else
                        {
                            if (e.getTargetException() != null)
                            {
                                log.error("Unexpected InvocationTargetException when initializing extension '" + className + "'.", e.getTargetException());
                                
                                throw new WebADEExtensionException(e.getTargetException().getMessage());
                            }
                            else
                            {
                                log.error("Unexpected InvocationTargetException when initializing extension '" + className + "'.", e);
                                
                                throw new WebADEExtensionException(e.getMessage());
                            }
                        }
                    }
                }
                
                // Set only after init returns normally, so any exception from init, checked or
                // unchecked, leaves it false and triggers unregistration.
                extensionInitSuccess = true;
            }
            else
            {
                throw new WebADEExtensionException("Extension class '" + className + "' defined for extension '" + extensionName + "' does not implement " + WebADEExtension.class.getName() + ".");
            }
        }
        catch (ClassNotFoundException e)
        {
            throw new WebADEExtensionException("Could not load extension class '" + className + "' defined for extension '" + extensionName + "'.");
        }
        catch (InstantiationException e)
        {
            throw new WebADEExtensionException("Could not create new instance of extension class '" + className + "' defined for extension '" + extensionName + "'.");
        }
        catch (IllegalAccessException e)
        {
            throw new WebADEExtensionException("Illegal access exception thrown while creating new instance of extension class '" + className + "' defined for extension '" + extensionName + "'.");
        }
        finally
        {
            // extension is still null when loading, instantiation or the type check failed, and
            // then nothing was registered, so there is nothing to remove.
            if (!extensionInitSuccess)
            {
                if (extension != null)
                {
                    // If we had a problem, remove the extension registration
                    app.unregisterWebADEExtension(extension);
                }
            }
        }
            
        return extension;
    }
}
