// Stand-in for a media (image) server, the outside program that receives the devices' images over FTP
// and serves them; the program reads and changes its settings over HTTP (API under /2.0).
// Run from the repo root: java stubs/MediaServer.java [data file, default stubs/data/media.json]
// Port: setting media.server.port in lda-properties/media-api.properties, on 127.0.0.1; configure an
// image server with address 127.0.0.1 and that HTTP port to reach it.
//
// Data file: one JSON object with the answers of GET /2.0/status (any JSON; the server answers = runs),
// GET /2.0/settings (the settings: version, httpPort, httpsPort, ftpPorts, ftpsPorts, sftpPorts,
// udsPorts, full, thumb, storage, profiles, localips, ...; null = runs without a configuration, answered
// with an empty body) and GET /2.0/clients (the FTP clients: [{name, ip, user, password}]).
// What the program sends is kept in memory:
//   PUT /2.0/settings/ports   takes ftpPorts, ftpsPorts, sftpPorts and udsPorts into the settings; refused
//                             (400) when a port is not a number from 1 to 65535 or is used twice
//   PUT /2.0/clients          replaces the FTP clients
// GET /stub/received lists the requests received so far (DELETE /stub/received clears the list).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class MediaServer {

    static final String[] PORT_LISTS = {"ftpPorts", "ftpsPorts", "sftpPorts", "udsPorts"};
    static final Map<String, String> ROUTES = new LinkedHashMap<>();
    static final List<String> RECEIVED = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        String data = Files.readString(Path.of(args.length > 0 ? args[0] : "stubs/data/media.json"));
        J.obj(data).forEach((route, answer) -> ROUTES.put(route.startsWith("/") ? "GET " + route : route, answer));
        int port = Integer.parseInt(setting("lda-properties/media-api.properties", "media.server.port", "8094"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", MediaServer::handle);
        server.start();
        System.out.println("Media server stand-in listening on http://127.0.0.1:" + port);
    }

    static void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (path.equals("/stub/received")) {
                if (method.equals("DELETE")) {
                    RECEIVED.clear();
                }
                send(ex, 200, J.arr(RECEIVED));
                return;
            }
            RECEIVED.add("{\"method\":" + J.q(method) + ",\"path\":" + J.q(path + (query == null ? "" : "?" + query))
                    + ",\"body\":" + J.q(body) + "}");
            String request = method + " " + path;
            if (request.equals("PUT /2.0/settings/ports")) {
                String refusal = takePorts(J.obj(body));
                send(ex, refusal == null ? 200 : 400, refusal == null ? "" : "{\"porterror\":" + J.q(refusal) + "}");
            } else if (request.equals("PUT /2.0/clients")) {
                boolean list = J.split(body, '[', ']', null) != null;
                if (list) {
                    ROUTES.put("GET /2.0/clients", body.trim());
                }
                send(ex, list ? 200 : 400, list ? "" : "{\"message\":\"the body must be a JSON array of clients\"}");
            } else if (ROUTES.get(request) == null) {
                send(ex, 404, "{\"message\":" + J.q("no answer for " + request + " in the data file") + "}");
            } else {
                send(ex, 200, ROUTES.get(request).equals("null") ? "" : ROUTES.get(request));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "{\"message\":" + J.q(String.valueOf(e)) + "}");
        }
    }

    /** Takes the port lists of the request into the settings; returns why they were refused, or null. */
    static String takePorts(Map<String, String> request) {
        if (request == null) {
            return "the body must be a JSON object";
        }
        Map<String, String> settings = J.obj(ROUTES.get("GET /2.0/settings"));
        settings = settings == null ? new LinkedHashMap<>() : settings;
        Map<String, String> taken = new LinkedHashMap<>();
        for (String list : PORT_LISTS) {
            String raw = request.get(list);
            taken.put(list, raw == null || raw.equals("null") ? settings.getOrDefault(list, "[]") : raw);
        }
        Set<String> used = new HashSet<>();
        List<String> ports = new ArrayList<>();
        for (String list : PORT_LISTS) {
            ports.addAll(J.arr(taken.get(list)));
        }
        ports.add(settings.getOrDefault("httpPort", "null"));
        ports.add(settings.getOrDefault("httpsPort", "null"));
        for (String raw : ports) {
            String port = J.str(raw) != null ? J.str(raw).trim() : raw;
            if (port.equals("null") || port.isEmpty()) {
                continue;
            }
            if (!port.matches("\\d{1,5}") || Integer.parseInt(port) < 1 || Integer.parseInt(port) > 65535) {
                return "port " + port + " is not a number from 1 to 65535";
            }
            if (!used.add(port)) {
                return "port " + port + " is used twice";
            }
        }
        settings.putAll(taken);
        ROUTES.put("GET /2.0/settings", J.obj(settings));
        return null;
    }

    static String setting(String file, String key, String fallback) {
        Properties properties = new Properties();
        try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            return fallback;
        }
        return properties.getProperty(key, fallback).trim();
    }

    static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Minimal JSON: values stay raw JSON text; objects and arrays are split one level at a time. */
    static final class J {

        static int ws(String s, int i) {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            return i;
        }

        /** Index just after the value that starts at i (after blanks). */
        static int end(String s, int i) {
            i = ws(s, i);
            char c = s.charAt(i);
            if (c == '"') {
                for (i++; s.charAt(i) != '"'; i++) {
                    if (s.charAt(i) == '\\') {
                        i++;
                    }
                }
                return i + 1;
            }
            if (c == '{' || c == '[') {
                for (int depth = 0; ; i++) {
                    c = s.charAt(i);
                    if (c == '"') {
                        i = end(s, i) - 1;
                    } else if (c == '{' || c == '[') {
                        depth++;
                    } else if ((c == '}' || c == ']') && --depth == 0) {
                        return i + 1;
                    }
                }
            }
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            return i;
        }

        /** Items of a JSON array or members of a JSON object (keys decoded); null when s is neither. */
        static List<String> split(String s, char open, char close, List<String> keys) {
            int i = s == null ? 0 : ws(s, 0);
            if (s == null || i >= s.length() || s.charAt(i) != open) {
                return null;
            }
            List<String> items = new ArrayList<>();
            for (i = ws(s, i + 1); s.charAt(i) != close; ) {
                if (keys != null) {
                    int k = end(s, i);
                    keys.add(str(s.substring(i, k)));
                    i = ws(s, k);
                    if (s.charAt(i) != ':') {
                        throw new IllegalArgumentException("':' expected at " + i);
                    }
                    i = ws(s, i + 1);
                }
                int e = end(s, i);
                items.add(s.substring(i, e));
                i = ws(s, e);
                if (s.charAt(i) == ',') {
                    i = ws(s, i + 1);
                } else if (s.charAt(i) != close) {
                    throw new IllegalArgumentException("',' or '" + close + "' expected at " + i);
                }
            }
            return items;
        }

        static List<String> arr(String s) {
            List<String> items = split(s, '[', ']', null);
            return items == null ? new ArrayList<>() : items;
        }

        static Map<String, String> obj(String s) {
            List<String> keys = new ArrayList<>();
            List<String> values = split(s, '{', '}', keys);
            if (values == null) {
                return null;
            }
            Map<String, String> members = new LinkedHashMap<>();
            for (int i = 0; i < keys.size(); i++) {
                members.put(keys.get(i), values.get(i));
            }
            return members;
        }

        /** The text of a JSON string value; null when raw is not a string. */
        static String str(String raw) {
            if (raw == null || !raw.startsWith("\"")) {
                return null;
            }
            StringBuilder out = new StringBuilder();
            for (int i = 1; i < raw.length() - 1; i++) {
                char c = raw.charAt(i);
                if (c == '\\') {
                    c = raw.charAt(++i);
                    switch (c) {
                        case 'n': out.append('\n'); break;
                        case 'r': out.append('\r'); break;
                        case 't': out.append('\t'); break;
                        case 'b': out.append('\b'); break;
                        case 'f': out.append('\f'); break;
                        case 'u': out.append((char) Integer.parseInt(raw.substring(i + 1, i + 5), 16)); i += 4; break;
                        default: out.append(c);
                    }
                } else {
                    out.append(c);
                }
            }
            return out.toString();
        }

        static String q(String s) {
            StringBuilder out = new StringBuilder("\"");
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            return out.append('"').toString();
        }

        static String arr(List<String> items) {
            return "[" + String.join(",", items) + "]";
        }

        static String obj(Map<String, String> members) {
            List<String> items = new ArrayList<>();
            members.forEach((k, v) -> items.add(q(k) + ":" + v));
            return "{" + String.join(",", items) + "}";
        }
    }
}
