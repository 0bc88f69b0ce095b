package ca.bc.gov.webade;

import ca.bc.gov.webade.user.AbstractWebADEUserInfo;
import ca.bc.gov.webade.user.DefaultBusinessPartnerUserInfo;
import ca.bc.gov.webade.user.DefaultGovernmentUserInfo;
import ca.bc.gov.webade.user.DefaultIndividualUserInfo;
import ca.bc.gov.webade.user.GUID;
import ca.bc.gov.webade.user.UserCredentials;
import ca.bc.gov.webade.user.UserTypeCode;
import ca.bc.gov.webade.user.WebADEUserInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.naming.NamingException;

final class LDAPUserDatastore implements UserInfoProvider {

	//Constants
	static final String LDAP_FACTORY_NAME = "com.sun.jndi.ldap.LdapCtxFactory";
	static final String LDAP_AUTHENTICATION_TYPE = "simple";
	static final String LDAP_ATTR_GUID = "objectGUID";
	static final String LDAP_ATTR_SAM_ACCOUNT_NAME = "sAMAccountName";
	static final String LDAP_ATTR_EFFECTIVE_DATE = "whenCreated";
	static final String LDAP_ATTR_EXPIRY_DATE = "accountExpires";
	static final String LDAP_ATTR_MEMBER = "member";                     //Members of a group
	static final String LDAP_ATTR_MEMBER_OF = "memberOf";                //Groups that a user is a member of
	static final String LDAP_ATTR_OBJECT_TYPE = "objectClass";
	static final String LDAP_ATTR_OBJECT_TYPE_GROUP = "group";
	static final String LDAP_ATTR_OBJECT_TYPE_USER = "user";

	private PreferenceSet preferences;

	public LDAPUserDatastore() {
		super();
	}

	/* *
	 * @see
	 * ca.bc.gov.webade.UserInfoProvider#init(ca.bc.gov.webade.PreferenceSet)
	 */
	public void init(PreferenceSet preferences) throws WebADEException {
		// Preferences are stored before validation, so a failed init still leaves them set.
		// Connection settings are mandatory. Attribute mappings are optional, but if present each
		// must have exactly one value.
		this.preferences = preferences;
		validatePreference(preferences, "ldap-provider-url", true);
		validatePreference(preferences, "search-base", true);
		validatePreference(preferences, "username", true);
		validatePreference(preferences, "password", true);
		validatePreference(preferences, "attribute-first-name", false);
		validatePreference(preferences, "attribute-last-name", false);
		validatePreference(preferences, "attribute-middle-initial", false);
		validatePreference(preferences, "attribute-telephone-number", false);
		validatePreference(preferences, "attribute-email-address", false);
	}

	/* *
	 * @see
	 * ca.bc.gov.webade.UserInfoProvider#handlesSourceDirectory(java.lang.String)
	 */
	public boolean handlesSourceDirectory(String sourceDirectory) {
		String supportedDomain = getSupportedDomainName();
		// The comparison ignores case. A missing domain preference makes getSupportedDomainName
		// return null, and then this call throws.
		return supportedDomain.equalsIgnoreCase(sourceDirectory);
	}

	/* *
	 * @see
	 * ca.bc.gov.webade.UserInfoProvider#handlesUserType(ca.bc.gov.webade.user.UserTypeCode)
	 */
	public boolean handlesUserType(UserTypeCode userType) {
		String supportedType = getPreferenceValue(preferences,
			"supported-user-types");
		// Exactly one user type is supported, and it is taken from the supported-user-types
		// preference.
		return UserTypeCode.getUserTypeCode(supportedType).equals(userType);
	}

	/* *
	 * @see
	 * ca.bc.gov.webade.UserInfoProvider#getSupportedSourceDirectories()
	 */
	public String[] getSupportedSourceDirectories() {
		return new String[] { getSupportedDomainName() };
	}

	/* *
	 * @see ca.bc.gov.webade.UserInfoProvider#getSupportedUserTypes()
	 */
	public UserTypeCode[] getSupportedUserTypes() {
		String value = getPreferenceValue(preferences, "supported-user-types");
		UserTypeCode[] codes = new UserTypeCode[1];
		codes[0] = UserTypeCode.getUserTypeCode(value);
		return codes;
	}

	/* *
	 * @see
	 * ca.bc.gov.webade.UserInfoProvider#isUserInGroups(ca.bc.gov.webade.user.UserCredentials,
	 * ca.bc.gov.webade.user.GUID[])
	 */
	public GUID[] isUserInGroups(UserCredentials user, GUID[] groupGuids)
		throws WebADEException {
		ArrayList groups = new ArrayList();
		WebADEUserInfo targetUser = getUser(user);
		if (targetUser != null) {
			// The user's memberOf names the groups that hold the user directly. A requested group
			// holds the user when one of them is the group itself or one of its member groups.
			List memberOf =
				getMemberOf(targetUser.getUserCredentials().getUserGuid());
			for (int i = 0; i < groupGuids.length; i++) {
				EGroup group = (EGroup) getGroupByGUID(null,
					groupGuids[i].toMicrosoftGUIDString());
				for (Iterator j = memberOf.iterator(); group != null && j.hasNext();) {
					if (isGroupAlreadyLoaded(group, (String) j.next())) {
						groups.add(groupGuids[i]);
						break;
					}
				}
			}
		}

		return (GUID[]) groups.toArray(new GUID[groups.size()]);
	}

