/*
 * Stand-in for the project's web site, which can't be reached from here: a small working
 * replacement that the app's LibHttp and ACRA talk to (stubs/hosts points their host names at
 * 127.0.0.1). Run: java stubs/Site.java [port, 80 by default] [data folder, stubs by default]
 *
 * POST /app/wordpress/?page_id=12&lang=xx  the app data: site-data-xx.json from the data folder
 *     (site-data-en.json for a language without a file), read at each request, with
 *     servertimestamp (now, epoch seconds) and userspraying (signups taken) added.
 * POST /app/wordpress/?page_id=185         records the form field user_email.
 * POST /acrasubmit/submit.php              prints the crash report it got.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Site {

    private static final List<String> signups = new CopyOnWriteArrayList<>();
    private static Path dataFolder;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        dataFolder = Paths.get(args.length > 1 ? args[1] : "stubs");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app/wordpress/", Site::wordpress);
        server.createContext("/acrasubmit/submit.php", Site::crashReport);
        server.start();
        System.out.println("Site: listening on 127.0.0.1:" + port + ", data in " + dataFolder);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null)
            return fields;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static void wordpress(HttpExchange ex) throws IOException {
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!"POST".equals(ex.getRequestMethod())) {
            answer(ex, 405, "POST only");
        } else if ("12".equals(query.get("page_id"))) {
            Path data = dataFolder.resolve("site-data-" + query.getOrDefault("lang", "en") + ".json");
            if (!Files.exists(data))
                data = dataFolder.resolve("site-data-en.json");
            if (!Files.exists(data)) {
                answer(ex, 404, "no app data");
                return;
            }
            String json = Files.readString(data).trim();
            // The live values go in front of the file's own keys.
            String live = "{\"servertimestamp\": " + System.currentTimeMillis() / 1000
                    + ", \"userspraying\": \"" + signups.size() + "\",";
            answer(ex, 200, json.startsWith("{") ? live + json.substring(1) : json);
        } else if ("185".equals(query.get("page_id"))) {
            String email = form(body).get("user_email");
            if (email == null || email.isEmpty()) {
                answer(ex, 400, "{\"status\": \"no user_email\"}");
                return;
            }
            signups.add(email);
            System.out.println("Site: signup " + email);
            answer(ex, 200, "{\"status\": \"ok\"}");
        } else {
            answer(ex, 404, "no such page");
        }
    }

    private static void crashReport(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("Site: crash report " + form(body));
        answer(ex, 200, "ok");
    }

    private static void answer(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
