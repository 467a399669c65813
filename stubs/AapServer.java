// Stand-in for the AAP (Analytics and Processing) module, the outside program that evaluates the
// facility's systems: current status, shifts, health and performance events, statistics, meta info.
// Run from the repo root: java stubs/AapServer.java [data file, default stubs/data/aap.json]
// Address: setting http.aap.url in lda-properties/services_application.properties.
//
// Data file: one JSON object; each member maps a route "[METHOD ]/path[?query]" (method GET when left
// out) to the JSON answer. A route with the exact query string wins over the one without a query.
// What the program sends is kept in memory:
//   PUT    /fa/api/v1/cache/...                          cache notifications (rdtProperty re-reads
//          data.use.rdt.healthStatus from lda-properties/services_application.properties into
//          GET /fa/api/v1/cache/rdtStatus)
//   DELETE /fa/api/v1/cache/system/{id}, /cache/system-group/{id}   drop that system (group) from the
//          facilityStatus lists of every GET /fa/api/v1/facility/{f}/status/current
//   PUT    /fa/api/v1/property/{key}/{value}             property changes
//   POST   /fa/api/v1/facility/{f}/system/{s}/status/{health|performance}/reset   empties that event list
//   PUT    /fa/api/v1/facility/{f}/status/{health|performance}/resetall          empties them for all systems
// GET /fa/api/v1/facility/{f}/status/health?systemIds=a,b is built from the systems' event lists
// (GET /fa/api/v1/facility/{f}/system/{s}/status/health): {"totalCount": n, "systemHealthEvents": [...]}.
// GET /stub/received lists the requests received so far (DELETE /stub/received clears the list).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AapServer {

    static final String SETTINGS = "lda-properties/services_application.properties";
    static final String API = "/fa/api/v1";
    static final Map<String, String> ROUTES = new LinkedHashMap<>();
    static final Map<String, String> PROPERTIES = new LinkedHashMap<>();
    static final List<String> RECEIVED = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        String data = Files.readString(Path.of(args.length > 0 ? args[0] : "stubs/data/aap.json"));
        J.obj(data).forEach((route, answer) -> ROUTES.put(route.startsWith("/") ? "GET " + route : route, answer));
        URI url = URI.create(setting(SETTINGS, "http.aap.url", "http://127.0.0.1:8091"));
        HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext("/", AapServer::handle);
        server.start();
        System.out.println("AAP stand-in listening on " + url);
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
            answer(ex, method, path, query, body);
        } catch (RuntimeException e) {
            send(ex, 500, "{\"message\":" + J.q(String.valueOf(e)) + "}");
        }
    }

    static void answer(HttpExchange ex, String method, String path, String query, String body) throws IOException {
        String request = method + " " + path;
        Matcher m;
        if (request.startsWith("PUT " + API + "/cache/")) {
            if (path.equals(API + "/cache/rdtProperty")) {
                String rdt = setting(SETTINGS, "data.use.rdt.healthStatus", "");
                if (!rdt.isEmpty()) {
                    ROUTES.put("GET " + API + "/cache/rdtStatus", "{\"useRdtHealthStatus\":" + J.q(rdt) + "}");
                }
            }
            send(ex, 200, "");
        } else if ((m = Pattern.compile("DELETE " + API + "/cache/(system|system-group)/([^/]+)").matcher(request)).matches()) {
            dropFromCurrentStatus(m.group(1).equals("system") ? "SYSTEM" : "GROUP", m.group(2));
            send(ex, 200, "");
        } else if ((m = Pattern.compile("PUT " + API + "/property/([^/]+)/(.*)").matcher(request)).matches()) {
            PROPERTIES.put(m.group(1), m.group(2));
            System.out.println("property " + m.group(1) + " = " + m.group(2));
            send(ex, 200, "");
        } else if ((m = Pattern.compile("POST (" + API + "/facility/[^/]+/system/[^/]+/status/(health|performance))/reset")
                .matcher(request)).matches()) {
            clearEvents(Pattern.quote("GET " + m.group(1)) + "(\\?.*)?");
            send(ex, 200, "");
        } else if ((m = Pattern.compile("PUT " + API + "/facility/([^/]+)/status/(health|performance)/resetall")
                .matcher(request)).matches()) {
            clearEvents(Pattern.quote("GET " + API + "/facility/" + m.group(1) + "/system/") + "[^/?]+"
                    + Pattern.quote("/status/" + m.group(2)) + "(\\?.*)?");
            send(ex, 200, "");
        } else if ((m = Pattern.compile("GET " + API + "/facility/([^/]+)/status/health").matcher(request)).matches()) {
            send(ex, 200, facilityHealth(m.group(1), param(query, "systemIds")));
        } else {
            String answer = query == null ? null : ROUTES.get(request + "?" + query);
            answer = answer != null ? answer : ROUTES.get(request);
            if (answer == null) {
                send(ex, 404, "{\"message\":" + J.q("no answer for " + request + " in the data file") + "}");
            } else {
                send(ex, 200, answer);
            }
        }
    }

    /** Empties the event lists whose routes match the pattern. */
    static void clearEvents(String routePattern) {
        ROUTES.replaceAll((route, answer) -> route.matches(routePattern) ? "[]" : answer);
    }

    /** The health events of the given systems (all systems with an event list when null) of one facility. */
    static String facilityHealth(String facilityId, String systemIds) {
        String prefix = "GET " + API + "/facility/" + facilityId + "/system/";
        List<String> events = new ArrayList<>();
        List<String> systems = new ArrayList<>();
        if (systemIds != null && !systemIds.isEmpty()) {
            systems.addAll(List.of(systemIds.split(",")));
        } else {
            ROUTES.keySet().stream().filter(r -> r.matches(Pattern.quote(prefix) + "[^/?]+/status/health"))
                    .forEach(r -> systems.add(r.substring(prefix.length(), r.length() - "/status/health".length())));
        }
        for (String systemId : systems) {
            String list = ROUTES.get(prefix + systemId + "/status/health");
            if (list != null) {
                events.addAll(J.arr(list));
            }
        }
        return "{\"totalCount\":" + events.size() + ",\"systemHealthEvents\":" + J.arr(events) + "}";
    }

    /** Removes the entries with the given cache key type and id from every facility's current status. */
    static void dropFromCurrentStatus(String type, String id) {
        ROUTES.replaceAll((route, answer) -> {
            Map<String, String> status = route.matches("GET " + API + "/facility/[^/]+/status/current(\\?.*)?") ? J.obj(answer) : null;
            Map<String, String> lists = status == null ? null : J.obj(status.get("facilityStatus"));
            if (lists == null) {
                return answer;
            }
            lists.replaceAll((key, list) -> {
                List<String> kept = new ArrayList<>();
                for (String entry : J.arr(list)) {
                    Map<String, String> cacheKey = J.obj(J.obj(entry).get("cacheKey"));
                    if (cacheKey == null || !type.equals(J.str(cacheKey.get("type"))) || !id.equals(J.str(cacheKey.get("id")))) {
                        kept.add(entry);
                    }
                }
                return J.arr(kept);
            });
            status.put("facilityStatus", J.obj(lists));
            return J.obj(status);
        });
    }

    static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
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
