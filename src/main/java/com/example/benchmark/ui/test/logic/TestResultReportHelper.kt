package com.example.benchmark.ui.test.logic

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import app.support.App3dConfig
import app.support.BatteryInfo
import app.support.BluetoothUtils
import app.support.AccountManager
import app.support.DeviceIdentifiers
import app.support.DeviceInfoHelper
import app.support.DeviceProfile
import app.support.DisplayUtils
import app.support.GpuInfo
import app.support.HardwareUtils
import app.support.JsonUtil
import app.support.Logger
import app.support.NetInfoUtil
import app.support.PreferenceStore
import app.support.ResultStore
import app.support.VersionApi
import app.support.VersionRequestBuilder
import com.example.benchmark.api.ApiClientOfAutoVote
import com.example.benchmark.settings.TestFactor
import com.example.commonutil.hardware.CameraUtils
import com.example.utils.jni
import kotlin.concurrent.thread
import okhttp3.ResponseBody

/**
 * Keeps the readings taken at the start and end of a benchmark run in PreferenceStore, builds the
 * report JSON from them plus live device data, and uploads it with a persisted success flag so a
 * failed upload can be retried later.
 */
object TestResultReportHelper {
    private val TAG = TestResultReportHelper::class.java.simpleName
    /**
     * Written only by setTestFinishTemp as compact JSON of the whole factor list; the pretty key
     * below holds the same list pretty-printed, so readers never re-serialize.
     */
    private const val KEY_TEST_FACTOR = "user_test_factor"  //current test result
    private const val KEY_TEST_FACTOR_PRETTY = "user_test_factor_pretty"  //current test result
    /**
     * Upload state flag: sendData writes false before an upload and true once a response body
     * arrives.
     */
    private const val KEY_TEST_SUCCESS = "user_test_success"
    private const val KEY_FINISH_BATTERY_LEVEL = "user_test_finish_battery_level"
    private const val KEY_START_BATTERY_LEVEL = "user_test_start_battery_level"
    private const val KEY_FINISH_TEMP = "user_test_finish_temp" //current max temp
    private const val KEY_START_TEMP = "user_test_start_temp"

    /**
     * Stores the start temperature and the battery level that BatteryInfo.calcLevel derives from
     * the factor's raw level and scale; call it before the run so the report has start values to
     * compare with the finish values.
     */
    @JvmStatic
    fun setTestStartTestFactor(pContext: Context, testFactor: TestFactor) {
        PreferenceStore.getInstance(pContext).putInt(KEY_START_TEMP, testFactor.getTemperature())
        PreferenceStore.getInstance(pContext).putInt(
            KEY_START_BATTERY_LEVEL,
            BatteryInfo.calcLevel(testFactor.getBatteryLevel(), testFactor.getBatteryScale())
        )
    }

    /**
     * maxTemp comes from the caller, while the finish battery level is read live from BatteryInfo
     * at the moment of the call, not taken from testFactorList.
     */
    @JvmStatic
    fun setTestFinishTemp(pContext: Context, testFactorList: ArrayList<TestFactor>, maxTemp: Int) {
        PreferenceStore.getInstance(pContext).putInt(KEY_FINISH_TEMP, maxTemp)
        PreferenceStore.getInstance(pContext).putString(KEY_TEST_FACTOR, JsonUtil.toJson(testFactorList))
        PreferenceStore.getInstance(pContext).putString(KEY_TEST_FACTOR_PRETTY, JsonUtil.toJson(testFactorList, true))
        PreferenceStore.getInstance(pContext).putInt(
            KEY_FINISH_BATTERY_LEVEL,
            BatteryInfo.calcLevel(BatteryInfo.getInstance(pContext).level, BatteryInfo.getInstance(pContext).scale)
        )
    }

    /**
     * Falls back to 20 when nothing was stored, so a report built without setTestStartTestFactor
     * still sends 20 as str4.
     */
    @JvmStatic
    fun getTestStartTemp(pContext: Context): Int {
        return PreferenceStore.getInstance(pContext).getInt(KEY_START_TEMP, 20)
    }

    /**
     * With no stored value the fallback is the live battery level at read time, so start and
     * finish levels read together without stored values come from the same source.
     */
    @JvmStatic
    fun getTestStartBatteryLevel(pContext: Context): Int {
        return PreferenceStore.getInstance(pContext).getInt(
            KEY_START_BATTERY_LEVEL,
            BatteryInfo.calcLevel(BatteryInfo.getInstance(pContext).level, BatteryInfo.getInstance(pContext).scale)
        )
    }

