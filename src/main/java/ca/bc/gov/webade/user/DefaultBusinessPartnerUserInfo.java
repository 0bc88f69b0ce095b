package ca.bc.gov.webade.user;

import java.io.Serializable;

/**
 * <p>
 * The base implementation for a business partner user. The business
 * attributes are also served by the attribute methods, under the names
 * <code>BusinessPartnerUserInfo</code> defines.
 * </p>
 */
public class DefaultBusinessPartnerUserInfo extends AbstractWebADEUserInfo implements BusinessPartnerUserInfo, Serializable {

  /** Serial Version UID */
  private static final long serialVersionUID = 6016712350961275804L;

  /**
   * This order sets the order of the business names after the base names in getAttributeNames.
   */
  private static final String[] BUSINESS_ATTRIBUTES = {BUSINESS_GUID, BUSINESS_LEGAL_NAME, BUSINESS_ACTIVATION_CODE};

  /**
   * Built once and then shared by all instances; callers get this array itself, not a copy.
   */
  private static String[] attributeNames;

  private GUID businessGUID;
  private String businessLegalName;
  private String businessActivationCode;

  /**
   * <p>
   * Creates a new instance of <code>DefaultBusinessPartnerUserInfo</code>
   * with business-partner-type credentials and an expiry of MAX_DATE.
   * </p>
   */
  public DefaultBusinessPartnerUserInfo() {
    // The user type is fixed to BUSINESS_PARTNER through the credentials passed to the base class.
    super(new UserCredentials(UserTypeCode.BUSINESS_PARTNER));
    setExpiryDate(MAX_DATE);
  }

  /**
   * <p>
   * Constructs a new <code>DefaultBusinessPartnerUserInfo</code> instance
   * from the specified <code>DefaultBusinessPartnerUserInfo</code> instance.
   * </p>
   * @param user the DefaultBusinessPartnerUserInfo instance to copy attribute
   * values from
   */
  public DefaultBusinessPartnerUserInfo(DefaultBusinessPartnerUserInfo user) {
    // The base class copies the common fields. The business fields are copied here by reference,
    // so the copy shares the same GUID object.
    super(user);
    businessGUID = user.businessGUID;
    businessLegalName = user.businessLegalName;
    businessActivationCode = user.businessActivationCode;
  }

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.BusinessPartnerUserInfo#getBusinessGUID()
   */
  @Override
  public GUID getBusinessGUID() {
    return businessGUID;
  }

  /**
   * <p>
   * Sets the business GUID.
   * </p>
   * @param businessGUID the business GUID
   */
  public void setBusinessGUID(GUID businessGUID) {
    // A read-only user info throws RuntimeException, and the value is left unchanged.
    checkWritable();
    this.businessGUID = businessGUID;
  }

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.BusinessPartnerUserInfo#getBusinessLegalName()
   */
  @Override
  public String getBusinessLegalName() {
    return businessLegalName;
  }

  /**
   * <p>
   * Sets the business legal name.
   * </p>
   * @param businessLegalName the business legal name
   */
  public void setBusinessLegalName(String businessLegalName) {
    checkWritable();
    this.businessLegalName = businessLegalName;
  }

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.BusinessPartnerUserInfo#getBusinessActivationCode()
   */
  @Override
  public String getBusinessActivationCode() {
    return businessActivationCode;
  }

  /**
   * <p>
   * Sets the business activation code.
   * </p>
   * @param businessActivationCode the business activation code
   */
  public void setBusinessActivationCode(String businessActivationCode) {
    checkWritable();
    this.businessActivationCode = businessActivationCode;
  }

  private void checkWritable() {
    if (isReadOnly()) {
      throw new RuntimeException("Attribute set error: user info is set as read-only.");
    }
  }

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.AbstractWebADEUserInfo#getAttributeNames()
   */
  @Override
  public String[] getAttributeNames() {
    // The base names followed by the business names, the same list for every instance.
    if (attributeNames == null) {
      // For example, with 5 base names the result has 8 entries, and the business names are at
      // indexes 5 to 7.
      String[] baseNames = super.getAttributeNames();
      String[] names = new String[baseNames.length + BUSINESS_ATTRIBUTES.length];
      System.arraycopy(baseNames, 0, names, 0, baseNames.length);
      System.arraycopy(BUSINESS_ATTRIBUTES, 0, names, baseNames.length, BUSINESS_ATTRIBUTES.length);
      attributeNames = names;
    }
    return attributeNames;
  }

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.AbstractWebADEUserInfo#getAttributeValue(java.lang.String)
   */
  @Override
  public Object getAttributeValue(String attributeName) {
    Object value;
    // Business names are checked first. Any other name, including null, goes to the base class.
    if (BUSINESS_GUID.equals(attributeName)) {
      value = businessGUID;
    }
    else if (BUSINESS_LEGAL_NAME.equals(attributeName)) {
      value = businessLegalName;
    }
    else if (BUSINESS_ACTIVATION_CODE.equals(attributeName)) {
      value = businessActivationCode;
    }
    else {
      value = super.getAttributeValue(attributeName);
    }
    return value;
  }

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.AbstractWebADEUserInfo#hasAttribute(java.lang.String)
   */
  @Override
  public boolean hasAttribute(String attributeName) {
    // This must list the same three names as getAttributeValue and BUSINESS_ATTRIBUTES.
    return BUSINESS_GUID.equals(attributeName) || BUSINESS_LEGAL_NAME.equals(attributeName)
      || BUSINESS_ACTIVATION_CODE.equals(attributeName) || super.hasAttribute(attributeName);
  }

  /* (non-Javadoc)
   * @see ca.bc.gov.webade.user.AbstractWebADEUserInfo#clone()
   */
  @Override
  public Object clone() {
    // Uses the copy constructor rather than super.clone(), so no CloneNotSupportedException can
    // arise.
    return new DefaultBusinessPartnerUserInfo(this);
  }
}
