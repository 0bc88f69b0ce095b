package ca.bc.gov.webade.user;

/**
 * <p>
 * The user info of an individual (citizen) user.
 * </p>
 */
public interface IndividualUserInfo extends WebADEUserInfo {
}
