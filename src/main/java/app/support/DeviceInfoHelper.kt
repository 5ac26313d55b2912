/*
 * Builds the device-information objects that the UI shows. It does this by merging what each info
 * class reads from the local device with an alias record returned by a remote service. The alias
 * is cached in PreferenceStore in its raw server form under a key tied to the build fingerprint,
 * and it is read back through jni.b and JsonUtil when the helper is constructed. Each create*Info
 * method loads local values first and then overwrites them with any non-blank alias fields.
 * updateDeviceInfo refreshes the alias and updateAdvInfo fetches an advertisement list, both
 * through RxJava on an io thread. Their outcomes go to the registered DeviceInfoListener on the
 * main thread.
 */
package app.support

import android.content.Context
import android.os.Build
import club.antutu.benchmark.R
import com.example.benchmark.api.ApiClientOfAutoVote
import com.example.benchmark.ui.device.model.CPUInfo
import com.example.benchmark.ui.device.model.DevAdvList
import com.example.benchmark.ui.device.model.DeviceInfoAlias
import com.example.benchmark.ui.device.model.NetworkInfo
import com.example.benchmark.ui.device.model.StorageInfo
import com.example.utils.jni
import java.io.IOException
import java.text.DecimalFormat
import java.util.HashMap
import java.util.Locale
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Holds one alias snapshot and one CPU profile per instance, so the create*Info methods return
 * values based on whatever alias is current when they are called.
 */
class DeviceInfoHelper(var context: Context) {

    companion object {
        private val tag = DeviceInfoHelper::class.java.simpleName
        /**
         * Appending Build.FINGERPRINT means a different system build reads a different key, so an
         * alias cached under an earlier build is not found and the default alias is used instead.
         */
        private val aliasKey = "key_devices_alias" + Build.FINGERPRINT

        /**
         * Reads the cached alias string, passes it through jni.b, and parses the result as JSON.
         * An empty or missing cache, or one that does not parse, falls back to DeviceInfoAlias(1,
         * 1), so callers never receive null.
         */
        @JvmStatic
        fun loadAlias(context: Context): DeviceInfoAlias {
            val settings = PreferenceStore.getInstance(context)
            val cacheStr = settings.getString(aliasKey, "")
            val cache = JsonUtil.fromJson(jni.b(cacheStr, ""), DeviceInfoAlias::class.java)
            return cache ?: DeviceInfoAlias(1, 1)
        }
    }

    /**
     * Looked up once by Build.MODEL at construction; it is null when CpuProfiler has no entry, and
     * createCpuInfo and createFeatureInfo then skip their overrides.
     */
    private val cpuProfile: CpuProfiler.CpuProfile?
    private var deviceInfo: DeviceInfoAlias?
    private var updatingInfo = false
    private var updatingAdv = false
    private var listener: DeviceInfoListener? = null

    /**
     * The cached alias is loaded synchronously here, so the create*Info methods can merge alias
     * data before any network refresh has run.
     */
    init {
        deviceInfo = loadAlias(context)
        cpuProfile = CpuProfiler.lookup(context, Build.MODEL)
    }

    fun setListener(listener: DeviceInfoListener) {
        this.listener = listener
    }

    /**
     * onDeviceInfoStatus and onAdvStatus receive one of the RESULT_ codes below; onAdvStatus
     * carries a list only with RESULT_OK.
     */
    interface DeviceInfoListener {

        fun onDeviceInfoStatus(status: Int)
        fun onAdvStatus(status: Int, advList: DevAdvList?)

        companion object {
            // A request of the same kind is already running
            const val RESULT_UNKNOWN = -1
            const val RESULT_OK = 0
            const val RESULT_WAITING = 1
            const val RESULT_NO_NETWORK = 2
            const val RESULT_ERROR = 3
            const val RESULT_UNSUPPORTED = 4
            // Sent by updateDeviceInfo when the server answered but the alias status or error code
            // was non-zero, so the previous alias stays in use.
            const val RESULT_ALIAS_READY = 5
        }
    }

