/*
 * Builds the home screen's feature lists from the feature enum and string resources. Its companion
 * holds the static helpers that other screens call to open activities, record a finished stress
 * run and query the backend. The two loaders answer synchronously on the calling thread; the
 * backend queries go through the encrypted Retrofit client, run on the io scheduler and call back
 * on the main thread, and any error becomes onFailure with the error's text. The stress flag is
 * shared through PreferenceStore: saveStressFinish writes it and getMainFeatures reads it on every
 * call.
 */
package app.support

import android.content.Context
import android.os.Build
import android.widget.TextView
import androidx.lifecycle.ViewModel
import com.example.ABenchMark.R
import com.example.benchmark.api.ApiClientOfAutoVote
import com.example.benchmark.ui.batterycapacity.activity.ActivityBatteryCapacityLoss
import com.example.benchmark.ui.device.activity.ActivityDeviceInfo
import com.example.benchmark.ui.home.model.AverageScore
import com.example.benchmark.ui.home.model.HomeMainFeature
import com.example.benchmark.ui.home.model.HomeMainFeatureEnum
import com.example.benchmark.ui.home.model.HomeMoreFeature
import com.example.benchmark.ui.monitoring.activity.ActivityMonitoring
import com.example.benchmark.ui.testscreen.activity.ColorBarActivity
import com.example.benchmark.ui.testscreen.activity.DefectivePixelActivity
import com.example.benchmark.ui.testscreen.activity.GrayScaleActivity
import com.example.benchmark.ui.testscreen.activity.MultiTouchActivity
import com.example.benchmark.ui.testscreen.activity.TouchAreaActivity
import com.example.benchmark.ui.teststress.activity.TestStressActivity
import com.example.benchmark.ui.verify.activity.ActivityVerifying
import com.example.utils.jni
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The home screen's features and the router that other screens open the app's screens through.
 */
class HomeViewModel : ViewModel() {

    /**
     * Both loaders call onSuccess before returning and never call onFailure.
     */
    fun loadMainFeatures(context: Context, callback: CommentsCallback<ArrayList<HomeMainFeature>>) {
        callback.onSuccess(getMainFeatures(context))
    }

    fun loadMoreFeatures(context: Context, callback: CommentsCallback<ArrayList<HomeMoreFeature>>) {
        callback.onSuccess(getMoreFeatures(context))
    }

    companion object Helper {
        private const val KEY_STRESS_FINISHED = "home_stress_finished"

        /** The grid's tiles; the stress tile notes a finished run. */
        @JvmStatic
        fun getMainFeatures(context: Context): ArrayList<HomeMainFeature> {
            // One tile per enum entry, in declaration order, each titled from its entry's string
            // resource.
            val features = ArrayList<HomeMainFeature>()
            for (entry in HomeMainFeatureEnum.values()) {
                features.add(HomeMainFeature(entry.alias, context.getString(entry.title)))
            }
            if (PreferenceStore.getInstance(context).getBoolean(KEY_STRESS_FINISHED, false)) {
                // Every enum entry gets a tile, so first always finds the stress tile by its
                // alias.
                features.first { it.alias == HomeMainFeatureEnum.STRESS.alias }.desc =
                    context.getString(R.string.home_feature_tested)
            }
            return features
        }

        /**
         * The rows are fixed: five tests in this order, each with an alias constant that
         * openFeature maps to its activity.
         */
        @JvmStatic
        fun getMoreFeatures(context: Context): ArrayList<HomeMoreFeature> = arrayListOf(
            HomeMoreFeature(HomeMoreFeature.GRAY, context.getString(R.string.home_more_gray)),
            HomeMoreFeature(HomeMoreFeature.COLOR, context.getString(R.string.home_more_color)),
            HomeMoreFeature(HomeMoreFeature.MULTI_TOUCH, context.getString(R.string.multi_touch_test)),
            HomeMoreFeature(HomeMoreFeature.TOUCH_AREA, context.getString(R.string.home_more_touch_area)),
            HomeMoreFeature(HomeMoreFeature.PIXEL, context.getString(R.string.home_more_pixel))
        )

        /** Opens the screen of a tile or row. */
        @JvmStatic
        fun openFeature(context: Context, alias: String) {
            // With no else branch, an unknown alias does nothing. Main-feature aliases are tested
            // first, so if one equalled a more-feature constant, the main tile's screen would
            // open.
            when (alias) {
                // The device tile passes source -1, so no event is recorded.
                HomeMainFeatureEnum.DEVICE.alias -> openDeviceInfo(context, 1, -1)
                HomeMainFeatureEnum.VERIFY.alias -> context.startActivity(ActivityVerifying.newIntent(context))
                HomeMainFeatureEnum.NET.alias -> com.example.benchmark.ui.speedtest.activity.SpeedTestActivity.start(context)
                HomeMainFeatureEnum.STRESS.alias -> TestStressActivity.start(context)
                HomeMainFeatureEnum.BATTERY.alias -> context.startActivity(ActivityBatteryCapacityLoss.createIntent(context))
                HomeMainFeatureEnum.STORAGE.alias -> openStorageTest(context)
                HomeMoreFeature.GRAY -> GrayScaleActivity.start(context)
                HomeMoreFeature.COLOR -> ColorBarActivity.start(context)
                HomeMoreFeature.MULTI_TOUCH -> MultiTouchActivity.start(context)
                HomeMoreFeature.TOUCH_AREA -> TouchAreaActivity.start(context)
                HomeMoreFeature.PIXEL -> DefectivePixelActivity.start(context)
            }
        }

        /**
         * This device's detail screen on tab position (0 comments, 1 hardware); a source of 0 or more is
         * recorded as the analytics event that opened it.
         */
        @JvmStatic
        fun openDeviceInfo(context: Context, position: Int, source: Int) {
            // Recording happens before the screen starts, and only for sources of 0 or more; -1
            // stands for none.
            if (source >= 0) {
                AlarmScheduler.record(context, source)
            }
            context.startActivity(ActivityDeviceInfo.createIntent(context, position))
        }

        /** The temperature monitor (the home screen's battery temperature row). */
        @JvmStatic
        fun openMonitoring(context: Context) {
            context.startActivity(ActivityMonitoring.newIntent(context))
        }

        @JvmStatic
        fun saveStressFinish(context: Context, finished: Boolean) {
            // Passing false removes the tile's note the next time getMainFeatures runs.
            PreferenceStore.getInstance(context).putBoolean(KEY_STRESS_FINISHED, finished)
        }

        /** The model's average score, picture, memory and storage as the backend keeps them; null when it has none. */
        @JvmStatic
        fun loadAverageScore(
            context: Context, callback: CommentsCallback<AverageScore>, brand: String?, model: String?,
            device: String?, buId: String?, modelId: String?, memory: String?, storage: String?
        ) {
            // Gson adds a null argument as a JSON null, so every key is always present in the body
            // the backend receives.
            val params = JsonObject()
            params.addProperty("brand", brand)
            params.addProperty("model", model)
            params.addProperty("device", device)
            params.addProperty("buId", buId)
            params.addProperty("modelId", modelId)
            params.addProperty("memory", memory)
            params.addProperty("storage", storage)
            // The parameters go out as a single serialized JSON string rather than as separate
            // fields.
            ApiClientOfAutoVote.instance.buildEncryptedRetrofit().create(VersionApi::class.java)
                .getDeviceScore(params.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ callback.onSuccess(it) }, { callback.onFailure(it.toString()) })
        }

