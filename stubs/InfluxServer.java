// Stand-in for InfluxDB 2, the outside time-series database the PANDA services write to and read from.
// It keeps organizations and buckets, stores the points written to each bucket and deletes points by
// measurement and time range. It has no Flux engine: POST /api/v2/query answers 501 (every Flux query
// of the program sits behind the PANDA licence, which the licence stand-in always refuses).
// Run from the repo root: java stubs/InfluxServer.java [data file, default stubs/data/influx.json]
// Address: setting influx.url in lda-properties/influxdb.properties (default http://127.0.0.1:8086).
//
// Data file: {"orgs": [{"id": "<16 hex digits>", "name": "..."}], "buckets": [{"id": ..., "name": ...,
// "orgID": ..., "retentionRules": []}]}: the organizations and buckets at start.
// Paths: GET /api/v2/orgs[?org=|orgID=], GET /api/v2/buckets[?name=|orgID=|org=], POST /api/v2/buckets
// ({name, orgID, retentionRules}), POST /api/v2/write?org=&bucket=&precision=ns|us|ms|s (line protocol),
// POST /api/v2/delete?org=&bucket= ({start, stop, predicate: "_measurement=\"X\"" or empty}),
// POST /api/v2/query (501). Organization and bucket may be given by name or id (org/orgID, bucket/bucketID).
// GET /stub/points?bucket=<name> lists the stored points of a bucket as line protocol (nanosecond times);
// GET /stub/received lists the requests received so far (DELETE /stub/received clears the list).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

public class InfluxServer {

    /** A stored point: its measurement, its time in nanoseconds and its line with that time. */
    static final class Point {
        String measurement;
        long time;
        String line;
    }

    static final List<Map<String, String>> ORGS = new ArrayList<>();
    static final List<Map<String, String>> BUCKETS = new ArrayList<>();
    static final Map<String, List<Point>> POINTS = new LinkedHashMap<>();
    static final List<String> RECEIVED = new ArrayList<>();
    static final Pattern MEASUREMENT_PREDICATE = Pattern.compile("\\s*_measurement\\s*=\\s*\"((?:[^\"\\\\]|\\\\.)*)\"\\s*");
    static long nextId = 0x0a00000000000000L;

    public static void main(String[] args) throws Exception {
        Map<String, String> data = J.obj(Files.readString(Path.of(args.length > 0 ? args[0] : "stubs/data/influx.json")));
        J.arr(data.get("orgs")).forEach(org -> ORGS.add(J.obj(org)));
        J.arr(data.get("buckets")).forEach(bucket -> BUCKETS.add(J.obj(bucket)));
        URI url = URI.create(setting("lda-properties/influxdb.properties", "influx.url", "http://127.0.0.1:8086"));
        HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext("/", InfluxServer::handle);
        server.start();
        System.out.println("InfluxDB stand-in listening on " + url);
    }