    /**
     * Each of the three system fields is replaced only when the alias value is non-null and
     * non-empty; otherwise the value ConnectivityInfo loaded locally is kept.
     */
    fun createOsInfo(): ConnectivityInfo {
        val os = ConnectivityInfo()
        os.load(context)
        deviceInfo?.also {
            it.getSystemName()?.takeIf { input -> input.isNotEmpty() }?.also { input -> os.setSystemName(input) }
            it.getSystemVersion()?.takeIf { input -> input.isNotEmpty() }?.also { input -> os.setSystemVersion(input) }
            it.getSystemUi()?.takeIf { input -> input.isNotEmpty() }?.also { input -> os.setSystemUi(input) }
        }
        return os
    }

    /**
     * Core count comes from the profile's core layout and names, clock range, vendor and brand
     * from the alias; blank alias strings leave the local values in place.
     */
    fun createCpuInfo(): CPUInfo {
        val cpu = CPUInfo()
        cpu.load(context)
        val cpuClass = cpuProfile?.getCoreLayout()
        // Layout code 1 gives "4+4", code 2 gives "2", and any other value or a missing profile
        // keeps the core count CPUInfo.load found.
        if (cpuClass == 1) {
            cpu.setCoreCount("4+4")
        } else if (cpuClass == 2) {
            cpu.setCoreCount("2")
        }
        deviceInfo?.also {
            // A single alias CPU name fills both the processor and hardware fields.
            it.getCpuName()?.takeIf { input -> !input.isBlank() }?.also { input ->
                cpu.setProcessor(input)
                cpu.setHardware(input)
            }
            it.getCpuFrequency()?.takeIf { input -> !input.isBlank() }?.also { input -> cpu.setFrequencyRange(input) }
            it.getChipVendor()?.takeIf { input -> !input.isBlank() }?.also { input -> cpu.setChipVendor(input) }
            it.getChipBrand()?.takeIf { input -> !input.isBlank() }?.also { input -> cpu.setChipBrand(input) }
        }
        return cpu
    }

    /**
     * The RAM, storage size and storage type fields are overridden by non-blank alias strings, and
     * the memory-size field is applied before the extra one, so a non-blank extra value is what
     * remains.
     */
    fun createStorageInfo(): StorageInfo {
        val storage = StorageInfo()
        storage.load(context)
        deviceInfo?.also {
            it.getMemorySize()?.takeIf { input -> !input.isBlank() }?.also { input -> storage.setRam(input) }
            it.getMemorySizeExtra()?.takeIf { input -> !input.isBlank() }?.also { input -> storage.setRam(input) }
            it.getStorageSize()?.takeIf { input -> !input.isBlank() }?.also { input -> storage.setInternalStorage(input) }
            it.getStorageType()?.takeIf { input -> !input.isBlank() }?.also { input -> storage.setStorageType(input) }
            val types = it.getTypeScores()
            val scores = it.getTypeNames()
            // Type selection only runs when both alias lists exist, are non-empty and have the
            // same length; otherwise both type fields keep what StorageInfo.load set.
            if (types != null && scores != null) {
                if (types.size > 0 && types.size == scores.size) {
                    // The score from jni.benchmarkTest(context, 32) is matched against the alias
                    // lists by StorageUtils.selectTypeByScore, and a non-blank pick gets the
                    // base_on_performance suffix appended.
                    storage.setMemoryTestType(StorageUtils.selectTypeByScore(context, jni.benchmarkTest(context, 32), types, scores))
                    storage.getMemoryTestType()?.takeIf { input -> !input.isBlank() }?.also { input ->
                        storage.setMemoryTestType(input + context.getString(R.string.base_on_performance))
                    }
                    // Does the same selection again using the stored test score from
                    // ConfigManager, so the two fields can name different types.
                    storage.setScoreBasedType(StorageUtils.selectTypeByScore(context, ConfigManager.getInstance(context).getTestScore(context), types, scores))
                    storage.getScoreBasedType()?.takeIf { input -> !input.isBlank() }?.also { input -> storage.setScoreBasedType(input + context.getString(R.string.base_on_performance)) }
                }
            }
        }
        return storage
    }

