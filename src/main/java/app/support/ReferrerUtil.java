/*
 * Reads the stored referrer and sends it, unless it is missing, empty, or equal to the one last
 * confirmed as sent. It goes out with the app id, version name and OEM id as one JSON string
 * through the encrypted API client. Only a successful response records it as sent, so a failed or
 * rejected call leaves it to go again on the next report call. A changed referrer is sent even
 * when an older one already was.
 */
package app.support;

import android.content.Context;

import com.example.benchmark.api.ApiClientOfAutoVote;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the install referrer that the store handed over (kept as "gp_referrer") to the backend,
 * once per referrer.
 */
public final class ReferrerUtil {
    private static final String TAG = "ReferrerUtil";
    private static final String KEY_REFERRER = "gp_referrer";
    private static final String KEY_REPORTED = "gp_referrer_reported";

    private ReferrerUtil() {
    }

    public static void report(final Context context) {
        final PreferenceStore store = PreferenceStore.getInstance(context);
        final String referrer = store.getString(KEY_REFERRER, null);
        if (referrer == null || referrer.isEmpty() || referrer.equals(store.getString(KEY_REPORTED, null))) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("referrer", referrer);
        map.put("appid", AppIdentity.getAppId(context));
        map.put("softversion", AppVersionUtil.getVersionName());
        map.put("oemid", AppVersionUtil.getOemId());
        ApiClientOfAutoVote.getInstance().buildEncryptedRetrofit().create(VersionApi.class)
                .reportReferrer(JsonUtil.toJson(map)).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            // isSuccessful means a 2xx status. Retrofit runs this callback on
                            // Android's main thread.
                            store.putString(KEY_REPORTED, referrer);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Nothing is stored on a network failure, so the next call retries.
                        Logger.warn(TAG, "report", t);
                    }
                });
    }
}
