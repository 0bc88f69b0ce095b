/*
 * Tests the user model: merging UserCredentials and its read-only rule, the shared unauthenticated
 * sentinel, GUID parsing, UserTypeCode look-up, and the three default user-info classes. The
 * user-info tests cover their attributes, read-only state, cloning and input clean-up. Several
 * tests check that a refused write or merge throws a RuntimeException and leaves the fields as
 * they were.
 */
package ca.bc.gov.webade.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

/**
 * The user model the look-ups return.
 */
public class UserModelTest {

  /**
   * The 32-digit form that toMicrosoftGUIDString returns; the braced, dashed, lower-case GUID set
   * on the credentials below normalises to it.
   */
  private static final String GUID_TEXT = "0123456789ABCDEF0123456789ABCDEF";

  /** A provider fills typed credentials, then merges in the caller's. */
  @Test
  public void credentialsAreMergedIntoTheCallersAndMadeReadOnly() {
    DefaultGovernmentUserInfo info = new DefaultGovernmentUserInfo();
    info.getUserCredentials().setSourceDirectory("IDIR");
    info.getUserCredentials().setAccountName("JSMITH");
    info.getUserCredentials().setUserGuid(new GUID("{01234567-89ab-cdef-0123-456789abcdef}"));

    UserCredentials callerCreds = new UserCredentials();
    callerCreds.setAccountName("jsmith");
    callerCreds.setSourceDirectory("idir");
    // Setting the caller's credentials merges the typed values into callerCreds, and the info then
    // keeps callerCreds itself.
    info.setUserCredentials(callerCreds);

    assertSame(callerCreds, info.getUserCredentials());
    // The GUID came from the info's earlier credentials.
    assertEquals(GUID_TEXT, callerCreds.getUserGuid().toMicrosoftGUIDString());
    assertEquals(UserTypeCode.GOVERNMENT, callerCreds.getUserTypeCode());
    // The caller's lower-case directory and account win over the equal upper-case ones: "idir" +
    // "\\" + "jsmith" gives idir\jsmith.
    assertEquals("idir\\jsmith", callerCreds.getUserId());
    // The copy constructor yields an equal instance.
    assertEquals(new UserCredentials(callerCreds), callerCreds);

    // This also makes the credentials read-only, as the failed setAccountName below shows.
    info.setReadOnly();
    assertTrue(info.isReadOnly());
    // A merge that changes nothing passes on read-only credentials; names compare ignoring case.
    UserCredentials same = new UserCredentials(UserTypeCode.GOVERNMENT);
    same.setUserGuid(new GUID(GUID_TEXT));
    same.setAccountName("JSmith");
    // same has the same type, the same GUID and an account name that differs only in case, so the
    // merge goes through even on read-only credentials.
    callerCreds.mergeCredentials(same);
    try {
      callerCreds.setAccountName("other");
      fail("read-only credentials were changed");
    }
    catch (RuntimeException e) {
      // The refused set leaves the account name from the earlier merge in place.
      assertEquals("jsmith", callerCreds.getAccountName());
    }
  }

  @Test
  public void conflictingCredentialsDoNotMergeAndLeaveTheReceiverUnchanged() {
    // creds has a type and the account bob; other has a directory, a GUID and the account ann.
    UserCredentials creds = new UserCredentials(UserTypeCode.BUSINESS_PARTNER);
    creds.setAccountName("bob");
    UserCredentials other = new UserCredentials();
    other.setSourceDirectory("BCEID");
    other.setUserGuid(new GUID(GUID_TEXT));
    other.setAccountName("ann");
    try {
      // The account names differ, so the merge throws before any field is copied, and the
      // directory and GUID stay null.
      creds.mergeCredentials(other);
      fail("different account names merged");
    }
    catch (RuntimeException e) {
      assertNull(creds.getSourceDirectory());
      assertNull(creds.getUserGuid());
    }

    UserCredentials readOnly = new UserCredentials();
    readOnly.setReadOnly();
    try {
      // Read-only credentials that hold no values refuse a merge that would add values.
      readOnly.mergeCredentials(other);
      fail("read-only credentials took new values");
    }
    catch (RuntimeException e) {
      assertNull(readOnly.getAccountName());
    }
  }

