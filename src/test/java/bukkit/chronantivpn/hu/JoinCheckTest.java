/*
 * Exercises the join checks: the address lookup with its VPN, proxy and country results, username
 * rules, stored kicks, login-plugin hooks, the per-address account limit, open-port probing,
 * protections and custom kicks. Each test builds a Paper server from a work folder and stops it at
 * the end. Players join through server.connect, which the tests treat as giving the kick message,
 * or null when the join is allowed.
 */
package bukkit.chronantivpn.hu;

import static mc.chronantivpn.hu.TestServers.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.BukkitServer;

class JoinCheckTest {

    @Test
    void kicksByLookupAndRemembersTheKick() throws Exception {
        // Trusted is a username exception, so it joins from the same address that gets Vpnner
        // kicked.
        BukkitServer server = paper(workDir("USERNAME_EXCEPTION: [Trusted]"));
        // Admin joins with the last flag set and receives the notifications checked below.
        server.connect("Admin", "127.0.0.10", "play.example.com", true);
        assertNull(server.connect("Clean", "127.0.0.10", "play.example.com", false));
        assertNull(server.connect("Trusted", "127.0.0.11", "play.example.com", false));
        // Drains the earlier output, so the notification check sees only Vpnner's join.
        server.output();
        assertTrue(server.connect("Vpnner", "127.0.0.11", "play.example.com", false).contains("VPN connections are blocked"));
        assertTrue(String.join("\n", server.output()).contains("[to Admin] [Notification] Vpnner was kicked! (NL) Mode: VPN"));
        // The kick is also posted to WEBHOOK_URL, which workDir points at the lookup server.
        assertTrue(lookup().posts().stream().anyMatch(post -> post.contains("Vpnner")));
        assertTrue(server.connect("Proxer", "127.0.0.12", "play.example.com", false).contains("Proxy connections are blocked"));
        // CN is blocked by the ISOCODE list that workDir sets.
        assertTrue(server.connect("Chinese", "127.0.0.13", "play.example.com", false).contains("Your country is blocked"));
        assertTrue(server.connect("a!", "127.0.0.10", "play.example.com", false).contains("Your username is not allowed"));
        // The kick was stored: the name and its address are refused with the stored reason.
        assertTrue(server.connect("Vpnner", "127.0.0.10", "play.example.com", false).contains("VPN connections are blocked"));
        // A different name on the kicked address is refused as well.
        assertTrue(server.connect("Other", "127.0.0.11", "play.example.com", false).contains("VPN connections are blocked"));
        server.stop();
    }

    @ParameterizedTest
    @ValueSource(strings = {"AuthMe", "nLogin"})
    void checksOnceTheLoginPluginLetsThePlayerIn(String loginPlugin) throws Exception {
        // With the login plugin loaded, the join itself passes, and the check waits for the login.
        BukkitServer server = paper(workDir(), loginPlugin);
        assertNull(server.connect("Vpnner", "127.0.0.11", "play.example.com", false));
        // The "login" line fires that plugin's login event, and only then is the player checked
        // and kicked.
        assertTrue(run(server, "login Vpnner").contains("Vpnner was kicked: [ChronAntiVPN]  VPN connections are blocked"));
        server.stop();
    }

    @Test
    void limitsNamesPerAddressAndChecksChanges() throws Exception {
        // Allows at most two names per address, and checks a known name that arrives from a new
        // address.
        BukkitServer server = paper(workDir("MAX_COUNT: 2", "SWITCH_ADDRESS: true"));
        assertNull(server.connect("First", "127.0.0.10", "play.example.com", false));
        assertNull(server.connect("Second", "127.0.0.10", "play.example.com", false));
        // A name that is already counted rejoins without using up a slot.
        assertNull(server.connect("First", "127.0.0.10", "play.example.com", false));
        assertTrue(server.connect("Third", "127.0.0.10", "play.example.com", false).contains("Too many accounts"));
        // First joined earlier from another address, so SWITCH_ADDRESS refuses this join.
        assertTrue(server.connect("First", "127.0.0.14", "play.example.com", false).contains("different address"));
        assertTrue(run(server, "addresslimiter clear 127.0.0.10").contains("was cleared"));
        // Clearing the address freed its slots, so Third can now join.
        assertNull(server.connect("Third", "127.0.0.10", "play.example.com", false));
        server.stop();
    }

    @Test
    void kicksAnOpenProxyPortAndABrokenProtection() throws Exception {
        // Port 0 lets the system pick a free port on that address, with a backlog of 1;
        // try-with-resources closes the socket after the test.
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.15"))) {
            // SOCKETS holds only the port just opened, so the join from the socket's address finds
            // it open.
            BukkitServer server = paper(workDir("SOCKETS: [" + proxy.getLocalPort() + "]"));
            assertTrue(server.connect("Opener", "127.0.0.15", "play.example.com", false).contains("open proxy port"));
            run(server, "protection add Steve 127.0.0.5");
            // The protection ties Steve to one address: joining from that address passes, and
            // joining from another is refused.
            assertNull(server.connect("Steve", "127.0.0.5", "play.example.com", false));
            assertTrue(server.connect("Steve", "127.0.0.6", "play.example.com", false).contains("This user is protected"));
            server.stop();
        }
    }

    @Test
    void runsTheCustomKicks() throws Exception {
        File dir = workDir();
        File customKick = new File(dir, "plugins/ChronAntiVPN/customkick.yml");
        // Reads the shipped customkick.yml and rewrites it: every false becomes true, 8095 becomes
        // the lookup server's port, the Hosting value becomes Residential, and the JSON whitelist
        // is turned back off.
        String kicks = new String(Files.readAllBytes(new File("src/main/resources/customkick.yml").toPath()), "UTF-8");
        Files.write(customKick.toPath(), kicks.replace("false", "true").replace("8095", "" + lookup().getPort())
                .replace("Hosting\"", "Residential\"").replace("Json-Whitelist: true", "Json-Whitelist: false").getBytes("UTF-8"));
        BukkitServer server = paper(dir);
        // Under the rewritten rules, this join is kicked with the custom hosting message, while
        // Dealer passes.
        assertTrue(server.connect("Homer", "127.0.0.10", "play.example.com", false).contains("Hosting addresses are not allowed"));
        assertNull(server.connect("Dealer", "127.0.0.14", "play.example.com", false));
        server.stop();
    }
}
