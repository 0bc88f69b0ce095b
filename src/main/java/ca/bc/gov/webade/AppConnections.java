package ca.bc.gov.webade;

import ca.bc.gov.webade.dbpool.WebADEConnectionCache;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is the holder of all the WebADE connection caches, keyed by connection name.
 *
 */
class AppConnections {

	private Log log = LogFactory.getLog(this.getClass());

	private Hashtable connCache = new Hashtable();

	public AppConnections() {
	}

	/**
	 * Performs a cleanup of all associated resources by disposing every held connection cache.
	 */
	public synchronized void close() {
		// Caches stay in the table after disposal.
		Collection values = connCache.values();
		Iterator it = values.iterator();
		while (it.hasNext()) {
			WebADEConnectionCache cc = (WebADEConnectionCache) it.next();
			// Each cache is disposed in its own try, so one failure is logged and the remaining
			// caches are still disposed.
			try {
				cc.dispose();
			} catch (Exception ex) {
				log.error("Exception thrown while closing cache.");
			}
		}
	}

	/**
	 * Retrieves a connection from the connection cache registered under the given name.
	 *
	 * @param conName
	 *            name of the connection cache the connection is to be fetched from
	 * @return The database connection, or null if no cache is registered under that name.
	 * @exception SQLException
	 *                Thrown when the cache fails to supply a connection
	 */
	protected synchronized Connection getConnection(String conName) throws SQLException {
		log.debug("Fetching connection from pool: " + conName);
		Connection conn = null;
		WebADEConnectionCache cc = (WebADEConnectionCache) connCache.get(conName);
		// An unregistered name yields null rather than an exception.
		if (cc != null)
			conn = cc.getConnection();
		return conn;
	}

	/**
	 * Add a new connection cache to this object.
	 *
	 * @param conName
	 *            connection name to add.
	 * @param cc
	 *            WebADEConnectionCache that is connected to WebADE
	 */
	protected synchronized void add(String conName, WebADEConnectionCache cc) {
		// A name already present is replaced by the new cache, and close() reaches only the
		// current one.
		connCache.put(conName, cc);
	}

	void dispose() {
		close();
	}
}