  /** The shared sentinel merges only with unauthenticated credentials and never changes. */
  @Test
  public void unauthenticatedCredentialsOnlyMatchThemselves() {
    // A shared constant, so the refused merges below must leave it unchanged.
    UserCredentials sentinel = UserCredentials.UNAUTHENTICATED_USER_CREDENTIALS;
    // null counts as unauthenticated; new, empty credentials do not.
    assertTrue(UserCredentials.areUnauthenticated(null));
    assertTrue(UserCredentials.areUnauthenticated(sentinel));
    assertFalse(UserCredentials.areUnauthenticated(new UserCredentials()));
    // Merging a copy of the sentinel is allowed.
    sentinel.mergeCredentials(new UserCredentials(sentinel));

    UserCredentials user = new UserCredentials();
    user.setAccountName("jsmith");
    try {
      sentinel.mergeCredentials(user);
      fail("an authenticated user merged into the sentinel");
    }
    catch (RuntimeException e) {
      assertNull(sentinel.getAccountName());
    }
    try {
      // Plain empty credentials refuse to take in the sentinel as well.
      new UserCredentials().mergeCredentials(sentinel);
      fail("the sentinel merged into authenticated credentials");
    }
    catch (RuntimeException e) {
      assertFalse(UserCredentials.areUnauthenticated(user));
    }
    // Empty credentials are not equal to the sentinel, in line with areUnauthenticated above.
    assertFalse(sentinel.equals(new UserCredentials()));
  }

  @Test
  public void guidsAndUserTypesParseExactly() {
    // Braces, dashes and mixed case are accepted and compare equal to the plain 32-digit form.
    GUID guid = new GUID("{01234567-89ab-cdef-0123-456789ABCDEF}");
    assertTrue(guid.isValid());
    assertEquals(new GUID(GUID_TEXT), guid);
    // A round trip through toMicrosoftGUIDString keeps the hash code.
    assertEquals(guid.hashCode(), new GUID(guid.toMicrosoftGUIDString()).hashCode());
    // A non-hex digit, a short string and null each build a GUID whose isValid is false, with no
    // exception from the constructor.
    assertFalse(new GUID("0123456789ABCDEF0123456789ABCDEG").isValid());
    assertFalse(new GUID("0123").isValid());
    assertFalse(new GUID(null).isValid());

    UserTypeCode[] types = {UserTypeCode.GOVERNMENT, UserTypeCode.BUSINESS_PARTNER, UserTypeCode.INDIVIDUAL};
    for (int i = 0; i < types.length; i++) {
      // Looking up a code value returns the same constant instance, and toString returns the code
      // value.
      assertSame(types[i], UserTypeCode.getUserTypeCode(types[i].getCodeValue()));
      assertEquals(types[i].getCodeValue(), types[i].toString());
    }
    assertEquals("GOV", UserTypeCode.GOVERNMENT.getCodeValue());
    // The look-up is case-sensitive, and null gives null.
    assertNull(UserTypeCode.getUserTypeCode("gov"));
    assertNull(UserTypeCode.getUserTypeCode(null));
  }

