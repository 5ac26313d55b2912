package app.support;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields that name this app build and the device to the AutoVote server, as a map and as the JSON "data" of a
 * request.
 */
public final class VersionRequestBuilder {
    /**
     * A private constructor keeps this class static-only.
     */
    private VersionRequestBuilder() {
    }

    /**
     * Builds a fresh map on every call, so callers can add to it without touching anyone else's
     * copy. The values are read from AppVersionUtil, AppIdentity and android.os.Build at call
     * time.
     */
    public static HashMap<String, Object> getBaseParams(Context context) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("os", "android");
        params.put("softid", AppVersionUtil.getSoftId());
        params.put("oemid", AppVersionUtil.getOemId());
        params.put("channelid", AppVersionUtil.getChannelId());
        params.put("version", AppVersionUtil.getVersionName());
        params.put("versioncode", AppVersionUtil.getVersionCode());
        params.put("lang", AppIdentity.getLanguage(context));
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("device", Build.DEVICE);
        return params;
    }

    public static String build(Context context) {
        return JsonUtil.toJson(getBaseParams(context));
    }

    /** The base fields with extra's added (extra's win), as the JSON data. */
    public static String build(Context context, Map<String, ?> extra) {
        HashMap<String, Object> params = getBaseParams(context);
        // putAll overwrites any equal key, so an extra entry of "lang" to "en" replaces the device
        // language in the JSON.
        params.putAll(extra);
        return JsonUtil.toJson(params);
    }
}