	/* *
	 * @see
	 * ca.bc.gov.webade.UserInfoProvider#getUser(ca.bc.gov.webade.user.UserCredentials)
	 */
	public WebADEUserInfo getUser(UserCredentials credentials)
		throws WebADEException {
		AbstractWebADEUserInfo targetUser = null;
		// The lookup is by GUID when one is present, and by account name only otherwise. The found
		// user then takes on the caller's credentials object.
		if (credentials.getUserGuid() != null) {
			targetUser = getUser(
				credentials.getSourceDirectory(),
				LDAP_ATTR_GUID,
				credentials.getUserGuid().toMicrosoftGUIDString());
		} else {
			targetUser = getUser(
				credentials.getSourceDirectory(),
				LDAP_ATTR_SAM_ACCOUNT_NAME,
				credentials.getAccountName());
		}

		if (targetUser != null) {
			targetUser.setUserCredentials(credentials);
		}

		return targetUser;
	}

	/* *
	 * @see
	 * ca.bc.gov.webade.UserInfoProvider#isUserInGroups(ca.bc.gov.webade.User,
	 * ca.bc.gov.webade.user.GUID[])
	 */
	public GUID[] isUserInGroups(User user, GUID[] groupGuids)
		throws WebADEException {
		ArrayList groups = new ArrayList();
		for (int i = 0; i < groupGuids.length; i++) {
			// This looks up each group separately and opens a new LDAP connection per GUID. A GUID
			// with no matching group yields a null group, which is passed on to isUserInGroup as
			// it is.
			Group group =
				getGroupByGUID(null, groupGuids[i].toMicrosoftGUIDString());

			if (WebADEApplicationUtils.isUserInGroup(user, group)) {
				groups.add(groupGuids[i]);
			}
		}

		// The result keeps only the requested GUIDs whose group the user belongs to, in input
		// order.
		return (GUID[]) groups.toArray(new GUID[groups.size()]);
	}

	/* *
	 * @see
	 * ca.bc.gov.webade.UserInfoProvider#getUserSearchMetadata()
	 */
	public List getUserSearchMetadata() {
		ArrayList searchObjects = new ArrayList();
		String supportedDomain = getSupportedDomainName();
		UserTypeCode supportedType =
			UserTypeCode.getUserTypeCode(getPreferenceValue(preferences,
				"supported-user-types"));
		// Only one search object, covering the single configured domain and user type, is ever
		// returned.
		UserSearchObject object =
			new UserSearchObject(supportedDomain, supportedType);
		object.getUserId().setSupported(true);
		object.getUserId().setWildcardOption(WildcardOptions.WILDCARD_BOTH);

		String attrFirstName =
			getPreferenceValue(preferences, "attribute-first-name");
		String attrLastName =
			getPreferenceValue(preferences, "attribute-last-name");
		String attrMiddleInitial =
			getPreferenceValue(preferences, "attribute-middle-initial");
		String attrEmailAddress =
			getPreferenceValue(preferences, "attribute-email-address");

		// Name and email searches are offered only when the directory preferences map them to an
		// LDAP attribute.
		if (attrFirstName != null) {
			object.getFirstName().setSupported(true);
			object.getFirstName().setWildcardOption(WildcardOptions.WILDCARD_RIGHT);
		}

		if (attrLastName != null) {
			object.getLastName().setSupported(true);
			object.getLastName().setWildcardOption(WildcardOptions.WILDCARD_RIGHT);
		}

		if (attrMiddleInitial != null) {
			object.getMiddleInitial().setSupported(true);
		}

		if (attrEmailAddress != null) {
			object.getEmailAddress().setSupported(true);
			object.getEmailAddress().setWildcardOption(WildcardOptions.WILDCARD_RIGHT);
		}

		searchObjects.add(object);
		return searchObjects;
	}

	/* *
	 * @see
	 * ca.bc.gov.webade.UserInfoProvider#findUsers(ca.bc.gov.webade.UserSearchObject)
	 */
	public List findUsers(UserSearchObject searchObject)
		throws WebADEException {
		List users = null;
		// If init was never called, an empty list is returned instead of a search being run.
		if (preferences != null) {
			LDAPSearchTool searchTool = null;
			try {
				searchTool = openSearchTool(preferences);

				String[] attributes = getUserAttributes(preferences);
				List searchAttrs = getUserSearchAttributes(preferences, searchObject);
				List attrResults = searchTool.search(searchAttrs, attributes);

				users =
					loadUsersFromResults(
						getSupportedDomainName(),
						preferences,
						attrResults);
			} catch (NamingException e) {
				throw new WebADEException("NamingException occured while "
					+ "loading user info.  Please see linked "
					+ "exception for more information.", e);
			} finally {
				// The connection is closed whether the search succeeded or failed.
				closeSearchTool(searchTool);
			}
		}

		// Callers always get a list, never null.
		if (users == null)
			users = new ArrayList();

		return users;
	}

	/**
	 * Retrieves the supported domain name for this data source.
	 *
	 * @return The supported name.
	 */
	private String getSupportedDomainName() {
		String supportedType = getPreferenceValue(preferences,
			"supported-user-types");

		// The domain preference name is built from the user type value. For example, a type value
		// of GOV leads to the preference "GOV-user-type-domains". If supported-user-types is
		// missing, the name becomes "null-user-type-domains".
		String prefName = supportedType + "-user-type-domains";
		return getPreferenceValue(preferences, prefName);
	}

