package ca.bc.gov.webade;

import java.util.ArrayList;
import java.util.List;

/**
 * This class hold information about searchable parameters for use with searching LDAP.
 */
final class LDAPSearchParameter
{
    /**
     * Stays an empty string when the constructor receives a null name.
     */
    private String parameterName = "";
    /**
     * Callers add values directly to the list returned by getParameterValues().
     */
    private List parameterValues = new ArrayList();
    private boolean isBinary;
    // Wildcard option codes: 1 none, 2 before, 3 after, 4 both sides
    private int wildcardOption = WildcardOptions.EXACT_MATCH;

   /**
    * Creates a new LDAPSearchParameter instance.
    *
    * @param paramName the parameter name; ignored when null.
    * @param isBinary whether the parameter holds binary values.
    * @param wildcardOption the wildcard option; ignored when not a valid option.
    */
    public LDAPSearchParameter(String paramName, boolean isBinary, int wildcardOption)
    {
        if (paramName != null)
        {
            parameterName = paramName;
        }
        this.isBinary = isBinary;
        // Codes that WildcardOptions rejects leave the default of 1, meaning no wildcard.
        if (WildcardOptions.isValidValue(wildcardOption))
        {
            this.wildcardOption = wildcardOption;
        }
    }

   /**
    * Returns the parameterName.
    *
    * @return the parameterName.
    */
    public String getParameterName()
    {
        return parameterName;
    }

   /**
    * Returns the parameterValues.
    *
    * @return the parameterValues.
    */
    public List getParameterValues()
    {
        return parameterValues;
    }

   /**
    * Returns the isBinary.
    *
    * @return the isBinary.
    */
    public boolean isBinary()
    {
        return isBinary;
    }

   /**
    * Returns the wildcardOption.
    *
    * @return the wildcardOption.
    */
    public int getWildcardOption()
    {
        return wildcardOption;
    }

    /**
     * This method creates a string representation of this object based on the values given, including the wildcard matching attribute
     *
     * @return a string representation of this object.
     */
    public String toString()
    {
        // Only the name and the wildcards appear; values and the binary flag are left out. For a
        // name of "cn", option 2 gives "*cn", option 3 gives "cn*" and option 4 gives "*cn*".
        String stringVal = parameterName;

        if (wildcardOption == WildcardOptions.WILDCARD_LEFT || wildcardOption == WildcardOptions.WILDCARD_BOTH)
        {
            stringVal = "*" + stringVal;
        }

        if (wildcardOption == WildcardOptions.WILDCARD_RIGHT || wildcardOption == WildcardOptions.WILDCARD_BOTH)
        {
            stringVal += "*";
        }

        return stringVal;
    }

}
