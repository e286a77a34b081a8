package bukkit.chronantivpn.hu;

import static mc.chronantivpn.hu.TestServers.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.BukkitServer;

class StorageTest {

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void keepsProtectionsAcrossARestart(boolean sql) throws Exception {
        File dir = storage(sql);
        String name = "Steve" + System.nanoTime() % 100000;
        BukkitServer server = paper(dir);
        assertTrue(run(server, "protection add " + name + " 127.0.0.5").contains(name + " is now protected on 127.0.0.5"));
        assertTrue(run(server, "protection list").contains("- " + name + " ("));
        server.stop();

        server = paper(dir);
        assertTrue(run(server, "protection check " + name).contains("is protected on 127.0.0.5"));
        assertTrue(run(server, "protection remove " + name).contains(name + " is no longer protected"));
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
        assertTrue(server.connect(name, "127.0.0.16", "play.example.com", false).contains("Griefing the spawn"));
        assertTrue(server.connect(vpn, "127.0.0.11", "play.example.com", false).contains("VPN connections are blocked"));
        assertTrue(server.connect(vpn, "127.0.0.14", "play.example.com", false).contains("VPN connections are blocked"));
        assertTrue(run(server, "blacklist remove " + name).contains("was removed from the blacklist"));
        assertNull(server.connect(name, "127.0.0.16", "play.example.com", false));
        server.run("blacklist remove " + vpn);
        server.stop();
    }
}
