/*
 * Holds one enterprise group's GUID, display name, user type code and e-group id, filled in
 * through package-private setters. isSpecialCase marks any group whose GUID starts with
 * RULE_GUID_PREFIX, which covers every predefined rule GUID below.
 */
package ca.bc.gov.webade;

import ca.bc.gov.webade.user.UserTypeCode;

import java.io.Serializable;

/**
 * Represents an enterprise group.
 */
class WebADEGroup implements Serializable {

	private static final long serialVersionUID = 1773534944808617481L;
	//This GUID enables e-groups to reference other e-groups via a rule guid
	static final String RULE_GUID_PREFIX = "RULE - ";
	
	/**
	 * Each of these GUIDs begins with RULE_GUID_PREFIX, so a group holding any of them reports
	 * true from isSpecialCase.
	 */
	static final String PUBLIC_GROUP_GUID = "RULE - PUBLIC";
	static final String PUBLIC_AUTHENTICATED_GROUP_GUID = "RULE - PUBLIC AUTHENTICATED";
	static final String PUBLIC_UNAUTHENTICATED_GROUP_GUID = "RULE - PUBLIC UNAUTHENTICATED";
	static final String GOVERNMENT_GROUP_GUID = "RULE - GOVERNMENT";
	static final String BUSINESS_PARTNER_GROUP_GUID = "RULE - BUSINESS PARTNER";
	static final String INDIVIDUAL_GROUP_GUID = "RULE - INDIVIDUAL";
	
	/* The GUID for this group.   */
	private String gUID;
	private String name;
	private UserTypeCode groupTypeCode;
	private long egroupId;

	long getEgroupId() {

		return egroupId;
	}

	void setEgroupId(long egroupId) {

		this.egroupId = egroupId;
	}

	UserTypeCode getGroupTypeCode() {

		return groupTypeCode;
	}

	void setGroupTypeCode(UserTypeCode groupTypeCode) {

		this.groupTypeCode = groupTypeCode;
	}

	String getGUID() {

		return gUID;
	}

	void setGUID(String gUID) {

		this.gUID = gUID;
	}

	String getName() {

		return name;
	}

	void setName(String name) {

		this.name = name;
	}
	
	boolean isSpecialCase() {

		// A null GUID yields false instead of throwing; the prefix test is case-sensitive, so
		// "RULE - PUBLIC" matches and "rule - public" does not.
		return ((gUID != null) && gUID.startsWith(RULE_GUID_PREFIX));
	}
	
	public String toString() {
		
		// Returns the name as set, so this is null until setName is called.
		return getName();
	}
}