	/**
	 * Retrieves a group by the group's guid.
	 *
	 * @param directory
	 *            The source directory of the group.
	 * @param guid
	 *            The GUID of the group.
	 *
	 * @return The group.
	 *
	 * @throws WebADEException
	 */
	Group getGroupByGUID(String directory, String guid)
		throws WebADEException {
		Group targetGroup = null;
		// Passing true loads the full nested group tree for the group found.
		List groups = getGroupsById(preferences, LDAP_ATTR_GUID, guid,
			WildcardOptions.EXACT_MATCH, true);

		if (groups != null) {
			// A GUID should match at most one group, so more than one is treated as an error
			// instead of picking one.
			if (groups.size() > 1) {
				throw new WebADEException("Multiple groups found for group '"
					+ guid + "'");
			} else if (groups.size() == 1) {
				targetGroup = (Group) groups.get(0);
			}
		}

		return targetGroup;
	}

	/**
	 * Retrieves the distinguished names of the groups that the user with the
	 * specified GUID is a direct member of.
	 *
	 * @param userGuid
	 *            The GUID of the user.
	 *
	 * @return The list of group DNs, empty if there are none.
	 *
	 * @throws WebADEException
	 */
	private List getMemberOf(GUID userGuid) throws WebADEException {
		List memberOf = new ArrayList();
		LDAPSearchTool searchTool = null;
		try {
			searchTool = openSearchTool(preferences);

			List searchAttrs = new ArrayList();
			LDAPSearchParameter param =
				new LDAPSearchParameter(LDAP_ATTR_GUID, true, WildcardOptions.EXACT_MATCH);
			param.getParameterValues().add(userGuid.toMicrosoftGUIDString());
			searchAttrs.add(param);

			List results = searchTool.search(searchAttrs,
				new String[] { LDAP_ATTR_MEMBER_OF });
			if (results.size() == 1
				&& ((HashMap) results.get(0)).get(LDAP_ATTR_MEMBER_OF) != null) {
				memberOf = (List) ((HashMap) results.get(0)).get(LDAP_ATTR_MEMBER_OF);
			}
		} catch (NamingException e) {
			throw new WebADEException("NamingException occured while "
				+ "loading user info.  Please see linked "
				+ "exception for more information.", e);
		} finally {
			closeSearchTool(searchTool);
		}

		return memberOf;
	}

	/**
	 * Retrieves a list of groups that match the search criteria.
	 *
	 * @param searchObject
	 *            The search criteria.
	 *
	 * @return The list of found groups.
	 *
	 * @throws WebADEException
	 */
	List findGroups(GroupSearchObject searchObject) throws WebADEException {
		List groups = new ArrayList();

		List foundGroups = getGroupsById(
			preferences,
			LDAP_ATTR_SAM_ACCOUNT_NAME,
			searchObject.getName().getSearchValue(),
			searchObject.getName().getWildcardOption(),
			false);

		groups.addAll(foundGroups);

		return groups;
	}

	/**
	 * Retrieves the groups that match the specified id criteria.
	 *
	 * @param dirPrefs
	 *            The directory preferences.
	 * @param idName
	 *            The name of the id field.
	 * @param idValue
	 *            The value of the id field.
	 * @param wildcardOption
	 *            Instructs the search engine on how to handle any wildcard
	 *            characters that may be entered in the searchValue field.
	 * @param loadMemberGroups
	 *            A flag that indicates whether the member groups should be
	 *            loaded as well.
	 *
	 * @return The list of found groups.
	 *
	 * @throws WebADEException
	 */
	private List getGroupsById(
		PreferenceSet dirPrefs,
		String idName,
		String idValue,
		int wildcardOption,
		boolean loadMemberGroups)
		throws WebADEException {
		List groups = new ArrayList();
		LDAPSearchTool searchTool = null;
		try {
			searchTool = openSearchTool(dirPrefs);

			List foundGroups =
				getGroups(searchTool, idName, idValue, wildcardOption, dirPrefs);

			if (loadMemberGroups) {
				for (Iterator i = foundGroups.iterator(); i.hasNext();) {
					EGroup current = (EGroup) i.next();
					loadMemberGroups(current, searchTool, dirPrefs);
				}
			}

			groups.addAll(foundGroups);
		} catch (NamingException e) {
			throw new WebADEException("NamingException occured while loading "
				+ "group info.  Please see linked exception for more "
				+ "information.", e);
		} finally {
			// The tool is closed only after loadMemberGroups has finished, because member loading
			// reuses the same open connection.
			closeSearchTool(searchTool);
		}

		return groups;
	}

	/**
	 * Constructs an LDAP search tool from the specified source directory with a
	 * context for the specified provider URL.
	 *
	 * @param dirPrefs
	 *            The preferences assigned to the directory.
	 *
	 * @return The LDAP search tool.
	 *
	 * @throws NamingException
	 */
	private LDAPSearchTool openSearchTool(PreferenceSet dirPrefs)
		throws NamingException {
		String dirServerName = getSupportedDomainName();

		String providerURL =
			getPreferenceValue(dirPrefs, "ldap-provider-url");

		String searchBase = getPreferenceValue(dirPrefs, "search-base");
		String ldapUsername =
			getPreferenceValue(dirPrefs, "username");
		String ldapPassword =
			getPreferenceValue(dirPrefs, "password");
		LDAPSearchTool searchTool =
			new LDAPSearchTool(dirServerName, searchBase);
		// Every search opens and binds a new connection with the configured service account, using
		// simple authentication.
		searchTool.authenticate(
			ldapUsername,
			ldapPassword.toCharArray(),
			providerURL,
			LDAP_FACTORY_NAME,
			LDAP_AUTHENTICATION_TYPE);
		return searchTool;
	}

