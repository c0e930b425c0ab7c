// Stands in for the app's REST API server (the calls of data.services.ApiService under <apiUrl>/v9/), for the nfusz
// object storage (metadata.json and uploaded videos, also reached by the AWS S3 SDK with path-style requests) and for
// the Instagram profile page that InstagramNetwork reads. State lives in memory, seeded from apiserver/seed.json;
// "{base}" in any served JSON becomes this server's own http://host:port.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ApiServer implements HttpHandler {

    private static final Gson GSON = new Gson();
    private static final Map<String, String> STATES = new LinkedHashMap<>();
    private static final Map<String, String> SUFFIXES = new HashMap<>();

    static {
        String s = "AL Alabama,AK Alaska,AZ Arizona,AR Arkansas,CA California,CO Colorado,CT Connecticut,DE Delaware,"
                + "DC District of Columbia,FL Florida,GA Georgia,HI Hawaii,ID Idaho,IL Illinois,IN Indiana,IA Iowa,KS Kansas,"
                + "KY Kentucky,LA Louisiana,ME Maine,MD Maryland,MA Massachusetts,MI Michigan,MN Minnesota,MS Mississippi,"
                + "MO Missouri,MT Montana,NE Nebraska,NV Nevada,NH New Hampshire,NJ New Jersey,NM New Mexico,NY New York,"
                + "NC North Carolina,ND North Dakota,OH Ohio,OK Oklahoma,OR Oregon,PA Pennsylvania,RI Rhode Island,"
                + "SC South Carolina,SD South Dakota,TN Tennessee,TX Texas,UT Utah,VT Vermont,VA Virginia,WA Washington,"
                + "WV West Virginia,WI Wisconsin,WY Wyoming,PR Puerto Rico";
        for (String st : s.split(",")) STATES.put(st.substring(0, 2), st.substring(3));
        String[] sfx = {"street", "St", "avenue", "Ave", "road", "Rd", "drive", "Dr", "boulevard", "Blvd", "lane", "Ln",
                "court", "Ct", "place", "Pl", "apartment", "Apt", "suite", "Ste"};
        for (int i = 0; i < sfx.length; i += 2) {
            SUFFIXES.put(sfx[i], sfx[i + 1]);
            SUFFIXES.put(sfx[i + 1].toLowerCase(), sfx[i + 1]);
        }
    }

    /** The seeded data, changed by the calls: users, contacts, messages, interactions, assets, markets, ... */
    public final JsonObject db;
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, String[]> objectHeaders = new HashMap<>();
    private final Map<String, TreeMap<Integer, byte[]>> uploads = new HashMap<>();
    private final HttpServer http;
    private JsonObject user;
    private int nextId = 5000;

    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public ApiServer(int port, String seedJson) throws IOException {
        db = JsonParser.parseString(seedJson).getAsJsonObject();
        user = arr("users").get(0).getAsJsonObject();
        JsonElement seeded = db.remove("objects");
        if (seeded != null) for (Map.Entry<String, JsonElement> e : seeded.getAsJsonObject().entrySet()) {
            JsonElement v = e.getValue();
            objects.put(e.getKey(), (v.isJsonPrimitive() ? v.getAsString() : v.toString()).getBytes(StandardCharsets.UTF_8));
        }
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r);
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
    }

    /** Starts on the port (0: any free one) with the bundled seed. */
    public static ApiServer start(int port) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
            return new ApiServer(port, new String(readAll(in), StandardCharsets.UTF_8));
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://localhost:port, without a trailing slash; the app's API URL is this, its Instagram URL this + /instagram/name/. */
    public String url() {
        return "http://localhost:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("API replacement on " + server.url() + " (API " + server.url() + "/v9/, nfusz "
                + server.url() + "/nfusz/, Instagram " + server.url() + "/instagram/<name>/)");
    }

    /** A body is read before the lock, so that a client stalled mid-upload (a paused transfer) holds up no other call. */
    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        synchronized (this) {
            handle(ex, body);
        }
    }

    private void handle(HttpExchange ex, byte[] body) throws IOException {
        int code = 200;
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "localhost:" + port());
            Map<String, List<String>> q = parseQuery(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String[] segments = path.split("/");
            if (path.startsWith("/v9/")) {
                if (type != null && type.startsWith("application/x-www-form-urlencoded"))
                    parseQuery(new String(body, StandardCharsets.UTF_8)).forEach((k, v) -> q.computeIfAbsent(k, x -> new ArrayList<>()).addAll(v));
                sendJson(ex, 200, api(path.substring(4), q, body, type), base);
            } else if (path.startsWith("/instagram/") && segments.length > 2) {
                code = instagram(ex, segments[2], base);
            } else if (segments.length == 2 && db.getAsJsonObject("instagram").has(segments[1])) {
                code = instagram(ex, segments[1], base);
            } else if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", image(path));
            } else {
                code = storage(ex, path.startsWith("/nfusz/") ? path.substring(7) : path.substring(1), q, body, base);
            }
        } catch (ApiError e) {
            code = e.code;
            sendJson(ex, code, status("error", e.getMessage()), "");
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            sendJson(ex, code, status("error", String.valueOf(e)), "");
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
    }

    // ---------------------------------------------------------------- the API calls

    private JsonObject api(String p, Map<String, List<String>> q, byte[] body, String type) {
        Matcher m;
        switch (p) {
            case "messages/index.json": return messages(q);
            case "messages/mark.json": return markMessage(q);
            case "contact_activities/interactions.json": return interactions(q);
            case "assets/detail.json": return asset(s(q, "asset_id"), null);
            case "assets/index.json": return assets(q);
            case "users/check.json": return wrap("user", publicUser(user));
            case "users/check_login.json": return checkLogin(q);
            case "users/add.json": return addUser(q);
            case "users/edit.json": return editUser(q, body, type);
            case "markets/index.json": return wrap("markets", limit(arr("markets"), q));
            case "languages/index.json": return languages(q);
            case "videos/add.json": return addVideo(q);
            case "videos/edit.json": return editVideo(q);
            case "myship_allowances/summary.json": return wrap("allowances", allowances());
            case "user_custom_fields/add.json": return addCustomField(q);
            case "address/verification.json": return verifyAddress(q);
            case "address/can_send_asset_to_contact.json": return canShip(q);
            case "myship_orders/create": return order(q);
            default:
        }
        if ((m = Pattern.compile("contacts/index/([^/]+)\\.json").matcher(p)).matches()) return contacts(m.group(1), q);
        if ((m = Pattern.compile("contacts/view/([^/]+)\\.json").matcher(p)).matches())
            return wrap("contacts", list(find("contacts", "id", m.group(1), "Contact")));
        throw new ApiError(404, "Unknown call: " + p);
    }

    private JsonObject messages(Map<String, List<String>> q) {
        boolean includeRead = !"0".equals(s(q, "include_read"));
        String contact = s(q, "contact_id");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : objs("messages")) {
            if (!includeRead && "1".equals(str(o, "read"))) continue;
            if (!empty(contact) && !contact.equals(str(o, "contact_id"))) continue;
            list.add(o);
        }
        list.sort((a, b) -> String.valueOf(str(b, "created")).compareTo(String.valueOf(str(a, "created"))));
        return paged("messages", list, q, 20);
    }

    private JsonObject markMessage(Map<String, List<String>> q) {
        String id = s(q, "id") != null ? s(q, "id") : s(q, "message_id");
        JsonObject message = find("messages", "id", id, "Message");
        message.addProperty("read", "0".equals(s(q, "read")) ? 0 : 1);
        return with(status("success", "Message marked"), "message", message);
    }

    private JsonObject interactions(Map<String, List<String>> q) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : objs("interactions"))
            if (matches(o, "asset_id", s(q, "asset_id")) && matches(o, "contact_id", s(q, "contact_id"))) list.add(o);
        list.sort((a, b) -> String.valueOf(str(b, "created")).compareTo(String.valueOf(str(a, "created"))));
        return wrap("interactions", list);
    }

    private JsonObject assets(Map<String, List<String>> q) {
        List<JsonObject> list = new ArrayList<>();
        String tag = s(q, "tag");
        for (JsonObject o : objs("assets")) {
            if ("1".equals(str(o, "removed")) || !matches(o, "asset_type", s(q, "asset_type"))
                    || !matches(o, "language", s(q, "language"))) continue;
            if (!empty(tag) && !(o.has("tags") && o.getAsJsonArray("tags").contains(new com.google.gson.JsonPrimitive(tag)))) continue;
            list.add(o);
        }
        return paged("assets", list, q, 100);
    }

    private JsonObject contacts(String username, Map<String, List<String>> q) {
        JsonObject owner = null;
        for (JsonObject u : objs("users")) if (username.equals(str(u, "username"))) owner = u;
        if (owner == null) throw new ApiError(404, "Unknown user: " + username);
        String since = s(q, "as_of_date");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : objs("contacts"))
            if (matches(c, "user_id", str(owner, "id")) && (empty(since) || String.valueOf(str(c, "modified")).compareTo(since) >= 0))
                list.add(c);
        return paged("contacts", list, q, 100);
    }

    private JsonObject checkLogin(Map<String, List<String>> q) {
        for (JsonObject u : objs("users"))
            if ((matches(u, "username", s(q, "username")) || matches(u, "email", s(q, "username")))
                    && !empty(s(q, "password")) && s(q, "password").equals(str(u, "password")))
                return with(status("success", "Login details are valid"), "user", publicUser(u));
        throw new ApiError(401, "Invalid username or password");
    }

    private JsonObject addUser(Map<String, List<String>> q) {
        String email = s(q, "email"), username = empty(s(q, "username")) ? email : s(q, "username");
        if (empty(email) || empty(s(q, "password")) || empty(s(q, "first_name")) || empty(s(q, "last_name")))
            throw new ApiError(400, "First name, last name, email and password are required");
        checkEmail(email);
        for (JsonObject u : objs("users"))
            if (email.equalsIgnoreCase(str(u, "email")) || username.equalsIgnoreCase(str(u, "username")))
                throw new ApiError(409, "An account with this email already exists");
        JsonObject u = new JsonObject();
        u.addProperty("id", String.valueOf(nextId++));
        u.addProperty("username", username);
        for (String k : q.keySet()) u.addProperty(k, s(q, k));
        if (!u.has("display_name")) u.addProperty("display_name", s(q, "first_name") + " " + s(q, "last_name"));
        if (!u.has("display_email")) u.addProperty("display_email", email);
        u.add("custom_fields", new JsonObject());
        arr("users").add(u);
        user = u;
        return with(status("success", "Account created"), "user", publicUser(u));
    }

    private JsonObject editUser(Map<String, List<String>> q, byte[] body, String type) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String k : q.keySet()) fields.put(k, s(q, k));
        if (type != null && type.startsWith("multipart/")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            for (Object[] part : multipart(body, boundary)) {
                String name = (String) part[0], file = (String) part[1];
                if (file == null) {
                    fields.put(name, new String((byte[]) part[3], StandardCharsets.UTF_8));
                } else {
                    String key = "avatars/" + str(user, "id") + "/" + UUID.randomUUID() + "-" + file;
                    objects.put(key, (byte[]) part[3]);
                    objectHeaders.put(key, new String[]{(String) part[2], null});
                    fields.put("avatar_https", "{base}/nfusz/" + key);
                }
            }
        }
        if (fields.containsKey("email")) checkEmail(fields.get("email"));
        if (!empty(fields.get("display_email"))) checkEmail(fields.get("display_email"));
        if (fields.containsKey("display_bio") && fields.get("display_bio").length() > 400)
            throw new ApiError(400, "The bio is longer than 400 characters");
        // An empty avatar removes the photo; an updated distributor id replaces the distributor id.
        if ("".equals(fields.remove("avatar"))) fields.put("avatar_https", "");
        if (fields.containsKey("updated_distributor_id")) fields.put("distributor_id", fields.remove("updated_distributor_id"));
        fields.forEach(user::addProperty);
        return with(status("success", "Your details were saved"), "user", publicUser(user));
    }

    private JsonObject languages(Map<String, List<String>> q) {
        List<JsonObject> list = new ArrayList<>();
        if ("assets".equals(s(q, "context"))) {
            JsonArray ids = find("markets", "id", s(q, "market_id"), "Market").getAsJsonArray("languages");
            for (JsonObject l : objs("languages")) if (ids.contains(l.get("id"))) list.add(l);
        } else {
            list.addAll(objs("languages"));
        }
        return with(status("success", list.size() + " languages"), "languages", GSON.toJsonTree(list));
    }

    private JsonObject addVideo(Map<String, List<String>> q) {
        if (empty(s(q, "title")) || empty(s(q, "nfusz_id"))) throw new ApiError(400, "A video needs a title and an nfusz id");
        JsonObject v = new JsonObject();
        String id = String.valueOf(nextId++);
        v.addProperty("id", id);
        v.addProperty("key", "video_" + id);
        v.addProperty("asset_type", "video");
        v.addProperty("nfusz_id", s(q, "nfusz_id"));
        v.addProperty("length", s(q, "length"));
        v.addProperty("preview_url", db.get("nfusz_base_url").getAsString().replace("{uuid}", s(q, "nfusz_id")) + "video.mp4");
        v.addProperty("thumbnail_url", db.get("nfusz_base_url").getAsString().replace("{uuid}", s(q, "nfusz_id")) + "video.001.jpg");
        v.addProperty("created", now());
        videoFields(v, q, "has_actions");
        arr("assets").add(v);
        return with(status("success", "Video added"), "asset", v);
    }

    private JsonObject editVideo(Map<String, List<String>> q) {
        JsonObject v = asset(s(q, "id"), "video");
        if ("1".equals(s(q, "removed"))) {
            v.addProperty("removed", 1);
            return status("success", "Video removed");
        }
        videoFields(v, q, "interactions");
        v.addProperty("modified", now());
        return with(status("success", "Video updated"), "asset", v);
    }

    private void videoFields(JsonObject v, Map<String, List<String>> q, String actionsParam) {
        for (String k : new String[]{"title", "description", "language"}) if (q.containsKey(k)) v.addProperty(k, s(q, k));
        if (q.containsKey(actionsParam)) v.addProperty("has_actions", "1".equals(s(q, actionsParam)) ? 1 : 0);
        if (q.containsKey("tags[]")) v.add("tags", GSON.toJsonTree(q.get("tags[]")));
        if (q.containsKey("markets[]")) v.add("markets", GSON.toJsonTree(q.get("markets[]")));
    }

    private JsonObject addCustomField(Map<String, List<String>> q) {
        if (empty(s(q, "name"))) throw new ApiError(400, "A custom field needs a name");
        if (!user.has("custom_fields")) user.add("custom_fields", new JsonObject());
        user.getAsJsonObject("custom_fields").addProperty(s(q, "name"), s(q, "value"));
        // A partner access token is what the credits need: with one, the summary no longer asks for a login.
        if ("external_access_token".equals(s(q, "name")) && !empty(s(q, "value")))
            db.getAsJsonObject("allowances").addProperty("login_required", false);
        return status("success", "Custom field saved");
    }

    private JsonObject verifyAddress(Map<String, List<String>> q) {
        String a1 = s(q, "address"), a2 = s(q, "address2"), city = s(q, "city"), state = s(q, "state"), zip = s(q, "zip");
        if (empty(a1) || empty(city) || empty(state) || empty(zip) || !zip.trim().matches("\\d{5}(-?\\d{4})?"))
            return status("warning", "We could not verify this address: the street, city, state or ZIP code is missing or incomplete.");
        String code = stateCode(state);
        if (code == null) return status("error", "\"" + state + "\" is not a US state.");
        JsonObject address = new JsonObject();
        address.addProperty("address1", words(a1, true));
        if (a2 != null) address.addProperty("address2", words(a2, true));
        address.addProperty("city", words(city, false));
        address.addProperty("state", code);
        address.addProperty("zip", zip.trim().substring(0, 5));
        boolean same = a1.equals(str(address, "address1")) && (a2 == null || a2.equals(str(address, "address2")))
                && city.equals(str(address, "city")) && state.equals(code) && zip.equals(str(address, "zip"));
        return wrap("success", with(status("success", same ? "The address is valid." : "We suggest a corrected address.")
                .getAsJsonObject("success"), "address", address));
    }

    private JsonObject canShip(Map<String, List<String>> q) {
        String message = shipProblem(find("contacts", "id", s(q, "contact_id"), "Contact"), asset(s(q, "myship_asset_id"), "myship_asset"));
        return status("success", message == null ? "true" : message);
    }

    /** Null when the sample may go to the contact's state, else the reason. */
    private String shipProblem(JsonObject contact, JsonObject sample) {
        String state = stateCode(String.valueOf(str(contact, "state")));
        if (state == null && contact.has("addresses") && contact.getAsJsonArray("addresses").size() > 0)
            state = stateCode(String.valueOf(str(contact.getAsJsonArray("addresses").get(0).getAsJsonObject(), "state")));
        if (state == null || !sample.has("restricted_states")) return null;
        for (JsonElement r : sample.getAsJsonArray("restricted_states"))
            if (state.equalsIgnoreCase(r.getAsString()))
                return str(sample, "title") + " can't be shipped to " + STATES.get(state) + ".";
        return null;
    }

    private JsonObject order(Map<String, List<String>> q) {
        JsonObject sample = asset(s(q, "asset_id"), "myship_asset");
        List<String> ids = q.getOrDefault("contact_id[]", Collections.emptyList());
        if (ids.isEmpty()) throw new ApiError(400, "Choose at least one recipient");
        List<JsonObject> recipients = new ArrayList<>();
        for (String id : ids) recipients.add(find("contacts", "id", id, "Contact"));
        String productId = str(sample, "product_id");
        JsonObject products = db.getAsJsonObject("allowances").getAsJsonObject("products");
        JsonObject product = productId != null && products.has(productId) ? products.getAsJsonObject(productId) : null;
        int perRecipient = sample.has("credits") ? sample.get("credits").getAsInt() : 1;
        int needed = perRecipient * ids.size(), available = product == null ? 0 : product.get("total").getAsInt();
        boolean covered = product != null && available >= needed;
        JsonObject charges = new JsonObject();
        charges.addProperty("recipients", ids.size());
        charges.addProperty("credits_needed", needed);
        charges.addProperty("credits_available", available);
        charges.addProperty("credits_used", covered ? needed : 0);
        charges.addProperty("amount", covered ? 0 : ids.size() * (sample.has("price") ? sample.get("price").getAsInt() : 0));
        charges.addProperty("currency", "USD");
        if (q.containsKey("calculate")) return charges;
        for (JsonObject contact : recipients) {
            String problem = shipProblem(contact, sample);
            if (problem != null) return payment(false, problem);
        }
        if (!covered) return payment(false, "Your credits do not cover this order (" + needed + " needed, " + available + " left).");
        // Credits that expire first are spent first, those without expiry last.
        TreeMap<String, Integer> dated = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : product.entrySet())
            if (e.getKey().matches("\\d{4}-\\d{2}-\\d{2}")) dated.put(e.getKey(), e.getValue().getAsInt());
        int left = needed;
        for (Map.Entry<String, Integer> e : dated.entrySet()) {
            int used = Math.min(left, e.getValue());
            product.addProperty(e.getKey(), e.getValue() - used);
            left -= used;
        }
        product.addProperty("no-expiration", product.get("no-expiration").getAsInt() - left);
        product.addProperty("total", available - needed);
        if (product.has("points_per_credit")) product.addProperty("points", (available - needed) * product.get("points_per_credit").getAsInt());
        JsonObject order = new JsonObject();
        order.addProperty("id", String.valueOf(nextId++));
        order.addProperty("asset_id", str(sample, "id"));
        order.add("contact_ids", GSON.toJsonTree(ids));
        order.add("charges", charges);
        order.addProperty("created", now());
        arr("orders").add(order);
        return with(payment(true, "Your sample is on its way"), "order", order);
    }

    private static JsonObject payment(boolean success, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        return o;
    }

    /** The summary with its credits: what the products' allowances hold together. */
    private JsonObject allowances() {
        JsonObject summary = db.getAsJsonObject("allowances").deepCopy();
        int credits = 0;
        for (Map.Entry<String, JsonElement> e : summary.getAsJsonObject("products").entrySet())
            credits += e.getValue().getAsJsonObject().get("total").getAsInt();
        summary.addProperty("credits", credits);
        return summary;
    }

    // ---------------------------------------------------------------- Instagram page, images, object storage

    private int instagram(HttpExchange ex, String name, String base) throws IOException {
        JsonArray posts = db.getAsJsonObject("instagram").getAsJsonArray(name);
        if (posts == null) {
            send(ex, 404, "text/html", "<html><body>Page not found</body></html>".getBytes(StandardCharsets.UTF_8));
            return 404;
        }
        JsonArray edges = new JsonArray();
        for (JsonElement p : posts) {
            JsonObject post = p.getAsJsonObject(), node = new JsonObject(), captions = new JsonObject();
            for (String k : new String[]{"id", "shortcode", "thumbnail_src", "taken_at_timestamp"}) node.add(k, post.get(k));
            JsonArray captionEdges = new JsonArray();
            if (post.has("caption")) captionEdges.add(wrap("node", wrap("text", post.get("caption"))));
            captions.add("edges", captionEdges);
            node.add("edge_media_to_caption", captions);
            edges.add(wrap("node", node));
        }
        JsonObject media = wrap("edges", edges);
        media.addProperty("count", edges.size());
        JsonObject profile = wrap("user", with(wrap("username", GSON.toJsonTree(name)), "edge_owner_to_timeline_media", media));
        JsonArray pages = new JsonArray();
        pages.add(wrap("graphql", profile));
        String json = GSON.toJson(wrap("entry_data", wrap("ProfilePage", pages))).replace("{base}", base);
        String html = "<!DOCTYPE html><html><head><title>@" + name + "</title></head><body>\n"
                + "<script type=\"text/javascript\">window._sharedData = " + json + ";</script>\n</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        return 200;
    }

    /** A small solid PNG whose colour follows the name: the pictures that the seed's URLs point at. */
    private static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int x = 0; x < 96; x++) for (int y = 0; y < 96; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** GET/HEAD/PUT/DELETE of "bucket/key", and the S3 multipart upload calls that the AWS SDK makes for big files. */
    private int storage(HttpExchange ex, String key, Map<String, List<String>> q, byte[] body, String base) throws Exception {
        String method = ex.getRequestMethod(), uploadId = s(q, "uploadId");
        String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
        // The chunk signatures are stripped without being checked, unlike S3, which verifies each
        // chunk's signature and rejects the upload on a mismatch.
        if (sha != null && sha.startsWith("STREAMING-")) body = decodeAwsChunked(body);
        if (method.equals("PUT") && uploadId != null) {
            // Any part number and part size are stored as sent, unlike S3, which takes part
            // numbers only from 1 to 10000. S3 also refuses, when the upload is completed, any
            // part but the last that is under 5 MB.
            upload(uploadId).put(Integer.parseInt(s(q, "partNumber")), body);
            ex.getResponseHeaders().add("ETag", etag(body));
            send(ex, 200, null, new byte[0]);
        } else if (method.equals("PUT")) {
            // A Content-MD5 or x-amz-content-sha256 digest sent with the PUT is not compared with
            // the body, unlike S3, which rejects the request when the digest does not match.
            objects.put(key, body);
            objectHeaders.put(key, new String[]{ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestHeaders().getFirst("Cache-Control")});
            ex.getResponseHeaders().add("ETag", etag(body));
            send(ex, 200, null, new byte[0]);
        } else if (method.equals("POST") && q.containsKey("uploads")) {
            String id = UUID.randomUUID().toString();
            uploads.put(id, new TreeMap<>());
            objectHeaders.put(key, new String[]{ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestHeaders().getFirst("Cache-Control")});
            send(ex, 200, "application/xml", s3Xml("InitiateMultipartUploadResult", key, "<UploadId>" + id + "</UploadId>"));
        } else if (method.equals("POST") && uploadId != null) {
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            // Every stored part is joined in part-number order, and the part list in the
            // completion request's body is ignored. S3, by contrast, assembles only the parts
            // named in that list and fails when a listed part's ETag does not match.
            for (byte[] part : upload(uploadId).values()) whole.write(part);
            uploads.remove(uploadId);
            objects.put(key, whole.toByteArray());
            // The ETag here is the MD5 of the whole object. S3 gives an object built by a
            // multipart upload an ETag made of the MD5 of the parts' concatenated digests,
            // followed by "-" and the part count.
            send(ex, 200, "application/xml", s3Xml("CompleteMultipartUploadResult", key, "<ETag>" + etag(whole.toByteArray()) + "</ETag>"));
        } else if (method.equals("DELETE")) {
            objects.remove(key);
            send(ex, 204, null, null);
            return 204;
        } else if (objects.containsKey(key)) {
            String[] headers = objectHeaders.getOrDefault(key, new String[2]);
            String type = headers[0] != null ? headers[0] : key.endsWith(".json") ? "application/json"
                    : key.endsWith(".mp4") ? "video/mp4" : key.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
            if (headers[1] != null) ex.getResponseHeaders().add("Cache-Control", headers[1]);
            byte[] data = objects.get(key);
            // Replacing "{base}" changes the bytes served from those stored, unlike S3, which
            // returns an object unchanged. The ETag on the next line is still computed from the
            // stored bytes, so for such a key it is not the MD5 of the body sent.
            if (key.endsWith(".json")) data = new String(data, StandardCharsets.UTF_8).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("ETag", etag(objects.get(key)));
            // A Range header is ignored and the whole object is always sent with 200, unlike S3,
            // which answers a range request with 206 and only the asked bytes.
            send(ex, 200, type, data);
        } else {
            send(ex, 404, "application/xml", s3Xml("Error", key, "<Code>NoSuchKey</Code>"));
            return 404;
        }
        return 200;
    }

    private TreeMap<Integer, byte[]> upload(String id) {
        TreeMap<Integer, byte[]> parts = uploads.get(id);
        if (parts == null) throw new ApiError(404, "No such upload: " + id);
        return parts;
    }

    private static byte[] s3Xml(String root, String key, String inner) {
        int slash = key.indexOf('/');
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + "><Bucket>" + (slash < 0 ? key : key.substring(0, slash))
                + "</Bucket><Key>" + (slash < 0 ? "" : key.substring(slash + 1)) + "</Key>" + inner + "</" + root + ">")
                .getBytes(StandardCharsets.UTF_8);
    }

    /** The SDK's signed streaming body: "hex-size;chunk-signature=...\r\n" data "\r\n", up to a chunk of size 0. */
    private static byte[] decodeAwsChunked(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int eol = indexOf(body, "\r\n".getBytes(StandardCharsets.US_ASCII), pos);
            String header = new String(body, pos, eol - pos, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) break;
            out.write(body, eol + 2, size);
            pos = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    private JsonArray arr(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    private List<JsonObject> objs(String name) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(name)) list.add(e.getAsJsonObject());
        return list;
    }

    private JsonObject find(String collection, String field, String value, String what) {
        for (JsonObject o : objs(collection)) if (value != null && value.equals(str(o, field))) return o;
        throw new ApiError(404, what + " not found: " + value);
    }

    /** An asset by id or key (a message's detail id or trigger), of the given type when one is given. */
    private JsonObject asset(String idOrKey, String type) {
        for (JsonObject o : objs("assets"))
            if (idOrKey != null && (idOrKey.equals(str(o, "id")) || idOrKey.equals(str(o, "key")))
                    && !"1".equals(str(o, "removed")) && (type == null || type.equals(str(o, "asset_type")))) return o;
        throw new ApiError(404, "Asset not found: " + idOrKey);
    }

    private JsonObject publicUser(JsonObject u) {
        JsonObject copy = u.deepCopy();
        copy.remove("password");
        return copy;
    }

    private JsonObject paged(String name, List<JsonObject> list, Map<String, List<String>> q, int defaultLimit) {
        int page = Math.max(1, i(q, "page", 1)), limit = Math.max(1, i(q, "limit", defaultLimit));
        int from = Math.min(list.size(), (page - 1) * limit), to = Math.min(list.size(), from + limit);
        JsonObject paging = new JsonObject();
        paging.addProperty("page", page);
        paging.addProperty("limit", limit);
        paging.addProperty("count", list.size());
        paging.addProperty("page_count", (list.size() + limit - 1) / limit);
        paging.addProperty("next_page", to < list.size());
        return with(wrap(name, list.subList(from, to)), "paging", paging);
    }

    private JsonArray limit(JsonArray all, Map<String, List<String>> q) {
        JsonArray out = new JsonArray();
        for (int k = 0; k < Math.min(all.size(), i(q, "limit", all.size())); k++) out.add(all.get(k));
        return out;
    }

    private static JsonObject status(String kind, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("header", Character.toUpperCase(kind.charAt(0)) + kind.substring(1));
        o.addProperty("message", message);
        return wrap(kind, o);
    }

    private static JsonObject wrap(String name, Object value) {
        return with(new JsonObject(), name, value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
    }

    private static JsonObject with(JsonObject o, String name, JsonElement value) {
        o.add(name, value);
        return o;
    }

    private static List<JsonElement> list(JsonElement e) {
        return Collections.singletonList(e);
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : null;
    }

    /** An empty or absent filter matches everything. */
    private static boolean matches(JsonObject o, String field, String value) {
        return empty(value) || value.equals(str(o, field));
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String s(Map<String, List<String>> q, String k) {
        List<String> v = q.get(k);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    private static int i(Map<String, List<String>> q, String k, int def) {
        try {
            return Integer.parseInt(s(q, k));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static void checkEmail(String email) {
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(400, "Invalid email: " + email);
    }

    /** A two-letter code or a full name of a US state, as its code; null when unknown. */
    private static String stateCode(String state) {
        String s = state.trim();
        if (STATES.containsKey(s.toUpperCase())) return s.toUpperCase();
        for (Map.Entry<String, String> e : STATES.entrySet()) if (e.getValue().equalsIgnoreCase(s)) return e.getKey();
        return null;
    }

    /** Words capitalised, spaces collapsed and, in street lines, the usual suffixes abbreviated ("45 oak avenue" -> "45 Oak Ave"). */
    private static String words(String text, boolean street) {
        StringBuilder out = new StringBuilder();
        for (String w : text.trim().isEmpty() ? new String[0] : text.trim().split("\\s+")) {
            String bare = w.replaceAll("\\.$", "").toLowerCase();
            String word = street && SUFFIXES.containsKey(bare) ? SUFFIXES.get(bare) : Character.toUpperCase(w.charAt(0)) + w.substring(1);
            out.append(out.length() > 0 ? " " : "").append(word);
        }
        return out.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String etag(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder("\"");
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
        return hex.append('"').toString();
    }

    private static Map<String, List<String>> parseQuery(String raw) throws IOException {
        Map<String, List<String>> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            q.computeIfAbsent(k, x -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    /** Parts of a multipart body as {name, filename or null, content type, bytes}. */
    private static List<Object[]> multipart(byte[] body, String boundary) {
        List<Object[]> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.US_ASCII);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headersEnd = indexOf(body, blank, start), next = indexOf(body, delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            Matcher type = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(headers);
            parts.add(new Object[]{name.find() ? name.group(1) : "", file.find() ? file.group(1) : null, type.find() ? type.group(1) : null,
                    Arrays.copyOfRange(body, headersEnd + 4, next - 2)});
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int k = Math.max(0, from); k <= data.length - what.length; k++) {
            for (int j = 0; j < what.length; j++) if (data[k + j] != what[j]) continue outer;
            return k;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, int code, JsonObject body, String base) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).replace("{base}", base).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        boolean noBody = data == null || data.length == 0 || ex.getRequestMethod().equals("HEAD") || code == 204;
        ex.sendResponseHeaders(code, noBody ? -1 : data.length);
        if (!noBody) try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
        ex.close();
    }
}
