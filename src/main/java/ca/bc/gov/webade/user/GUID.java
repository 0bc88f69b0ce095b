package ca.bc.gov.webade.user;

import java.io.Serializable;

/**
 * <p>
 * A globally unique identifier of a directory user or group.
 * </p>
 * <p>
 * Any text is accepted: braces, dashes and white space are dropped and the
 * letters are upper-cased, so different spellings of the same GUID are
 * equal. A GUID is valid when this leaves exactly 32 hexadecimal digits.
 * </p>
 */
public final class GUID implements Serializable {

  /** Serial Version UID */
  private static final long serialVersionUID = -6325104837719350915L;

  /** The number of hexadecimal digits in a GUID. */
  private static final int GUID_LENGTH = 32;

  /** The normalised text, or null when built from null. */
  private String guid;

  /**
   * <p>
   * Creates a new instance of <code>GUID</code> from its text form.
   * </p>
   * @param guid the GUID text, in any spelling; it is not checked here
   * (see <code>isValid()</code>)
   */
  public GUID(String guid) {
    if (guid != null) {
      // For example, " {ab-cd} " becomes "ABCD", which is then not valid because it is not 32
      // digits long.
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < guid.length(); i++) {
        char c = guid.charAt(i);
        // Any other character is kept, so the constructor never rejects input; bad text only shows
        // up in isValid.
        if (c != '{' && c != '}' && c != '-' && !Character.isWhitespace(c)) {
          sb.append(Character.toUpperCase(c));
        }
      }
      this.guid = sb.toString();
    }
  }

  /**
   * <p>
   * Gets the GUID in the form every look-up uses: 32 upper-case hexadecimal
   * digits without braces or dashes.
   * </p>
   * @return the GUID string
   */
  public String toMicrosoftGUIDString() {
    return guid;
  }

  /**
   * <p>
   * Determines whether this GUID is well formed.
   * </p>
   * @return <code>true</code> if the GUID is made of exactly 32 hexadecimal
   * digits; <code>false</code> otherwise
   */
  public boolean isValid() {
    boolean valid = guid != null && guid.length() == GUID_LENGTH;
    for (int i = 0; valid && i < guid.length(); i++) {
      // The loop stops at the first character that Character.digit cannot read as a base-16 digit.
      valid = Character.digit(guid.charAt(i), 16) >= 0;
    }
    return valid;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    boolean areEqual = false;
    if (obj instanceof GUID) {
      String other = ((GUID)obj).guid;
      // Two GUIDs built from null are equal, and both hash to 0.
      areEqual = guid == null ? other == null : guid.equals(other);
    }
    return areEqual;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    return guid == null ? 0 : guid.hashCode();
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return toMicrosoftGUIDString();
  }
}
