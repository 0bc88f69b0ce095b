package ca.bc.gov.webade.user;

import java.io.Serializable;
import java.util.Locale;

/**
 * <p>
 * Identifies one directory user through a GUID, an account name, a source
 * directory and a user type. The user id is <code>DIR\account</code>.
 * </p>
 * <p>
 * Account names and source directories compare ignoring case, as the
 * directories do; GUIDs compare with <code>GUID.equals</code>.
 * </p>
 */
public class UserCredentials implements Serializable {

  /** Serial Version UID */
  private static final long serialVersionUID = -2218305614405853367L;

  /**
   * The credentials of a request without a remote user. Shared by every
   * session and thread, so they are read-only.
   */
  public static final UserCredentials UNAUTHENTICATED_USER_CREDENTIALS = new UserCredentials(true);

  private static final String READ_ONLY_ERROR = "Attribute set error: user credentials are set as read-only.";

  private GUID userGuid;
  private String accountName;
  private String sourceDirectory;
  private UserTypeCode userTypeCode;
  private boolean isUnauthenticated = false;
  private boolean isReadOnly = false;

  /**
   * <p>
   * Creates a new, empty instance of <code>UserCredentials</code>.
   * </p>
   */
  public UserCredentials() {
    /* Do nothing */
  }

  /**
   * <p>
   * Creates a new instance of <code>UserCredentials</code> of the given user
   * type.
   * </p>
   * @param userTypeCode the user type
   */
  public UserCredentials(UserTypeCode userTypeCode) {
    this.userTypeCode = userTypeCode;
  }

  /**
   * <p>
   * Creates a new, writable copy of the given credentials.
   * </p>
   * @param credentials the credentials to copy
   */
  public UserCredentials(UserCredentials credentials) {
    // The read-only flag is not copied, so a copy of the shared unauthenticated credentials is
    // writable. The GUID reference is shared between the two instances.
    this.userGuid = credentials.userGuid;
    this.accountName = credentials.accountName;
    this.sourceDirectory = credentials.sourceDirectory;
    this.userTypeCode = credentials.userTypeCode;
    this.isUnauthenticated = credentials.isUnauthenticated;
  }

  /**
   * Used only for the shared constant, which is read-only from the moment it is built.
   */
  private UserCredentials(boolean isUnauthenticated) {
    this.isUnauthenticated = isUnauthenticated;
    this.isReadOnly = true;
  }

  /**
   * <p>
   * Determines whether the given credentials denote the unauthenticated
   * user.
   * </p>
   * @param credentials the credentials to test
   * @return <code>true</code> if the credentials are null or are the
   * unauthenticated user's credentials; <code>false</code> otherwise
   */
  public static boolean areUnauthenticated(UserCredentials credentials) {
    // Null counts as unauthenticated, so callers need no separate null check.
    return credentials == null || credentials.isUnauthenticated;
  }

  /**
   * <p>
   * Gets the user GUID.
   * </p>
   * @return the user GUID
   */
  public GUID getUserGuid() {
    return userGuid;
  }

  /**
   * <p>
   * Sets the user GUID.
   * </p>
   * @param userGuid the user GUID
   */
  public void setUserGuid(GUID userGuid) {
    // checkWritable runs first, so a read-only instance is left unchanged when it throws.
    checkWritable();
    this.userGuid = userGuid;
  }

  /**
   * <p>
   * Gets the account name.
   * </p>
   * @return the account name
   */
  public String getAccountName() {
    return accountName;
  }

  /**
   * <p>
   * Sets the account name.
   * </p>
   * @param accountName the account name
   */
  public void setAccountName(String accountName) {
    checkWritable();
    this.accountName = accountName;
  }

  /**
   * <p>
   * Gets the source directory.
   * </p>
   * @return the source directory
   */
  public String getSourceDirectory() {
    return sourceDirectory;
  }

  /**
   * <p>
   * Sets the source directory.
   * </p>
   * @param sourceDirectory the source directory
   */
  public void setSourceDirectory(String sourceDirectory) {
    checkWritable();
    this.sourceDirectory = sourceDirectory;
  }

  /**
   * <p>
   * Gets the user type.
   * </p>
   * @return the user type
   */
  public UserTypeCode getUserTypeCode() {
    return userTypeCode;
  }

  /**
   * <p>
   * Sets the user type.
   * </p>
   * @param userTypeCode the user type
   */
  public void setUserTypeCode(UserTypeCode userTypeCode) {
    checkWritable();
    this.userTypeCode = userTypeCode;
  }

  /**
   * <p>
   * Gets the user id (the login id): <code>DIR\account</code>, the account
   * name alone when there is no source directory, or null when there is no
   * account name.
   * </p>
   * @return the user id
   */
  public String getUserId() {
    // For example, directory "DIR" and account "acct" give "DIR\acct". A directory with no account
    // name still gives null.
    String userId = accountName;
    if (accountName != null && sourceDirectory != null) {
      userId = sourceDirectory + "\\" + accountName;
    }
    return userId;
  }

