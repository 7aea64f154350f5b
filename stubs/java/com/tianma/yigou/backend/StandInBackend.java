// Stand-in backend: the app's platform REST server, in memory on this machine (okhttp's MockWebServer with a
// Dispatcher). It stores what is sent and answers from what is stored, seeded from stubs/data/seed.json.
package com.tianma.yigou.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * One per JVM, on localhost:{@link #PORT}; the app reaches it through its own base URL setting.
 * <p>
 * Paths are taken after the version segment (/2.0/, also /1.0/). The seed has two maps keyed by
 * such paths: "collections" (arrays of records, served by the generic REST layer) and "documents"
 * (one JSON value each: GET answers it, PUT merges into it). A segment written {name} matches any
 * one segment: the collection "mems/{memberId}/addresses" gives each member a list of his own,
 * empty until something is posted; the document "apps/build/{appId}" answers for every app id.
 * <p>
 * Collections: GET lists {"results": [...], "count": n} (query where = {field: value | {"$in",
 * "$ne", "$like"}}, order = "field,-field", skip, limit); POST stores the body with a new objectId
 * (and id when it has none), createdAt and updatedAt; GET/PUT/DELETE of collection/{id} read,
 * merge into or remove the record whose objectId (or id) it is. Errors are 4xx with
 * {"errorCode": int, "errorMessage": str}.
 */
public final class StandInBackend {
    public static final int PORT = 18080;
    private static final String SEED_FILE = "stubs/data/seed.json";
    /** Held so that the quieter level set in start() stays (loggers are weakly referenced). */
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());
    private static StandInBackend instance;

    private final MockWebServer server = new MockWebServer();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, List<JsonObject>> collections = new LinkedHashMap<>();
    private final Map<String, JsonElement> documents = new LinkedHashMap<>();
    private long nextId;

    private StandInBackend() {
        reset();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
    }

    public static synchronized StandInBackend start() {
        if (instance == null) {
            SERVER_LOG.setLevel(Level.WARNING);
            StandInBackend backend = new StandInBackend();
            try {
                backend.server.start(InetAddress.getByName("localhost"), PORT);
            } catch (IOException e) {
                throw new IllegalStateException("stand-in backend cannot listen on port " + PORT, e);
            }
            instance = backend;
        }
        return instance;
    }

    public String baseUrl() {
        return "http://localhost:" + PORT + "/2.0/";
    }

    /** "METHOD path?query" of every request served so far, oldest first (path without /2.0/). */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Copies of the records stored under a collection path such as "mems/1/addresses". */
    public synchronized List<JsonObject> collection(String path) {
        List<JsonObject> copy = new ArrayList<>();
        List<JsonObject> list = collections.get(path);
        if (list != null) {
            for (JsonObject record : list) {
                copy.add(record.deepCopy());
            }
        }
        return copy;
    }

    /** A copy of the document at path (matched like a request path), or null. */
    public synchronized JsonElement document(String path) {
        String key = keyFor(documents.keySet(), path);
        return key == null ? null : documents.get(key).deepCopy();
    }

    /** Drops everything stored and loads the seed again. */
    public synchronized void reset() {
        JsonObject seed = loadSeed();
        collections.clear();
        documents.clear();
        nextId = 1000;
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("collections").entrySet()) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement record : entry.getValue().getAsJsonArray()) {
                list.add(stamp(record.getAsJsonObject(), now, false));
            }
            collections.put(entry.getKey(), list);
        }
        for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("documents").entrySet()) {
            documents.put(entry.getKey(), entry.getValue());
        }
    }

    private static JsonObject loadSeed() {
        File file = new File(SEED_FILE);
        try {
            InputStream in = file.isFile() ? new FileInputStream(file)
                    : StandInBackend.class.getResourceAsStream("seed.json");
            if (in == null) {
                throw new IllegalStateException("no " + file.getAbsolutePath() + " and no seed.json on the classpath");
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the stand-in backend's seed", e);
        }
    }

    private MockResponse handle(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        List<String> segments = new ArrayList<>(url.pathSegments());
        segments.removeAll(Collections.singleton(""));
        if (!segments.isEmpty() && segments.get(0).matches("\\d+\\.\\d+")) {
            segments.remove(0);
        }
        String path = String.join("/", segments);
        String method = request.getMethod();
        requests.add(method + " " + path + (url.query() == null ? "" : "?" + url.query()));
        try {
            String text = request.getBody().readUtf8();
            JsonElement body = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            synchronized (this) {
                return route(method, path, url, body);
            }
        } catch (JsonParseException | IllegalStateException | IllegalArgumentException e) {
            return error(400, e.getMessage());
        }
    }

    private MockResponse route(String method, String path, HttpUrl url, JsonElement body) {
        long now = System.currentTimeMillis();
        List<JsonObject> visits = collections.computeIfAbsent("visitor/browse/log", k -> new ArrayList<>());
        // Endpoints that are not plain CRUD.
        if (method.equals("GET") && path.equals("apps/status")) {
            // The app-validity (licence) check: the stand-in never vouches for the app.
            JsonObject status = new JsonObject();
            status.addProperty("valid", false);
            return ok(status);
        }
        if (method.equals("POST") && path.equals("visitor/browse/log/startVisitorBrowse")) {
            JsonObject visit = body.getAsJsonObject();
            visit.addProperty("startedAt", now);
            return ok(insert(visits, visit, now));
        }
        if (method.equals("PUT") && path.startsWith("visitor/browse/log/endVisitorBrowse/")) {
            JsonObject end = new JsonObject();
            end.addProperty("endedAt", now);
            return update(visits, path.substring(path.lastIndexOf('/') + 1), end, now);
        }
        if (method.equals("POST") && path.equals("mems/autoGet")) {
            return read(path);
        }

        // The generic REST layer.
        List<JsonObject> list = collectionAt(path);
        if (list != null) {
            if (method.equals("GET")) {
                return ok(page(list, url));
            }
            if (method.equals("POST")) {
                return ok(insert(list, body.getAsJsonObject(), now));
            }
        }
        String key = keyFor(documents.keySet(), path);
        if (key != null) {
            if (method.equals("GET")) {
                return read(path);
            }
            if (method.equals("PUT")) {
                JsonElement doc = documents.get(key).deepCopy();
                if (doc.isJsonObject() && body.isJsonObject()) {
                    merge(doc.getAsJsonObject(), body.getAsJsonObject());
                } else {
                    doc = body;
                }
                documents.put(path, doc);
                return ok(doc);
            }
        }
        int slash = path.lastIndexOf('/');
        boolean served = list != null || key != null;
        List<JsonObject> parent = served || slash < 0 ? null : collectionAt(path.substring(0, slash));
        if (parent != null) {
            String id = path.substring(slash + 1);
            if (method.equals("GET")) {
                JsonObject record = find(parent, id);
                return record == null ? error(404, "no " + path) : ok(record);
            }
            if (method.equals("PUT")) {
                return update(parent, id, body.getAsJsonObject(), now);
            }
            if (method.equals("DELETE")) {
                JsonObject record = find(parent, id);
                if (record == null) {
                    return error(404, "no " + path);
                }
                parent.remove(record);
                JsonObject answer = new JsonObject();
                answer.addProperty("number", 1);
                return ok(answer);
            }
        }
        return error(404, "the stand-in backend does not serve " + method + " " + path);
    }

    /** The collection at path, made (empty) on first use when only a {name} pattern names it. */
    private List<JsonObject> collectionAt(String path) {
        String key = keyFor(collections.keySet(), path);
        if (key == null) {
            return null;
        }
        if (!key.equals(path)) {
            collections.put(path, new ArrayList<JsonObject>());
        }
        return collections.get(path);
    }

    private MockResponse read(String path) {
        String key = keyFor(documents.keySet(), path);
        return key == null ? error(404, "no " + path) : ok(documents.get(key));
    }

    private MockResponse update(List<JsonObject> list, String id, JsonObject changes, long now) {
        JsonObject record = find(list, id);
        if (record == null) {
            return error(404, "no record " + id);
        }
        changes.remove("objectId");
        merge(record, changes);
        record.addProperty("updatedAt", now);
        return ok(record);
    }

    private JsonObject insert(List<JsonObject> list, JsonObject record, long now) {
        list.add(stamp(record, now, true));
        return record;
    }

    /** Gives a record its objectId, id (when it has none), createdAt and updatedAt. */
    private JsonObject stamp(JsonObject record, long now, boolean fresh) {
        if (fresh) {
            record.remove("objectId");
            record.remove("createdAt");
            record.remove("updatedAt");
        }
        String id = record.has("objectId") ? text(record.get("objectId")) : null;
        if (id == null && !fresh && record.has("id")) {
            id = text(record.get("id"));
        }
        if (id == null) {
            id = String.valueOf(nextId);
            if (!record.has("id")) {
                record.addProperty("id", nextId);
            }
        }
        if (id.matches("\\d{1,18}")) {
            nextId = Math.max(nextId, Long.parseLong(id) + 1);
        }
        record.addProperty("objectId", id);
        if (!record.has("id")) {
            record.addProperty("id", id);
        }
        if (!record.has("createdAt")) {
            record.addProperty("createdAt", now);
        }
        if (!record.has("updatedAt")) {
            record.addProperty("updatedAt", now);
        }
        return record;
    }

    private static JsonObject find(List<JsonObject> list, String id) {
        for (JsonObject record : list) {
            if (id.equals(text(record.get("objectId")))) {
                return record;
            }
        }
        for (JsonObject record : list) {
            if (id.equals(text(record.get("id")))) {
                return record;
            }
        }
        return null;
    }

    private static void merge(JsonObject into, JsonObject changes) {
        for (Map.Entry<String, JsonElement> entry : changes.entrySet()) {
            into.add(entry.getKey(), entry.getValue());
        }
    }

    /** One page of the records that pass the where clause, in the asked order. */
    private static JsonObject page(List<JsonObject> list, HttpUrl url) {
        String whereText = url.queryParameter("where");
        JsonObject where = whereText == null || whereText.trim().isEmpty()
                ? new JsonObject() : JsonParser.parseString(whereText).getAsJsonObject();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject record : list) {
            if (matches(record, where)) {
                rows.add(record);
            }
        }
        final String order = url.queryParameter("order");
        if (order != null && !order.trim().isEmpty()) {
            Collections.sort(rows, (a, b) -> {
                for (String field : order.split(",")) {
                    boolean down = field.trim().startsWith("-");
                    String name = field.trim().replaceFirst("^[-+]", "");
                    int c = compare(a.get(name), b.get(name));
                    if (c != 0) {
                        return down ? -c : c;
                    }
                }
                return 0;
            });
        }
        int skip = Math.max(0, number(url.queryParameter("skip"), 0));
        int limit = number(url.queryParameter("limit"), rows.size());
        JsonArray results = new JsonArray();
        for (int i = skip; i < rows.size() && i < skip + limit; i++) {
            results.add(rows.get(i).deepCopy());
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        answer.addProperty("count", rows.size());
        return answer;
    }

    private static boolean matches(JsonObject record, JsonObject where) {
        for (Map.Entry<String, JsonElement> condition : where.entrySet()) {
            JsonElement have = record.get(condition.getKey());
            if (!condition.getValue().isJsonObject()) {
                if (!same(have, condition.getValue())) {
                    return false;
                }
                continue;
            }
            for (Map.Entry<String, JsonElement> op : condition.getValue().getAsJsonObject().entrySet()) {
                boolean pass;
                if (op.getKey().equals("$in")) {
                    pass = false;
                    for (JsonElement want : op.getValue().getAsJsonArray()) {
                        pass |= same(have, want);
                    }
                } else if (op.getKey().equals("$ne")) {
                    pass = !same(have, op.getValue());
                } else if (op.getKey().equals("$like")) {
                    String part = op.getValue().getAsString().replace("%", "").toLowerCase();
                    pass = have != null && !have.isJsonNull() && text(have).toLowerCase().contains(part);
                } else {
                    throw new IllegalArgumentException("where operator " + op.getKey() + " is not supported");
                }
                if (!pass) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Equal values; a field that holds an array matches any of its elements. */
    private static boolean same(JsonElement have, JsonElement want) {
        if (have != null && have.isJsonArray()) {
            for (JsonElement element : have.getAsJsonArray()) {
                if (same(element, want)) {
                    return true;
                }
            }
            return false;
        }
        String a = text(have);
        String b = text(want);
        return a == null ? b == null : a.equals(b);
    }

    private static int compare(JsonElement a, JsonElement b) {
        String x = text(a);
        String y = text(b);
        if (x == null || y == null) {
            return x == null ? (y == null ? 0 : -1) : 1;
        }
        if (a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()) {
            return a.getAsBigDecimal().compareTo(b.getAsBigDecimal());
        }
        return x.compareTo(y);
    }

    /** A primitive's text (numbers without trailing zeros), other JSON as written, null for none. */
    private static String text(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return null;
        }
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
            BigDecimal number = value.getAsBigDecimal();
            return number.signum() == 0 ? "0" : number.stripTrailingZeros().toPlainString();
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static int number(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The key that names path: path itself, else a key whose {name} segments stand for any segment. */
    private static String keyFor(Set<String> keys, String path) {
        if (keys.contains(path)) {
            return path;
        }
        String[] want = path.split("/");
        for (String key : keys) {
            String[] have = key.split("/");
            if (have.length != want.length || !key.contains("{")) {
                continue;
            }
            boolean fits = true;
            for (int i = 0; i < have.length && fits; i++) {
                fits = have[i].startsWith("{") || have[i].equals(want[i]);
            }
            if (fits) {
                return key;
            }
        }
        return null;
    }

    private static MockResponse ok(JsonElement json) {
        return json(200, json);
    }

    private static MockResponse error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", code);
        error.addProperty("errorMessage", message == null ? "bad request" : message);
        return json(code, error);
    }

    private static MockResponse json(int status, JsonElement json) {
        return new MockResponse()
                .setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody((json == null ? JsonNull.INSTANCE : json).toString());
    }
}
