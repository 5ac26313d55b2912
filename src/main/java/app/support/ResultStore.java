/*
 * Holds benchmark settings and result state in static fields and writes result reports to disk.
 * initDirs picks a data root: the external files dir when storage permission is granted and that
 * dir is available, otherwise the internal files dir. setBasePath then derives the settings,
 * history and result paths from that root. loadSettings resets the per-item switches to enabled,
 * creates the directories and reads the settings file. buildReportJson assembles device facts and
 * per-item values into one JSON string, and saveReport writes its compact form through writeResult
 * to the result file and to a time-stamped history copy.
 */
package app.support;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.example.benchmark.ui.device.model.CPUInfo;
import com.example.benchmark.ui.test.logic.TestResultReportHelper;
import com.example.utils.jni;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ResultStore {
    public static final String LOG_TAG = "da0";
    public static final String TEST_CODE_KEY = "AnTuTu_test_code";
    public static final String DATA_DIR = "/.antutu";
    public static final String SETTINGS_FILE = "/settings.xml";
    public static final String HISTORY_DIR = "/benchmark/history_scores/";
    public static final String RESULT_FILE = "/last_result.json";

    /**
     * Empty until initDirs runs; the three paths below stay empty until setBasePath fills them.
     */
    public static String rootDir = "";
    public static String settingsPath = "";
    public static String historyPath = "";
    public static String resultPath = "";
    public static boolean enabled;
    public static boolean loaded;
    public static String tag = "";
    /**
     * One switch per item id 0..38. loadSettings sets every slot back to true.
     */
    public static boolean[] itemEnabled = new boolean[39];

    /**
     * Ids outside 0..38 always count as enabled.
     */
    public static boolean isItemEnabled(Context context, int id) {
        if (id < 0 || id >= itemEnabled.length) {
            return true;
        }
        // When item selection is switched off and the device reports unsupported, every item
        // counts as enabled. isSupported below returns true, so as written the array decides.
        if (!FeatureFlags.isItemSelectionEnabled() && !isSupported(context)) {
            return true;
        }
        return itemEnabled[id];
    }

    /**
     * includeFactor does two things: it puts a newline and two tabs before each key, and it
     * appends Temp_Diff and Test_Factor after Score_Total. Values are concatenated as returned.
     * Device facts are quoted, while item values are inserted bare and must already be valid JSON
     * literals.
     */
    public static String buildReportJson(Context context, boolean includeFactor) {
        BenchmarkNameTable benchmarkItemNameTable = new BenchmarkNameTable();
        String json = "{";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"Build Host\":\"" + "builder@build-host.example" + "\",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"Build Revision\":\"" + "f20b450" + "\",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"Build Time\":\"" + "2020-07-22_12-53-33" + "\",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"Brand\":\"" + Build.BRAND + "\",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"Model\":\"" + Build.MODEL + "\",";
        if (includeFactor) {
            json += "\n\t\t";
        }

        // SystemInfo and CPUInfo are loaded with the context before their getters are read.
        // SystemInfo also supplies the GPU renderer further down.
        SystemInfo systemInfo = new SystemInfo();
        systemInfo.load(context);
        json += "\"Android\":\"" + systemInfo.getAndroidVersion() + "\",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        CPUInfo cpuInfo = new CPUInfo();
        cpuInfo.load(context);
        json += "\"CPU Model\":\"" + cpuInfo.getProcessor() + "\",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"CPU Frequency\":\"" + cpuInfo.getFrequencyRange() + "\",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"GPU Render\":\"" + systemInfo.getGpuRenderer() + "\",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        // Total memory in bytes shifted right by 20 gives whole MiB, and dividing by 1024.0F gives
        // GiB with a fraction: 6,000,000,000 bytes become 5722 MiB, then 5.588, written as
        // "5.59G".
        json += "\"Memory\":\"" + new DecimalFormat("##0.00").format((MemoryUtils.getTotalMemory(context) >> 20) / 1024.0F) + "G\",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        // whole gigabytes: integer division
        json += "\"Storage\":\"" + new DecimalFormat("##0.00").format((StorageUtils.getInternalTotalBytes(context) >> 20) / 1024L) + "G\",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"Screen Resolution\":\"" + DisplayUtils.getScreenResolution(context) + "\",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"Screen Diagonal\":\"" + DisplayUtils.getScreenInches(context, 2) + "\",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"BuildId\":\"" + Build.ID + "\",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"vulkan ver\":\"" + GpuInfo.getVulkanVersion(context) + "\",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        // Both temperatures are written here as quoted strings, but they are reused unquoted in
        // the Temp_Diff arithmetic below.
        json += "\"Test start temperature\":\"" + TestResultReportHelper.getTestStartTemp(context) + "\",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"Test the highest temperature\":\"" + TestResultReportHelper.getTestMaxTemp(context) + "\",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        // Per-item values follow in a fixed, non-numeric order: 3, 4, 5, 7 to 11, 1, 2, 37, 13,
        // 12, 38 and so on. Each key comes from BenchmarkNameTable and each value from
        // jni.benchmarkTest, so reordering these lines reorders the JSON keys.
        json += "\"" + benchmarkItemNameTable.getName(3) + "\":" + jni.benchmarkTest(context, 3) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(4) + "\":" + jni.benchmarkTest(context, 4) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(5) + "\":" + jni.benchmarkTest(context, 5) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(7) + "\":" + jni.benchmarkTest(context, 7) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(8) + "\":" + jni.benchmarkTest(context, 8) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(9) + "\":" + jni.benchmarkTest(context, 9) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(10) + "\":" + jni.benchmarkTest(context, 10) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(11) + "\":" + jni.benchmarkTest(context, 11) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(1) + "\":" + jni.benchmarkTest(context, 1) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(2) + "\":" + jni.benchmarkTest(context, 2) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }

        json += "\"" + benchmarkItemNameTable.getName(37) + "\":" + jni.benchmarkTest(context, 37) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }

        json += "\"" + benchmarkItemNameTable.getName(13) + "\":" + jni.benchmarkTest(context, 13) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(12) + "\":" + jni.benchmarkTest(context, 12) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(38) + "\":" + jni.benchmarkTest(context, 38) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(34) + "\":" + jni.benchmarkTest(context, 34) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(35) + "\":" + jni.benchmarkTest(context, 35) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(32) + "\":" + jni.benchmarkTest(context, 32) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(33) + "\":" + jni.benchmarkTest(context, 33) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(27) + "\":" + jni.benchmarkTest(context, 27) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(28) + "\":" + jni.benchmarkTest(context, 28) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(29) + "\":" + jni.benchmarkTest(context, 29) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(6) + "\":" + jni.benchmarkTest(context, 6) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(16) + "\":" + jni.benchmarkTest(context, 16) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(14) + "\":" + jni.benchmarkTest(context, 14) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(15) + "\":" + jni.benchmarkTest(context, 15) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(20) + "\":" + jni.benchmarkTest(context, 20) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(21) + "\":" + jni.benchmarkTest(context, 21) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(22) + "\":" + jni.benchmarkTest(context, 22) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(24) + "\":" + jni.benchmarkTest(context, 24) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(30) + "\":" + jni.benchmarkTest(context, 30) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(31) + "\":" + jni.benchmarkTest(context, 31) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(36) + "\":" + jni.benchmarkTest(context, 36) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        // From here on, values come from jni.benchmarkScore instead of benchmarkTest. Ids 100 to
        // 117 appear, except 107 and 110.
        json += "\"" + benchmarkItemNameTable.getName(102) + "\":" + jni.benchmarkScore(context, 102) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(103) + "\":" + jni.benchmarkScore(context, 103) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(104) + "\":" + jni.benchmarkScore(context, 104) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(100) + "\":" + jni.benchmarkScore(context, 100) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(101) + "\":" + jni.benchmarkScore(context, 101) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(114) + "\":" + jni.benchmarkScore(context, 114) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(115) + "\":" + jni.benchmarkScore(context, 115) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(116) + "\":" + jni.benchmarkScore(context, 116) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(109) + "\":" + jni.benchmarkScore(context, 109) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }


        json += "\"" + benchmarkItemNameTable.getName(105) + "\":" + jni.benchmarkScore(context, 105) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(106) + "\":" + jni.benchmarkScore(context, 106) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(108) + "\":" + jni.benchmarkScore(context, 108) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(111) + "\":" + jni.benchmarkScore(context, 111) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(112) + "\":" + jni.benchmarkScore(context, 112) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(113) + "\":" + jni.benchmarkScore(context, 113) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        json += "\"" + benchmarkItemNameTable.getName(117) + "\":" + jni.benchmarkScore(context, 117) + ",";
        if (includeFactor) {
            json += "\n\t\t";
        }
        // Score_Total is the only entry without a trailing comma, so it must stay last among the
        // always-present keys; the optional keys bring their own leading comma. Its value comes
        // from benchmarkTest with id 118.
        json += "\"Score_Total\":" + jni.benchmarkTest(context, 118);
        if (includeFactor) {
            json += ",\n\t\t";
            // Highest minus start temperature, for example 41 − 33 = 8.
            json += "\"Temp_Diff\":" + (TestResultReportHelper.getTestMaxTemp(context) - TestResultReportHelper.getTestStartTemp(context));
        }
        // Test_Factor is a JSON fragment inserted without quotes.
        if (includeFactor) {
            json += ",\n\t\t";
            json += "\"Test_Factor\":";
            String str = TestResultReportHelper.getTestFactorJson(context, true);
            // TextUtils.isEmpty is true for null as well as "", and both are written as JSON null.
            if (!TextUtils.isEmpty(str)) {
                json += str;
            } else {
                json += "null";
            }
        }
        // The closing brace always starts a new line, in the compact form too.
        json += "\n}";
        return json;
    }

    /**
     * The external files dir is used only when WRITE_EXTERNAL_STORAGE is granted and
     * getExternalFilesDir(null) returns a directory; it returns null when shared storage is
     * unavailable. Every other case falls back to the internal files dir. Either way, DATA_DIR is
     * appended and the derived paths are refreshed.
     */
    public static void initDirs(Context context) {
        File internalDir = context.getFilesDir();
        if (PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            File externalDir = context.getExternalFilesDir(null);
            if (externalDir != null) {
                rootDir = externalDir.getAbsolutePath() + DATA_DIR;
                setBasePath(rootDir);
            } else {
                rootDir = internalDir.getAbsolutePath() + DATA_DIR;
                setBasePath(rootDir);
            }
        } else {
            rootDir = internalDir.getAbsolutePath() + DATA_DIR;
            setBasePath(rootDir);
        }

        // Both directories are created if missing. The mkdirs results are not checked, and any
        // exception is only logged, not thrown to the caller.
        try {
            File dataDir = new File(rootDir);
            if (!dataDir.exists()) dataDir.mkdirs();
            File history = new File(historyPath);
            if (!history.exists()) history.mkdirs();
        } catch (Exception e) {
            Logger.error(LOG_TAG, "initAppDir ", e);
        }

    }

    /**
     * Appends fixed suffixes to the base. With base /d, the settings path is /d/settings.xml, the
     * history path /d/benchmark/history_scores/ and the result path /d/last_result.json.
     * historyPath ends in a slash because writeResult appends a file name directly.
     */
    public static void setBasePath(String basePath) {
        settingsPath = basePath + SETTINGS_FILE;
        historyPath = basePath + HISTORY_DIR;
        resultPath = basePath + RESULT_FILE;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    /**
     * Defaults are restored before anything is read: all 39 items enabled, loaded false, tag
     * empty. The settings file is read only when FeatureFlags allows it. Any exception, such as a
     * missing file, is logged and leaves those defaults in place.
     */
    public static void loadSettings(Context context) {
        for (int i = 0; i <= 38; ++i) {
            itemEnabled[i] = true;
        }

        loaded = false;
        tag = "";

        try {
            initDirs(context);
            if (FeatureFlags.isSettingsFileEnabled()) {
                SettingsLoader.load(context, new FileInputStream(settingsPath));
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "loadSettings ", e);
        }

    }

    /**
     * Stored through PreferenceStore under TEST_CODE_KEY, replacing any earlier code.
     */
    public static void saveTestCode(Context context, String code) {
        PreferenceStore.getInstance(context).putString(TEST_CODE_KEY, code);

    }

    /**
     * Writes the compact report, which has no indentation, Temp_Diff or Test_Factor.
     */
    public static void saveReport(Context context) {
        String json = buildReportJson(context, false);
        writeResult(json);

    }


    public static void setEnabled(boolean enabled) {
        ResultStore.enabled = enabled;

    }


    public static void setLoaded(boolean loaded) {
        ResultStore.loaded = loaded;

    }

    public static void setTag(String tag) {
        ResultStore.tag = tag;

    }


    /**
     * Ids outside the array are ignored, which matches isItemEnabled reporting them as enabled.
     */
    public static void setItemEnabled(Context context, int id, boolean enabled) {
        if (id >= 0 && id < itemEnabled.length) {
            itemEnabled[id] = enabled;
        }
    }

    /**
     * Writes the same bytes, in the platform default charset, first to resultPath, overwriting it
     * each time. It then writes them to a history file named yyyy-MM-dd HH:mm:ss.json from local
     * time, so two saves within one second share a history file. A failure on the first file skips
     * the history copy, and every error is only logged as a warning. Before setBasePath runs,
     * resultPath is empty and opening it fails.
     */
    public static void writeResult(String json) {
        try {
            FileOutputStream fos = new FileOutputStream(resultPath);
            fos.write(json.getBytes());
            fos.close();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String date = format.format(new Date());
            fos = new FileOutputStream(historyPath + date + ".json");
            fos.write(json.getBytes());
            fos.close();
        } catch (Exception e) {
            Logger.warn(LOG_TAG, "writeResult ", e);
        }
    }

    /**
     * Reports support for every context.
     */
    public static boolean isSupported(Context context) {
        return true;
    }
}