	/**
	 * Performs the required operations to close the specified LDAP tool.
	 *
	 * @param searchTool
	 */
	private void closeSearchTool(LDAPSearchTool searchTool) {
		// Null is allowed so that finally blocks can call this even when openSearchTool threw
		// before a tool was assigned.
		if (searchTool != null) {
			searchTool.close();
		}
	}

	/**
	 * Loads all member groups for the specified group.
	 *
	 * @param targetGroup
	 *            The group to load the member groups for.
	 * @param searchTool
	 *            The LDAP search tool to use.
	 * @param dirPrefs
	 *            The preferences for the directory.
	 *
	 * @throws NamingException
	 */
	private void loadMemberGroups(
		EGroup targetGroup,
		LDAPSearchTool searchTool,
		PreferenceSet dirPrefs)
		throws NamingException {
		List dnList = new ArrayList();
		List searchAttrs = new ArrayList();
		String[] groupAttrs = getGroupAttributes();

		// Member groups start out as plain DN strings. Each pass looks up groups, swaps matching
		// DNs in the tree for loaded EGroup objects, and collects the DNs that are still
		// unresolved. The loop ends when every remaining DN is either loaded or already present in
		// the tree, which keeps cycles from repeating forever.
		findDNsInGroupTree(targetGroup, dnList);
		while (dnList.size() > 0) {
			searchAttrs.clear();

			LDAPSearchParameter param =
				new LDAPSearchParameter(
					LDAP_ATTR_OBJECT_TYPE,
					false,
					WildcardOptions.EXACT_MATCH);
			param.getParameterValues().add(LDAP_ATTR_OBJECT_TYPE_GROUP);
			searchAttrs.add(param);

			// The query only filters on objectClass=group, so each pass returns every group under
			// the search base. Matching to the pending DNs happens later in
			// replaceGroupsInGroupTree.
			List results = searchTool.search(searchAttrs, groupAttrs);

			List newGroups =
				loadGroupsFromResults(
					searchTool.getDirectoryName(),
					dirPrefs,
					results);

			replaceGroupsInGroupTree(targetGroup, newGroups);

			dnList.clear();
			findDNsInGroupTree(targetGroup, dnList);
			// The index is stepped back after a removal so the element that shifts into slot x is
			// still checked.
			for (int x = 0; x < dnList.size(); x++) {
				String currentDn = (String) dnList.get(x);
				// A DN that names a group already loaded anywhere in the tree, including the root,
				// is dropped so a membership cycle cannot queue it again.
				if (isGroupAlreadyLoaded(targetGroup, currentDn)) {
					dnList.remove(x);
					x--;
				}
			}
		}
	}

	/**
	 * Scans through the group tree for the existence of the provided groups,
	 * and inserts them in their rightful location.
	 *
	 * @param group
	 *            The group to replace groups in.
	 * @param newGroups
	 *            The list of new groups to insert into the group tree.
	 */
	private void replaceGroupsInGroupTree(EGroup group, List newGroups) {
		// The member list mixes unresolved DN strings with loaded EGroup objects, and this method
		// walks the tree in place. DNs are compared without regard to case.
		for (int x = 0; x < group.getMemberGroups().size(); x++) {
			Object current = group.getMemberGroups().get(x);

			if (current instanceof String) {
				String currentDn = (String) current;

				for (Iterator i = newGroups.iterator(); i.hasNext();) {
					EGroup currentNewGroup = (EGroup) i.next();
					if (currentDn.equalsIgnoreCase(currentNewGroup
						.getDistinguishedName())) {
						group.getMemberGroups().remove(x);
						group.getMemberGroups().add(x, currentNewGroup);
						break;
					}
				}

				//If it's still a string, it must not have been loaded.
				if (group.getMemberGroups().get(x) instanceof String) {
					group.getMemberGroups().remove(x);
					x--;
				}
			} else if (current instanceof Group) {
				EGroup currentGroup = (EGroup) current;
				replaceGroupsInGroupTree(currentGroup, newGroups);
			}
		}
	}

	/**
	 * Loads a list of distinguished names from the group tree of member groups
	 * that have not been replaced by fully loaded group objects.
	 *
	 * @param group
	 *            The group to load distinguishedNames from.
	 * @param dns
	 *            The list of distinguishedNames.
	 */
	private void findDNsInGroupTree(EGroup group, List dns) {
		for (Iterator i = group.getMemberGroups().iterator(); i.hasNext();) {
			Object current = i.next();
			if (current instanceof String) {
				// The contains check keeps a DN that is shared by several branches from being
				// queued more than once.
				if (!dns.contains(current)) {
					dns.add(current);
				}
			} else {
				findDNsInGroupTree((EGroup) current, dns);
			}
		}
	}

	/**
	 * Determines if the group matching the specified distinguished name has
	 * already been loaded.
	 *
	 * @param group
	 *            The group to search through.
	 * @param distinguishedName
	 *            The DN to lookup.
	 *
	 * @return true if the group has already been loaded, false otherwise.
	 */
	private boolean isGroupAlreadyLoaded(EGroup group, String distinguishedName) {
		// Like replaceGroupsInGroupTree, this comparison ignores case.
		boolean isLoaded =
			group.getDistinguishedName().equalsIgnoreCase(distinguishedName);
		if (!isLoaded) {
			for (Iterator i = group.getMemberGroups().iterator(); i.hasNext();) {
				Object current = i.next();
				if (current instanceof EGroup) {
					isLoaded =
						isGroupAlreadyLoaded((EGroup) current, distinguishedName);
					if (isLoaded) {
						return isLoaded;
					}
				}
			}
		}

		return isLoaded;
	}

