// Stand-in for the sights server, no part of the app. It answers the app's three requests from the
// plain data file daten.tsv and serves the pictures in img/:
//   GET  /tourist_kat_app.php  the categories, each with zahl, the count of its sights
//   POST /tourist_app.php      the sights; each form field p<column> (pkat, pid) keeps the rows whose
//                              column has that value
//   GET  /android/img/<name>   a picture from img/
// Start from the project root: java stubs/SightsServer.java [port] (0, the default, takes a free port).
// It prints "port <n>" once it listens, then one line per request. The app's URLs stay as written:
// point the host's http.proxyHost/http.proxyPort at this port.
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

public class SightsServer {

    static final Path DIR = Path.of("stubs");
    static final Map<String, List<Map<String, String>>> tables = new HashMap<>();

    public static void main(String[] args) throws IOException {
        readTables(DIR.resolve("daten.tsv"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 0), 0);
        server.createContext("/", SightsServer::handle);
        server.start();
        System.out.println("port " + server.getAddress().getPort());
    }

    // "[name]" starts a table, its next line names the columns, the lines after it are rows.
    static void readTables(Path file) throws IOException {
        List<Map<String, String>> rows = null;
        String[] columns = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[")) {
                rows = new ArrayList<>();
                tables.put(line.substring(1, line.length() - 1), rows);
                columns = null;
            } else if (columns == null) {
                columns = line.split("\t", -1);
            } else {
                String[] values = line.split("\t", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < columns.length; i++) {
                    row.put(columns[i], i < values.length ? values[i] : "");
                }
                rows.add(row);
            }
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + form);
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (path.equals("/tourist_kat_app.php")) {
            List<Map<String, String>> categories = new ArrayList<>();
            for (Map<String, String> category : tables.get("kategorien")) {
                Map<String, String> row = new LinkedHashMap<>(category);
                row.put("zahl", String.valueOf(select(Map.of("kat", category.get("kat"))).size()));
                categories.add(row);
            }
            body = json(categories);
        } else if (path.equals("/tourist_app.php")) {
            Map<String, String> filter = new HashMap<>();
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && kv[0].startsWith("p")) {
                    filter.put(kv[0].substring(1), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
            }
            body = json(select(filter));
        } else if (path.startsWith("/android/img/") && Files.isRegularFile(picture(path))) {
            body = Files.readAllBytes(picture(path));
            type = "image/png";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Path picture(String path) {
        return DIR.resolve("img").resolve(path.substring("/android/img/".length()));
    }

    static List<Map<String, String>> select(Map<String, String> filter) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> sight : tables.get("sehenswertes")) {
            boolean match = true;
            for (Map.Entry<String, String> condition : filter.entrySet()) {
                match &= condition.getValue().equals(sight.get(condition.getKey()));
            }
            if (match) {
                found.add(sight);
            }
        }
        return found;
    }

    static byte[] json(List<Map<String, String>> rows) {
        StringBuilder sb = new StringBuilder("[");
        for (Map<String, String> row : rows) {
            sb.append(sb.length() > 1 ? ",{" : "{");
            String separator = "";
            for (Map.Entry<String, String> field : row.entrySet()) {
                sb.append(separator).append(quote(field.getKey())).append(':').append(quote(field.getValue()));
                separator = ",";
            }
            sb.append('}');
        }
        return sb.append("]\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < ' ') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
