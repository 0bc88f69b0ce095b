package ca.bc.gov.webade.user;

import ca.bc.gov.webade.WebADEUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * <p>
 * The base implementation of the <code>WebADEUserInfo</code> interface.
 * </p>
 * <p>
 * @see ca.bc.gov.webade.user.DefaultIndividualUserInfo
 */
public abstract class AbstractWebADEUserInfo implements WebADEUserInfo, Serializable {
  
  /**
   * Built in the default time zone, so the instant differs between zones. Milliseconds are not
   * cleared and keep the value from the moment the class loads.
   */
  protected static final Date MAX_DATE;
  
  static {
    Calendar cal = new GregorianCalendar();
    cal.set(Calendar.YEAR, 9999);
    cal.set(Calendar.MONTH, Calendar.DECEMBER);
    cal.set(Calendar.DAY_OF_MONTH, 31);
    cal.set(Calendar.HOUR_OF_DAY, 23);
    cal.set(Calendar.MINUTE, 59);
    cal.set(Calendar.SECOND, 59);
    MAX_DATE = cal.getTime();
  }

  /**
   * The getters and setters use these same literal keys, so renaming a key here alone leaves its
   * accessor reading a different entry.
   */
  private static final String[] USER_ATTRIBUTES = {"webade.user.credentials",
                                                   "webade.user.display.name",
                                                   "webade.user.last.name",
                                                   "webade.user.first.name",
                                                   "webade.user.middle.initial",
                                                   "webade.user.email.address",
                                                   "webade.user.phone.number",
                                                   "webade.user.expiry.date",
                                                   "webade.user.is.visible"};
  
  /**
   * Holds every attribute value, keyed by the names above. A missing key reads as null, except
   * visibility, which reads as false.
   */
  private HashMap userAttributes = new HashMap();
  private boolean isReadOnly = false;
  
  /**
   * <p>
   * Creates a new instance of <code>AbstractWebADEUserInfo</code>.
   * </p>
   * <p>
   */
  public AbstractWebADEUserInfo() {
    /* Do nothing */
  }
  
  /**
   * <p>
   * Creates a new instance of <code>AbstractWebADEUserInfo</code> using the
   * specified <code>UserCredentials</code> instance.
   * </p>
   * <p>
   * @param userCredentials the user credentials
   */
  public AbstractWebADEUserInfo(UserCredentials userCredentials) {
    // The map field is initialised before this body runs, so the setter can store into it. A new
    // instance is never read-only, so this call cannot throw.
    setUserCredentials(userCredentials);
  }


  /**
   * <p>
   * Constructs a new <code>AbstractWebADEUserInfo</code> instance
   * from the specified <code>AbstractWebADEUserInfo</code> instance.
   * </p>
   * @param obj the AbstractWebADEUserInfo instance to copy attribute values
   * from
   */
  public AbstractWebADEUserInfo(AbstractWebADEUserInfo obj) {
    // HashMap.clone is shallow: the copy shares the value objects, including the credentials. The
    // read-only flag is not copied, so the copy starts writable.
    userAttributes = (HashMap)obj.userAttributes.clone();
  }


  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.WebADEUserInfo#getUserCredentials()
   */
  @Override
  public final UserCredentials getUserCredentials() {
    return (UserCredentials)userAttributes.get("webade.user.credentials");
  }
  

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.WebADEUserInfo#getDisplayName()
   */
  @Override
  public final String getDisplayName() {
    return (String)userAttributes.get("webade.user.display.name");
  }
  

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.WebADEUserInfo#getLastName()
   */
  @Override
  public final String getLastName() {
    return (String)userAttributes.get("webade.user.last.name");
  }
  

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.WebADEUserInfo#getFirstName()
   */
  @Override
  public final String getFirstName() {
    return (String)userAttributes.get("webade.user.first.name");
  }
  

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.WebADEUserInfo#getMiddleInitial()
   */
  @Override
  public final String getMiddleInitial() {
    return (String)userAttributes.get("webade.user.middle.initial");
  }
  

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.WebADEUserInfo#getEmailAddress()
   */
  @Override
  public final String getEmailAddress() {
    return (String)userAttributes.get("webade.user.email.address");
  }
  

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.WebADEUserInfo#getPhoneNumber()
   */
  @Override
  public final String getPhoneNumber() {
    return (String)userAttributes.get("webade.user.phone.number");
  }
  

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.WebADEUserInfo#getExpiryDate()
   */
  @Override
  public final Date getExpiryDate() {
    return (Date)userAttributes.get("webade.user.expiry.date");
  }
  

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.WebADEUserInfo#isVisible()
   */
  @Override
  public final boolean isVisible() {
    // A visibility that was never set reads as false.
    return userAttributes.get("webade.user.is.visible") != null ? ((Boolean)userAttributes.get("webade.user.is.visible")).booleanValue() : false;
  }
  

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.WebADEUserInfo#getAttributeNames()
   */
  @Override
  public String[] getAttributeNames() {
    // The same fixed name list is returned for every instance, whatever values are set.
    return USER_ATTRIBUTES;
  }
  

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.WebADEUserInfo#getAttributeValue(java.lang.String)
   */
  @Override
  public Object getAttributeValue(String attributeName) {
    return userAttributes.get(attributeName);
  }
  

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.WebADEUserInfo#hasAttribute(java.lang.String)
   */
  @Override
  public boolean hasAttribute(String attributeName) {
    // Reports whether the name is one of the known attribute names, not whether a value has been
    // stored for it.
    boolean foundAttr = false;
    
    for (int i = 0; i < USER_ATTRIBUTES.length; i++) {
      if (USER_ATTRIBUTES[i].equals(attributeName)) {
        foundAttr = true;
        break;
      }
    }
    
    return foundAttr;
  }


