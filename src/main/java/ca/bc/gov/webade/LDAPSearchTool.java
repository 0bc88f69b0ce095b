package ca.bc.gov.webade;

import ca.bc.gov.webade.user.GUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Searches one LDAP (Active Directory) directory through a JNDI context
 * that is opened and bound by <code>authenticate</code>. Several searches
 * may run on the open context; <code>close</code> ends it. A tool is not
 * thread-safe: each look-up makes its own.
 */
final class LDAPSearchTool {

	private static final Log log = LogFactory.getLog(LDAPSearchTool.class);

	/** The JNDI environment property that names the binary attributes. */
	static final String BINARY_ATTRIBUTES_PROPERTY =
		"java.naming.ldap.attributes.binary";
	/** The key under which each result holds the entry's DN, as AD names it. */
	static final String LDAP_ATTR_DISTINGUISHED_NAME = "distinguishedName";

	private static final String HEX_DIGITS = "0123456789ABCDEF";

	private String directoryName;
	private String searchBase;
	private DirContext context;

	/**
	 * Creates a tool for the given directory; no connection is opened yet.
	 *
	 * @param directoryName
	 *            The name of the directory (the domain) searched.
	 * @param searchBase
	 *            The DN under which every search runs.
	 */
	LDAPSearchTool(String directoryName, String searchBase) {
		this.directoryName = directoryName;
		this.searchBase = searchBase;
	}

