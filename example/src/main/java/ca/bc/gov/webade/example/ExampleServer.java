/*
 * Rebuilds a local PostgreSQL database, starts an in-memory LDAP directory and serves the example
 * web application from embedded Jetty, then blocks. main calls loadRows first, so each run starts
 * from freshly loaded rows. It starts the directory listener next, sets the datasource factory
 * property before Jetty starts, and waits on the server until the JVM shuts down.
 */
package ca.bc.gov.webade.example;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Runs the example: fills the example's database webade_example on the PostgreSQL stand-in
 * (127.0.0.1:5432, user postgres) with the stand-in schema of stubs/webade-db and example.sql,
 * starts the LDAP stand-in on 127.0.0.1:10389 with src/test/resources/ldap-directory.ldif, points
 * the RenriLin provider at src/test/resources/renrilin-directory.xml, and serves the web
 * application of src/main/webapp at http://127.0.0.1:8080/example/ (the system property
 * example.port changes the port) until stopped.
 */
public final class ExampleServer {

    private static final String SERVER = "jdbc:postgresql://127.0.0.1:5432/";

    private static final String DATABASE = "webade_example";

    private ExampleServer() {
    }

    /**
     * @param args The example's directory (example/ of the checkout).
     */
    public static void main(String[] args) throws Exception {
        // With no argument, the relative path "example" is resolved against the working directory,
        // so the run must start from the checkout's top; the parent of this directory is then used
        // as that top for the schema and test resources.
        File example = new File(args.length > 0 ? args[0] : "example").getAbsoluteFile();
        File top = example.getParentFile();
        loadRows(new File(top, "stubs/webade-db"), new File(example, "example.sql"),
            new File(top, "src/test/resources/renrilin-directory.xml"));

        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=idir,dc=local");
        // A null schema turns off schema checking, so LDIF entries whose attributes fall outside
        // the standard schema can still be imported.
        config.setSchema(null);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("LDAP",
            InetAddress.getByName("127.0.0.1"), 10389, null));
        InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
        // Passing true clears any existing entries before the import.
        directory.importFromLDIF(true, new File(top, "src/test/resources/ldap-directory.ldif"));
        directory.startListening();

        // Set before server.start, so the property is already present when the web application is
        // deployed.
        System.setProperty("webade.dbpool.pooledconnection.datasource.factory.class",
            "ca.bc.gov.webade.dbpool.postgresql.PostgreSQLConnectionPoolDataSourceFactory");
        // Integer.getInteger falls back to 8080 when example.port is unset or not a number.
        Server server = new Server(new InetSocketAddress("127.0.0.1", Integer.getInteger("example.port", 8080).intValue()));
        server.setHandler(new WebAppContext(new File(example, "src/main/webapp").getPath(), "/example"));
        // Registers a shutdown hook, so Ctrl-C stops Jetty as the JVM exits.
        server.setStopAtShutdown(true);
        server.start();
        System.out.println("Example started: " + server.getURI() + "/user.do (stop with Ctrl-C)");
        // Blocks the main thread until the server stops.
        server.join();
    }

    /**
     * Drops and re-creates the database, runs each schema script in name order, then the example
     * rows, then adds one preference row for the RenriLin directory.
     */
    private static void loadRows(File schema, File rows, File renrilinDirectory) throws Exception {
        // Connects to the postgres database, because PostgreSQL cannot drop the database a session
        // is connected to.
        Connection conn = DriverManager.getConnection(SERVER + "postgres", "postgres", "postgres");
        try {
            // The force option ends other sessions on the old database, so connections left open
            // by an earlier run don't block the drop.
            conn.createStatement().execute("drop database if exists " + DATABASE + " with (force)");
            conn.createStatement().execute("create database " + DATABASE);
        } finally {
            conn.close();
        }
        conn = DriverManager.getConnection(SERVER + DATABASE, "postgres", "postgres");
        try {
            File[] files = schema.listFiles();
            // listFiles returns no set order, so the scripts are sorted to run by file name; a
            // missing directory gives null here.
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                conn.createStatement().execute(new String(Files.readAllBytes(files[i].toPath()), "UTF-8"));
            }
            conn.createStatement().execute(new String(Files.readAllBytes(rows.toPath()), "UTF-8"));
            PreparedStatement stmt = conn.prepareStatement("insert into preference (preference_type_code,"
                + " preference_sub_type, preference_set_name, preference_name, preference_value, application_acronym)"
                + " values ('WDE', 'user-provider', 'renrilin', 'renrilin-web-services-provider-url', ?, 'EXA')");
            // The directory file's file: URI becomes the preference value for application EXA.
            stmt.setString(1, renrilinDirectory.toURI().toString());
            stmt.execute();
        } finally {
            conn.close();
        }
    }
}
