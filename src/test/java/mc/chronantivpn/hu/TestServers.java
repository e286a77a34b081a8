/*
 * Shared setup for the tests: one lookup server for the whole JVM, work folders whose config.yml
 * points every web address at that server, optional database settings, and a helper that starts a
 * 1.20.4 Paper server. setLookupVersion rewrites the data file that the lookup server is started
 * from. run drains the old output before running lines, so each caller sees only the replies to
 * its own lines.
 */
package mc.chronantivpn.hu;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

import org.junit.jupiter.api.Assumptions;

import standin.BukkitServer;
import standin.LookupServer;

/**
 * Starts the stand-ins with the plugin built into target/classes, pointed at one lookup stand-in.
 */
public final class TestServers {

    /**
     * The plugin classes compiled by the build, loaded by every server that is started.
     */
    public static final File PLUGIN = new File("target/classes");
    public static final File LOOKUP_DATA = new File("target/lookup.yml");
    /**
     * Started lazily by lookup() and shared by all tests; nothing here stops it.
     */
    private static LookupServer lookup;

    /**
     * synchronized, so tests running in parallel start only one server; port 0 lets the system
     * pick a free port, which is read back through getPort.
     */
    public static synchronized LookupServer lookup() throws IOException {
        if (lookup == null) {
            // The data file must exist before the server starts, so it is written first with
            // version 1.0.0.
            setLookupVersion("1.0.0");
            lookup = LookupServer.start(0, LOOKUP_DATA);
        }
        return lookup;
    }

    /** The lookup data of stubs/lookup.yml, answering the given latest version. */
    public static void setLookupVersion(String version) throws IOException {
        String data = new String(Files.readAllBytes(Paths.get("stubs/lookup.yml")), StandardCharsets.UTF_8);
        // (?m) makes ^ and $ match at each line, so every line starting with version: is replaced;
        // for example, 9.9.9 gives version: "9.9.9".
        Files.write(LOOKUP_DATA.toPath(), data.replaceAll("(?m)^version:.*$", "version: \"" + version + "\"").getBytes(StandardCharsets.UTF_8));
    }

    /** A work folder whose config.yml is the default one pointed at the lookup stand-in, with these "KEY: value" lines. */
    public static File workDir(String... settings) throws IOException {
        File dir = Files.createTempDirectory("chronantivpn").toFile();
        String url = "\"http://127.0.0.1:" + lookup().getPort();
        List<String> lines = new ArrayList<>(Arrays.asList("URL: " + url + "/v2/%address%\"", "UPDATE_URL: " + url + "/update/%id%\"",
                "UUID_URL: " + url + "/uuid/%name%\"", "WEBHOOK_URL: " + url + "/webhook\"", "SOCKETS: [1]", "ISOCODE: [CN]"));
        // Caller settings come after the defaults and are applied later, so a matching key such as
        // SOCKETS replaces the default line.
        lines.addAll(Arrays.asList(settings));
        setConfig(dir, lines.toArray(new String[0]));
        return dir;
    }

    public static void setConfig(File dir, String... settings) throws IOException {
        File file = new File(dir, "plugins/ChronAntiVPN/config.yml");
        // Edits the folder's existing config, or the shipped default on first use, so repeated
        // calls build on each other.
        String config = new String(Files.readAllBytes((file.exists() ? file : new File("src/main/resources/config.yml")).toPath()), StandardCharsets.UTF_8);
        // Each setting replaces every line whose key is the text before its first colon; for
        // example, "MAX_COUNT: 2" replaces the MAX_COUNT line. A key missing from the file is not
        // added, and quoteReplacement keeps $ and backslashes in values literal.
        for (String setting : settings) config = config.replaceAll("(?m)^" + setting.split(":")[0] + ":.*$", Matcher.quoteReplacement(setting));
        // Creates plugins/ChronAntiVPN on the first write into a new folder.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
    }

    /** The data files, or the MariaDB server that CHRONANTIVPN_TEST_DB (host:port) names. */
    public static File storage(boolean sql) throws Exception {
        // Without SQL, the data files in the work folder are used.
        if (!sql) return workDir();
        String database = System.getenv("CHRONANTIVPN_TEST_DB");
        // When the variable is missing, the test is skipped rather than failed.
        Assumptions.assumeTrue(database != null, "CHRONANTIVPN_TEST_DB is not set");
        // host:port is split on the colon, so db:3306 gives host db and port 3306; the password is
        // fixed.
        return workDir("DB_HOSTNAME: \"" + database.split(":")[0] + "\"", "DB_PORT: \"" + database.split(":")[1] + "\"", "DB_PASSWORD: \"chronantivpn\"");
    }

    public static BukkitServer paper(File dir, String... plugins) throws Exception {
        // Paper 1.20.4, not Folia, with the named extra plugins loaded alongside.
        return BukkitServer.start(PLUGIN, dir, "1.20.4", true, false, false, plugins);
    }

    /** Runs the lines and gives what was printed meanwhile. */
    public static String run(BukkitServer server, String... lines) throws Exception {
        // Drains the output printed earlier, so that the result holds only what these lines
        // printed.
        server.output();
        for (String line : lines) server.run(line);
        return String.join("\n", server.output());
    }
}
