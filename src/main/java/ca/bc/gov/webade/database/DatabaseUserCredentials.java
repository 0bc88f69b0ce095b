package ca.bc.gov.webade.database;

import ca.bc.gov.webade.user.UserCredentials;

/** User credentials that also carry the user's WebADE database id (the EUser id). */
public class DatabaseUserCredentials extends UserCredentials {

	private static final long serialVersionUID = 3367781530436522011L;

	/**
	 * This is set only by the constructor and never changed, as the class has no setter.
	 */
	private long eUserId;

	/**
	 * Creates empty credentials for the given database user.
	 * 
	 * @param eUserId The WebADE database id of the user
	 */
	public DatabaseUserCredentials(final long eUserId) {
		super();
		// The id is taken as given; zero and negative values are not rejected.
		this.eUserId = eUserId;
	}

	/**
	 * Gets the WebADE database id of the user.
	 * 
	 * @return the database user id
	 */
	public long getEUserId() {
		return eUserId;
	}
}