	/**
	 * Retrieves the list of user attributes that should be loaded from LDAP.
	 * This list is a combination of the fixed, expected attributes, and any
	 * attributes specified by the directory preferences.
	 *
	 * @param dirPrefs
	 *            The preferences assigned to the directory.
	 *
	 * @return The list of user attributes.
	 */
	private String[] getUserAttributes(PreferenceSet dirPrefs) {
		String attrFirstName =
			getPreferenceValue(dirPrefs, "attribute-first-name");
		String attrLastName =
			getPreferenceValue(dirPrefs, "attribute-last-name");
		String attrMiddleInitial =
			getPreferenceValue(dirPrefs, "attribute-middle-initial");
		String attrPhoneNumber =
			getPreferenceValue(dirPrefs, "attribute-telephone-number");
		String attrEmailAddress =
			getPreferenceValue(dirPrefs, "attribute-email-address");
		String attrEmployeeIndicator =
			getPreferenceValue(dirPrefs, "attribute-employee-ind");

		// These fixed attributes are always requested, and the mapped attributes are added only
		// when they are configured.
		ArrayList attrIds = new ArrayList();
		attrIds.add(LDAP_ATTR_GUID);
		attrIds.add(LDAP_ATTR_SAM_ACCOUNT_NAME);
		attrIds.add(LDAP_ATTR_MEMBER_OF);
		attrIds.add(LDAP_ATTR_EFFECTIVE_DATE);
		attrIds.add(LDAP_ATTR_EXPIRY_DATE);

		if (attrFirstName != null)
			attrIds.add(attrFirstName);

		if (attrLastName != null)
			attrIds.add(attrLastName);

		if (attrMiddleInitial != null)
			attrIds.add(attrMiddleInitial);

		if (attrPhoneNumber != null)
			attrIds.add(attrPhoneNumber);

		if (attrEmailAddress != null)
			attrIds.add(attrEmailAddress);

		if (attrEmployeeIndicator != null)
			attrIds.add(attrEmployeeIndicator);

		return (String[]) attrIds.toArray(new String[attrIds.size()]);
	}

	/**
	 * Loads and returns a list of expected group attributes from LDAP.
	 *
	 * @return The group attributes.
	 */
	private String[] getGroupAttributes() {
		ArrayList attrIds = new ArrayList();
		attrIds.add(LDAP_ATTR_GUID);
		attrIds.add(LDAP_ATTR_SAM_ACCOUNT_NAME);
		attrIds.add(LDAP_ATTR_EFFECTIVE_DATE);
		attrIds.add(LDAP_ATTR_EXPIRY_DATE);
		attrIds.add(LDAP_ATTR_MEMBER_OF);
		attrIds.add(LDAP_ATTR_MEMBER);

		return (String[]) attrIds.toArray(new String[attrIds.size()]);
	}

	/**
	 * Retrieves search attributes that are appropriate to the specified search
	 * object.
	 *
	 * @param dirPrefs
	 *            The preferences assigned to the directory that is being
	 *            searched.
	 * @param searchObject
	 *            The search criteria.
	 *
	 * @return The search attributes.
	 *
	 * @throws WebADEException
	 */
	private List getUserSearchAttributes(
		PreferenceSet dirPrefs,
		UserSearchObject searchObject)
		throws WebADEException {
		List searchAttrs = new ArrayList();

		if (searchObject.getGuid().getSearchValue() != null) {
			// Only GUID parameters are built with the true flag, which is the same choice
			// getGroups makes for objectGUID.
			LDAPSearchParameter param =
				new LDAPSearchParameter(
					LDAP_ATTR_GUID,
					true,
					searchObject.getGuid().getWildcardOption());
			param.getParameterValues().add(searchObject.getGuid().getSearchValue());

			searchAttrs.add(param);
		}

		if (searchObject.getUserId().getSearchValue() != null) {
			LDAPSearchParameter param =
				new LDAPSearchParameter(
					LDAP_ATTR_SAM_ACCOUNT_NAME,
					false,
					searchObject.getUserId().getWildcardOption());
			param.getParameterValues().add(searchObject.getUserId().getSearchValue());

			searchAttrs.add(param);
		}

		if (searchObject.getFirstName().getSearchValue() != null) {
			if (getPreferenceValue(dirPrefs, "attribute-first-name") != null) {
				LDAPSearchParameter param =
					new LDAPSearchParameter(
						getPreferenceValue(dirPrefs, "attribute-first-name"),
						false,
						searchObject.getFirstName().getWildcardOption());
				param.getParameterValues().add(searchObject.getFirstName().getSearchValue());

				searchAttrs.add(param);
			}
		}

		if (searchObject.getLastName().getSearchValue() != null) {
			if (getPreferenceValue(dirPrefs, "attribute-last-name") != null) {
				LDAPSearchParameter param =
					new LDAPSearchParameter(
						getPreferenceValue(dirPrefs, "attribute-last-name"),
						false,
						searchObject.getLastName().getWildcardOption());
				param.getParameterValues().add(searchObject.getLastName().getSearchValue());

				searchAttrs.add(param);
			}
		}

		if (searchObject.getMiddleInitial().getSearchValue() != null) {
			if (getPreferenceValue(dirPrefs, "attribute-middle-initial") != null) {
				LDAPSearchParameter param =
					new LDAPSearchParameter(
						getPreferenceValue(dirPrefs, "attribute-middle-initial"),
						false,
						searchObject.getMiddleInitial().getWildcardOption());
				param.getParameterValues().add(searchObject.getMiddleInitial().getSearchValue());

				searchAttrs.add(param);
			}
		}

		if (searchObject.getEmailAddress().getSearchValue() != null) {
			if (getPreferenceValue(dirPrefs, "attribute-email-address") != null) {
				LDAPSearchParameter param =
					new LDAPSearchParameter(
						getPreferenceValue(dirPrefs, "attribute-email-address"),
						false,
						searchObject.getEmailAddress().getWildcardOption());
				param.getParameterValues().add(searchObject.getEmailAddress().getSearchValue());

				searchAttrs.add(param);
			}
		}

		// This check runs before the objectClass filter is added, so that filter alone never
		// counts as search criteria. Criteria for unmapped attributes are silently ignored and do
		// not count either.
		if (searchAttrs.size() == 0) {
			throw new WebADEException("No search criteria set.  User searches "
				+ "must have at least one search value set.");
		}

		//determine what type of object to search for
		LDAPSearchParameter param =
			new LDAPSearchParameter(
				LDAP_ATTR_OBJECT_TYPE,
				false,
				WildcardOptions.EXACT_MATCH);
		param.getParameterValues().add(LDAP_ATTR_OBJECT_TYPE_USER);
		searchAttrs.add(param);

		return searchAttrs;
	}

