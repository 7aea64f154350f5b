// Stand-in backend: the app's platform REST server, in memory on this machine (okhttp's MockWebServer with a
// Dispatcher). It stores what is sent and answers from what is stored, seeded from stubs/data/seed.json.
package com.tianma.yigou.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.Closeable;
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
    /** The system property (one for the whole JVM) that holds the server listening on PORT. */
    private static final String PORT_HOLDER = "standin.backend.server";

    private final MockWebServer server = new MockWebServer();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, List<JsonObject>> collections = new LinkedHashMap<>();
    private final Map<String, JsonElement> documents = new LinkedHashMap<>();
    private long nextId;
    /** Sign-in state: the last code texted to each phone, password digests by member id, member ids by session token. */
    private final Map<String, String> smsCodes = new LinkedHashMap<>();
    private final Map<String, String> passwords = new LinkedHashMap<>();
    private final Map<String, String> sessions = new LinkedHashMap<>();
    /** The X-ML-Session-Token of the request being routed. */
    private String sessionToken;
    /** The Host the request being routed was sent to, and its body's bytes. */
    private String host;
    private byte[] upload;
    /** The bytes of uploaded files by their name under files/. */
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();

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
        // Robolectric loads this class once per sandbox (a test in another graphics mode gets its
        // own): the backend that holds the port now hands it over, and takes it back in its turn.
        Object holder = System.getProperties().get(PORT_HOLDER);
        if (instance != null && holder != instance.server) {
            instance = null;
        }
        if (instance == null) {
            SERVER_LOG.setLevel(Level.WARNING);
            StandInBackend backend = new StandInBackend();
            try {
                if (holder instanceof Closeable) {
                    ((Closeable) holder).close();
                }
                backend.server.start(InetAddress.getByName("localhost"), PORT);
            } catch (IOException e) {
                throw new IllegalStateException("stand-in backend cannot listen on port " + PORT, e);
            }
            System.getProperties().put(PORT_HOLDER, backend.server);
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

    /** Drops everything stored and served so far and loads the seed again. */
    public synchronized void reset() {
        JsonObject seed = loadSeed();
        requests.clear();
        collections.clear();
        documents.clear();
        nextId = 1000;
        smsCodes.clear();
        passwords.clear();
        sessions.clear();
        uploads.clear();
        wechatCodes.clear();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("collections").entrySet()) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement record : entry.getValue().getAsJsonArray()) {
                list.add(stamp(ago(record.getAsJsonObject(), now), now, false));
            }
            collections.put(entry.getKey(), list);
        }
        for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("documents").entrySet()) {
            documents.put(entry.getKey(), entry.getValue());
        }
        for (JsonObject product : collectionAt("mallProducts")) {
            // Each product names the freight template it is sent under ("" for none), as the server's products do.
            JsonObject template = freightOf(text(product.get("id")));
            product.addProperty("freightId", template == null ? "" : text(template.get("objectId")));
        }
    }

    /**
     * A seed record's negative createdAt or orderCreatedAt, or finalPaymentStartAt of its pre-sale (a
     * product's presell, or its order lines'), is that many milliseconds before now.
     */
    private static JsonObject ago(JsonObject record, long now) {
        for (String key : new String[]{"createdAt", "orderCreatedAt", "finalPaymentStartAt"}) {
            JsonElement at = record.get(key);
            if (at != null && at.isJsonPrimitive() && at.getAsJsonPrimitive().isNumber() && at.getAsLong() < 0) {
                record.addProperty(key, now + at.getAsLong());
            }
        }
        if (record.has("presell")) {
            ago(record.getAsJsonObject("presell"), now);
        }
        for (JsonElement item : record.has("items") ? record.getAsJsonArray("items") : new JsonArray()) {
            ago(item.getAsJsonObject(), now);
        }
        return record;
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
            byte[] bytes = request.getBody().readByteArray();
            String text = new String(bytes, StandardCharsets.UTF_8);
            // An uploaded file is no JSON: its size stands for it (its bytes are kept in uploads).
            JsonElement body = path.startsWith("qiniu/files/") ? new com.google.gson.JsonPrimitive(request.getBodySize())
                    : text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            synchronized (this) {
                sessionToken = request.getHeader("X-ML-Session-Token");
                host = request.getHeader("Host");
                upload = bytes;
                MockResponse response = route(method, path, url, body);
                // Pictures stored as "/files/..." are answered at this server's address, as the app reached it.
                okio.Buffer answer = response.getBody();
                String json = answer == null || !String.valueOf(response.getHeaders().get("Content-Type")).startsWith("application/json") ? null : answer.readUtf8();
                return json == null ? response : response.setBody(json.replace("\"/files/", "\"http://" + host + "/files/"));
            }
        } catch (JsonParseException | IllegalStateException | IllegalArgumentException e) {
            return error(400, e.getMessage());
        }
    }

    private MockResponse route(String method, String path, HttpUrl url, JsonElement body) {
        long now = System.currentTimeMillis();
        List<JsonObject> visits = collections.computeIfAbsent("visitor/browse/log", k -> new ArrayList<>());
        // Endpoints that are not plain CRUD.
        String[] segment = path.split("/", 3);
        if (segment.length > 1 && segment[0].equals("mems") && sessions.containsKey(segment[1])) {
            // Some screens name the member by his session token: those are his id's paths.
            path = "mems/" + sessions.get(segment[1]) + (segment.length > 2 ? "/" + segment[2] : "");
        }
        if (method.equals("GET") && path.equals("mallDeliveryPoint/client/findListForIndex")) {
            // The pick-up points offered on the home page: those of mallDeliveryPoint/client.
            return ok(page(collectionAt("mallDeliveryPoint/client"), url));
        }
        if (method.equals("GET") && path.startsWith("stores/client/")) {
            // One store, the bare record.
            JsonObject store = find(collectionAt("stores"), path.substring("stores/client/".length()));
            return store == null ? error(404, "no store") : ok(store);
        }
        if (method.equals("GET") && path.matches("category2store/[^/]+/stores")) {
            // The stores whose categoryIds hold the category.
            JsonObject where = new JsonObject();
            where.addProperty("categoryIds", path.split("/")[1]);
            List<JsonObject> inCategory = new ArrayList<>();
            for (JsonObject store : collectionAt("stores")) {
                if (matches(store, where)) {
                    inCategory.add(store);
                }
            }
            return ok(page(inCategory, url));
        }
        if (method.equals("POST") && path.equals("mallVoucher/batchGetVoucher")) {
            // The signed-in member claims vouchers by id: each becomes one of his vouchers.
            String memberId = sessionToken == null ? null : sessions.get(sessionToken);
            if (memberId == null) {
                return error(400, "sign in to claim vouchers");
            }
            JsonElement ids = body.getAsJsonObject().get("voucherIds");
            if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
                return error(400, "no vouchers to claim");
            }
            List<JsonObject> mine = collections.computeIfAbsent("mems/" + memberId + "/vouchers", k -> new ArrayList<>());
            JsonArray claimed = new JsonArray();
            for (JsonElement id : ids.getAsJsonArray()) {
                JsonObject voucher = find(collectionAt("mallVoucher"), text(id));
                if (voucher == null) {
                    return error(400, "no voucher " + text(id));
                }
                JsonObject copy = voucher.deepCopy();
                copy.addProperty("voucherId", text(id));
                copy.addProperty("status", 0);
                claimed.add(insert(mine, copy, now));
            }
            JsonObject answer = new JsonObject();
            answer.add("results", claimed);
            return ok(answer);
        }
        if (method.equals("POST") && path.equals("mallVoucher/findMemberVoucherForPay")) {
            // The signed-in member's vouchers that the items sent can use.
            String memberId = sessionToken == null ? null : sessions.get(sessionToken);
            JsonArray usable = new JsonArray();
            usableVouchers(memberId, itemsTotal(body.getAsJsonObject().getAsJsonArray("items")), body.getAsJsonObject().get("mallId")).forEach(usable::add);
            JsonObject answer = new JsonObject();
            answer.add("results", usable);
            return ok(answer);
        }
        if (method.equals("GET") && path.matches("malls/multi/category/[^/]+/client")) {
            // A shop category with its children, and theirs (records of malls/multi/category by parentId).
            JsonObject category = find(collectionAt("malls/multi/category"), path.split("/")[3]);
            return category == null ? error(404, "no " + path) : ok(withChildren(category, 2));
        }
        if (method.equals("GET") && path.matches("mallCategory/platform/\\d+/secondary")) {
            // The sub-categories of a platform category.
            JsonObject where = new JsonObject();
            where.addProperty("parentId", path.split("/")[2]);
            List<JsonObject> children = new ArrayList<>();
            for (JsonObject category : collectionAt("mallCategory")) {
                if (matches(category, where)) {
                    children.add(category);
                }
            }
            return ok(page(children, url));
        }
        if (method.equals("GET") && path.equals("mallVoucher/findVoucherOfPlatformCategoryAndMemberId")) {
            // The voucher center: the vouchers of a platform category (categoryId 0: all), each
            // marked isGet when the signed-in member holds it, with getCount the copies left.
            String memberId = sessionToken == null ? null : sessions.get(sessionToken);
            String category = url.queryParameter("categoryId");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject voucher : collectionAt("mallVoucher")) {
                if (category == null || category.equals("0") || same(voucher.get("categoryIds"), new com.google.gson.JsonPrimitive(category))) {
                    JsonObject row = voucher.deepCopy();
                    row.addProperty("isGet", memberId != null && claimed(memberId, text(voucher.get("objectId"))));
                    if (voucher.has("maxGetCount")) {
                        row.addProperty("getCount", voucher.get("maxGetCount").getAsInt() - (voucher.has("gotCount") ? voucher.get("gotCount").getAsInt() : 0));
                    }
                    rows.add(row);
                }
            }
            return ok(page("true".equals(url.queryParameter("groupByMalls")) ? groupByMalls(rows) : rows, url));
        }
        if (method.equals("POST") && path.equals("mallVoucher/getVoucher")) {
            // The signed-in member claims one voucher: once each, and not when none are left.
            String memberId = sessionToken == null ? null : sessions.get(sessionToken);
            if (memberId == null) {
                return error(400, "sign in to claim vouchers");
            }
            String id = text(body.getAsJsonObject().get("voucherId"));
            JsonObject voucher = find(collectionAt("mallVoucher"), id);
            if (voucher == null) {
                return error(400, "no voucher " + id);
            }
            if (claimed(memberId, id)) {
                return error(400, "you have already claimed this voucher");
            }
            int got = voucher.has("gotCount") ? voucher.get("gotCount").getAsInt() : 0;
            if (voucher.has("maxGetCount") && got >= voucher.get("maxGetCount").getAsInt()) {
                return error(400, "no vouchers left");
            }
            voucher.addProperty("gotCount", got + 1);
            JsonObject copy = voucher.deepCopy();
            copy.addProperty("voucherId", id);
            copy.addProperty("status", 0);
            return ok(insert(collections.computeIfAbsent("mems/" + memberId + "/vouchers", k -> new ArrayList<>()), copy, now));
        }
        if (path.matches("mems/checkMemberBindStatus/[^/]+|mems/client/bindMall/[^/]+")) {
            // The signed-in member's membership of a shop: GET reads it (bind false until he joins,
            // with the shop's member settings), PUT joins him with an empty balance.
            String memberId = signedIn();
            if (memberId == null) {
                return error(400, "sign in first");
            }
            String mallId = path.substring(path.lastIndexOf('/') + 1);
            JsonObject binding = mallMember(memberId, mallId);
            if (method.equals("PUT")) {
                if (binding == null) {
                    binding = new JsonObject();
                    binding.addProperty("memberId", memberId);
                    binding.addProperty("mallId", mallId);
                    binding.addProperty("balance", 0);
                    binding.addProperty("bind", true);
                    insert(collections.computeIfAbsent("mallMember", k -> new ArrayList<>()), binding, now);
                }
                return ok(binding);
            }
            JsonObject answer = binding != null ? binding.deepCopy() : new JsonObject();
            answer.addProperty("mallId", mallId);
            answer.addProperty("bind", binding != null);
            if (!answer.has("balance")) {
                answer.addProperty("balance", 0);
            }
            String key = keyFor(documents.keySet(), "mallMember/setting/" + mallId);
            if (key != null) {
                answer.add("mallMemberSetting", documents.get(key));
            }
            return ok(answer);
        }
        if (method.equals("POST") && path.equals("mallMember/recharge/client")) {
            // A member of the shop recharges one of its levels: a bill awaiting payment (status 1).
            JsonObject ask = body.getAsJsonObject();
            String mallId = text(ask.get("mallId"));
            String memberId = text(ask.get("memberId"));
            List<JsonObject> levels = mallId == null ? null : collectionAt("mallMember/recharge/client/" + mallId);
            JsonObject level = levels == null || !ask.has("activityId") ? null : find(levels, text(ask.get("activityId")));
            if (level == null || memberId == null || mallMember(memberId, mallId) == null) {
                return error(400, "a level of the shop and a member of it are required");
            }
            JsonObject recharge = new JsonObject();
            recharge.addProperty("memberId", memberId);
            recharge.addProperty("mallId", mallId);
            recharge.add("activityId", level.get("id"));
            recharge.add("rechargePrice", level.get("rechargePrice"));
            recharge.add("givePrice", level.get("givePrice"));
            recharge.addProperty("serialNumber", "M" + now);
            recharge.addProperty("status", 1);
            return ok(insert(collections.computeIfAbsent("mallMember/recharge", k -> new ArrayList<>()), recharge, now));
        }
        MockResponse extra = mallExtras(method, path, body, url, now);
        if (extra != null) {
            return extra;
        }
        if (method.equals("GET") && path.matches("store/visual/management/(allVisualable/[^/]+|pageStoreVisualManagementId/[^/]+/\\d+)")) {
            // A shop's home areas, each product (by productId, also under a brand) given as its
            // mallProduct; or one page of the products (of a reservation label area: the reservations)
            // of the area with that storeVisualManagementId, among its home and its activity areas.
            String[] parts = path.split("/");
            JsonArray areas = new JsonArray();
            for (String kind : parts[3].equals("allVisualable") ? new String[]{"allVisualable"} : new String[]{"allVisualable", "findStoreHomeActivity"}) {
                String key = keyFor(documents.keySet(), "store/visual/management/" + kind + "/" + parts[4]);
                areas.addAll(key == null ? new JsonArray() : documents.get(key).getAsJsonArray().deepCopy());
            }
            List<JsonObject> products = new ArrayList<>();
            String labelId = url.queryParameter("labelId");
            for (JsonElement element : areas) {
                JsonObject area = element.getAsJsonObject();
                boolean wanted = parts[3].equals("allVisualable") || parts[5].equals(text(area.get("storeVisualManagementId")));
                // A reservation label area: the reservations of its labels (of the one asked for).
                for (JsonElement label : wanted && area.has("data") ? area.getAsJsonArray("data") : new JsonArray()) {
                    if (labelId == null || labelId.equals(text(label.getAsJsonObject().get("id")))) {
                        for (JsonElement id : label.getAsJsonObject().getAsJsonArray("reserveIds")) {
                            products.add(find(collectionAt("mall/reserves"), text(id)));
                        }
                    }
                }
                List<JsonObject> items = new ArrayList<>();
                for (JsonElement id : area.has("productIds") ? area.getAsJsonArray("productIds") : new JsonArray()) {
                    // An activity area names its products by id.
                    JsonObject item = new JsonObject();
                    item.add("productId", id);
                    items.add(item);
                }
                for (String field : new String[]{"items", "labels"}) {
                    for (JsonElement item : area.has(field) ? area.getAsJsonArray(field) : new JsonArray()) {
                        JsonObject entry = item.getAsJsonObject();
                        for (JsonElement labelItem : entry.has("storeLabelsAreaItemResultList") ? entry.getAsJsonArray("storeLabelsAreaItemResultList") : new JsonArray()) {
                            items.add(labelItem.getAsJsonObject());
                        }
                        if (entry.has("productId")) {
                            items.add(entry);
                        }
                    }
                }
                for (JsonObject item : items) {
                    JsonObject product = find(collectionAt("mallProducts"), text(item.get("productId")));
                    if (product != null) {
                        item.add("mallProduct", product.deepCopy());
                        if (wanted && !products.contains(product)) {
                            products.add(product);
                        }
                    }
                }
            }
            return ok(parts[3].equals("allVisualable") ? areas : page(products, url));
        }
        if (method.equals("GET") && path.matches("store/visual/management/findStoreHomeActivity/[^/]+")) {
            // A shop's activity areas; productIds (of an area or of a flash-sale period) become its products.
            String key = keyFor(documents.keySet(), path);
            JsonArray areas = key == null ? new JsonArray() : documents.get(key).getAsJsonArray().deepCopy();
            for (JsonElement area : areas) {
                List<JsonObject> holders = new ArrayList<>();
                holders.add(area.getAsJsonObject());
                for (JsonElement period : area.getAsJsonObject().has("panicPeriodList") ? area.getAsJsonObject().getAsJsonArray("panicPeriodList") : new JsonArray()) {
                    holders.add(period.getAsJsonObject());
                }
                for (JsonObject holder : holders) {
                    if (holder.has("productIds")) {
                        JsonArray products = new JsonArray();
                        for (JsonElement id : holder.remove("productIds").getAsJsonArray()) {
                            JsonObject product = find(collectionAt("mallProducts"), text(id));
                            if (product != null) {
                                products.add(product.deepCopy());
                            }
                        }
                        holder.add("products", products);
                    }
                }
            }
            return ok(areas);
        }
        if (method.equals("GET") && path.matches("mallCategory/findParentAndSecondary/[^/]+/client")) {
            // A shop's own categories: the first level, each with its second level as secondary.
            String mallId = path.split("/")[2];
            List<JsonObject> firsts = new ArrayList<>();
            for (JsonObject category : collectionAt("mallCategory")) {
                if (mallId.equals(text(category.get("mallId"))) && "-1".equals(text(category.get("parentId")))) {
                    JsonObject first = category.deepCopy();
                    JsonArray secondary = new JsonArray();
                    for (JsonObject child : collectionAt("mallCategory")) {
                        if (text(category.get("id")).equals(text(child.get("parentId")))) {
                            secondary.add(child.deepCopy());
                        }
                    }
                    first.add("secondary", secondary);
                    firsts.add(first);
                }
            }
            return ok(page(firsts, url));
        }
        if (method.equals("POST") && path.equals("pay/bill")) {
            // A bill to pay through a channel: stored, and answered with its id and what the
            // channel's app needs to pay it (the stand-in payment apps pay only when a test says so).
            JsonObject bill = body.getAsJsonObject();
            if (!bill.has("billNum") || !bill.has("channel") || !bill.has("totalFee")) {
                return error(400, "billNum, channel and totalFee are required");
            }
            JsonObject stored = insert(collections.computeIfAbsent("pay/bill", k -> new ArrayList<>()), bill, now);
            JsonObject answer = stored.deepCopy();
            String id = text(stored.get("objectId"));
            answer.addProperty("code", 0);
            answer.addProperty("id", id);
            answer.addProperty("ali_app", "out_trade_no=" + id + "&total_fee=" + text(bill.get("totalFee")));
            answer.addProperty("appid", "wx-" + id);
            answer.addProperty("partnerid", "partner-" + id);
            answer.addProperty("prepayid", "prepay-" + id);
            answer.addProperty("package", "Sign=WXPay");
            answer.addProperty("noncestr", id);
            answer.addProperty("timestamp", String.valueOf(now / 1000));
            answer.addProperty("sign", Integer.toHexString((id + now).hashCode()));
            answer.addProperty("mallbookPayCode", "mallbook-" + id);
            answer.addProperty("tn", "tn-" + id);
            answer.addProperty("approvalUrl", "https://www.paypal.com/checkoutnow?token=" + id);
            return ok(answer);
        }
        if (method.equals("POST") && path.equals("pay/notify")) {
            // A channel's server tells of a bill paid (the id it was given for it): the bill is
            // marked paid, once, and what it pays for is done by its orderType.
            JsonObject bill = find(collections.computeIfAbsent("pay/bill", k -> new ArrayList<>()), String.valueOf(text(body.getAsJsonObject().get("id"))));
            if (bill == null) {
                return error(404, "no bill " + text(body.getAsJsonObject().get("id")));
            }
            if (!bill.has("paidAt")) {
                bill.addProperty("paidAt", now);
                applyBill(bill, now);
            }
            return ok(bill);
        }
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
        if (method.equals("GET") && path.matches("(mall/)?cashier/findByMemId")) {
            // A member's cashier-desk bills, or his payments to shops under mall/ (the where clause
            // names him by memId, or the memId parameter: his id or his session token).
            String store = path.startsWith("mall/") ? "mall/cashier" : "cashier";
            List<JsonObject> bills = collectionAt(store);
            String memId = url.queryParameter("memId");
            memId = memId == null ? null : sessions.getOrDefault(memId, memId);
            if (memId != null) {
                bills = new ArrayList<>();
                for (JsonObject bill : collectionAt(store)) {
                    if (memId.equals(text(bill.get("memId")))) {
                        bills.add(bill);
                    }
                }
            }
            return ok(page(bills, url));
        }
        if (method.equals("GET") && path.equals("formset/client/getMySubmit")) {
            // The signed-in member's custom-form submissions (the form pages themselves are web pages).
            String memberId = sessionToken == null ? null : sessions.get(sessionToken);
            if (memberId == null) {
                return error(401, "sign in to see your forms");
            }
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject submit : collectionAt(path)) {
                if (memberId.equals(text(submit.get("memberId")))) {
                    mine.add(submit);
                }
            }
            return ok(page(mine, url));
        }
        if (method.equals("POST") && path.equals("cashier")) {
            return cashierOrder(body.getAsJsonObject(), now, "cashier");
        }
        if (method.equals("POST") && path.equals("mall/cashier/order")) {
            return cashierOrder(body.getAsJsonObject(), now, "mall/cashier");
        }
        if (method.equals("POST") && path.matches("(mall/)?cashier/cancel/[^/]+")) {
            // Only a bill still awaiting payment (status 1) can be cancelled (status 3).
            JsonObject bill = find(collectionAt(path.startsWith("mall/") ? "mall/cashier" : "cashier"), path.substring(path.lastIndexOf('/') + 1));
            if (bill == null || bill.get("status").getAsInt() != 1) {
                return error(400, "no bill awaiting payment: " + path);
            }
            bill.addProperty("status", 3);
            return ok(bill);
        }
        if (method.equals("GET") && path.matches("mems/[^/]+/integralAndProportion")) {
            // The member's points and how many points make one cent.
            JsonObject member = find(collectionAt("mems"), path.split("/")[1]);
            JsonObject answer = documents.get("integral/setting").getAsJsonObject().deepCopy();
            answer.add("integral", member == null ? null : member.get("integral"));
            return member == null ? error(404, "no member " + path.split("/")[1]) : ok(answer);
        }
        if (method.equals("POST") && path.matches("mems/[^/]+/integralExchange")) {
            // Points for balance (in cents) at the integral/setting proportion; no more points than the member holds.
            String memberId = path.split("/")[1];
            JsonObject member = find(collectionAt("mems"), memberId);
            long points = Long.parseLong(text(body.getAsJsonObject().get("integral")));
            long held = member == null || !member.has("integral") ? 0 : member.get("integral").getAsLong();
            if (member == null || points < 1 || points > held) {
                return error(400, "Not enough points");
            }
            // The daily limits of integral/exchangeSettings (empty or "0": none): points and times since midnight.
            java.util.Calendar midnight = startOfToday();
            long today = 0;
            int times = 0;
            for (JsonObject record : collectionAt("mems/" + memberId + "/integralRecords")) {
                if ("Exchanged for balance".equals(text(record.get("title"))) && record.get("createdAt").getAsLong() >= midnight.getTimeInMillis()) {
                    today -= record.get("integral").getAsLong();
                    times++;
                }
            }
            JsonObject limits = documents.get("integral/exchangeSettings").getAsJsonObject();
            long maxPoints = number(text(limits.get("maxExAmountsPerDay")), 0);
            int maxTimes = number(text(limits.get("maxExTimesPerDay")), 0);
            if (maxPoints > 0 && today + points > maxPoints || maxTimes > 0 && times >= maxTimes) {
                return error(400, maxTimes > 0 && times >= maxTimes ? "At most " + maxTimes + " exchanges a day" : "At most " + maxPoints + " points a day");
            }
            long cents = points / documents.get("integral/setting").getAsJsonObject().get("proportion").getAsLong();
            member.addProperty("integral", held - points);
            member.addProperty("balance", (member.has("balance") ? member.get("balance").getAsLong() : 0) + cents);
            balanceRecord(member, "03", cents, null, null, now);
            pointsRecord(memberId, "Exchanged for balance", -points, now);
            JsonObject answer = new JsonObject();
            answer.add("integral", member.get("integral"));
            answer.add("balance", member.get("balance"));
            return ok(answer);
        }
        if (method.equals("PUT") && (path.equals("offline/message/batchRead") || path.matches("offline/message/[^/]+/read"))) {
            // Marks messages read: all of the sources in the body's array, or the one named (read: true|false).
            boolean batch = path.endsWith("batchRead");
            String id = batch ? null : path.split("/")[2];
            boolean read = batch || Boolean.parseBoolean(text(body.getAsJsonObject().get("read")));
            int number = 0;
            for (JsonObject message : collectionAt("offline/message")) {
                boolean hit = batch ? body.getAsJsonArray().contains(message.get("source")) : id.equals(text(message.get("objectId")));
                if (hit && (!message.has("read") || message.get("read").getAsBoolean() != read)) {
                    message.addProperty("read", read);
                    number++;
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("number", number);
            return ok(answer);
        }
        if (method.equals("PUT") && path.startsWith("mall/exchange/code/exchange/")) {
            // Redeems an exchange code once, for the member of the session: he gets the voucher it names.
            JsonObject code = null;
            for (JsonObject record : collectionAt("mall/exchange/code")) {
                code = path.endsWith("/" + text(record.get("code"))) ? record : code;
            }
            if (code == null || code.has("usedBy")) {
                return error(400, code == null ? "No such exchange code" : "This code has been used");
            }
            String memberId = signedIn();
            JsonObject voucher = find(collectionAt("mallVoucher"), String.valueOf(text(code.get("voucherId"))));
            if (memberId == null || voucher == null) {
                return error(400, memberId == null ? "sign in to redeem a code" : "no voucher " + text(code.get("voucherId")));
            }
            code.addProperty("usedBy", memberId);
            JsonObject copy = voucher.deepCopy();
            copy.add("voucherId", voucher.get("objectId"));
            copy.addProperty("status", 0);
            insert(collections.computeIfAbsent("mems/" + memberId + "/vouchers", k -> new ArrayList<>()), copy, now);
            return ok(code);
        }
        if (method.equals("GET") && path.equals("giftCard/client")) {
            // The cards the member holds that may pay an order: those of giftCardIds when given, else the
            // usable ones (available=true, balance left) or the used-up ones.
            String ids = url.queryParameter("giftCardIds");
            boolean available = !"false".equals(url.queryParameter("available"));
            List<JsonObject> cards = new ArrayList<>();
            for (JsonObject card : heldCards()) {
                long balance = card.has("balance") ? card.get("balance").getAsLong() : 0;
                boolean listed = ids != null && !ids.isEmpty() ? ("," + ids + ",").contains("," + text(card.get("id")) + ",") : available == (balance > 0);
                if (listed) {
                    cards.add(card);
                }
            }
            return ok(page(cards, url));
        }
        if (method.equals("GET") && path.equals("giftCard/list/client")) {
            // The shopping cards the member holds: requestType 3 usable (balance left, not expired), 4 used up,
            // 5 expired (expireAt passed with balance left).
            String type = url.queryParameter("requestType");
            List<JsonObject> cards = new ArrayList<>();
            for (JsonObject card : heldCards()) {
                long balance = card.has("balance") ? card.get("balance").getAsLong() : 0;
                boolean expired = card.has("expireAt") && card.get("expireAt").getAsLong() < now;
                int kind = balance == 0 ? 4 : expired ? 5 : 3;
                if (String.valueOf(kind).equals(type)) {
                    cards.add(card);
                }
            }
            return ok(page(cards, url));
        }
        if (method.equals("PUT") && path.equals("giftCard/building/client")) {
            // Binds a card sold on paper by its password: it moves from giftCard/unbound to the cards held, the member's.
            JsonObject card = null;
            for (JsonObject record : collectionAt("giftCard/unbound")) {
                card = record.has("cardPwd") && record.get("cardPwd").equals(body.getAsJsonObject().get("cardPwd")) ? record : card;
            }
            if (card == null || signedIn() == null) {
                return error(400, card == null ? "No card with this password" : "sign in to bind a card");
            }
            collectionAt("giftCard/unbound").remove(card);
            JsonObject held = card.deepCopy();
            held.remove("cardPwd");
            held.addProperty("memberId", signedIn());
            collectionAt("giftCard/client").add(held);
            return ok(held);
        }
        if (method.equals("POST") && path.equals("mall/sale/createSaleService")) {
            // An after-sale application on an item of one of the member's orders: stored in
            // mall/sale/service, waiting (applyProgress 1), with the item's product as productInfo.
            JsonObject apply = body.getAsJsonObject();
            String memberId = text(apply.get("memberId"));
            JsonObject order = memberId == null || !apply.has("orderId") ? null : find(collectionAt("mems/" + memberId + "/mallOrders"), text(apply.get("orderId")));
            if (order == null) {
                return error(400, "no such order of the member");
            }
            JsonObject item = order.getAsJsonArray("items").get(0).getAsJsonObject();
            for (JsonElement row : order.getAsJsonArray("items")) {
                item = apply.has("itemId") && text(apply.get("itemId")).equals(text(row.getAsJsonObject().get("id"))) ? row.getAsJsonObject() : item;
            }
            apply.addProperty("memberId", memberId);
            apply.addProperty("orderId", text(order.get("objectId")));
            apply.addProperty("itemId", item.get("id").getAsInt());
            apply.addProperty("applyProgress", 1);
            apply.add("productInfo", item.deepCopy());
            JsonObject stored = insert(collectionAt("mall/sale/service"), apply, now);
            stored.addProperty("applyNumber", "AS" + text(stored.get("objectId")));
            return ok(stored);
        }
        if (method.equals("POST") && path.matches("mems/[^/]+/withdrawals")) {
            // A withdrawal moves the amount (cents) from the balance to the frozen balance until it
            // is paid out, and is recorded (useType 02) with its first audit step: waiting.
            JsonObject member = find(collectionAt("mems"), path.split("/")[1]);
            JsonObject ask = body.getAsJsonObject();
            long amount = ask.has("amount") ? Long.parseLong(text(ask.get("amount"))) : 0;
            long balance = member == null || !member.has("balance") ? 0 : member.get("balance").getAsLong();
            if (member == null || amount < 1 || amount > balance || !ask.has("account") || !ask.has("applyType")) {
                return error(400, "The amount is above the balance, or no account was given");
            }
            long frozen = member.has("memberFreezeBalance") ? member.get("memberFreezeBalance").getAsLong() : 0;
            member.addProperty("balance", balance - amount);
            member.addProperty("memberFreezeBalance", frozen + amount);
            JsonObject step = new JsonObject();
            step.addProperty("type", 1);
            step.add("applyType", ask.get("applyType"));
            java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US);
            iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            step.addProperty("createdAt", iso.format(new java.util.Date(now)));
            JsonObject record = new JsonObject();
            record.addProperty("useType", "02");
            record.addProperty("useBalance", amount);
            record.addProperty("surplusBalance", balance - amount);
            record.addProperty("accountOrderNumber", "W" + now);
            record.add("amaMemberAuditCash", new JsonArray());
            record.getAsJsonArray("amaMemberAuditCash").add(step);
            return ok(insert(collectionAt(path.replace("/withdrawals", "/balanceRecords")), record, now));
        }
        if (method.equals("GET") && path.matches("mems/[^/]+") && find(collectionAt("mems"), path.split("/")[1]) != null) {
            return ok(withBankNum(find(collectionAt("mems"), path.split("/")[1])));
        }
        if (method.equals("GET") && path.matches("mems/[^/]+/region/income")) {
            // The regional agent's income and completed orders (status 4) of today, this month and
            // in all, from his region's orders, of one district unless zoneCode is 0.
            String zone = url.queryParameter("zoneCode");
            java.util.Calendar day = startOfToday();
            long today = day.getTimeInMillis();
            day.set(java.util.Calendar.DAY_OF_MONTH, 1);
            long month = day.getTimeInMillis();
            long[] income = new long[3];
            int[] orders = new int[3];
            for (JsonObject order : collectionAt(path.replace("/income", "/orders"))) {
                if (zone != null && !zone.equals("0") && !zone.equals(text(order.get("zoneCode")))) {
                    continue;
                }
                long at = order.get("createdAt").getAsLong();
                boolean done = order.has("status") && order.get("status").getAsInt() == 4;
                for (int i = 0; i < 3; i++) {
                    if (at >= (i == 0 ? today : i == 1 ? month : 0)) {
                        income[i] += order.has("income") ? order.get("income").getAsLong() : 0;
                        orders[i] += done ? 1 : 0;
                    }
                }
            }
            JsonObject answer = new JsonObject();
            String[] names = {"today", "month", "total"};
            for (int i = 0; i < 3; i++) {
                answer.addProperty(names[i] + "Income", income[i]);
                answer.addProperty(names[i] + "OrderCount", orders[i]);
            }
            return ok(answer);
        }
        if (method.equals("GET") && path.matches("mems/[^/]+/community/report")) {
            // The community leader's income, sales and orders of today, yesterday, this month and
            // last month, from his order reports; and those of the leaders under him (superiorLeaderId).
            String leader = path.split("/")[1];
            java.util.Calendar day = startOfToday();
            long today = day.getTimeInMillis();
            day.set(java.util.Calendar.DAY_OF_MONTH, 1);
            long month = day.getTimeInMillis();
            day.add(java.util.Calendar.MONTH, -1);
            // From and until of today, yesterday, this month, last month.
            long[][] spans = {{today, Long.MAX_VALUE}, {today - 86400000L, today}, {month, Long.MAX_VALUE}, {day.getTimeInMillis(), month}};
            long[][] sums = new long[4][3];
            for (JsonObject report : collectionAt("mems/" + leader + "/community/orderReports")) {
                long at = (report.has("orderCreatedAt") ? report.get("orderCreatedAt") : report.get("createdAt")).getAsLong();
                for (int i = 0; i < 4; i++) {
                    if (at >= spans[i][0] && at < spans[i][1]) {
                        sums[i][0] += report.has("income") ? report.get("income").getAsLong() : 0;
                        sums[i][1] += report.has("billMoney") ? report.get("billMoney").getAsLong() : 0;
                        sums[i][2]++;
                    }
                }
            }
            JsonObject answer = new JsonObject();
            String[][] names = {{"todayIncome", "todaySale", "todayOrderCount"}, {"yesterdayIncome", "yesterdaySale", "yesterdayCount"},
                    {"thisMonthIncome", "thisMonthSale", "thisMonthOrderCount"}, {"lastMonthIncome", "lastMonthSale", "lastMonthOrderCount"}};
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 3; j++) {
                    answer.addProperty(names[i][j], sums[i][j]);
                }
            }
            JsonArray next = new JsonArray();
            for (JsonObject member : collectionAt("mems")) {
                if (leader.equals(text(member.get("superiorLeaderId")))) {
                    JsonObject row = new JsonObject();
                    row.add("nickName", member.get("nickName"));
                    row.add("icon", member.get("icon"));
                    long[] total = new long[3];
                    for (JsonObject report : collectionAt("mems/" + text(member.get("id")) + "/community/orderReports")) {
                        total[0] += report.has("billMoney") ? report.get("billMoney").getAsLong() : 0;
                        total[1] += report.has("income") ? report.get("income").getAsLong() : 0;
                        total[2]++;
                    }
                    row.addProperty("sale", total[0]);
                    row.addProperty("totalIncome", total[1]);
                    row.addProperty("orderCount", total[2]);
                    next.add(row);
                }
            }
            answer.add("nextLeaderDataList", next);
            return ok(answer);
        }
        MockResponse signIn = signIn(method, path, body.isJsonObject() ? body.getAsJsonObject() : new JsonObject(), now);
        if (signIn != null) {
            return signIn;
        }

        if (method.equals("GET") && path.matches("mall/client/[^/]+")) {
            // One mall's record (shop page, support's platformCustomSwitch).
            JsonObject mall = find(collectionAt("malls"), path.substring(path.lastIndexOf('/') + 1));
            return mall == null ? error(404, "no " + path) : ok(mall);
        }
        if (method.equals("GET") && path.matches("help/(mall_)?cu_service_new")) {
            // Customer-service agents with the hotline: the platform's, or the phone of the mall in where.
            JsonObject answer = page(collectionAt(path), url);
            JsonElement hotline = documents.get("help/hotline").getAsJsonObject().get("phoneNumber");
            if (path.startsWith("help/mall_")) {
                String where = url.queryParameter("where");
                JsonElement mallId = where == null ? null : JsonParser.parseString(where).getAsJsonObject().get("mallId");
                JsonObject mall = mallId == null ? null : find(collectionAt("malls"), text(mallId));
                hotline = mall == null ? null : mall.get("servicePhone");
            }
            answer.add("phoneNumber", hotline);
            return ok(answer);
        }
        if (method.equals("GET") && path.matches("mems/[^/]+/queryForOther")) {
            // Other members, found by the where clause of the asker (IM people search).
            return ok(page(collectionAt("mems"), url));
        }
        if (path.startsWith("post/board/attention/")) {
            // Following a forum board: GET tells whether the member follows it, PUT follows and
            // DELETE unfollows; the board's followNum counts its followers.
            String member = url.queryParameter("memberId");
            JsonObject board = find(collectionAt("post/board"), path.substring(path.lastIndexOf('/') + 1));
            if (member == null || member.isEmpty() || board == null) {
                return error(400, "no member or no board");
            }
            List<JsonObject> follows = collectionAt("post/board/attention");
            JsonObject where = new JsonObject();
            where.addProperty("boardId", text(board.get("objectId")));
            where.addProperty("memberId", member);
            JsonObject follow = null;
            for (JsonObject record : follows) {
                follow = matches(record, where) ? record : follow;
            }
            JsonObject answer = new JsonObject();
            if (method.equals("GET")) {
                answer.addProperty("isAttentionBoard", follow != null);
                return ok(answer);
            }
            if (method.equals("PUT") && follow == null) {
                insert(follows, where, now);
            } else if (method.equals("DELETE") && follow != null) {
                follows.remove(follow);
            }
            board.addProperty("followNum", board.get("followNum").getAsInt() + (method.equals("PUT") ? (follow == null ? 1 : 0) : (follow != null ? -1 : 0)));
            answer.addProperty(method.equals("PUT") ? "attention" : "unAttention", "success");
            return ok(answer);
        }
        if (method.equals("GET") && path.startsWith("post/canPost/")) {
            // A member may post when his level reaches the forum's post/setting postMinLevel.
            JsonObject member = find(collectionAt("mems"), path.substring(path.lastIndexOf('/') + 1));
            int level = member == null || !member.has("levelId") ? 0 : member.get("levelId").getAsInt();
            JsonObject answer = new JsonObject();
            answer.addProperty("canPost", level >= documents.get("post/setting").getAsJsonObject().get("postMinLevel").getAsInt());
            return ok(answer);
        }
        if (method.equals("POST") && path.equals("posts")) {
            // A new post also counts in its board's postNum.
            JsonObject board = find(collectionAt("post/board"), text(body.getAsJsonObject().get("boardId")));
            if (board == null) {
                return error(400, "no board " + body.getAsJsonObject().get("boardId"));
            }
            board.addProperty("postNum", board.get("postNum").getAsInt() + 1);
            return ok(insert(collectionAt("posts"), body.getAsJsonObject(), now));
        }
        if (method.equals("GET") && path.equals("hermes/circles")) {
            // The moments feed: the Hermes posts, newest first, each with its author's name and
            // picture from the members.
            HttpUrl ordered = url.newBuilder().setQueryParameter("order", "-createdAt").build();
            JsonObject answer = page(collectionAt("hermes/shuoshuo"), ordered);
            for (JsonElement item : answer.getAsJsonArray("results")) {
                JsonObject member = find(collectionAt("mems"), text(item.getAsJsonObject().get("userId")));
                JsonObject user = new JsonObject();
                user.addProperty("id", text(item.getAsJsonObject().get("userId")));
                if (member != null) {
                    user.add("nickName", member.get("nickName"));
                    user.add("icon", member.get("icon"));
                }
                item.getAsJsonObject().add("user", user);
            }
            return ok(answer);
        }
        if (method.equals("GET") && path.matches("hermes/circles/[^/]+")) {
            // One moment with its author, likes and comments, names as the viewer (userId) knows them.
            JsonObject moment = find(collectionAt("hermes/shuoshuo"), path.substring(path.lastIndexOf('/') + 1));
            if (moment == null) {
                return ok(new JsonObject());
            }
            String viewer = url.queryParameter("userId");
            JsonObject answer = moment.deepCopy();
            answer.add("user", hermesUser(text(moment.get("userId")), viewer));
            JsonArray zans = new JsonArray();
            JsonArray comments = new JsonArray();
            for (JsonObject comment : collectionAt("hermes/comments")) {
                if (text(moment.get("objectId")).equals(text(comment.get("shuoId")))) {
                    JsonObject item = withHermesUsers(comment.deepCopy(), viewer);
                    (comment.has("zan") && comment.get("zan").getAsBoolean() ? zans : comments).add(item);
                }
            }
            answer.add("zans", zans);
            answer.add("comments", comments);
            return ok(answer);
        }
        if (method.equals("DELETE") && path.matches("hermes/shuoshuo/[^/]+")) {
            // A moment is deleted by its author (userId) only.
            JsonObject moment = find(collectionAt("hermes/shuoshuo"), path.substring(path.lastIndexOf('/') + 1));
            if (moment == null || !text(moment.get("userId")).equals(url.queryParameter("userId"))) {
                return error(moment == null ? 404 : 403, moment == null ? "no " + path : "only its author deletes a moment");
            }
            collectionAt("hermes/shuoshuo").remove(moment);
            JsonObject answer = new JsonObject();
            answer.addProperty("number", 1);
            return ok(answer);
        }
        if (method.equals("GET") && (path.equals("hermes/comments") || path.equals("hermes/relations"))) {
            // Comments with their writer, addressee and the moment's author; relations with the
            // member followed (and the remark name given him).
            JsonObject answer = page(collectionAt(path), url);
            for (JsonElement item : answer.getAsJsonArray("results")) {
                JsonObject record = item.getAsJsonObject();
                if (path.equals("hermes/comments")) {
                    withHermesUsers(record, text(record.get("hostUserId")));
                } else {
                    record.add("followerUser", hermesUser(text(record.get("followerId")), text(record.get("userId"))));
                }
            }
            return ok(answer);
        }
        if (path.matches("hermes/relation/[^/]+/[^/]+")) {
            // A member's relation to another: PUT merges into it (making it when there is none), DELETE ends it.
            String[] parts = path.split("/");
            JsonObject where = new JsonObject();
            where.addProperty("userId", parts[2]);
            where.addProperty("followerId", parts[3]);
            List<JsonObject> relations = collectionAt("hermes/relations");
            JsonObject relation = null;
            for (JsonObject record : relations) {
                relation = matches(record, where) ? record : relation;
            }
            if (method.equals("DELETE")) {
                if (relation == null) {
                    return error(404, "no relation " + path);
                }
                relations.remove(relation);
                return ok(relation);
            }
            if (relation == null) {
                relation = insert(relations, where, now);
            }
            merge(relation, body.getAsJsonObject());
            return ok(relation);
        }
        if (method.equals("GET") && path.equals("feed/post/list")) {
            // Posts to swipe through, newest first, from the post postId on: type 1 those without
            // videos, 2 those with; of authorId and subjectId when given.
            JsonObject where = new JsonObject();
            for (String field : new String[]{"authorId", "subjectId"}) {
                if (url.queryParameter(field) != null) {
                    where.addProperty(field, url.queryParameter(field));
                }
            }
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject post : collectionAt("feed/post")) {
                boolean video = post.has("videos") && post.getAsJsonArray("videos").size() > 0;
                if (matches(post, where) && video == "2".equals(url.queryParameter("type"))) {
                    posts.add(post);
                }
            }
            posts.sort((a, b) -> Long.compare(b.get("createdAt").getAsLong(), a.get("createdAt").getAsLong()));
            int from = 0;
            for (int i = 0; i < posts.size(); i++) {
                from = posts.get(i).get("objectId").getAsString().equals(url.queryParameter("postId")) ? i : from;
            }
            return ok(page(posts.subList(from, posts.size()), url));
        }
        if (method.equals("GET") && path.equals("feed/post/favor")) {
            // The posts the signed-in member marked as favourites.
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject record : collectionAt("feed/favor")) {
                JsonObject post = find(collectionAt("feed/post"), text(record.get("postId")));
                if (post != null && text(record.get("memberId")).equals(signedIn())) {
                    posts.add(post);
                }
            }
            return ok(page(posts, url));
        }
        if (path.matches("feed/post/[^/]+/(detail|like|favor|comments)")) {
            // A feed post's detail (its counts, the signed-in member's like and favorite, its newest
            // comments each with its first replies), and the member's likes, favorites and comments.
            String postId = path.split("/")[2];
            String mark = path.split("/")[3];
            JsonObject post = find(collectionAt("feed/post"), postId);
            String member = signedIn();
            if (post == null) {
                return error(404, "no post " + postId);
            }
            JsonObject mine = new JsonObject();
            mine.addProperty("postId", postId);
            if (mark.equals("detail")) {
                JsonObject detail = post.deepCopy();
                for (String kind : new String[]{"like", "favor"}) {
                    int count = 0;
                    boolean marked = false;
                    for (JsonObject record : collectionAt("feed/" + kind)) {
                        if (matches(record, mine)) {
                            count++;
                            marked |= text(record.get("memberId")).equals(member);
                        }
                    }
                    detail.addProperty(kind.equals("like") ? "likeCount" : "favoriteCount", count);
                    detail.addProperty(kind.equals("like") ? "like" : "favorite", marked);
                }
                List<JsonObject> comments = new ArrayList<>();
                for (JsonObject comment : collectionAt("feed/comment")) {
                    if (matches(comment, mine)) {
                        comments.add(comment);
                    }
                }
                JsonArray top = new JsonArray();
                for (int i = comments.size() - 1; i >= 0 && top.size() < Integer.parseInt(url.queryParameter("commentLimit")); i--) {
                    if (comments.get(i).get("commentId") == null) {
                        JsonObject comment = comments.get(i).deepCopy();
                        JsonArray replys = new JsonArray();
                        for (JsonObject reply : comments) {
                            if (comment.get("objectId").equals(reply.get("commentId")) && replys.size() < Integer.parseInt(url.queryParameter("replyLimit"))) {
                                replys.add(reply);
                            }
                        }
                        comment.add("replys", replys);
                        comment.addProperty("replyCount", replys.size());
                        top.add(comment);
                    }
                }
                detail.add("comments", top);
                detail.addProperty("commentCount", comments.size());
                return ok(detail);
            }
            if (mark.equals("comments") && method.equals("GET")) {
                // A page of the post's comments (order, skip, limit), each with its first replies.
                List<JsonObject> top = new ArrayList<>();
                for (JsonObject comment : collectionAt("feed/comment")) {
                    if (matches(comment, mine) && comment.get("commentId") == null) {
                        JsonObject copy = comment.deepCopy();
                        JsonArray replys = new JsonArray();
                        for (JsonObject reply : collectionAt("feed/comment")) {
                            if (comment.get("objectId").equals(reply.get("commentId")) && replys.size() < Integer.parseInt(url.queryParameter("replyLimit"))) {
                                replys.add(reply);
                            }
                        }
                        copy.add("replys", replys);
                        copy.addProperty("replyCount", replys.size());
                        top.add(copy);
                    }
                }
                return ok(page(top, url));
            }
            if (member == null) {
                return error(401, "sign in first");
            }
            if (mark.equals("comments")) {
                JsonObject comment = body.getAsJsonObject();
                if (text(comment.get("content")) == null || text(comment.get("content")).trim().isEmpty()) {
                    if (!comment.has("images")) {
                        return error(400, "an empty comment");
                    }
                }
                JsonObject author = find(collectionAt("mems"), member);
                JsonObject replyTo = find(collectionAt("mems"), String.valueOf(text(comment.get("replyUserId"))));
                comment.addProperty("postId", postId);
                comment.addProperty("authorId", member);
                comment.add("nickName", author == null ? null : author.get("nickName"));
                comment.add("replyNickName", replyTo == null ? null : replyTo.get("nickName"));
                comment.addProperty("auditStatus", 0);
                JsonObject answer = insert(collectionAt("feed/comment"), comment, now).deepCopy();
                answer.add("replys", new JsonArray());
                return ok(answer);
            }
            mine.addProperty("memberId", member);
            List<JsonObject> marks = collectionAt("feed/" + mark);
            JsonObject found = null;
            for (JsonObject record : marks) {
                found = matches(record, mine) ? record : found;
            }
            if (method.equals("DELETE")) {
                marks.remove(found);
            } else if (found == null) {
                insert(marks, mine, now);
            }
            return ok(mine);
        }
        if (method.equals("POST") && path.equals("feed/post")) {
            // A new feed post carries its author's name for the lists.
            JsonObject post = body.getAsJsonObject();
            JsonObject author = find(collectionAt("mems"), String.valueOf(text(post.get("authorId"))));
            if (author != null) {
                post.add("nickName", author.get("nickName"));
            }
            return ok(insert(collectionAt(path), post, now));
        }
        if (method.equals("GET") && path.matches("feed/post/follow/[^/]+")) {
            // The feed posts of the members a member follows (his Hermes relations).
            JsonArray followed = new JsonArray();
            for (JsonObject relation : collectionAt("hermes/relations")) {
                if (path.substring(path.lastIndexOf('/') + 1).equals(text(relation.get("userId")))) {
                    followed.add(relation.get("followerId"));
                }
            }
            JsonObject in = new JsonObject();
            in.add("$in", followed);
            JsonObject where = new JsonObject();
            where.add("authorId", in);
            HttpUrl query = url.newBuilder().setQueryParameter("where", where.toString()).setQueryParameter("order", "-createdAt").build();
            return ok(page(collectionAt("feed/post"), query));
        }
        if (method.equals("GET") && path.equals("feed/post/nearby")) {
            // Feed posts made within 10 km of latitude/longitude, nearest first.
            final double lat = Double.parseDouble(url.queryParameter("latitude"));
            final double lng = Double.parseDouble(url.queryParameter("longitude"));
            List<JsonObject> near = new ArrayList<>();
            final Map<JsonObject, Double> km = new java.util.HashMap<>();
            for (JsonObject post : collectionAt("feed/post")) {
                JsonObject at = post.has("position") && post.get("position").isJsonObject() ? post.getAsJsonObject("position") : null;
                if (at != null) {
                    double dLat = Math.toRadians(at.get("latitude").getAsDouble() - lat);
                    double dLng = Math.toRadians(at.get("longitude").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
                    km.put(post, 6371 * Math.sqrt(dLat * dLat + dLng * dLng));
                    if (km.get(post) <= 10) {
                        near.add(post);
                    }
                }
            }
            Collections.sort(near, (a, b) -> Double.compare(km.get(a), km.get(b)));
            return ok(page(near, url));
        }
        if (method.equals("PUT") && path.startsWith("qiniu/files/")) {
            // An uploaded file: its bytes are kept, the answer is the address it is served from.
            String name = path.substring("qiniu/files/".length());
            JsonObject file = new JsonObject();
            file.addProperty("name", name);
            file.add("size", body);
            file.addProperty("url", "http://" + host + "/files/" + now + "_" + name);
            uploads.put(now + "_" + name, upload);
            collectionAt("qiniu/files").add(file);
            return ok(file);
        }
        if (method.equals("GET") && path.startsWith("files/") && keyFor(documents.keySet(), path) == null) {
            // A file: an uploaded one as it was sent, else a picture of one solid colour (picked by its name).
            byte[] bytes = uploads.get(path.substring("files/".length()));
            if (bytes == null && !path.matches(".*\\.(png|jpe?g|gif|webp)")) {
                return error(404, "no " + path);
            }
            return new MockResponse().setHeader("Content-Type", bytes != null ? "application/octet-stream" : "image/png")
                    .setBody(new okio.Buffer().write(bytes != null ? bytes : placeholder(path.hashCode() & 0xFFFFFF)));
        }
        if (path.equals("cmsType/mine")) {
            // A member's article categories: PUT keeps his choice and order, GET answers those
            // in his order and the others as recommendations (with nothing kept, all are his).
            String member = url.queryParameter("memberId");
            if (member == null || member.isEmpty()) {
                return error(400, "sign in to keep your categories");
            }
            String key = "cmsType/mine/" + member;
            if (method.equals("PUT")) {
                documents.put(key, body);
                return ok(body);
            }
            JsonElement saved = documents.containsKey(key) ? documents.get(key).getAsJsonObject().get("myCategories") : null;
            boolean chosen = saved != null && saved.isJsonArray();
            List<JsonObject> types = collectionAt("cmsType");
            JsonArray mine = new JsonArray();
            JsonArray others = new JsonArray();
            if (chosen) {
                for (JsonElement id : saved.getAsJsonArray()) {
                    JsonObject type = find(types, id.getAsString());
                    if (type != null) {
                        mine.add(type.deepCopy());
                    }
                }
            }
            for (JsonObject type : types) {
                if (!mine.contains(type)) {
                    (chosen ? others : mine).add(type.deepCopy());
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("myCategories", mine);
            answer.add("recommendCategories", others);
            answer.addProperty("showIndex", false);
            return ok(answer);
        }
        if (method.equals("GET") && path.matches("mallCategory/(mall|platform)/\\d+/simpleProducts/client|mallProducts/client")) {
            // Mall products, of a category and its sub-categories when the path names one, with
            // any of the tags in tagNames; then where, order and paging as usual.
            List<String> categories = new ArrayList<>();
            if (path.startsWith("mallCategory/")) {
                categories.add(path.split("/")[2]);
                for (int i = 0; i < categories.size(); i++) {
                    for (JsonObject category : collectionAt("mallCategory")) {
                        if (categories.get(i).equals(text(category.get("parentId")))) {
                            categories.add(text(category.get("id")));
                        }
                    }
                }
            }
            String tagNames = url.queryParameter("tagNames");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject product : collectionAt("mallProducts")) {
                boolean tagged = tagNames == null || tagNames.isEmpty();
                for (String tag : tagged ? new String[0] : tagNames.split(",")) {
                    tagged |= same(product.get("tags"), new com.google.gson.JsonPrimitive(tag));
                }
                if (tagged && (categories.isEmpty() || categories.contains(text(product.get("categoryId"))))) {
                    rows.add(product);
                }
            }
            return ok(page(rows, url));
        }
        MockResponse settle = shopApplies(method, path, body, now);
        if (settle != null) {
            return settle;
        }
        MockResponse shop = shopHome(method, path, body, url, now);
        if (shop != null) {
            return shop;
        }
        MockResponse productPage = productPage(method, path, url);
        if (productPage != null) {
            return productPage;
        }
        MockResponse order = orders(method, path, body, now, url);
        if (order != null) {
            return order;
        }
        MockResponse action = orderActions(method, path, body, now, url);
        if (action != null) {
            return action;
        }
        MockResponse reserve = reserves(method, path, body, now, url);
        if (reserve != null) {
            return reserve;
        }
        if (method.equals("GET") && path.matches("mall/reserves/comment/client/[^/]+/listType/\\d+")) {
            // The reviews of one reservation item: all (listType 0) or those of one type; also both
            // reviews of a booking posted together (its item's and its staff member's).
            String[] parts = path.split("/");
            List<JsonObject> reviews = new ArrayList<>(collectionAt("mall/reserves/comment/client"));
            for (JsonObject both : collectionAt("mall/reserves/comment/client/orderComment")) {
                for (String kind : new String[]{"reserveComment", "serverComment"}) {
                    JsonObject review = both.getAsJsonObject(kind).deepCopy();
                    for (String field : new String[]{"reserveId", "billNum", "anonymous", "createdAt"}) {
                        review.add(field, both.get(field));
                    }
                    reviews.add(review);
                }
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject review : reviews) {
                boolean typed = parts[6].equals("0") || parts[6].equals(text(review.get("type")));
                if (parts[4].equals(text(review.get("reserveId"))) && typed) {
                    rows.add(review);
                }
            }
            return ok(page(rows, url));
        }
        if (method.equals("POST") && path.equals("mall/reserves/comment/client") && body.isJsonArray()) {
            // Reviews of booked items (a list): each stored, like the ones posted with a staff review.
            for (JsonElement review : body.getAsJsonArray()) {
                insert(collectionAt(path), review.getAsJsonObject(), now);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("number", body.getAsJsonArray().size());
            return ok(answer);
        }
        MockResponse community = communityOrders(method, path, now, url);
        if (community != null) {
            return community;
        }
        if (method.equals("GET") && path.matches("mall/(client|findForHomeByDistance|findForHomeByPopular|homePage/client/index/home_mall)")) {
            // The shops (of one shop category when parentCategoryId is given), each with its
            // distance in km from latitude/longitude: nearest first, or highest score first for
            // the popular list (sortType 1 or 2 for the home page's shop area); then where, order
            // and paging as usual.
            double lat = Double.parseDouble(url.queryParameter("latitude") == null ? "0" : url.queryParameter("latitude"));
            double lng = Double.parseDouble(url.queryParameter("longitude") == null ? "0" : url.queryParameter("longitude"));
            String category = url.queryParameter("parentCategoryId");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject mall : collectionAt("malls")) {
                if (category == null || category.isEmpty() || same(mall.get("categoryIds"), new com.google.gson.JsonPrimitive(category))) {
                    JsonObject row = mall.deepCopy();
                    if (row.has("latitude") && row.has("longitude") && (lat != 0 || lng != 0)) {
                        double dLat = Math.toRadians(row.get("latitude").getAsDouble() - lat);
                        double dLng = Math.toRadians(row.get("longitude").getAsDouble() - lng);
                        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                                * Math.cos(Math.toRadians(row.get("latitude").getAsDouble())) * Math.pow(Math.sin(dLng / 2), 2);
                        row.addProperty("distance", Math.round(12742 * Math.asin(Math.sqrt(a)) * 10) / 10.0);
                    }
                    rows.add(row);
                }
            }
            String sortType = path.endsWith("home_mall") ? url.queryParameter("sortType") : null;
            final String key = path.endsWith("ByDistance") || "1".equals(sortType) ? "distance"
                    : path.endsWith("ByPopular") || "2".equals(sortType) ? "score" : null;
            if (key != null) {
                Collections.sort(rows, (a, b) -> key.equals("score") ? compare(b.get(key), a.get(key)) : compare(a.get(key), b.get(key)));
            }
            if (path.endsWith("home_mall")) {
                // The home page's shop area: the shops as its items.
                JsonObject area = new JsonObject();
                area.addProperty("recommendArea", "home_mall");
                area.add("items", page(rows, url).get("results"));
                return ok(area);
            }
            return ok(page(rows, url));
        }
        if (method.equals("GET") && path.equals("mall/homePage/client/index") && document(path) != null) {
            // The platform home page; its flash-sale area (panicResults) holds the products of the
            // platform flash-sale periods running now (those listing the period in panicPeriodIds).
            JsonObject home = document(path).getAsJsonObject();
            if (home.has("panicResults")) {
                JsonArray products = new JsonArray();
                for (JsonObject period : collectionAt("mallProduct/panicPeriod/findForClient")) {
                    for (JsonObject product : collectionAt("mallProducts")) {
                        if (period.get("start").getAsLong() <= now && now < period.get("end").getAsLong() && same(product.get("panicPeriodIds"), period.get("id"))) {
                            products.add(product.deepCopy());
                        }
                    }
                }
                home.getAsJsonObject("panicResults").add("products", products);
            }
            return ok(home);
        }
        if (method.equals("GET") && path.startsWith("mall/homePage/client/findHomeAreaAndProductByHomeArea/")) {
            // A home page area with one page of its products (productSkip, productLimit): the
            // products listed under that area in their homeAreas, or every product for home_bottom.
            String area = path.substring(path.lastIndexOf('/') + 1);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject product : collectionAt("mallProducts")) {
                if (area.equals("home_bottom") || same(product.get("homeAreas"), new com.google.gson.JsonPrimitive(area))) {
                    rows.add(product);
                }
            }
            int skip = Math.max(0, number(url.queryParameter("productSkip"), 0));
            int limit = number(url.queryParameter("productLimit"), rows.size());
            JsonArray products = new JsonArray();
            for (int i = skip; i < rows.size() && i < skip + limit; i++) {
                products.add(rows.get(i).deepCopy());
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("recommendArea", area);
            answer.addProperty("productCount", rows.size());
            answer.add("products", products);
            return ok(answer);
        }
        if (method.equals("GET") && path.matches("mallCategory/platform|mallPlatformCategory/getPlatformCategoryStyle4NewClient")) {
            // The top categories (parentId 0) by sort, each with how many sub-categories and
            // products it has, and (style 4) its sub-categories as children.
            List<JsonObject> categories = collectionAt("mallCategory");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject category : categories) {
                if (!"0".equals(text(category.get("parentId")))) {
                    continue;
                }
                JsonObject row = category.deepCopy();
                JsonArray children = new JsonArray();
                List<String> ids = new ArrayList<>(Collections.singletonList(text(category.get("id"))));
                for (JsonObject child : categories) {
                    if (ids.get(0).equals(text(child.get("parentId")))) {
                        children.add(child.deepCopy());
                        ids.add(text(child.get("id")));
                    }
                }
                int products = 0;
                for (JsonObject product : collectionAt("mallProducts")) {
                    products += ids.contains(text(product.get("categoryId"))) ? 1 : 0;
                }
                row.addProperty("secondaryCount", children.size());
                row.addProperty("childrenCount", children.size());
                row.addProperty("prodCount", products);
                if (path.startsWith("mallPlatformCategory/")) {
                    row.add("children", children);
                }
                rows.add(row);
            }
            rows.sort((a, b) -> compare(a.get("sort"), b.get("sort")));
            return ok(page(rows, url));
        }
        if (method.equals("GET") && path.startsWith("mallProduct/platformPanicPeriod/findProductMore/")) {
            // The products of a platform flash-sale period: those listing the period in panicPeriodIds.
            String period = path.split("/")[3];
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject product : collectionAt("mallProducts")) {
                if (same(product.get("panicPeriodIds"), new com.google.gson.JsonPrimitive(period))) {
                    rows.add(product);
                }
            }
            return ok(page(rows, url));
        }
        if (method.equals("GET") && path.startsWith("mall/homePage/client/labelsArea/product/")) {
            // A brand's products: those whose brandId is the brand's, paged as usual.
            String brand = path.substring(path.lastIndexOf('/') + 1);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject product : collectionAt("mallProducts")) {
                if (brand.equals(text(product.get("brandId")))) {
                    rows.add(product);
                }
            }
            return ok(page(rows, url));
        }
        if (method.equals("GET") && path.matches("mallCategory/\\d+/secondary")) {
            // A category's sub-categories (as product types) by sort, paged as usual.
            String id = path.split("/")[1];
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject child : collectionAt("mallCategory")) {
                if (id.equals(text(child.get("parentId")))) {
                    rows.add(child);
                }
            }
            rows.sort((a, b) -> compare(a.get("sort"), b.get("sort")));
            return ok(page(rows, url));
        }
        if (method.equals("GET") && path.matches("mallPlatformCategory/(platform/)?client/simple/[^/]+|mallCategory/\\d+")) {
            // One category with its sub-categories by sort, as children and as secondary.
            String id = path.substring(path.lastIndexOf('/') + 1);
            JsonObject category = find(collectionAt("mallCategory"), id);
            if (category == null) {
                return error(404, 404, "no such category");
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject child : collectionAt("mallCategory")) {
                if (id.equals(text(child.get("parentId")))) {
                    rows.add(child);
                }
            }
            rows.sort((a, b) -> compare(a.get("sort"), b.get("sort")));
            JsonArray children = new JsonArray();
            rows.forEach(row -> children.add(row.deepCopy()));
            JsonObject answer = category.deepCopy();
            answer.add("children", children);
            answer.add("secondary", children.deepCopy());
            return ok(answer);
        }
        if (method.equals("GET") && path.matches("mems/[^/]+/addresses") && url.queryParameter("keys") != null && !url.queryParameter("keys").isEmpty()) {
            // The address search: the member's addresses whose receiver, phone or street holds the keyword.
            String keys = url.queryParameter("keys");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject address : collectionAt(path)) {
                for (String field : new String[]{"name", "tel", "street", "streetNum"}) {
                    if (text(address.get(field)) != null && text(address.get(field)).contains(keys)) {
                        found.add(address);
                        break;
                    }
                }
            }
            return ok(page(found, url));
        }
        if (method.equals("POST") && path.matches("mems/[^/]+/addresses") || method.equals("DELETE") && path.matches("mems/[^/]+/addresses/[^/]+")) {
            // An address added or deleted; the member's addressIds name the addresses he has.
            String[] parts = path.split("/");
            List<JsonObject> addresses = collectionAt("mems/" + parts[1] + "/addresses");
            JsonObject address = parts.length > 3 ? find(addresses, parts[3]) : insert(addresses, body.getAsJsonObject(), now);
            if (address == null) {
                return error(404, "no " + path);
            }
            addresses.remove(parts.length > 3 ? address : null);
            JsonArray ids = new JsonArray();
            addresses.forEach(record -> ids.add(record.get("id")));
            JsonObject member = find(collectionAt("mems"), parts[1]);
            if (member != null) {
                member.add("addressIds", ids);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("number", 1);
            return ok(parts.length > 3 ? answer : address);
        }
        if (method.equals("GET") && path.endsWith(".zip") && keyFor(documents.keySet(), path) != null) {
            // A resource pack (the zipUrl of apps/custom/zipResource): the document's files, name to text, zipped.
            okio.Buffer zip = new okio.Buffer();
            try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip.outputStream())) {
                for (Map.Entry<String, JsonElement> file : documents.get(keyFor(documents.keySet(), path)).getAsJsonObject().entrySet()) {
                    out.putNextEntry(new java.util.zip.ZipEntry(file.getKey()));
                    out.write(file.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                return error(500, e.getMessage());
            }
            return new MockResponse().setHeader("Content-Type", "application/zip").setBody(zip);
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

    /**
     * Mall orders: the fee of fee items before ordering (mall/orders/calc_fee/{memberId}); an order
     * posted (normal, group, supply chain), stored in the member's mallOrders with its totals worked
     * out from the items sent at the stored product prices, less the shop's offers and the member's
     * vouchers it names (voucherId, then spent), plus the delivery fee and freight, its receiver from the
     * chosen address (a community order also names its member); a member level bought
     * (mems/purchaseLevel). The balance part is taken off the member's balance; an order whose
     * points-shop lines need more points than the member holds is refused.
     */
    private MockResponse orders(String method, String path, JsonElement body, long now, HttpUrl url) {
        if (method.equals("GET") && path.startsWith("mallProducts/findMemberPriceListByProductId/")) {
            // The member levels with the price each gives (every product has the levels' ratios).
            return ok(page(collectionAt("levels"), url));
        }
        if (method.equals("GET") && path.matches("levels/client/[^/]+")) {
            JsonObject level = find(collectionAt("levels"), path.substring(path.lastIndexOf('/') + 1));
            return level == null ? error(404, "no " + path) : ok(level);
        }
        if (!method.equals("POST")) {
            return null;
        }
        if (path.matches("mall/orders/calc_fee/[^/]+")) {
            // With balanceSwitch on, the member's balance pays what it can.
            JsonObject payer = find(collectionAt("mems"), path.substring(path.lastIndexOf('/') + 1));
            long balance = payer != null && payer.has("balance") ? payer.get("balance").getAsLong() : 0;
            JsonArray results = new JsonArray();
            long total = 0;
            long real = 0;
            for (JsonElement element : body.getAsJsonArray()) {
                JsonObject request = element.getAsJsonObject();
                long price = itemsTotal(request.getAsJsonArray("items"));
                String member = path.substring(path.lastIndexOf('/') + 1);
                // Less the shop's offers and, for a pre-sale, the deposit's deduction; plus the delivery fee and freight.
                JsonObject presell = request.has("presellType") && request.get("presellType").getAsInt() == 2 ? presellOf(request.getAsJsonArray("items")) : null;
                long deduction = presell == null ? 0 : presell.get(presell.has("depositDeductionPrice") ? "depositDeductionPrice" : "depositPrice").getAsLong()
                        * request.getAsJsonArray("items").get(0).getAsJsonObject().get("count").getAsInt();
                long freight = deliveryFee(request);
                long due = price - offerFee(request.getAsJsonArray("items")) - deduction + freight;
                long vouchers = voucherFee(member, request.get("voucherId"), price, request.get("mallId"), false);
                boolean useBalance = request.has("balanceSwitch") && request.get("balanceSwitch").getAsBoolean();
                long used = useBalance ? Math.min(balance, due - vouchers) : 0;
                balance -= used;
                long cards = giftCards(request.get("giftCardIds"), due - vouchers - used, false);
                JsonObject result = new JsonObject();
                result.addProperty("totalPrice", price);
                result.addProperty("freightFee", freight);
                result.addProperty("giftCardFee", cards);
                result.addProperty("availableVoucherCount", usableVouchers(member, price, request.get("mallId")).size());
                result.addProperty("maxVoucherFee", vouchers);
                result.addProperty("realPrice", due - vouchers - used - cards);
                result.addProperty("maxBalance", used);
                result.addProperty("maxIntegral", 0);
                results.add(result);
                total += price;
                real += due - vouchers - used - cards;
            }
            JsonObject fee = new JsonObject();
            fee.addProperty("totalPrice", total);
            fee.addProperty("totalRealPrice", real);
            fee.add("itemsResult", results);
            return ok(fee);
        }
        if (path.equals("mems/purchaseLevel")) {
            JsonObject buy = body.getAsJsonObject();
            JsonObject member = find(collectionAt("mems"), text(buy.get("memberId")));
            long balanceFee = buy.has("balanceFee") ? buy.get("balanceFee").getAsLong() : 0;
            if (member == null) {
                return error(404, "no member");
            }
            MockResponse paid = payFromBalance(member, balanceFee);
            if (paid != null) {
                return paid;
            }
            buy.addProperty("payPrice", buy.get("totalPrice").getAsLong() - balanceFee);
            buy.addProperty("billNum", "L" + now);
            JsonObject level = find(collectionAt("levels"), text(buy.get("levelId")));
            if (level == null) {
                return error(404, "no level " + text(buy.get("levelId")));
            }
            if (balanceFee > 0) {
                grantLevel(member, level, now);
                balanceRecord(member, "04", balanceFee, buy.get("billNum"), null, now);
            }
            return ok(insert(collectionAt("mems/" + text(member.get("objectId")) + "/levelOrders"), buy, now));
        }
        if (path.matches("mems/[^/]+/mallOrders/payFinalPayment")) {
            // The balance of a pre-sale order whose deposit is paid: what is left after the
            // deposit's deduction value and the balance used (taken off the member's balance); the
            // order then waits for that to be paid online (19), or is paid (2).
            JsonObject changes = body.getAsJsonObject();
            JsonObject order = find(collectionAt("mems/" + path.split("/")[1] + "/mallOrders"), text(changes.get("id")));
            if (order == null || !order.has("depositPrice")) {
                return error(404, "no pre-sale order " + text(changes.get("id")));
            }
            long deduction = order.has("depositDeductionPrice") ? order.get("depositDeductionPrice").getAsLong() : order.get("depositPrice").getAsLong();
            long balanceFee = changes.has("balanceFee") ? changes.get("balanceFee").getAsLong() : 0;
            JsonObject payer = find(collectionAt("mems"), path.split("/")[1]);
            MockResponse paid = payer == null ? null : payFromBalance(payer, balanceFee);
            if (paid != null) {
                return paid;
            }
            if (balanceFee > 0) {
                balanceRecord(payer, "04", balanceFee, order.get("billNum"), order.get("mallId"), now);
            }
            long rest = Math.max(0, order.get("total").getAsLong() - deduction - balanceFee);
            order.addProperty("finalPaymentPrice", rest);
            order.addProperty("payPrice", rest);
            order.addProperty("balanceFee", balanceFee);
            order.addProperty("orderStatus", rest > 0 ? 19 : 2);
            order.add("status", order.get("orderStatus"));
            order.addProperty("updatedAt", now);
            return ok(order);
        }
        String member;
        if (path.matches("mems/[^/]+/mall(Group)?Orders")) {
            member = path.split("/")[1];
        } else if (path.matches("new/mall/orders/[^/]+/supplyChain/mallOrders")) {
            member = path.split("/")[3];
        } else {
            return null;
        }
        JsonObject order = body.getAsJsonObject();
        JsonArray items = order.getAsJsonArray("items");
        if (items == null || items.size() == 0) {
            return error(400, "an order needs items");
        }
        long freight = deliveryFee(order);
        long total = itemsTotal(items) + freight;
        long offers = offerFee(items);
        long balanceFee = Math.min(order.has("balanceFee") ? order.get("balanceFee").getAsLong() : 0, total - offers);
        JsonObject payer = find(collectionAt("mems"), member);
        if (pointsOf(items) > (payer == null || !payer.has("integral") ? 0 : payer.get("integral").getAsLong())) {
            // Points-shop lines need no more points than the member holds.
            return error(400, "Not enough points");
        }
        MockResponse paid = payer == null ? null : payFromBalance(payer, balanceFee);
        if (paid != null) {
            return paid;
        }
        int payMethod = order.has("payMethod") && order.get("payMethod").getAsInt() != 0 ? order.get("payMethod").getAsInt() : 4;
        order.addProperty("payMethod", payMethod);
        order.addProperty("total", total);
        order.addProperty("freightFee", freight);
        order.addProperty("specialOfferFee", offers);
        order.addProperty("balanceFee", balanceFee);
        long vouchers = voucherFee(member, order.get("voucherId"), total - offers - balanceFee, order.get("mallId"), true);
        long cards = giftCards(order.get("giftCardIds"), total - offers - balanceFee - vouchers, true);
        order.addProperty("voucherFee", vouchers);
        order.addProperty("giftCardPrice", cards);
        order.addProperty("payPrice", total - offers - balanceFee - vouchers - cards);
        // 1 waits for payment, 2 is paid (nothing left to pay online), 3 waits for delivery (pay on delivery).
        order.addProperty("orderStatus", payMethod != 4 ? 3 : total - offers - balanceFee - vouchers - cards > 0 ? 1 : 2);
        // Lists filter on status (the where clause), the app reads orderStatus: both are kept.
        order.add("status", order.get("orderStatus"));
        JsonObject presell = presellOf(items);
        if (order.has("presellType") && order.get("presellType").getAsInt() == 2 && presell != null) {
            // A deposit pre-sale: the deposit is paid first (status 1 waits for it, then 18 for the rest).
            int count = items.get(0).getAsJsonObject().get("count").getAsInt();
            long deposit = presell.get("depositPrice").getAsLong() * count;
            order.addProperty("depositPrice", deposit);
            order.addProperty("depositDeductionPrice", (presell.has("depositDeductionPrice") ? presell.get("depositDeductionPrice").getAsLong() : deposit / count) * count);
            order.addProperty("payPrice", deposit);
        }
        order.addProperty("billNum", "B" + now + nextId);
        JsonObject address = order.has("receiverAddressId") ? find(collectionAt("mems/" + member + "/addresses"), text(order.get("receiverAddressId"))) : null;
        for (String field : address == null ? new String[0] : new String[]{"name", "tel", "street"}) {
            // The receiver as the chosen address names him.
            order.add(field, address.get(field));
        }
        // Order lists show what is not hidden (status 20 hides an order).
        order.addProperty("hidden", false);
        JsonObject mall = order.has("mallId") ? find(collectionAt("malls"), text(order.get("mallId"))) : null;
        if (mall != null) {
            // The shop's record as the order's mallScope, and its name as mallTitle, as order lists and details read them.
            order.add("mallScope", mall.deepCopy());
            order.add("mallTitle", mall.get("name"));
        }
        if (payer != null && balanceFee > 0) {
            balanceRecord(payer, "04", balanceFee, order.get("billNum"), order.get("mallId"), now);
        }
        // The points are taken when the order is made, so that what is held always covers what is ordered.
        takePoints(payer, order, now, -1);
        if (payer != null && order.has("communityOrderFlag") && order.get("communityOrderFlag").getAsBoolean()) {
            // A community (pick-up point) order names its member, as its leader's detail shows him.
            order.add("memberNickName", payer.get("nickName"));
            order.add("memberPhone", payer.get("phone"));
        }
        return ok(insert(collectionAt("mems/" + member + "/mallOrders"), order, now));
    }

    /**
     * What a member does to his orders: a status change (PUT mems/{id}/mallOrders/{orderId}/{status}:
     * cancel 6 only while unpaid or waiting for the group, giving back the balance and points it took, received 4 only once shipped or ready for
     * pick-up, 20 hides it), parcel tracking (GET express/query?type=&postid=, from "express"), the
     * smart cabinet (GET cabinet/order/status|fetch/{billNum}, from "cabinets"; fetching opens it),
     * the order search (GET mems/{id}/mallOrders?keys=: bill number or a product title containing it),
     * the remark on one line (PUT mems/{id}/mallOrders/{orderId}/remarkItem/{itemId}), the invoice
     * he asked for last (GET mems/{type}/{id}/getLastInvoice: that of his newest order with invoice
     * 1 or 2, null when none has one).
     */
    private MockResponse orderActions(String method, String path, JsonElement body, long now, HttpUrl url) {
        String keys = url.queryParameter("keys");
        if (method.equals("GET") && path.matches("mems/[^/]+/[^/]+/getLastInvoice")) {
            List<JsonObject> orders = collectionAt("mems/" + path.split("/")[2] + "/mallOrders");
            for (int i = orders.size() - 1; i >= 0; i--) {
                JsonObject order = orders.get(i);
                if (order.has("invoice") && order.get("invoice").getAsInt() > 0) {
                    JsonObject invoice = new JsonObject();
                    String[][] names = {{"invoice", "invoice"}, {"invoiceType", "receiptType"}, {"invoiceHead", "receiptHeading"},
                            {"invoiceNum", "receiptNumber"}, {"invoiceContent", "receiptContent"},
                            {"invoiceCompanyRegisteAddress", "invoiceCompanyRegisteAddress"}, {"invoiceCompanyRegistePhone", "invoiceCompanyRegistePhone"},
                            {"invoiceCompanyBank", "invoiceCompanyBank"}, {"invoiceCompanyBankNum", "invoiceCompanyBankNum"}};
                    for (String[] name : names) {
                        invoice.add(name[0], order.get(name[1]));
                    }
                    return ok(invoice);
                }
            }
            return ok(JsonNull.INSTANCE);
        }
        if (method.equals("GET") && path.matches("mems/[^/]+/mallOrders") && keys != null && !keys.isEmpty()) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject order : collectionAt(path)) {
                String found = text(order.get("billNum"));
                for (JsonElement item : order.has("items") ? order.getAsJsonArray("items") : new JsonArray()) {
                    found += " " + text(item.getAsJsonObject().get("title"));
                }
                if (found.toLowerCase().contains(keys.toLowerCase())) {
                    rows.add(order);
                }
            }
            return ok(page(rows, url));
        }
        if (method.equals("PUT") && path.matches("mems/[^/]+/mallOrders/[^/]+/\\d+")) {
            String[] parts = path.split("/");
            JsonObject order = find(collectionAt("mems/" + parts[1] + "/mallOrders"), parts[3]);
            if (order == null) {
                return error(404, "no order " + parts[3]);
            }
            int status = Integer.parseInt(parts[4]);
            int current = order.has("orderStatus") ? order.get("orderStatus").getAsInt() : 0;
            boolean allowed = status == 20 || status == 6 && (current == 1 || current == 8)
                    || status == 4 && (current == 3 || current == 11 || current == 13 || current == 14 || current == 16);
            if (!allowed) {
                return error(400, "an order in status " + current + " cannot move to " + status);
            }
            JsonObject payer = find(collectionAt("mems"), parts[1]);
            long refund = status == 6 && order.has("balanceFee") ? order.get("balanceFee").getAsLong() : 0;
            if (payer != null && refund > 0) {
                // Cancelled, the balance it took goes back to the member.
                payer.addProperty("balance", (payer.has("balance") ? payer.get("balance").getAsLong() : 0) + refund);
                balanceRecord(payer, "13", refund, order.get("billNum"), order.get("mallId"), now);
            }
            if (status == 6) {
                // Cancelled, the points it took go back too.
                takePoints(payer, order, now, 1);
            }
            JsonObject change = new JsonObject();
            change.addProperty("orderStatus", status);
            change.addProperty("status", status);
            change.addProperty("hidden", status == 20);
            return update(collectionAt("mems/" + parts[1] + "/mallOrders"), parts[3], change, now);
        }
        if (method.equals("PUT") && path.matches("mems/[^/]+/mallOrders/[^/]+/remarkItem/[^/]+")) {
            // The member's remark on one line of his order ({remark}).
            String[] parts = path.split("/");
            JsonObject order = find(collectionAt("mems/" + parts[1] + "/mallOrders"), parts[3]);
            for (JsonElement item : order == null ? new JsonArray() : order.getAsJsonArray("items")) {
                if (parts[5].equals(text(item.getAsJsonObject().get("id")))) {
                    item.getAsJsonObject().add("remark", body.getAsJsonObject().get("remark"));
                    return ok(order);
                }
            }
            return error(404, "no item " + parts[5] + " in order " + parts[3]);
        }
        if (method.equals("POST") && path.matches("mallProducts/(comment|orderComment)")) {
            // Reviews of an order's products (a list, or {productComments, orderInfor,
            // distUserComment}): each stored in mallProducts/comment, the reviewed order moves to 5.
            JsonArray reviews = body.isJsonArray() ? body.getAsJsonArray() : body.getAsJsonObject().getAsJsonArray("productComments");
            List<JsonObject> store = collections.computeIfAbsent("mallProducts/comment", k -> new ArrayList<>());
            for (JsonElement review : reviews) {
                insert(store, review.getAsJsonObject(), now);
                for (Map.Entry<String, List<JsonObject>> orders : collections.entrySet()) {
                    for (JsonObject order : orders.getKey().endsWith("/mallOrders") ? orders.getValue() : new ArrayList<JsonObject>()) {
                        if (same(order.get("billNum"), review.getAsJsonObject().get("billNum"))) {
                            order.addProperty("orderStatus", 5);
                            order.addProperty("status", 5);
                        }
                    }
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("number", reviews.size());
            return ok(answer);
        }
        if (method.equals("GET") && path.equals("express/query")) {
            for (JsonObject parcel : collectionAt("express")) {
                if (same(parcel.get("nu"), new com.google.gson.JsonPrimitive(String.valueOf(url.queryParameter("postid"))))) {
                    return ok(parcel);
                }
            }
            return error(404, "no parcel " + url.queryParameter("postid"));
        }
        if (method.equals("GET") && path.matches("cabinet/order/(status|fetch)/[^/]+")) {
            String billNum = path.substring(path.lastIndexOf('/') + 1);
            JsonObject cabinet = null;
            for (JsonObject record : collectionAt("cabinets")) {
                cabinet = billNum.equals(text(record.get("billNum"))) ? record : cabinet;
            }
            if (cabinet == null) {
                return error(404, "no cabinet order " + billNum);
            }
            if (path.contains("/fetch/")) {
                if (!"REPLENISHMENT_DONE".equals(text(cabinet.get("cabinetStatus")))) {
                    return error(400, "the goods are not in the cabinet");
                }
                cabinet.addProperty("cabinetStatus", "DONE");
            }
            cabinet.addProperty("state", text(cabinet.get("cabinetStatus")));
            JsonObject answer = new JsonObject();
            answer.addProperty("code", "0");
            answer.add("data", cabinet.deepCopy());
            return ok(answer);
        }
        return null;
    }

    /**
     * The community leader's side of pick-up orders: the members' orders whose communityLeaderId is
     * the leader (GET new/mall/orders/{memberId}/community/mallOrders, keys matching the bill
     * number, buyer, phone or pick-up code; .../{orderId} one of them; .../product the products of
     * the open ones (16, 14, 21) summed per product and spec), the goods arrived at the point (POST
     * new/mall/orders/community/{orderId}/14, only from 16) and the check-off of an order by its bill
     * number or pick-up code (POST .../community/chargedOff/{code}: 14 or 21 to 4, each line recorded).
     */
    private MockResponse communityOrders(String method, String path, long now, HttpUrl url) {
        if (!path.startsWith("new/mall/orders/")) {
            return null;
        }
        List<JsonObject> all = new ArrayList<>();
        for (Map.Entry<String, List<JsonObject>> list : collections.entrySet()) {
            all.addAll(list.getKey().matches("mems/[^/{]+/mallOrders") ? list.getValue() : new ArrayList<JsonObject>());
        }
        String[] parts = path.split("/");
        if (method.equals("GET") && path.matches("new/mall/orders/[^/]+/community/mallOrders(/[^/]+)?")) {
            String keys = url.queryParameter("keys");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject order : all) {
                boolean found = keys == null || keys.isEmpty();
                for (String field : new String[]{"billNum", "name", "tel", "pickUpCode"}) {
                    found = found || text(order.get(field)) != null && text(order.get(field)).contains(keys);
                }
                if (parts[3].equals(text(order.get("communityLeaderId"))) && found) {
                    rows.add(order);
                }
            }
            if (parts.length == 6) {
                return ok(page(rows, url));
            }
            if (!parts[6].equals("product")) {
                JsonObject order = find(rows, parts[6]);
                return order == null ? error(404, "no pick-up order " + parts[6]) : ok(order);
            }
            Map<String, JsonObject> products = new LinkedHashMap<>();
            for (JsonObject order : rows) {
                int status = order.get("orderStatus").getAsInt();
                for (JsonElement element : status == 16 || status == 14 || status == 21 ? order.getAsJsonArray("items") : new JsonArray()) {
                    JsonObject item = element.getAsJsonObject();
                    String key = text(item.get("productId")) + "/" + text(item.get("customAttrKey")) + "/" + text(order.get("deliveryPointId"));
                    JsonObject row = products.get(key);
                    if (row == null) {
                        row = new JsonObject();
                        row.add("mallId", order.get("mallId"));
                        row.add("mallName", order.get("mallTitle"));
                        row.add("deliveryPointId", order.get("deliveryPointId"));
                        row.add("deliveryPointName", order.get("deliveryPointName"));
                        row.add("productId", item.get("productId"));
                        row.add("productTitle", item.get("title"));
                        row.add("productIcon", item.get("coverIcon"));
                        row.add("customAttrKey", item.get("customAttrKey"));
                        row.add("customAttrInfo", item.get("customAttrInfo"));
                        row.add("price", item.get("price"));
                        row.addProperty("count", 0);
                        products.put(key, row);
                    }
                    row.addProperty("count", row.get("count").getAsInt() + item.get("count").getAsInt());
                }
            }
            return ok(page(new ArrayList<>(products.values()), url));
        }
        if (!method.equals("POST") || !path.matches("new/mall/orders/community/[^/]+/[^/]+")) {
            return null;
        }
        boolean checkOff = parts[4].equals("chargedOff");
        JsonObject order = null;
        for (JsonObject record : all) {
            boolean match = checkOff ? parts[5].equals(text(record.get("billNum"))) || parts[5].equals(text(record.get("pickUpCode")))
                    : parts[4].equals(text(record.get("objectId"))) || parts[4].equals(text(record.get("id")));
            order = match && record.has("communityLeaderId") ? record : order;
        }
        if (order == null) {
            return error(404, "no pick-up order " + (checkOff ? parts[5] : parts[4]));
        }
        int current = order.get("orderStatus").getAsInt();
        int status = checkOff ? 4 : Integer.parseInt(parts[5]);
        if (checkOff ? current != 14 && current != 21 : status != 14 || current != 16) {
            return error(400, "a pick-up order in status " + current + " cannot move to " + status);
        }
        order.addProperty("orderStatus", status);
        order.addProperty("status", status);
        order.addProperty("updatedAt", now);
        JsonObject leader = find(collectionAt("mems"), String.valueOf(text(order.get("communityLeaderId"))));
        for (JsonElement item : checkOff ? order.getAsJsonArray("items") : new JsonArray()) {
            // Each line checked off is one record of the mall orders' (orderType 0) check-offs.
            JsonObject record = new JsonObject();
            record.add("orderId", order.get("id"));
            record.add("itemId", item.getAsJsonObject().get("id"));
            record.add("username", leader == null ? null : leader.get("nickName"));
            record.addProperty("clientRemark", "Picked up at " + text(order.get("deliveryPointName")));
            insert(collectionAt("allOrders/0/chargeOffList"), record, now);
        }
        return ok(order);
    }

    /** The sum of count times price of the items, at the stored product's price (its chosen spec's) where there is one. */
    private long itemsTotal(JsonArray items) {
        long total = 0;
        for (JsonElement element : items == null ? new JsonArray() : items) {
            JsonObject item = element.getAsJsonObject();
            if (isGift(item)) {
                // A gift with a purchase: no charge.
                item.addProperty("price", 0);
                continue;
            }
            JsonObject product = find(collectionAt("mallProducts"), text(item.get("productId")));
            JsonElement price = product != null && product.has("price") ? product.get("price") : item.get("price");
            JsonElement spec = product != null && product.has("priceMap") && item.has("customAttrKey") ? product.get("priceMap") : null;
            for (String key : spec == null ? new String[0] : text(item.get("customAttrKey")).split("\\.")) {
                // The chosen spec's ids (joined by dots) lead through the priceMap to its price.
                spec = spec != null && spec.isJsonObject() ? spec.getAsJsonObject().get(key) : null;
            }
            if (spec != null && spec.isJsonObject() && spec.getAsJsonObject().has("price")) {
                price = spec.getAsJsonObject().get("price");
            }
            if (product != null && product.has("integralShopFlag") && product.get("integralShopFlag").getAsBoolean()) {
                // An integral-shop product: its money part (the points are on the item, integralShopAmount).
                price = product.get("integralShopPrice");
            }
            int groupId = item.has("groupId") ? item.get("groupId").getAsInt() : 0;
            if (product != null && groupId != 0 && product.has("groupPrice")) {
                // A group-buy line: a new group (-1) at the product's group price, a joined one at that group's.
                List<JsonObject> groups = collectionAt("mallOrderGroups/" + text(item.get("productId")));
                JsonObject group = groupId > 0 && groups != null ? find(groups, String.valueOf(groupId)) : null;
                price = (group != null ? group : product).get("groupPrice");
            }
            if (product != null && item.has("panic") && item.get("panic").getAsBoolean() && panicRunning(product)) {
                // A flash-sale line of a running sale: at its flash-sale price, the chosen spec's where it carries one.
                price = spec != null && spec.isJsonObject() && spec.getAsJsonObject().has("panicPrice") ? spec.getAsJsonObject().get("panicPrice") : product.get("panicPrice");
            }
            if (product != null) {
                item.addProperty("price", price.getAsLong());
                item.addProperty("title", text(product.get("title")));
                if (product.has("presell")) {
                    item.add("presell", product.get("presell"));
                }
            }
            total += (price == null ? 0 : price.getAsLong()) * (item.has("count") ? item.get("count").getAsInt() : 1);
        }
        return total;
    }

    /** A product's flash sale runs now: switched on, promotion type 0 or 6, not closed (status 2), between its begin and end. */
    private static boolean panicRunning(JsonObject product) {
        long now = System.currentTimeMillis();
        int type = product.has("promotionType") ? product.get("promotionType").getAsInt() : 0;
        return product.has("panicSwitch") && product.get("panicSwitch").getAsBoolean() && (type == 0 || type == 6) && product.has("panicPrice")
                && !(product.has("panicStatus") && product.get("panicStatus").getAsInt() == 2)
                && (!product.has("panicBegin") || product.get("panicBegin").getAsLong() <= now) && product.has("panicEnd") && now < product.get("panicEnd").getAsLong();
    }

    /**
     * What the shop's special offers that the lines name take off their sum: the best step each
     * reaches (type 1 takes its preferential off, type 2 is a discount in tenths), as the cart
     * works it out (CartPromotionHelper).
     */
    private long offerFee(JsonArray items) {
        Map<String, Long> sums = new LinkedHashMap<>();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            String offer = text(item.get("specialOfferId"));
            if (offer != null && !offer.isEmpty() && item.has("price")) {
                sums.merge(offer, item.get("price").getAsLong() * (item.has("count") ? item.get("count").getAsInt() : 1), Long::sum);
            }
        }
        long fee = 0;
        for (Map.Entry<String, Long> sum : sums.entrySet()) {
            JsonObject offer = find(collectionAt("mall/specialOffer"), sum.getKey());
            long best = 0;
            for (JsonElement element : offer == null ? new JsonArray() : offer.getAsJsonArray("info")) {
                JsonObject step = element.getAsJsonObject();
                int type = step.get("type").getAsInt();
                if (sum.getValue() >= step.get("conditionsAmount").getAsLong() && (type == 1 || type == 2)) {
                    double preferential = Double.parseDouble(text(step.get("preferential")));
                    best = Math.max(best, type == 1 ? (long) preferential : Math.round(sum.getValue() * (1 - preferential / 10)));
                }
            }
            fee += best;
        }
        return fee;
    }

    /** The gift steps (type 4, each with its giftProducts, as the app's Gift reads them) of an offer of the shop mallId. */
    private static List<JsonObject> giftSteps(JsonObject offer, String mallId) {
        List<JsonObject> steps = new ArrayList<>();
        for (JsonElement step : mallId.equals(text(offer.get("mallId"))) ? offer.getAsJsonArray("info") : new JsonArray()) {
            if (step.getAsJsonObject().get("type").getAsInt() == 4) {
                steps.add(step.getAsJsonObject());
            }
        }
        return steps;
    }

    /** Whether an order line is a gift (gift true) its offer (specialOfferId) gives: one of its giftProducts, by giftId. */
    private boolean isGift(JsonObject item) {
        JsonObject offer = item.has("gift") && item.get("gift").getAsBoolean() ? find(collectionAt("mall/specialOffer"), String.valueOf(text(item.get("specialOfferId")))) : null;
        for (JsonObject step : offer == null ? new ArrayList<JsonObject>() : giftSteps(offer, text(offer.get("mallId")))) {
            for (JsonElement gift : step.getAsJsonArray("giftProducts")) {
                if (text(gift.getAsJsonObject().get("id")).equals(text(item.get("giftId")))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The points an order's points-shop lines (of products with integralShopFlag) need: the product's integralShopAmount times their count. */
    private long pointsOf(JsonArray items) {
        long points = 0;
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            JsonObject product = find(collectionAt("mallProducts"), String.valueOf(text(item.get("productId"))));
            if (product != null && product.has("integralShopFlag") && product.get("integralShopFlag").getAsBoolean() && !isGift(item)) {
                points += product.get("integralShopAmount").getAsLong() * (item.has("count") ? item.get("count").getAsInt() : 1);
            }
        }
        return points;
    }

    /**
     * An order's points-shop lines take their points off the member's points when it is made (sign
     * -1), and give them back when it is cancelled (sign 1), recorded in his points records.
     */
    private void takePoints(JsonObject member, JsonObject order, long now, int sign) {
        long points = sign * pointsOf(order.getAsJsonArray("items"));
        if (member == null || points == 0) {
            return;
        }
        member.addProperty("integral", (member.has("integral") ? member.get("integral").getAsLong() : 0) + points);
        pointsRecord(text(member.get("objectId")), sign < 0 ? "Points shop order" : "Points shop order cancelled", points, now);
    }

    /**
     * Unless the order is picked up (shippingType 2 at a point, 4 at the shop): the shop's delivery
     * fee (distMoney of its mall/scope) for takeaway (lines of products with postType 2, or unknown),
     * and the freight of the posted lines by their products' templates to the receiver's zone, as
     * the product page quotes it.
     */
    private long deliveryFee(JsonObject request) {
        JsonObject scope = request.has("mallId") ? find(collectionAt("mall/scope"), String.valueOf(text(request.get("mallId")))) : null;
        int shipping = request.has("shippingType") ? request.get("shippingType").getAsInt() : 0;
        JsonArray posted = new JsonArray();
        boolean takeaway = false;
        for (JsonElement item : request.getAsJsonArray("items")) {
            JsonObject product = find(collectionAt("mallProducts"), text(item.getAsJsonObject().get("productId")));
            if (product != null && !(product.has("postType") && product.get("postType").getAsInt() == 2)) {
                posted.add(item);
            } else {
                takeaway = true;
            }
        }
        long flat = takeaway && scope != null && scope.has("distMoney") ? scope.get("distMoney").getAsLong() : 0;
        return shipping != 2 && shipping != 4 ? flat + templateFreight(text(request.get("zoneCode")), posted) : 0;
    }

    /**
     * Reservation items of the shops (mall/reserves): one, a shop's, a shop category's, all or a
     * category's for the reservation module's own list (reserves/...); the fee of
     * a booking with gift cards; a booking, which takes the cards' part off them (one made with a
     * bought order, orderId, is paid by it: booked at once).
     */
    private MockResponse reserves(String method, String path, JsonElement body, long now, HttpUrl url) {
        if (method.equals("GET") && path.equals("mall/reserves/client")) {
            return ok(page(collectionAt("mall/reserves"), url));
        }
        if (method.equals("GET") && path.matches("reserves/(client|category/client/reserves/[^/]+)")) {
            String category = path.startsWith("reserves/category/") ? path.substring(path.lastIndexOf('/') + 1) : null;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject item : collectionAt("mall/reserves")) {
                if (category == null || category.equals(text(item.get("categoryId")))) {
                    rows.add(item);
                }
            }
            return ok(page(rows, url));
        }
        if (method.equals("GET") && path.matches("mall/reserves/(homePage|recommend)/client/index/\\w+")) {
            // A reservation area (seeded by index): its items, one page of them under the area's resultKey.
            String index = path.substring(path.lastIndexOf('/') + 1);
            for (JsonObject area : collectionAt(path.substring(0, path.lastIndexOf('/')))) {
                if (index.equals(text(area.get("index")))) {
                    List<JsonObject> rows = new ArrayList<>();
                    for (JsonElement id : area.getAsJsonArray("reserveIds")) {
                        JsonObject item = find(collectionAt("mall/reserves"), text(id));
                        if (item != null) {
                            rows.add(item);
                        }
                    }
                    JsonObject listed = page(rows, url);
                    JsonObject result = new JsonObject();
                    result.add(text(area.get("resultKey")), listed.get("results"));
                    result.add("count", listed.get("count"));
                    JsonObject answer = area.deepCopy();
                    answer.add("result", result);
                    return ok(answer);
                }
            }
            return error(404, "no such area");
        }
        if (method.equals("GET") && path.startsWith("mall/reserves/client/resource/")) {
            JsonObject item = find(collectionAt("mall/reserves"), path.substring("mall/reserves/client/resource/".length()));
            return item == null ? error(404, "no reservation item") : ok(item);
        }
        if (method.equals("GET") && path.matches("mall/reserves/(client|category/client/reserves/[^/]+)/[^/]+")) {
            String[] parts = path.split("/");
            boolean byCategory = parts[2].equals("category");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject item : collectionAt("mall/reserves")) {
                if ((byCategory ? parts[5] : parts[3]).equals(text(item.get("mallId")))
                        && (!byCategory || parts[6].equals(text(item.get("categoryId"))))) {
                    rows.add(item);
                }
            }
            return ok(page(rows, url));
        }
        boolean book = path.equals("mall/reserves/order");
        if (!method.equals("POST") || !book && !path.equals("mall/reserves/calc_fee/new")) {
            return null;
        }
        JsonObject request = body.getAsJsonObject();
        JsonObject item = find(collectionAt("mall/reserves"), text(request.get("reserveId")));
        if (item == null) {
            return error(400, "no such reservation item");
        }
        int quantity = request.has("orderQuantity") ? Math.max(1, request.get("orderQuantity").getAsInt()) : 1;
        long total = item.get("price").getAsLong() * quantity;
        long cards = giftCards(request.get("giftCardIds"), total, book);
        if (book) {
            request.addProperty("billNum", "R" + now);
            request.addProperty("memId", signedIn());
            request.add("reserveName", item.get("name"));
            request.addProperty("giftCardPrice", cards);
            request.addProperty("payMoney", total - cards);
            request.addProperty("status", cards == total ? 2 : 1);
            if (request.has("orderId") && request.get("orderId").getAsLong() > 0) {
                // A booking with a bought order (its bindingReserveItem): the order paid for it.
                request.addProperty("payMoney", 0);
                request.addProperty("status", 4);
            }
            return ok(insert(collectionAt("mall/reserves/order/client"), request, now));
        }
        JsonObject fee = new JsonObject();
        JsonArray usable = new JsonArray();
        JsonArray spent = new JsonArray();
        for (JsonObject card : heldCards()) {
            (card.has("balance") && card.get("balance").getAsLong() > 0 ? usable : spent).add(card.get("id"));
        }
        fee.add("giftCardIds", request.has("giftCardIds") ? request.get("giftCardIds") : new JsonArray());
        fee.add("availableGiftCardIds", usable);
        fee.add("notAvailableGiftCardIds", spent);
        fee.addProperty("maxGiftCardFee", total);
        fee.addProperty("giftCardFee", cards);
        fee.addProperty("payMoney", total - cards);
        return ok(fee);
    }

    /**
     * What the gift cards (ids) pay of amount, card by card; take takes it off the cards.
     */
    private long giftCards(JsonElement ids, long amount, boolean take) {
        long paid = 0;
        if (ids == null || !ids.isJsonArray()) {
            return 0;
        }
        for (JsonElement id : ids.getAsJsonArray()) {
            JsonObject card = find(heldCards(), text(id));
            if (card != null && paid < amount) {
                long part = Math.min(card.get("balance").getAsLong(), amount - paid);
                paid += part;
                if (take) {
                    card.addProperty("balance", card.get("balance").getAsLong() - part);
                }
            }
        }
        return paid;
    }

    /** The gift cards of the signed-in member (their memberId). */
    private List<JsonObject> heldCards() {
        List<JsonObject> cards = new ArrayList<>();
        for (JsonObject card : collectionAt("giftCard/client")) {
            if (same(card.get("memberId"), new com.google.gson.JsonPrimitive(String.valueOf(signedIn())))) {
                cards.add(card);
            }
        }
        return cards;
    }

    /** The pre-sale settings of the stored product of the first item, or null. */
    private JsonObject presellOf(JsonArray items) {
        JsonObject product = find(collectionAt("mallProducts"), text(items.get(0).getAsJsonObject().get("productId")));
        return product != null && product.has("presell") ? product.getAsJsonObject("presell") : null;
    }

    /**
     * Gives the member the level from now: the level object (id, name, levelStartAt, levelExpireAt: -1 for a
     * level that does not expire), and its id, name and dates at the top of his record, as the app reads them.
     */
    private static void grantLevel(JsonObject member, JsonObject level, long now) {
        long lasts = level.has("expireTime") ? level.get("expireTime").getAsLong() : -1;
        JsonObject held = level.deepCopy();
        held.addProperty("levelStartAt", now);
        held.addProperty("levelExpireAt", lasts < 0 ? -1 : now + lasts);
        member.add("level", held);
        member.add("levelId", level.get("id"));
        member.add("levelName", level.get("name"));
        member.add("levelStartAt", held.get("levelStartAt"));
        member.add("levelExpireAt", held.get("levelExpireAt"));
    }

    /** Midnight of today, this machine's time. */
    private static java.util.Calendar startOfToday() {
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.set(java.util.Calendar.HOUR_OF_DAY, 0);
        day.set(java.util.Calendar.MINUTE, 0);
        day.set(java.util.Calendar.SECOND, 0);
        day.set(java.util.Calendar.MILLISECOND, 0);
        return day;
    }

    /** Takes amount off the member's balance; an error answer when it does not cover it. */
    private MockResponse payFromBalance(JsonObject member, long amount) {
        long balance = member.has("balance") ? member.get("balance").getAsLong() : 0;
        if (amount > balance) {
            return error(400, "the balance does not cover " + amount);
        }
        member.addProperty("balance", balance - amount);
        return null;
    }

    /**
     * Records a change of the member's balance where the wallet's Records read it
     * (mems/{id}/balanceRecords): its useType (01 recharge, 03 points exchanged, 04 purchase, 13 a
     * cancelled order's refund), the amount, the balance left after it, the bill and its shop.
     */
    private JsonObject balanceRecord(JsonObject member, String useType, long amount, JsonElement billNum, JsonElement mallId, long now) {
        JsonObject record = new JsonObject();
        record.addProperty("useType", useType);
        record.addProperty("useBalance", amount);
        record.add("surplusBalance", member.get("balance"));
        record.add("accountOrderNumber", billNum);
        JsonObject mall = mallId == null ? null : find(collectionAt("malls"), text(mallId));
        if (mall != null) {
            JsonObject info = new JsonObject();
            info.add("name", mall.get("name"));
            record.add("mallInfo", info);
        }
        return insert(collectionAt("mems/" + text(member.get("objectId")) + "/balanceRecords"), record, now);
    }

    /** Records a change of the member's points where My points > Points details read it (mems/{id}/integralRecords). */
    private void pointsRecord(String memberId, String title, long points, long now) {
        JsonObject record = new JsonObject();
        record.addProperty("title", title);
        record.addProperty("integral", points);
        record.addProperty("createdAt", now);
        collectionAt("mems/" + memberId + "/integralRecords").add(record);
    }

    /**
     * A product's page: the product with its shop under "mall"; its reviews (stored in
     * mallProducts/comment) of one type (where {"type": 0 bad, 1 normal, 2 good (from the score when
     * a review has no type), 3 with pictures}), and how many of each type; a member's favorites,
     * grouped as the app reads them (mall products under produceBBCResults, each with selfId).
     */
    /**
     * A shop's home: favourite shops of a member (mems/{id}/favorShops records naming mallId), its
     * special offers ("mall/specialOffer": mallId, productIds, info; its gift steps, type 4, with
     * their giftProducts) and vouchers, the takeaway
     * menu (the shop's products under their categories). Null for other paths.
     */
    private MockResponse shopHome(String method, String path, JsonElement body, HttpUrl url, long now) {
        String[] parts = path.split("/");
        if (path.matches("mems/[^/]+/(favorShop|removeFavorShop|checkFavorState)/[^/]+")) {
            List<JsonObject> favors = collectionAt("mems/" + parts[1] + "/favorShops");
            JsonObject favor = null;
            for (JsonObject record : favors) {
                favor = parts[3].equals(text(record.get("mallId"))) ? record : favor;
            }
            if (parts[2].equals("favorShop") && method.equals("POST")) {
                JsonObject record = new JsonObject();
                record.addProperty("mallId", parts[3]);
                return ok(favor != null ? favor : insert(favors, record, now));
            }
            if (parts[2].equals("removeFavorShop") && method.equals("DELETE")) {
                favors.remove(favor);
                return ok(new JsonObject());
            }
            JsonObject mall = find(collectionAt("malls"), parts[3]);
            return ok(page(favor == null || mall == null ? new ArrayList<JsonObject>() : new ArrayList<>(Collections.singletonList(mall)), url));
        }
        if (method.equals("GET") && path.matches("mems/[^/]+/queryFavorShop")) {
            List<JsonObject> malls = new ArrayList<>();
            for (JsonObject record : collectionAt("mems/" + parts[1] + "/favorShops")) {
                JsonObject mall = find(collectionAt("malls"), text(record.get("mallId")));
                if (mall != null) {
                    malls.add(mall);
                }
            }
            return ok(page(malls, url));
        }
        if (method.equals("GET") && path.matches("mall/marketing/client/[^/]+")) {
            JsonObject where = new JsonObject();
            where.addProperty("mallId", parts[3]);
            List<JsonObject> vouchers = new ArrayList<>();
            for (JsonObject voucher : collectionAt("mallVoucher")) {
                if (matches(voucher, where)) {
                    vouchers.add(voucher);
                }
            }
            JsonArray offers = new JsonArray();
            for (JsonObject offer : collectionAt("mall/specialOffer")) {
                if (matches(offer, where)) {
                    offers.add(offer);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("findMsg", page(vouchers, url));
            answer.add("specialOfferEntities", offers);
            return ok(answer);
        }
        if (method.equals("POST") && path.equals("mall/product/marketing/promotionItem/client/forShopCart")) {
            // The offers of the malls named, or those taking in any of the products named, by mall.
            JsonObject ask = body.getAsJsonObject();
            JsonArray mallIds = ask.has("mallIds") ? ask.getAsJsonArray("mallIds") : new JsonArray();
            JsonArray productIds = ask.has("productIds") ? ask.getAsJsonArray("productIds") : new JsonArray();
            Map<String, JsonArray> byMall = new LinkedHashMap<>();
            for (JsonObject offer : collectionAt("mall/specialOffer")) {
                boolean hit = mallIds.contains(offer.get("mallId"));
                for (JsonElement id : offer.has("productIds") ? offer.getAsJsonArray("productIds") : new JsonArray()) {
                    hit |= productIds.contains(new com.google.gson.JsonPrimitive(text(id)));
                }
                if (hit) {
                    byMall.computeIfAbsent(text(offer.get("mallId")), k -> new JsonArray()).add(offer);
                }
            }
            JsonArray answer = new JsonArray();
            for (Map.Entry<String, JsonArray> entry : byMall.entrySet()) {
                JsonObject active = new JsonObject();
                active.addProperty("mallId", entry.getKey());
                active.add("mallSpecialOfferList", entry.getValue());
                answer.add(active);
            }
            return ok(answer);
        }
        if (method.equals("GET") && path.matches("mall/product/marketing/promotionItem/[^/]+/client")) {
            // A product's promotions: the terms (info) of the offers taking it in.
            JsonArray answer = new JsonArray();
            for (JsonObject offer : collectionAt("mall/specialOffer")) {
                if (same(offer.get("productIds"), new com.google.gson.JsonPrimitive(parts[4]))) {
                    answer.addAll(offer.getAsJsonArray("info"));
                }
            }
            return ok(answer);
        }
        if (method.equals("POST") && path.matches("mall/product/marketing/promotionProduct/queryItemsByProduct/client/[^/]+")) {
            // The gift steps the posted lines (productId, count, price) reach: those of the shop's offers
            // whose conditionsAmount the lines of the offer's products meet.
            JsonArray answer = new JsonArray();
            for (JsonObject offer : collectionAt("mall/specialOffer")) {
                long sum = 0;
                for (JsonElement line : body.getAsJsonArray()) {
                    JsonObject item = line.getAsJsonObject();
                    sum += same(offer.get("productIds"), item.get("productId")) ? item.get("price").getAsLong() * item.get("count").getAsInt() : 0;
                }
                for (JsonObject step : giftSteps(offer, parts[6])) {
                    if (sum > 0 && sum >= step.get("conditionsAmount").getAsLong()) {
                        answer.add(step);
                    }
                }
            }
            return ok(answer);
        }
        if (method.equals("GET") && path.matches("mall/product/marketing/promotionItem/giveaway/[^/]+/client/[^/]+")) {
            // The gift steps of the shop's offer named.
            JsonObject offer = find(collectionAt("mall/specialOffer"), parts[5]);
            JsonArray answer = new JsonArray();
            (offer == null ? new ArrayList<JsonObject>() : giftSteps(offer, parts[7])).forEach(answer::add);
            return ok(answer);
        }
        if (method.equals("GET") && path.equals("mallVoucher/findVoucherOfProductAndMemberId")) {
            // The vouchers that name the product among theirs.
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject voucher : collectionAt("mallVoucher")) {
                if (same(voucher.get("productIds"), new com.google.gson.JsonPrimitive(url.queryParameter("productId")))) {
                    rows.add(voucher);
                }
            }
            return ok(page(rows, url));
        }
        if (method.equals("GET") && path.matches("mallCategory/products/client/[^/]+")) {
            // The takeaway menu: the shop's products grouped under their categories, in category order,
            // each with its shop under "mall" as on the product's page.
            JsonObject mall = find(collectionAt("malls"), parts[3]);
            List<JsonObject> menu = new ArrayList<>();
            for (JsonObject category : collectionAt("mallCategory")) {
                JsonArray products = new JsonArray();
                for (JsonObject product : collectionAt("mallProducts")) {
                    if (parts[3].equals(text(product.get("mallId"))) && text(category.get("id")).equals(text(product.get("categoryId")))) {
                        JsonObject line = product.deepCopy();
                        line.add("mall", mall == null ? JsonNull.INSTANCE : mall.deepCopy());
                        products.add(line);
                    }
                }
                if (products.size() > 0) {
                    JsonObject row = new JsonObject();
                    row.add("id", category.get("id"));
                    row.add("name", category.get("name"));
                    row.add("products", products);
                    menu.add(row);
                }
            }
            return ok(page(menu, url));
        }
        return null;
    }

    private MockResponse productPage(String method, String path, HttpUrl url) {
        if (!method.equals("GET")) {
            return null;
        }
        String[] parts = path.split("/");
        if (path.matches("mallProducts/client/[^/]+")) {
            JsonObject product = find(collectionAt("mallProducts"), parts[2]);
            if (product == null) {
                return error(404, "no " + path);
            }
            JsonObject answer = product.deepCopy();
            JsonObject mall = find(collectionAt("malls"), text(product.get("mallId")));
            answer.add("mall", mall == null ? JsonNull.INSTANCE : mall.deepCopy());
            JsonObject freight = freightOf(parts[2]);
            if (freight != null) {
                // The freight template the product is sent under (its freightId).
                answer.add("freight", freight.deepCopy());
            }
            answer.addProperty("serverTime", System.currentTimeMillis());
            return ok(answer);
        }
        if (path.matches("mallProducts/[^/]+/comment(/\\d+)?")) {
            String where = url.queryParameter("where");
            JsonElement wanted = where == null ? null : JsonParser.parseString(where).getAsJsonObject().get("type");
            int[] counts = new int[4];
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject review : collections.computeIfAbsent("mallProducts/comment", k -> new ArrayList<>())) {
                if (!parts[1].equals(text(review.get("productId")))) {
                    continue;
                }
                int type = review.has("type") ? review.get("type").getAsInt()
                        : review.has("score") && review.get("score").getAsDouble() >= 4 ? 2 : review.has("score") && review.get("score").getAsDouble() >= 3 ? 1 : 0;
                boolean pictures = review.has("pics") && review.get("pics").isJsonArray() && review.getAsJsonArray("pics").size() > 0;
                counts[type]++;
                counts[3] += pictures ? 1 : 0;
                if (wanted == null || (wanted.getAsInt() == 3 ? pictures : wanted.getAsInt() == type)) {
                    rows.add(review);
                }
            }
            if (parts.length == 4) {
                JsonObject answer = new JsonObject();
                for (int i = 0; i < counts.length; i++) {
                    answer.addProperty(String.valueOf(i), counts[i]);
                }
                return ok(answer);
            }
            return ok(page(rows, url.newBuilder().removeAllQueryParameters("where").build()));
        }
        if (path.matches("mems/[^/]+/favor")) {
            JsonArray products = new JsonArray();
            for (JsonElement row : page(collectionAt(path), url).getAsJsonArray("results")) {
                JsonObject favor = row.getAsJsonObject().deepCopy();
                if ("4".equals(text(favor.get("type")))) {
                    favor.add("selfId", favor.get("objectId"));
                    // With the product's title, price and picture, as the favorites list shows them.
                    JsonObject product = find(collectionAt("mallProducts"), text(favor.get("favorObjectId")));
                    for (String field : new String[]{"title", "price", "coverIcon"}) {
                        if (product != null && product.has(field)) {
                            favor.add(field, product.get(field));
                        }
                    }
                    products.add(favor);
                }
            }
            JsonObject groups = new JsonObject();
            if (products.size() > 0) {
                groups.add("produceBBCResults", products);
            }
            JsonObject answer = new JsonObject();
            answer.add("resultList", groups);
            return ok(answer);
        }
        return null;
    }

    /** Sign-in codes WeChat has handed out (to a test acting as the WeChat app), each naming its WeChat user (openId). */
    private final Map<String, String> wechatCodes = new LinkedHashMap<>();

    /**
     * The code WeChat hands the app once its user openId agrees to sign in (what WXEntryActivity
     * receives); the platform exchanges it once for that user's member.
     */
    public synchronized String wechatCode(String openId) {
        String code = java.util.UUID.randomUUID().toString().replace("-", "");
        wechatCodes.put(code, openId);
        return code;
    }

    /**
     * The mall's other client endpoints: the home page's "just bought" strip (orders placed in the
     * last seconds), a promotion's products, a shop's flash-sale periods, flash-sale sign-up,
     * freight from the product's template ("mall/freight/template": productIds, rules by zone),
     * the delivery areas ("mall/areaManage"), the new-member voucher popup (the document
     * "voucher/popup/config": the vouchers the member has not claimed yet), WeChat sign-in.
     * Null for other paths.
     */
    private MockResponse mallExtras(String method, String path, JsonElement body, HttpUrl url, long now) {
        String[] parts = path.split("/");
        String memberId = signedIn();
        if (method.equals("GET") && path.matches("product/bullet/screen/(homePage|productDetailPage/[^/]+)/\\d+")) {
            // One row per line of the paid orders placed in the last beforeSeconds, newest first
            // (on a product's page, the lines of that product).
            long since = now - Long.parseLong(parts[parts.length - 1]) * 1000;
            List<JsonObject> rows = new ArrayList<>();
            for (Map.Entry<String, List<JsonObject>> entry : collections.entrySet()) {
                String[] key = entry.getKey().split("/");
                if (key.length != 3 || !key[0].equals("mems") || !key[2].equals("mallOrders")) {
                    continue;
                }
                JsonObject buyer = find(collectionAt("mems"), key[1]);
                for (JsonObject order : entry.getValue()) {
                    int status = order.has("orderStatus") ? order.get("orderStatus").getAsInt() : 1;
                    if (order.get("createdAt").getAsLong() < since || status == 1 || status == 6 || status == 18) {
                        continue;
                    }
                    for (JsonElement element : order.has("items") ? order.getAsJsonArray("items") : new JsonArray()) {
                        JsonObject item = element.getAsJsonObject();
                        if (parts.length == 6 && !parts[4].equals(text(item.get("productId")))) {
                            continue;
                        }
                        JsonObject row = new JsonObject();
                        row.addProperty("id", text(order.get("objectId")) + "-" + text(item.get("productId")));
                        row.add("createdAt", order.get("createdAt"));
                        row.addProperty("triggerType", 1);
                        row.addProperty("orderId", text(order.get("objectId")));
                        row.addProperty("productId", text(item.get("productId")));
                        row.add("productName", item.get("title"));
                        row.add("productImage", item.get("coverIcon"));
                        row.addProperty("memberId", key[1]);
                        row.add("memberName", buyer == null ? null : buyer.get("nickName"));
                        row.add("memberImage", buyer == null ? null : buyer.get("icon"));
                        rows.add(row);
                    }
                }
            }
            rows.sort((a, b) -> Long.compare(b.get("createdAt").getAsLong(), a.get("createdAt").getAsLong()));
            JsonArray answer = new JsonArray();
            rows.forEach(answer::add);
            return ok(answer);
        }
        if (method.equals("GET") && path.matches("mall/product/marketing/promotionProduct/[^/]+/client")) {
            // The products the offer takes in, narrowed to those with one of the tags asked for.
            JsonObject offer = find(collectionAt("mall/specialOffer"), parts[4]);
            if (offer == null) {
                return error(404, "no promotion " + parts[4]);
            }
            String tags = url.queryParameter("tagNames");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject product : collectionAt("mallProducts")) {
                boolean tagged = tags == null || tags.isEmpty();
                for (String tag : tags == null ? new String[0] : tags.split(",")) {
                    tagged |= same(product.get("tags"), new com.google.gson.JsonPrimitive(tag));
                }
                if (tagged && same(offer.get("productIds"), new com.google.gson.JsonPrimitive(text(product.get("id"))))) {
                    rows.add(product);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("products", page(rows, url));
            return ok(answer);
        }
        if (method.equals("GET") && path.matches("store/visual/management/findPeriodForClient/[^/]+")) {
            return ok(page(shopPanicPeriods(parts[4]), url));
        }
        if (method.equals("GET") && path.matches("store/visual/management/pageStoreVisualManagementId/[^/]+/\\d+") && url.queryParameter("periodId") != null) {
            // One page of the products of the shop's flash-sale period.
            for (JsonObject period : shopPanicPeriods(parts[4])) {
                if (url.queryParameter("periodId").equals(text(period.get("id")))) {
                    List<JsonObject> rows = new ArrayList<>();
                    period.getAsJsonArray("products").forEach(product -> rows.add(product.getAsJsonObject()));
                    return ok(page(rows, url.newBuilder().removeAllQueryParameters("periodId").build()));
                }
            }
            return error(404, "no flash-sale period " + url.queryParameter("periodId"));
        }
        if (path.equals("mallProducts/panic/signUp") && method.equals("POST") || path.startsWith("mallProducts/panic/isSignUp/") && method.equals("GET")) {
            // The member's sign-up for a product's flash sale: once each; a sale of panicType 2
            // takes place (panicType 1) once panicSignUpMinimum members have signed up.
            if (memberId == null) {
                return error(400, "sign in to sign up");
            }
            String productId = path.endsWith("signUp") ? text(body.getAsJsonObject().get("productId")) : parts[3];
            JsonObject product = find(collectionAt("mallProducts"), productId);
            if (product == null) {
                return error(404, "no product " + productId);
            }
            List<JsonObject> signUps = collections.computeIfAbsent("mallProducts/panic/signUps", k -> new ArrayList<>());
            JsonObject where = new JsonObject();
            where.addProperty("productId", productId);
            where.addProperty("memberId", memberId);
            boolean signedUp = false;
            for (JsonObject signUp : signUps) {
                signedUp |= matches(signUp, where);
            }
            if (path.endsWith("signUp")) {
                if (signedUp) {
                    return error(400, "already signed up");
                }
                insert(signUps, where.deepCopy(), now);
                int number = (product.has("panicSignUpNumber") ? product.get("panicSignUpNumber").getAsInt() : 0) + 1;
                product.addProperty("panicSignUpNumber", number);
                boolean over = product.has("panicType") && product.get("panicType").getAsInt() == 2
                        && number >= (product.has("panicSignUpMinimum") ? product.get("panicSignUpMinimum").getAsInt() : 0);
                if (over) {
                    product.addProperty("panicType", 1);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("signUp", true);
                answer.addProperty("signUpOver", over);
                return ok(answer);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("signUp", signedUp);
            return ok(answer);
        }
        if (method.equals("POST") && path.equals("mall/freight/template/calc_fee")) {
            JsonObject ask = body.getAsJsonObject();
            JsonObject answer = new JsonObject();
            answer.addProperty("fee", templateFreight(text(ask.get("zoneCode")), ask.has("items") ? ask.getAsJsonArray("items") : new JsonArray()));
            return ok(answer);
        }
        if (method.equals("GET") && path.matches("mall/areaManage/client(/getOne)?")) {
            // The delivery areas, the one serving the district (zoneCode) first, then the nearest to
            // la, lo; getOne answers the first of them.
            String zone = url.queryParameter("zoneCode");
            double la = Double.parseDouble(url.queryParameter("la") == null ? "0" : url.queryParameter("la"));
            double lo = Double.parseDouble(url.queryParameter("lo") == null ? "0" : url.queryParameter("lo"));
            List<JsonObject> areas = new ArrayList<>(collectionAt("mall/areaManage"));
            areas.sort((a, b) -> {
                boolean servesA = zone != null && same(a.get("zoneCodes"), new com.google.gson.JsonPrimitive(zone));
                boolean servesB = zone != null && same(b.get("zoneCodes"), new com.google.gson.JsonPrimitive(zone));
                if (servesA != servesB) {
                    return servesA ? -1 : 1;
                }
                return Double.compare(Math.hypot(a.get("latitude").getAsDouble() - la, a.get("longitude").getAsDouble() - lo),
                        Math.hypot(b.get("latitude").getAsDouble() - la, b.get("longitude").getAsDouble() - lo));
            });
            if (path.endsWith("/getOne")) {
                return areas.isEmpty() ? error(404, "no delivery area") : ok(areas.get(0));
            }
            return ok(page(areas, url));
        }
        if (method.equals("GET") && path.equals("voucher/popup/config/client")) {
            // The popup's vouchers that the signed-in member has not claimed yet.
            JsonObject config = documents.containsKey("voucher/popup/config") ? documents.get("voucher/popup/config").getAsJsonObject() : new JsonObject();
            JsonArray vouchers = new JsonArray();
            JsonArray ids = new JsonArray();
            for (JsonElement id : memberId != null && config.has("voucherIds") ? config.getAsJsonArray("voucherIds") : new JsonArray()) {
                JsonObject voucher = find(collectionAt("mallVoucher"), text(id));
                if (voucher != null && !claimed(memberId, text(id))) {
                    JsonObject row = voucher.deepCopy();
                    row.addProperty("voucherId", text(id));
                    vouchers.add(row);
                    ids.add(text(id));
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("popupType", config.has("popupType") ? config.get("popupType") : new com.google.gson.JsonPrimitive(0));
            answer.add("vouchers", vouchers);
            answer.add("voucherIds", ids);
            return ok(answer);
        }
        if (method.equals("POST") && path.equals("mems/login/wechat")) {
            // The code is exchanged once for its WeChat user, whose member signs in (registered on first use).
            String openId = wechatCodes.remove(text(body.getAsJsonObject().get("code")));
            if (openId == null) {
                return error(400, 40029, "invalid WeChat code");
            }
            JsonObject member = null;
            for (JsonObject record : collectionAt("mems")) {
                member = openId.equals(text(record.get("wechatOpenId"))) ? record : member;
            }
            return session(member != null ? member : register("wechatOpenId", openId, now));
        }
        return null;
    }

    /**
     * The freight of the items by their products' templates: per template, the units sent (a count,
     * or grams by the products' weight) priced by the rule for the zone (its district, city or
     * province code; else the rule without regions): firstFee for the first units, nextFee for each
     * further step of next units. Items of products without a template add nothing.
     */
    private long templateFreight(String zone, JsonArray items) {
        Map<JsonObject, Long> units = new LinkedHashMap<>();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            JsonObject product = find(collectionAt("mallProducts"), text(item.get("productId")));
            JsonObject template = product == null ? null : freightOf(text(product.get("id")));
            if (template == null) {
                continue;
            }
            long count = item.has("count") ? item.get("count").getAsLong() : 1;
            boolean byWeight = template.has("chargeType") && template.get("chargeType").getAsInt() == 2;
            long weight = product.has("weight") ? product.get("weight").getAsLong() : 0;
            units.merge(template, byWeight ? count * weight : count, Long::sum);
        }
        long fee = 0;
        for (Map.Entry<JsonObject, Long> entry : units.entrySet()) {
            JsonObject template = entry.getKey();
            JsonObject rule = null;
            for (JsonElement element : template.has("free") && template.get("free").getAsBoolean() ? new JsonArray() : template.getAsJsonArray("rules")) {
                JsonArray regions = element.getAsJsonObject().getAsJsonArray("regions");
                boolean covers = zone != null && zone.length() == 6 && (regions.contains(new com.google.gson.JsonPrimitive(zone))
                        || regions.contains(new com.google.gson.JsonPrimitive(zone.substring(0, 4) + "00"))
                        || regions.contains(new com.google.gson.JsonPrimitive(zone.substring(0, 2) + "0000")));
                if (covers || regions.size() == 0 && rule == null) {
                    rule = element.getAsJsonObject();
                }
                if (covers) {
                    break;
                }
            }
            if (rule != null && entry.getValue() > 0) {
                long first = rule.get("first").getAsLong();
                long next = rule.get("next").getAsLong();
                fee += rule.get("firstFee").getAsLong() + (Math.max(0, entry.getValue() - first) + next - 1) / next * rule.get("nextFee").getAsLong();
            }
        }
        return fee;
    }

    /** The freight template that names the product, or null. */
    private JsonObject freightOf(String productId) {
        for (JsonObject template : collectionAt("mall/freight/template")) {
            if (same(template.get("productIds"), new com.google.gson.JsonPrimitive(productId))) {
                return template;
            }
        }
        return null;
    }

    /** A shop's flash-sale periods (those of its store_panic_period areas), each with its products. */
    private List<JsonObject> shopPanicPeriods(String mallId) {
        String key = keyFor(documents.keySet(), "store/visual/management/findStoreHomeActivity/" + mallId);
        List<JsonObject> periods = new ArrayList<>();
        for (JsonElement area : key == null ? new JsonArray() : documents.get(key).getAsJsonArray()) {
            for (JsonElement element : area.getAsJsonObject().has("panicPeriodList") ? area.getAsJsonObject().getAsJsonArray("panicPeriodList") : new JsonArray()) {
                JsonObject period = element.getAsJsonObject().deepCopy();
                JsonArray products = new JsonArray();
                for (JsonElement id : period.has("productIds") ? period.remove("productIds").getAsJsonArray() : new JsonArray()) {
                    JsonObject product = find(collectionAt("mallProducts"), text(id));
                    if (product != null) {
                        products.add(product.deepCopy());
                    }
                }
                period.add("products", products);
                periods.add(period);
            }
        }
        return periods;
    }

    /** The last sign-in code texted to phone (what the member reads on his phone), or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /**
     * Texting a code, signing in (by code, registering a new phone, or by password), resetting the
     * password with a code, signing out. A wrong code answers errorCode 301, a wrong password 210.
     */
    private MockResponse signIn(String method, String path, JsonObject body, long now) {
        String phone = body.has("phone") ? text(body.get("phone")) : null;
        if (method.equals("POST") && path.equals("sms/code")) {
            if (phone == null || !phone.matches("\\+?\\d{6,15}")) {
                return error(400, "no phone number to text");
            }
            smsCodes.put(phone, String.format("%06d", new java.util.Random().nextInt(1000000)));
            JsonObject sent = new JsonObject();
            sent.addProperty("sent", true);
            return ok(sent);
        }
        if (method.equals("POST") && path.equals("mems/logout")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("success", sessionToken != null && sessions.remove(sessionToken) != null);
            return ok(answer);
        }
        if (method.equals("POST") && path.equals("sms/verify") || method.equals("PUT") && path.matches("mems/[^/]+/phone")) {
            String code = body.has("code") ? text(body.get("code")) : null;
            if (phone == null || code == null || !code.equals(smsCodes.get(phone))) {
                return error(400, 301, "wrong verification code");
            }
            smsCodes.remove(phone);
            JsonObject answer = new JsonObject();
            answer.addProperty("success", true);
            if (path.startsWith("mems/")) {
                JsonObject change = new JsonObject();
                change.addProperty("phone", phone);
                return update(collectionAt("mems"), path.split("/")[1], change, now);
            }
            return ok(answer);
        }
        if (!(method.equals("POST") && path.equals("mems/login")) && !(method.equals("PUT") && path.equals("mems/password"))) {
            return null;
        }
        if (phone == null) {
            return error(400, "no phone number");
        }
        List<JsonObject> members = collectionAt("mems");
        JsonObject member = null;
        for (JsonObject record : members) {
            member = phone.equals(text(record.get("phone"))) ? record : member;
        }
        String code = body.has("code") ? text(body.get("code")) : null;
        if (code != null || path.equals("mems/password")) {
            if (code == null || !code.equals(smsCodes.get(phone))) {
                return error(400, 301, "wrong verification code");
            }
            smsCodes.remove(phone);
        }
        if (path.equals("mems/password")) {
            if (member == null || !body.has("password")) {
                return error(404, "no member with this phone");
            }
            passwords.put(text(member.get("objectId")), text(body.get("password")));
            JsonObject answer = new JsonObject();
            answer.addProperty("success", true);
            return ok(answer);
        }
        if (code == null) {
            String digest = member == null ? null : passwords.get(text(member.get("objectId")));
            if (digest == null || !digest.equals(text(body.get("password")))) {
                return error(400, 210, "wrong phone number or password");
            }
        } else if (member == null) {
            member = register("phone", phone, now);
        }
        return session(member);
    }

    /** A member registered on his first sign-in, under what he signed in with (phone, wechatOpenId). */
    private JsonObject register(String key, String value, long now) {
        JsonObject member = new JsonObject();
        member.addProperty(key, value);
        member.addProperty("nickName", "");
        member.addProperty("integral", 0);
        member.addProperty("balance", 0);
        insert(collectionAt("mems"), member, now);
        return member;
    }

    /** Opens a session for the member: his record with its session token. */
    private MockResponse session(JsonObject member) {
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, text(member.get("objectId")));
        JsonObject answer = withBankNum(member);
        answer.addProperty("sessionToken", token);
        return ok(answer);
    }

    /** A 16 x 16 PNG of one colour (0xRRGGBB). */
    private static byte[] placeholder(int rgb) {
        byte[] rows = new byte[16 * (1 + 16 * 3)];
        for (int i = 0; i < rows.length; i++) {
            int x = i % 49;
            rows[i] = x == 0 ? 0 : (byte) (rgb >> (8 * (2 - (x - 1) % 3)));
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(13).putInt(16).putInt(16).put(new byte[]{8, 2, 0, 0, 0});
        java.io.ByteArrayOutputStream pixels = new java.io.ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream out = new java.util.zip.DeflaterOutputStream(pixels)) {
            out.write(rows);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String[] types = {"IHDR", "IDAT", "IEND"};
        byte[][] datas = {header.array(), pixels.toByteArray(), new byte[0]};
        for (int i = 0; i < 3; i++) {
            java.util.zip.CRC32 crc = new java.util.zip.CRC32();
            crc.update(types[i].getBytes(StandardCharsets.US_ASCII));
            crc.update(datas[i]);
            byte[] chunk = java.nio.ByteBuffer.allocate(12 + datas[i].length).putInt(datas[i].length)
                    .put(types[i].getBytes(StandardCharsets.US_ASCII)).put(datas[i]).putInt((int) crc.getValue()).array();
            png.write(chunk, 0, chunk.length);
        }
        return png.toByteArray();
    }

    /** A copy of the member's record that also tells how many bank cards he holds (memberBankNum). */
    private JsonObject withBankNum(JsonObject member) {
        JsonObject copy = member.deepCopy();
        copy.addProperty("memberBankNum", collectionAt("mems/" + text(member.get("objectId")) + "/bankCards").size());
        return copy;
    }

    /**
     * A cashier-desk bill: an amount above zero, at most the total; paid at once when its balanceFee
     * or integralFee (points, at the integral/setting proportion) covers it and the member has enough,
     * which is then taken from him; else it awaits payment through a channel (status 1).
     */
    private MockResponse cashierOrder(JsonObject order, long now, String store) {
        long pay = order.has("payPrice") ? order.get("payPrice").getAsLong() : 0;
        long total = order.has("totalPrice") ? order.get("totalPrice").getAsLong() : 0;
        JsonObject member = order.has("memberId") ? find(collectionAt("mems"), text(order.get("memberId"))) : null;
        if (pay <= 0 || pay > total || member == null) {
            return error(400, "a member and an amount above zero, at most the total, are required");
        }
        JsonObject desk = order.has("cashierId") ? find(collectionAt("cashier/desk"), text(order.get("cashierId"))) : null;
        order.addProperty("memId", text(order.get("memberId")));
        order.addProperty("billNum", "C" + now);
        order.addProperty("cashierName", desk != null ? text(desk.get("name")) : text(order.get("title")));
        JsonObject mall = order.has("mallId") ? find(collectionAt("malls"), text(order.get("mallId"))) : null;
        order.addProperty("mallName", mall != null ? text(mall.get("name")) : text(order.get("title")));
        order.addProperty("status", 1);
        String field = order.has("balanceFee") ? "balance" : order.has("integralFee") ? "integral" : null;
        if (field != null) {
            long rate = field.equals("balance") ? 1 : documents.get("integral/setting").getAsJsonObject().get("proportion").getAsLong();
            long have = member.has(field) ? member.get(field).getAsLong() : 0;
            if (have < pay * rate) {
                return error(400, "not enough " + field);
            }
            member.addProperty(field, have - pay * rate);
            if (field.equals("balance")) {
                balanceRecord(member, "04", pay, order.get("billNum"), order.get("mallId"), now);
            }
            order.addProperty("status", 2);
            // PayOrderDetailActivity shows 4 as the balance; it has no code for points (0 shows none).
            order.addProperty("payType", field.equals("balance") ? 4 : 0);
        }
        return ok(insert(collectionAt(store), order, now));
    }

    /**
     * What a bill paid through a channel pays for, by the orderType of its extras (userId the
     * member): a wallet recharge (1) raises the balance by the amount, recorded; a points package (2, its
     * purchaseId) adds its points; a knowledge-coin top-up (10, its purchaseId) adds the coins it gives
     * (its balance) to the balance, recorded; orders (4, group orders 14 then wait for the group; their bill
     * numbers joined by commas) are paid (their points-shop points were taken when they were made); a pre-sale deposit (22, the
     * order's bill number and "_dj") is recorded and the order waits for the rest (18), its finalPaymentPrice; a member level (18, its
     * levelOrder's billNum) is granted; the settle-in deposit and annual fee (23, 30: the bills of
     * the member's application) are paid; a shop-membership recharge (32, its serialNumber) raises
     * the shop balance by the recharge and its gift, both recorded; a cashier-desk bill (3, 8) is paid by the
     * bill's channel (payType as PayOrderDetailActivity reads it).
     */
    private void applyBill(JsonObject bill, long now) {
        JsonObject extras = bill.has("extras") ? bill.getAsJsonObject("extras") : new JsonObject();
        String type = String.valueOf(text(extras.get("orderType")));
        String memberId = text(extras.get("userId"));
        JsonObject member = memberId == null ? null : find(collectionAt("mems"), memberId);
        long fee = bill.get("totalFee").getAsLong();
        List<String> billNums = java.util.Arrays.asList(text(bill.get("billNum")).split(","));
        if (type.equals("1") && member != null) {
            member.addProperty("balance", (member.has("balance") ? member.get("balance").getAsLong() : 0) + fee);
            balanceRecord(member, "01", fee, bill.get("billNum"), null, now).add("channelType", bill.get("channel"));
        } else if (type.equals("2") && member != null) {
            JsonObject pack = find(collectionAt("integral/packages"), String.valueOf(text(extras.get("purchaseId"))));
            long points = pack == null ? 0 : pack.get("integral").getAsLong();
            member.addProperty("integral", (member.has("integral") ? member.get("integral").getAsLong() : 0) + points);
            pointsRecord(memberId, "Bought " + (pack == null ? "points" : text(pack.get("title"))), points, now);
        } else if (type.equals("10") && member != null) {
            JsonObject coins = find(collectionAt("integralProduct"), String.valueOf(text(extras.get("purchaseId"))));
            long given = coins == null ? 0 : coins.get("balance").getAsLong();
            member.addProperty("balance", (member.has("balance") ? member.get("balance").getAsLong() : 0) + given);
            balanceRecord(member, "01", given, bill.get("billNum"), null, now);
        } else if ((type.equals("4") || type.equals("14") || type.equals("22")) && memberId != null) {
            for (JsonObject order : collectionAt("mems/" + memberId + "/mallOrders")) {
                if (type.equals("22") && billNums.contains(text(order.get("billNum")) + "_dj")) {
                    long deduction = order.has("depositDeductionPrice") ? order.get("depositDeductionPrice").getAsLong() : order.get("depositPrice").getAsLong();
                    order.addProperty("depositPayTime", now);
                    order.addProperty("payPrice", Math.max(0, order.get("total").getAsLong() - deduction));
                    order.add("finalPaymentPrice", order.get("payPrice"));
                    order.addProperty("orderStatus", 18);
                    order.addProperty("status", 18);
                } else if (!type.equals("22") && billNums.contains(text(order.get("billNum")))) {
                    order.addProperty("payTime", now);
                    order.addProperty("orderStatus", type.equals("14") ? 8 : 2);
                    order.addProperty("status", type.equals("14") ? 8 : 2);
                }
            }
        } else if (type.equals("18") && member != null) {
            for (JsonObject buy : collectionAt("mems/" + memberId + "/levelOrders")) {
                JsonObject level = billNums.contains(text(buy.get("billNum"))) ? find(collectionAt("levels"), text(buy.get("levelId"))) : null;
                if (level != null) {
                    buy.addProperty("payTime", now);
                    grantLevel(member, level, now);
                }
            }
        } else if ((type.equals("23") || type.equals("30")) && memberId != null) {
            for (JsonObject apply : collectionAt("shopApplies")) {
                for (JsonObject fees : memberId.equals(text(apply.get("memberId"))) ? collectionAt("shopApply/" + text(apply.get("id")) + "/bills") : new ArrayList<JsonObject>()) {
                    if (billNums.contains(text(fees.get("billNum")))) {
                        // Paid, the application waits for review (1).
                        fees.addProperty("status", 1);
                        apply.addProperty("marginPriceStatus", apply.get("marginPrice").getAsLong() > 0 ? 2 : 0);
                        apply.addProperty("annualMoneyStatus", apply.get("annualMoney").getAsLong() > 0 ? 2 : 0);
                    }
                }
            }
        } else if (type.equals("32")) {
            for (JsonObject recharge : collectionAt("mallMember/recharge")) {
                JsonObject binding = billNums.contains(text(recharge.get("serialNumber"))) && recharge.get("status").getAsInt() == 1
                        ? mallMember(text(recharge.get("memberId")), text(recharge.get("mallId"))) : null;
                if (binding != null) {
                    recharge.addProperty("status", 2);
                    long given = recharge.get("rechargePrice").getAsLong() + (recharge.has("givePrice") ? recharge.get("givePrice").getAsLong() : 0);
                    binding.addProperty("balance", binding.get("balance").getAsLong() + given);
                    // The shop's balance history (mems/{id}/budget) lists the top-up, then its gift,
                    // each with the shop balance after it.
                    long left = binding.get("balance").getAsLong() - given;
                    for (String part : new String[]{"rechargePrice", "givePrice"}) {
                        long amount = recharge.has(part) ? recharge.get(part).getAsLong() : 0;
                        left += amount;
                        JsonObject record = new JsonObject();
                        record.add("memberId", recharge.get("memberId"));
                        record.add("mallId", recharge.get("mallId"));
                        record.addProperty("useBalance", amount);
                        record.addProperty("surplusBalance", left);
                        record.addProperty("useType", "Top up");
                        record.addProperty("remark", part.equals("givePrice") ? "Gift with top up" : String.format(java.util.Locale.US, "Top up ¥%.2f", amount / 100.0));
                        if (amount > 0) {
                            insert(collectionAt("mems/" + text(recharge.get("memberId")) + "/budget"), record, now);
                        }
                    }
                }
            }
        } else if (type.equals("3") || type.equals("8")) {
            String channel = text(bill.get(bill.has("topupType") ? "topupType" : "channel"));
            int payType = java.util.Arrays.asList("", "", "ali_app", "wx_app", "", "un_app", "paypal_express").indexOf(channel);
            for (JsonObject desk : collectionAt(type.equals("3") ? "cashier" : "mall/cashier")) {
                if (billNums.contains(text(desk.get("billNum"))) && desk.get("status").getAsInt() == 1) {
                    desk.addProperty("status", 2);
                    desk.addProperty("payType", payType > 0 ? payType : 7);
                }
            }
        }
    }

    /** The member signed in by the request's session token: a sign-in here, or a member record holding the token. */
    private String signedIn() {
        if (sessionToken == null) {
            return null;
        }
        if (sessions.containsKey(sessionToken)) {
            return sessions.get(sessionToken);
        }
        for (JsonObject member : collectionAt("mems")) {
            if (sessionToken.equals(text(member.get("sessionToken")))) {
                return text(member.get("id"));
            }
        }
        return null;
    }

    /** A member's membership of a shop, or null before he joins. */
    private JsonObject mallMember(String memberId, String mallId) {
        for (JsonObject binding : collections.computeIfAbsent("mallMember", k -> new ArrayList<>())) {
            if (memberId.equals(text(binding.get("memberId"))) && mallId.equals(text(binding.get("mallId")))) {
                return binding;
            }
        }
        return null;
    }

    /** The collection at path, made (empty) on first use when only a {name} pattern names it. */
    /** A member as the Hermes screens show him, with the remark name viewer gave him. */
    private JsonObject hermesUser(String id, String viewer) {
        JsonObject member = id == null ? null : find(collectionAt("mems"), id);
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        for (String field : new String[]{"nickName", "icon", "background", "signature"}) {
            if (member != null && member.has(field)) {
                user.add(field, member.get(field));
            }
        }
        for (JsonObject relation : collectionAt("hermes/relations")) {
            if (viewer != null && viewer.equals(text(relation.get("userId"))) && id != null && id.equals(text(relation.get("followerId")))
                    && relation.has("remarkName")) {
                user.add("remarkName", relation.get("remarkName"));
            }
        }
        return user;
    }

    private JsonObject withHermesUsers(JsonObject comment, String viewer) {
        comment.add("user", hermesUser(text(comment.get("userId")), viewer));
        comment.add("toUser", hermesUser(text(comment.get("toUserId")), viewer));
        comment.add("hostUser", hermesUser(text(comment.get("hostUserId")), viewer));
        return comment;
    }

    /** A copy of the shop category with its children, levels deep. */
    private JsonObject withChildren(JsonObject category, int levels) {
        JsonObject copy = category.deepCopy();
        JsonArray children = new JsonArray();
        for (JsonObject child : collectionAt("malls/multi/category")) {
            if (levels > 0 && text(category.get("objectId")).equals(text(child.get("parentId")))) {
                children.add(withChildren(child, levels - 1));
            }
        }
        copy.add("children", children);
        return copy;
    }

    /** Whether the member holds a voucher claimed from the voucher with this id. */
    private boolean claimed(String memberId, String voucherId) {
        for (JsonObject mine : collectionAt("mems/" + memberId + "/vouchers")) {
            if (voucherId.equals(text(mine.get("voucherId")))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A member's unused vouchers that items of the shop mallId worth price can use: one with a threshold (manJian)
     * once price reaches it, a shop's voucher (mallId) only in that shop.
     */
    private List<JsonObject> usableVouchers(String memberId, long price, JsonElement mallId) {
        List<JsonObject> usable = new ArrayList<>();
        for (JsonObject voucher : memberId == null ? new ArrayList<JsonObject>() : collectionAt("mems/" + memberId + "/vouchers")) {
            boolean reached = !voucher.has("manJian") || !voucher.get("manJian").getAsBoolean() || voucher.get("manJianMoney").getAsLong() <= price;
            boolean shop = text(voucher.get("mallId")) == null || same(voucher.get("mallId"), mallId);
            if (reached && shop && (!voucher.has("status") || voucher.get("status").getAsInt() == 0)) {
                usable.add(voucher);
            }
        }
        return usable;
    }

    /** What the usable vouchers named in ids (comma-joined) take off price in the shop mallId; used ones are spent (status 1) when take is set. */
    private long voucherFee(String memberId, JsonElement ids, long price, JsonElement mallId, boolean take) {
        long fee = 0;
        for (JsonObject voucher : ids == null || ids.isJsonNull() ? new ArrayList<JsonObject>() : usableVouchers(memberId, price, mallId)) {
            if (java.util.Arrays.asList(text(ids).split(",")).contains(text(voucher.get("voucherId")))) {
                fee += voucher.has("faceValue") ? voucher.get("faceValue").getAsLong() : 0;
                if (take) {
                    voucher.addProperty("status", 1);
                }
            }
        }
        return Math.min(fee, price);
    }

    /**
     * Applications to open a shop: a member's own (mems/{id}/shopApply, {"id": 0} when he has none);
     * one posted is kept awaiting review (examineState 1, replacing his earlier one) with a bill
     * of the fees the protocol (document shopApply/protocol) charges; the bills of an application
     * (shopApply/{id}/bills, a list); a refund asked for marks the application refunding.
     */
    private MockResponse shopApplies(String method, String path, JsonElement body, long now) {
        List<JsonObject> applies = collectionAt("shopApplies");
        if (path.matches("mems/[^/]+/shopApply")) {
            String member = path.split("/")[1];
            JsonObject mine = null;
            for (JsonObject apply : applies) {
                mine = member.equals(text(apply.get("memberId"))) ? apply : mine;
            }
            if (method.equals("GET")) {
                JsonObject none = new JsonObject();
                none.addProperty("id", 0);
                return ok(mine != null ? mine : none);
            }
            JsonObject apply = body.getAsJsonObject();
            JsonObject protocol = documents.get("shopApply/protocol").getAsJsonObject();
            long deposit = protocol.get("depositFlag").getAsBoolean() ? protocol.get("depositMoney").getAsLong() : 0;
            long annual = protocol.get("annualMoneyFlag").getAsBoolean() ? protocol.get("annualMoney").getAsLong() : 0;
            apply.remove("id");
            if (mine != null) {
                apply.add("id", mine.get("id"));
                applies.remove(mine);
            }
            apply.addProperty("memberId", member);
            apply.addProperty("examineState", 1);
            apply.addProperty("marginPrice", deposit);
            apply.addProperty("marginPriceStatus", deposit > 0 ? 1 : 0);
            apply.addProperty("annualMoney", annual);
            apply.addProperty("annualMoneyStatus", annual > 0 ? 1 : 0);
            JsonObject stored = insert(applies, apply, now);
            if (deposit + annual > 0) {
                JsonObject bill = new JsonObject();
                bill.addProperty("status", 0);
                bill.addProperty("marginPrice", deposit);
                bill.addProperty("annualMoney", annual);
                bill.addProperty("billNum", "S" + now);
                insert(collectionAt("shopApply/" + text(stored.get("id")) + "/bills"), bill, now);
            }
            JsonObject answer = new JsonObject();
            answer.add("id", stored.get("id"));
            return ok(answer);
        }
        if (method.equals("GET") && path.matches("shopApply/[^/]+/bills")) {
            JsonArray bills = new JsonArray();
            for (JsonObject bill : collectionAt(path)) {
                bills.add(bill);
            }
            return ok(bills);
        }
        if (method.equals("POST") && path.matches("shopApply/[^/]+/refund/\\d+")) {
            JsonObject apply = find(applies, path.split("/")[1]);
            if (apply == null) {
                return error(404, "no application " + path.split("/")[1]);
            }
            apply.addProperty("marginRefundStatus", 1);
            return ok(apply);
        }
        return null;
    }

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

    /**
     * The voucher center's rows by shop: a shop's voucher (mallId) names its shop (usableMalls) and
     * the products it is for (usableProducts, from productIds); those of one shop for all its
     * products share one row (vouchers), which takes its first voucher's id.
     */
    private List<JsonObject> groupByMalls(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>();
        Map<String, JsonArray> byMall = new LinkedHashMap<>();
        for (JsonObject row : rows) {
            JsonObject mall = row.has("mallId") ? find(collectionAt("malls"), text(row.get("mallId"))) : null;
            if (mall == null) {
                out.add(row);
                continue;
            }
            row.add("usableMalls", new JsonArray());
            row.getAsJsonArray("usableMalls").add(mall);
            if (row.has("productIds")) {
                row.add("usableProducts", new JsonArray());
                for (JsonElement id : row.getAsJsonArray("productIds")) {
                    row.getAsJsonArray("usableProducts").add(find(collectionAt("mallProducts"), text(id)));
                }
                out.add(row);
            } else if (!byMall.containsKey(text(mall.get("objectId")))) {
                JsonObject group = new JsonObject();
                group.add("objectId", row.get("objectId"));
                group.add("vouchers", new JsonArray());
                group.getAsJsonArray("vouchers").add(row);
                byMall.put(text(mall.get("objectId")), group.getAsJsonArray("vouchers"));
                out.add(group);
            } else {
                byMall.get(text(mall.get("objectId"))).add(row);
            }
        }
        return out;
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
                } else if (op.getKey().equals("$gte")) {
                    pass = have != null && have.isJsonPrimitive() && have.getAsDouble() >= op.getValue().getAsDouble();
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

    private static MockResponse error(int status, int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", code);
        error.addProperty("errorMessage", message);
        return json(status, error);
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
