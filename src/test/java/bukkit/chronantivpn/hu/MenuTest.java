/*
 * Tests the blacklist menu and the guard against PlugMan. The first test opens the menu for an
 * online admin, checks that slot 0 does not let an item be taken, and checks that clicking an
 * entry removes only that player from the blacklist. The second test checks that PlugMan commands
 * aimed at this plugin are refused from both a player and the console, while commands for other
 * plugins still run.
 */
package bukkit.chronantivpn.hu;

import static mc.chronantivpn.hu.TestServers.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import standin.BukkitServer;

class MenuTest {

    @Test
    void unblacklistsFromTheMenuWithoutLettingItemsOut() throws Exception {
        BukkitServer server = paper(workDir());
        server.run("blacklist add Griefer 127.0.0.30 Spam");
        server.run("blacklist add Cheater 127.0.0.31 Flying");
        server.connect("Admin", "127.0.0.10", "play.example.com", true);
        // Opening the list as Admin shows the menu, and "menu Admin" prints its contents.
        String menu = run(server, "as Admin blacklist list", "menu Admin");
        assertTrue(menu.contains("Griefer") && menu.contains("Cheater") && menu.contains("Reason: Flying"), menu);
        // Clicking slot 0 must not let the item be taken out.
        assertFalse(run(server, "click Admin 0").contains("took"));
        assertTrue(run(server, "menu Admin").contains("Unblacklist Griefer"));
        // Clicking slot 11 removes Griefer, while Cheater's entry and its reason stay.
        assertTrue(run(server, "click Admin 11").contains("Griefer was removed from the blacklist!"));
        assertTrue(run(server, "blacklist check Griefer").contains("Griefer is not on the blacklist!"));
        assertTrue(run(server, "blacklist check Cheater").contains("Flying"));
        server.stop();
    }

    @Test
    void guardsThePluginAgainstPlugMan() throws Exception {
        BukkitServer server = paper(workDir(), "PlugMan");
        server.connect("Admin", "127.0.0.10", "play.example.com", true);
        // A player who runs the unload command is kicked with the refusal message.
        assertTrue(run(server, "as Admin plugman unload chronantivpn").contains("Admin was kicked: [ChronAntiVPN]  This command is disabled!"));
        String console = run(server, "plugman disable ChronAntiVPN", "plugman unload OtherPlugin");
        // The console's disable command is refused and never reports done, but the unload of
        // another plugin still completes.
        assertTrue(console.contains("This command is disabled!") && !console.contains("disable ChronAntiVPN done"), console);
        assertTrue(console.contains("PlugMan: unload OtherPlugin done"), console);
        server.stop();
    }
}