	/**
	 * Loads a list of users from the specified search results.
	 *
	 * @param sourceDirectory
	 *            The source directory where the users' live.
	 * @param dirPrefs
	 *            The preferences for this source directory.
	 * @param attrResults
	 *            The results to load into users.
	 *
	 * @return The list of users.
	 */
	private List loadUsersFromResults(
		String sourceDirectory,
		PreferenceSet dirPrefs,
		List attrResults) {
		ArrayList users = new ArrayList();

		String userTypeCode = getPreferenceValue(dirPrefs, "supported-user-types");
		UserTypeCode userType = UserTypeCode.getUserTypeCode(userTypeCode);

		// An unrecognised user type yields an empty list without reading the results.
		if (userType == null)
			return users;

		for (Iterator i = attrResults.iterator(); i.hasNext();) {
			HashMap currentResults = (HashMap) i.next();

			AbstractWebADEUserInfo user = null;
			if (UserTypeCode.GOVERNMENT.equals(userType))
				user = new DefaultGovernmentUserInfo();
			else if (UserTypeCode.BUSINESS_PARTNER.equals(userType))
				user = new DefaultBusinessPartnerUserInfo();
			else if (UserTypeCode.INDIVIDUAL.equals(userType))
				user = new DefaultIndividualUserInfo();

			user.getUserCredentials().setSourceDirectory(sourceDirectory);
			user.setVisible(true);

			// Attribute names are matched without regard to case. A mapped attribute that shares a
			// name with a fixed one is handled by the fixed branch first.
			for (Iterator iter = currentResults.keySet().iterator(); iter
				.hasNext();) {
				String attrName = (String) iter.next();
				if (attrName.equalsIgnoreCase(LDAP_ATTR_GUID)) {
					user.getUserCredentials().setUserGuid(
						new GUID((String) currentResults.get(attrName)));
				} else if (attrName.equalsIgnoreCase(LDAP_ATTR_SAM_ACCOUNT_NAME)) {
					user.getUserCredentials().setAccountName(
						(String) currentResults.get(attrName));
				} else if (attrName.equalsIgnoreCase(LDAP_ATTR_EXPIRY_DATE)) {
					String date = (String) currentResults.get(attrName);

					// accountExpires is read as a count of 100-nanosecond ticks since 1601.
					// Dropping the last four digits divides by 10,000, which gives milliseconds.
					// For example, "1000000000000" becomes "100000000", or 100,000 seconds. A
					// value of four characters or fewer leaves the user with no expiry date.
					if (date.length() > 4) {
						date = date.substring(0, date.length() - 4);

						long dateVal = Long.parseLong(date);
						Calendar cal = new GregorianCalendar();
						cal.setTime(new Date(dateVal));
						// The millisecond count is taken as if it started at 1970. Subtracting 369
						// years moves that origin back to 1601, the start of the accountExpires
						// count.
						cal.add(Calendar.YEAR, -369);

						user.setExpiryDate(cal.getTime());
					} else {
						user.setExpiryDate(null);
					}
				} else if (attrName.equalsIgnoreCase(getPreferenceValue(dirPrefs,
					"attribute-first-name"))) {
					user.setFirstName((String) currentResults.get(attrName));
				} else if (attrName.equalsIgnoreCase(getPreferenceValue(dirPrefs,
					"attribute-last-name"))) {
					user.setLastName((String) currentResults.get(attrName));
				} else if (attrName.equalsIgnoreCase(getPreferenceValue(dirPrefs,
					"attribute-middle-initial"))) {
					user.setMiddleInitial((String) currentResults.get(attrName));
				} else if (attrName.equalsIgnoreCase(getPreferenceValue(dirPrefs,
					"attribute-telephone-number"))) {
					user.setPhoneNumber((String) currentResults.get(attrName));
				} else if (attrName.equalsIgnoreCase(getPreferenceValue(dirPrefs,
					"attribute-email-address"))) {
					user.setEmailAddress((String) currentResults.get(attrName));
				}
			}

			// The display name is built after all attributes are read, so it reflects the final
			// name values.
			user.setDisplayName(getDisplayName(user));

			users.add(user);
		}

		return users;
	}

