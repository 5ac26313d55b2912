/*
 * Builds JSON request strings and a comments page URL for one device, and fetches that device's
 * praise data. The constructor fills a shared params map with device, language, hardware and
 * account fields. Each request builder adds its own keys, serializes the whole map and removes
 * those keys again, so every call starts from the same base set. buildTabs turns the page URL and
 * identity fields into tab requests. buildSignedUrl appends account and device values to a URL,
 * and a static group reads and writes two long ids in preferences, one of which fetchPhonePraise
 * updates after a successful reply.
 */
package app.support;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import club.antutu.benchmark.R;

import com.example.benchmark.api.ApiClientOfBu;
import com.example.utils.jni;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommentsRepository {

    /**
     * Logging tag for every Logger call in this class; the anonymous callbacks in fetchPhonePraise
     * reach it through getTag.
     */
    public static final String TAG = "kb0";

    /**
     * Preferences key holding the last raw response body of fetchPhonePraise, reused when a
     * successful reply carries no body.
     */
    public static final String PRAISE_CACHE_KEY = "get_phone_praise_cache";
    /**
     * Keys for the two long ids; the getters return -1 when a key was never written.
     */
    public static final String BU_ID_KEY = "SHARE_PREF_KEY_BU_ID";
    public static final String UID_KEY = "SHARE_PREF_KEY_UID";

    /**
     * The serialized params JSON is appended directly after the trailing query key, once the base
     * has passed through HostSetting.url.
     */
    public static String COMMENTS_URL      = "https://api.example/comments/index.php?gpv=";
    public static String OTHER_COMMENTS_URL = "https://api.example/comments/index_other.php?gpv=";


    /**
     * Copied into params only by initParams, but read directly by buildTabs, so changing them
     * later affects the tab bundle at once and params only after initParams runs again.
     */
    public String buId = "";
    public String modelId = "";
    public String brand = "";
    public String model = "";
    public String device = "";

    /**
     * Shared base request map, filled from the constructor. Builders add and remove keys on it, so
     * calls on one instance must not overlap across threads.
     */
    public HashMap<String, Object> params = null;
    public Context context;

    public CommentsRepository(Context context,String buId, String modelId, String brand, String model, String device){
        this.buId = buId;
        this.modelId = modelId;
        this.brand = brand;
        this.model = model;
        this.device = device;

        this.context = context;
        // Must run after the assignments above, because it reads brand, model, device, both ids
        // and context to fill the map.
        initParams();
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Serializes the base map plus content. The finally block removes the key even when
     * serialization throws; in that case the empty string is logged and returned.
     */
    public String getPostTag(String tag) {
        String result = "";
        try {
            params.put("content", tag);
            result = JsonUtil.toJson(params);
        } catch (Exception e) {
            Logger.error(TAG, "getPostTag ",e);
        } finally {
            // No temporary key used by these builders matches a base key, so removing it leaves
            // the base map intact; a builder that reused a base key here would delete it.
            params.remove("content");
        }
        Logger.debug(TAG, result);
        return result;
    }

    /**
     * Same put, serialize, remove pattern with reply_id and content; only the JSON string is
     * returned, nothing is sent from here.
     */
    public String sendCommentReply(String comment_id, String content) {
        String result = "";
        try {
            params.put("reply_id", comment_id);
            params.put("content", content);
            result = JsonUtil.toJson(params);
        } catch (Exception e) {
            Logger.error(TAG, "sendComment ",e);
        } finally {
            params.remove("reply_id");
            params.remove("content");
        }
        Logger.debug(TAG, result);
        return result;
    }

    /**
     * Adds level and content for this one serialization.
     */
    public String sendCommentLevel(String level, String content) {
        String result = "";
        try {
            params.put("level", level);
            params.put("content", content);
            result = JsonUtil.toJson(params);
        } catch (Exception e) {
            Logger.error(TAG, "sendComment ",e);
        } finally {
            // Remove temporary parameters
            params.remove("level");
            params.remove("content");
        }
        Logger.debug(TAG, result);
        return result;
    }

    /**
     * tags_id is the only temporary key.
     */
    public String clickTagsPraise(String tags_id) {
        String result = "";
        try {
            params.put("tags_id", tags_id);
            result = JsonUtil.toJson(params);
        } catch (Exception e) {
            Logger.error(TAG, "clickTagsPraise ",e);
        } finally {
            params.remove("tags_id");
        }
        Logger.debug(TAG, result);
        return result;
    }

    /**
     * The comment id goes under the cmt_id key.
     */
    public String clickCommentsPraise(String comment_id) {
        String result = "";
        try {
            params.put("cmt_id", comment_id);
            result = JsonUtil.toJson(params);
        } catch (Exception e) {
            Logger.error(TAG, "clickCommentsPraise ",e);
        } finally {
            params.remove("cmt_id");
        }
        Logger.debug(TAG, result);
        return result;
    }

    /**
     * 取得評論網址
     */
    public String getCommentsHtmlUrl(boolean isMy) {
        String result = "";
        try {
            // Uses only the base map, with no temporary keys, so the flag changes just the chosen
            // base. On failure the result stays empty.
            if (isMy) {
                result = HostSetting.url(COMMENTS_URL) + JsonUtil.toJson(params);
            } else {
                result = HostSetting.url(OTHER_COMMENTS_URL) + JsonUtil.toJson(params);
            }
        } catch (Exception e) {
            Logger.error(TAG, "getCommentsHtmlUrl ",e);
        }
        Logger.debug(TAG, result);
        return result;
    }

    /**
     * 讀取更多評論
     */
    public String getCommentsNext(String lastId) {
        // last_id holds the paging value for this single request.
        String result = "";
        try {
            params.put("last_id", lastId);
            result = JsonUtil.toJson(params);
        } catch (Exception e) {
            Logger.error(TAG, "getCommentsNext ",e);
        } finally {
            // Remove temporary parameters
            params.remove("last_id");
        }
        Logger.debug(TAG, result);
        return result;
    }


    /**
     * Returns zero, one or two tab requests: the evaluation tab (type 0) unless AppVersionUtil
     * hides it, then the hardware tab (type 1) only when isMy. For example, isMy false with
     * evaluation hidden gives an empty list. The hidden check uses the context argument, while the
     * labels come from the instance context.
     */
    public List<BundleRequest> buildTabs(Context context, boolean isMy){
        List<BundleRequest> dataList = new ArrayList<>();
        Bundle bundle0 = new Bundle();

        if(!AppVersionUtil.isEvaluationHidden(context)) {
            // getCommentsHtmlUrl runs only when this tab is shown; the bundle also carries the raw
            // identity fields and the isMy flag.
            bundle0.putString("EXTRA_URL", getCommentsHtmlUrl(isMy));
            bundle0.putString("extra_bu_id", buId);
            bundle0.putString("extra_model_id", modelId);
            bundle0.putString("extra_brand", brand);
            bundle0.putString("extra_model", model);
            bundle0.putString("extra_device", device);
            bundle0.putBoolean("extra_is_my", isMy);
            dataList.add(new BundleRequest(bundle0, this.context.getResources().getString(R.string.phone_evaluate), 0));
        }
        // 設備資訊Tab
        if(isMy){
            // The hardware tab gets an empty Bundle, so it receives none of the identity extras.
            dataList.add(new BundleRequest(new Bundle(), this.context.getResources().getString(R.string.hardware_config), 1));
        }

        return dataList;
    }

    public String getTagsNext(String lastTagKey) {
        String result = "";
        try {
            params.put("pagesize", lastTagKey);
            result = JsonUtil.toJson(params);
        } catch (Exception e) {
            Logger.error(TAG, "getTagsNext ", e);
        } finally {
            // Remove temporary parameters
            params.remove("pagesize");
        }
        Logger.debug(TAG, result);
        return result;
    }

    /**
     * Adds page and pagesize for this one serialization; both stay strings in the JSON.
     */
    public String getTagsPage(String page, String size) {
        String result = "";
        try {
            params.put("page", page);
            params.put("pagesize", size);
            result = JsonUtil.toJson(params);
        } catch (Exception e) {
            Logger.error(TAG, "getTagsNext ", e);
        } finally {
            // Remove temporary parameters
            params.remove("page");
            params.remove("pagesize");
        }
        Logger.debug(TAG, result);
        return result;
    }


    /**
     * Appends token and phone read from the current account at call time, not the copies cached in
     * params, then x as the current time in milliseconds, y from HashHelper.hash of brand plus
     * device, and z from DigestUtils.sha256StringHex of the CPU id. The result is passed to jni.a
     * with an empty second argument.
     */
    public String buildSignedUrl(String baseUrl) {
        String url = "";
        try {
            url = baseUrl;
            url += "&";
            url += "token" + "=" + AccountManager.getInstance().getUserInfo().getToken();
            url += "&";
            url += "phone" + "=" + AccountManager.getInstance().getUserInfo().getPhone();
            url += "&";
            url += "x" + "=" + System.currentTimeMillis();
            url += "&";
            url += "y" + "=" + HashHelper.hash(Build.BRAND + Build.DEVICE);
            url += "&";
            url += "z" + "=" + DigestUtils.sha256StringHex(CpuFrequencyHelper.getCpuId());
        } catch (Exception e) {
            Logger.error(TAG, "gets ", e);
        }
        // Reached after success and after a caught failure alike, so if a step above threw, the
        // part of url built so far is what gets passed on.
        return jni.a(url, "");
    }

    /**
     * Rebuilds the base map in place; token and phone are copied only here, so rerun it to pick up
     * a new login or changed identity fields.
     */
    public void initParams(){
        // Clearing keeps the same map object, so a holder of the params reference sees the rebuilt
        // contents.
        if(params != null){
            params.clear();
        }else{
            params = new HashMap<>();
        }
        params.put("version_api", "1.3");
        // os depends only on a case-insensitive match of brand against one literal; any other
        // brand, including null, gives android.
        if("Apple".equalsIgnoreCase(brand)){
            params.put("os", "ios");
        }else{
            params.put("os", "android");
        }
        params.put("lang", AppIdentity.getLanguage(context));
        params.put("brand", brand);
        params.put("model", model);
        params.put("device", device);

        params.put("imei", DeviceInfo2.getDeviceImei(context, false));
        params.put("cpuid", CpuFrequencyHelper.getCpuId());

        params.put("buId", buId);
        params.put("modelId", modelId);

        params.put("token", AccountManager.getInstance().getUserInfo().getToken());
        params.put("phone", AccountManager.getInstance().getUserInfo().getPhone());
    }

    /*----------------------------*/
    //          SharePref         //
    /*----------------------------*/

    public static long getBuId(Context context){
        // Returns -1 when no id was stored.
        return PreferenceStore.getInstance(context).getLong(BU_ID_KEY, -1L);
    }

    public static long getUid(Context context){
        return PreferenceStore.getInstance(context).getLong(UID_KEY, -1L);
    }

    public static void setBuId(Context context, long buId){
        PreferenceStore.getInstance(context).putLong(BU_ID_KEY,buId);
    }

    public static void setUid(Context context, long uid){
        PreferenceStore.getInstance(context).putLong(UID_KEY,uid);
    }

    /*----------------------------*/
    //         API request        //
    /*----------------------------*/

    public static void fetchPhonePraise(Context context, CommentsCallback<PhonePraise> callback) {
        // Builds its own request map from Build fields, not the instance params, so it needs no
        // repository instance; the saved test score and the current account are read at call time.
        // The outer catch covers failures before subscribing, such as building the map or the
        // service, and reports them through onFailure.
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("cfos", "android");
            params.put("brand", Build.BRAND);
            params.put("model", Build.MODEL);
            params.put("device", Build.DEVICE);
            params.put("cpuid", CpuFrequencyHelper.getCpuId());
            params.put("score", ConfigManager.getInstance(context).getTestScore(context));
            params.put("token", AccountManager.getInstance().getUserInfo().getToken());
            params.put("phone", AccountManager.getInstance().getUserInfo().getPhone());

            // The request is subscribed on the single scheduler and mapped in flatMap; results are
            // delivered on the main thread.
            ApiClientOfBu.getInstance().getBuildGsonRxRetrofit().create(VersionApi.class)
                    .requestPhonePraise(JsonUtil.toJson(params))
                    .subscribeOn(Schedulers.single())
                    .flatMap(new Function<Response<ResponseBody>, ObservableSource<PhonePraiseResponse>>() {
                        @Override
                        public ObservableSource<PhonePraiseResponse> apply(Response<ResponseBody> responseBestResult) throws Exception {
                            // Every outcome that does not throw, an HTTP failure included, emits a
                            // newly built response rather than an error, so the subscriber's code
                            // check decides between onSuccess and onFailure.
                            if (responseBestResult.isSuccessful()) {
                                ResponseBody praiseData = responseBestResult.body();

                                // The cache is read first so that a successful reply with no body
                                // can fall back to the last stored text. For example, with a null
                                // body and earlier text in the cache, that text is decoded and
                                // parsed.
                                String decode = PreferenceStore.getInstance(context).getString(PRAISE_CACHE_KEY, null);

                                // No response body and nothing cached: return an empty model
                                if (praiseData == null && decode == null) {
                                    return Observable.just(new PhonePraiseResponse());
                                }

                                // A fresh response body replaces the cached one
                                if (praiseData != null) {
                                    // string() consumes the body; its IOException, like any throw
                                    // in this function, reaches the error consumer below.
                                    decode = praiseData.string();
                                    PreferenceStore.getInstance(context).putString(PRAISE_CACHE_KEY, decode);
                                }

                                String response = jni.b(decode, "");

                                PhonePraiseResponse phonePraiseResponse = JsonUtil.fromJson(response, PhonePraiseResponse.class);

                                if (phonePraiseResponse == null) {
                                    return Observable.just(new PhonePraiseResponse());
                                } else {
                                    // Only code 1 counts as success; with any other code the
                                    // parsed data is dropped and an empty response is emitted.
                                    if (phonePraiseResponse.getCode() != 1) {
                                        return Observable.just(new PhonePraiseResponse());
                                    } else {
                                        try {
                                            // Stored as a long through intValue, so an id outside
                                            // int range is truncated; missing data or a missing id
                                            // throws here, is logged and does not fail the result.
                                            CommentsRepository.setBuId(context, phonePraiseResponse.getData().getBuId().intValue());
                                        } catch (Exception e) {
                                            Logger.error(CommentsRepository.getTag(), "getPhonePraise ", e);
                                        }
                                        return Observable.just(phonePraiseResponse);
                                    }
                                }
                            } else {
                                return Observable.just(new PhonePraiseResponse());
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<PhonePraiseResponse>() {
                        @Override
                        public void accept(PhonePraiseResponse bean) {
                            // Runs on the main thread; code 1 passes the data on, and any other
                            // code reports failure with an empty message.
                            if (bean.getCode() != 1) {
                                callback.onFailure("");
                            } else {
                                callback.onSuccess(bean.getData());
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            // Errors from the request or from the flatMap body end here, also
                            // reported as onFailure with an empty message.
                            Logger.error(CommentsRepository.getTag(), "getPhonePraise ", throwable);
                            callback.onFailure("");
                        }
                    });
        } catch (Exception e) {
            Logger.error(TAG, "getPhonePraise ", e);
            callback.onFailure("");
        }
    }

}
