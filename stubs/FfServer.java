/*
 * Stand-in for the resort's fresh_fields_web server, which cannot be had here: a small working
 * replacement that answers the app's queries from a data file and serves its images.
 *
 *   java stubs/FfServer.java [data file]      (default stubs/ff_data.txt, port 8080)
 *
 * GET /fresh_fields_web/ffQueryAction.do?method=listX&id=I&date=&name= answers an XML list of the
 * data file's items of kind "X" (listViewPoint gives the "viewPoint" lines). A non-empty id keeps
 * the items whose category equals it, or, for items without a category, whose id equals it.
 * Any other GET of a .png path serves images/<last path segment> from beside the data file.
 * stubs/hosts points the app's hosts at this machine (-Djdk.net.hosts.file=stubs/hosts).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FfServer {
    public static final int PORT = 8080;

    /** One item a line: "kind | field=value | field=value"; blank lines and # comments skipped. */
    static List<Map<String, String>> readData(Path file) throws IOException {
        List<Map<String, String>> items = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\|");
            Map<String, String> item = new LinkedHashMap<>();
            item.put("kind", parts[0].trim());
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                item.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
            }
            items.add(item);
        }
        return items;
    }

    public static HttpServer start(Path dataFile) throws IOException {
        List<Map<String, String>> items = readData(dataFile);
        Path images = dataFile.toAbsolutePath().getParent().resolve("images");
        HttpServer server = HttpServer.create(new InetSocketAddress(PORT), 0);
        server.createContext("/", exchange -> {
            try {
                String path = exchange.getRequestURI().getPath();
                if (path.endsWith("/ffQueryAction.do")) {
                    query(exchange, items);
                } else {
                    image(exchange, images, path.substring(path.lastIndexOf('/') + 1));
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void query(HttpExchange exchange, List<Map<String, String>> items) throws IOException {
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        String method = params.getOrDefault("method", "");
        String id = params.getOrDefault("id", "");
        if (!method.startsWith("list") || method.length() == 4) {
            send(exchange, 400, "text/plain", "unknown method".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String kind = Character.toLowerCase(method.charAt(4)) + method.substring(5);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<list>\n");
        for (Map<String, String> item : items) {
            String key = item.containsKey("category") ? "category" : "id";
            if (!item.get("kind").equals(kind) || (!id.isEmpty() && !id.equals(item.get(key)))) {
                continue;
            }
            xml.append("<item>");
            for (Map.Entry<String, String> field : item.entrySet()) {
                if (!field.getKey().equals("kind")) {
                    xml.append('<').append(field.getKey()).append('>').append(escape(field.getValue()))
                            .append("</").append(field.getKey()).append('>');
                }
            }
            xml.append("</item>\n");
        }
        xml.append("</list>\n");
        send(exchange, 200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void image(HttpExchange exchange, Path images, String name) throws IOException {
        Path file = images.resolve(name);
        if (!name.endsWith(".png") || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(file));
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        Path data = Path.of(args.length > 0 ? args[0] : "stubs/ff_data.txt");
        start(data);
        System.out.println("fresh_fields_web stand-in on port " + PORT + " with " + data);
    }
}
