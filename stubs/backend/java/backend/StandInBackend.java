// Stand-in for the app's Azure Mobile Apps backend (tables, media files, notification hub), for
// tests and local runs. Plain JDK HttpServer on 127.0.0.1; no framework, no other library.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves what the app's Azure client stand-in (stubs/azure) asks for:
 * <ul>
 * <li>{@code GET /tables/{Table}} with {@code $filter} (OData: eq ne gt ge lt le, and or not,
 * parentheses, startswith endswith substringof tolower toupper, '' escapes), {@code $orderby},
 * {@code $top} (at most the page size, 50 unless set), {@code $skip} and {@code __includeDeleted=true}
 * (else rows with deleted=true are left out); {@code GET /tables/{Table}/{id}}. Needs the
 * {@code ZUMO-API-VERSION} header (or query parameter), as the real service does.</li>
 * <li>{@code GET|HEAD /media/{file}}: files of stubs/backend/media with their type, length and
 * single byte ranges.</li>
 * <li>{@code POST /{hub}/registrations} with {@code {"handle": "...", "tags": [...]}}: answers
 * {@code {"registrationId": "..."}}; a second registration of the same handle on a hub updates it.</li>
 * </ul>
 * Rows come from stubs/backend/fixtures/{Table}.json (JSON arrays). In their strings {@code {base}}
 * becomes this server's URL (http://127.0.0.1:PORT/) and {@code {now}}, {@code {now+3d}},
 * {@code {now-2h+30m}} (units s m h d) an ISO UTC time relative to the start. The DataSyncTracker
 * rows get their *UpdatedAt fields when served: the newest updatedAt (deleted rows too) of the rows
 * of the tracker's client in the tables each field covers (see TRACKER_FIELDS), or the tracker's
 * own updatedAt when there are none.
 * <p>
 * Java API for tests (rows are maps of column to String, Number, Boolean or null; every method
 * returns copies):
 * <pre>
 * StandInBackend backend = StandInBackend.start(8085); // 0 = any free port; fixtures from stubs/backend
 * backend.port(); backend.baseUrl();                   // "http://127.0.0.1:8085/"
 * backend.rows("Stop"); backend.row("Stop", "st-mill"); // as served, deleted rows included
 * backend.change("Stop", "st-mill", values);           // sets values, newer updatedAt, next version
 * backend.markDeleted("Stop", "st-mill");              // deleted=true, newer updatedAt
 * backend.add("Stop", row);                            // fills id, createdAt, updatedAt, version, deleted
 * backend.registrations();                             // [{registrationId, hub, handle, tags}]
 * backend.requestCount("Stop"); backend.setPageSize(2);
 * backend.stop();                                      // or close()
 * </pre>
 * On its own: {@code java stubs/backend/java/backend/StandInBackend.java [port] [dir]} from the
 * project folder; the port defaults to config_server_port of src/main/res/values/start.xml.
 */
public final class StandInBackend implements AutoCloseable {

    /** Client of the app's settings (config_client_id) and of the fixtures it must see. */
    public static final String CLIENT_ID = "local-client";
    /** Second client of the fixtures, whose rows must never reach the app. */
    public static final String OTHER_CLIENT_ID = "other-client";

    public static final List<String> TABLES = Collections.unmodifiableList(Arrays.asList(
            "DataSyncTracker", "ClientConfiguration", "MetaData", "Partner", "Filter", "FilterStop",
            "Stop", "StopAudio", "StopVideo", "StopImage", "StopScratch", "OpeningHours", "Circuit",
            "CircuitStop", "CircuitPathPoint", "Event", "EventAudio", "EventVideo", "EventImage", "Message"));

