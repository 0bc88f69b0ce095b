package ca.bc.gov.webade.dbpool;

/**
 *  Utility class for the Wrapper option
 *
 *
 */
public final class WrapperUtils {

    /** Flag that indicates whether to wrap Connection or not */
    public static final String USE_WRAPPER_CONNECTIONS = "webade.use.wrapper.connections";
    /** Flag that indicates whether to wrap ResultSets and Statements or not */
    public static final String USE_WRAPPER_STATEMENTS_AND_RESULTSETS = "webade.use.wrapper.statements.and.resultsets";

    /**
     *  Determines whether or not connections returned by the Connection Pool
     *  should be WrapperConnections.
     *
     */
    public static boolean usesWrapperConnections() {
        // An absent property means wrapping is on; any value other than "true" (ignoring case)
        // turns it off.
        String systemProp = System.getProperty(USE_WRAPPER_CONNECTIONS);
        return (systemProp == null) || Boolean.valueOf(systemProp).booleanValue();
    }

    /**
     *  Determines whether Statements and ResultSets returned from the
     *  Connection should by WrapperStatements and WrapperResultSets.
     *
     */
    public static boolean usesWrapperStatementsAndResultsets() {
        // Same rule as usesWrapperConnections: unset means wrap, and only a case-insensitive
        // "true" keeps it on once set.
        String systemProp = System.getProperty(USE_WRAPPER_STATEMENTS_AND_RESULTSETS);
        return (systemProp == null) || Boolean.valueOf(systemProp).booleanValue();
    }

    /**
     * Writes a more human-readable stack trace into a string.
     *
     * <br>
     *   Each line appears as:
     *   <br>
     *   <tt>
     *   &nbsp;&nbsp;&nbsp;&nbsp;at com.company.packagename.classname.methodname(CallerObjectName.java:66)
     *   </tt>
     * <p>
     *
     * @param callerStacktrace the stack trace elements to format
     * @return A human-readable stack trace
     */
    public static String createCallerStacktrace(StackTraceElement[] callerStacktrace) {

        String message = "";

        // An empty array gives an empty string; a null array throws NullPointerException.
        for (int x = 0; x < callerStacktrace.length; x++) {

            // A line number of zero or less is shown as "Native Method", including frames whose
            // line is simply unknown.
            String lineNumber = callerStacktrace[x].getLineNumber() > 0 ?
                    "" + callerStacktrace[x].getLineNumber() : "Native Method";

            String lineMessage = "\tat " + callerStacktrace[x].getClassName() +
                    "." + callerStacktrace[x].getMethodName() + "(" +
                    callerStacktrace[x].getFileName() + ":" +
                    lineNumber + ")\n";

            message += lineMessage;
        }

        return message;
    }

}
