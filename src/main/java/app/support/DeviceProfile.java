/*
 * Holds one process-wide profile of the device, built once through getInstance, plus static
 * accessors for app preferences. The constructor sets empty defaults, passes the files directory
 * and OEM id to the native jni layer, creates storage and database directories, and records
 * storage and RAM sizes. It then initializes and loads ConfigManager, registers host ids with jni,
 * and caches the CPU type and description. Identity and key state are filled later: getUuid tries
 * jni before a Java fallback, and verifyKey sets a one-shot flag that consumeScoreReady reads and
 * clears.
 */
package app.support;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.example.benchmark.ui.device.model.DevAdvList;
import com.example.utils.jni;

import java.io.File;

public class DeviceProfile {

    public static final String TAG = DeviceProfile.class.getSimpleName();
    /**
     * Assigned only inside the synchronized block of getInstance; volatile lets threads that skip
     * the lock see the fully constructed object.
     */
    public static volatile DeviceProfile instance;

    /**
     * Passed as the second argument to jni.b in verifyKey, and also the value that call's result
     * must equal.
     */
    public static final String KEY_SECRET = "74Sd42l35nH";
    public static final String KEY_DEVICE_MODEL_ID = "device_model_id";
    public static final String BIT64_PREFIX = "64bit ";
    public static final int FLAG_1 = 1;
    public static final int FLAG_2 = 2;
    public static final int FLAG_4 = 4;
    public static final int FLAG_8 = 8;
    public static final int FLAG_16 = 16;
    /**
     * Equals 1 | 2 | 4 | 8 | 16, so every one of the five single-bit flags above is set.
     */
    public static final int FLAG_ALL = 31;
    public static final String KEY_OVERWRITE_INSTALL_FLAG = "app_overwrite_install_flag";
    public static final String KEY_BATTERY_REPORT_TIME = "battery_report_time";
    public static final String KEY_TEMPERATURE_BAR_STATUS = "app_temperature_bar_status";
    public static final String SHARE_PREF_KEY_AUTO_UPDATE = "SHARE_PREF_KEY_AUTO_UPDATE";
    public static final String SHARE_PREF_KEY_AUTO_PUSH = "SHARE_PREF_KEY_AUTO_PUSH";
    public static final String KEY_REFINERY_SMOOTH_MODE = "share_pref_key_refinery_smooth_mode";
    public static final String KEY_DELETE_UNITY_PREFS = "delete_unity_prefs";

    public String uuid;
    public int dataStorageKb;
    public int totalRamKb;
    public String cpuInfo;
    public boolean cpu64Bit;
    /**
     * Once true, getCpuInfo returns cpuInfo as stored, even if the native call gave null or an
     * empty string.
     */
    public boolean cpuInfoLoaded;
    public String deviceTag;
    public boolean debugEnabled;
    /**
     * Set to true only by verifyKey and cleared only by consumeScoreReady.
     */
    public boolean scoreReady;
    /**
     * Static, so one mask is shared by the whole process rather than held per profile.
     */
    public static int flagMask = FLAG_ALL;

    /**
     * The field defaults are assigned before initPaths and initDirectories run, so the getCpuInfo
     * call made during setup finds cpuInfoLoaded false and does load the value.
     */
    public DeviceProfile(Context context) {
        this.debugEnabled = false;
        this.uuid = "";
        this.totalRamKb = 0;
        this.dataStorageKb = 0;
        this.cpuInfo = "";
        this.cpu64Bit = false;
        this.cpuInfoLoaded = false;
        this.scoreReady = false;
        this.deviceTag = "";
        initPaths(context);
        initDirectories(context);
    }