  /**
   * <p>
   * Merges the given credentials into this instance: each value this
   * instance lacks is taken from the given credentials, which are left
   * unchanged.
   * </p>
   * @param credentials the credentials to merge in
   * @throws RuntimeException if the two hold different values for the same
   * field, if only one of them is the unauthenticated user, or if this
   * instance is read-only and the merge would change it
   */
  public void mergeCredentials(UserCredentials credentials) {
    // This check comes before any field is merged, so a mismatch throws before anything is
    // compared or changed.
    if (isUnauthenticated != credentials.isUnauthenticated) {
      throw new RuntimeException("Credentials mismatch: cannot merge " + credentials + " into " + this + ".");
    }
    // The equality test only counts when both values are non-null; when this value is null, the
    // other value is taken as it is.
    GUID guid = (GUID)mergeValue(userGuid, credentials.userGuid, userGuid != null && userGuid.equals(credentials.userGuid), credentials);
    String account = (String)mergeValue(accountName, credentials.accountName, accountName != null && accountName.equalsIgnoreCase(credentials.accountName), credentials);
    String directory = (String)mergeValue(sourceDirectory, credentials.sourceDirectory, sourceDirectory != null && sourceDirectory.equalsIgnoreCase(credentials.sourceDirectory), credentials);
    UserTypeCode type = (UserTypeCode)mergeValue(userTypeCode, credentials.userTypeCode, userTypeCode != null && userTypeCode.equals(credentials.userTypeCode), credentials);

    // Nothing is changed until every field has merged without a conflict.
    if (guid != userGuid || account != accountName || directory != sourceDirectory || type != userTypeCode) {
      // mergeValue returns one of its two references, so comparing references is enough to detect
      // a change. For example, merging "abc" into "ABC" keeps "ABC", so a read-only instance
      // passes without a write check.
      checkWritable();
      userGuid = guid;
      accountName = account;
      sourceDirectory = directory;
      userTypeCode = type;
    }
  }

  /**
   * This returns this instance's value unless it is null. It throws only when both values are set
   * and are not equal.
   */
  private Object mergeValue(Object thisValue, Object otherValue, boolean areEqual, UserCredentials credentials) {
    Object value = thisValue;
    if (thisValue == null) {
      value = otherValue;
    }
    else if (otherValue != null && !areEqual) {
      throw new RuntimeException("Credentials mismatch: cannot merge " + credentials + " into " + this + ".");
    }
    return value;
  }

  /**
   * <p>
   * Sets this instance as read-only: afterwards the setters, and any merge
   * that would change it, throw a <code>RuntimeException</code>.
   * </p>
   */
  public void setReadOnly() {
    // There is no way back to writable; a writable copy can be made with the copy constructor.
    isReadOnly = true;
  }

  private void checkWritable() {
    if (isReadOnly) {
      throw new RuntimeException(READ_ONLY_ERROR);
    }
  }

  /**
   * <p>
   * Determines whether this instance denotes the same directory user as the
   * specified object: the same GUID, account name, source directory and
   * user type (names and directories ignoring case).
   * </p>
   * @param obj the object to compare
   * @return <code>true</code> if the specified object equals this instance;
   * <code>false</code> otherwise
   */
  @Override
  public boolean equals(Object obj) {
    boolean areEqual = false;
    if (obj instanceof UserCredentials) {
      UserCredentials creds = (UserCredentials)obj;
      // The unauthenticated flag takes part in equality, so the shared constant never equals
      // empty, authenticated credentials.
      areEqual = isUnauthenticated == creds.isUnauthenticated
        && (userGuid == null ? creds.userGuid == null : userGuid.equals(creds.userGuid))
        && (accountName == null ? creds.accountName == null : accountName.equalsIgnoreCase(creds.accountName))
        && (sourceDirectory == null ? creds.sourceDirectory == null : sourceDirectory.equalsIgnoreCase(creds.sourceDirectory))
        && (userTypeCode == null ? creds.userTypeCode == null : userTypeCode.equals(creds.userTypeCode));
    }
    return areEqual;
  }

  /**
   * <p>
   * Gets the hash code for this instance, built from the same fields as
   * <code>equals</code>.
   * </p>
   * @return the hash code for this instance
   */
  @Override
  public int hashCode() {
    // The hash is built from the same fields that equals compares, so equal credentials hash
    // alike.
    int hash = isUnauthenticated ? 1 : 0;
    hash = 31 * hash + (userGuid == null ? 0 : userGuid.hashCode());
    // Names are upper-cased so that names differing only in case hash the same, matching
    // equalsIgnoreCase in equals. The fixed locale keeps the hash independent of the default
    // locale.
    hash = 31 * hash + (accountName == null ? 0 : accountName.toUpperCase(Locale.ENGLISH).hashCode());
    hash = 31 * hash + (sourceDirectory == null ? 0 : sourceDirectory.toUpperCase(Locale.ENGLISH).hashCode());
    hash = 31 * hash + (userTypeCode == null ? 0 : userTypeCode.hashCode());
    return hash;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    if (isUnauthenticated) {
      sb.append("Unauthenticated user");
    }
    else {
      // With no account name, getUserId is null and the text reads "null".
      sb.append(getUserId());
      sb.append(" (GUID: ").append(userGuid).append(", user type: ").append(userTypeCode).append(")");
    }
    return sb.toString();
  }
}
