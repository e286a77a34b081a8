/*
 * Checks that a configured hostname entry refuses joins on four setups: Paper, Folia, a 1.21.4
 * server that is not Paper, and a 1.8.8 server with ProtocolLib loaded. Each run expects the kick
 * message, a notification to the online admin, and VPN checks that still apply to hostnames that
 * are allowed.
 */
package bukkit.chronantivpn.hu;

import static mc.chronantivpn.hu.TestServers.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import standin.BukkitServer;

class HostnameTest {

    @ParameterizedTest
    @CsvSource({"1.20.4, true, false, ''", "1.20.4, true, true, ''", "1.21.4, false, false, ''", "1.8.8, false, false, ProtocolLib"})
    void refusesBlockedHostnames(String version, boolean paper, boolean folia, String plugin) throws Exception {
        BukkitServer server = BukkitServer.start(PLUGIN, workDir("HOSTNAME_ENABLED: true", "HOSTNAME: [\"10.20.\"]"), version, paper, folia, false,
                plugin.isEmpty() ? new String[0] : new String[] {plugin});
        server.connect("Admin", "127.0.0.10", "play.example.com", true);
        // Drains the output from Admin's join, so that the later read holds only Sneaky's
        // notification.
        server.output();
        assertTrue(server.connect("Sneaky", "127.0.0.21", "10.20.0.1", false).contains("The hostname 10.20.0.1 is blocked!"));
        assertTrue(String.join("\n", server.output()).contains("[to Admin] [Notification] Sneaky joined with a blocked hostname 10.20.0.1!"));
        // Sends a handshake without a join; nothing is asserted about it, and the joins after it
        // must behave as usual.
        server.handshake("Gone", "127.0.0.30", "10.20.0.1");
        assertNull(server.connect("Player", "127.0.0.22", "10.30.0.1", false));
        // localhost is refused even though it is not in the configured list.
        assertTrue(server.connect("Local", "127.0.0.23", "localhost", false).contains("The hostname localhost is blocked!"));
        assertTrue(server.connect("Vpnner", "127.0.0.11", "10.30.0.1", false).contains("VPN connections are blocked"));
        server.stop();
    }
}
