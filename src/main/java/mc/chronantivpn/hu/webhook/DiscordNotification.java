/*
 * Posts a short notice naming mode, user, address and country to a configured chat webhook as
 * JSON, off the main thread. Failures are logged to the console and never reach the caller.
 */
package mc.chronantivpn.hu.webhook;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.ConsoleUtils;
import mc.chronantivpn.hu.utils.PlatformUtils;

public class DiscordNotification {

    private final PlatformUtils platformUtils;

    public DiscordNotification(PlatformUtils platformUtils) {
        if ((this.platformUtils = platformUtils) == null) throw new NullPointerException("DiscordNotification class failed to load!");
    }

    public void sendDiscord(String mode, String username, String address, String isocode) {
        // An empty webhook URL switches notifications off.
        if (CacheConf.WEBHOOK_URL.isEmpty()) return;
        JsonObject body = new JsonObject();
        // Gson escapes the values when the body is serialized, so names containing quotes still
        // produce valid JSON.
        body.addProperty("content", "**ChronAntiVPN** | Mode: " + mode + " | User: " + username + " | Address: " + address + " | Country: " + isocode);
        // The body is built on the caller's thread, and only the network request runs
        // asynchronously.
        platformUtils.runTaskAsynchronously(() -> post(body.toString()));
    }

    private static void post(String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(CacheConf.WEBHOOK_URL).openConnection();
            // Connect and read timeouts come from CacheConf, so a slow endpoint delays only the
            // worker thread.
            connection.setConnectTimeout(CacheConf.SET_CONNECT_TIMEOUT);
            connection.setReadTimeout(CacheConf.SET_READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("User-Agent", "ChronAntiVPN");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Redirects and error statuses (300 and above) count as failures.
            if (connection.getResponseCode() >= 300) throw new IOException("HTTP " + connection.getResponseCode());
        } catch (Exception exception) {
            ConsoleUtils.sendError("&cError! &cDiscord notification failed! &8(&5" + exception + "&8)");
        }
    }
}