	/**
	 * Opens a connection to the directory and binds it with the given
	 * account.
	 *
	 * @param username
	 *            The bind principal.
	 * @param password
	 *            The bind password.
	 * @param providerUrl
	 *            The LDAP URL of the directory server.
	 * @param contextFactory
	 *            The JNDI initial context factory class name.
	 * @param authenticationType
	 *            The JNDI authentication type, such as "simple".
	 *
	 * @throws NamingException
	 *             If the server can't be reached or refuses the bind.
	 */
	void authenticate(
		String username,
		char[] password,
		String providerUrl,
		String contextFactory,
		String authenticationType)
		throws NamingException {
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);
		env.put(Context.PROVIDER_URL, providerUrl);
		env.put(Context.SECURITY_AUTHENTICATION, authenticationType);
		env.put(Context.SECURITY_PRINCIPAL, username);
		env.put(Context.SECURITY_CREDENTIALS, password);
		// Without this, JNDI hands the binary objectGUID back as a garbled string.
		env.put(BINARY_ATTRIBUTES_PROPERTY, LDAPUserDatastore.LDAP_ATTR_GUID);
		// Building the context opens the connection and binds it, so a refused bind fails here
		// rather than at the first search.
		context = new InitialDirContext(env);
	}

	/**
	 * Searches the subtree under the search base for the entries that match
	 * every given parameter.
	 *
	 * @param searchParameters
	 *            The <code>LDAPSearchParameter</code>s, ANDed together; the
	 *            values of one parameter are ORed.
	 * @param returnAttributes
	 *            The attributes to return.
	 *
	 * @return A list with one <code>HashMap</code> per entry found, from
	 *         attribute name to value: <code>member</code> and
	 *         <code>memberOf</code> as a <code>List</code> of DN strings,
	 *         <code>objectGUID</code> as 32 upper-case hex digits (the
	 *         bytes in stored order), any other attribute as its first value
	 *         in a <code>String</code>, and the entry's DN under
	 *         <code>distinguishedName</code>. Absent attributes have no key.
	 *
	 * @throws NamingException
	 *             If the search fails.
	 */
	List search(List searchParameters, String[] returnAttributes)
		throws NamingException {
		// The filter is built first, so an invalid GUID throws before the server is contacted.
		String filter = getFilter(searchParameters);
		log.debug("Searching '" + searchBase + "' for " + filter);

		SearchControls controls = new SearchControls();
		controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		// A null array asks for every attribute, and an empty array asks for none.
		controls.setReturningAttributes(returnAttributes);

		List results = new ArrayList();
		// Requires a prior authenticate; context is null before it and after close.
		NamingEnumeration answer = context.search(searchBase, filter, controls);
		try {
			while (answer.hasMore()) {
				results.add(getResultMap((SearchResult) answer.next()));
			}
		} catch (PartialResultException e) {
			// AD ends a search from a domain root with referrals to other naming contexts; the
			// entries of this directory have all been read by then.
			log.debug("Referrals not followed: " + e.getMessage());
		} finally {
			// Closing the enumeration ends the search on the server even when reading stopped
			// early.
			answer.close();
		}
		return results;
	}

	/**
	 * Returns the name of the directory this tool searches.
	 *
	 * @return The directory name given to the constructor.
	 */
	String getDirectoryName() {
		return directoryName;
	}

	/**
	 * Closes the connection, if one is open. A failure is only logged.
	 */
	void close() {
		if (context != null) {
			try {
				context.close();
			} catch (NamingException e) {
				log.warn("Failed to close the LDAP connection to '"
					+ directoryName + "'.", e);
			}
			// Cleared even if closing failed, so a second close does nothing.
			context = null;
		}
	}

	/**
	 * Builds the filter that ANDs the given parameters.
	 *
	 * @param searchParameters
	 *            The search parameters.
	 *
	 * @return The filter.
	 *
	 * @throws NamingException
	 *             If a binary value is not a GUID.
	 */
	private String getFilter(List searchParameters) throws NamingException {
		// Example: cn=[Smith] with a right wildcard plus memberOf=[A, B] gives
		// (&(cn=Smith*)(|(memberOf=A)(memberOf=B))). An empty list gives (&).
		StringBuffer filter = new StringBuffer("(&");
		for (Iterator i = searchParameters.iterator(); i.hasNext();) {
			LDAPSearchParameter param = (LDAPSearchParameter) i.next();
			List values = param.getParameterValues();
			// Only more than one value gets the OR wrapper. A parameter with no values adds
			// nothing to the filter.
			if (values.size() > 1) {
				filter.append("(|");
			}
			for (Iterator v = values.iterator(); v.hasNext();) {
				filter.append('(').append(param.getParameterName()).append('=');
				filter.append(getFilterValue(param, (String) v.next()));
				filter.append(')');
			}
			if (values.size() > 1) {
				filter.append(')');
			}
		}
		return filter.append(')').toString();
	}

	/**
	 * Turns a search value into its filter form. A binary value must be a
	 * GUID; it becomes its escaped bytes and takes no wildcard. Any other
	 * value is escaped (RFC 4515), so a '*' typed in it is matched as such,
	 * and then gets the wildcards its parameter's option asks for: 2 before,
	 * 3 after, 4 on both sides.
	 *
	 * @param param
	 *            The parameter the value belongs to.
	 * @param value
	 *            The search value.
	 *
	 * @return The filter value.
	 *
	 * @throws NamingException
	 *             If a binary value is not a GUID.
	 */
	private String getFilterValue(LDAPSearchParameter param, String value)
		throws NamingException {
		StringBuffer result = new StringBuffer();
		if (param.isBinary()) {
			GUID guid = new GUID(value);
			if (!guid.isValid()) {
				throw new InvalidSearchFilterException("'" + value
					+ "' is not a GUID.");
			}
			// The loop expects an even count of hex digits with no separators. Each pair becomes
			// one \hh byte escape.
			String hex = guid.toMicrosoftGUIDString();
			for (int i = 0; i < hex.length(); i += 2) {
				result.append('\\').append(hex.substring(i, i + 2));
			}
			return result.toString();
		}

		int option = param.getWildcardOption();
		// Any other option value adds no wildcard, which gives an exact match.
		if (option == WildcardOptions.WILDCARD_LEFT
			|| option == WildcardOptions.WILDCARD_BOTH) {
			result.append('*');
		}
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// These five characters must be escaped in a filter value. For example, "a*b" becomes
			// a\2Ab, so the asterisk is matched literally. All other characters pass through
			// unchanged.
			if (c == '*' || c == '(' || c == ')' || c == '\\' || c == '\0') {
				result.append('\\').append(HEX_DIGITS.charAt(c >> 4))
					.append(HEX_DIGITS.charAt(c & 0xF));
			} else {
				result.append(c);
			}
		}
		if (option == WildcardOptions.WILDCARD_RIGHT
			|| option == WildcardOptions.WILDCARD_BOTH) {
			result.append('*');
		}
		return result.toString();
	}

	/**
	 * Converts one search result into its attribute map.
	 *
	 * @param result
	 *            The search result.
	 *
	 * @return The attribute map.
	 *
	 * @throws NamingException
	 *             If the attributes can't be read.
	 */
	private HashMap getResultMap(SearchResult result) throws NamingException {
		HashMap map = new HashMap();
		// Set before the attributes, so a returned attribute with the same id replaces this value.
		map.put(LDAP_ATTR_DISTINGUISHED_NAME, result.getNameInNamespace());

		NamingEnumeration attrs = result.getAttributes().getAll();
		try {
			while (attrs.hasMore()) {
				Attribute attr = (Attribute) attrs.next();
				String id = attr.getID();
				// Keys keep the id in the case the server returned. Only these comparisons ignore
				// case, so a lookup in another case misses.
				if (id.equalsIgnoreCase(LDAPUserDatastore.LDAP_ATTR_GUID)) {
					// The value is a byte[] only because authenticate lists objectGUID as binary.
					// Otherwise this cast fails.
					map.put(id, toHex((byte[]) attr.get()));
				} else if (id.equalsIgnoreCase(LDAPUserDatastore.LDAP_ATTR_MEMBER)
					|| id.equalsIgnoreCase(LDAPUserDatastore.LDAP_ATTR_MEMBER_OF)) {
					List dns = new ArrayList();
					for (NamingEnumeration v = attr.getAll(); v.hasMore();) {
						dns.add(String.valueOf(v.next()));
					}
					map.put(id, dns);
				} else {
					// Only the first value of a multi-valued attribute is kept.
					map.put(id, String.valueOf(attr.get()));
				}
			}
		} finally {
			attrs.close();
		}
		return map;
	}

	/**
	 * Writes bytes as upper-case hex digits, in their order.
	 *
	 * @param bytes
	 *            The bytes.
	 *
	 * @return The hex digits.
	 */
	private static String toHex(byte[] bytes) {
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Masked after the shift because bytes are signed. For (byte) 0xA5, >> 4 gives -6 and
			// & 0xF turns that into 10, so the digits are "A5".
			hex.append(HEX_DIGITS.charAt((bytes[i] >> 4) & 0xF));
			hex.append(HEX_DIGITS.charAt(bytes[i] & 0xF));
		}
		return hex.toString();
	}
}
