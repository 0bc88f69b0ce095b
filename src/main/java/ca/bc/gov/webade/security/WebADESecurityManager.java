package ca.bc.gov.webade.security;

import ca.bc.gov.webade.user.UserCredentials;
import ca.bc.gov.webade.user.WebADECurrentUserPermissions;
import ca.bc.gov.webade.user.WebADEUserInfo;

/**
 * Holds who the current user is. The current user's credentials, permissions and info belong to the
 * thread serving the request, so concurrent requests each see their own user; the system user is
 * shared by the whole process.
 */
public final class WebADESecurityManager {

    /**
     * Created eagerly when the class initializes, so getWebADESecurityManager needs no locking.
     */
    private static final WebADESecurityManager SECURITY_MANAGER = new WebADESecurityManager();

    /**
     * On pooled request threads a value stays on the thread until it is cleared, so each request
     * must set or clear all three values.
     */
    private final ThreadLocal currentUserCredentials = new ThreadLocal();
    private final ThreadLocal currentUserPermissions = new ThreadLocal();
    private final ThreadLocal currentUserInfo = new ThreadLocal();

    /**
     * volatile, so credentials set at start are seen by request threads without locking.
     */
    private volatile UserCredentials systemUserCredentials;

    private WebADESecurityManager() {
    }

    /**
     * Gets the security manager.
     * @return the process-wide security manager.
     */
    public static WebADESecurityManager getWebADESecurityManager() {
        return SECURITY_MANAGER;
    }

    /**
     * Gets the credentials of the current thread's user.
     * @return the credentials, or null when there is no current user.
     */
    public UserCredentials getCurrentUserCredentials() {
        // Null on any thread that has not set credentials, since ThreadLocal starts as null.
        return (UserCredentials) currentUserCredentials.get();
    }

    /**
     * Sets the credentials of the current thread's user.
     * @param credentials the credentials, or null to clear them.
     */
    public void setCurrentUserCredentials(UserCredentials credentials) {
        set(currentUserCredentials, credentials);
    }

    /**
     * Gets the permissions of the current thread's user.
     * @return the permissions, or null when there is no current user.
     */
    public WebADECurrentUserPermissions getCurrentUserPermissions() {
        return (WebADECurrentUserPermissions) currentUserPermissions.get();
    }

    /**
     * Sets the permissions of the current thread's user.
     * @param permissions the permissions, or null to clear them.
     */
    public void setCurrentUserPermissions(WebADECurrentUserPermissions permissions) {
        set(currentUserPermissions, permissions);
    }

    /**
     * Gets the user info of the current thread's user.
     * @return the user info, or null when there is no current user.
     */
    public WebADEUserInfo getCurrentUserInfo() {
        return (WebADEUserInfo) currentUserInfo.get();
    }

    /**
     * Sets the user info of the current thread's user.
     * @param info the user info, or null to clear it.
     */
    public void setCurrentUserInfo(WebADEUserInfo info) {
        set(currentUserInfo, info);
    }

    private static void set(ThreadLocal holder, Object value) {
        // Clearing removes the entry, so nothing is left behind on a pooled thread.
        if (value == null) {
            holder.remove();
        } else {
            holder.set(value);
        }
    }

    /**
     * Gets the system user's credentials, used when there is no current user.
     * @return the system user's credentials, or null if none are configured.
     */
    public UserCredentials getSystemUserCredentials() {
        return systemUserCredentials;
    }

    /**
     * Sets the system user's credentials, once the application's system-user preferences are read at
     * start.
     * @param credentials the system user's credentials.
     */
    public void setSystemUserCredentials(UserCredentials credentials) {
        // No guard against resetting; the last call wins for every thread.
        systemUserCredentials = credentials;
    }
}