	/**
	 * Retrieves a formatted display name for the user.
	 *
	 * @param user
	 *            The user to format a display name for.
	 *
	 * @return The display name.
	 */
	private String getDisplayName(AbstractWebADEUserInfo user) {
		// Missing parts are skipped along with their separators. For example, last "Smith", first
		// "Ann" and initial "B" give "Smith, Ann B.", while a missing first name gives "Smith B.".
		String displayName = "";

		if (user.getLastName() != null) {
			displayName = displayName + user.getLastName();
			if (user.getFirstName() != null) {
				displayName = displayName + ", ";
			}
		}
		if (user.getFirstName() != null) {
			displayName = displayName + user.getFirstName();
			if (user.getMiddleInitial() != null) {
				displayName = displayName + " ";
			}
		}
		if (user.getMiddleInitial() != null) {
			displayName = displayName + user.getMiddleInitial() + ".";
		}
		return displayName;
	}

	/**
	 * Loads a list of groups from the specified search results.
	 *
	 * @param sourceDirectory
	 *            The source directory to obtain the groups from.
	 * @param dirPrefs
	 *            The preferences for the directory.
	 * @param attrResults
	 *            The search results.
	 *
	 * @return The groups.
	 */
	private List loadGroupsFromResults(
		String sourceDirectory,
		PreferenceSet dirPrefs,
		List attrResults) {
		ArrayList groups = new ArrayList();

		for (Iterator i = attrResults.iterator(); i.hasNext();) {
			HashMap currentResults = (HashMap) i.next();
			EGroup group = new EGroup();
			group.setSourceDirectory(sourceDirectory);
			group.setUserType(getPreferenceValue(dirPrefs, "supported-user-types"));

			for (Iterator iter = currentResults.keySet().iterator(); iter
				.hasNext();) {
				String attrName = (String) iter.next();
				if (attrName.equalsIgnoreCase(LDAP_ATTR_GUID)) {
					group.setGuid(((String) currentResults.get(attrName)));
				} else if (attrName
					.equalsIgnoreCase(LDAP_ATTR_SAM_ACCOUNT_NAME)) {
					group.setName((String) currentResults.get(attrName));
				} else if (attrName.equalsIgnoreCase(LDAP_ATTR_EFFECTIVE_DATE)) {
					// whenCreated is parsed by fixed positions, so the string must have at least
					// 14 leading digits. The zone offset is set to 0 first so the fields are read
					// as UTC.
					String date = (String) currentResults.get(attrName);
					//Format: yyyyMMddHHmmss.0Z

					Calendar cal = new GregorianCalendar();
					// Any fields not set below, such as milliseconds, keep the current time's
					// value from the new GregorianCalendar.
					cal.set(Calendar.ZONE_OFFSET, 0);

					int value = Integer.parseInt(date.substring(0, 4));
					cal.set(Calendar.YEAR, value);

					//Calendar months are zero-based
					value = Integer.parseInt(date.substring(4, 6));
					cal.set(Calendar.MONTH, value - 1);

					value = Integer.parseInt(date.substring(6, 8));
					cal.set(Calendar.DAY_OF_MONTH, value);

					value = Integer.parseInt(date.substring(8, 10));
					cal.set(Calendar.HOUR_OF_DAY, value);

					value = Integer.parseInt(date.substring(10, 12));
					cal.set(Calendar.MINUTE, value);

					value = Integer.parseInt(date.substring(12, 14));
					cal.set(Calendar.SECOND, value);

					group.setEffectiveDate(cal.getTime());
				} else if (attrName.equalsIgnoreCase(LDAP_ATTR_EXPIRY_DATE)) {
					String date = (String) currentResults.get(attrName);
					// Unlike the user path, this trims four digits with no length check, so a
					// group accountExpires value must be longer than four characters or substring
					// throws.
					date = date.substring(0, date.length() - 4);

					long dateVal = Long.parseLong(date);
					Calendar cal = new GregorianCalendar();
					cal.setTime(new Date(dateVal));
					// This moves the 1970 origin back 369 years to 1601, the same conversion used
					// for user expiry dates.
					cal.add(Calendar.YEAR, -369);

					group.setExpiryDate(cal.getTime());
				} else if (attrName.equalsIgnoreCase(LDAPSearchTool.LDAP_ATTR_DISTINGUISHED_NAME)) {
					group.setDistinguishedName((String) currentResults.get(attrName));
				} else if (attrName.equalsIgnoreCase(LDAP_ATTR_MEMBER)) {
					// The member attribute arrives as a list of DN strings. These become
					// placeholders that loadMemberGroups later replaces with loaded groups.
					List memberList = (List) currentResults.get(attrName);
					group.getMemberGroups().addAll(memberList);
				}
			}

			//Set the expiry date to 31/12/9999 if no date was set
			if (group.getExpiryDate() == null) {
				Calendar cal = new GregorianCalendar();
				cal.set(Calendar.YEAR, 9999);
				cal.set(Calendar.MONTH, Calendar.DECEMBER);
				cal.set(Calendar.DAY_OF_MONTH, 31);
				cal.set(Calendar.HOUR_OF_DAY, 23);
				cal.set(Calendar.MINUTE, 59);
				cal.set(Calendar.SECOND, 59);
				group.setExpiryDate(cal.getTime());
			}

			groups.add(group);
		}

		return groups;
	}

