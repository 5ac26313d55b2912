/*
 * Wraps two shared Gson instances, compact and pretty-printing; parsing logs and swallows failures
 * and returns null, while serialization goes straight to Gson.
 */
package app.support;

import com.example.commonutil.json.TypeOfJson;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

/**
 * Gson conversions. Reading never throws: empty or unparsable text gives null.
 */
public final class JsonUtil {
    private static final String TAG = "JsonUtil";
    private static final Gson GSON = new Gson();
    private static final Gson PRETTY_GSON = new GsonBuilder().setPrettyPrinting().create();

    private JsonUtil() {
    }

    public static <T> T fromJson(String json, Class<T> type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            Logger.warn(TAG, "fromJson " + type.getSimpleName(), e);
            return null;
        }
    }

    public static <T> List<T> fromJsonList(String json, Class<T> itemType) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            // A TypeOfJson built from itemType is passed as the full target type, since
            // List<T>.class cannot carry the element type.
            return GSON.fromJson(json, new TypeOfJson<>(itemType));
        } catch (RuntimeException e) {
            Logger.warn(TAG, "fromJsonList " + itemType.getSimpleName(), e);
            return null;
        }
    }

    public static String toJson(Object value) {
        // A null value gives the text null.
        return GSON.toJson(value);
    }

    public static String toJson(Object value, boolean pretty) {
        return pretty ? PRETTY_GSON.toJson(value) : GSON.toJson(value);
    }
}
