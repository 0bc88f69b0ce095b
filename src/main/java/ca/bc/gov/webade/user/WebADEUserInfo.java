package ca.bc.gov.webade.user;

import ca.bc.gov.webade.WebADEMappedPropertyBean;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>
 * A user's directory profile.
 * </p>
 * @see ca.bc.gov.webade.user.AbstractWebADEUserInfo
 */
public interface WebADEUserInfo extends WebADEMappedPropertyBean, Serializable {

  /**
   * <p>
   * Gets the user credentials.
   * </p>
   * @return the user credentials
   */
  UserCredentials getUserCredentials();

  /**
   * <p>
   * Gets the display name.
   * </p>
   * @return the display name
   */
  String getDisplayName();

  /**
   * <p>
   * Gets the last name.
   * </p>
   * @return the last name
   */
  String getLastName();

  /**
   * <p>
   * Gets the first name.
   * </p>
   * @return the first name
   */
  String getFirstName();

  /**
   * <p>
   * Gets the middle initial.
   * </p>
   * @return the middle initial
   */
  String getMiddleInitial();

  /**
   * <p>
   * Gets the email address.
   * </p>
   * @return the email address
   */
  String getEmailAddress();

  /**
   * <p>
   * Gets the phone number (digits only).
   * </p>
   * @return the phone number
   */
  String getPhoneNumber();

  /**
   * <p>
   * Gets the expiry date.
   * </p>
   * @return the expiry date
   */
  Date getExpiryDate();

  /**
   * <p>
   * Determines whether the user is visible.
   * </p>
   * @return <code>true</code> if the user is visible
   */
  boolean isVisible();

  /**
   * <p>
   * Creates a copy of this user info.
   * </p>
   * @return the copy
   */
  Object clone();
}