    @JvmStatic
    fun getTestFinishBatteryLevel(pContext: Context): Int {
        return PreferenceStore.getInstance(pContext).getInt(
            KEY_FINISH_BATTERY_LEVEL,
            BatteryInfo.calcLevel(BatteryInfo.getInstance(pContext).level, BatteryInfo.getInstance(pContext).scale)
        )
    }

    /**
     * Same default of 20 as the start temperature when setTestFinishTemp was never called.
     */
    @JvmStatic
    fun getTestMaxTemp(pContext: Context): Int {
        return PreferenceStore.getInstance(pContext).getInt(KEY_FINISH_TEMP, 20)
    }

    //保存上报是否成功的状态
    @JvmStatic
    fun setTestSendSuccess(pContext: Context, sendSuccess: Boolean) {
        // A false value left behind by an unfinished or failed upload is what makes sendDataTry
        // retry.
        PreferenceStore.getInstance(pContext).putBoolean(KEY_TEST_SUCCESS, sendSuccess)
    }

    //读取上报是否成功的状态，默认为true
    @JvmStatic
    fun getTestSendSuccess(pContext: Context): Boolean {
        // The true default means a device that never attempted an upload never triggers a retry.
        return PreferenceStore.getInstance(pContext).getBoolean(KEY_TEST_SUCCESS, true)
    }

    @JvmStatic
    fun getTestFactorJson(pContext: Context): String? {
        // Returns "" when nothing was saved; getTestFactorList then hands that empty text to
        // JsonUtil.
        return PreferenceStore.getInstance(pContext).getString(KEY_TEST_FACTOR, "")
    }

    @JvmStatic
    fun getTestFactorJson(pContext: Context, prettyPrinting: Boolean): String? {
        // Only the pretty branch reads the pretty copy; false delegates to the compact overload.
        return if (prettyPrinting)
            PreferenceStore.getInstance(pContext).getString(KEY_TEST_FACTOR_PRETTY, "")
        else
            getTestFactorJson(pContext)
    }

    @JvmStatic
    fun getTestFactorList(pContext: Context): ArrayList<TestFactor>? {
        // Parse errors, and a ClassCastException from the cast below, are caught silently, so the
        // caller gets null for both missing and malformed data.
        try {
            val retList = JsonUtil.fromJsonList(getTestFactorJson(pContext), TestFactor::class.java)
            return if (retList != null) {
                retList as ArrayList<TestFactor>
            } else
                retList
        } catch (e: java.lang.Exception) {
        }

        return null
    }

    /**
     * Compared by name against the reportType string; a string matching no name skips the account
     * flag updates and takes the non-normal branches (tid added, full JSON object returned).
     */
    enum class ReportType {
        NORMAL_TEST,
        STORAGE_TEST,
        STRESS_TEST,
        SPEED_TEST
    }


    /**
     * Java-facing overloads chain down to the four-argument version, filling in NORMAL_TEST, no
     * extra map and online mode.
     */
    @JvmStatic
    fun getReportJson(context: Context): String {
        return getReportJson(context, reportType = ReportType.NORMAL_TEST.name)
    }

    @JvmStatic
    fun getReportJson(context: Context, reportType: String): String {
        return getReportJson(context, reportType = reportType, appendMap = null)
    }

    @JvmStatic
    fun getReportJson(context: Context, reportType: String, appendMap: HashMap<String, Any>?): String {
        return getReportJson(context, reportType = reportType, appendMap = appendMap, beOffline = false)
    }