    /**
     * Brand and model are shown as the alias value, with the locally reported value added in
     * parentheses when the two differ; release date, dimensions and weight come straight from the
     * alias.
     */
    fun createBrandInfo(): SystemInfo {
        val system = SystemInfo()
        system.load(context)
        deviceInfo?.also {
            val devBrand = it.getBrand()
            if (devBrand != null) {
                // The comparison ignores case and removes whitespace from the alias. For example,
                // alias "Ab Cd" against Build.BRAND "abcd" gives "Ab Cd", while alias "Xy" against
                // "abcd" gives "Xy(abcd)". An empty alias brand is stored as it is.
                system.setBrand(if (devBrand.isNotEmpty() && !Build.BRAND.equals(devBrand.replace("\\s*".toRegex(), ""),
                        true)) {
                    "$devBrand(${Build.BRAND})"
                } else {
                    devBrand
                })
            }
            // When the alias model equals Build.MODEL, ignoring case, setModel is not called and
            // the locally loaded model remains.
            it.getModel()?.takeIf { input -> input.isNotEmpty() }?.apply {
                // With MANUFACTURER "M", alias "Y" and MODEL "M Y", the joined "M Y" matches, so
                // "Y" is stored; with MODEL "Z1" the result is "Y(Z1)".
                if (!Build.MODEL.equals("$this", true)) {
                    val devModel = if (!"${Build.MANUFACTURER} $this".equals(Build.MODEL, true)) {
                        "$this(${Build.MODEL})"
                    } else {
                        this
                    }
                    system.setModel(devModel)
                }
            }
            it.getReleaseDate()?.takeIf { input -> input.isNotEmpty() }?.also { input -> system.setReleaseDate(input) }
            it.getWeight()?.takeIf { input -> input.isNotEmpty() }?.also { input ->
                system.setWeight(input + context.getString(R.string.ke))
            }
            it.getDimensions()?.takeIf { input -> input.isNotEmpty() }?.also { input -> system.setDimensions(input) }
        }
        return system
    }

