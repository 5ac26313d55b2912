/*
 * A Retrofit interface declaring the backend endpoints. On each method, the annotation gives the
 * relative path, and the parameter annotations name the GET query keys or the form fields of a
 * POST. The return type sets how a call runs. A Call is run by the caller. An Observable is
 * subscribed to through the RxJava adapter. A typed model is filled by the converter, while
 * ResponseBody leaves the raw bytes, and any deciphering, to the caller.
 */
package app.support;

import com.example.benchmark.ui.batterycapacity.model.ResultAPIGetDesignBatteryCapacity;
import com.example.benchmark.ui.home.model.AdSwitchResponse;
import com.example.benchmark.ui.home.model.AverageScore;
import com.example.benchmark.ui.settings.model.ModelAppNewVersion;
import com.example.benchmark.ui.test.model.ModelTestResultListAvgScore;
import com.example.benchmark.ui.test.model.ModelTestResultListDynamicLabel;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The backend's endpoints, one interface for every ApiClient host. A String argument named
 * data carries the caller's JSON, plain or already enciphered; the encrypting client enciphers the rest.
 */
public interface VersionApi {

    // AutoVote
    @GET("api/version")
    Call<ModelAppNewVersion> checkNewVersion(@Query("data") String request);

    /**
     * Wrapping the body in Response hands the subscriber the HTTP status along with the raw body.
     * A non-2xx status therefore arrives as an emitted Response; only network or I/O failures
     * arrive as errors.
     */
    @GET("api/adv")
    Observable<Response<ResponseBody>> getAdvList(@Query("data") String json);

    @GET("api/alias")
    Observable<Response<ResponseBody>> getDeviceAlias(@Query("data") String request);

    /**
     * Only the language goes out here, as a plain lang query rather than a data JSON.
     */
    @GET("api/ranking")
    Observable<Response<ResponseBody>> getRanking(@Query("lang") String lang);

    @GET("api/toplist")
    Observable<Response<ResponseBody>> getTopList(@Query("data") String json);

    /**
     * These are separate plain query parameters, not a data JSON. The int arguments are written
     * into the URL as decimal text.
     */
    @GET("api/avgscore")
    Call<ModelTestResultListAvgScore> getAvgScore(@Query("appid") String appId, @Query("versioncode") int versionCode,
            @Query("channelid") int channelId, @Query("langid") int langId);

    /**
     * Eleven separate query parameters. Retrofit leaves a query out of the URL entirely when its
     * String argument is null.
     */
    @GET("api/label")
    Call<ModelTestResultListDynamicLabel> getDynamicLabel(@Query("brand") String brand, @Query("model") String model,
            @Query("device") String device, @Query("memory") long memory, @Query("storage") long storage,
            @Query("appid") String appId, @Query("buid") long buId, @Query("marketid") String marketId,
            @Query("versioncode") int versionCode, @Query("channelid") int channelId, @Query("langid") int langId);

    @GET("api/idinfo")
    Observable<Response<ResponseBody>> getIdInfo(@Query("data") String data);

    @GET("api/redpoint")
    Observable<Response<ResponseBody>> getRedPoint(@Query("data") String data);

    /**
     * The converter parses the body straight into AdSwitchResponse, while the Response wrapper
     * still carries the status code.
     */
    @GET("api/adswitch")
    Observable<Response<AdSwitchResponse>> getAdSwitch(@Query("lang") String lang);

    @GET("api/fakes")
    Observable<Response<ResponseBody>> getFakeData(@Query("data") String data);

    /**
     * A form-encoded POST sends data in the request body as an URL-encoded data=... pair instead
     * of in the URL, so the payload length is not bound by URL limits.
     */
    @FormUrlEncoded
    @POST("api/feedback")
    Observable<Response<ResponseBody>> submit(@Field("data") String data);

    /**
     * This returns a Call rather than an Observable, so the caller runs it with execute or
     * enqueue. Each Call can run only once, so a retry needs clone().
     */
    @FormUrlEncoded
    @POST("api/score")
    Call<ResponseBody> uploadData(@Field("data") String data);

    // Bu
    @FormUrlEncoded
    @POST("api/praise")
    Observable<Response<ResponseBody>> requestPhonePraise(@Field("data") String data);

    @GET("api/messages")
    Observable<Response<ResponseBody>> checkNewMessages(@Query("data") String json);

    // Passport
    @GET("api/checktoken")
    Observable<Response<ResponseBody>> checkToken(@Query("data") String json);

    // LiveUpdate
    @FormUrlEncoded
    @POST("api/speedtest")
    Call<ResponseBody> report(@Field("data") String data);

    // Interface
    @FormUrlEncoded
    @POST("api/stress")
    Call<ResponseBody> sendReport(@Field("gpv") String gpv, @Field("json") String json);

    // the install referrer (ReferrerUtil)
    @FormUrlEncoded
    @POST("api/referrer")
    Call<ResponseBody> reportReferrer(@Field("data") String data);

    // YanJi: the verdict on this device's brand and model
    @FormUrlEncoded
    @POST("api/verify")
    Observable<Response<ResponseBody>> verify(@Field("data") String data);

    // Official
    @GET("api/news")
    Observable<Response<ResponseBody>> getNews(@Query("data") String json);

    // AutoVote: a model's average score (device-ui)
    @GET("api/devicescore")
    Observable<AverageScore> getDeviceScore(@Query("data") String json);

    // AutoVote: the design battery capacity of the model the data names
    @GET("api/btcp")
    Call<ResultAPIGetDesignBatteryCapacity> getDesignBatteryCapacity(@Query("data") String data);

    // Soft: the new-phone exposure list
    @GET("api/exposure")
    Observable<Response<ResponseBody>> getExposure(@Query("data") String json);
}
