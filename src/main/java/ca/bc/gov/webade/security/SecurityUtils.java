package ca.bc.gov.webade.security;

/**
 * Security helpers used by WebADE to restrict internal entry points.
 */
public final class SecurityUtils {

    /**
     * This constructor is not implemented and should never be called.
     */
    private SecurityUtils() {
    }

    /**
     * Determines whether any frame of the given call stack runs in one of the permitted classes (or a
     * subclass of one). Each frame's class is resolved through the permitted class's own loader, so a
     * class of the same name from another loader does not match; frames that cannot be resolved there
     * are skipped.
     *
     * @param stack The call stack to check.
     * @param permittedClasses The classes allowed to be on the stack.
     * @return true if a permitted class is on the stack, false otherwise.
     */
    public static boolean checkStackCallAccess(StackTraceElement[] stack, Class[] permittedClasses) {
        boolean permitted = false;

        // The loops stop at the first match. An empty stack or an empty list of permitted classes
        // gives false.
        for (int i = 0; !permitted && i < stack.length; i++) {
            for (int j = 0; !permitted && j < permittedClasses.length; j++) {
                // The class is resolved again for each permitted class, because each one may come
                // from a different loader.
                Class frameClass = loadClass(stack[i].getClassName(), permittedClasses[j].getClassLoader());
                // isAssignableFrom lets subclasses of a permitted class match as well.
                permitted = frameClass != null && permittedClasses[j].isAssignableFrom(frameClass);
            }
        }

        return permitted;
    }

    private static Class loadClass(String className, ClassLoader loader) {
        Class loadedClass = null;
        try {
            // Passing false resolves the class without running its static initializers.
            loadedClass = Class.forName(className, false, loader);
        } catch (ClassNotFoundException e) {
            // skipped: the frame's class is not visible to this loader
        } catch (LinkageError e) {
            // skipped: the frame's class cannot be linked through this loader
        }
        return loadedClass;
    }
}