  /**
   * <p>
   * Sets the display name.
   * </p>
   * @param displayName the display name
   */
  public final void setDisplayName(String displayName) {
    // Once setReadOnly has been called every setter throws. Nothing here clears the flag.
    if (isReadOnly()) {
      throw new RuntimeException("Attribute set error: user info is set as read-only.");
    }
    else {
      userAttributes.put("webade.user.display.name", displayName);
    }
  }


  /**
   * <p>
   * Sets the email address.
   * </p>
   * @param emailAddress the email address
   */
  public final void setEmailAddress(String emailAddress) {
    if (isReadOnly()) {
      throw new RuntimeException("Attribute set error: user info is set as read-only.");
    }
    else {
      userAttributes.put("webade.user.email.address", emailAddress);
    }
  }


  /**
   * <p>
   * Sets the expiry date.
   * </p>
   * <p>If no expiry date is set, the default property value will
   * be set to December, 31, 9999, 11:59:59pm</p>
   * <p>
   * @param expiryDate the expiry date
   */
  public final void setExpiryDate(Date expiryDate) {
    if (isReadOnly()) {
      throw new RuntimeException("Attribute set error: user info is set as read-only.");
    }
    else if (expiryDate == null) {
      // A null expiry is stored as MAX_DATE, so after this setter runs getExpiryDate never returns
      // null.
      userAttributes.put("webade.user.expiry.date", MAX_DATE);
    }
    else {
      userAttributes.put("webade.user.expiry.date", expiryDate);
    }
  }
  
  
  /**
   * <p>
   * Sets the user's first name.
   * </p>
   * @param firstName the first name
   */
  public final void setFirstName(String firstName) {
    if (isReadOnly()) {
      throw new RuntimeException("Attribute set error: user info is set as read-only.");
    }
    else {
      userAttributes.put("webade.user.first.name", firstName);
    }
  }
  
  
  /**
   * <p>
   * Sets the user's last name.
   * </p>
   * @param lastName the last name
   */
  public final void setLastName(String lastName) {
    if (isReadOnly()) {
      throw new RuntimeException("Attribute set error: user info is set as read-only.");
    }
    else {
      userAttributes.put("webade.user.last.name", lastName);
    }
  }
  
  
  /**
   * <p>
   * Sets the user's middle initial.
   * </p>
   * <p>
   * If the specified middle initial is more than 1 character,
   * only the first character is set.
   * </p>
   * @param middleInitial the middle initial
   */
  public final void setMiddleInitial(String middleInitial) {
    if (isReadOnly()) {
      throw new RuntimeException("Attribute set error: user info is set as read-only.");
    }
    else {
      String initial = middleInitial;
      // Only the first character is kept: "QR" becomes "Q". Null and the empty string are stored
      // unchanged.
      if (middleInitial != null && middleInitial.length() > 1) {
        initial = middleInitial.substring(0, 1);
      }
      userAttributes.put("webade.user.middle.initial", initial);
    }
  }
  
  
  /**
   * <p>
   * Sets the user's phone number.
   * </p>
   * <p>
   * If the specified phone number is more than 10 digits (excluding characters),
   * only the first 10 are set.
   * </p>
   * @param phoneNumber the phone number
   */
  public final void setPhoneNumber(String phoneNumber) {
    if (isReadOnly()) {
      throw new RuntimeException("Attribute set error: user info is set as read-only.");
    }
    else {
      // Digits are kept and the result is cut to 10. For example, "(250) 555-1234 x99" strips to
      // "250555123499" and is stored as "2505551234".
      String phone = WebADEUtils.stripNonNumericCharacters(phoneNumber);
      if (phone != null && phone.length() > 10) {
        phone = phone.substring(0, 10);
      }
      userAttributes.put("webade.user.phone.number", phone);
    }
  }
  