    /**
     * Rear and front resolutions are built the same way: a main value and optional extra lens
     * values, each divided by 100 and formatted in megapixels, joined by newlines in the full
     * field and by "+" in the short field.
     */
    fun createCameraInfo(): CameraSpecs {
        val camera = CameraSpecs()
        camera.loadCameraInfo(context)
        deviceInfo?.also {
            it.getRearVideo()?.takeIf { input -> input.isNotEmpty() }?.also { input -> camera.rearFacingVideo = input }
            it.getRearFocalLength()?.takeIf { input -> input.isNotEmpty() }?.also { input -> camera.rearFocalLength = input }
            it.getRearSensor()?.takeIf { input -> input.isNotEmpty() }?.also { input -> camera.rearSensor = input }
            it.getIsp()?.takeIf { input -> input.isNotEmpty() }?.also { input -> camera.isp = input }
            val pixelMegs = arrayOf<String>()
            var rearPixelInterpolation = ""
            val rearPixels = it.getRearInterpolation()
            // The interpolation flags are comma-separated, one per lens in order, with the main
            // lens at index 0; a missing value gives an empty array, so no flag is applied.
            val rearPixelsArray = if (rearPixels.isNullOrEmpty()) {
                pixelMegs
            } else {
                if (rearPixels.contains(",")) {
                    rearPixels.split(",").toTypedArray()
                } else {
                    arrayOf(rearPixels)
                }
            }
            // Worked example: main "1200" becomes 12.0 and is formatted as "12 <mega_pixel>"; with
            // flags "0,1" the flag "0" adds only a trailing space, and "1" adds the interpolation
            // text.
            val effectiveRearPixelMin = it.getRearPixels()
            var effectiveRearPixels = if (effectiveRearPixelMin.isNullOrEmpty()) {
                ""
            } else {
                try {
                    val effectiveRearPixelTotal = effectiveRearPixelMin.toFloat()
                    // A main value of -1 or below yields the marker "-1", which clears both rear
                    // fields below. A value that does not parse yields an empty string, and extras
                    // are still appended to it.
                    if (effectiveRearPixelTotal > -1) {
                        // DecimalFormat("#.#") keeps at most one decimal, so "1250" gives "12.5"
                        // and "1200" gives "12".
                        rearPixelInterpolation = "${String.format(Locale.getDefault(), "%s %s", DecimalFormat("#.#").format(effectiveRearPixelTotal / 100), context.getString(R.string.mega_pixel))}"
                        if (rearPixelsArray.isNotEmpty()) {
                            (rearPixelInterpolation
                                    + " "
                                    + if (rearPixelsArray[0] == "1") context.getString(R.string.interpolation) else "")
                        } else {
                            rearPixelInterpolation
                        }
                    } else {
                        "-1"
                    }
                } catch (e: Exception) {
                    ""
                }
            }
            // The "-1" marker means the device has no rear camera, so the rear fields are set
            // empty instead of keeping the locally loaded values.
            if (effectiveRearPixels == "-1") {
                camera.rearFacing = ""
                camera.rearFacingShort = ""
            } else {
                // Extra lenses are listed in the same order as the flag entries from index 1
                // onward. With extras "800,200" and flags "0,1", the result is "12 \n8
                // <mega_pixel> <interpolation>\n2 <mega_pixel>". The third lens gets no flag
                // because the array holds only two entries.
                val cameraParamsRear = it.getRearExtraPixels()

                if (!cameraParamsRear.isNullOrEmpty()) {
                    if (cameraParamsRear.contains(",")) {
                        try {
                            val rearCameraParamsArray = cameraParamsRear.split(",").toTypedArray()
                            var rearIndex = 0
                            // rearIndex is incremented before it is used, so the first extra value
                            // reads flag index 1. A non-numeric entry raises inside the outer try,
                            // and the loop stops, keeping whatever was appended so far.
                            for (rearCameraParamsMin in rearCameraParamsArray) {
                                rearIndex++
                                effectiveRearPixels = "$effectiveRearPixels\n"
                                effectiveRearPixels += "${String.format(Locale.getDefault(), "%s %s", DecimalFormat("#.#").format(rearCameraParamsMin.toFloat() / 100), context.getString(R.string.mega_pixel))}"
                                // Each flag lookup is bounded by the array size, so having fewer
                                // flags than lenses only drops the suffix.
                                if (rearPixelsArray.isNotEmpty() && rearPixelsArray.size > rearIndex) {
                                    effectiveRearPixels += " " + if (rearPixelsArray[rearIndex] == "1") context.getString(R.string.interpolation) else ""
                                }
                            }
                        } catch (e: Exception) {
                            effectiveRearPixels = "$effectiveRearPixels"
                        }
                    } else {
                        try {
                            effectiveRearPixels = "$effectiveRearPixels\n"
                            effectiveRearPixels += "${String.format(Locale.getDefault(), "%s %s", DecimalFormat("#.#").format(cameraParamsRear.toFloat() / 100), context.getString(R.string.mega_pixel))}"
                            if (rearPixelsArray.isNotEmpty() && rearPixelsArray.size > 1) {
                                effectiveRearPixels += " " + if (rearPixelsArray[1] == "1") context.getString(R.string.interpolation) else ""
                            }
                        } catch (e: Exception) {
                            effectiveRearPixels = "$effectiveRearPixels"
                        }
                    }
                }
                // An empty result leaves the camera fields that loadCameraInfo filled from the
                // device.
                if (effectiveRearPixels.isNotEmpty()) {
                    camera.rearFacing = effectiveRearPixels
                    camera.rearFacingShort = effectiveRearPixels.replace("\n", "+")
                }
            }

            // Mirrors the rear logic for the front camera, except that each extra value has its
            // own try, so one bad entry skips only that value and its flag, not the remaining
            // ones.
            val pixelMegsFront = arrayOf<String>()
            var frontPixelInterpolation = ""
            val frontPixels = it.getFrontInterpolation()
            val frontPixelsArray = if (frontPixels.isNullOrEmpty()) {
                pixelMegsFront
            } else {
                if (frontPixels.contains(",")) {
                    frontPixels.split(",").toTypedArray()
                } else {
                    arrayOf(frontPixels)
                }
            }
            val effectiveFrontPixelMin = it.getFrontPixels()
            var effectiveFrontPixels = if (effectiveFrontPixelMin.isNullOrEmpty()) {
                ""
            } else {
                try {
                    val effectiveRearPixelTotal = effectiveFrontPixelMin.toFloat()
                    if (effectiveRearPixelTotal > -1) {
                        frontPixelInterpolation = "${String.format(Locale.getDefault(), "%s %s", DecimalFormat("#.#").format(effectiveRearPixelTotal / 100), context.getString(R.string.mega_pixel))}"
                        if (frontPixelsArray.isNotEmpty()) {
                            (frontPixelInterpolation
                                    + " "
                                    + if (frontPixelsArray[0] == "1") context.getString(R.string.interpolation) else "")
                        } else {
                            frontPixelInterpolation
                        }
                    } else {
                        "-1"
                    }
                } catch (e: Exception) {
                    ""
                }
            }
            if (effectiveFrontPixels == "-1") {
                camera.frontFacing = ""
                camera.frontFacingShort = ""
            } else {
                val cameraParamsFront = it.getFrontExtraPixels()

                if (!cameraParamsFront.isNullOrEmpty()) {
                    if (cameraParamsFront.contains(",")) {
                        try {
                            val frontCameraParamsArray = cameraParamsFront.split(",").toTypedArray()
                            var frontIndex = 0
                            for (frontCameraParamsMin in frontCameraParamsArray) {
                                frontIndex++
                                try {
                                    effectiveFrontPixels = "$effectiveFrontPixels\n"
                                    effectiveFrontPixels += "${String.format(Locale.getDefault(), "%s %s", DecimalFormat("#.#").format(frontCameraParamsMin.toFloat() / 100), context.getString(R.string.mega_pixel))}"
                                    if (frontPixelsArray.isNotEmpty() && frontPixelsArray.size > frontIndex) {
                                        effectiveFrontPixels += " " + if (frontPixelsArray[frontIndex] == "1") context.getString(R.string.interpolation) else ""
                                    }
                                } catch (e: Exception) {
                                    effectiveFrontPixels = "$effectiveFrontPixels"
                                }
                            }
                        } catch (e: Exception) {
                        }
                    } else {
                        try {
                            effectiveFrontPixels = "$effectiveFrontPixels\n"
                            effectiveFrontPixels += "${String.format(Locale.getDefault(), "%s %s", DecimalFormat("#.#").format(cameraParamsFront.toFloat() / 100), context.getString(R.string.mega_pixel))}"
                            if (frontPixelsArray.isNotEmpty() && frontPixelsArray.size > 1) {
                                effectiveFrontPixels += " " + if (frontPixelsArray[1] == "1") context.getString(R.string.interpolation) else ""
                            }
                        } catch (e: Exception) {
                            effectiveFrontPixels = "$effectiveFrontPixels"
                        }
                    }
                }
                // The short form replaces each newline with "+", for example "8 <mega_pixel>\n5
                // <mega_pixel>" becomes "8 <mega_pixel>+5 <mega_pixel>".
                if (effectiveFrontPixels.isNotEmpty()) {
                    camera.frontFacing = effectiveFrontPixels
                    camera.frontFacingShort = effectiveFrontPixels.replace("\n", "+")
                }
            }
        }
        return camera
    }

