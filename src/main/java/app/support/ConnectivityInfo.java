/*
 * Collects radio support as localized "supported" or "not supported" strings, plus the CPU text
 * and the kernel line, and builds an OS version string. load must run before the radio, CPU and
 * kernel getters are used, because until then they return null. The system name, version and UI
 * start as "Android", the build's release and empty. The setters replace them, and getOsVersion
 * joins whatever values are current.
 */
package app.support;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.example.ABenchMark.R;

/**
 * The radios the device has (GPS, network location, Wi-Fi, Bluetooth, NFC) and the system it runs, as
 * the hardware screen and the result report read them; the backend's alias may name the system.
 */
public class ConnectivityInfo {
    private String gps;
    private String location;
    private String wifi;
    private String bluetooth;
    private String nfc;
    private String systemName = "Android";
    /**
     * Read once, when the object is created.
     */
    private String systemVersion = Build.VERSION.RELEASE;
    private String systemUi = "";
    private String cpuInfo;
    private String kernel;

    public void load(Context context) {
        PackageManager pm = context.getPackageManager();
        gps = supported(context, pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS));
        location = supported(context, pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK));
        // Wi-Fi support comes from NetInfoUtil, while the other radios are package-manager
        // features.
        wifi = supported(context, NetInfoUtil.hasWifi(context));
        bluetooth = supported(context, pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH));
        nfc = supported(context, pm.hasSystemFeature(PackageManager.FEATURE_NFC));
        cpuInfo = FileUtils.readFileContent("/proc/cpuinfo", true);
        kernel = FileUtils.readFirstLine("/proc/version");
    }

    /**
     * Turns a feature flag into the localized string resource shown in the list.
     */
    private static String supported(Context context, boolean has) {
        return context.getString(has ? R.string.supported : R.string.not_supported);
    }

    public String getGps() {
        return gps;
    }

    public String getLocation() {
        return location;
    }

    public String getWifi() {
        return wifi;
    }

    public String getBluetooth() {
        return bluetooth;
    }

    public String getNfc() {
        return nfc;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setSystemUi(String systemUi) {
        this.systemUi = systemUi;
    }

    /** e.g. "Android 14", with the vendor's system UI after it when the alias names one. */
    public String getOsVersion() {
        // The UI part and its leading space are left out when systemUi is null or empty, so the
        // default values give just name and version.
        return systemName + " " + systemVersion + (TextUtils.isEmpty(systemUi) ? "" : " " + systemUi);
    }

    /** /proc/cpuinfo as read. */
    public String getCpuInfo() {
        return cpuInfo;
    }

    /** The first line of /proc/version. */
    public String getKernel() {
        return kernel;
    }
}