	/**
	 * Retrieves a user from the specified directory with the specified
	 * attribute values.
	 *
	 * @param directory
	 *            The directory to search.
	 * @param keyAttributeName
	 *            The name of the attribute to search on.
	 * @param keyAttributeValue
	 *            The value of the attribute to search on.
	 *
	 * @return The user.
	 *
	 * @throws WebADEException
	 */
	private AbstractWebADEUserInfo getUser(
		String directory,
		String keyAttributeName,
		String keyAttributeValue)
		throws WebADEException {
		AbstractWebADEUserInfo user = null;

		List userSearchInfo = getUserSearchMetadata();
		for (Iterator i = userSearchInfo.iterator(); i.hasNext();) {
			UserSearchObject current = (UserSearchObject) i.next();

			if (directory == null
				|| current.getSearchDirectory().equalsIgnoreCase(directory)) {

				if (LDAP_ATTR_GUID.equals(keyAttributeName)) {
					// These search values are written into the fresh metadata objects from
					// getUserSearchMetadata, so no shared state is changed.
					current.getGuid().setSearchValue(keyAttributeValue);
					current.getGuid().setWildcardOption(WildcardOptions.EXACT_MATCH);
				} else {
					current.getUserId().setSearchValue(keyAttributeValue);
					current.getUserId().setWildcardOption(WildcardOptions.EXACT_MATCH);
				}

				List users = findUsers(current);

				// With a null directory, every search object is queried. A second single hit from
				// another search object counts as a duplicate, just like several hits from one
				// search.
				if (users.size() > 1
					|| (users.size() == 1 && user != null)) {
					throw new WebADEException(
						"Multiple users found for user '" + keyAttributeValue
							+ "'");
				} else if (users.size() == 1) {
					user = (AbstractWebADEUserInfo) users.get(0);
				}
			}
		}

		return user;
	}

	/**
	 * Retrieves a list of groups that match the specified information.
	 *
	 * @param searchTool
	 *            The LDAP tool to use.
	 * @param keyAttributeName
	 *            The name of the id attribute.
	 * @param keyAttributeValue
	 *            The value of the id attribute.
	 * @param wildcardOption
	 *            Instructs the search engine on how to handle any wildcard
	 *            characters that may be entered in the searchValue field.
	 * @param dirPrefs
	 *            The directory preferences.
	 *
	 * @return The list of groups.
	 *
	 * @throws NamingException
	 */
	private List getGroups(
		LDAPSearchTool searchTool,
		String keyAttributeName,
		String keyAttributeValue,
		int wildcardOption,
		PreferenceSet dirPrefs)
		throws NamingException {
		String[] attributes = getGroupAttributes();
		List searchAttrs = new ArrayList();

		//determine what type of object to search for
		LDAPSearchParameter param =
			new LDAPSearchParameter(
				LDAP_ATTR_OBJECT_TYPE,
				false,
				WildcardOptions.EXACT_MATCH);
		param.getParameterValues().add(LDAP_ATTR_OBJECT_TYPE_GROUP);
		searchAttrs.add(param);

		//Choose the comparison type
		LDAPSearchParameter keyParam =
			new LDAPSearchParameter(
				keyAttributeName,
				LDAP_ATTR_GUID.equals(keyAttributeName),
				wildcardOption);
		keyParam.getParameterValues().add(keyAttributeValue);
		searchAttrs.add(keyParam);

		List attrResults = searchTool.search(searchAttrs, attributes);
		return loadGroupsFromResults(searchTool.getDirectoryName(), dirPrefs,
			attrResults);
	}

	/**
	 * Retrieves a single value from the specified config parameter.
	 *
	 * @param prefs
	 *            The preferences.
	 * @param prefName
	 *            The preference to retrieve a value for.
	 *
	 * @return The value of the preference.
	 */
	private String getPreferenceValue(PreferenceSet prefs, String prefName) {
		String value = null;
		// Only the first value is used. validatePreference in init ensures that any preference it
		// checks has exactly one value. A missing preference yields null, and callers treat null
		// as "feature not configured".
		if (prefs.getPreference(prefName) != null) {
			value = prefs.getPreference(prefName).getPreferenceValues()[0];
		}

		return value;
	}

	/**
	 * Ensures that the specified config parameter, if present, has exactly one
	 * associated value.
	 *
	 * @param current
	 *            The preference set to validate.
	 * @param prefName
	 *            The preference to validate.
	 * @param mandatoryPreference
	 *            Indicates whether this preference is required.
	 *
	 * @throws WebADEException
	 */
	private void validatePreference(
		PreferenceSet current,
		String prefName,
		boolean mandatoryPreference)
		throws WebADEException {
		// A missing optional preference passes. A present preference with zero values, or with
		// more than one, always fails, whether it is mandatory or not.
		if (current.getPreference(prefName) == null) {
			if (mandatoryPreference) {
				throw new WebADEException("LDAP Provider '"
					+ current.getPreferenceSetName()
					+ "' is missing the required config parameter '"
					+ prefName + "'.");
			}
		} else if (current.getPreference(prefName).getPreferenceValues().length == 0) {
			throw new WebADEException("LDAP Provider '"
				+ current.getPreferenceSetName()
				+ "' has no values defined for the config parameter '"
				+ prefName + "'.");
		} else if (current.getPreference(prefName).getPreferenceValues().length > 1) {
			throw new WebADEException("LDAP Provider '"
				+ current.getPreferenceSetName()
				+ "' has multiple values defined for the config parameter '"
				+ prefName + "'.");
		}
	}
}