    /**
     * Resolution, display type and refresh rate are copied from the alias. The alias screen size
     * also recomputes the PPI through DisplayUtils.getPixelDensity using that diagonal.
     */
    fun createScreenInfo(): DisplayInfo {
        val screen = DisplayInfo()
        screen.load(context)
        deviceInfo?.also {
            it.getResolution()?.takeIf { input -> input.isNotEmpty() }?.also { input -> screen.setResolution(input) }
            it.getDisplayType()?.takeIf { input -> input.isNotEmpty() }?.also { input -> screen.setDisplayType(input) }
            it.getScreenSize()?.takeIf { input -> input.isNotEmpty() }?.also { input ->
                var d: Double
                // The size is stored with the size_panel suffix; if the alias size is not a plain
                // number, the density is computed from 0.0.
                screen.setScreenSize(input + context.getString(R.string.size_panel))
                try {
                    d = input.toDouble()
                } catch (nfe: NumberFormatException) {
                    d = 0.0
                }
                // The density is calculated only after the size string has been stored, so a size
                // that does not parse still shows while the PPI is derived from 0.0.
                screen.setPpi(DisplayUtils.getPixelDensity(context, d).toString() + context.resources.getString(R.string.unit_ppi))
            }
            it.getRefreshRate()?.takeIf { input -> input.isNotEmpty() }?.also { input -> screen.setRefreshRate(input) }
        }
        return screen
    }

