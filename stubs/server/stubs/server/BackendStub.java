/*
 * Stand-in for the app's backend hosts, not part of the app: one HTTP server on 127.0.0.1 for tests and the start
 * command, serving every endpoint the app calls (VersionApi's paths on the ApiClientOf* hosts, the search, stats,
 * comment, message and sign-in URLs) through the app's own cipher (jni.a / jni.b), the speed test's server
 * (/speedtest/: a download of N bytes and an upload sink) and the GPU plugin's download (/soft/). It keeps what is
 * posted in a BackendStore and answers from it. start() also sets the app's host setting (HostSetting.PROPERTY) to it.
 */
package stubs.server;

import app.support.HostSetting;
import com.example.utils.jni;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import static stubs.server.BackendStore.map;

public final class BackendStub {
    private static final Gson GSON = new Gson();
    private static HttpServer server;
    private static BackendStore store;
    private static int lastPort;

    /**
     * Starts the server once (later calls keep it) on a free port, or the one it had before a stop, and points the
     * app's backend URLs at it. Returns the port.
     */
    public static synchronized int start() throws IOException {
        if (server == null) {
            File data = new File(System.getProperty("basedir", "."), "stubs/server/backend-data.json");
            store = new BackendStore(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", lastPort), 0);
            server.createContext("/", BackendStub::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "backend-stub");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
            lastPort = server.getAddress().getPort();
        }
        // Set on every call: a test class loader (Robolectric's sandbox) holds a server of its own.
        System.setProperty(HostSetting.PROPERTY, url());
        return lastPort;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            System.clearProperty(HostSetting.PROPERTY);
        }
    }

    /** The port the server listens on (0 before the first start). */
    public static synchronized int port() {
        return lastPort;
    }

    public static String url() {
        return "http://127.0.0.1:" + port();
    }

    /** What the server holds, for tests that check what was posted. */
    public static synchronized BackendStore store() {
        return store;
    }

    // ---- the request: every field, deciphered and unpacked ----

    /** Query and form fields; a field that is a whole cipher text or JSON object (gpv, data, json) gives its fields. */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        read(exchange.getRequestURI().getRawQuery(), params);
        read(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        return params;
    }

    static void read(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        if (!form.contains("=")) {
            unpack(form, params); // a form the encrypting client enciphered whole
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (key.equals("gpv") || key.equals("data") || key.equals("json")) {
                params.put(key, value);
                unpack(value, params);
            } else {
                params.put(key, value);
            }
        }
    }

    static void unpack(String value, Map<String, String> params) throws IOException {
        String plain = value.trim().startsWith("{") ? value.trim() : jni.b(value, "");
        if (plain.isEmpty() && value.contains("=")) {
            read(value, params); // a form whose values the app encoded itself (jni.encode)
        } else if (plain.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : GSON.fromJson(plain, JsonObject.class).entrySet()) {
                JsonElement v = e.getValue();
                params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } else if (plain.contains("=")) {
            read(plain, params);
        }
    }

    // ---- the endpoints ----