    static void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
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
            answer(ex, method + " " + path, query, body);
        } catch (RuntimeException e) {
            send(ex, 500, error("internal error", String.valueOf(e)));
        }
    }

    static void answer(HttpExchange ex, String request, String query, String body) throws IOException {
        if (request.equals("GET /api/v2/orgs")) {
            List<String> orgs = ORGS.stream().filter(o -> matches(o, "name", param(query, "org")) && matches(o, "id", param(query, "orgID")))
                    .map(J::obj).collect(Collectors.toList());
            send(ex, 200, "{\"orgs\":" + J.arr(orgs) + "}");
        } else if (request.equals("GET /api/v2/buckets")) {
            Map<String, String> org = param(query, "org") == null && param(query, "orgID") == null ? null : org(query);
            List<String> buckets = BUCKETS.stream().filter(b -> matches(b, "name", param(query, "name"))
                    && (org == null && param(query, "org") == null && param(query, "orgID") == null
                        || org != null && matches(b, "orgID", J.str(org.get("id")))))
                    .map(J::obj).collect(Collectors.toList());
            send(ex, 200, "{\"buckets\":" + J.arr(buckets) + "}");
        } else if (request.equals("POST /api/v2/buckets")) {
            createBucket(ex, J.obj(body));
        } else if (request.equals("POST /api/v2/write") || request.equals("POST /api/v2/delete")) {
            Map<String, String> org = org(query);
            Map<String, String> bucket = org == null ? null : bucket(query, J.str(org.get("id")));
            if (org == null || bucket == null) {
                send(ex, 404, error("not found", (org == null ? "organization " : "bucket ") + "not found"));
            } else if (request.endsWith("write")) {
                write(ex, J.str(bucket.get("id")), body, param(query, "precision"));
            } else {
                delete(ex, J.str(bucket.get("id")), J.obj(body));
            }
        } else if (request.equals("POST /api/v2/query")) {
            send(ex, 501, error("not implemented", "this InfluxDB stand-in has no Flux engine"));
        } else if (request.equals("GET /stub/points")) {
            List<String> lines = new ArrayList<>();
            for (Map<String, String> bucket : BUCKETS) {
                if (matches(bucket, "name", param(query, "bucket"))) {
                    POINTS.getOrDefault(J.str(bucket.get("id")), List.of()).forEach(p -> lines.add(J.q(p.line)));
                }
            }
            send(ex, 200, J.arr(lines));
        } else {
            send(ex, 404, error("not found", "path not found"));
        }
    }

    static void createBucket(HttpExchange ex, Map<String, String> request) throws IOException {
        String name = request == null ? null : J.str(request.get("name"));
        String orgId = request == null ? null : J.str(request.get("orgID"));
        if (name == null || name.isBlank() || orgId == null) {
            send(ex, 400, error("invalid", "bucket name and orgID are required"));
        } else if (ORGS.stream().noneMatch(o -> matches(o, "id", orgId))) {
            send(ex, 404, error("not found", "organization not found"));
        } else if (BUCKETS.stream().anyMatch(b -> matches(b, "name", name) && matches(b, "orgID", orgId))) {
            send(ex, 422, error("conflict", "bucket with name " + name + " already exists"));
        } else {
            Map<String, String> bucket = new LinkedHashMap<>();
            bucket.put("id", J.q(newId()));
            bucket.put("orgID", J.q(orgId));
            bucket.put("type", "\"user\"");
            bucket.put("name", J.q(name));
            if (request.containsKey("description")) {
                bucket.put("description", request.get("description"));
            }
            bucket.put("retentionRules", request.getOrDefault("retentionRules", "[]"));
            bucket.put("createdAt", J.q(Instant.now().toString()));
            bucket.put("updatedAt", bucket.get("createdAt"));
            BUCKETS.add(bucket);
            send(ex, 201, J.obj(bucket));
        }
    }

    /** Stores the points of a line protocol body; the whole write is refused when one line is malformed. */
    static void write(HttpExchange ex, String bucketId, String body, String precision) throws IOException {
        long factor;
        switch (precision == null ? "ns" : precision) {
            case "ns": factor = 1L; break;
            case "us": factor = 1_000L; break;
            case "ms": factor = 1_000_000L; break;
            case "s": factor = 1_000_000_000L; break;
            default:
                send(ex, 400, error("invalid", "invalid precision " + precision));
                return;
        }
        Instant now = Instant.now();
        List<Point> points = new ArrayList<>();
        for (String line : body.split("\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            Matcher m = Pattern.compile("((?:[^\\\\, ]|\\\\.)+)[, ].*=.*").matcher(line);
            if (!m.matches()) {
                send(ex, 400, error("invalid", "unable to parse '" + line + "'"));
                return;
            }
            Point point = new Point();
            point.measurement = m.group(1).replaceAll("\\\\(.)", "$1");
            String[] tokens = line.split(" ");
            String last = tokens[tokens.length - 1];
            if (tokens.length > 2 && last.matches("-?\\d+")) {
                point.time = Long.parseLong(last) * factor;
                line = line.substring(0, line.length() - last.length()).trim();
            } else {
                point.time = now.getEpochSecond() * 1_000_000_000L + now.getNano();
            }
            point.line = line + " " + point.time;
            points.add(point);
        }
        POINTS.computeIfAbsent(bucketId, id -> new ArrayList<>()).addAll(points);
        send(ex, 204, "");
    }

    /** Deletes the points from start to stop (both included), of one measurement when the predicate names one. */
    static void delete(HttpExchange ex, String bucketId, Map<String, String> request) throws IOException {
        long start;
        long stop;
        try {
            start = nanos(J.str(request.get("start")));
            stop = nanos(J.str(request.get("stop")));
        } catch (NullPointerException | DateTimeParseException e) {
            send(ex, 400, error("invalid", "start and stop must be RFC3339 times"));
            return;
        }
        String predicate = request.get("predicate") == null ? "" : J.str(request.get("predicate"));
        String measurement = null;
        if (predicate != null && !predicate.isBlank()) {
            Matcher m = MEASUREMENT_PREDICATE.matcher(predicate);
            if (!m.matches()) {
                send(ex, 400, error("invalid", "this stand-in deletes by _measurement=\"name\" only: " + predicate));
                return;
            }
            measurement = m.group(1).replaceAll("\\\\(.)", "$1");
        }
        String name = measurement;
        POINTS.getOrDefault(bucketId, new ArrayList<>())
                .removeIf(p -> p.time >= start && p.time <= stop && (name == null || name.equals(p.measurement)));
        send(ex, 204, "");
    }

    static long nanos(String time) {
        Instant instant = OffsetDateTime.parse(time).toInstant();
        return instant.getEpochSecond() * 1_000_000_000L + instant.getNano();
    }

    /** The organization named (org) or identified (orgID) in the query, or null. */
    static Map<String, String> org(String query) {
        String org = param(query, "org");
        String orgId = param(query, "orgID");
        return ORGS.stream().filter(o -> org != null && (org.equals(J.str(o.get("name"))) || org.equals(J.str(o.get("id"))))
                || org == null && orgId != null && orgId.equals(J.str(o.get("id")))).findFirst().orElse(null);
    }

    /** The bucket of the organization named (bucket) or identified (bucketID) in the query, or null. */
    static Map<String, String> bucket(String query, String orgId) {
        String bucket = param(query, "bucket");
        String bucketId = param(query, "bucketID");
        return BUCKETS.stream().filter(b -> matches(b, "orgID", orgId)
                && (bucket != null && (bucket.equals(J.str(b.get("name"))) || bucket.equals(J.str(b.get("id"))))
                    || bucket == null && bucketId != null && bucketId.equals(J.str(b.get("id"))))).findFirst().orElse(null);
    }

    /** Whether the member holds the wanted text; any value matches when wanted is null. */
    static boolean matches(Map<String, String> item, String member, String wanted) {
        return wanted == null || wanted.equals(J.str(item.get(member)));
    }

    static String newId() {
        String id;
        do {
            id = String.format("%016x", nextId++);
        } while (matchesAny(id));
        return id;
    }

    static boolean matchesAny(String id) {
        return ORGS.stream().anyMatch(o -> matches(o, "id", id)) || BUCKETS.stream().anyMatch(b -> matches(b, "id", id));
    }

    static String error(String code, String message) {
        return "{\"code\":" + J.q(code) + ",\"message\":" + J.q(message) + "}";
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