    /** DataSyncTracker field, then the tables whose newest updatedAt it holds. */
    private static final String[][] TRACKER_FIELDS = {
            {"partnersUpdatedAt", "Partner"},
            {"metadataUpdatedAt", "MetaData", "ClientConfiguration"},
            {"stopVideosUpdatedAt", "StopVideo"},
            {"stopScratchesUpdatedAt", "StopScratch"},
            {"stopImagesUpdatedAt", "StopImage"},
            {"stopAudiosUpdatedAt", "StopAudio"},
            {"stopsUpdatedAt", "Stop", "Filter", "FilterStop"},
            {"openingHoursupdatedAt", "OpeningHours"}, // no clientId: every row counts
            {"circuitStopsUpdatedAt", "CircuitStop"},
            {"circuitPathPointsUpdatedAt", "CircuitPathPoint"},
            {"circuitsupdatedat", "Circuit"},
            {"eventVideosUpdatedAt", "EventVideo"},
            {"eventScratchesUpdatedAt"}, // no such table: the tracker's own updatedAt
            {"eventImagesUpdatedAt", "EventImage"},
            {"eventAudiosUpdatedAt", "EventAudio"},
            {"eventsUpdatedAt", "Event"},
            {"messagesUpdatedAt", "Message"},
    };

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(base|now((?:[+-]\\d+[smhd])*))\\}");
    private static final Pattern OFFSET = Pattern.compile("([+-]\\d+)([smhd])");

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final Path mediaDir;
    private final long startMillis = System.currentTimeMillis();
    private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    private final List<Map<String, Object>> registrations = new ArrayList<>();
    private final Map<String, AtomicInteger> requestCounts = new ConcurrentHashMap<>();
    private volatile int pageSize = 50;
    private volatile boolean verbose;
    private long lastStamp;
    private int nextId = 1;

    private StandInBackend(int port, Path dir) throws IOException {
        mediaDir = dir.resolve("media");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        for (String table : TABLES) {
            List<Map<String, Object>> rows = new ArrayList<>();
            Path file = dir.resolve("fixtures").resolve(table + ".json");
            if (Files.exists(file)) {
                for (Object row : (List<?>) new Json(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).parseAll()) {
                    rows.add(newRow(table, asRow(row)));
                }
            }
            tables.put(table, rows);
        }
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "StandInBackend");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the fixtures and media of stubs/backend. */
    public static StandInBackend start(int port) throws IOException {
        return start(port, defaultDir());
    }

    /** Starts on 127.0.0.1:port with dir/fixtures and dir/media. */
    public static StandInBackend start(int port, Path dir) throws IOException {
        StandInBackend backend = new StandInBackend(port, dir);
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    @Override
    public void close() {
        stop();
    }

    /** Rows of at most this many are sent per request, whatever $top asks (the service's page size). */
    public void setPageSize(int pageSize) {
        if (pageSize < 1) throw new IllegalArgumentException("pageSize " + pageSize);
        this.pageSize = pageSize;
    }

    /** Prints each request and its status to standard output. */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /** Every row of the table as served (DataSyncTracker fields filled), deleted rows included. */
    public synchronized List<Map<String, Object>> rows(String table) {
        List<Map<String, Object>> copies = new ArrayList<>();
        for (Map<String, Object> row : table(table)) copies.add(served(table, row));
        return copies;
    }

    /** The row with this id as served, or null. */
    public synchronized Map<String, Object> row(String table, String id) {
        Map<String, Object> row = find(table, id);
        return row == null ? null : served(table, row);
    }

    /**
     * Sets the values (keys matched case-insensitively; placeholders resolved) and gives the row a
     * newer updatedAt and the next version; an updatedAt among the values wins. Returns the row.
     */
    public synchronized Map<String, Object> change(String table, String id, Map<String, ?> values) {
        Map<String, Object> row = find(table, id);
        if (row == null) throw new IllegalArgumentException("No row " + id + " in " + table);
        touch(row);
        for (Map.Entry<String, ?> value : values.entrySet()) {
            put(row, value.getKey(), resolve(value.getValue()));
        }
        return served(table, row);
    }

    /** Marks the row deleted (deleted=true) with a newer updatedAt. Returns the row. */
    public synchronized Map<String, Object> markDeleted(String table, String id) {
        return change(table, id, Collections.singletonMap("deleted", true));
    }

    /**
     * Adds a row; id (when absent), createdAt, updatedAt (now, newer than any given before),
     * version and deleted=false are filled unless given. Returns the row.
     */
    public synchronized Map<String, Object> add(String table, Map<String, ?> values) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (Map.Entry<String, ?> value : values.entrySet()) row.put(value.getKey(), resolve(value.getValue()));
        if (get(row, "id") == null) put(row, "id", table.toLowerCase() + "-added-" + nextId++);
        if (find(table, (String) get(row, "id")) != null) throw new IllegalArgumentException("Row " + get(row, "id") + " already in " + table);
        String now = iso(stamp());
        if (!has(row, "createdAt")) put(row, "createdAt", now);
        if (!has(row, "updatedAt")) put(row, "updatedAt", now);
        if (!has(row, "version")) put(row, "version", "1");
        table(table).add(newRow(table, row));
        return served(table, row);
    }

    /** Registrations received: registrationId, hub, handle, tags (list of strings). */
    public synchronized List<Map<String, Object>> registrations() {
        List<Map<String, Object>> copies = new ArrayList<>();
        for (Map<String, Object> registration : registrations) {
            Map<String, Object> copy = new LinkedHashMap<>(registration);
            copy.put("tags", new ArrayList<>((List<?>) registration.get("tags")));
            copies.add(copy);
        }
        return copies;
    }

    /** GET requests received for the table (list and look-up). */
    public int requestCount(String table) {
        AtomicInteger count = requestCounts.get(canonical(table));
        return count == null ? 0 : count.get();
    }

    // ---- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        try {
            String path = exchange.getRequestURI().getRawPath();
            if (path.startsWith("/tables/")) {
                status = handleTable(exchange, path.substring("/tables/".length()));
            } else if (path.startsWith("/media/")) {
                status = handleMedia(exchange, decode(path.substring("/media/".length())));
            } else if (path.matches("/[^/]+/registrations/?")) {
                status = handleRegistration(exchange, decode(path.substring(1, path.indexOf('/', 1))));
            } else {
                status = sendError(exchange, 404, "Not found");
            }
        } catch (IllegalArgumentException e) {
            status = sendError(exchange, 400, e.getMessage());
        } catch (RuntimeException e) {
            status = sendError(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
        if (verbose) {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        }
    }

    private int handleTable(HttpExchange exchange, String rest) throws IOException {
        String[] parts = rest.split("/", -1);
        String table = canonical(decode(parts[0]));
        if (table == null || parts.length > 2) return sendError(exchange, 404, "No table " + parts[0]);
        // The service also takes POST, PATCH and DELETE on its tables; here every method but GET
        // gets 405, so nothing the app sends is stored.
        if (!exchange.getRequestMethod().equals("GET")) return sendError(exchange, 405, "Only GET is served");
        // Only $filter, $orderby, $top, $skip and __includeDeleted are read from the query.
        // $select and $inlinecount, which the service honours, are ignored, so rows always come
        // back with all their columns, and as a bare array with no count.
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (exchange.getRequestHeaders().getFirst("ZUMO-API-VERSION") == null && !query.containsKey("ZUMO-API-VERSION")) {
            return sendError(exchange, 400, "No ZUMO-API-VERSION header");
        }
        requestCounts.computeIfAbsent(table, t -> new AtomicInteger()).incrementAndGet();
        boolean includeDeleted = "true".equalsIgnoreCase(query.get("__includeDeleted"));
        if (parts.length == 2 && !parts[1].isEmpty()) {
            Map<String, Object> row = row(table, decode(parts[1]));
            if (row == null || (isDeleted(row) && !includeDeleted)) return sendError(exchange, 404, "No row " + parts[1]);
            return send(exchange, 200, "application/json; charset=utf-8", Json.write(row).getBytes(StandardCharsets.UTF_8));
        }
        Node filter = query.containsKey("$filter") ? new ODataParser(query.get("$filter")).parse() : null;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : rows(table)) {
            if (isDeleted(row) && !includeDeleted) continue;
            if (filter != null && !Boolean.TRUE.equals(filter.eval(row))) continue;
            rows.add(row);
        }
        if (query.containsKey("$orderby")) rows.sort(orderBy(query.get("$orderby")));
        int skip = count(query.get("$skip"), 0);
        int top = Math.min(count(query.get("$top"), pageSize), pageSize);
        List<Map<String, Object>> page = skip >= rows.size() ? Collections.emptyList()
                : rows.subList(skip, Math.min(rows.size(), skip + top));
        return send(exchange, 200, "application/json; charset=utf-8", Json.write(page).getBytes(StandardCharsets.UTF_8));
    }

    private int handleMedia(HttpExchange exchange, String name) throws IOException {
        String method = exchange.getRequestMethod();
        if (!method.equals("GET") && !method.equals("HEAD")) return sendError(exchange, 405, "Only GET and HEAD are served");
        Path file = mediaDir.resolve(name).normalize();
        if (name.isEmpty() || !mediaDir.normalize().equals(file.getParent()) || !Files.isRegularFile(file)) {
            return sendError(exchange, 404, "No media " + name);
        }
        byte[] data = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        int status = 200;
        int from = 0;
        int to = data.length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                from = (int) Math.max(0, data.length - Math.min(Long.parseLong(m.group(2)), data.length));
            } else {
                long start = Long.parseLong(m.group(1));
                if (start >= data.length) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                    return sendError(exchange, 416, "Range not satisfiable");
                }
                from = (int) start;
                if (!m.group(2).isEmpty()) to = (int) Math.min(to, Long.parseLong(m.group(2)));
                if (to < from) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                    return sendError(exchange, 416, "Range not satisfiable");
                }
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        byte[] body = Arrays.copyOfRange(data, from, to + 1);
        String type = mediaType(name);
        if (method.equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
            return status;
        }
        return send(exchange, status, type, body);
    }

    /**
     * The hub's own REST API takes and answers registrations as Atom XML and needs a SAS
     * Authorization header. Here the body is JSON, no header is checked, and a new id is "reg-"
     * plus the number of registrations held, so the third new handle gets "reg-3".
     */
    private int handleRegistration(HttpExchange exchange, String hub) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) return sendError(exchange, 405, "Only POST is served");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        }
        Object json = new Json(new String(body.toByteArray(), StandardCharsets.UTF_8)).parseAll();
        if (!(json instanceof Map)) throw new IllegalArgumentException("Body is not a JSON object");
        Object handle = ((Map<?, ?>) json).get("handle");
        if (!(handle instanceof String) || ((String) handle).isEmpty()) throw new IllegalArgumentException("No handle");
        Object tagsJson = ((Map<?, ?>) json).get("tags");
        List<String> tags = new ArrayList<>();
        if (tagsJson != null) {
            if (!(tagsJson instanceof List)) throw new IllegalArgumentException("tags is not an array");
            for (Object tag : (List<?>) tagsJson) {
                if (!(tag instanceof String)) throw new IllegalArgumentException("A tag is not a string");
                tags.add((String) tag);
            }
        }
        Map<String, Object> registration = null;
        synchronized (this) {
            for (Map<String, Object> known : registrations) {
                if (known.get("hub").equals(hub) && known.get("handle").equals(handle)) registration = known;
            }
            if (registration == null) {
                registration = new LinkedHashMap<>();
                registration.put("registrationId", "reg-" + (registrations.size() + 1));
                registration.put("hub", hub);
                registration.put("handle", handle);
                registrations.add(registration);
            }
            registration.put("tags", tags);
        }
        String reply = Json.write(Collections.singletonMap("registrationId", registration.get("registrationId")));
        return send(exchange, 201, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private static int send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        return status;
    }

    private static int sendError(HttpExchange exchange, int status, String message) throws IOException {
        byte[] body = Json.write(Collections.singletonMap("error", message)).getBytes(StandardCharsets.UTF_8);
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.sendResponseHeaders(status, -1);
            return status;
        }
        return send(exchange, status, "application/json; charset=utf-8", body);
    }

    private static String mediaType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (extension) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "wav": return "audio/wav";
            case "mp3": return "audio/mpeg";
            case "mp4": return "video/mp4";
            default: return "application/octet-stream";
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int equals = pair.indexOf('=');
            query.put(decode(equals < 0 ? pair : pair.substring(0, equals)), equals < 0 ? "" : decode(pair.substring(equals + 1)));
        }
        return query;
    }

    /** Percent-decoding (UTF-8); '+' stays '+', as the client encodes a space as %20. */
    private static String decode(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '%' && i + 2 < text.length()) {
                bytes.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '%') {
                throw new IllegalArgumentException("Bad percent-encoding in " + text);
            } else {
                byte[] encoded = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                bytes.write(encoded, 0, encoded.length);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int count(String text, int fallback) {
        if (text == null || text.isEmpty()) return fallback;
        try {
            int value = Integer.parseInt(text);
            if (value >= 0) return value;
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new IllegalArgumentException("Not a row count: " + text);
    }

    // ---- rows

    private List<Map<String, Object>> table(String table) {
        String name = canonical(table);
        if (name == null) throw new IllegalArgumentException("No table " + table);
        return tables.get(name);
    }

    private static String canonical(String table) {
        for (String name : TABLES) {
            if (name.equalsIgnoreCase(table)) return name;
        }
        return null;
    }

    private Map<String, Object> find(String table, String id) {
        for (Map<String, Object> row : table(table)) {
            if (String.valueOf(get(row, "id")).equals(id)) return row;
        }
        return null;
    }

    private Map<String, Object> newRow(String table, Map<String, Object> row) {
        if (!(get(row, "id") instanceof String)) throw new IllegalArgumentException("A row of " + table + " has no string id");
        if (!has(row, "deleted")) put(row, "deleted", false);
        return row;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> asRow(Object json) {
        if (!(json instanceof Map)) throw new IllegalArgumentException("A fixture row is not a JSON object");
        Map<String, Object> row = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) json).entrySet()) {
            row.put(entry.getKey(), resolve(entry.getValue()));
        }
        return row;
    }

    private Object resolve(Object value) {
        if (!(value instanceof String)) return value;
        Matcher m = PLACEHOLDER.matcher((String) value);
        StringBuffer text = new StringBuffer();
        while (m.find()) {
            String replacement;
            if (m.group(1).equals("base")) {
                replacement = baseUrl;
            } else {
                long time = startMillis;
                Matcher offset = OFFSET.matcher(m.group(2));
                while (offset.find()) {
                    long unit = offset.group(2).equals("s") ? 1000L : offset.group(2).equals("m") ? 60_000L
                            : offset.group(2).equals("h") ? 3_600_000L : 86_400_000L;
                    time += Long.parseLong(offset.group(1)) * unit;
                }
                replacement = iso(time);
            }
            m.appendReplacement(text, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(text);
        return text.toString();
    }

    // Copy of the row as sent; DataSyncTracker rows get their per-table dates.
    private Map<String, Object> served(String table, Map<String, Object> row) {
        Map<String, Object> copy = new LinkedHashMap<>(row);
        if (!table.equals("DataSyncTracker")) return copy;
        Object clientId = get(row, "clientId");
        String own = (String) get(row, "updatedAt");
        String newestOfAll = own;
        for (String[] field : TRACKER_FIELDS) {
            String newest = null;
            for (int i = 1; i < field.length; i++) {
                for (Map<String, Object> other : tables.get(field[i])) {
                    if (!field[i].equals("OpeningHours") && !String.valueOf(get(other, "clientId")).equals(String.valueOf(clientId))) continue;
                    newest = newer(newest, (String) get(other, "updatedAt"));
                }
            }
            put(copy, field[0], newest == null ? own : newest);
            newestOfAll = newer(newestOfAll, newest);
        }
        put(copy, "updatedAt", newestOfAll);
        return copy;
    }

    private void touch(Map<String, Object> row) {
        put(row, "updatedAt", iso(stamp()));
        Object version = get(row, "version");
        long next = 1;
        try {
            next = Long.parseLong(String.valueOf(version)) + 1;
        } catch (NumberFormatException e) {
            // not a counter: start one
        }
        put(row, "version", String.valueOf(next));
    }

    // Now, and later than every time handed out before, so each change is seen as newer
    private long stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    private static String iso(long millis) {
        String text = Instant.ofEpochMilli(millis).toString();
        // Instant drops a zero fraction: keep the .SSS the app's parsers expect
        return text.length() == 20 ? text.substring(0, 19) + ".000Z" : text;
    }

    private static String newer(String a, String b) {
        if (a == null) return b;
        if (b == null) return a;
        return instant(b).isAfter(instant(a)) ? b : a;
    }

    private static Instant instant(String text) {
        try {
            return Instant.parse(text);
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException("Not an ISO UTC time: " + text);
        }
    }

    private static boolean isDeleted(Map<String, Object> row) {
        Object deleted = get(row, "deleted");
        return Boolean.TRUE.equals(deleted) || "true".equals(deleted);
    }

    // Column look-up ignores case, as the service does
    static Object get(Map<String, Object> row, String column) {
        for (Map.Entry<String, Object> entry : row.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(column)) return entry.getValue();
        }
        return null;
    }

    private static boolean has(Map<String, Object> row, String column) {
        for (String key : row.keySet()) {
            if (key.equalsIgnoreCase(column)) return true;
        }
        return false;
    }

    private static void put(Map<String, Object> row, String column, Object value) {
        for (Map.Entry<String, Object> entry : row.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(column)) {
                entry.setValue(value);
                return;
            }
        }
        row.put(column, value);
    }

    // ---- OData $orderby and $filter

    private static Comparator<Map<String, Object>> orderBy(String text) {
        Comparator<Map<String, Object>> order = null;
        for (String part : text.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].isEmpty() || words.length > 2 || (words.length == 2 && !words[1].matches("(?i)asc|desc"))) {
                throw new IllegalArgumentException("Bad $orderby: " + text);
            }
            String column = words[0];
            Comparator<Map<String, Object>> one = (a, b) -> compare(get(a, column), get(b, column));
            if (words.length == 2 && words[1].equalsIgnoreCase("desc")) one = one.reversed();
            order = order == null ? one : order.thenComparing(one);
        }
        return order;
    }

    // null first; numbers by value; the rest as text
    static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a.toString().compareTo(b.toString());
    }

    static boolean same(Object a, Object b) {
        if (a == null || b == null) return a == b;
        if (a instanceof Number && b instanceof Number) return compare(a, b) == 0;
        if (a instanceof Boolean || b instanceof Boolean) return a.toString().equalsIgnoreCase(b.toString());
        return a.toString().equals(b.toString());
    }

    interface Node {
        Object eval(Map<String, Object> row);
    }

    /** Recursive-descent parser of an OData $filter into a tree of Nodes. */
    static final class ODataParser {
        private final String text;
        private final List<String> tokens = new ArrayList<>();
        private int next;

        ODataParser(String text) {
            this.text = text;
            int i = 0;
            while (i < text.length()) {
                char c = text.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '(' || c == ')' || c == ',') {
                    tokens.add(String.valueOf(c));
                    i++;
                } else {
                    int start = i;
                    while (i < text.length() && "(), '".indexOf(text.charAt(i)) < 0 && !Character.isWhitespace(text.charAt(i))) i++;
                    if (i < text.length() && text.charAt(i) == '\'') { // 'text', or typed like datetimeoffset'...'
                        i++;
                        while (true) {
                            if (i >= text.length()) throw new IllegalArgumentException("Unclosed quote in $filter: " + text);
                            if (text.charAt(i) == '\'') {
                                if (i + 1 < text.length() && text.charAt(i + 1) == '\'') i++;
                                else break;
                            }
                            i++;
                        }
                        i++;
                    }
                    tokens.add(text.substring(start, i));
                }
            }
        }

        Node parse() {
            Node node = or();
            if (next < tokens.size()) throw error();
            return node;
        }

        private Node or() {
            Node left = and();
            while (accept("or")) {
                Node a = left, b = and();
                left = row -> Boolean.TRUE.equals(a.eval(row)) || Boolean.TRUE.equals(b.eval(row));
            }
            return left;
        }

        private Node and() {
            Node left = not();
            while (accept("and")) {
                Node a = left, b = not();
                left = row -> Boolean.TRUE.equals(a.eval(row)) && Boolean.TRUE.equals(b.eval(row));
            }
            return left;
        }

        private Node not() {
            if (accept("not")) {
                Node a = not();
                return row -> !Boolean.TRUE.equals(a.eval(row));
            }
            Node left = value();
            String op = peek();
            if (op != null && op.matches("(?i)eq|ne|gt|ge|lt|le")) {
                next++;
                Node a = left, b = value();
                switch (op.toLowerCase()) {
                    case "eq": return row -> same(a.eval(row), b.eval(row));
                    case "ne": return row -> !same(a.eval(row), b.eval(row));
                    case "gt": return row -> ordered(a.eval(row), b.eval(row), c -> c > 0);
                    case "ge": return row -> ordered(a.eval(row), b.eval(row), c -> c >= 0);
                    case "lt": return row -> ordered(a.eval(row), b.eval(row), c -> c < 0);
                    default: return row -> ordered(a.eval(row), b.eval(row), c -> c <= 0);
                }
            }
            return left;
        }

        private static boolean ordered(Object a, Object b, java.util.function.IntPredicate test) {
            return a != null && b != null && test.test(compare(a, b));
        }

        private Node value() {
            String token = peek();
            if (token == null) throw error();
            next++;
            if (token.equals("(")) {
                Node inner = or();
                expect(")");
                return inner;
            }
            // A typed literal such as datetimeoffset'…' keeps only its quoted text. It is then
            // compared as a string, not as a time as in the service, so gt and lt on dates only
            // order correctly when both sides use the same ISO layout. For example, a literal
            // ending in ":00Z" sorts after a row value for the same instant ending in ":00.000Z",
            // since '.' comes before 'Z'.
            int quote = token.indexOf('\'');
            if (quote >= 0) {
                String literal = token.substring(quote + 1, token.length() - 1).replace("''", "'");
                return row -> literal;
            }
            if (token.equalsIgnoreCase("null")) return row -> null;
            if (token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false")) {
                Boolean literal = Boolean.valueOf(token.toLowerCase());
                return row -> literal;
            }
            if (token.matches("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?[dDfFmMlL]?")) {
                Double literal = Double.valueOf(token.replaceAll("[dDfFmMlL]$", ""));
                return row -> literal;
            }
            if (!token.matches("[A-Za-z_][A-Za-z0-9_]*")) throw error();
            if (accept("(")) {
                List<Node> args = new ArrayList<>();
                if (!accept(")")) {
                    do args.add(or()); while (accept(","));
                    expect(")");
                }
                return function(token.toLowerCase(), args);
            }
            return row -> get(row, token);
        }

        /**
         * Only startswith, endswith, substringof, tolower and toupper are known here. Other OData
         * functions the service accepts, such as length, indexof, substring, trim, concat or year,
         * end in a 400. So do the arithmetic operators add, sub, mul, div and mod, which are left
         * over as unparsed tokens.
         */
        private Node function(String name, List<Node> args) {
            int arity = name.equals("tolower") || name.equals("toupper") ? 1 : 2;
            if (args.size() != arity) throw new IllegalArgumentException(name + " takes " + arity + " arguments");
            Node a = args.get(0);
            Node b = arity == 2 ? args.get(1) : null;
            switch (name) {
                case "startswith": return row -> text(a, row) != null && text(b, row) != null && text(a, row).startsWith(text(b, row));
                case "endswith": return row -> text(a, row) != null && text(b, row) != null && text(a, row).endsWith(text(b, row));
                case "substringof": return row -> text(a, row) != null && text(b, row) != null && text(b, row).contains(text(a, row));
                case "tolower": return row -> text(a, row) == null ? null : text(a, row).toLowerCase();
                case "toupper": return row -> text(a, row) == null ? null : text(a, row).toUpperCase();
                default: throw new IllegalArgumentException("Unknown function " + name + " in $filter");
            }
        }

        private static String text(Node node, Map<String, Object> row) {
            Object value = node.eval(row);
            return value == null ? null : value.toString();
        }

        private String peek() {
            return next < tokens.size() ? tokens.get(next) : null;
        }

        private boolean accept(String token) {
            if (token.equalsIgnoreCase(peek())) {
                next++;
                return true;
            }
            return false;
        }

        private void expect(String token) {
            if (!accept(token)) throw error();
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("Bad $filter at token " + (next + 1) + ": " + text);
        }
    }

    // ---- JSON (objects as LinkedHashMap, arrays as ArrayList, integers as Long, other numbers as Double)

    static final class Json {
        private final String text;
        private int at;

        Json(String text) {
            this.text = text;
        }

        Object parseAll() {
            Object value = value();
            space();
            if (at != text.length()) throw error();
            return value;
        }

        private Object value() {
            space();
            if (at >= text.length()) throw error();
            char c = text.charAt(at);
            if (c == '{') {
                Map<String, Object> object = new LinkedHashMap<>();
                at++;
                space();
                if (peek('}')) return object;
                do {
                    space();
                    if (!peek('"')) throw error();
                    String key = string();
                    space();
                    if (!peek(':')) throw error();
                    object.put(key, value());
                    space();
                } while (peek(','));
                if (!peek('}')) throw error();
                return object;
            }
            if (c == '[') {
                List<Object> array = new ArrayList<>();
                at++;
                space();
                if (peek(']')) return array;
                do {
                    array.add(value());
                    space();
                } while (peek(','));
                if (!peek(']')) throw error();
                return array;
            }
            if (c == '"') {
                at++;
                return string();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (text.startsWith(word, at)) {
                    at += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            Matcher m = Pattern.compile("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?").matcher(text).region(at, text.length());
            if (!m.lookingAt()) throw error();
            at = m.end();
            return m.group(1) == null && m.group(2) == null ? (Object) Long.valueOf(m.group()) : Double.valueOf(m.group());
        }

        // after the opening quote
        private String string() {
            StringBuilder out = new StringBuilder();
            while (true) {
                if (at >= text.length()) throw error();
                char c = text.charAt(at++);
                if (c == '"') return out.toString();
                if (c != '\\') {
                    out.append(c);
                    continue;
                }
                if (at >= text.length()) throw error();
                char e = text.charAt(at++);
                switch (e) {
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'n': out.append('\n'); break;
                    case 'r': out.append('\r'); break;
                    case 't': out.append('\t'); break;
                    case 'u':
                        if (at + 4 > text.length()) throw error();
                        out.append((char) Integer.parseInt(text.substring(at, at + 4), 16));
                        at += 4;
                        break;
                    default: out.append(e);
                }
            }
        }

        private boolean peek(char c) {
            if (at < text.length() && text.charAt(at) == c) {
                at++;
                return true;
            }
            return false;
        }

        private void space() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) at++;
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("Bad JSON at character " + at);
        }

        static String write(Object value) {
            StringBuilder out = new StringBuilder();
            write(value, out);
            return out.toString();
        }

        private static void write(Object value, StringBuilder out) {
            if (value == null) {
                out.append("null");
            } else if (value instanceof Boolean || value instanceof Long || value instanceof Integer
                    || value instanceof Short || value instanceof Byte) {
                out.append(value);
            } else if (value instanceof Number) {
                double d = value instanceof Float ? Double.parseDouble(value.toString()) : ((Number) value).doubleValue();
                out.append(Double.isNaN(d) || Double.isInfinite(d) ? "null" : Double.toString(d));
            } else if (value instanceof Map) {
                out.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    if (!first) out.append(',');
                    first = false;
                    write(String.valueOf(entry.getKey()), out);
                    out.append(':');
                    write(entry.getValue(), out);
                }
                out.append('}');
            } else if (value instanceof List) {
                out.append('[');
                for (int i = 0; i < ((List<?>) value).size(); i++) {
                    if (i > 0) out.append(',');
                    write(((List<?>) value).get(i), out);
                }
                out.append(']');
            } else {
                out.append('"');
                for (char c : value.toString().toCharArray()) {
                    if (c == '"' || c == '\\') out.append('\\').append(c);
                    else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                    else out.append(c);
                }
                out.append('"');
            }
        }
    }

    // ---- on its own

    private static Path defaultDir() {
        String property = System.getProperty("backend.dir");
        if (property != null) return Paths.get(property);
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path candidate = dir.resolve("stubs").resolve("backend");
            if (Files.isDirectory(candidate.resolve("fixtures"))) return candidate;
        }
        throw new IllegalStateException("No stubs/backend/fixtures above " + Paths.get("").toAbsolutePath() + "; set -Dbackend.dir");
    }

    /** Arguments: [port] [dir]; the port defaults to config_server_port of the app's start.xml. */
    public static void main(String[] args) throws Exception {
        Path dir = args.length > 1 ? Paths.get(args[1]) : defaultDir();
        int port;
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        } else {
            Path settings = dir.toAbsolutePath().getParent().getParent().resolve("src/main/res/values/start.xml");
            Matcher m = Pattern.compile("name=\"config_server_port\">\\s*(\\d+)").matcher(new String(Files.readAllBytes(settings), StandardCharsets.UTF_8));
            if (!m.find()) throw new IllegalStateException("No config_server_port in " + settings);
            port = Integer.parseInt(m.group(1));
        }
        StandInBackend backend = start(port, dir);
        backend.setVerbose(true);
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println("Stand-in backend at " + backend.baseUrl() + " for client " + CLIENT_ID + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }
}