    static void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().startsWith("/speedtest/")) {
            speedTest(exchange); // raw bytes, not fields
            return;
        }
        if (exchange.getRequestURI().getPath().startsWith("/soft/")) {
            pluginPackage(exchange); // raw bytes, not fields
            return;
        }
        try {
            Map<String, String> p = params(exchange);
            String path = exchange.getRequestURI().getPath();
            JsonObject device = store.device(p);
            String phone = store.user(p);
            switch (path) {
                // AutoVote
                case "/api/version":
                    json(exchange, 1, map("isdata", 1, "msg", "success", "data", store.data("version")));
                    break;
                case "/api/adv":
                    json(exchange, 2, store.data("ads"));
                    break;
                case "/api/alias":
                    json(exchange, 2, device == null ? map("status", 1, "errorCode", 1)
                            : merge(map("status", 0, "errorCode", 0), device));
                    break;
                case "/api/ranking":
                    json(exchange, 1, map("status", 1, "lang", p.get("lang"), "list", store.ranking()));
                    break;
                case "/api/toplist":
                    json(exchange, 2, map("status", 1, "data", store.ranking(), "rank", rank(p)));
                    break;
                case "/api/avgscore":
                    json(exchange, 1, store.averageScores());
                    break;
                case "/api/devicescore":
                    json(exchange, 1, store.deviceScore(p));
                    break;
                case "/api/label":
                    json(exchange, 1, store.labels(p));
                    break;
                case "/api/idinfo":
                    json(exchange, 1, map("code", 1, "data", map(
                            "modelId", device == null ? "0" : device.get("modelId").getAsString(),
                            "buId", device == null ? "0" : device.get("buId").getAsString(),
                            "showPickDevices", device == null, "pickDevicesUrl", "")));
                    break;
                case "/api/redpoint":
                    json(exchange, 1, store.redPoint(p));
                    break;
                case "/api/adswitch": {
                    JsonObject switches = store.data("adSwitch").getAsJsonObject();
                    JsonElement on = switches.has(String.valueOf(p.get("lang"))) ? switches.get(p.get("lang"))
                            : switches.get("default");
                    json(exchange, 1, map("code", 1, "data", map("adSwitch", on.getAsInt())));
                    break;
                }
                case "/api/btcp": {
                    int capacity = device == null ? 0
                            : (int) BackendStore.number(device.get("batteryCapacity").getAsString().replaceAll("\\D", ""));
                    json(exchange, 1, capacity > 0 ? map("code", 1, "data", map("btcp", capacity, "btcp_array",
                            new int[] {capacity})) : map("code", 0, "msg", "unknown model"));
                    break;
                }
                case "/api/fakes":
                    json(exchange, 0, map("code", 1, "fake", map("content", store.data("fakes").toString())));
                    break;
                case "/api/feedback":
                    synchronized (store) {
                        store.feedback.add(p);
                        reply(exchange, 1, String.valueOf(store.feedback.size()));
                    }
                    break;
                // YanJi
                case "/api/verify":
                    json(exchange, 1, store.verify(p));
                    break;
                case "/api/score":
                    store.addScore(p);
                    reply(exchange, 1, store.data("appConfig").toString());
                    break;
                // Bu
                case "/api/praise":
                    json(exchange, 1, store.praiseSummary(p));
                    break;
                case "/api/messages":
                    json(exchange, 1, phone == null ? map("code", 0, "msg", "not signed in")
                            : map("code", 1, "msg", "success", "data", map("count",
                            String.valueOf(store.unread(phone, (int) BackendStore.number(p, "type"))))));
                    break;
                // Passport; the sign-in and account pages and their URLs (code 2: the token is refused)
                case "/api/checktoken":
                    json(exchange, 2, phone == null ? map("code", 2, "msg", "invalid token")
                            : map("code", 1, "msg", "success", "data", map("token", p.get("token"), "phone", phone,
                            "nickname", phone)));
                    break;
                case "/api/token":
                    reply(exchange, 1, GSON.toJson(store.signIn(p.get("phone"))));
                    break;
                case "/Wap2/register":
                    page(exchange, "Sign in", "<input id=t placeholder=phone><button onclick=signIn()>Sign in</button>",
                            "function signIn(){fetch('/api/token?act=c',{method:'POST',headers:{'Content-Type':"
                            + "'application/x-www-form-urlencoded'},body:'phone='+encodeURIComponent(t.value)})"
                            + ".then(function(r){return r.text()}).then(function(s){user.login(s)})}");
                    break;
                case "/api/cancel":
                    json(exchange, 1, map("code", store.cancel(p.get("token")) ? 1 : 0));
                    break;
                case "/wap2/warning.html":
                    page(exchange, "Delete account", "<p>The account and its comments are deleted.</p>"
                                    + "<button onclick=cancel()>Delete</button><button onclick=user.close()>Keep</button>",
                            "function cancel(){fetch('/api/cancel',{method:'POST',headers:{'Content-Type':"
                            + "'application/x-www-form-urlencoded'},body:'data='+encodeURIComponent(user.userInfo())})"
                            + ".then(function(r){return r.text()}).then(function(){user.success()})}");
                    break;
                // the new version's package that /api/version names
                case "/update/benchmark-1.1.apk":
                    reply(exchange, 200, "application/vnd.android.package-archive", "stand-in update package");
                    break;
                // LiveUpdate, Interface, the stats host
                case "/api/speedtest":
                case "/api/stress":
                case "/api/referrer":
                case "/monitor/index":
                    synchronized (store) {
                        p.put("path", path);
                        store.reports.add(p);
                    }
                    json(exchange, path.startsWith("/api") ? 1 : 0, map("code", 1));
                    break;
                // Official: the news feed and its article pages
                case "/api/news":
                    json(exchange, 1, store.news((int) Math.max(1, BackendStore.number(p, "page")), url()));
                    break;
                case "/news/page": {
                    JsonObject item = store.newsItem(p.get("id"));
                    page(exchange, item == null ? "No such news" : escape(item.get("title").getAsString()),
                            item == null ? "" : "<h1>" + escape(item.get("title").getAsString()) + "</h1><p>"
                                    + escape(item.get("summary").getAsString()) + "</p>", "");
                    break;
                }
                // Soft: the new-phone list and each phone's page
                case "/api/exposure":
                    json(exchange, 1, store.exposure(url()));
                    break;
                case "/exposure/page": {
                    JsonObject shown = store.view(p.get("id"));
                    page(exchange, shown == null ? "No such phone" : escape(shown.get("name").getAsString()),
                            shown == null ? "" : "<h1>" + escape(shown.get("name").getAsString()) + "</h1><p>"
                                    + escape(shown.get("cpuName").getAsString()) + ", "
                                    + escape(shown.get("memorySize").getAsString()) + ", "
                                    + escape(shown.get("released").getAsString()) + "</p>", "");
                    break;
                }
                // the search host
                case "/proMoudule/index.php":
                    json(exchange, 1, store.search(p.get("keyword"), (int) Math.max(1, BackendStore.number(p, "page")),
                            url()));
                    break;
                case "/product/page": {
                    JsonObject product = store.product(p.get("id"));
                    StringBuilder specs = new StringBuilder("<ul>");
                    for (String key : product == null ? new java.util.HashSet<String>() : product.keySet()) {
                        specs.append("<li>").append(key).append(": ").append(escape(product.get(key).getAsString()))
                                .append("</li>");
                    }
                    page(exchange, product == null ? "No such device" : escape(product.get("name").getAsString()),
                            specs + "</ul>", "");
                    break;
                }
                // the comment pages of a device, its tags, the user's messages
                case "/comments/index.php":
                case "/comments/index_other.php":
                    comments(exchange, p, phone);
                    break;
                case "/ranking/top.php":
                    top(exchange, p);
                    break;
                case "/comments/tags.php":
                    tags(exchange, p, phone);
                    break;
                case "/comments/my.php":
                case "/comments/mynews.php":
                    messages(exchange, p, phone, path.endsWith("my.php") ? 1 : 2);
                    break;
                default:
                    reply(exchange, 404, "text/plain", "no such endpoint: " + path);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    /**
     * /soft/*.apk: the GPU plugin's download, here the plugin stand-in's package: an archive with a manifest entry and
     * no signature, which the app's APK check refuses.
     */
    static void pluginPackage(HttpExchange exchange) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
            zip.write("GPU plugin stand-in".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(200, bytes.size());
        try (OutputStream out = exchange.getResponseBody()) {
            bytes.writeTo(out);
        }
    }

    /** /speedtest/download?size=N sends N bytes; /speedtest/upload reads the body and answers how many bytes came. */
    static void speedTest(HttpExchange exchange) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        if (exchange.getRequestURI().getPath().equals("/speedtest/upload")) {
            long size = 0;
            for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
                size += n;
            }
            reply(exchange, 200, "text/plain", String.valueOf(size));
            return;
        }
        Map<String, String> p = new LinkedHashMap<>();
        read(exchange.getRequestURI().getRawQuery(), p);
        long size = (long) BackendStore.number(p, "size");
        new java.util.Random(size).nextBytes(buffer);
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, size > 0 ? size : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            for (long left = size; left > 0; left -= buffer.length) {
                out.write(buffer, 0, (int) Math.min(left, buffer.length));
            }
        }
    }

    static Map<String, Object> merge(Map<String, Object> map, JsonObject object) {
        for (String key : object.keySet()) {
            map.put(key, object.get(key));
        }
        return map;
    }

    /** The place of the score the request carries among the devices' averages (1 is best), 0 without one. */
    static int rank(Map<String, String> p) {
        double mine = BackendStore.total(p);
        if (Double.isNaN(mine) || mine <= 0) { // no result yet
            return 0;
        }
        int place = 1;
        for (Map<String, Object> entry : store.ranking()) {
            place += (Long) entry.get("score") > mine ? 1 : 0;
        }
        return place;
    }

    static void comments(HttpExchange exchange, Map<String, String> p, String phone) throws IOException {
        String device = store.deviceKey(p);
        if (p.get("content") != null && phone != null) { // posting needs a signed-in user
            store.post(p.get("reply_id") != null ? "reply" : "comment", device, phone, p);
        } else if (p.get("cmt_id") != null) {
            store.praise(p.get("cmt_id"));
        }
        StringBuilder list = new StringBuilder("<ul>");
        for (String kind : new String[] {"comment", "reply"}) {
            for (Map<String, Object> c : store.posts(device, kind)) {
                list.append(item(c, "praise(" + c.get("id") + ")")).append(" <button onclick=reply(")
                        .append(c.get("id")).append(")>reply</button></li>");
            }
        }
        page(exchange, "Comments", list + "</ul><textarea id=t></textarea><select id=l><option>5<option>4<option>3"
                        + "<option>2<option>1</select><button onclick=send()>Send</button>"
                        + "<button onclick=\"comments.gettaglist(location.origin+'/comments/tags.php?gpv=','')\">Tags</button>",
                "function send(){if(comments.checktoken())go(comments.getsendgpv(l.value,t.value))}"
                        + "function praise(i){go(comments.getcommentzangpv(''+i))}"
                        + "function reply(i){if(comments.checktoken())go(comments.getreplygpv(''+i,t.value))}");
    }

    static void tags(HttpExchange exchange, Map<String, String> p, String phone) throws IOException {
        String device = store.deviceKey(p);
        if (p.get("content") != null && phone != null) {
            store.post("tag", device, phone, p);
        } else if (p.get("tags_id") != null) {
            store.praise(p.get("tags_id"));
        }
        StringBuilder list = new StringBuilder("<ul>");
        for (Map<String, Object> tag : store.posts(device, "tag")) {
            list.append(item(tag, "praise(" + tag.get("id") + ")")).append("</li>");
        }
        page(exchange, "Tags", list + "</ul><input id=t><button onclick=add()>Add</button>",
                "function add(){go(tags.getpostgpv(t.value))}function praise(i){go(tags.gettagszangpv(''+i))}");
    }

    /** The top list page of the ranking tab: the devices by score, each to compare with or to open. */
    static void top(HttpExchange exchange, Map<String, String> p) throws IOException {
        StringBuilder list = new StringBuilder("<ol>");
        for (Map<String, Object> d : store.ranking()) {
            String json = GSON.toJson(map("brand", d.get("brand"), "name", d.get("name"), "model", d.get("model"),
                    "buId", "" + d.get("buId"), "modelId", "" + d.get("modelId"), "avgscore", "" + d.get("score"),
                    "device", d.get("device"), "score", d.get("score"), "s", d.get("s")));
            list.append("<li>").append(escape(d.get("name"))).append(' ').append(d.get("score"))
                    .append(" <button onclick='ranking.callBackCmp(").append(escape(GSON.toJson(json)))
                    .append(")'>compare</button> <button onclick='ranking.gocomments(").append(escape(
                    GSON.toJson(d.get("brand")) + "," + GSON.toJson(d.get("model")) + ",\"" + d.get("buId") + "\",\""
                    + d.get("modelId") + "\",\"" + d.get("score") + "\"," + GSON.toJson(d.get("name")) + ","
                    + GSON.toJson(String.valueOf(d.get("device"))) + ",\"\",\"\"")).append(")'>details</button></li>");
        }
        page(exchange, "Top list (" + escape(p.get("lang")) + ")", list + "</ol><button onclick='ranking.callBackMy()'>"
                + "mine</button>", "");
    }

    static void messages(HttpExchange exchange, Map<String, String> p, String phone, int type) throws IOException {
        StringBuilder list = new StringBuilder("<ul>");
        if (phone != null && "received".equals(p.get("t"))) {
            for (Map<String, Object> m : store.read(phone, type)) {
                list.append("<li>").append(escape(m.get("text"))).append("</li>");
            }
        } else if (phone != null && type == 1) {
            synchronized (store) {
                for (Map<String, Object> post : store.posts) {
                    if (phone.equals(post.get("author"))) {
                        list.append(item(post, "0")).append("</li>");
                    }
                }
            }
        }
        page(exchange, "Messages", list + "</ul>", "");
    }

    static String item(Map<String, Object> post, String onPraise) {
        return "<li>" + escape(post.get("author")) + (post.get("level") == null ? "" : " (" + post.get("level") + ")")
                + ": " + escape(post.get("content")) + " <button onclick=" + onPraise + ">+" + post.get("praise")
                + "</button>";
    }

    static String escape(Object text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- the answers ----

    /** A page for the app's WebViews, with the hooks the app calls (themeModeCallJs, loadhottags). */
    static void page(HttpExchange exchange, String title, String body, String script) throws IOException {
        reply(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=utf-8><title>"
                + title + "</title></head><body>" + body + "<script>function go(g){location.search='?gpv='+"
                + "encodeURIComponent(g)}function themeModeCallJs(m){document.body.className='theme'+m}"
                + "function loadhottags(){location.reload()}" + script + "</script></body></html>");
    }

    static void json(HttpExchange exchange, int layers, Object answer) throws IOException {
        reply(exchange, layers, GSON.toJson(answer));
    }

    /** Answers text under layers of the response cipher (as many as the client and its caller take off). */
    static void reply(HttpExchange exchange, int layers, String text) throws IOException {
        for (int i = 0; i < layers; i++) {
            text = jni.a(text, "");
        }
        reply(exchange, 200, layers > 0 ? "text/plain; charset=utf-8" : "application/json", text);
    }

    static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