    /**
     * Only the network type comes from the alias; every other field keeps what NetworkInfo.load
     * found.
     */
    fun createNetworkInfo(): NetworkInfo {
        val network = NetworkInfo()
        network.load(context)
        deviceInfo?.also { it.getNetworkType()?.takeIf { input -> input.isNotEmpty() }?.also { network.setNetworkType(it) } }
        return network
    }

    /**
     * Pairs the alias battery capacity with the maximum reported by BatteryInfo; no load call is
     * made on this object.
     */
    fun createModelInfo(): BatteryCapacityInfo {
        val battery = BatteryCapacityInfo()
        deviceInfo?.also { it.getBatteryCapacity()?.takeIf { input -> input.isNotEmpty() }?.also { battery.setDatabaseCapacity(it) } }
        // A measured maximum of 0 or below is shown as an empty string rather than a number.
        battery.setMeasuredCapacity(BatteryInfo.getInstance(context).max.takeIf { it > 0 }?.toString() ?: "")
        return battery
    }

    /**
     * Marks a feature as supported when the CPU profile reports it. The primary code is compared
     * as the Int 0 and the secondary as the String "0"; with no profile, both stay as loaded.
     */
    fun createFeatureInfo(): FeatureInfo {
        val feature = FeatureInfo()
        feature.load(context)
        // A null profile makes the comparison false, so the loaded value remains.
        if (cpuProfile?.getPrimaryFeature() == 0) {
            feature.setPrimaryFeature(context.getString(R.string.supported))
        }
        if (cpuProfile?.getSecondaryFeature() == "0") {
            feature.setSecondaryFeature(context.getString(R.string.supported))
        }
        return feature
    }

