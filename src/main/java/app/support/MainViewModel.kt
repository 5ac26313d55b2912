/*
 * Sends device and app details to a remote service, stores parts of the replies in preferences,
 * and reports results to CommentsCallback listeners on the main thread. Each request method builds
 * a HashMap of parameters, turns it into JSON, makes the call on the io scheduler, and turns the
 * raw ResponseBody into a result inside flatMap before switching threads. Every subscription goes
 * into one CompositeDisposable, which onCleared disposes. The companion reads back the preference
 * keys these requests write, such as the pick-devices flag and URL.
 */
package app.support

import android.content.Context
import android.os.Build
import android.widget.Toast
import club.antutu.benchmark.R
import com.example.benchmark.api.ApiClientOfAutoVote
import com.example.benchmark.ui.home.model.IdInfo as AntutuIdInfo
import com.example.benchmark.ui.home.model.FakeData
import com.example.benchmark.ui.home.model.RedPointResponse
import com.example.utils.jni
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers as RxSchedulers
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import okhttp3.ResponseBody
import retrofit2.Response

class MainViewModel : ViewModel() {

    @JvmField
    val disposables = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()

        // Disposing stops the pending subscriptions, so no listener callback or main-thread
        // preference write runs after the ViewModel is cleared.
        disposables.dispose()
    }

    /**
     * Any early exit inside flatMap emits an empty AntutuIdInfo rather than an error, so the
     * listener still gets onSuccess, with default fields; onFailure is reached only through a
     * thrown error.
     */
    fun updateInfo(context: Context, listener: CommentsCallback<AntutuIdInfo>) {
        try {
            val hashMap = HashMap<String, Any>();
            hashMap["format"] = "json";           //格式 json
            hashMap["os"] = "android";
            hashMap["lang"] = AppIdentity.getLanguage(context);
            hashMap["brand"] = Build.BRAND;
            hashMap["model"] = Build.MODEL;
            hashMap["device"] = Build.DEVICE;
            hashMap["oemid"] = AppVersionUtil.getOemId();
            hashMap["softid"] = AppVersionUtil.getSoftId();
            hashMap["softversion"] = AppVersionUtil.getVersionName();

            // Refreshed before the CPU id and maximum frequency are read just below.
            CpuFrequencyHelper.refresh(context)
            hashMap["cpuid"] = CpuFrequencyHelper.getCpuId();

            hashMap["cpuMax"] = CpuFrequencyHelper.getMaxFrequency(context); //最大

            // Divided by 1024 before sending, so a reported value of 4096 is sent as 4.
            hashMap["memory"] = MemoryUtils.getTotalMemory(context) / 1024 //内存

            hashMap["phonememory"] = StorageUtils.getInternalTotalBytes(context) / 1024 //硬盘

            disposables.add(ApiClientOfAutoVote.instance
                .buildGsonRxRetrofit
                .create(VersionApi::class.java)
                .getIdInfo(JsonUtil.toJson(hashMap))
                .subscribeOn(RxSchedulers.io())
                .flatMap { response: Response<ResponseBody> ->
                    if (!response.isSuccessful) return@flatMap Observable.just(AntutuIdInfo())
                    val praiseData = response.body() ?: return@flatMap Observable.just(AntutuIdInfo())
                    // The body can be read as a string only once, so the later checks all use
                    // temp.
                    val temp = praiseData.string() ?: return@flatMap Observable.just(AntutuIdInfo())

                    Logger.debug(TAG, "http load $temp")
                    if (temp.isBlank()) return@flatMap Observable.just(AntutuIdInfo())

                    val body = temp.trim()
                    if (body.isBlank()) return@flatMap Observable.just(AntutuIdInfo())

                    // The trimmed text goes through jni.b before it is parsed; if the parse yields
                    // null, an empty AntutuIdInfo is emitted instead.
                    val antutuIdInfo =
                        JsonUtil.fromJson(jni.b(body, ""), AntutuIdInfo::class.java)
                            ?: return@flatMap Observable.just(AntutuIdInfo())
                    // A code other than 1 passes the parsed object on unchanged and skips the id
                    // writes below.
                    if (antutuIdInfo.code != 1) return@flatMap Observable.just(antutuIdInfo)

                    val info = antutuIdInfo.data ?: return@flatMap Observable.just(antutuIdInfo)
                    val modelId = info.modelId
                    // A blank value or "0" means no id, so the stored model id is left as it was.
                    if (!modelId.isNullOrBlank() && modelId != "0")
                        DeviceProfile.setDeviceModelId(context, modelId)
                    val buId = info.buId
                    if (!buId.isNullOrBlank() && buId != "0") {
                        try {
                            // toLong throws on text such as "12a"; the exception is caught here so
                            // the reply is still emitted.
                            CommentsRepository.setBuId(context, buId.toLong())
                        } catch (e: Exception) {
                            Logger.warn(TAG, "", e)
                        }
                    }

                    Observable.just(antutuIdInfo)
                }.observeOn(AndroidSchedulers.mainThread()).subscribe({
                    it?.let {
                        // With no data, false is stored, so an empty or failed reply clears any
                        // earlier flag.
                        val showPickDevices = it.data?.showPickDevices ?: false
                        PreferenceStore.getInstance(context).putBoolean(beShowPickDevicesKey, showPickDevices)
                        // A missing or blank URL falls back to the default, so the stored URL is
                        // never blank.
                        val pickDevicesUrl = it.data?.pickDevicesUrl?.takeIf { url -> url.isNotBlank() }
                            ?: defaultPickDevicesUrl
                        PreferenceStore.getInstance(context).putString(pickDevicesUrlKey, pickDevicesUrl)

                        listener.onSuccess(it)
                    }
                }, { t ->
                    Logger.error(TAG, "updateInfo", t)
                    // On error only the flag is reset; the stored URL keeps its last value.
                    PreferenceStore.getInstance(context).putBoolean(beShowPickDevicesKey, false)
                    listener.onFailure(t.toString())
                })
            )
        } catch (e: Exception) {
            // Catches exceptions thrown while the parameters are built or the request is
            // subscribed, not errors from the stream itself.
            listener.onFailure(e.toString())
        }
    }

    /**
     * The stream emits "1" or "0" for a status, which become true or false; any other string (a
     * reason, the response code, or the raw body) goes to onFailure as its message.
     */
    fun checkNewRedPoint(context: Context, listener: CommentsCallback<Boolean>) {
        val hashMap = HashMap<String, Any>();
        hashMap["os"] = "android";    //来自哪个系统
        hashMap["lang"] = AppIdentity.getLanguage(context);//语言
        hashMap["version_app"] = AppVersionUtil.getVersionName(); //软件的版本
        hashMap["oemid"] = AppVersionUtil.getOemId();   //开发商
        hashMap["softid"] = AppVersionUtil.getSoftId();
        // On first use both stored values are missing, so "0" is sent for each.
        hashMap["lasttime"] = PreferenceStore.getInstance(context).getString("news_lattime", "0") ?: "0";
        //第一次获取最新的消息后的时间戳，从服务返回的数据中保存获得
        hashMap["lastid"] = PreferenceStore.getInstance(context).getString("lastid", "0") ?: "0";
        //最后阅读一条信息的ID

        disposables.add(ApiClientOfAutoVote.instance.buildGsonRxRetrofit
            .create(VersionApi::class.java)
            .getRedPoint(JsonUtil.toJson(hashMap))
            .subscribeOn(RxSchedulers.io())
            .flatMap { response: Response<ResponseBody> ->
                if (!response.isSuccessful) return@flatMap Observable.just("response fail")
                val temp =
                    response.body() ?: return@flatMap Observable.just("response blank")
                val body = temp.string() ?: return@flatMap Observable.just("response blank")

                Logger.debug(TAG, "http load $body")
                if (body.isBlank()) return@flatMap Observable.just("body is blank")

                val result = body.trim()
                if (result.isBlank()) return@flatMap Observable.just("result is blank")

                val response =
                    JsonUtil.fromJson(jni.b(result, ""), RedPointResponse::class.java)
                        ?: return@flatMap Observable.just(result)
                // With no redPoint, the response code is emitted as text and matched by the when
                // below like any other result.
                val data = response.redPoint ?: return@flatMap Observable.just(response.code.toString())
                // The new timestamp, id and interval are saved before status is checked, so the
                // next call sends them whatever the status was.
                PreferenceStore.getInstance(context)
                    .putString("news_lattime", data.lastTime.toString())
                PreferenceStore.getInstance(context)
                    .putString("lastid", data.lastId.toString())
                PreferenceStore.getInstance(context)
                    .putLong("show_interval_time", data.intervalTime)

                // Any status other than 1 counts as no new red point.
                if (data.status == 1) Observable.just("1")
                else Observable.just("0")
            }.observeOn(AndroidSchedulers.mainThread()).subscribe({
                when (it) {
                    "1" -> listener.onSuccess(true)
                    "0" -> listener.onSuccess(false)
                    else -> listener.onFailure(it)
                }
            }, { t ->
                Logger.error(TAG, "checkNewRedPoint", t)
                listener.onFailure(t.toString())
            })
        )
    }

    /**
     * The language is sent through the encrypted client; adSwitch is saved only when both the body
     * and its data are present, and errors are only logged, never reported.
     */
    fun checkAdSwitch(context: Context) {
        try {
            val hash = AppIdentity.getLanguage(context)
            val registration = ApiClientOfAutoVote.instance
                .buildEncryptedRetrofit()
                .create(VersionApi::class.java)
                .getAdSwitch(hash)
                .subscribeOn(RxSchedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    it.body()?.let {
                        (it.data)?.let {
                            ConfigUtils.saveAdSwitch(
                                context,
                                it.adSwitch
                            )
                        }
                    }
                }, {
                    Logger.error(TAG, "checkAdSwitch", it)
                })
            // Added only when subscribe returned a non-null Disposable.
            registration?.let {
                disposables.add(it)
            }
        } catch (e: Exception) {
            Logger.error(TAG, "checkAdSwitch", e)
        }
    }

    /**
     * Unlike the other two requests, the body is parsed directly without jni.b; each failure path
     * emits "fail", which reaches onSuccess, so callers must check the string, and only thrown
     * errors reach onFailure.
     */
    fun fetchFakesData(context: Context, listener: CommentsCallback<String>) {
        val hashMap = HashMap<String, Any>();
        hashMap["os"] = "android";
        hashMap["lang"] = AppIdentity.getLanguage(context);
        hashMap["version_api"] = AppVersionUtil.getVersionName()
        hashMap["oemid"] = AppVersionUtil.getOemId();
        hashMap["softid"] = AppVersionUtil.getSoftId();

        ApiClientOfAutoVote.instance
            .buildGsonRxRetrofit
            .create(VersionApi::class.java)
            .getFakeData(JsonUtil.toJson(hashMap))
            .subscribeOn(RxSchedulers.io())
            ?.flatMap { response: Response<ResponseBody> ->
                if (!response.isSuccessful) return@flatMap Observable.just("fail")
                val temp =
                    response.body() ?: return@flatMap Observable.just("fail")
                val body = temp.string() ?: return@flatMap Observable.just("fail")

                Logger.debug(TAG, "http load $body")
                if (body.isBlank()) return@flatMap Observable.just("fail")

                val result = body.trim()
                if (result.isBlank()) return@flatMap Observable.just("fail")

                val data = JsonUtil.fromJson(result, FakeData::class.java)
                    ?: return@flatMap Observable.just("fail")
                if (data.code != 1) return@flatMap Observable.just("fail")

                // "OK" is emitted below even when fake or its content is null and nothing is
                // written.
                data.fake?.let {
                    it.content?.let {
                        // The content's bytes go to a fixed file name in the app's private files
                        // directory.
                        val path = "${context.filesDir.absolutePath}/test_683data_v2.gz"
                        FileUtils.writeBytes(it.toByteArray(), path, false)
                    }
                }
                Observable.just("OK")
            }
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                listener.onSuccess(it)
            }, { t ->
                Logger.error(TAG, "checkFakesData", t)
                listener.onFailure(t.toString())
            })
            ?.let {
                disposables.add(it)
            }
    }

    companion object Helper {
        @JvmStatic
        fun copyText(pContext: Context) {
            // Records event 31, copies fixed text to the clipboard, and confirms it with a short
            // toast.
            AlarmScheduler.record(pContext, 31)
            ClipboardUtils.copy(pContext, "samplemark", false)
            Toast.makeText(pContext, pContext.getString(R.string.has_copyed), Toast.LENGTH_SHORT)
                .show()
        }

        @JvmStatic
        fun getIntervalTime(context: Context): Long {
            // Returns -1 until checkNewRedPoint has stored an interval under the same key.
            return PreferenceStore.getInstance(context).getLong(showIntervalTimeKey, -1L)
        }

        @JvmStatic
        fun isShowPickDevices(context: Context): Boolean {
            return PreferenceStore.getInstance(context).getBoolean(beShowPickDevicesKey, false)
        }

        @JvmStatic
        fun recordLeaveTime(context: Context?) {
            // context!! throws NullPointerException on a null context despite the nullable
            // parameter.
            PreferenceStore.getInstance(context!!)
                .putLong(leaveTimesKey, System.currentTimeMillis())
        }

        @JvmStatic
        fun getLeaveTimes(context: Context?): Long =
            PreferenceStore.getInstance(context!!).getLong(leaveTimesKey, 0)

        @JvmStatic
        fun getPickDevicesUrl(context: Context): String =
            PreferenceStore.getInstance(context)
                .getString(pickDevicesUrlKey, defaultPickDevicesUrl)
                ?: defaultPickDevicesUrl

        /**
         * The comparison is strictly greater than 1, so a result of exactly one day gives false.
         */
        @JvmStatic
        fun isLeaveCountExceeded(context: Context?): Boolean =
            (getLeaveTimes(context)).let { TimeUtil.daysSince(it) } > 1

        private val TAG: String = MainViewModel::class.java.simpleName

        /**
         * Must equal the literal "show_interval_time" that checkNewRedPoint writes, or
         * getIntervalTime never sees the saved value.
         */
        const val showIntervalTimeKey = "show_interval_time"
        const val pickDevicesUrlKey = "pick_devices_url"
        const val beShowPickDevicesKey = "be_show_pick_devices"
        const val leaveTimesKey = "leavetimes"
        /**
         * Used both when the server sends no URL and when no URL has been stored yet.
         */
        const val defaultPickDevicesUrl = "http://www.samplemark.example/choose/"

    }
}
