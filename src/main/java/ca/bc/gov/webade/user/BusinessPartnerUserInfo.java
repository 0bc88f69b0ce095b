package ca.bc.gov.webade.user;

/**
 * These constants name extra attributes under a "business.user." prefix, separate from the
 * "webade.user." names used in the base attribute list.
 */
public interface BusinessPartnerUserInfo extends WebADEUserInfo {

  /** The attribute name for the business guid */
  public static final String BUSINESS_GUID = "business.user.business.GUID";

  /** The attribute name for the business legal name */
  public static final String BUSINESS_LEGAL_NAME = "business.user.business.legal.name";

  /** The attribute name for the business activation code */
  public static final String BUSINESS_ACTIVATION_CODE = "business.user.business.activation.code";

  /**
   * <p>
   * Gets the Business GUID.
   * </p>
   *
   * @return the Business GUID
   */
  GUID getBusinessGUID();

  /**
   * <p>
   * Gets the Business Legal Name.
   * </p>
   *
   * @return the Business Legal Name
   */
  String getBusinessLegalName();


  /**
   * <p>
   * Gets the activation code provided to a business account.
   * <p>
   *
   * @return the Activation Code.
   */
  String getBusinessActivationCode();
}