    /**
     * Fetches the advertisement list. It reports RESULT_UNKNOWN if a fetch is already running and
     * RESULT_NO_NETWORK when offline, and otherwise reports RESULT_OK or RESULT_ERROR
     * asynchronously.
     */
    fun updateAdvInfo() {
        if (updatingAdv) {
            listener?.onAdvStatus(DeviceInfoListener.RESULT_UNKNOWN, null)
            return
        }
        if (!NetInfoUtil.isNetworkConnected(context)) {
            listener?.onAdvStatus(DeviceInfoListener.RESULT_NO_NETWORK, null)
            return
        }
        // The flag is set only after both early exits, so a rejected call never blocks a later
        // one.
        updatingAdv = true
        try {
            val params = hashMapOf(
                "format" to "json",
                "softversion" to AppVersionUtil.getVersionName(),
                "brand" to Build.BRAND,
                "model" to Build.MODEL,
                "device" to Build.DEVICE,
                "imei" to DeviceInfo2.getDeviceImei(context, false),
                "manufacturer" to Build.MANUFACTURER,
                "lan" to AppIdentity.getLanguage(context),
                "softid" to "123",
                "aid" to "7",
                "oem" to AppVersionUtil.getOemId(),
                "adversion" to AppVersionUtil.getVersionCode(),
                "str1" to CpuFrequencyHelper.getCpuModel()
            )
            // The request parameters are sent as a single JSON string built from the map.
            val observable = ApiClientOfAutoVote.instance.buildEncryptedRetrofit().create(VersionApi::class.java).getAdvList(JsonUtil.toJson(params))
            // The request and AdvListParser run on the io scheduler, and both callbacks run on the
            // main thread, which is where the listener is called and the flag is cleared.
            observable.subscribeOn(Schedulers.io())?.flatMap(AdvListParser)?.observeOn(AndroidSchedulers.mainThread())?.subscribe({
                listener?.onAdvStatus(DeviceInfoListener.RESULT_OK, it)
                updatingAdv = false
            }, {
                Logger.error(tag, "updateInfo", it)
                listener?.onAdvStatus(DeviceInfoListener.RESULT_ERROR, null)
                updatingAdv = false
            })

        } catch (ex: Exception) {
            // Covers synchronous failures while building the request, such as Retrofit creation or
            // parameter gathering.
            listener?.onAdvStatus(DeviceInfoListener.RESULT_ERROR, null)
            updatingAdv = false
        }
    }

    /**
     * Turns the HTTP response into exactly one DevAdvList. A failed status, a null or empty body,
     * a decoded string shorter than three characters, or JSON that does not parse all produce an
     * empty DevAdvList instead of an error.
     */
    object AdvListParser : Function<Response<ResponseBody>, Observable<DevAdvList>> {
        @Throws(IOException::class)
        override fun apply(response: Response<ResponseBody>): Observable<DevAdvList> {
            if (response.isSuccessful) {
                val body = response.body()
                val content = body?.string()
                if (content != null) {
                    Logger.debug(tag, "http load $content")
                    if (content.isNotEmpty()) {
                        // Trim surrounding whitespace before decrypting
                        var index = 0
                        var right = content.length - 1
                        var contentEncryptedFound = false
                        // Scans from the left until the first character above space, then from the
                        // right until the last one. For "  abc \n" this gives index 2 and right 4,
                        // so "abc" is kept; an all-whitespace body ends with an empty string.
                        while (index <= right) {
                            val value = if (!contentEncryptedFound) content[index] else content[right]
                            if (!contentEncryptedFound) {
                                if (value <= ' ') index++ else contentEncryptedFound = true
                            } else {
                                if (value <= ' ') right-- else break
                            }
                        }
                        val contentEncrypted = content.subSequence(index, right + 1).toString()
                        val contentDecrypted = jni.b(contentEncrypted, "")
                        // Very short decoded output is treated as having no content and is not
                        // passed to the JSON parser.
                        if (contentDecrypted.length < 3) {
                            return Observable.just(DevAdvList())
                        } else {
                            return JsonUtil.fromJson(contentDecrypted, DevAdvList::class.java)?.let { Observable.just(it) }
                                ?: Observable.just(DevAdvList())
                        }
                    } else {
                        return Observable.just(DevAdvList())
                    }
                } else {
                    return Observable.just(DevAdvList())
                }
            } else {
                return Observable.just(DevAdvList())
            }
        }
    }

