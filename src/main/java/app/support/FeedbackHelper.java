/*
 * Builds a query string describing the device and its benchmark results and submits it with user
 * feedback. buildFeedbackParams gathers camera sizes, CPU frequencies, memory, scores, GPU,
 * network and build values. It then appends getExtra's string, read from a memory cache, else from
 * a stored URL-encoded copy, else rebuilt by buildExtra, which caches and stores it. sendFeedback
 * prefixes the encoded email and text, runs the whole string through jni.encode, posts it through
 * a Retrofit API, and reports a parsed integer or an error to a FeedbackCallback. The last contact
 * is kept separately in PreferenceStore.
 */
package app.support;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.example.benchmark.api.ApiClientOfAutoVote;
import com.example.benchmark.ui.feedback.model.FeedBackResponse;
import com.example.commonutil.hardware.CameraUtils;
import com.example.utils.jni;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import okhttp3.ResponseBody;
import retrofit2.Response;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;

public class FeedbackHelper {
    public static final String KEY_LAST_CONTACT = "last_feedback_contact";
    public static final String KEY_EXTRA = "sExtra";
    public static final String TAG = "wb0";
    /**
     * Empty until buildExtra runs; the decode path in getExtra does not fill it, so until then
     * each call reads preferences.
     */
    public static String cachedExtra = "";

