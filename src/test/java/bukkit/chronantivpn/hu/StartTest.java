/*
 * Tests the plugin's life cycle: start, update check, reload, shutdown, refusal on an unsupported
 * version or a broken config, address hiding, and a start on a legacy server. Settings are changed
 * by rewriting config.yml in the work folder with setConfig between commands. Results are read
 * from the printed output and from isPluginEnabled.
 */
package bukkit.chronantivpn.hu;

import static mc.chronantivpn.hu.TestServers.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import standin.BukkitServer;

class StartTest {

    @Test
    void startsReloadsAndStops() throws Exception {
        File dir = workDir();
        BukkitServer server = paper(dir);
        String started = String.join("\n", server.output());
        assertTrue(started.contains("ChronAntiVPN has started successfully"), started);
        // The update check asks the lookup server, which lookup() first sets up to answer 1.0.0.
        assertTrue(started.contains("You are using the latest version! (1.0.0)"), started);
        // Starting the plugin writes the default customkick.yml into its folder.
        assertTrue(new File(dir, "plugins/ChronAntiVPN/customkick.yml").exists());

        setConfig(dir, "RELOAD_SUCCESSFULLY: \"&aFresh settings!\"");
        assertTrue(run(server, "chronantivpn reload").contains("Fresh settings!"));
        assertTrue(run(server, "chronantivpn").contains("Usage: /chronantivpn reload"));
        // With YAML that cannot be parsed, the reload fails but the plugin stays enabled.
        setConfig(dir, "MAX_COUNT: [oops");
        assertTrue(run(server, "chronantivpn reload").contains("could not be reloaded") && server.isPluginEnabled());

        String stopped = run(server, "stop");
        assertTrue(stopped.contains("ChronAntiVPN has shutdown successfully"), stopped);
    }

    @Test
    void refusesAnOldServerAndABrokenConfig() throws Exception {
        BukkitServer old = BukkitServer.start(PLUGIN, workDir(), "1.5.2", true, false, false);
        assertTrue(String.join("\n", old.output()).contains("Invalid server version! (1.5.2)"));
        assertFalse(old.isPluginEnabled());
        old.stop();

        File dir = workDir("MAX_COUNT: \"three\"");
        // Runs twice on the same folder: first with a value of the wrong type, then with
        // config.yml overwritten by YAML that cannot be parsed; both runs must leave the plugin
        // disabled.
        for (int i = 0; i < 2; i++) {
            BukkitServer broken = paper(dir);
            String output = String.join("\n", broken.output());
            assertTrue(output.contains("The config file is invalid") && !output.contains("started successfully"), output);
            assertFalse(broken.isPluginEnabled());
            broken.stop();
            Files.write(new File(dir, "plugins/ChronAntiVPN/config.yml").toPath(), "URL: [".getBytes());
        }
    }

    @Test
    void hidesAddressesAndReportsANewerVersion() throws Exception {
        // The newer version is served only while this server starts, and it is reset afterwards
        // because all tests share the lookup server.
        setLookupVersion("9.9.9");
        BukkitServer server = paper(workDir("HIDE_ADDRESS: true"));
        setLookupVersion("1.0.0");
        // The connect is sent as a command line, and with HIDE_ADDRESS on, neither the start
        // output nor the join output may contain the address.
        String output = String.join("\n", server.output()) + run(server, "connect Clean 127.0.0.10");
        assertTrue(output.contains("9.9.9"), output);
        assertFalse(output.contains("127.0.0.10"), output);
        server.stop();
    }

    @Test
    void startsOnALegacyServer() throws Exception {
        // Uses 1.7.10, not Paper, with hostname checks on: the plugin must still start, but it
        // reports that the version is below 1.8.
        BukkitServer server = BukkitServer.start(PLUGIN, workDir("HOSTNAME_ENABLED: true"), "1.7.10", false, false, false);
        String output = String.join("\n", server.output());
        assertTrue(server.isPluginEnabled(), output);
        assertTrue(output.contains("Server version is too old (below 1.8)"), output);
        server.stop();
    }
}
