/*
 * Fetches two ranking payloads from a server through an encrypted Retrofit client and delivers
 * them to callbacks on the main thread. It also builds the asset page URL, query string and device
 * JSON that go with them. loadRanking keeps a per-language copy of the last non-blank reply in the
 * "_Ranking" preference store and falls back to it when offline or when the reply is blank.
 * loadTopList posts a JSON map of device and version fields, turns the reply into a RankResponse
 * through ResponseMapper, then starts loadRanking with a listener that ignores results, which
 * refreshes that cache. Every subscription goes into one CompositeDisposable that onCleared
 * disposes.
 */
package app.support

import android.content.Context
import android.os.Build
import androidx.lifecycle.ViewModel
import com.example.benchmark.api.ApiClientOfAutoVote
import com.example.benchmark.ui.rank.model.RankResponse
import com.example.utils.jni
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * 综合排行榜ViewModel
 */
class RankViewModel : ViewModel() {

    /**
     * Shared by loadRanking and loadTopList. In RxJava, a disposable added after this composite
     * has been disposed is disposed at once, so requests started after onCleared deliver nothing.
     */
    private val disposables = CompositeDisposable()

    companion object {
        private val TAG: String = RankViewModel::class.java.simpleName
        // Only a prefix: the language code is appended to it. For a language of "en" the stored
        // key is "comprehensive_ranking_jsonen", so each language keeps its own cached reply.
        const val RANKING_JSON_KEY = "comprehensive_ranking_json"

        // Domestic builds get index_cn unless the UI is English, in which case they fall through
        // to index_en. Non-domestic global builds also get index_en. Other non-domestic builds get
        // index_en_go for the go variant, and otherwise a null_rank page chosen only by whether
        // the language is English.
        @JvmStatic
        fun getIndexUrl(context: Context): String {
            val isCn = AppVersionUtil.isDomesticVersion()
            if (isCn) {
                if (!AppVersionUtil.isEnglish(context)) {
                    return "file:///android_asset/ranking/index_cn.html"
                }
            } else {
                if (!AppVersionUtil.isGlobalVersion()) {
                    if (AppVersionUtil.isGoVersion()) {
                        return "file:///android_asset/ranking/index_en_go.html"
                    }
                    if (if (AppVersionUtil.isLiteVersion()) AppVersionUtil.isEnglish(context) else AppVersionUtil.isEnglish(context)) {
                        return "file:///android_asset/ranking/null_rank_en.html"
                    }
                    return "file:///android_asset/ranking/null_rank_cn.html"
                }
            }
            return "file:///android_asset/ranking/index_en.html"
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing here stops pending ranking and top-list subscriptions from reaching their
        // listeners after onCleared() runs.
        disposables.dispose()
    }

    /**
     * loadTopList passes this so that the ranking request runs only to refresh the cached JSON;
     * every callback does nothing.
     */
    private class EmptyListener : ResultListener<String> {
        override fun onCancel() {}
        override fun onError(e: Throwable?) {}
        override fun onSuccess(s: String?) {}
    }

    /**
     * The result starts with "?" so it can be appended straight to a URL, for example
     * "?lang=en&ver=…&os=android&oemid=…&softid=…". The values are appended as returned, without
     * any encoding.
     */
    fun buildQueryString(context: Context): String {
        val lang = AppIdentity.getLanguage(context)
        val sb = StringBuilder()
        sb.append("?lang=").append(lang)
        sb.append("&ver=").append(AppVersionUtil.getVersionName())
        sb.append("&os=").append("android")
        sb.append("&oemid=").append(AppVersionUtil.getOemId())
        sb.append("&softid=").append(AppVersionUtil.getSoftId())
        return sb.toString()
    }

    /**
     * Assembles the JSON object by hand. Every field except "s" is written as a quoted string. If
     * any call throws, the exception is logged and the text built so far is returned, so the
     * result can be an unfinished object.
     */
    fun buildDeviceJson(context: Context): String {
        val sb = StringBuilder()
        try {
            sb.append("{")
            sb.append("\"").append("brand").append("\"").append(":").append("\"").append(Build.BRAND).append("\"")
            sb.append(",")
            sb.append("\"").append("name").append("\"").append(":").append("\"").append(DeviceProfile.getDeviceModelName(context)).append("\"")
            sb.append(",")
            sb.append("\"").append("model").append("\"").append(":").append("\"").append(Build.MODEL).append("\"")
            sb.append(",")
            sb.append("\"").append("buId").append("\"").append(":").append("\"").append(CommentsRepository.getBuId(context)).append("\"")
            sb.append(",")
            sb.append("\"").append("modelId").append("\"").append(":").append("\"").append(DeviceProfile.getDeviceModelId(context)).append("\"")
            sb.append(",")
            sb.append("\"").append("score").append("\"").append(":").append("\"").append(jni.benchmarkScore(context, 118)).append("\"")
            sb.append(",")
            sb.append("\"").append("avgscore").append("\"").append(":").append("\"").append(jni.benchmarkScore(context, 118)).append("\"")
            sb.append(",")
            sb.append("\"").append("memory").append("\"").append(":").append("\"").append(SizeFormatter.formatSize(MemoryUtils.getTotalMemory(context), true)).append("\"")
            sb.append(",")
            sb.append("\"").append("phonememory").append("\"").append(":").append("\"").append(SizeFormatter.formatSize(StorageUtils.getInternalTotalBytes(context), true)).append("\"")
            sb.append(",")
            // "s" holds the unquoted results of benchmarkScore for ids 100 through 117 in order,
            // 18 entries, so position i always corresponds to id 100 + i.
            sb.append("\"").append("s").append("\"").append(":").append("[")
            
            sb.append(jni.benchmarkScore(context, 100)).append(",")
            sb.append(jni.benchmarkScore(context, 101)).append(",")
            sb.append(jni.benchmarkScore(context, 102)).append(",")
            sb.append(jni.benchmarkScore(context, 103)).append(",")
            sb.append(jni.benchmarkScore(context, 104)).append(",")
            sb.append(jni.benchmarkScore(context, 105)).append(",")
            sb.append(jni.benchmarkScore(context, 106)).append(",")
            sb.append(jni.benchmarkScore(context, 107)).append(",")
            sb.append(jni.benchmarkScore(context, 108)).append(",")
            sb.append(jni.benchmarkScore(context, 109)).append(",")
            sb.append(jni.benchmarkScore(context, 110)).append(",")
            sb.append(jni.benchmarkScore(context, 111)).append(",")
            sb.append(jni.benchmarkScore(context, 112)).append(",")
            sb.append(jni.benchmarkScore(context, 113)).append(",")
            sb.append(jni.benchmarkScore(context, 114)).append(",")
            sb.append(jni.benchmarkScore(context, 115)).append(",")
            sb.append(jni.benchmarkScore(context, 116)).append(",")
            sb.append(jni.benchmarkScore(context, 117))
            
            sb.append("]")
            sb.append("}")
        } catch (e: Exception) {
            Logger.error(TAG, "", e)
        }
        return sb.toString()
    }

    /**
     * 从服务器加载综合排行榜数据
     * @param context 上下文
     * @param listener 结果回调，返回JSON字符串
     */
    fun loadRanking(context: Context, listener: ResultListener<String>) {
        // Synchronous failures, such as reading preferences or building the client, reach
        // listener.onError through the catch below. Failures during the request itself arrive
        // through ErrorConsumer instead.
        try {
            val lang = AppIdentity.getLanguage(context)
            val backupPrefs = PreferenceStore.getInstance(context, "_Ranking")
            // The cache is read before the connectivity check so that both the offline branch and
            // ResponseConsumer can fall back to it. A missing entry reads as "".
            val cachedJson = backupPrefs.getString("${RANKING_JSON_KEY}$lang", "")
            
            // When offline, no request is made and the listener is called synchronously on the
            // caller's thread. A blank or missing cache gives onError(null).
            if (NetInfoUtil.isNetworkConnected(context)) {
                val apiClient = ApiClientOfAutoVote.instance
                val ranking = apiClient.buildEncryptedRetrofit()
                    .create(VersionApi::class.java)
                
                val requestBody = ranking.getRanking(lang)
                
                // The request runs on the io scheduler and its callbacks run on the main thread.
                // The disposable is registered so that onCleared can cancel a request still in
                // flight.
                requestBody.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(
                        ResponseConsumer(cachedJson, listener, context, lang),
                        ErrorConsumer(listener)
                    )?.let {
                        disposables.add(it)
                    }
            } else {
                if (cachedJson == null || cachedJson.isBlank()) {
                    listener.onError(null)
                } else {
                    listener.onSuccess(cachedJson)
                }
            }
        } catch (e: Exception) {
            listener.onError(e)
        }
    }

    private class ResponseConsumer(
        private val cachedJson: String?,
        private val listener: ResultListener<String>,
        private val context: Context,
        private val lang: String
    ) : Consumer<Response<ResponseBody>> {
        /**
         * The loop trims every char <= ' ' from both ends, in the same way as String.trim(). It
         * walks forward until it finds a non-whitespace char, then walks backward from the end.
         * For "  {…}\n" it keeps "{…}". An all-whitespace body leaves startIdx past endIdx and
         * yields "".
         */
        override fun accept(t: Response<ResponseBody>) {
            var result: String? = null
            // An unsuccessful HTTP status leaves result null, which sends control to the cache
            // fallback below.
            if (t.isSuccessful) {
                val body = t.body()
                // string() reads the whole body into memory, and an OkHttp body can be read this
                // way only once.
                val respStr = body?.string()
                if (respStr != null) {
                    Logger.debug(TAG, "http load $respStr")
                    var startIdx = 0
                    var endIdx = respStr.length - 1
                    var started = false
                    while (startIdx <= endIdx) {
                        val ch = if (started) respStr[endIdx] else respStr[startIdx]
                        val isWhitespace = ch <= ' '
                        if (started) {
                            if (!isWhitespace) break
                            endIdx--
                        } else if (isWhitespace) {
                            startIdx++
                        } else {
                            started = true
                        }
                    }
                    result = respStr.subSequence(startIdx, endIdx + 1).toString()
                }
            }
            
            // A blank trimmed reply is handled like a failed one: the cached copy is used if
            // present, otherwise onError(null) is called.
            if (result == null || result.isBlank()) {
                if (cachedJson == null || cachedJson.isBlank()) {
                    listener.onError(null)
                } else {
                    listener.onSuccess(cachedJson)
                }
            } else {
                // The trimmed reply is stored as is under the language-specific key, so a later
                // offline call for the same language returns this text.
                val backupPrefs = PreferenceStore.getInstance(context, "_Ranking")
                backupPrefs.putString("$RANKING_JSON_KEY$lang", result)
                listener.onSuccess(result)
            }
        }
    }

    private class ErrorConsumer(
        private val listener: ResultListener<String>
    ) : Consumer<Throwable> {
        /**
         * The cached copy is not consulted on this path, so a network error reaches onError even
         * when a cached reply exists.
         */
        override fun accept(throwable: Throwable) {
            Logger.error(TAG, "performance json", throwable)
            listener.onError(throwable)
        }
    }

    /**
     * 获取Top List列表
     * @param context 上下文
     * @param callback 结果回调
     */
    fun loadTopList(context: Context, callback: CommentsCallback<RankResponse>) {
        // All fields go into one map that JsonUtil serializes into a single string argument for
        // getTopList. "score" carries whatever getScoreJson returns, and "stype" is fixed to
        // "toplist".
        try {
            val params = HashMap<String, Any>()
            params["os"] = "android"
            params["ver"] = AppVersionUtil.getVersionName()
            params["oemid"] = AppVersionUtil.getOemId()
            params["softid"] = AppVersionUtil.getSoftId()
            params["brand"] = Build.BRAND
            params["model"] = Build.MODEL
            params["device"] = Build.DEVICE
            params["product"] = Build.PRODUCT
            params["manufacturer"] = Build.MANUFACTURER
            params["lang"] = AppIdentity.getLanguage(context)
            params["glVendor"] = GpuInfo.getGpuVendor(context)
            params["glRenderer"] = GpuInfo.getGpuRenderer(context)
            val scoreJson = ConfigManager.getInstance(context).getScoreJson(context)
            params["score"] = scoreJson
            params["stype"] = "toplist"

            val requestJson = JsonUtil.toJson(params)
            val ranking = ApiClientOfAutoVote.instance
                .buildEncryptedRetrofit()
                .create(VersionApi::class.java)
            
            val requestBody = ranking.getTopList(requestJson)
            
            // flatMap sits before observeOn, so ResponseMapper reads and parses the body on the io
            // thread. Only the final callbacks run on the main thread.
            requestBody.subscribeOn(Schedulers.io())
                ?.flatMap(ResponseMapper)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                    RankSuccessConsumer(callback),
                    RankErrorConsumer(callback)
                )?.let {
                    disposables.add(it)
                }
        } catch (e: Exception) {
            // Only synchronous setup failures reach this catch. They are reported as e.toString(),
            // the same form RankErrorConsumer uses.
            callback.onFailure(e.toString())
        }
        
        // 同时加载综合排行榜
        loadRanking(context, EmptyListener())
    }

