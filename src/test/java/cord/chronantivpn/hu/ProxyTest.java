/*
 * Runs the protection commands on a BungeeCord test proxy, against either the data files or the
 * MariaDB server, and checks permissions and that a protection survives a proxy restart on the
 * same folder.
 */
package cord.chronantivpn.hu;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import mc.chronantivpn.hu.TestServers;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.BungeeProxy;

class ProxyTest {

    /** Runs a line on the proxy; the proxy answers some lines from other threads, so this waits for the expected text. */
    static String answer(BungeeProxy proxy, String line, String expected) throws InterruptedException {
        proxy.run(line);
        StringBuilder output = new StringBuilder();
        // Polls up to 100 times with a 50 ms sleep after each poll, about five seconds, appending
        // the new output until the expected text appears. Output from before the line is not
        // drained and counts too. An empty expected text is found in the empty buffer at once, so
        // nothing is read.
        for (int i = 0; i < 100 && output.indexOf(expected) < 0; i++, Thread.sleep(50)) proxy.output().forEach(output::append);
        return output.toString();
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void protectsPlayersOnTheProxy(boolean sql) throws Exception {
        File dir = TestServers.storage(sql);
        BungeeProxy proxy = BungeeProxy.start(TestServers.PLUGIN, dir);
        // Connects Mod with only the check permission; the empty expected text makes this call
        // return at once.
        answer(proxy, "connect Mod 127.0.0.10 chronantivpn.protection.check", "");
        assertTrue(answer(proxy, "protection add Steve 127.0.0.5", "is now protected").contains("Steve is now protected on 127.0.0.5!"));
        assertTrue(answer(proxy, "protection add Alex 127.0.0.256", "values between").contains("values between 0 and 255"));
        // Mod lacks the list permission, so the reply names that node.
        assertTrue(answer(proxy, "as Mod protection list", "access").contains("(chronantivpn.protection.list)"));
        proxy.run("stop");
        // A new proxy on the same folder, so the answers below come from stored data.
        proxy = BungeeProxy.start(TestServers.PLUGIN, dir);
        answer(proxy, "connect Mod 127.0.0.10 chronantivpn.protection.check", "");
        // Mod's check permission is enough to see the protection.
        assertTrue(answer(proxy, "as Mod protection check Steve", "protected on").contains("Steve (5627dd98-e6be-3c21-b8a8-e92344183641) is protected on 127.0.0.5"));
        assertTrue(answer(proxy, "protection list", "Steve").contains("- Steve ("));
        assertTrue(answer(proxy, "protection remove Steve", "no longer").contains("Steve is no longer protected!"));
        assertTrue(answer(proxy, "protection remove Steve", "not under").contains("Steve is not under protection!"));
        proxy.stop();
    }
}