        /** This model's average score for the home tile; fails while the backend has none. */
        @JvmStatic
        fun loadDeviceScore(context: Context, callback: CommentsCallback<String?>) {
            loadAverageScore(context, object : CommentsCallback<AverageScore> {
                override fun onSuccess(data: AverageScore?) {
                    // A null answer, a null or empty score, or exactly "0" all count as no score;
                    // for example "0" gives onFailure("no score").
                    if (data?.score.isNullOrEmpty() || data?.score == "0") {
                        callback.onFailure("no score")
                    } else {
                        callback.onSuccess(data?.score)
                    }
                }

                override fun onFailure(message: String) {
                    callback.onFailure(message)
                }
            }, Build.BRAND, Build.MODEL, Build.DEVICE, null, DeviceProfile.getDeviceModelId(context), null, null)
        }

        /** The place of this device's last total score among the backend's models, as text; fails before a run. */
        @JvmStatic
        fun loadDeviceRankText(context: Context, callback: CommentsCallback<String?>) {
            val score = ConfigManager.getInstance(context).getTestScore(context)
            // A score of 0 or less fails at once, without a request.
            if (score <= 0) {
                callback.onFailure("no score")
                return
            }
            val params = JsonObject()
            params.addProperty("brand", Build.BRAND)
            params.addProperty("model", Build.MODEL)
            params.addProperty("device", Build.DEVICE)
            params.addProperty("score", score)
            // Unlike loadAverageScore, this reads the raw body inside the subscriber, so reading
            // it, jni.b and the JSON parse all run on the main thread. A missing body becomes an
            // empty string, and the trimmed text goes through jni.b before it is parsed.
            ApiClientOfAutoVote.instance.buildEncryptedRetrofit().create(VersionApi::class.java)
                .getTopList(params.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    val answer = JsonUtil.fromJson(jni.b(response.body()?.string()?.trim() ?: "", ""), JsonObject::class.java)
                    // A missing answer or rank field yields 0, which fails as "no rank"; a rank of
                    // 12 is formatted into home_rank_text.
                    val rank = answer?.get("rank")?.asInt ?: 0
                    if (rank > 0) {
                        callback.onSuccess(context.getString(R.string.home_rank_text, rank))
                    } else {
                        callback.onFailure("no rank")
                    }
                }, { callback.onFailure(it.toString()) })
        }

        /**
         * Shows this device's name: at once the stored one, then, with fetch, the name the backend gives the
         * model (the hardware screen broadcasts when it has stored a newer one).
         */
        @JvmStatic
        @JvmOverloads
        fun bindDeviceText(view: TextView?, fetch: Boolean = true) {
            if (view == null) {
                return
            }
            // Without fetch, the stored name is shown synchronously and no request is made;
            // @JvmOverloads gives Java callers a one-argument form that fetches.
            if (!fetch) {
                view.text = DeviceProfile.getDeviceModelName(view.context)
                return
            }
            // With fetch, the text changes only when the callback arrives: it shows the fetched
            // name on success, or the failure message itself as the device text.
            DeviceProfile.fetchDeviceModel(view.context, object : CommentsCallback<String> {
                override fun onSuccess(data: String) {
                    view.text = data
                }

                override fun onFailure(message: String) {
                    view.text = message
                }
            })
        }

        @JvmStatic
        fun openStorageTest(context: Context) {
            com.example.benchmark.ui.teststorage.activity.StorageTestActivity.start(context)
        }

        /** The main screen on its home tab. */
        @JvmStatic
        fun openMain(context: Context) {
            context.startActivity(com.example.benchmark.ui.home.activity.ActivityMain.createMainIntent(context))
        }
    }
}
