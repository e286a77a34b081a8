/*
 * Drives the plugin's commands on a Paper test server and checks the printed replies. Each test
 * starts its own server from a new work folder, sends command lines through TestServers.run, which
 * returns only what was printed while those lines ran, and stops the server at the end. The tests
 * cover each subcommand's reply and its error cases, permission checks and tab completion for
 * players, and the UUID lookup in online mode.
 */
package bukkit.chronantivpn.hu;

import static mc.chronantivpn.hu.TestServers.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import standin.BukkitServer;

class CommandsTest {

    @Test
    void answersEachSubcommandWithItsMessage() throws Exception {
        BukkitServer server = paper(workDir());
        // These two replies rest on the lookup server's data: the test expects one address to fail
        // a check and the next to pass every check.
        assertTrue(run(server, "checker 127.0.0.11").contains("The address 127.0.0.11 failed a check!"));
        assertTrue(run(server, "checker 127.0.0.10").contains("The address 127.0.0.10 passed every check!"));
        // An octet above 255 gives a range error.
        assertTrue(run(server, "checker 127.0.0.300").contains("values between 0 and 255"));
        assertTrue(run(server, "checker").contains("Usage: /checker <address>"));
        assertTrue(run(server, "addresslimiter clear 127.0.0.10").contains("knows nothing of 127.0.0.10"));
        // With no reason argument, the stored reason is the fixed "No reason given" text.
        assertTrue(run(server, "blacklist add Griefer 127.0.0.30").contains("Griefer was added to the blacklist! (No reason given)"));
        assertTrue(run(server, "blacklist add Bad.Name 127.0.0.30").contains("special characters"));
        // Only the opening of the reply is matched: the name followed by a bracketed part.
        assertTrue(run(server, "blacklist check Griefer").contains("Griefer (" ));
        assertTrue(run(server, "blacklist list").contains("- Griefer ("));
        assertTrue(run(server, "blacklist remove Griefer").contains("Griefer was removed from the blacklist!"));
        assertTrue(run(server, "blacklist check Griefer").contains("Griefer is not on the blacklist!"));
        // After the remove above, the list is empty again.
        assertTrue(run(server, "blacklist list").contains("No one is on the blacklist!"));
        // A missing address gives the usage line, while an unknown subcommand gives the general
        // error.
        assertTrue(run(server, "blacklist add Griefer").contains("Usage: /blacklist"));
        assertTrue(run(server, "blacklist ban Griefer").contains("You entered the command incorrectly!"));
        server.stop();
    }

    @Test
    void checksPermissionsAndKicksABlacklistedPlayer() throws Exception {
        // The limiter is turned off in config, so the clear command below reports it disabled.
        BukkitServer server = paper(workDir("ADDRESS_LIMITER_CHECK: false"));
        server.connect("Guest", "127.0.0.10", "play.example.com", false);
        server.connect("Helper", "127.0.0.10", "play.example.com", false);
        // Helper gets only the add permission and Guest gets none, so Guest's check is refused
        // with the missing permission node named.
        server.run("perm Helper chronantivpn.blacklist.add");
        assertTrue(run(server, "as Guest blacklist check Helper").contains("(chronantivpn.blacklist.check)"));
        assertTrue(run(server, "addresslimiter clear 127.0.0.10").contains("The address limiter is disabled!"));
        // Blacklisting a player who is online kicks that player with the given reason.
        assertTrue(run(server, "as Helper blacklist add Guest 127.0.0.10 Spam").contains("Guest was kicked: [ChronAntiVPN]  Spam"));
        // Tab completion offers only what the sender has permission for: Helper gets only add and
        // no reload, while the console gets reload.
        assertEquals(Arrays.asList("add"), server.tab("Helper", "blacklist "));
        assertTrue(server.tab("Helper", "blacklist add ").contains("Helper"));
        assertEquals(Arrays.asList(), server.tab("Helper", "chronantivpn "));
        assertEquals(Arrays.asList("reload"), server.tab("console", "chronantivpn "));
        assertEquals(Arrays.asList("clear"), server.tab("console", "addresslimiter "));
        assertTrue(server.tab("console", "checker ").contains("127.0.0.10"));
        server.stop();
    }

    @Test
    void asksTheUuidServiceInOnlineMode() throws Exception {
        // Starts the same server that paper() gives, except that the last flag is set, and this
        // online-mode test depends on that flag.
        BukkitServer server = BukkitServer.start(PLUGIN, workDir(), "1.20.4", true, false, true);
        run(server, "protection add Steve 127.0.0.5");
        // In online mode, the UUID shown comes from the UUID_URL service, which workDir points at
        // the lookup server.
        assertTrue(run(server, "protection check Steve").contains("(8667ba71-b85a-4004-af54-457a9734eed7)"));
        // A name that the service does not know makes the add fail.
        assertTrue(run(server, "blacklist add Nobody 127.0.0.5").contains("The UUID could not be retrieved!"));
        server.stop();
    }
}
