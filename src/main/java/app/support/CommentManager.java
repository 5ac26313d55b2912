/*
 * Builds request data for the comment and message features: an instance keeps one lazily filled
 * map of device and account fields, and its methods extend that map with a call's own keys,
 * serialize it to JSON and trim it back. Static helpers poll the server for new messages, store
 * two unread flags in the key-value database, and open the message screen after clearing the
 * matching flag. The URL getters append the serialized map to a base address passed through
 * HostSetting.url, and signUrl appends account, time and device values before handing the text to
 * jni.a.
 */
package app.support;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import club.antutu.benchmark.R;

import com.example.benchmark.api.ApiClientOfBu;
import com.example.benchmark.ui.message.activity.ActivityMessage;
import com.example.benchmark.ui.message.model.MessageResponse;
import com.example.commonutil.db.DBHelper;
import com.example.commonutil.db.entity.KeyValue;
import com.example.utils.jni;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import okhttp3.ResponseBody;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommentManager {

    public static final String TAG = "jc0";

    /**
     * current new comment flag
     */
    public static final String PREF_NOT_RED_COMMENT = "SHARE_PREF_NOT_RED_COMMENT";
    /**
     * current new news comment flag
     */
    public static final String PREF_NOT_RED_NEWS_COMMENT = "SHARE_PREF_NOT_RED_NEWS_COMMENT";

    /**
     * Message kinds: these values go to the message screen and choose the URL set in the getters,
     * and 1 and 2 also select which unread flag checkForNewMessages sets.
     */
    public static final int TYPE_RECEIVED = 1;
    public static final int TYPE_SENT = 2;

    /**
     * my comments url
     */
    public static String myPublishedUrl =
        "https://bu.antutu.club/comments/my.php?t=published&gpv=";
    /**
     * Base addresses for the two message kinds; getPublishedUrl and getReceivedUrl pick one and
     * append the JSON common map after gpv=.
     */
    public static String myReceivedUrl =
        "https://bu.antutu.club/comments/my.php?t=received&gpv=";

    public static String newsPublishedUrl =
        "https://bu.antutu.club/comments/mynews.php?t=published&gpv=";
    public static String newsReceivedUrl =
        "https://bu.antutu.club/comments/mynews.php?t=received&gpv=";

    /**
     * Monitor object held by checkForNewMessages while it builds and subscribes a request.
     */
    public static final byte[] LOCK = new byte[0];

    /**
     * Shared base parameters for this instance; null until initCommonParams first runs, after
     * which the send, praise and paging methods add their own keys and take them out again in
     * finally blocks.
     */
    public HashMap<String, Object> commonParams = null;

    /**
     * Fills the map once and returns at once on later calls, so token, phone and the other values
     * are the ones present when the map was first built, apart from buId, which sendCommentAs
     * resets.
     */
    private void initCommonParams(Context context) {
        if (commonParams != null) {
            return;
        }

        commonParams = new HashMap<>();
        commonParams.put("version_api", "1.3");
        commonParams.put("os", "android");
        commonParams.put("lang",
            AppIdentity.getLanguage(context));
        commonParams.put("brand", Build.BRAND);
        commonParams.put("model", Build.MODEL);
        commonParams.put("device", Build.DEVICE);
        commonParams.put("imei", DeviceInfo2.getDeviceImei(context, false));
        commonParams.put("cpuid", CpuFrequencyHelper.getCpuId());
        commonParams.put("buId", CommentsRepository.getBuId(context));
        commonParams.put("token",
            AccountManager.getInstance().getUserInfo().getToken());
        commonParams.put("phone",
            AccountManager.getInstance().getUserInfo().getPhone());
        commonParams.put("v_app", AppVersionUtil.getVersionName());
    }

    public CommentManager(Context context) {
        initCommonParams(context);
    }

    /**
     * Asks the server for new messages of the given type. A nonzero count sets the matching unread
     * flag and reports onSuccess; every other outcome reports onFailure. Returns null if building the
     * request throws.
     */
    public static Disposable checkForNewMessages(
        final Context context, final int type,
        final CommentsCallback<MessageResponse.DataBean> callback) {
        // The lock covers building the parameters and subscribing; the response consumers run
        // later on the main thread, after the lock is released.
        synchronized (LOCK) {
            Disposable disposable2 = null;
            // Built fresh on each call, with uid instead of buId and without the device model
            // fields of the instance map.
            HashMap<String, Object> params = new HashMap<>();
            params.put("os", "android");
            params.put("lang", AppIdentity.getLanguage(context));
            params
                .put("uid", CommentsRepository.getUid(context));
            params.put("imei", DeviceInfo2.getDeviceImei(context, false));
            params.put("type", type);
            params.put("token",
                AccountManager.getInstance().getUserInfo().getToken());
            params.put("phone",
                AccountManager.getInstance().getUserInfo().getPhone());
            try {
                disposable2 =
                    ApiClientOfBu.getInstance().buildEncryptedRetrofit()
                        .create(VersionApi.class)
                        .checkNewMessages(JsonUtil.toJson(params))
                        .subscribeOn(Schedulers.single())
                        .observeOn(AndroidSchedulers
                            .mainThread())
                        .subscribe(new Consumer<Response<ResponseBody>>() {
                            @Override
                            public void accept(
                                Response<ResponseBody> praiseData) {
                                // Stays empty on an unsuccessful status, a null body or an
                                // IOException while reading, and an empty result falls through to
                                // onFailure with an empty message.
                                String result = "";
                                if (praiseData.isSuccessful()) {
                                    ResponseBody entity = praiseData.body();
                                    if (entity != null) {
                                        try {
                                            result = entity.string();
                                        } catch (IOException e) {
                                            // an unreadable body counts as no result
                                        }
                                    }
                                }
                                if (!result.isEmpty()) {
                                    MessageResponse response =
                                        JsonUtil.fromJson(result,
                                            MessageResponse.class);
                                    // A null parse result reports failure with an empty message.
                                    if (response == null) {
                                        callback.onFailure("");
                                    } else {
                                        // Only code 1 counts as success; any other code passes the
                                        // server message to onFailure.
                                        if (response.getCode() != 1) {
                                            callback.onFailure(response.getMessage());
                                        } else {
                                            MessageResponse.DataBean data =
                                                response.getData();
                                            if (data != null) {
                                                // The count is compared as a string: "0" reports
                                                // failure, and any other value, including null,
                                                // counts as new messages.
                                                if (!"0"
                                                    .equals(data.getCount())) {
                                                    // Type 1 raises the comment flag and type 2 the news
                                                    // flag; any other type reports success without
                                                    // setting a flag.
                                                    if (type == 1) {
                                                        setUnreadComment(
                                                            context,
                                                            true);
                                                    }
                                                    if (type == 2) {
                                                        setUnreadNews(
                                                            context,
                                                            true);
                                                    }
                                                    callback.onSuccess(
                                                        data);
                                                } else {
                                                    callback.onFailure("");
                                                }
                                            } else {
                                                callback.onFailure("");
                                            }
                                        }
                                    }

                                } else {
                                    callback.onFailure("");
                                }
                            }
                        }, new Consumer<Throwable>() {
                            // Errors from the request stream report onFailure with an empty
                            // message.
                            @Override
                            public void accept(Throwable throwable) {
                                callback.onFailure("");
                            }
                        });
            } catch (Exception e) {
                // If building the request throws, the failure is reported synchronously, before
                // the method returns.
                Logger.error(TAG, "checkForNewMessages ", e);
                callback.onFailure("");
            }
            // Null when the request could not be built; otherwise the subscription, which a caller
            // can dispose to drop the pending callback.
            return disposable2;
        }
    }

    /**
     * Returns false when the key has never been written; setUnreadComment stores the value read
     * here.
     */
    public static boolean hasUnreadComments(Context context) {
        KeyValue kv = DBHelper.getDatabase(context)
            .getKeyValueDao()
            .get(PREF_NOT_RED_COMMENT);
        if (kv == null) {
            return false;
        } else {
            return kv.getBooleanValue();
        }
    }

    public static boolean hasUnreadNews(Context context) {
        KeyValue kv = DBHelper.getDatabase(context)
            .getKeyValueDao()
            .get(PREF_NOT_RED_NEWS_COMMENT);
        if (kv == null) {
            return false;
        } else {
            return kv.getBooleanValue();
        }
    }

    /**
     * Writes the flag under its fixed key; checkForNewMessages sets it to true and
     * openCommentsPage sets it to false.
     */
    public static void setUnreadComment(Context context, boolean yes) {
        DBHelper.getDatabase(context).getKeyValueDao().insert(
            new KeyValue(PREF_NOT_RED_COMMENT, yes));
    }

    public static void setUnreadNews(Context context, boolean yes) {
        DBHelper.getDatabase(context).getKeyValueDao().insert(
            new KeyValue(PREF_NOT_RED_NEWS_COMMENT, yes));
    }

    /**
     * Clears the comment flag before opening the message screen with the received kind.
     */
    public static void openCommentsPage(Context context) {
        setUnreadComment(context, false);
        context.startActivity(
            ActivityMessage.createIntent(context, TYPE_RECEIVED));
    }

    /**
     * Clears the news flag and opens the message screen with TYPE_SENT, the same value that
     * selects the news addresses in the getters.
     */
    public static void openNewsPage(Context context) {
        setUnreadNews(context, false);
        context.startActivity(
            ActivityMessage.createIntent(context, TYPE_SENT));
    }

    /**
     * Returns the common map plus cmt_id as JSON; if serialization throws, it returns an empty
     * string.
     */
    public String praiseComment(Context context, String id) {
        String result = "";
        try {
            initCommonParams(context);
            commonParams.put("cmt_id", id);
            result = JsonUtil.toJson(commonParams);
        } catch (Exception e) {
            Logger.error(TAG, "clickCommentsPraise ", e);
        } finally {
            // Removing the per-call key in finally keeps it out of the shared map for later calls,
            // even when serialization fails.
            commonParams.remove("cmt_id");
        }
        Logger.log(TAG, result);
        return result;
    }

    /**
     * @param type comment type,reference
     * {@link #TYPE_SENT},
     * {@link #TYPE_RECEIVED}
     */
    public List<ResultArgs> buildTabs(Context context, int type) {
        // Produces two tabs in order, received at index 0 and published at index 1, each bundle
        // carrying its URL and the message kind.
        List<ResultArgs> result = new ArrayList<>();
        Bundle bundle;
        bundle = new Bundle();
        bundle.putString("EXTRA_URL",
            getReceivedUrl(context, type));
        bundle.putInt("EXTRA_TYPE_MESSAGE", type);
        result.add(new ResultArgs(bundle,
            context.getResources().getString(R.string.my_receive_message),
            0));

        bundle = new Bundle();
        bundle.putString("EXTRA_URL",
            getPublishedUrl(context, type));
        bundle.putInt("EXTRA_TYPE_MESSAGE", type);
        result.add(new ResultArgs(bundle,
            context.getResources().getString(R.string.my_send),
            1));
        return result;
    }

    /**
     * Same pattern as praiseComment but with a page key, which is removed again before returning.
     */
    public String loadNextPage(Context context, String nextPage) {
        String result = "";
        try {
            initCommonParams(context);
            commonParams.put("page", nextPage);
            result = JsonUtil.toJson(commonParams);
        } catch (Exception e) {
            Logger.error(TAG, "getCommentsNext ", e);
        } finally {
            commonParams.remove("page");
        }
        Logger.log(TAG, result);
        return result;
    }

    /**
     * TYPE_RECEIVED selects the personal comment address and TYPE_SENT the news address; any other
     * value returns an empty string, which is still logged.
     */
    public String getPublishedUrl(Context context, int urlType) {
        initCommonParams(context);
        String baseUrl;
        String url = "";
        if (urlType == TYPE_RECEIVED) {
            baseUrl = myPublishedUrl;
            // The JSON text of the common map is appended directly after whatever HostSetting.url
            // returns for the base address.
            url = HostSetting.url(baseUrl) + JsonUtil.toJson(commonParams);

        } else if (urlType == TYPE_SENT) {
            baseUrl = newsPublishedUrl;
            url = HostSetting.url(baseUrl) + JsonUtil.toJson(commonParams);
        }
        Logger.log(TAG, url);
        return url;
    }

    /**
     * @param urlType type of url,can be
     * {@link #TYPE_RECEIVED},
     * {@link #TYPE_SENT}.
     * @return url string
     */
    public String getReceivedUrl(Context context, int urlType) {
        initCommonParams(context);
        String baseUrl;
        String url = "";
        if (urlType == TYPE_RECEIVED) {
            baseUrl = myReceivedUrl;
            url = HostSetting.url(baseUrl) + JsonUtil.toJson(commonParams);
        } else if (urlType == TYPE_SENT) {
            baseUrl = newsReceivedUrl;
            url = HostSetting.url(baseUrl) + JsonUtil.toJson(commonParams);
        }
        Logger.log(TAG, url);
        return url;
    }

    /**
     * Appends token, phone, the current time in milliseconds as x, a hash of brand plus device as
     * y, and a SHA-256 hex of the CPU id as z; if a step throws, the text built so far is still
     * passed to jni.a.
     */
    public String signUrl(String url) {
        try {
            url += "&";
            url += "token="
                + AccountManager.getInstance().getUserInfo().getToken();
            url += "&";
            url += "phone="
                + AccountManager.getInstance().getUserInfo().getPhone();
            url += "&";
            url += "x=" + System.currentTimeMillis();
            url += "&";
            url += ("y=" + HashHelper.hash(Build.BRAND + Build.DEVICE));
            url += "&";
            url += ("z=" + DigestUtils.sha256StringHex(
                CpuFrequencyHelper.getCpuId()));
        } catch (Exception e) {
            Logger.error(TAG, "gets ", e);
        }
        return jni.a(url, "");
    }

    /**
     * Serializes the common map with reply_id and content, then removes both so the next call
     * starts from the base map.
     */
    public String sendComment(Context context, String commentId,
        String content) {
        String result = "";
        try {
            initCommonParams(context);
            commonParams.put("reply_id", commentId);
            commonParams.put("content", content);
            result = JsonUtil.toJson(commonParams);
        } catch (Exception e) {
            Logger.error(TAG, "sendComment ", e);
        } finally {
            commonParams.remove("reply_id");
            commonParams.remove("content");
        }
        Logger.log(TAG, result);
        return result;
    }

    /**
     * Like sendComment but with a caller-supplied buId; the finally block sets buId back by
     * reading CommentsRepository again, not by restoring the value held before the call.
     */
    public String sendCommentAs(Context context, String buId,
        String commentId, String content) {
        String result = "";
        try {
            initCommonParams(context);
            commonParams.put("buId", buId);
            commonParams.put("reply_id", commentId);
            commonParams.put("content", content);
            result = JsonUtil.toJson(commonParams);
        } catch (Exception e) {
            Logger.error(TAG, "sendComment ", e);
        } finally {
            commonParams.put("buId",
                CommentsRepository.getBuId(context));
            commonParams.remove("reply_id");
            commonParams.remove("content");
        }
        Logger.log(TAG, result);
        return result;
    }

}
