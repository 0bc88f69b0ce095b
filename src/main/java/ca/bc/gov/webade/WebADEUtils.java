package ca.bc.gov.webade;

/**
 * Static helpers shared by the WebADE packages.
 */
public final class WebADEUtils
{

    private static final char DIRECTORY_SEPARATOR = '\\';

    /**
     * This constructor is not implemented and should never be called.
     */
    private WebADEUtils()
    {
    }

    /**
     * Determines whether the given string is null, empty or only whitespace.
     * @param value The string to test.
     * @return true if the value is null or blank, false otherwise.
     */
    public static boolean isBlankOrNull(String value)
    {
        // Because of trim(), a value of only spaces, tabs or line breaks counts as blank, the same
        // as null or "".
        return (value == null || value.trim().length() == 0);
    }

    /**
     * Removes every character that is not a digit from the given string.
     * @param value The string to strip.
     * @return The digits of the value, in order, or null for a null value.
     */
    public static String stripNonNumericCharacters(String value)
    {
        if (value == null)
        {
            return null;
        }
        // For example, "a1-b2 c3" gives "123", and a value with no digits gives "", not null.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            // isDigit accepts any Unicode decimal digit, not just 0-9, and keeps it unchanged.
            if (Character.isDigit(c))
            {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }

    /**
     * Gets the source directory part of a user id of the form DIR\account.
     * @param userId The user id.
     * @return The source directory, or null if the user id has none.
     */
    public static String extractSourceDirectory(String userId)
    {
        // Null and a user id without a backslash both give null; "\acct" gives the empty directory
        // "".
        int index = (userId == null) ? -1 : userId.indexOf(DIRECTORY_SEPARATOR);
        return (index < 0) ? null : userId.substring(0, index);
    }

    /**
     * Gets the account name part of a user id of the form DIR\account.
     * @param userId The user id.
     * @return The account name, or the whole user id if it has no source
     *         directory.
     */
    public static String extractAccountName(String userId)
    {
        int index = (userId == null) ? -1 : userId.indexOf(DIRECTORY_SEPARATOR);
        // With no backslash the whole id is the account name. Only the first backslash splits, so
        // "A\B\C" gives "B\C".
        return (index < 0) ? userId : userId.substring(index + 1);
    }
}