    /**
     * Only values containing '+', '-' or '#' are URL-encoded, and other values pass unchanged. An
     * exception, including one from a null input, returns the input as it was.
     */
    public static String encodeSpecialChars(String s) {
        try {
            if (s.contains("+") || s.contains("-") || s.contains("#")) {
                s = URLEncoder.encode(s, "UTF-8");
            }
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Always encodes; on failure the raw value is used.
     */
    private static String encodeField(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    public static String getLastContact(Context ctx) {
        return PreferenceStore.getInstance(ctx).getString(KEY_LAST_CONTACT, "");
    }

    /**
     * Falls back to the raw stored value when decoding fails, and to buildExtra when nothing is
     * stored.
     */
    public static String getExtra(Context ctx) {
        if (!TextUtils.isEmpty(cachedExtra)) {
            return cachedExtra;
        }
        String extra = PreferenceStore.getInstance(ctx, "_LastScore").getString(KEY_EXTRA, "");
        if (!TextUtils.isEmpty(extra)) {
            try {
                return URLDecoder.decode(extra, "UTF-8");
            } catch (Exception e) {
                Logger.error(TAG, "getExtra ", e);
                return extra;
            }
        }
        return buildExtra(ctx);
    }

    /**
     * The result has no leading '&' so sendFeedback can join it after its own fields. Each camera
     * size stays empty if its info is null or the lookup throws.
     */
    public static String buildFeedbackParams(Context ctx, int source) {
        String backCamera = "";
        String frontCamera = "";

        try {
            CameraUtils.CameraInfo backInfo = CameraUtils.getInstance(ctx).getBackCameraInfo();
            if (backInfo != null) {
                backCamera = backInfo.pictureWidth + "x" + backInfo.pictureHeight;
            }
            CameraUtils.CameraInfo frontInfo = CameraUtils.getInstance(ctx).getFrontCameraInfo();
            if (frontInfo != null) {
                frontCamera = frontInfo.pictureWidth + "x" + frontInfo.pictureHeight;
            }
        } catch (Exception e) {
        }

        CpuFrequencyHelper.refresh(ctx);
        // Both frequencies are divided by 1000; when both come out 0, the jni defaults are used
        // without dividing.
        long minFreq = CpuFrequencyHelper.getMinFrequency(ctx) / 1000L;
        long maxFreq = CpuFrequencyHelper.getMaxFrequency(ctx) / 1000L;
        if (minFreq == 0L && maxFreq == 0L) {
            minFreq = jni.getMinDef();
            maxFreq = jni.getMaxDef();
        }

        String params = "v=" + AppVersionUtil.getVersionName();
        params = params + "&cpuMin=" + minFreq;
        params = params + "&cpuMax=" + maxFreq;
        // cpuNow is the max frequency times cpuCoreCount, for example 2400 × 8 = 19200.
        params = params + "&cpuNow=" + (maxFreq * CpuFrequencyHelper.cpuCoreCount);
        // Shifting right by 10 divides by 1024, then another division by 1024 follows, formatted
        // to two decimals in the default locale. Example: 4294967296 gives 4194304, then 4096.00.
        params = params + "&ramNow=" + String.format(Locale.getDefault(), "%.02f",
                (double)(MemoryUtils.getAvailableMemory(ctx) >> 10) / 1024.0);
        params = params + "&int4=" + ConfigManager.getInstance(ctx).getTestScore(ctx);
        params = params + "&str1=" + CpuFrequencyHelper.getCpuModel();
        params = params + "&cpuPart=";
        params = params + "&str3=" + ConfigManager.getInstance(ctx).getScoreJson(ctx);
        params = params + "&str8=" + GpuInfo.getGpuClockRange();
        params = params + "&str10=" + NetInfoUtil.getMacAddress(ctx);
        params = params + "&str6=" + ReflectionHelper.getStaticString("android.os.SystemProperties", "");

        // An exception stops the remaining fields in this block, such as lang, while imei, duid
        // and source are still appended after it.
        try {
            params = params + "&camera=" + backCamera;
            params = params + "&str4=" + frontCamera;
            params = params + "&cpuhw=" + encodeSpecialChars(Build.HARDWARE);
            params = params + "&rom=" + encodeSpecialChars(Build.DISPLAY);
            params = params + "&fingerprint=" + encodeSpecialChars(Build.FINGERPRINT);
            // token stays empty, and getExtra's string, which begins with '&', follows directly.
            params = params + "&token=";
            params = params + getExtra(ctx);
            jni.setHostID(AppIdentity.getAppId(ctx), AppVersionUtil.getOemId());
            params = params + "&lang=" + AppIdentity.getLanguage(ctx);
        } catch (Exception e) {
        }

        params = params + "&imei=" + DeviceInfo2.getDeviceImei(ctx, false);

        try {
            params = params + "&duid=" + DeviceProfile.getInstance(ctx).getUuid(ctx);
        } catch (Exception e) {
        }

        params = params + "&source=" + source;
        // gni=2 is added only when DeviceProfile reports debug enabled.
        if (DeviceProfile.getInstance(ctx).isDebugEnabled()) {
            params = params + "&gni=2";
        }

        return params;
    }

    public static void saveLastContact(Context ctx, String contact) {
        PreferenceStore.getInstance(ctx).putString(KEY_LAST_CONTACT, contact);
    }

    /**
     * The returned Disposable is not kept; the callback runs once on the main thread, through
     * either onSuccess or onError.
     */
    public static void sendFeedback(Context ctx, String email, String content,
                                    int source, final FeedbackCallback callback) {
        // The email and content are URL-encoded here. The whole string is passed through
        // jni.encode, sent on the single scheduler, and the callback runs on the main thread.
        String params = buildFeedbackParams(ctx, source);
        ApiClientOfAutoVote.getInstance().buildEncryptedRetrofit().create(VersionApi.class)
                .submit(jni.encode("fbemail=" + encodeField(email) + "&feedback=" + encodeField(content) + "&" + params, ""))
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<ResponseBody>>() {
                    @Override
                    public void accept(Response<ResponseBody> response) {
                        String body = "";
                        // A failed status or an unreadable body leaves the string empty, which is
                        // reported as 0.
                        if (response.isSuccessful()) {
                            ResponseBody data = response.body();
                            if (data != null) {
                                try {
                                    body = data.string();
                                } catch (IOException e) {
                                }
                            }
                        }
                        if (!body.isEmpty()) {
                            FeedBackResponse feedbackResponse = new FeedBackResponse();
                            try {
                                // A non-numeric body keeps FeedBackResponse's default value, which
                                // is still passed to onSuccess.
                                feedbackResponse.setValue(Integer.parseInt(body));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            callback.onSuccess(feedbackResponse.getValue());
                        } else {
                            callback.onSuccess(0);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // Any failure in encoding, network or parsing arrives here, and no detail
                        // is passed on.
                        callback.onError();
                    }
                });
    }

    /**
     * Each field is prefixed with '&'. The result is cached in memory and stored URL-encoded under
     * sExtra in the _LastScore store, where getExtra decodes it.
     */
    public static String buildExtra(Context ctx) {
        cachedExtra = "&model=" + encodeSpecialChars(Build.MODEL);
        cachedExtra = cachedExtra + "&brand=" + encodeSpecialChars(Build.BRAND);
        cachedExtra = cachedExtra + "&product=" + encodeSpecialChars(Build.PRODUCT);
        cachedExtra = cachedExtra + "&device=" + encodeSpecialChars(Build.DEVICE);
        cachedExtra = cachedExtra + "&manufacturer=" + encodeSpecialChars(Build.MANUFACTURER);
        cachedExtra = cachedExtra + "&version=" + encodeSpecialChars(Build.VERSION.RELEASE);
        cachedExtra = cachedExtra + "&int6=" + StorageUtils.getSystemTotalBytes();
        cachedExtra = cachedExtra + "&oemid=" + AppVersionUtil.getOemId();
        cachedExtra = cachedExtra + "&ramsize=" + DeviceProfile.getInstance(ctx).getTotalRamKb();
        cachedExtra = cachedExtra + "&memsize=" + DeviceProfile.getInstance(ctx).getDataStorageKb();
        cachedExtra = cachedExtra + "&int2=" + DisplayUtils.getDensityDpi(ctx);
        cachedExtra = cachedExtra + "&int3=" + DisplayUtils.getYdpi(ctx);
        cachedExtra = cachedExtra + "&resolution=" + DisplayUtils.getScreenResolution(ctx);
        cachedExtra = cachedExtra + "&glVendor=" + GpuInfo.getGpuVendor(ctx);
        cachedExtra = cachedExtra + "&glRenderer=" + GpuInfo.getGpuRenderer(ctx);
        cachedExtra = cachedExtra + "&glVersion=" + GpuInfo.getGpuVersion(ctx);
        cachedExtra = cachedExtra + "&gpufrequency=" + GpuInfo.getGpuClockRange();

        try {
            // If the screen size fails, the failure is logged and hardsize is left out, but the
            // string is still cached and stored.
            cachedExtra = cachedExtra + "&hardsize=" + DisplayUtils.getScreenInches(ctx, 2);
        } catch (Exception e) {
            Logger.error(TAG, "updateExtra ", e);
        }

        try {
            PreferenceStore.getInstance(ctx, "_LastScore").putString(KEY_EXTRA, URLEncoder.encode(cachedExtra, "UTF-8"));
        } catch (Exception e) {
            Logger.error(TAG, "updateExtra ", e);
        }

        return cachedExtra;
    }

    /**
     * onSuccess receives the server's integer, or 0 for an empty response.
     */
    public interface FeedbackCallback {
        void onSuccess(int value);
        void onError();
    }
}
