/*
 * Tests the shared WebADESecurityManager singleton and SecurityUtils.checkStackCallAccess.
 * Current-user credentials are held per thread, while the system-user credentials are seen by
 * every thread. checkStackCallAccess returns true only when some frame of the given stack trace
 * belongs to one of the permitted classes. Because the manager outlives each test, the first test
 * puts both credentials back to null at its end.
 */
package ca.bc.gov.webade.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ca.bc.gov.webade.user.UserCredentials;

import org.junit.Test;

/**
 * The current user per thread, and the stack check that guards internal entry points.
 */
public class WebADESecurityManagerTest {

    @Test
    public void eachThreadSeesItsOwnCurrentUserAndTheSharedSystemUser() throws Exception {
        final WebADESecurityManager manager = WebADESecurityManager.getWebADESecurityManager();
        final UserCredentials systemUser = new UserCredentials();
        final UserCredentials mine = new UserCredentials();
        final UserCredentials theirs = new UserCredentials();
        final Object[] seen = new Object[3];
        manager.setSystemUserCredentials(systemUser);
        manager.setCurrentUserCredentials(mine);

        Thread other = new Thread(new Runnable() {
            public void run() {
                // A new thread sees null even though the main thread already set mine, so the
                // current user is not passed on to new threads.
                seen[0] = manager.getCurrentUserCredentials();
                manager.setCurrentUserCredentials(theirs);
                seen[1] = manager.getCurrentUserCredentials();
                seen[2] = manager.getSystemUserCredentials();
            }
        });
        other.start();
        other.join();

        assertNull(seen[0]);
        assertSame(theirs, seen[1]);
        assertSame(systemUser, seen[2]);
        // The other thread's set did not change what this thread sees.
        assertSame(mine, manager.getCurrentUserCredentials());
        // Resets to null because the singleton outlives this test.
        manager.setCurrentUserCredentials(null);
        assertNull(manager.getCurrentUserCredentials());
        manager.setSystemUserCredentials(null);
    }

    /** A permitted class whose frames are on the stack while it runs the check. */
    static class Controller {
        /**
         * The trace is taken inside this method, so it holds a frame whose class is Controller.
         */
        boolean callThrough(Class[] permitted) {
            return SecurityUtils.checkStackCallAccess(new Throwable().getStackTrace(), permitted);
        }
    }

    static class SubController extends Controller {
        boolean callFromSubclass(Class[] permitted) {
            return callThrough(permitted);
        }
    }

    @Test
    public void onlyCallersWithAPermittedClassOnTheStackPass() {
        assertTrue(new Controller().callThrough(new Class[] { Controller.class }));
        // callThrough is declared in Controller, so its frame still names Controller when it is
        // called through a SubController.
        assertTrue(new SubController().callFromSubclass(new Class[] { Controller.class }));
        // Permitting only the subclass fails: the only frames are Controller's and the test's, and
        // a permitted subclass does not admit frames of its superclass.
        assertFalse(new Controller().callThrough(new Class[] { SubController.class }));
        // A trace taken in the test method itself holds no Controller frame.
        assertFalse(SecurityUtils.checkStackCallAccess(new Throwable().getStackTrace(), new Class[] { Controller.class }));

        // A frame naming a class that cannot be found gives false rather than an exception.
        StackTraceElement[] unknown = { new StackTraceElement("no.such.Caller", "run", null, -1) };
        assertFalse(SecurityUtils.checkStackCallAccess(unknown, new Class[] { Controller.class }));
    }
}
