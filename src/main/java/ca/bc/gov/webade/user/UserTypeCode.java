package ca.bc.gov.webade.user;

import java.io.Serializable;

/**
 * <p>
 * The types of users WebADE knows: government, business partner and
 * individual users.
 * </p>
 * <p>
 * <code>toString()</code> returns the code value, which is also the spelling
 * used in the "supported-user-types" preferences, so parsing is exact.
 * </p>
 */
public final class UserTypeCode implements Serializable {

  /** Serial Version UID */
  private static final long serialVersionUID = 2140356672096437905L;

  /** Government (internal) users. */
  public static final UserTypeCode GOVERNMENT = new UserTypeCode("GOV", "Government");

  /** Business partner users. */
  public static final UserTypeCode BUSINESS_PARTNER = new UserTypeCode("BUS", "Business Partner");

  /** Individual (citizen) users. */
  public static final UserTypeCode INDIVIDUAL = new UserTypeCode("IND", "Individual");

  /**
   * getUserTypeCode searches only this array, so any new constant must be added here as well.
   */
  private static final UserTypeCode[] USER_TYPE_CODES = {GOVERNMENT, BUSINESS_PARTNER, INDIVIDUAL};

  private String codeValue;
  private String description;

  private UserTypeCode(String codeValue, String description) {
    this.codeValue = codeValue;
    this.description = description;
  }

  /**
   * <p>
   * Gets the user type with the given code value.
   * </p>
   * @param codeValue the code value, matched exactly
   * @return the user type, or <code>null</code> if the value is null or
   * unknown
   */
  public static UserTypeCode getUserTypeCode(String codeValue) {
    UserTypeCode code = null;
    for (int i = 0; i < USER_TYPE_CODES.length; i++) {
      // The constant's value is the receiver, so a null argument matches nothing and yields null.
      // Matching is case-sensitive.
      if (USER_TYPE_CODES[i].codeValue.equals(codeValue)) {
        code = USER_TYPE_CODES[i];
        break;
      }
    }
    return code;
  }

  /**
   * <p>
   * Gets the code value of this user type.
   * </p>
   * @return the code value
   */
  public String getCodeValue() {
    return codeValue;
  }

  /**
   * <p>
   * Gets the description of this user type.
   * </p>
   * @return the description
   */
  public String getDescription() {
    return description;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    // Compared by code value, so a deserialized copy equals the constant.
    return obj instanceof UserTypeCode && codeValue.equals(((UserTypeCode)obj).codeValue);
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // The hash uses the code value, as equals does, so a deserialized copy hashes like the
    // constant.
    return codeValue.hashCode();
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // The text returned here is accepted by getUserTypeCode, so toString and parsing round-trip
    // exactly.
    return codeValue;
  }
}
