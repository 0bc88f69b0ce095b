package ca.bc.gov.webade.preferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Default implementation for a {@link MultiValueWebADEPreference multi-value WebADE Preference}.
 */
public final class DefaultMultiValueWebADEPreference implements MultiValueWebADEPreference,
		Serializable {

	private static final long serialVersionUID = 5333675572837900490L;

	 private String preferenceName = null;
	 
	 private ArrayList preferenceValues = new ArrayList();
	 
	 private Log log = LogFactory.getLog(getClass());
	 
	 
	 /**
	  * Keeps the name non-null, which equals, toString and hashCode rely on.
	  */
	 public DefaultMultiValueWebADEPreference(String preferenceName) {
	 	if( preferenceName == null )
	 	{
	 	    throw new NullPointerException("Given preference name was null.");
	 	}
	 	this.preferenceName = preferenceName;
	 }
	 
	 
	 /**
	  * Gets the name of the preference this object represents.
	  * @return the name of the preference represented as a string - never null.
	  */
	 public final String getPreferenceName() {
	 	return this.preferenceName;
	 }
	 
	 
	 /**
	  * Gets the value of the preference represented by this object.
	  * @return the value of the preference represented as a string 
	  * 	or null if this objects preference value has not been set.
	  * @throws IllegalStateException if this preference has more than 
	  * 	one value associated with it. 
	  */
	 public final String getPreferenceValue() 
	 throws IllegalStateException {
	 	// No values gives null, exactly one gives that value, and two or more throw instead of
	 	// picking one.
	 	String value = null;
	 	if( this.preferenceValues.size() > 1 )
	 	{
	 	    throw new IllegalStateException("Method cannot be called.  DefaultWebADEPreference contains multiple values.");
	 	}
	 	else if( this.preferenceValues.size() == 1 )
	 	{
	 	    value = (String)this.preferenceValues.get(0);
	 	}
	 	return value;
	 }
	 
	 /**
	  * Returns a copy of the list of values of this preference.
	  */
	 public final List getPreferenceValues() {
	     // This is a shallow copy, so callers can change the returned list without altering this
	     // preference's values.
	     return (List)this.preferenceValues.clone();
	 }
	 
	 
	 /**
	  * Sets the value of the preference represented by this object - 
	  * replaces all existing values.
	  * @param preferenceValue the string representation of this preferences value - 
	  * 		if null, the value with be set to null.
	  */
	 public final void setPreferenceValue(String preferenceValue) {
	     // Unlike addPreferenceValue, this stores a null as given, leaving a single null entry.
	     this.clearPreferenceValues();
	     this.preferenceValues.add(preferenceValue);
	 }
	 
	 public final void addPreferenceValue(String preferenceValue) {
	     // Nulls are rejected and duplicates skipped, so values added here stay distinct and in
	     // insertion order.
	     if( preferenceValue == null )
	     {
	         log.info("Cannot add null value to multi-value preference.");
	     }
	     else if( !this.preferenceValues.contains(preferenceValue) )
	     {
	     	this.preferenceValues.add(preferenceValue);
	     }
	     else
	     {
	         log.warn("Parameter value '" 
	                 + preferenceValue + "' already exists in the parameter '"
	                 + this.getPreferenceName() + "' value set.");
	     }
	 }
	 
	 
	 public final void removePreferenceValue(String preferenceValue) {
	     if( this.preferenceValues.contains(preferenceValue) )
	     {
	         this.preferenceValues.remove(preferenceValue);
	     }
	     else
	     {
	         log.debug("Parameter value '" 
	                 + preferenceValue + "' not found in the parameter '"
	                 + this.getPreferenceName() + "' value set.");
	     }
	 }
	 
	 
	 public final void clearPreferenceValues() {
	     this.preferenceValues.clear();
	 }
	 
	 public final boolean equals(Object obj) {
	 	boolean equals = false;
	 	if( obj instanceof WebADEPreference )
	 	{
	 	    WebADEPreference pref = (WebADEPreference)obj;
	 	    // Matches any WebADEPreference with the same name, whatever its values.
	 	    equals = this.getPreferenceName().equals(pref.getPreferenceName());
	 	}
	 	return equals;
	 }
	 
	 public final String toString( )
	 {
		 String values = "";
		 List valuesList = this.getPreferenceValues();
		 int count = 0;
		 Iterator i = valuesList.iterator(); 
		 while( i.hasNext() )
		 {
			 String currentValue = (String)i.next();
			 if( count > 0 )
			 {
			     values += ", ";
			 }
			 values += currentValue;
			 count++;
		 }
		 // For name "lang" with values "en" and "fr" this gives "lang={en, fr}".
		 return this.getPreferenceName() + "={" + values + "}";
	 }
	
	 /**
	  * Depends on the name only, as equals does.
	  */
	 public final int hashCode() {
		 return this.getPreferenceName().hashCode( );
	 }

	 public Object clone() {
		 DefaultMultiValueWebADEPreference clone = 
		     new DefaultMultiValueWebADEPreference(this.getPreferenceName());
		 // Values go back through addPreferenceValue, so a null entry stored by setPreferenceValue
		 // is not copied.
		 Iterator i = this.getPreferenceValues().iterator();
		 while( i.hasNext() )
		 {
		     String currentValue = (String)i.next();
		     clone.addPreferenceValue(currentValue);
		 }
		 return clone;
	 }
}