    @JvmStatic
    fun getReportJson(
        context: Context,
        reportType: String = ReportType.NORMAL_TEST.name,
        appendMap: HashMap<String, Any>? = null,
        beOffline: Boolean = false
    ): String {
        //DeviceInfoHelper用于获取设备信息
        val deviceInfoHelper = DeviceInfoHelper(context)
        // Every later assignment goes into this map, so a key set here can be overwritten by the
        // same key below, including keys from appendMap.
        val parameters = VersionRequestBuilder.getBaseParams(context)

        parameters["str1"] = DisplayUtils.getYdpi(context)//Y轴DPI
        parameters["str6"] = DisplayUtils.getXdpi(context)//X轴DPI
        val appConfig = DeviceProfile.getInstance(context)
        parameters["str3"] = appConfig.getDeviceTag()//设备标签
        parameters["str4"] = getTestStartTemp(context)//测试开始前的温度
        parameters["str5"] = getTestMaxTemp(context)//测试过程中的最大温度
        parameters["str8"] = BatteryInfo.getInstance(context).status
        parameters["str9"] = BatteryInfo.getInstance(context).health
        parameters["str10"] = BatteryInfo.getInstance(context).chargeState
        parameters["str11"] = deviceInfoHelper.createOsInfo().getOsVersion()
        // Newlines become "||" so the multi-line CPU text fits in one value; null CPU info is sent
        // as "".
        parameters["str12"] = deviceInfoHelper.createOsInfo().getCpuInfo()?.replace("\n", "||") ?: ""
        parameters["str13"] = deviceInfoHelper.createOsInfo().getKernel()
        parameters["str14"] =  HardwareUtils.getRootState(context)
        parameters["str15"] =  deviceInfoHelper.createBrandInfo().getBrand()
        parameters["str16"] = DisplayUtils.getRefreshRate(context)//刷新率
        parameters["str17"] =  GpuInfo.getVulkanVersion(context)

        // Two characters are dropped from the end only when the size contains '' anywhere, e.g.
        // "1/2.55''" becomes "1/2.55"; no camera or no size gives "".
        parameters["backcamerasize"] = CameraUtils.getInstance(context).getBackCameraInfo()?.sensorSize?.let {
            if (it.contains("''")) it.dropLast(2) else it
        } ?: ""//后置摄像头尺寸，含''时去掉末尾两个字符
        parameters["frontcamerasize"] = CameraUtils.getInstance(context).getFrontCameraInfo()?.sensorSize?.let {
            if (it.contains("''")) it.dropLast(2) else it
        } ?: ""//前置摄像头尺寸
        parameters["cameraHW"] = CameraUtils.getHardwareLevel(false)
        parameters["cameraHWOfUse"] = CameraUtils.getHardwareLevel(true)
        parameters["wlanmac"] =  NetInfoUtil.getMacAddress(context) ?: ""//获取MAC地址
        parameters["bluetoothmac"] =  BluetoothUtils.getMacAddress(context)//获取蓝牙MAC地址
        parameters["nfcModel"] =  HardwareUtils.getNfcModel(context)//获取NFC模块
        // Yields 2 when ResultStore is loaded or enabled; otherwise true.compareTo(false) gives 1
        // if any fakes entry is true and false.compareTo(false) gives 0, so the value is always 0,
        // 1 or 2.
        parameters["scoretype"] = if (ResultStore.isLoaded() || ResultStore.isEnabled())//返回成绩类型
            2
        else App3dConfig.getInstance(context).fakes.any { it }.compareTo(false)
        var allSensorsName = ""//存储传感器名字
        var allSensorsInfo = ""//存储所有传感器信息
        // The outer try guards fetching SensorManager and resets only the names; the inner one
        // guards iteration and JSON and resets only the info, so names collected before an inner
        // failure are still sent.
        try {
            val allSensorsInfoList = arrayListOf<HashMap<String, Any>>()//创建一个传感器信息列表
            val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager//获取sensorManager
            val sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL)//获取所有传感器
            try {
                // The separator is added after every sensor but the last, so sensors A, B, C give
                // "A||B||C".
                sensorList.forEachIndexed { index, sensor ->
                    allSensorsName = "$allSensorsName${sensor.name}${if (index < sensorList.size - 1) "||" else ""}"//创建一个传感器名字列表 默认存储格式为" 传感器1||传感器2||传感器3||.."
                    val sensorInfo = HashMap<String, Any>()//创建一个hashMap来存储单个传感器信息
                    sensorInfo["name"] = sensor.name//名字
                    sensorInfo["vendor"] = sensor.vendor//供应商
                    sensorInfo["version"] = sensor.version//版本
                    sensorInfo["type"] = sensor.type//类型
                    sensorInfo["resolution"] = sensor.resolution//分辨率
                    sensorInfo["power"] = sensor.power//功耗
                    sensorInfo["minDelay"] = sensor.minDelay//最小延迟
                    sensorInfo["maxRange"] = sensor.maximumRange//最大量程
                    allSensorsInfoList.add(sensorInfo)//把单个传感器信息加入到传感器信息列表
                }
                allSensorsInfo = JsonUtil.toJson(allSensorsInfoList)//把所有传感器信息的列表通过JsonUtil转为Json存入allSensorsInfo
            } catch (e: Exception) {
                allSensorsInfo = ""
            }
        } catch (e: Exception) {
            allSensorsName = ""
        }
        parameters["sensorsAll"] = allSensorsInfo
        parameters["sensors"] = allSensorsName

