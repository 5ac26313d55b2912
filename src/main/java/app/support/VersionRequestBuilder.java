package app.support;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields every request to the backend carries (the app's build and the device), as the data JSON.
 */
public final class VersionRequestBuilder {
    private VersionRequestBuilder() {
    }

    public static HashMap<String, Object> getBaseParams(Context context) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("format", "json");
        params.put("softversion", AppVersionUtil.getVersionName());
        params.put("versioncode", AppVersionUtil.getVersionCode());
        params.put("oem", AppVersionUtil.getOemId());
        params.put("softid", AppVersionUtil.getSoftId());
        params.put("channelid", AppVersionUtil.getChannelId());
        params.put("lan", AppIdentity.getLanguage(context));
        params.put("uid", DeviceIdentifiers.getUniqueId(context));
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("device", Build.DEVICE);
        params.put("manufacturer", Build.MANUFACTURER);
        params.put("sdk", Build.VERSION.SDK_INT);
        return params;
    }

    public static String build(Context context) {
        return build(context, new HashMap<>());
    }

    /** The base fields with extra's added (extra's win). */
    public static String build(Context context, Map<String, ?> extra) {
        HashMap<String, Object> params = getBaseParams(context);
        params.putAll(extra);
        return JsonUtil.toJson(params);
    }
}
