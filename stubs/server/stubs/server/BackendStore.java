/*
 * Stand-in for the app's backend hosts, not part of the app: what the stand-in holds (seeded from
 * backend-data.json, then what the app posts, in memory) and the answers it computes from it. BackendStub serves it.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BackendStore {
    /** The score kinds of an uploaded result, as the average-score answer names them. */
    static final String[] SCORE_KINDS = {"score", "cpu", "memory", "s_ux", "s_3d"};
    /** For each score kind, the score ids of an uploaded "scores" object ({id: score, ...}) that add up to it. */
    static final int[][] KIND_IDS = {{118}, {102, 103, 104}, {100, 101, 114, 115, 116}, {105, 106, 108, 109},
            {111, 112, 113, 117}};
    private static final int PAGE_SIZE = 10;
    /** The search host's page size, which the app's search screen counts on. */
    private static final int SEARCH_PAGE = 20;

    private final JsonObject data;
    public final List<Map<String, String>> scores = new ArrayList<>();
    public final List<Map<String, String>> reports = new ArrayList<>();
    public final List<Map<String, String>> feedback = new ArrayList<>();
    public final List<Map<String, String>> verifications = new ArrayList<>();
    /** Comments and tags: id, kind (comment, reply, tag), device, author, level, content, praise, replyTo. */
    public final List<Map<String, Object>> posts = new ArrayList<>();
    /** Unread messages: to (a phone), type (1 comments, 2 news), text. */
    public final List<Map<String, Object>> messages = new ArrayList<>();
    /** Views of each device's exposure page, by buId. */
    public final Map<String, Integer> views = new LinkedHashMap<>();
    /** Signed-in users by token: their phone. */
    public final Map<String, String> users = new LinkedHashMap<>();

    BackendStore(String json) {
        data = new Gson().fromJson(json, JsonObject.class);
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    JsonElement data(String key) {
        return data.get(key);
    }

    /** The device of the list that params name (by model, else by device), or null. */
    synchronized JsonObject device(Map<String, String> params) {
        for (String key : new String[] {"model", "device"}) {
            for (JsonElement e : data.getAsJsonArray("devices")) {
                String value = params.get(key);
                if (value != null && value.equalsIgnoreCase(e.getAsJsonObject().get(key).getAsString())) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The key that posts and scores of one device share: its buId when the list knows it, else brand/model. */
    String deviceKey(Map<String, String> params) {
        JsonObject device = device(params);
        if (device != null) {
            return device.get("buId").getAsString();
        }
        String buId = params.get("buId");
        return buId != null && !buId.isEmpty() && !buId.equals("-1") ? buId : params.get("brand") + "/" + params.get("model");
    }

    static double number(Map<String, String> record, String key) {
        return number(record.get(key));
    }

    /** The number that value's text holds, or NaN. */
    static double number(Object value) {
        try {
            return Double.parseDouble(String.valueOf(value));
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    /** A record's total: its "score", else id 118 of its "scores" ({"118": total, ...}), or of "score" given as such. */
    static double total(Map<String, String> record) {
        double score = number(record, "score");
        for (String key : new String[] {"scores", "score"}) {
            String json = record.get(key);
            if (Double.isNaN(score) && json != null && json.trim().startsWith("{")) {
                score = number(new Gson().fromJson(json, JsonObject.class).get("118"));
            }
        }
        return score;
    }

    /** A record's score of one kind: its own field, else the sum of the kind's ids in its "scores". */
    static double kind(Map<String, String> record, String kind) {
        double value = number(record, kind);
        String json = record.get("scores");
        if (Double.isNaN(value) && json != null && json.trim().startsWith("{")) {
            JsonObject ids = new Gson().fromJson(json, JsonObject.class);
            value = 0;
            for (int id : KIND_IDS[java.util.Arrays.asList(SCORE_KINDS).indexOf(kind)]) {
                value += ids.has(String.valueOf(id)) ? ids.get(String.valueOf(id)).getAsDouble() : 0;
            }
        }
        return value;
    }

    synchronized void addScore(Map<String, String> record) {
        scores.add(record);
    }

    /** Per device, the average total of its stored scores, best first. */
    synchronized List<Map<String, Object>> ranking() {
        Map<String, double[]> sums = new LinkedHashMap<>();
        Map<String, Map<String, String>> firsts = new LinkedHashMap<>();
        for (Map<String, String> record : scores) {
            double score = total(record);
            if (Double.isNaN(score)) {
                continue;
            }
            String key = deviceKey(record);
            double[] sum = sums.computeIfAbsent(key, k -> new double[2]);
            sum[0] += score;
            sum[1]++;
            firsts.putIfAbsent(key, record);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, double[]> e : sums.entrySet()) {
            Map<String, String> record = firsts.get(e.getKey());
            JsonObject device = device(record);
            list.add(map("brand", record.get("brand"), "model", record.get("model"),
                    "name", device != null ? device.get("name").getAsString() : record.get("model"),
                    "modelId", device != null ? device.get("modelId").getAsLong() : 0L,
                    "buId", device != null ? device.get("buId").getAsLong() : 0L, "device", record.get("device"),
                    "score", Math.round(e.getValue()[0] / e.getValue()[1]), "count", (int) e.getValue()[1],
                    "s", subScores(record)));
        }
        list.sort(Comparator.comparingLong((Map<String, Object> m) -> (Long) m.get("score")).reversed());
        return list;
    }

    /** For each score kind, its 1st to 100th percentile over the stored scores; isdata 0 while none is stored. */
    synchronized Map<String, Object> averageScores() {
        Map<String, Object> kinds = new LinkedHashMap<>();
        for (String kind : SCORE_KINDS) {
            List<Double> values = new ArrayList<>();
            for (Map<String, String> record : scores) {
                if (!Double.isNaN(kind(record, kind))) {
                    values.add(kind(record, kind));
                }
            }
            if (values.isEmpty()) {
                continue;
            }
            Collections.sort(values);
            List<Long> percentiles = new ArrayList<>();
            for (int i = 0; i < 100; i++) {
                percentiles.add(Math.round(values.get(i * (values.size() - 1) / 99)));
            }
            kinds.put(kind, percentiles);
        }
        return kinds.isEmpty() ? map("isdata", 0, "msg", "no scores yet")
                : map("isdata", 1, "msg", "success", "data", kinds);
    }

    /** The result screen's sections: their order from the data file, the ranking and the device's comments computed. */
    synchronized Map<String, Object> labels(Map<String, String> params) {
        JsonObject orders = data.getAsJsonObject("labels");
        Map<String, Object> sections = new LinkedHashMap<>();
        for (String name : orders.keySet()) {
            sections.put(name, map("order", orders.get(name).getAsInt()));
        }
        List<Map<String, Object>> details = new ArrayList<>();
        for (Map<String, Object> entry : ranking()) {
            details.add(map("score", entry.get("score"), "modelId", entry.get("modelId"), "buId", entry.get("buId")));
        }
        ((Map<String, Object>) sections.get("rankings")).put("rankingList",
                Collections.singletonList(map("id", 1, "listDetails", details)));
        List<Map<String, Object>> comments = new ArrayList<>();
        for (Map<String, Object> post : posts(deviceKey(params), "comment")) {
            comments.add(map("id", post.get("id"), "level", (long) number(post.get("level")), "commentContent",
                    post.get("content"), "userName", post.get("author"), "buId", (long) number(post.get("device"))));
        }
        ((Map<String, Object>) sections.get("deviceComments")).put("commentList", comments);
        return map("isdata", 1, "msg", "success", "data", sections);
    }

    /**
     * Devices whose name, brand or model holds the keyword, SEARCH_PAGE a page (page counts from 1), each with its
     * product id (buId) and its page on the stand-in (base).
     */
    synchronized Map<String, Object> search(String keyword, int page, String base) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return map("status", 0, "msg", "no keyword");
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("devices")) {
            JsonObject d = e.getAsJsonObject();
            String text = (d.get("name").getAsString() + " " + d.get("brand").getAsString() + " "
                    + d.get("model").getAsString()).toLowerCase();
            if (text.contains(keyword.trim().toLowerCase())) {
                found.add(map("productid", d.get("buId").getAsString(), "name", d.get("name").getAsString(),
                        "brand", d.get("brand").getAsString(), "model", d.get("model").getAsString(),
                        "wapurl", base + "/product/page?id=" + d.get("buId").getAsString()));
            }
        }
        int pages = Math.max(1, (found.size() + SEARCH_PAGE - 1) / SEARCH_PAGE);
        int from = Math.min(found.size(), Math.max(0, page - 1) * SEARCH_PAGE);
        return map("status", 1, "msg", "success", "data", map("page", map("index", page, "count", pages,
                "total", found.size()), "list", found.subList(from, Math.min(found.size(), from + SEARCH_PAGE))));
    }

    /** The device of the data file with that buId, or null. */
    synchronized JsonObject product(String buId) {
        for (JsonElement e : data.getAsJsonArray("devices")) {
            if (e.getAsJsonObject().get("buId").getAsString().equals(buId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    synchronized List<Map<String, Object>> posts(String device, String kind) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> post : posts) {
            if (post.get("device").equals(device) && post.get("kind").equals(kind)) {
                list.add(post);
            }
        }
        return list;
    }

    /** Stores a comment, a reply (and a message to the author of the comment answered) or a tag. */
    synchronized void post(String kind, String device, String author, Map<String, String> params) {
        Map<String, Object> post = map("id", posts.size() + 1, "kind", kind, "device", device, "author", author,
                "level", params.get("level"), "content", params.get("content"), "praise", 0,
                "replyTo", params.get("reply_id"));
        posts.add(post);
        if (params.get("reply_id") != null) {
            Map<String, Object> answered = find(params.get("reply_id"));
            if (answered != null) {
                messages.add(map("to", answered.get("author"), "type", 1, "text", params.get("content")));
            }
        }
    }

    synchronized Map<String, Object> find(String id) {
        for (Map<String, Object> post : posts) {
            if (String.valueOf(post.get("id")).equals(id)) {
                return post;
            }
        }
        return null;
    }

    synchronized void praise(String id) {
        Map<String, Object> post = find(id);
        if (post != null) {
            post.put("praise", (Integer) post.get("praise") + 1);
        }
    }

    /** The device's comments summed up: average level as rating, their count. */
    synchronized Map<String, Object> praiseSummary(Map<String, String> params) {
        JsonObject device = device(params);
        List<Map<String, Object>> comments = posts(deviceKey(params), "comment");
        double sum = 0;
        for (Map<String, Object> c : comments) {
            sum += number(c.get("level"));
        }
        String rating = comments.isEmpty() ? "0" : String.format(java.util.Locale.US, "%.1f", sum / comments.size());
        return map("code", 1, "data", map("buId", device != null ? device.get("buId").getAsLong() : 0L,
                "rating", rating, "commentCount", String.valueOf(comments.size())));
    }

    /** The 18 scores (ids 100 to 117) of a record's uploaded "scores", 0 where it has none. */
    static List<Long> subScores(Map<String, String> record) {
        JsonObject scores = record.get("scores") == null ? new JsonObject()
                : new Gson().fromJson(record.get("scores"), JsonObject.class);
        List<Long> list = new ArrayList<>();
        for (int id = 100; id <= 117; id++) {
            list.add(scores.has(String.valueOf(id)) ? scores.get(String.valueOf(id)).getAsLong() : 0L);
        }
        return list;
    }

    /**
     * The verdict on a device: genuine (1) when its device name is the one listed for its model, tampered (8)
     * when the device name belongs to another listed model (descriptions: "brand,model" reported, then detected),
     * another product (2) when neither is listed.
     */
    synchronized Map<String, Object> verify(Map<String, String> params) {
        JsonObject reported = find("model", params.get("model"));
        JsonObject detected = find("device", params.get("device"));
        int result = detected == null ? (reported == null ? 2 : 1) : detected.equals(reported) ? 1 : 8;
        List<String> descriptions = new ArrayList<>();
        if (result == 8) {
            descriptions.add(params.get("brand") + "," + params.get("model"));
            descriptions.add(detected.get("brand").getAsString() + "," + detected.get("model").getAsString());
        } else if (result == 1) {
            descriptions.add((reported != null ? reported : detected).get("name").getAsString());
        }
        verifications.add(params);
        return map("resultCode", result, "descriptions", descriptions, "verifyId", "V" + verifications.size(),
                "verifyDatetime", System.currentTimeMillis());
    }

    /** The listed device whose key (model, device) is value, or null. */
    JsonObject find(String key, String value) {
        for (JsonElement e : data.getAsJsonArray("devices")) {
            if (value != null && value.equalsIgnoreCase(e.getAsJsonObject().get(key).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The signed-in user's phone for params' token, or null. */
    synchronized String user(Map<String, String> params) {
        return users.get(params.get("token"));
    }

    /** Sign-in stand-in: any phone gets a fresh token; without a phone there is none. */
    synchronized Map<String, Object> signIn(String phone) {
        if (phone == null || phone.trim().isEmpty()) {
            return map("code", 0, "msg", "phone required");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        users.put(token, phone);
        return map("token", token, "phone", phone, "nickname", phone, "checkTokenTime", System.currentTimeMillis());
    }

    /** Account cancellation: the token's user is gone; false for an unknown token. */
    synchronized boolean cancel(String token) {
        return token != null && users.remove(token) != null;
    }

    synchronized int unread(String phone, int type) {
        int count = 0;
        for (Map<String, Object> m : messages) {
            if (m.get("to").equals(phone) && m.get("type").equals(type)) {
                count++;
            }
        }
        return count;
    }

    /** The messages of one type to phone, which reading removes from the unread ones. */
    synchronized List<Map<String, Object>> read(String phone, int type) {
        List<Map<String, Object>> read = new ArrayList<>();
        for (Map<String, Object> m : new ArrayList<>(messages)) {
            if (m.get("to").equals(phone) && m.get("type").equals(type)) {
                read.add(m);
                messages.remove(m);
            }
        }
        return read;
    }

    /**
     * One page (from 1, PAGE_SIZE a page) of the data file's news, newest first, with every banner; each item is
     * in the app's news fields and links to its page on the stand-in (base).
     */
    synchronized Map<String, Object> news(int page, String base) {
        List<Map<String, Object>> banners = new ArrayList<>();
        List<Map<String, Object>> news = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("news")) {
            JsonObject n = e.getAsJsonObject();
            boolean banner = n.has("banner") && n.get("banner").getAsBoolean();
            Map<String, Object> item = map("id", n.get("id").getAsString(), "title", n.get("title").getAsString(),
                    "summary", n.get("summary").getAsString(), "origin", n.get("origin").getAsString(),
                    "addtime", n.get("time").getAsLong(), "style", 1, "extend_type", banner ? "banner" : "news",
                    "url", base + "/news/page?id=" + n.get("id").getAsString());
            (banner ? banners : news).add(0, item);
        }
        int pages = Math.max(1, (news.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int from = Math.min(news.size(), (Math.min(Math.max(1, page), pages) - 1) * PAGE_SIZE);
        return map("code", 1, "msg", "success", "data", map("pageInfo", map("currentPage", page, "totalPages", pages),
                "banners", banners, "news", news.subList(from, Math.min(news.size(), from + PAGE_SIZE))));
    }

    /** The news item of the data file with that id, or null. */
    synchronized JsonObject newsItem(String id) {
        for (JsonElement e : data.getAsJsonArray("news")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The new-phone list: the data file's devices that have a release date, newest first, each with its average
     * score (0 without one), the views of its page on the stand-in (base) and that page's address.
     */
    synchronized Map<String, Object> exposure(String base) {
        List<JsonObject> released = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("devices")) {
            if (e.getAsJsonObject().has("released")) {
                released.add(e.getAsJsonObject());
            }
        }
        released.sort(Comparator.comparing((JsonObject d) -> d.get("released").getAsString()).reversed());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonObject d : released) {
            String id = d.get("buId").getAsString();
            Object score = 0L;
            for (Map<String, Object> entry : ranking()) {
                score = String.valueOf(entry.get("buId")).equals(id) ? entry.get("score") : score;
            }
            rows.add(map("model", d.get("name").getAsString(), "score", String.valueOf(score),
                    "date", d.get("released").getAsString(), "clicks", String.valueOf(views.getOrDefault(id, 0)),
                    "modelpic", "", "url", base + "/exposure/page?id=" + id));
        }
        return map("code", 1, "message", "success", "data", map("index", map("title", "New phones",
                "subtitle", rows.size() + " phones", "banner", ""), "modelist", rows));
    }

    /** Counts a view of the exposure page of the device with that buId; returns the device, or null. */
    synchronized JsonObject view(String buId) {
        JsonObject device = product(buId);
        if (device != null) {
            views.merge(buId, 1, Integer::sum);
        }
        return device;
    }

    /** Red point: set while the data file holds news newer than lastid. */
    synchronized Map<String, Object> redPoint(Map<String, String> params) {
        JsonArray news = data.getAsJsonArray("news");
        JsonObject last = news.get(news.size() - 1).getAsJsonObject();
        double lastId = number(params, "lastid");
        int status = Double.isNaN(lastId) || lastId < last.get("id").getAsLong() ? 1 : 0;
        return map("code", 1, "redPoint", map("status", status, "lastTime", last.get("time").getAsLong(),
                "lastId", last.get("id").getAsLong(), "intervalTime", data.get("intervalTime").getAsLong()));
    }

    /** A model's average stored total ("" without one) and, when the device list knows it, its memory and storage in GB. */
    synchronized Map<String, Object> deviceScore(Map<String, String> params) {
        String key = deviceKey(params);
        double sum = 0;
        int count = 0;
        for (Map<String, String> record : scores) {
            if (!Double.isNaN(total(record)) && key.equals(deviceKey(record))) {
                sum += total(record);
                count++;
            }
        }
        JsonObject device = device(params);
        return map("score", count == 0 ? "" : String.valueOf(Math.round(sum / count)), "iconUrl", "",
                "memory", device == null ? "" : device.get("memorySize").getAsString().replaceAll("\\D", ""),
                "storage", device == null ? "" : device.get("storageSize").getAsString().replaceAll("\\D", ""));
    }
}
