package ca.bc.gov.webade;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Properties;

/**
 * The PostgreSQL database the tests run against: created once per test run,
 * with the stand-in schema of stubs/webade-db loaded. The system properties
 * webade.test.server (host:port), webade.test.user, webade.test.password and
 * webade.test.database point it elsewhere.
 */
public final class TestDatabase {

    /**
     * Set only after every script has run, so a load that throws is attempted again on the next
     * call. Read and written only inside the synchronized create.
     */
    private static boolean created = false;

    private TestDatabase() {
    }

    public static String url() {
        return "jdbc:postgresql://" + System.getProperty("webade.test.server", "127.0.0.1:5432")
            + "/" + name();
    }

    public static String user() {
        return System.getProperty("webade.test.user", "postgres");
    }

    public static String password() {
        return System.getProperty("webade.test.password", "");
    }

    private static String name() {
        return System.getProperty("webade.test.database", "webade_test");
    }

    /**
     * The pool properties for the test database.
     */
    public static Properties poolProperties() {
        Properties props = new Properties();
        props.setProperty("database.url", url());
        props.setProperty("database.user", user());
        props.setProperty("database.password", password());
        return props;
    }

    /**
     * Creates the database and loads the stand-in schema, once per run.
     */
    public static synchronized void create() throws Exception {
        if (created) {
            return;
        }
        String server = url().substring(0, url().lastIndexOf('/'));
        Connection conn = DriverManager.getConnection(server + "/postgres", user(), password());
        try {
            Statement stmt = conn.createStatement();
            // "with (force)" ends other sessions still open on the database. The name is joined in
            // unquoted, so it must be a plain identifier.
            stmt.execute("drop database if exists " + name() + " with (force)");
            stmt.execute("create database " + name());
        } finally {
            conn.close();
        }
        // Scripts run in file name order, so their names set the load order. The directory must
        // exist: listFiles returns null otherwise.
        File[] files = new File("stubs/webade-db").listFiles();
        java.util.Arrays.sort(files);
        for (int i = 0; i < files.length; i++) {
            execute(read(files[i]));
        }
        created = true;
    }

    /**
     * Runs the given SQL script against the test database.
     */
    public static void execute(String sql) throws Exception {
        // Each call opens and closes its own connection, so no session state carries from one call
        // to the next.
        Connection conn = DriverManager.getConnection(url(), user(), password());
        try {
            // One string may hold several statements separated by semicolons; clear passes two.
            conn.createStatement().execute(sql);
        } finally {
            conn.close();
        }
    }

    /**
     * Runs one statement with the given values as its parameters.
     */
    public static void update(String sql, Object[] values) throws Exception {
        Connection conn = DriverManager.getConnection(url(), user(), password());
        try {
            PreparedStatement stmt = conn.prepareStatement(sql);
            // JDBC parameters are numbered from 1, so values[0] binds the first "?".
            for (int i = 0; i < values.length; i++) {
                stmt.setObject(i + 1, values[i]);
            }
            stmt.execute();
        } finally {
            conn.close();
        }
    }

    /**
     * Empties the stand-in's tables and stores the environment LOCAL (that of the test
     * webade-connection.properties) and the enabled application appCode. With rows added (e.g. by
     * addPreference), WebADEApplicationUtils.createApplication(appCode) then starts the application.
     */
    public static void clear(String appCode) throws Exception {
        create();
        // "restart identity" makes generated ids start again at 1, which the tests' egroup_id
        // values rely on. "cascade" also empties tables that refer to these.
        execute("truncate environment, application, euser, organization, egroup, electronic_agreement"
            + " restart identity cascade; insert into environment values ('LOCAL')");
        update("insert into application (application_acronym) values (?)", new Object[] {appCode});
    }

    /**
     * Adds a preference row; a null set name, application code or user id leaves that column
     * null, so the preference is no set's or applies to every application or user.
     */
    public static void addPreference(String type, String subType, String setName, String name, String value,
            String appCode, Long euserId) throws Exception {
        update("insert into preference (preference_type_code, preference_sub_type, preference_set_name,"
            + " preference_name, preference_value, application_acronym, euser_id) values (?, ?, ?, ?, ?, ?, ?)",
            new Object[] {type, subType, setName, name, value, appCode, euserId});
    }

    /**
     * Runs the SQL script of the test resource of the given name.
     */
    public static void executeResource(String name) throws Exception {
        // The resource must be a plain file on disk; the URI is turned into a File.
        execute(read(new File(TestDatabase.class.getClassLoader().getResource(name).toURI())));
    }

    private static String read(File file) throws Exception {
        InputStream in = new FileInputStream(file);
        try {
            // The file's length must fit in an int. The loop repeats because one read may return
            // fewer bytes than asked for.
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            while (offset < data.length) {
                offset += in.read(data, offset, data.length - offset);
            }
            return new String(data, "UTF-8");
        } finally {
            in.close();
        }
    }
}
