/*
 * Stand-in for the TallyGo API server (everything under /tallygo/api), for Google's geocode and places
 * web APIs (under /maps/api, answered from stubs/server/places.csv) and for an OCR service
 * (/tallygo/api/ocr, answered by Debian's tesseract). Everything is kept in memory; exports are CSV
 * files in a temporary folder.
 */
package server;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TallyGoServer {

    private static final String API = "/tallygo/api";
    private static final String[] USER_FIELDS = {"userId", "serviceId", "name", "username", "password", "locked",
            "enabled", "expired", "authority", "email", "mobile", "profilePicId", "referedBy", "referralCode",
            "emailVerified", "mobileVerified", "notification", "createdTime", "modifiedTime", "socialProvider"};
    private static final List<String> FIXED_USER_FIELDS = Arrays.asList("userId", "username", "password", "socialProvider");
    private static final String[] BUSINESS_TYPE_FIELDS = {"businessTypeId", "userId", "businessName", "businessType"};
    private static final String[] EXPENSE_TYPE_FIELDS = {"expenseTypeId", "userId", "businessTypeId", "expenseName",
            "type", "allowable", "deleted", "createdTime", "modifiedTime"};
    private static final String[] EXPENSE_FIELDS = {"expenseId", "businessTypeId", "expenseTypeId", "amount", "date",
            "description", "company", "type", "expenseVia", "completed", "receiptPicId", "location", "locationLat",
            "locationLng"};
    private static final String[] INCOME_FIELDS = {"incomeId", "businessTypeId", "expenseTypeId", "amount", "date",
            "description", "customer", "type"};

    private final ObjectMapper json = new ObjectMapper();
    private final HttpServer http;
    private final File exportDir;
    private long lastId;
    // users keep their password and socialProvider; every stored expense and income keeps its owner's userId
    private final List<ObjectNode> users = new ArrayList<>();
    private final Map<String, ObjectNode> tokens = new HashMap<>();
    private final List<ObjectNode> businessTypes = new ArrayList<>();   // defaults have no userId
    private final List<ObjectNode> expenseTypes = new ArrayList<>();    // defaults have no userId
    private final List<ObjectNode> expenses = new ArrayList<>();
    private final List<ObjectNode> incomes = new ArrayList<>();
    private final Map<Long, Part> files = new HashMap<>();
    private final List<String[]> places = new ArrayList<>();

    private TallyGoServer(int port) throws IOException {
        exportDir = Files.createTempDirectory("tallygo-exports").toFile();
        for (String name : new String[]{"Consulting", "Retail", "Food & Beverage"}) {
            businessTypes.add(node("businessTypeId", ++lastId, "businessName", name, "businessType", 2));
        }
        Object[][] types = {{2, "Travel", true}, {2, "Meals", false}, {2, "Office supplies", true},
                {2, "Entertainment", false}, {1, "Sales", true}, {1, "Services", true}};
        for (Object[] t : types) {
            expenseTypes.add(node("expenseTypeId", ++lastId, "expenseName", t[1], "type", t[0], "allowable", t[2],
                    "deleted", false));
        }
        List<String> lines = Files.readAllLines(new File("stubs/server/places.csv").toPath(), StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            places.add(line.split(","));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public static TallyGoServer start(int port) {
        try {
            TallyGoServer server = new TallyGoServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    /** Where the exports are written. */
    public File exportDir() {
        return exportDir;
    }

    /** The bytes of an uploaded file, or null. */
    public synchronized byte[] upload(long fileId) {
        Part part = files.get(fileId);
        return part == null ? null : part.bytes;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : URI.create(System.getProperty("tallygo.server", "http://127.0.0.1:18080")).getPort();
        TallyGoServer server = start(port < 0 ? 18080 : port);
        System.out.println("TallyGo stand-in server on http://127.0.0.1:" + server.http.getAddress().getPort()
                + " (exports in " + server.exportDir + ")");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Req r = new Req(exchange);
        int status = 200;
        String type = "application/json;charset=UTF-8";
        byte[] body;
        try {
            Object out = route(r);
            if (out instanceof Part) {
                Part part = (Part) out;
                type = part.contentType;
                body = part.bytes;
            } else if (out instanceof String) {
                type = "text/plain;charset=UTF-8";
                body = ((String) out).getBytes(StandardCharsets.UTF_8);
            } else {
                body = json.writeValueAsBytes(out);
            }
        } catch (Fail f) {
            status = f.status;
            body = f.code == 0 ? new byte[0] : json.writeValueAsBytes(node("code", f.code, "message", f.getMessage()));
        } catch (NumberFormatException | JsonProcessingException e) {
            status = 400;
            body = json.writeValueAsBytes(node("code", 4000, "message", "Bad request: " + e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = json.writeValueAsBytes(node("code", 5000, "message", String.valueOf(e)));
        }
        if (status == 401 && r.path.equals(API + "/secure/user/login")) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"tallygo\"");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private Object route(Req r) throws Exception {
        if (r.path.startsWith("/maps/api/")) return maps(r);
        if (r.on("POST", "/user/registration")) return register(r.json());
        if (r.on("GET", "/user/google/validate/accesstoken")) return social("google", r.q("googleUserId"));
        if (r.on("GET", "/user/fb/validate/accesstoken")) return social("facebook", r.q("fbUserId"));
        if (r.on(null, "/user/forgot/password")) return forgotPassword(r.q("email"));
        if (r.on("GET", "/media/file/*")) return file(r.id(0));
        if (r.on("POST", "/ocr")) return ocr(r.part("file"));
        if (r.on("GET", "/secure/user/login")) return login(r.header("Authorization"));
        if (!r.path.startsWith(API + "/secure/") && !r.path.startsWith(API + "/media/secure/")) {
            throw new Fail(404, 4040, "Not found.");
        }
        ObjectNode user = bearer(r);
        long me = user.get("userId").asLong();
        if (r.on("POST", "/media/secure/file/upload")) return upload(r.part("file"));
        if (r.on("POST", "/secure/user/password/change")) return changePassword(r, user);
        if (r.on("PUT", "/secure/user/save")) return saveProfile(r, user);
        if (r.on("GET", "/secure/business-types")) return businessBean(me);
        if (r.on("POST", "/secure/business/create/*")) return createBusiness(me, r.id(0), r.json());
        if (r.on("PUT", "/secure/business/save")) return renameBusiness(me, r.json());
        if (r.on("DELETE", "/secure/business/delete/*")) return deleteBusiness(me, r.id(0));
        if (r.on("GET", "/secure/expense-types/*/*")) return typeBean(me, r.id(0), r.id(1), r.q("search"));
        if (r.on("POST", "/secure/expense-type/create/*")) return createType(me, r.id(0), r.num("businessTypeId", 0), r.json());
        if (r.on("PUT", "/secure/expense-type/save")) return renameType(me, r.json());
        if (r.on("DELETE", "/secure/expense-type/*/delete")) return deleteType(me, r.id(0));
        if (r.on("POST", "/secure/expense/create")) return save(expenses, EXPENSE_FIELDS, me, r.json(), true);
        if (r.on("PUT", "/secure/expense/save")) return save(expenses, EXPENSE_FIELDS, me, r.json(), false);
        if (r.on("GET", "/secure/expenses/completed/*")) return expenseList(r, me, true);
        if (r.on("GET", "/secure/expenses/incomplete/*")) return expenseList(r, me, false);
        if (r.on("DELETE", "/secure/expense/delete/*")) return delete(expenses, "expenseId", me, r.id(0));
        if (r.on("POST", "/secure/income/create")) return save(incomes, INCOME_FIELDS, me, r.json(), true);
        if (r.on("PUT", "/secure/income/save")) return save(incomes, INCOME_FIELDS, me, r.json(), false);
        if (r.on("GET", "/secure/incomes/*")) return incomeList(r, me);
        if (r.on("DELETE", "/secure/income/*/delete")) return delete(incomes, "incomeId", me, r.id(0));
        if (r.on("GET", "/secure/summary/*")) return summary(r, me);
        if (r.on("GET", "/secure/donut/expenses/*")) return donut(totals(inRange(expenses, r, me), false));
        if (r.on("GET", "/secure/donut/incomes/*")) return donut(totals(inRange(incomes, r, me), false));
        if (r.on("GET", "/secure/export/expenses/completed/*")) return exportExpenses(r, me);
        if (r.on("GET", "/secure/export/summary/*")) return exportSummary(r, me);
        throw new Fail(404, 4040, "Not found.");
    }

    // ---- users

    private ObjectNode register(JsonNode body) {
        ObjectNode user = pick(body, USER_FIELDS);
        String email = text(user, "email"), provider = text(user, "socialProvider");
        if (provider.isEmpty() && (email.isEmpty() || text(user, "password").isEmpty())) {
            throw new Fail(400, 4000, "Email and password are required.");
        }
        if (!email.isEmpty() && byEmail(email) != null) {
            throw new Fail(409, 4003, "An account with that email already exists.");
        }
        if (!provider.isEmpty() && bySocialId(provider, text(user, "username")) != null) {
            throw new Fail(409, 4003, "That " + provider + " account is already registered.");
        }
        if (provider.isEmpty()) user.put("username", email);
        user.put("userId", ++lastId);
        user.put("enabled", true);
        users.add(user);
        return loginData(user, newToken(user));
    }

    /** Basic challenge: 401 (with WWW-Authenticate, see handle) until the email and password match. */
    private ObjectNode login(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) throw new Fail(401, 0, null);
        String[] pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
                StandardCharsets.UTF_8).split(":", 2);
        ObjectNode user = byEmail(pair[0]);
        if (user == null || pair.length < 2 || !pair[1].equals(user.path("password").asText())) throw new Fail(401, 0, null);
        return loginData(user, newToken(user));
    }

    /** A user registered with that provider ("google"/"facebook") and that social id as username. */
    private ObjectNode social(String provider, String socialId) {
        ObjectNode user = bySocialId(provider, socialId);
        if (user == null) throw new Fail(404, 4002, "No account is registered with this " + provider + " id.");
        return loginData(user, newToken(user));
    }

    private ObjectNode forgotPassword(String email) {
        if (email.isEmpty() || byEmail(email) == null) return node("code", 4004, "message", "No account with that email.");
        return node("code", 200, "message", "Password reset instructions were sent to " + email + ".");
    }

    private ObjectNode changePassword(Req r, ObjectNode user) {
        if (!r.q("oldPassword").equals(user.path("password").asText())) throw new Fail(400, 4001, "The current password is wrong.");
        if (r.q("password").isEmpty()) throw new Fail(400, 4000, "Please enter the new password.");
        user.put("password", r.q("password"));
        return loginData(user, r.token);
    }

    private ObjectNode saveProfile(Req r, ObjectNode user) throws IOException {
        JsonNode body = r.json();
        ObjectNode other = byEmail(text(body, "email"));
        if (other != null && other != user) throw new Fail(409, 4003, "An account with that email already exists.");
        for (String f : USER_FIELDS) {
            if (body.hasNonNull(f) && !FIXED_USER_FIELDS.contains(f)) user.set(f, body.get(f));
        }
        return loginData(user, r.token);
    }

    private ObjectNode bearer(Req r) {
        String h = r.header("Authorization");
        r.token = h != null && h.startsWith("Bearer ") ? h.substring(7).trim() : "";
        ObjectNode user = tokens.get(r.token);
        if (user == null) throw new Fail(401, 0, null);
        return user;
    }

    private String newToken(ObjectNode user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }

    /** LoginData: the user without the password, plus the access token. */
    private ObjectNode loginData(ObjectNode user, String token) {
        ObjectNode data = user.deepCopy();
        data.remove("password");
        data.put("accessToken", token);
        return data;
    }

    private ObjectNode byEmail(String email) {
        for (ObjectNode u : users) if (!email.isEmpty() && text(u, "email").equalsIgnoreCase(email)) return u;
        return null;
    }

    private ObjectNode bySocialId(String provider, String socialId) {
        for (ObjectNode u : users) {
            if (!socialId.isEmpty() && text(u, "socialProvider").equals(provider) && text(u, "username").equals(socialId)) return u;
        }
        return null;
    }

    // ---- business types: type 1 = typed in, type 2 = a default picked (copied into the user's types)

    private ObjectNode businessBean(long me) {
        ArrayNode mine = json.createArrayNode(), defaults = json.createArrayNode();
        Set<String> names = new HashSet<>();
        for (ObjectNode b : businessTypes) {
            if (b.path("userId").asLong() == me) {
                mine.add(pick(b, BUSINESS_TYPE_FIELDS));
                names.add(text(b, "businessName").toLowerCase());
            }
        }
        for (ObjectNode b : businessTypes) {
            if (!b.has("userId") && !names.contains(text(b, "businessName").toLowerCase())) defaults.add(pick(b, BUSINESS_TYPE_FIELDS));
        }
        ObjectNode bean = json.createObjectNode();
        bean.set("userBusinessTypes", mine);
        bean.set("defaultBusinessTypes", defaults);
        return bean;
    }

    private ObjectNode createBusiness(long me, long kind, JsonNode body) {
        String name = text(body, "businessName");
        if (kind == 2) {
            ObjectNode picked = find(businessTypes, "businessTypeId", body.path("businessTypeId").asLong());
            if (picked != null && !picked.has("userId")) name = text(picked, "businessName");
        }
        checkName(businessTypes, "businessTypeId", "businessName", 0, name, me, null);
        businessTypes.add(node("businessTypeId", ++lastId, "userId", me, "businessName", name, "businessType", 1));
        return businessBean(me);
    }

    private ObjectNode renameBusiness(long me, JsonNode body) {
        ObjectNode b = own(businessTypes, "businessTypeId", body.path("businessTypeId").asLong(), me);
        checkName(businessTypes, "businessTypeId", "businessName", b.get("businessTypeId").asLong(), text(body, "businessName"), me, null);
        b.put("businessName", text(body, "businessName"));
        return businessBean(me);
    }

    private ObjectNode deleteBusiness(long me, long id) {
        businessTypes.remove(own(businessTypes, "businessTypeId", id, me));
        return businessBean(me);
    }

    // ---- expense and income types per (business type, type 1 income / 2 expense)

    private ObjectNode typeBean(long me, long businessTypeId, long type, String search) {
        ArrayNode mine = json.createArrayNode(), defaults = json.createArrayNode();
        Set<String> names = new HashSet<>();
        String find = search.toLowerCase();
        for (ObjectNode t : expenseTypes) {
            if (t.path("userId").asLong() == me && t.path("businessTypeId").asLong() == businessTypeId
                    && t.path("type").asLong() == type && !t.path("deleted").asBoolean()) {
                names.add(text(t, "expenseName").toLowerCase());
                if (text(t, "expenseName").toLowerCase().contains(find)) mine.add(pick(t, EXPENSE_TYPE_FIELDS));
            }
        }
        for (ObjectNode t : expenseTypes) {
            String name = text(t, "expenseName").toLowerCase();
            if (!t.has("userId") && t.path("type").asLong() == type && !names.contains(name) && name.contains(find)) {
                defaults.add(pick(t, EXPENSE_TYPE_FIELDS));
            }
        }
        ObjectNode bean = json.createObjectNode();
        bean.set("userExpenseTypes", mine);
        bean.set("defaultExpenseTypes", defaults);
        return bean;
    }

    private ObjectNode createType(long me, long kind, long businessTypeId, JsonNode body) {
        String name = text(body, "expenseName");
        int type = body.path("type").asInt(2);
        boolean allowable = body.path("allowable").asBoolean(true);
        ObjectNode picked = find(expenseTypes, "expenseTypeId", body.path("expenseTypeId").asLong());
        if (kind == 2 && picked != null && !picked.has("userId")) {
            name = text(picked, "expenseName");
            type = picked.path("type").asInt();
            allowable = picked.path("allowable").asBoolean();
        }
        checkName(expenseTypes, "expenseTypeId", "expenseName", 0, name, me, sameBucket(businessTypeId, type));
        expenseTypes.add(node("expenseTypeId", ++lastId, "userId", me, "businessTypeId", businessTypeId,
                "expenseName", name, "type", type, "allowable", allowable, "deleted", false, "createdTime", now()));
        return typeBean(me, businessTypeId, type, "");
    }

    private ObjectNode renameType(long me, JsonNode body) {
        ObjectNode t = own(expenseTypes, "expenseTypeId", body.path("expenseTypeId").asLong(), me);
        long businessTypeId = t.path("businessTypeId").asLong();
        int type = t.path("type").asInt();
        checkName(expenseTypes, "expenseTypeId", "expenseName", t.path("expenseTypeId").asLong(),
                text(body, "expenseName"), me, sameBucket(businessTypeId, type));
        t.put("expenseName", text(body, "expenseName"));
        t.put("modifiedTime", now());
        return typeBean(me, businessTypeId, type, "");
    }

    private ObjectNode deleteType(long me, long id) {
        ObjectNode t = own(expenseTypes, "expenseTypeId", id, me);
        t.put("deleted", true);
        return typeBean(me, t.path("businessTypeId").asLong(), t.path("type").asLong(), "");
    }

    private Predicate<ObjectNode> sameBucket(long businessTypeId, int type) {
        return t -> t.path("businessTypeId").asLong() == businessTypeId && t.path("type").asInt() == type
                && !t.path("deleted").asBoolean();
    }

    /** Empty name: 400; a name the user already has (among those that pass the filter): 409. */
    private void checkName(List<ObjectNode> store, String idField, String nameField, long id, String name, long me,
                           Predicate<ObjectNode> filter) {
        if (name.isEmpty()) throw new Fail(400, 4000, "Please enter type name.");
        for (ObjectNode n : store) {
            if (n.path("userId").asLong() == me && n.path(idField).asLong() != id && (filter == null || filter.test(n))
                    && text(n, nameField).equalsIgnoreCase(name)) {
                throw new Fail(409, 4090, "\"" + name + "\" already exists.");
            }
        }
    }

    // ---- expenses and incomes

    private ObjectNode save(List<ObjectNode> store, String[] fields, long me, JsonNode body, boolean create) {
        String idField = fields[0];
        ObjectNode item = create ? node(idField, ++lastId, "userId", me, "createdTime", now())
                : own(store, idField, body.path(idField).asLong(), me);
        // The body is the item's whole new state: a field it leaves out (the app sends no nulls) is cleared.
        for (String f : fields) {
            if (!f.equals(idField) && body.has(f)) item.set(f, body.get(f));
            else if (!f.equals(idField)) item.remove(f);
        }
        if (create) store.add(item);
        return pick(item, fields);
    }

    private ObjectNode delete(List<ObjectNode> store, String idField, long me, long id) {
        store.remove(own(store, idField, id, me));
        return node("code", 2000, "message", "Deleted.");
    }

    private ArrayNode expenseList(Req r, long me, boolean completed) {
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode e : expenses) {
            if (mine(e, me, r.id(0)) && e.path("completed").asBoolean() == completed) {
                ObjectNode row = pick(e, EXPENSE_FIELDS);
                row.put("expenseName", typeName(e));
                row.set("createdTime", e.get("createdTime"));
                rows.add(row);
            }
        }
        return sortAndPage(r, rows, "expenseId", "company");
    }

    private ArrayNode incomeList(Req r, long me) {
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode i : incomes) {
            if (mine(i, me, r.id(0))) {
                ObjectNode row = pick(i, INCOME_FIELDS);
                row.put("expenseName", typeName(i));
                rows.add(row);
            }
        }
        return sortAndPage(r, rows, "incomeId", "customer");
    }

    /** Newest first unless a sort parameter is set (1 ascending, 2 descending); then page and pageSize. */
    private ArrayNode sortAndPage(Req r, List<ObjectNode> rows, String idField, String companyField) {
        String[][] sorts = {{"logoSortType", "expenseVia"}, {"companySortType", companyField}, {"dateSortType", "date"},
                {"amountSortType", "amount"}, {"expenseSortType", "expenseName"}};
        Comparator<ObjectNode> order = by(idField, true);
        for (int i = sorts.length - 1; i >= 0; i--) {
            if (!r.q(sorts[i][0]).isEmpty()) order = by(sorts[i][1], r.q(sorts[i][0]).equals("2")).thenComparing(order);
        }
        rows.sort(order);
        long size = r.num("pageSize", Integer.MAX_VALUE), from = (Math.max(r.num("page", 1), 1) - 1) * size;
        ArrayNode out = json.createArrayNode();
        for (int i = 0; i < rows.size(); i++) if (i >= from && i < from + size) out.add(rows.get(i));
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Comparator<ObjectNode> by(String field, boolean descending) {
        Comparator<Comparable> values = descending ? Comparator.reverseOrder() : Comparator.naturalOrder();
        return Comparator.comparing(n -> {
            JsonNode v = n.get(field);
            if (v == null || v.isNull() || v.asText().isEmpty()) return null;
            return v.isNumber() ? (Comparable) v.asDouble() : v.asText().toLowerCase();
        }, Comparator.nullsLast(values));
    }

    // ---- reports

    /** grossProfite = the incomes of the period; expenseTypes = completed expenses of the period per type. */
    private ObjectNode summary(Req r, long me) {
        double revenue = 0;
        for (ObjectNode i : inRange(incomes, r, me)) revenue += i.path("amount").asDouble();
        ObjectNode out = json.createObjectNode();
        out.put("grossProfite", revenue);
        out.set("expenseTypes", json.valueToTree(totals(inRange(expenses, r, me), true)));
        return out;
    }

    private ArrayNode donut(List<ObjectNode> totals) {
        ArrayNode out = json.createArrayNode();
        for (ObjectNode t : totals) out.add(node("key", t.get("expenseName"), "value", t.get("amount")));
        return out;
    }

    /**
     * Per type (by name): the type's fields plus the amount summed over the items; allowable never null.
     * byChoice: an item's own choice, type 1 business or 2 private, decides allowable (one row per type and choice).
     */
    private List<ObjectNode> totals(List<ObjectNode> items, boolean byChoice) {
        Map<String, ObjectNode> byType = new LinkedHashMap<>();
        for (ObjectNode item : items) {
            long id = item.path("expenseTypeId").asLong();
            ObjectNode type = find(expenseTypes, "expenseTypeId", id);
            int choice = byChoice ? item.path("type").asInt() : 0;
            boolean allowable = choice == 1 || choice != 2 && (type == null || type.path("allowable").asBoolean(true));
            String key = (type == null ? "Other" : text(type, "expenseName")).toLowerCase() + "/" + allowable;
            ObjectNode total = byType.get(key);
            if (total == null) {
                total = type == null ? node("expenseName", "Other") : pick(type, EXPENSE_TYPE_FIELDS);
                total.put("allowable", allowable);
                total.put("amount", 0.0);
                byType.put(key, total);
            }
            total.put("amount", total.get("amount").asDouble() + item.path("amount").asDouble());
        }
        List<ObjectNode> out = new ArrayList<>(byType.values());
        out.sort(by("expenseName", false));
        return out;
    }

    /** The user's items of the business type in the path, dated fromDate..toDate; expenses only when completed. */
    private List<ObjectNode> inRange(List<ObjectNode> store, Req r, long me) {
        String from = r.q("fromDate"), to = r.q("toDate");
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode n : store) {
            String date = text(n, "date");
            date = date.length() > 10 ? date.substring(0, 10) : date;
            if (mine(n, me, r.id(0)) && (store != expenses || n.path("completed").asBoolean())
                    && (from.isEmpty() || date.compareTo(from) >= 0) && (to.isEmpty() || date.compareTo(to) <= 0)) {
                out.add(n);
            }
        }
        return out;
    }

    private ObjectNode exportExpenses(Req r, long me) throws IOException {
        StringBuilder csv = new StringBuilder(csv("Date", "Expense type", "Amount", "Company", "Description", "Location"));
        for (JsonNode e : expenseList(r, me, true)) {
            csv.append(csv(text(e, "date"), text(e, "expenseName"), money(e.path("amount").asDouble()),
                    text(e, "company"), text(e, "description"), text(e, "location")));
        }
        return export("expenses-completed-" + r.id(0), csv);
    }

    /** The figures the taxable income screen shows, from the same summary. */
    private ObjectNode exportSummary(Req r, long me) throws IOException {
        ObjectNode summary = summary(r, me);
        double revenue = summary.get("grossProfite").asDouble(), all = 0, personal = 0;
        StringBuilder csv = new StringBuilder(csv("Period", r.q("fromDate") + " to " + r.q("toDate")));
        csv.append(csv("Revenue", money(revenue)));
        for (JsonNode t : summary.get("expenseTypes")) {
            double amount = t.get("amount").asDouble();
            all += amount;
            personal += t.get("allowable").asBoolean() ? 0 : amount;
            csv.append(csv(text(t, "expenseName") + (t.get("allowable").asBoolean() ? "" : " (private)"), money(amount)));
        }
        csv.append(csv("Less all expenses", money(all)));
        csv.append(csv("Adjusted profit", money(revenue - all)));
        csv.append(csv("Add back private expenses", money(personal)));
        csv.append(csv("Finalised adjusted profit", money(revenue - all + personal)));
        return export("summary-" + r.id(0), csv);
    }

    private ObjectNode export(String name, CharSequence csv) throws IOException {
        File file = new File(exportDir, String.format(Locale.ROOT, "%03d-%s.csv", exportDir.list().length + 1, name));
        Files.write(file.toPath(), csv.toString().getBytes(StandardCharsets.UTF_8));
        return node("code", 2000, "message", "Exported to " + file.getName() + ".");
    }

    private static String csv(String... cells) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < cells.length; i++) {
            String c = cells[i];
            line.append(i > 0 ? "," : "").append(c.matches("(?s).*[\",\n].*") ? "\"" + c.replace("\"", "\"\"") + "\"" : c);
        }
        return line.append("\n").toString();
    }

    private static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    // ---- files and OCR

    private ObjectNode upload(Part part) {
        if (part == null) throw new Fail(400, 4000, "No file part.");
        files.put(++lastId, part);
        return node("fileId", lastId);
    }

    private Part file(long id) {
        if (!files.containsKey(id)) throw new Fail(404, 4040, "No such file.");
        return files.get(id);
    }

    private String ocr(Part part) throws IOException, InterruptedException {
        if (part == null) throw new Fail(400, 4000, "No file part.");
        File image = File.createTempFile("tallygo-ocr", null);
        try {
            Files.write(image.toPath(), part.bytes);
            Process tesseract = new ProcessBuilder("tesseract", image.getPath(), "stdout")
                    .redirectError(ProcessBuilder.Redirect.to(new File("/dev/null"))).start();
            byte[] text = readAll(tesseract.getInputStream());
            if (tesseract.waitFor() != 0) throw new Fail(422, 4220, "The image could not be read.");
            return new String(text, StandardCharsets.UTF_8);
        } finally {
            image.delete();
        }
    }

    // ---- maps: geocode, place autocomplete, place details (Google's JSON shapes)

    private ObjectNode maps(Req r) {
        ObjectNode out = json.createObjectNode();
        ArrayNode list = json.createArrayNode();
        if (r.on("GET", "/maps/api/geocode/json")) {
            String[] latLng = r.q("latlng").split(",");
            if (latLng.length != 2) return out.put("status", "INVALID_REQUEST").set("results", list);
            double lat = Double.parseDouble(latLng[0].trim()), lng = Double.parseDouble(latLng[1].trim());
            List<String[]> nearest = new ArrayList<>(places);
            // Google's reverse geocoding answers from its own map data. This stub instead ranks
            // the rows of places.csv by a flat-earth distance in degrees, with the longitude
            // difference scaled by the cosine of the latitude, and has no distance limit.
            nearest.sort(Comparator.comparingDouble(p -> Math.hypot(Double.parseDouble(p[4]) - lat,
                    (Double.parseDouble(p[5]) - lng) * Math.cos(Math.toRadians(lat)))));
            // At most the five nearest rows come back, each shaped as a place result with no name.
            // Google's response instead holds results of several kinds, such as street address,
            // route and locality.
            for (String[] p : nearest.subList(0, Math.min(5, nearest.size()))) list.add(place(p, false));
            return out.put("status", list.size() > 0 ? "OK" : "ZERO_RESULTS").set("results", list);
        }
        if (r.on("GET", "/maps/api/place/autocomplete/json")) {
            String input = r.q("input").toLowerCase(), country = r.q("components").toLowerCase();
            for (String[] p : places) {
                // Rows match when the input is a case-insensitive substring of their name and
                // street. With a country component other than exactly country:sg, or with several
                // components, there are no predictions at all, whereas Google filters its
                // worldwide data by the given countries.
                if (!input.isEmpty() && (country.isEmpty() || country.equals("country:sg"))
                        && (p[1] + " " + p[2]).toLowerCase().contains(input)) {
                    // Each prediction carries only place_id, description and
                    // structured_formatting. Google's predictions also include fields such as
                    // terms, types and matched_substrings.
                    ObjectNode prediction = list.addObject().put("place_id", p[0]).put("description", p[1] + ", " + address(p));
                    prediction.putObject("structured_formatting").put("main_text", p[1]).put("secondary_text", address(p));
                }
            }
            return out.put("status", list.size() > 0 ? "OK" : "ZERO_RESULTS").set("predictions", list);
        }
        if (r.on("GET", "/maps/api/place/details/json")) {
            String id = r.q("placeid").isEmpty() ? r.q("place_id") : r.q("placeid");
            for (String[] p : places) if (p[0].equals(id)) return out.put("status", "OK").set("result", place(p, true));
            return out.put("status", "NOT_FOUND");
        }
        throw new Fail(404, 4040, "Not found.");
    }

    /** places.csv columns: place_id, name, address, postal_code, lat, lng. */
    private ObjectNode place(String[] p, boolean withName) {
        ObjectNode n = json.createObjectNode().put("place_id", p[0]);
        if (withName) n.put("name", p[1]);
        n.put("formatted_address", address(p));
        n.putObject("geometry").putObject("location").put("lat", Double.parseDouble(p[4])).put("lng", Double.parseDouble(p[5]));
        String[] street = p[2].split(" ", 2);
        ArrayNode parts = n.putArray("address_components");
        component(parts, p[1], p[1], "point_of_interest", "establishment");
        component(parts, street[0], street[0], "street_number");
        component(parts, street[1], street[1], "route");
        // Locality, country and postal code are always filled in as Singapore, whatever the row,
        // and street[1] assumes that the address column contains a space. Google builds the
        // address components from each place's real address.
        component(parts, "Singapore", "Singapore", "locality", "political");
        component(parts, "Singapore", "SG", "country", "political");
        component(parts, p[3], p[3], "postal_code");
        return n;
    }

    private static String address(String[] p) {
        return p[2] + ", Singapore " + p[3];
    }

    private static void component(ArrayNode parts, String longName, String shortName, String... types) {
        ObjectNode c = parts.addObject().put("long_name", longName).put("short_name", shortName);
        for (String t : types) c.withArray("types").add(t);
    }

    // ---- helpers

    private ObjectNode node(Object... keysAndValues) {
        ObjectNode n = json.createObjectNode();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            n.set((String) keysAndValues[i], json.valueToTree(keysAndValues[i + 1]));
        }
        return n;
    }

    private ObjectNode pick(JsonNode from, String... fields) {
        ObjectNode n = json.createObjectNode();
        for (String f : fields) if (from.has(f)) n.set(f, from.get(f));
        return n;
    }

    private static String text(JsonNode n, String field) {
        JsonNode v = n.get(field);
        return v == null || v.isNull() ? "" : v.asText().trim();
    }

    private static ObjectNode find(List<ObjectNode> store, String idField, long id) {
        for (ObjectNode n : store) if (n.path(idField).asLong() == id) return n;
        return null;
    }

    /** The user's own item with that id, else 404. */
    private static ObjectNode own(List<ObjectNode> store, String idField, long id, long me) {
        ObjectNode n = find(store, idField, id);
        if (n == null || n.path("userId").asLong() != me || n.path("deleted").asBoolean()) throw new Fail(404, 4040, "Not found.");
        return n;
    }

    private static boolean mine(JsonNode n, long me, long businessTypeId) {
        return n.path("userId").asLong() == me && n.path("businessTypeId").asLong() == businessTypeId;
    }

    private String typeName(JsonNode item) {
        ObjectNode type = find(expenseTypes, "expenseTypeId", item.path("expenseTypeId").asLong());
        return type == null ? null : text(type, "expenseName");
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** An HTTP error; code 0 sends no body. */
    private static class Fail extends RuntimeException {
        final int status, code;

        Fail(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** One part of a multipart/form-data body. */
    private static class Part {
        byte[] bytes;
        String contentType;
    }

    private class Req {
        final String method, path;
        final Map<String, String> query = new HashMap<>();
        final HttpExchange exchange;
        final byte[] body;
        final List<String> args = new ArrayList<>();
        String token;

        Req(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            body = readAll(exchange.getRequestBody());
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }

        /** Matches the method (null = any) and the path (after /tallygo/api unless it is a /maps one); * = one segment. */
        boolean on(String m, String pattern) {
            String[] want = (pattern.startsWith("/maps/") ? pattern : API + pattern).split("/"), have = path.split("/");
            if (m != null && !m.equals(method) || want.length != have.length) return false;
            args.clear();
            for (int i = 0; i < want.length; i++) {
                if (want[i].equals("*")) args.add(have[i]);
                else if (!want[i].equals(have[i])) return false;
            }
            return true;
        }

        long id(int i) {
            return Long.parseLong(args.get(i));
        }

        String q(String key) {
            String v = query.get(key);
            return v == null ? "" : v;
        }

        long num(String key, long otherwise) {
            return q(key).isEmpty() ? otherwise : Long.parseLong(q(key));
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        JsonNode json() throws IOException {
            JsonNode n = body.length == 0 ? null : TallyGoServer.this.json.readTree(body);
            if (n == null || !n.isObject()) throw new Fail(400, 4000, "A JSON object is expected.");
            return n;
        }

        /** The part with that name: split on the boundary, headers end at the first blank line. */
        Part part(String name) {
            String type = header("Content-Type");
            if (type == null || !type.contains("boundary=")) return null;
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
            String text = new String(body, StandardCharsets.ISO_8859_1);
            Pattern named = Pattern.compile("[;\\s]name=\"" + Pattern.quote(name) + "\"");
            for (int at = text.indexOf(boundary); at >= 0; ) {
                int headEnd = text.indexOf("\r\n\r\n", at), next = headEnd < 0 ? -1 : text.indexOf("\r\n" + boundary, headEnd);
                if (next < 0) return null;
                String head = text.substring(at, headEnd);
                if (named.matcher(head).find()) {
                    Part part = new Part();
                    part.bytes = Arrays.copyOfRange(body, headEnd + 4, next);
                    Matcher m = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
                    Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                    String guess = file.find() ? URLConnection.guessContentTypeFromName(file.group(1)) : null;
                    part.contentType = m.find() ? m.group(1).trim() : guess != null ? guess : "application/octet-stream";
                    return part;
                }
                at = next + 2;
            }
            return null;
        }

        private String decode(String s) throws IOException {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        }
    }
}
