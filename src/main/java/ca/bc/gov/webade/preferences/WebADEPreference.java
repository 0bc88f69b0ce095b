package ca.bc.gov.webade.preferences;

/**
 * Representation of a WebADE security based preference or user attribute.
  */
public interface WebADEPreference
{
    /**
     * Gets the name of the preference that this object represents.
     * @return the name of the preference represented as a string.
     */
    public String getPreferenceName();
    
    /**
     * Gets the value of the preference represented by this object.
     * @return the value of the preference represented as a string.
     * @throws IllegalStateException if this preference has more than 
     * one value associated with it. 
     */
    public String getPreferenceValue();

    /**
     * Sets the value of the preference represented by this object.
     * @param value the string representation of the object value.
     */
    public void setPreferenceValue(String value);
    
    
    /**
	 * Create and return a copy of this object.  The precise meaning of "copy"
	 * may depend on the class of the object. The general intent is that, for
	 * any object <tt>x</tt>, the expression: 
	 * <blockquote><pre>
	 *                  x.clone() != x              </pre></blockquote>
	 * will be true, and that the expression:
	 * <blockquote><pre>
	 *                  x.clone().getClass() == x.getClass()     </pre></blockquote>
	 * will be <tt>true</tt>, but these are not absolute requirements. 
	 * Most commonly, the expression: 
	 * <blockquote><pre>
	 *                  x.clone().equals(x)				    </pre></blockquote> holds
	 * will be <tt>true</tt>. This is generally not an absolute 
	 * requirement, however, developers SHOULD implement this method 
	 * with this "best practice" in mind.
	 * @return the cloned object. 
	 */
	public Object clone();
    
}