    /**
     * The outer null check avoids taking the lock once the profile exists; the inner check stops
     * two threads that both saw null from building two profiles. The constructor gets the
     * application context, and later calls ignore their context argument.
     */
    public static DeviceProfile getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceProfile.class) {
                if (instance == null) {
                    instance = new DeviceProfile(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void setDeviceTag(String tag) {
        this.deviceTag = tag;
    }

    /**
     * Reads from jni on the first call and marks the value loaded; later calls return the stored
     * value without a native call.
     */
    public String getCpuInfo() {
        if (cpuInfoLoaded) {
            return cpuInfo;
        }
        cpuInfo = jni.getCpuInfo();
        cpuInfoLoaded = true;
        return cpuInfo;
    }

    /**
     * Returns the cached id when it is non-empty; otherwise asks jni and keeps the answer only if
     * it is at least 5 characters long.
     */
    public String getUuid(Context context) {
        if (!TextUtils.isEmpty(uuid)) return uuid;
        try {
            uuid = jni.getUUID(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null result, a short one such as "ab12" (4 characters), or an exception that left uuid
        // empty all switch to DeviceIdentifiers. An empty final value is not cached, so the next
        // call tries again.
        if (uuid == null || uuid.length() < 5) {
            uuid = DeviceIdentifiers.getUniqueId(context);
        }
        return uuid;
    }

    public String getDeviceTag() { return deviceTag; }
    public int getDataStorageKb() { return dataStorageKb; }
    public int getTotalRamKb() { return totalRamKb; }
    public boolean isCpu64Bit() { return cpu64Bit; }
    public boolean hasCpu64Bit() { return cpu64Bit; }
    public boolean isDebugEnabled() { return debugEnabled; }

    /**
     * Read-and-clear: after one successful verifyKey, the first call returns true and the next
     * returns false.
     */
    public boolean consumeScoreReady() {
        boolean ready = scoreReady;
        scoreReady = false;
        return ready;
    }

    /**
     * Input that is null or shorter than 2 characters is ignored without a native call. A result
     * that differs from KEY_SECRET leaves scoreReady as it was; it does not reset it to false.
     */
    public void verifyKey(String input) {
        if (input == null || input.length() < 2) return;
        String decoded = jni.b(input, KEY_SECRET);
        if (decoded != null && decoded.equals(KEY_SECRET)) {
            scoreReady = true;
        }
    }

    public void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * Exceptions from the native path or OEM id setup are swallowed, so construction still
     * continues into initDirectories.
     */
    private void initPaths(Context context) {
        try {
            jni.initPaths(context.getFilesDir().getAbsolutePath());
            jni.initoemid(AppVersionUtil.getOemId());
        } catch (Exception ignored) {
        }
    }

    /**
     * Each filesystem step has its own try block, so one failure is logged and the later steps
     * still run. The calls from jni.getLastScore onward sit outside any try, so an exception there
     * leaves the constructor and getInstance.
     */
    private void initDirectories(Context context) {
        File dir = new File("data/data/" + context.getPackageName() + "/shared_prefs");
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            Logger.error(TAG, "load ", e);
        }

        try {
            File dbDir = context.getDatabasePath("dbs");
            if (!dbDir.exists()) {
                dbDir.mkdirs();
            }
        } catch (Exception e) {
            Logger.error(TAG, "load ", e);
        }

        try {
            ResultStore.initDirs(context);
        } catch (Exception e) {
            Logger.error(TAG, "load ", e);
        }

        try {
            // Shifting right by 10 divides by 1024 and truncates, e.g. 3,000,000 >> 10 = 2,929. If
            // the first call throws, totalRamKb also stays 0.
            dataStorageKb = (int) (StorageUtils.getDataTotalBytes() >> 10);
            totalRamKb = (int) (MemoryUtils.getTotalMemory(context) >> 10);
        } catch (Exception e) {
            Logger.error(TAG, "load ", e);
        }

        try {
            File storageDir = context.getFilesDir();
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
        } catch (Exception e) {
            Logger.error(TAG, "load ", e);
        }

        jni.getLastScore();
        // On the same ConfigManager instance, init runs before load, and both finish before
        // setHostID sends the app id and OEM id to jni.
        ConfigManager.getInstance(context).init(context);
        ConfigManager.getInstance(context).load(context);
        ConfigManager.getInstance(context);
        jni.setHostID(AppIdentity.getAppId(context), AppVersionUtil.getOemId());

        int cpuType = jni.getCPUType();
        // Only native CPU types 3, 5 and 7 count as 64-bit; any other value leaves cpu64Bit false.
        cpu64Bit = (cpuType == 3) || (cpuType == 5) || (cpuType == 7);

        isCpu64Bit();
        // Fills cpuInfo during construction.
        getCpuInfo();
    }

    /**
     * Defaults to true, so auto push stays on until false is stored.
     */
    public static boolean isAutoPush(Context context) {
        return PreferenceStore.getInstance(context).getBoolean(SHARE_PREF_KEY_AUTO_PUSH, true);
    }

    public static void setAutoPush(Context context, boolean z) {
        PreferenceStore.getInstance(context).putBoolean(SHARE_PREF_KEY_AUTO_PUSH, z);
    }

    /**
     * Returns 0 when the flag has never been written.
     */
    public static int getOverwriteInstallFlag(Context context) {
        return PreferenceStore.getInstance(context).getInt(KEY_OVERWRITE_INSTALL_FLAG, 0);
    }

    public static void setOverwriteInstallFlag(Context context, int i) {
        PreferenceStore.getInstance(context).putInt(KEY_OVERWRITE_INSTALL_FLAG, i);
    }

    public static long getBatteryReportTime(Context context) {
        return PreferenceStore.getInstance(context).getLong(KEY_BATTERY_REPORT_TIME, 0L);
    }

    /**
     * Stores wall-clock milliseconds; until this is first called, getBatteryReportTime returns 0.
     */
    public static void recordBatteryReportTime(Context context) {
        PreferenceStore.getInstance(context).putLong(KEY_BATTERY_REPORT_TIME, System.currentTimeMillis());
    }

    /**
     * A stored value always wins. With nothing stored, the default is false when AppVersionUtil
     * reports the bar as off by default, and true otherwise.
     */
    public static boolean isTemperatureBarEnabled(Context context) {
        return AppVersionUtil.isTemperatureBarDefaultOff() ? 
                PreferenceStore.getInstance(context).getBoolean(KEY_TEMPERATURE_BAR_STATUS, false) : 
                PreferenceStore.getInstance(context).getBoolean(KEY_TEMPERATURE_BAR_STATUS, true);
    }

    public static void setTemperatureBarStatus(Context context, boolean z) {
        PreferenceStore.getInstance(context).putBoolean(KEY_TEMPERATURE_BAR_STATUS, z);
    }

    public static boolean isRefinerySmoothMode(Context context) {
        return PreferenceStore.getInstance(context).getBoolean(KEY_REFINERY_SMOOTH_MODE, true);
    }

    public static void setRefinerySmoothMode(Context context, boolean z) {
        PreferenceStore.getInstance(context).putBoolean(KEY_REFINERY_SMOOTH_MODE, z);
    }

    public static boolean isDeleteUnityPrefs(Context context) {
        return PreferenceStore.getInstance(context).getBoolean(KEY_DELETE_UNITY_PREFS, false);
    }

    public static void setDeleteUnityPrefs(Context context, boolean z) {
        PreferenceStore.getInstance(context).putBoolean(KEY_DELETE_UNITY_PREFS, z);
    }

    public static String getDeviceModelId(Context context) {
        return PreferenceStore.getInstance(context).getString(KEY_DEVICE_MODEL_ID, "");
    }

    public static void setDeviceModelId(Context context, String s) {
        PreferenceStore.getInstance(context).putString(KEY_DEVICE_MODEL_ID, s);
    }

    /**
     * Drops a bracketed suffix, so "Model X (ABC)" becomes "Model X". The cut is at the first "(",
     * so "A (x) (y)" gives "A"; a name missing either bracket comes back unchanged.
     */
    public static String getDeviceModelName(Context context) {
        String model = new DeviceInfoHelper(context).createBrandInfo().getModel();
        if (model.contains("(") && model.contains(")")) {
            return model.substring(0, model.indexOf("(")).trim();
        }
        return model;
    }

    /**
     * Reports a name twice: once at once from Build, then again through the DeviceInfoHelper
     * listener. Status 0 gives a second onSuccess with the cleaned model, status -1 or 1 to 5
     * gives onFailure with the Build name, and any other status gives no second callback.
     */
    public static void fetchDeviceModel(Context context, final CommentsCallback<String> callback) {
        String brand = Build.BRAND.toLowerCase();
        final String deviceName;
        // Avoids repeating the brand: with BRAND "acme", MODEL "Acme X1" is used as is, while
        // MODEL "X1" gives "acme X1".
        if (Build.MODEL.toLowerCase().contains(brand)) {
            deviceName = Build.MODEL;
        } else {
            deviceName = Build.BRAND + " " + Build.MODEL;
        }
        callback.onSuccess(deviceName);

        final DeviceInfoHelper helper = new DeviceInfoHelper(context);
        helper.setListener(new DeviceInfoHelper.DeviceInfoListener() {
            @Override
            public void onDeviceInfoStatus(int status) {
                switch (status) {
                    case -1:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        callback.onFailure(deviceName);
                        break;
                    case 0:
                        String info = helper.createBrandInfo().getModel();
                        // Uses the same suffix rule as getDeviceModelName, applied to the
                        // refreshed model.
                        String model = info.contains("(") && info.contains(")") ? 
                                info.substring(0, info.indexOf("(")).trim() : info;
                        callback.onSuccess(model);
                        break;
                }
            }

            @Override
            public void onAdvStatus(int status, @NonNull DevAdvList adv) {
            }
        });
        // Called only after the listener is set, so status reports from this update reach it.
        helper.updateDeviceInfo();
    }
}
