// Stand-in: the outside web services (VPN lookup, update check, name -> UUID, Discord webhook) as plain HTTP on 127.0.0.1.
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

import org.yaml.snakeyaml.Yaml;

/** Usage: java standin.LookupServer [--port 8095] [--data stubs/lookup.yml]; answers from the YAML file, read again on each request. */
public class LookupServer {

    private final HttpServer server;
    private final File data;
    private final List<String> posts = Collections.synchronizedList(new ArrayList<>());

    private LookupServer(int port, File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = 8095;
        File data = new File("stubs/lookup.yml");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--data")) data = new File(args[i + 1]);
        }
        System.out.println("LookupServer on http://127.0.0.1:" + start(port, data).getPort() + "/ answering from " + data);
    }

    public static LookupServer start(int port, File data) throws IOException { return new LookupServer(port, data); } // port 0: any free port
    public int getPort() { return server.getAddress().getPort(); }
    public void stop() { server.stop(0); }

    /** Bodies posted to /webhook so far. */
    public List<String> posts() {
        synchronized (posts) {
            return new ArrayList<>(posts);
        }
    }

    private static Map<?, ?> map(Object value) { return value instanceof Map ? (Map<?, ?>) value : Collections.emptyMap(); }
    private static String text(Object value) { return value instanceof Boolean ? ((Boolean) value ? "yes" : "no") : String.valueOf(value); }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = (exchange.getRequestURI().getPath() + "//").split("/", 4);
        String key = path[2];
        Map<?, ?> yaml;
        try (Reader reader = data.exists() ? Files.newBufferedReader(data.toPath(), StandardCharsets.UTF_8) : new StringReader("")) {
            yaml = map(new Yaml().load(reader));
        }
        JsonObject json = new JsonObject();
        int status = 200;
        // Any POST under /webhook is stored and answered 204 whatever webhook id, token or body it
        // carries, whereas Discord answers an unknown webhook or a malformed message body with an
        // error status.
        if (path[1].equals("webhook") && exchange.getRequestMethod().equals("POST")) {
            Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            String body = scanner.hasNext() ? scanner.next() : "";
            System.out.println("webhook: " + body);
            posts.add(body);
            status = 204;
        } else if (path[1].equals("v2") && !key.isEmpty()) {
            Map<?, ?> entry = map(map(yaml.get("addresses")).get(key));
            JsonObject info = new JsonObject();
            for (Map.Entry<?, ?> field : entry.entrySet()) info.addProperty(String.valueOf(field.getKey()), text(field.getValue()));
            // An address not listed in the YAML is simply reported as proxy no, where the real
            // lookup service judges every address itself.
            if (entry.isEmpty()) info.addProperty("proxy", "no");
            json.addProperty("status", "ok");
            json.add(key, info);
        } else if (path[1].equals("update") && !key.isEmpty()) json.addProperty("name", text(yaml.get("version")));
        else if (path[1].equals("uuid") && !key.isEmpty()) {
            status = 204;
            for (Map.Entry<?, ?> entry : map(yaml.get("uuids")).entrySet()) {
                if (!String.valueOf(entry.getKey()).equalsIgnoreCase(key)) continue;
                json.addProperty("id", text(entry.getValue()));
                json.addProperty("name", String.valueOf(entry.getKey()));
                status = 200;
            }
        } else status = 404;
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, status == 200 ? bytes.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            if (status == 200) out.write(bytes);
        }
    }
}