  /** Each user-info class with its attributes, read-only after setReadOnly(), cloned. */
  @Test
  public void userInfosServeTheirAttributesAndCloneWritable() {
    DefaultBusinessPartnerUserInfo business = new DefaultBusinessPartnerUserInfo();
    business.setLastName("Smith");
    business.setBusinessGUID(new GUID(GUID_TEXT));
    business.setBusinessLegalName("Smith Holdings Ltd.");
    business.setBusinessActivationCode("ACT-1");
    assertEquals(UserTypeCode.BUSINESS_PARTNER, business.getUserCredentials().getUserTypeCode());
    assertEquals(new GUID(GUID_TEXT), business.getAttributeValue(BusinessPartnerUserInfo.BUSINESS_GUID));
    assertEquals("Smith Holdings Ltd.", business.getAttributeValue(BusinessPartnerUserInfo.BUSINESS_LEGAL_NAME));
    assertEquals("Smith", business.getAttributeValue("webade.user.last.name"));
    assertTrue(business.hasAttribute(BusinessPartnerUserInfo.BUSINESS_ACTIVATION_CODE));
    assertTrue(business.hasAttribute("webade.user.is.visible"));
    assertFalse(business.hasAttribute("government.user.employee.id"));
    // A business partner info has 12 attribute names, and a government-only attribute is not among
    // them.
    assertEquals(12, business.getAttributeNames().length);
    assertTrue(Arrays.asList(business.getAttributeNames()).contains(BusinessPartnerUserInfo.BUSINESS_GUID));

    DefaultGovernmentUserInfo government = new DefaultGovernmentUserInfo();
    // Without an employee id isEmployee is false; after an id and an account type are set it is
    // true.
    assertFalse(government.isEmployee());
    government.setEmployeeId("123456");
    government.setAccountType("Regular");
    assertTrue(government.isEmployee());

    DefaultIndividualUserInfo individual = new DefaultIndividualUserInfo();
    individual.setFirstName("Ann");

    // Each of the three info types is made read-only, refuses setDisplayName and keeps a null
    // display name, then is cloned.
    AbstractWebADEUserInfo[] infos = {business, government, individual};
    for (int i = 0; i < infos.length; i++) {
      infos[i].setReadOnly();
      assertTrue(infos[i].getUserCredentials() != null);
      try {
        infos[i].setDisplayName("x");
        fail("read-only user info was changed");
      }
      catch (RuntimeException e) {
        assertNull(infos[i].getDisplayName());
      }
      // The clone has the same class, is equal, has the same attribute names and is writable, so
      // setDisplayName on it does not throw.
      AbstractWebADEUserInfo copy = (AbstractWebADEUserInfo)infos[i].clone();
      assertNotSame(infos[i], copy);
      assertSame(infos[i].getClass(), copy.getClass());
      assertEquals(infos[i], copy);
      assertFalse(copy.isReadOnly());
      assertArrayEquals(infos[i].getAttributeNames(), copy.getAttributeNames());
      copy.setDisplayName("copy");
    }
    try {
      business.setBusinessLegalName("x");
      fail("read-only business info was changed");
    }
    catch (RuntimeException e) {
      // A clone of read-only info keeps the fields that only its own type has.
      assertEquals("ACT-1", ((DefaultBusinessPartnerUserInfo)business.clone()).getBusinessActivationCode());
    }
    try {
      government.setEmployeeId(null);
      fail("read-only government info was changed");
    }
    catch (RuntimeException e) {
      DefaultGovernmentUserInfo copy = (DefaultGovernmentUserInfo)government.clone();
      assertTrue(copy.isEmployee());
      assertEquals("Regular", copy.getAccountType());
    }
  }

  /** The phone number and middle initial rules of AbstractWebADEUserInfo. */
  @Test
  public void phoneNumbersKeepTenDigitsAndInitialsOneLetter() {
    DefaultIndividualUserInfo info = new DefaultIndividualUserInfo();
    // Only digits are kept, and only the first ten: "(250) 555-1234 x99" has the digits
    // 250555123499, which become 2505551234.
    info.setPhoneNumber("(250) 555-1234 x99");
    assertEquals("2505551234", info.getPhoneNumber());
    info.setPhoneNumber(null);
    assertNull(info.getPhoneNumber());
    // Only the first character is kept; an empty string stays empty.
    info.setMiddleInitial("QR");
    assertEquals("Q", info.getMiddleInitial());
    info.setMiddleInitial("");
    assertEquals("", info.getMiddleInitial());
    // The default expiry date; setting null brings it back instead of storing null.
    Date maxDate = info.getExpiryDate();
    info.setExpiryDate(new Date(0));
    info.setExpiryDate(null);
    assertEquals(maxDate, info.getExpiryDate());
  }
}
