/*
 * Checks that protections and blacklist entries persist. Each data test runs twice: once on the
 * YAML data files, and once on the MariaDB server named by CHRONANTIVPN_TEST_DB, a run that is
 * skipped when the variable is unset. A last test seeds userdata.yml, loads floodgate, and checks
 * that names with a leading dot are stored, listed and matched.
 */
package bukkit.chronantivpn.hu;

import static mc.chronantivpn.hu.TestServers.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.BukkitServer;

class StorageTest {

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void keepsProtectionsAcrossARestart(boolean sql) throws Exception {
        File dir = storage(sql);
        // The nanoTime suffix, a remainder below 100000, keeps names apart between runs, since a
        // database can keep rows from earlier runs.
        String name = "Steve" + System.nanoTime() % 100000;
        BukkitServer server = paper(dir);
        assertTrue(run(server, "protection add " + name + " 127.0.0.5").contains(name + " is now protected on 127.0.0.5"));
        assertTrue(run(server, "protection list").contains("- " + name + " ("));
        server.stop();

        // Starts a new server on the same folder, so the check below must read the stored entry.
        server = paper(dir);
        assertTrue(run(server, "protection check " + name).contains("is protected on 127.0.0.5"));
        assertTrue(run(server, "protection remove " + name).contains(name + " is no longer protected"));
        // A second remove reports that the name is not under protection.
        assertTrue(run(server, "protection remove " + name).contains(name + " is not under protection"));
        assertTrue(run(server, "protection check " + name).contains(name + " is not under protection"));
        server.stop();
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void refusesBlacklistedPlayers(boolean sql) throws Exception {
        String name = "Alex" + System.nanoTime() % 100000, vpn = "Vpn" + System.nanoTime() % 100000;
        BukkitServer server = paper(storage(sql));
        assertTrue(run(server, "blacklist add " + name + " 127.0.0.20 Griefing the spawn").contains("was added to the blacklist"));
        // The blacklisted name is refused from a different address, with its stored reason.
        assertTrue(server.connect(name, "127.0.0.16", "play.example.com", false).contains("Griefing the spawn"));
        assertTrue(server.connect(vpn, "127.0.0.11", "play.example.com", false).contains("VPN connections are blocked"));
        // The VPN kick is remembered, so the same name is refused even from an address that other
        // tests let join.
        assertTrue(server.connect(vpn, "127.0.0.14", "play.example.com", false).contains("VPN connections are blocked"));
        assertTrue(run(server, "blacklist remove " + name).contains("was removed from the blacklist"));
        assertNull(server.connect(name, "127.0.0.16", "play.example.com", false));
        // The remembered kick is held as a blacklist entry and is removed here, so a shared
        // database does not keep it.
        server.run("blacklist remove " + vpn);
        server.stop();
    }

    @Test
    void keepsBedrockNamesInTheDataFiles() throws Exception {
        File dir = workDir();
        // Seeds an entry in the data-file layout of uuid, addresses and reason, which the list
        // below must show.
        Files.write(new File(dir, "plugins/ChronAntiVPN/userdata.yml").toPath(), "Old:\n  uuid: u\n  addresses: [127.0.0.70]\n  reason: Old reason\n".getBytes());
        BukkitServer server = paper(dir, "floodgate");
        assertTrue(server.connect(".Vpn_Bed", "127.0.0.11", "play.example.com", false).contains("VPN connections are blocked"));
        assertTrue(server.connect(".Vpn_Bed", "127.0.0.16", "play.example.com", false).contains("VPN connections are blocked"));
        // Runs several commands and checks their combined output as a whole.
        String list = run(server, "blacklist add .Bedrock2 127.0.0.60 test", "blacklist remove .Vpn_Bed", "blacklist list", "protection add .Bedrock 127.0.0.5", "protection list");
        // The seeded entry is shown as "name (uuid) address - reason", and the removed kick entry
        // is gone.
        assertTrue(list.contains("- Old (u) 127.0.0.70 - Old reason") && list.contains("- .Bedrock2 (") && !list.contains(".Vpn_Bed (") && list.contains("- .Bedrock ("), list);
        // .Bedrock is protected on another address, so this join is refused.
        assertTrue(server.connect(".Bedrock", "127.0.0.17", "play.example.com", false).contains("can only join from its own address"));
        server.stop();
    }
}