  /**
   * <p>
   * Sets the user credentials.
   * </p>
   * @param userCredentials the user credentials
   */
  public final void setUserCredentials(UserCredentials userCredentials) {
    if (isReadOnly()) {
      throw new RuntimeException("Attribute set error: user info is set as read-only.");
    }
    else {
      // When credentials are already present, the new object merges in the old one and then
      // replaces it. In that case a null argument throws NullPointerException.
      if (userAttributes.get("webade.user.credentials") != null) {
        UserCredentials existingCreds = (UserCredentials)userAttributes.get("webade.user.credentials");
        userCredentials.mergeCredentials(existingCreds);
        userAttributes.put("webade.user.credentials", userCredentials);
      }
      else {
        userAttributes.put("webade.user.credentials", userCredentials);
      }
    }
  }
  
  
  /**
   * <p>
   * Sets the visibility of this user.
   * </p>
   * <p>
   * Unless otherwise specified, the visibility of user's is set to false.
   * </p>
   * @param visible <code>true</code> to indicate visibility;
   * <code>false</code> to indicate invisibility
   */
  public final void setVisible(boolean visible) {
    if (isReadOnly()) {
      throw new RuntimeException("Attribute set error: user info is set as read-only.");
    }
    else {
      userAttributes.put("webade.user.is.visible", new Boolean(visible));
    }
  }


  /**
   * <p>
   * Sets this instance as read-only.
   * </p>
   */
  public final void setReadOnly() {
    // Making this instance read-only also makes its current credentials read-only. Credentials
    // cannot be replaced afterwards because the setter throws.
    isReadOnly = true;
    UserCredentials creds = getUserCredentials();
    if (creds != null) {
      creds.setReadOnly();
    }
  }

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.WebADEMappedPropertyBean#isReadOnly()
   */
  @Override
  public final boolean isReadOnly() {
    return isReadOnly;
  }
  

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.WebADEUserInfo#clone()
   */
  @Override
  public abstract Object clone();
  

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    String newLine = "\n";
    StringBuffer sb = new StringBuffer();
    sb.append("User Credentials: ").append(getUserCredentials()).append(newLine);
    sb.append("Display Name: ").append(getDisplayName()).append(newLine);
    sb.append("Last Name: ").append(getLastName()).append(newLine);
    sb.append("First Name: ").append(getFirstName()).append(newLine);
    sb.append("Middle Initial: ").append(getMiddleInitial()).append(newLine);
    sb.append("Email Address: ").append(getEmailAddress()).append(newLine);
    sb.append("Phone Number: ").append(getPhoneNumber()).append(newLine);
    sb.append("Expiry Date: ").append(getExpiryDate()).append(newLine);
    sb.append("Visible: ").append(isVisible());
    return sb.toString();
  }
  

  /**
   * <p>
   * Determines whether or not this instance equals the specified
   * object.
   * </p>
   * <p>
   * <code>true</code> is returned if the specified object is
   * an instance of <code>WebADEUserInfo</code> and contains
   * <code>UserCredentials</code> which equal this instance's
   * <code>UserCredentials</code>.
   * </p>
   * @param obj the object to compare
   * @return <code>true</code> if the specified object equals this instance;
   * <code>false</code> otherwise
   */
  @Override
  public boolean equals(Object obj) {
    boolean areEqual = false;
    
    // Equality depends on the credentials alone; names, dates and visibility are ignored. Without
    // credentials an instance equals only itself.
    if (obj instanceof WebADEUserInfo) {
      WebADEUserInfo info = (WebADEUserInfo)obj;
      UserCredentials thisCreds = getUserCredentials();
      if (thisCreds == null) {
        areEqual = obj == this;
      }
      else {
        areEqual = thisCreds.equals(info.getUserCredentials());
      }
    }
    
    return areEqual;
  }
  

  /**
   * <p>
   * Gets the hash code for this instance.
   * </p>
   * <p>
   * The hash code for this instance is the hash code
   * of this instance's <code>UserCredentials</code>.
   * </p>
   * @return the hash code for this instance
   */
  @Override
  public int hashCode() {
    // Matches equals: instances with equal credentials get equal hash codes. Without credentials
    // the identity hash is used.
    UserCredentials creds = getUserCredentials();
    return creds == null ? super.hashCode() : creds.hashCode();
  }
}