        // Token, phone and the offline marker are sent only for a logged-in user, so an offline
        // report from a logged-out user carries no offline key.
        if (AccountManager.getInstance().isLoggedIn()) {//检查是否登录
            val userInfo = AccountManager.getInstance().userInfo
            parameters["token"] = userInfo.getToken() //把token信息加入到parameter中
            parameters["phone"] = userInfo.getPhone()//把电话信息加入到parameter中
            if (beOffline) {
                parameters["offline"] = "1" //离线上报时添加"offline"，值为"1"
            }

            // The per-type send flag records whether this report went out with login data; an
            // unknown type changes no flag.
            if (reportType == ReportType.NORMAL_TEST.name)
                AccountManager.getInstance().setSendTestData(true)
            else if (reportType == ReportType.STORAGE_TEST.name)
                AccountManager.getInstance().setSendStorageTestData(true)
            else if (reportType == ReportType.SPEED_TEST.name)
                AccountManager.getInstance().setSendSpeedTestData(true)
            else if (reportType == ReportType.STRESS_TEST.name)
                AccountManager.getInstance().setSendStressTestData(true)

        } else {
            if (reportType == ReportType.NORMAL_TEST.name)
                AccountManager.getInstance().setSendTestData(false)
            else if (reportType == ReportType.STORAGE_TEST.name)
                AccountManager.getInstance().setSendStorageTestData(false)
            else if (reportType == ReportType.SPEED_TEST.name)
                AccountManager.getInstance().setSendSpeedTestData(false)
            else if (reportType == ReportType.STRESS_TEST.name)
                AccountManager.getInstance().setSendStressTestData(false)
        }
        // Applied after all built-in entries so it overrides them, but before the removals below,
        // so "os" or "cpuinfo" passed here are still dropped for a normal test.
        if (appendMap != null) {
            appendMap.forEach { (key, value) ->
                parameters[key] = value
            }
        }
        // Normal tests drop "os" and "cpuinfo"; every other type instead adds tid.
        if (reportType == ReportType.NORMAL_TEST.name) {
            parameters.remove("os")
            parameters.remove("cpuinfo")
        } else {
            parameters["tid"] = DeviceIdentifiers.getTid()
        }
        var jsonStr = JsonUtil.toJson(parameters)
        // For a normal test the outer braces are stripped and a comma appended, e.g. {"a":1,"b":2}
        // becomes "a":1,"b":2, which is a fragment rather than a complete object; blank JSON gives
        // "". Other types return the full object, or "{}" when blank.
        jsonStr = if (reportType == ReportType.NORMAL_TEST.name) {
            if (jsonStr.isNotBlank()) "${jsonStr.dropLast(1).drop(1)}," else ""
        } else {
           if (jsonStr.isNotBlank()) jsonStr else "{}"
        }

        return jsonStr
    }

    @JvmStatic
    fun sendData(context: Context, beOffline: Boolean) {
        try {
            // The upload only proceeds when this native call returns a count above zero.
            val dataCount = jni.benchmarkTest(context, 118)

            if (dataCount > 0) {
                // Marked unsent before any network work, so an exception or crash leaves false
                // behind for sendDataTry.
                setTestSendSuccess(context, false)
                // The normal-test report is passed through the native benchmarkGetData call, and
                // its result, not the raw JSON, is what gets uploaded.
                val data = jni.benchmarkGetData(context, getReportJson(context, ReportType.NORMAL_TEST.name, null, beOffline))
                val call = ApiClientOfAutoVote.instance.buildEncryptedRetrofit().create(VersionApi::class.java).uploadData(data)
                // execute() blocks on the network, so this must run off the main thread as
                // sendDataTry does; a null body leaves the flag false.
                val result = call.execute().body() as ResponseBody?
                result?.string()?.let { content ->
                    setTestSendSuccess(context, true)
                    // The trimmed response text is passed to App3dConfig.updateFromServer only
                    // after the flag is set to true.
                    App3dConfig.getInstance(context).updateFromServer(context, content.trim { it <= ' ' }.toString())
                }
            }
        } catch (e: Exception) {
            // Any failure is only logged; the false flag set earlier remains for a later retry.
            Logger.error(TAG, "sendData ", e)
        }

    }

    @JvmStatic
    fun sendDataTry(context: Context) {
        // Starts a background upload only when the last attempt did not finish, and always as an
        // online report.
        if (!getTestSendSuccess(context)) {
            thread {
                sendData(context, beOffline = false)
            }
        }
    }
}