    /**
     * Refreshes the alias from the server using the same guard and offline checks as
     * updateAdvInfo. On success with zero status and zero error code it replaces deviceInfo; the
     * create*Info methods must be called again to see the new values.
     */
    fun updateDeviceInfo() {
        if (updatingInfo) {
            listener?.onDeviceInfoStatus(DeviceInfoListener.RESULT_UNKNOWN)
            return
        }
        if (!NetInfoUtil.isNetworkConnected(context)) {
            listener?.onDeviceInfoStatus(DeviceInfoListener.RESULT_NO_NETWORK)
            return
        }
        // Set only after both early exits, so a rejected call leaves no request marked as running.
        updatingInfo = true
        try {
            val paraminfo = HashMap<String, Any>()
            // The MAC address and the CPU serial plus hardware string are added to the parameters
            // that VersionRequestBuilder builds, using empty strings when those helpers return
            // null.
            paraminfo["str10"] = NetInfoUtil.getMacAddress(context) ?: ""
            paraminfo["str2"] = CpuFrequencyHelper.getCpuSerial(context) + (CpuFrequencyHelper.getCpuHardware() ?: "")
            val observable = ApiClientOfAutoVote.instance.buildEncryptedRetrofit().create(VersionApi::class.java).getDeviceAlias(VersionRequestBuilder.build(context, paraminfo))
            // This mapper runs on the io thread. Every branch emits an alias: either the freshly
            // parsed one, or the cached one from loadAlias when the response fails, is empty, or
            // does not parse.
            observable.subscribeOn(Schedulers.io())?.flatMap(
                Function<Response<ResponseBody>, Observable<DeviceInfoAlias>> { response ->
                    if (response.isSuccessful) {
                        val body = response.body()
                        val content = body?.string()
                        if (content != null) {
                            Logger.debug(tag, "http load $content")
                            if (content.isNotEmpty()) {
                                // Trim surrounding whitespace before decrypting
                                var index = 0
                                var right = content.length - 1
                                var contentEncryptedFound = false
                                while (index <= right) {
                                    val value = if (!contentEncryptedFound) content[index] else content[right]
                                    if (!contentEncryptedFound) {
                                        if (value <= ' ') index++ else contentEncryptedFound = true
                                    } else {
                                        if (value <= ' ') right-- else break
                                    }
                                }
                                val contentEncrypted = content.subSequence(index, right + 1).toString()
                                // The body is passed through jni.b and parsed, but the trimmed
                                // string stored below is the form it had before jni.b, matching
                                // how loadAlias reads it back.
                                val contentDecrypted = JsonUtil.fromJson(jni.b(contentEncrypted, ""), DeviceInfoAlias::class.java)
                                if (contentDecrypted != null) {
                                    val ps = PreferenceStore.getInstance(context)
                                    // The cache is written as soon as parsing succeeds, before its
                                    // status and error code are checked on the main thread.
                                    ps.putString(aliasKey, contentEncrypted)
                                    return@Function Observable.just(contentDecrypted) ?: Observable.just(loadAlias(context))
                                } else {
                                    return@Function Observable.just(loadAlias(context))
                                }
                            } else {
                                return@Function Observable.just(loadAlias(context))
                            }
                        } else {
                            return@Function Observable.just(loadAlias(context))
                        }
                    } else {
                        return@Function Observable.just(loadAlias(context))
                    }
                })?.observeOn(AndroidSchedulers.mainThread())?.subscribe({ deviceInfoAlias ->
                if (deviceInfoAlias.getStatus() == 0 && deviceInfoAlias.getErrorCode() == 0) {
                    deviceInfo = deviceInfoAlias
                    listener?.onDeviceInfoStatus(DeviceInfoListener.RESULT_OK)
                } else {
                    listener?.onDeviceInfoStatus(DeviceInfoListener.RESULT_ALIAS_READY)
                }
                updatingInfo = false
            }, {
                // On a stream error the in-memory alias is reloaded from the cache and RESULT_OK
                // is sent, so the listener gets the same code as after a successful refresh.
                Logger.error(tag, "updateInfo", it)
                deviceInfo = loadAlias(context)
                listener?.onDeviceInfoStatus(DeviceInfoListener.RESULT_OK)
                updatingInfo = false
            })
        } catch (ex: Exception) {
            Logger.error(tag, "updateInfo ", ex)
            deviceInfo = loadAlias(context)
            listener?.onDeviceInfoStatus(DeviceInfoListener.RESULT_OK)
            updatingInfo = false
        }
    }
}
