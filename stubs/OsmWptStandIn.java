/*
 * Stand-in for the OSM and WPT servers, which can't be had here. It is not the real software: it
 * serves what OsmQuery and WptQuery read, from a small data file that the user writes.
 *
 * Run without a build: java stubs/OsmWptStandIn.java <data file> [<https port> <keystore> <password>]
 * The OSM answers GET /rest/allLocations on the data file's osm port (and over HTTPS on the https
 * port, with the key in the keystore, when those are given); each WPT answers GET /getTesters.php
 * on its own port. The data file format is described in stubs/example-data.txt.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class OsmWptStandIn {

    /** One [block] of the data file: its words after the name, and its key = value lines. */
    static class Block {
        final String kind;
        final String[] args;
        final Map<String, String> fields = new LinkedHashMap<>();
        final List<Block> children = new ArrayList<>();

        Block(final String kind, final String[] args) {
            this.kind = kind;
            this.args = args;
        }
    }

    public static void main(final String[] args) throws Exception {
        if (args.length != 1 && args.length != 4) {
            System.err.println("usage: java stubs/OsmWptStandIn.java <data file> [<https port> <keystore> <password>]");
            System.exit(2);
        }
        List<Block> osms = new ArrayList<>();
        List<Block> wpts = new ArrayList<>();
        Block osm = null;
        Block wpt = null;
        Block location = null;
        Block current = null;
        int lineNumber = 0;
        for (String raw : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            lineNumber++;
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                String[] words = line.substring(1, line.length() - 1).trim().split("\\s+", 2);
                String[] rest = words.length > 1 ? words[1].split("\\s+") : new String[0];
                current = new Block(words[0], rest);
                switch (current.kind) {
                    case "osm": osm = current; osms.add(osm); wpt = null; location = null; break;
                    case "target": parent(osm, "target", lineNumber).children.add(current); break;
                    case "wpt": wpt = current; wpts.add(wpt); osm = null; location = null; break;
                    case "location": location = current; parent(wpt, "location", lineNumber).children.add(current); break;
                    case "tester": parent(location, "tester", lineNumber).children.add(current); break;
                    default: throw new IllegalArgumentException("line " + lineNumber + ": unknown block " + current.kind);
                }
                continue;
            }
            int eq = line.indexOf('=');
            if (current == null || eq < 0) {
                throw new IllegalArgumentException("line " + lineNumber + ": expected [block] or key = value");
            }
            current.fields.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }

        for (Block o : osms) {
            byte[] body = allLocations(o).getBytes(StandardCharsets.UTF_8);
            serve(HttpServer.create(new InetSocketAddress(port(o)), 0), "/rest/allLocations", "application/json", body);
            System.out.println("OSM stand-in: http://localhost:" + port(o) + "/rest/allLocations");
            if (args.length == 4) {
                HttpsServer https = HttpsServer.create(new InetSocketAddress(Integer.parseInt(args[1])), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext(args[2], args[3].toCharArray())));
                serve(https, "/rest/allLocations", "application/json", body);
                System.out.println("OSM stand-in over HTTPS on port " + args[1]);
            }
        }
        for (Block w : wpts) {
            byte[] body = testers(w).getBytes(StandardCharsets.UTF_8);
            serve(HttpServer.create(new InetSocketAddress(port(w)), 0), "/getTesters.php", "text/xml", body);
            System.out.println("WPT stand-in: http://localhost:" + port(w) + "/getTesters.php");
        }
    }

    private static Block parent(final Block parent, final String kind, final int lineNumber) {
        if (parent == null) {
            throw new IllegalArgumentException("line " + lineNumber + ": [" + kind + "] outside its enclosing block");
        }
        return parent;
    }

    private static int port(final Block block) {
        return Integer.parseInt(block.args[0]);
    }

    /** The OSM's answer: {"target":[{"label":...,"wptServer":{...}}]}; active is a boolean, id a number. */
    static String allLocations(final Block osm) {
        StringBuilder json = new StringBuilder("{\"target\":[");
        for (int i = 0; i < osm.children.size(); i++) {
            Block target = osm.children.get(i);
            json.append(i == 0 ? "" : ",").append("{\"label\":").append(jsonString(String.join(" ", target.args)))
                    .append(",\"wptServer\":{");
            String separator = "";
            for (Map.Entry<String, String> field : target.fields.entrySet()) {
                String key = field.getKey();
                String value = key.equals("active") || key.equals("id") ? field.getValue() : jsonString(field.getValue());
                json.append(separator).append(jsonString(key)).append(':').append(value);
                separator = ",";
            }
            json.append("}}");
        }
        return json.append("]}").toString();
    }

    /** The WPT's answer: each location's id and elapsed, then its testers, each field an element. */
    static String testers(final Block wpt) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response><data>");
        for (Block location : wpt.children) {
            xml.append("<location><id>").append(xmlText(location.args[0])).append("</id><elapsed>")
                    .append(xmlText(location.args[1])).append("</elapsed><testers>");
            for (Block tester : location.children) {
                xml.append("<tester>");
                for (Map.Entry<String, String> field : tester.fields.entrySet()) {
                    xml.append('<').append(field.getKey()).append('>').append(xmlText(field.getValue()))
                            .append("</").append(field.getKey()).append('>');
                }
                xml.append("</tester>");
            }
            xml.append("</testers></location>");
        }
        return xml.append("</data></response>\n").toString();
    }

    private static String jsonString(final String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String xmlText(final String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void serve(final HttpServer server, final String path, final String type, final byte[] body) {
        server.createContext(path, (HttpExchange exchange) -> {
            exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    private static SSLContext sslContext(final String keystore, final char[] password) throws Exception {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        try (FileInputStream in = new FileInputStream(keystore)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

}