    /**
     * Every rejected case emits an empty RankResponse() instead of an error: a failed HTTP status,
     * a null or empty body, a decoded text shorter than 3 chars, a null parse result, or a status
     * other than 1. As a result, RankErrorConsumer sees only exceptions from the request or from
     * calls inside apply.
     */
    private object ResponseMapper : Function<Response<ResponseBody>, Observable<RankResponse>> {
        override fun apply(httpResponse: Response<ResponseBody>): Observable<RankResponse> {
            var obs: Observable<RankResponse>
            if (httpResponse.isSuccessful) {
                val body = httpResponse.body()
                val respStr = body?.string()
                if (respStr != null) {
                    Logger.debug(TAG, "http load $respStr")
                    // This uses the same trim loop as ResponseConsumer. The length check here is
                    // extra, because an empty string would skip the loop anyway.
                    if (respStr.length > 0) {
                        var startIdx = 0
                        var endIdx = respStr.length - 1
                        var started = false
                        while (startIdx <= endIdx) {
                            val ch = if (started) respStr[endIdx] else respStr[startIdx]
                            val isWhitespace = ch <= ' '
                            if (started) {
                                if (!isWhitespace) break
                                endIdx--
                            } else if (isWhitespace) {
                                startIdx++
                            } else {
                                started = true
                            }
                        }
                        val trimmed = respStr.subSequence(startIdx, endIdx + 1).toString()
                        // The trimmed reply is passed through jni.b, and only its output is
                        // parsed. The raw text never reaches JsonUtil.
                        val decrypted = jni.b(trimmed, "")
                        
                        // Any output shorter than 3 chars is treated as empty without parsing. For
                        // example, "{}" (length 2) yields RankResponse(), while "{ }" (length 3)
                        // is parsed.
                        obs = if (decrypted.length < 3) {
                            Observable.just(RankResponse())
                        } else {
                            val rankResponse = JsonUtil.fromJson(decrypted, RankResponse::class.java)
                            if (rankResponse != null) {
                                // A status of 1 is the only value for which the parsed object is
                                // passed on.
                                if (rankResponse.status == 1) {
                                    Observable.just(rankResponse)
                                } else {
                                    Observable.just(RankResponse())
                                }
                            } else {
                                Observable.just(RankResponse())
                            }
                        }
                    } else {
                        obs = Observable.just(RankResponse())
                    }
                } else {
                    obs = Observable.just(RankResponse())
                }
            } else {
                obs = Observable.just(RankResponse())
            }
            return obs
        }
    }

    private class RankSuccessConsumer(
        private val callback: CommentsCallback<RankResponse>
    ) : Consumer<RankResponse> {
        /**
         * ResponseMapper always emits a non-null object, so each completed request calls
         * onSuccess. This includes the empty RankResponse() produced for a rejected reply.
         */
        override fun accept(response: RankResponse?) {
            if (response != null) {
                callback.onSuccess(response)
            }
        }
    }

    private class RankErrorConsumer(
        private val callback: CommentsCallback<RankResponse>
    ) : Consumer<Throwable> {
        /**
         * The throwable is logged with its stack trace, while the callback receives only its
         * toString() text.
         */
        override fun accept(throwable: Throwable) {
            Logger.error(TAG, "updateInfo", throwable)
            callback.onFailure(throwable.toString())
        }
    }
}
