/*
 * load(context) copies everything in one pass from Build, the JVM system properties and helper
 * classes into private fields. The getters only return those copies, so nothing changes until load
 * runs again. Release date, weight, dimensions and color are never set by load and stay null until
 * their setters run. setBrand and setModel overwrite what load read. Values gated by API level
 * become empty strings on older systems rather than null.
 */
package app.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

import java.util.Locale;

import com.example.utils.jni;

/**
 * The device and its system as the hardware screen lists them: Build, the system properties and the
 * Java runtime; the backend's alias may replace brand and model and add the appearance.
 */
public class SystemInfo {
    private String brand;
    private String model;
    private String device;
    private String board;
    private String hardware;
    private String yunOsVersion;
    private String androidVersion;
    private String sdkVersion;
    private String securityPatchLevel;
    private String basebandVersion;
    private String imei;
    private String androidId;
    private boolean rooted;
    private String buildId;
    private String buildCodename;
    private String buildHost;
    private String buildFingerprint;
    private String incremental;
    private String baseOs;
    private String kernelVersion;
    private String javaVm;
    private String javaRuntime;
    private String webViewVersion;
    private String localeLanguage;
    private String gpuRenderer;
    private String releaseDate;
    private String weight;
    private String dimensions;
    private String color;

    /**
     * Must run before the getters mean anything; before that they return null, and isRooted
     * returns false. Running it again after setBrand or setModel puts Build's values back.
     */
    public void load(Context context) {
        brand = Build.BRAND;
        model = Build.MODEL;
        device = Build.DEVICE;
        board = Build.BOARD;
        hardware = Build.HARDWARE;
        // Passes the property key with "" as the default value.
        yunOsVersion = jni.getString("ro.yunos.version", "");
        androidVersion = Build.VERSION.RELEASE;
        // Stored as text, e.g. API level 30 becomes "30", like the other values shown.
        sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
        // SECURITY_PATCH exists from API 23 (M), so older systems get "" and the field is never
        // read where it is absent.
        securityPatchLevel = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Build.VERSION.SECURITY_PATCH : "";
        // getRadioVersion can return null when the baseband version is unknown, so this field may
        // be null.
        basebandVersion = Build.getRadioVersion();
        imei = DeviceInfo2.getImei(context);
        androidId = DeviceInfo2.getAndroidId(context);
        // Only a root state of exactly 1 counts as rooted.
        rooted = HardwareUtils.getRootState(context) == 1;
        buildId = Build.ID;
        buildCodename = Build.VERSION.CODENAME;
        buildHost = Build.HOST;
        buildFingerprint = Build.FINGERPRINT;
        incremental = Build.VERSION.INCREMENTAL;
        // BASE_OS also needs API 23.
        baseOs = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Build.VERSION.BASE_OS : "";
        // On Android, os.version holds the kernel release.
        kernelVersion = System.getProperty("os.version");
        // Two properties joined by a space. A missing one is printed as "null" by the string
        // concatenation.
        javaVm = System.getProperty("java.vm.name") + " " + System.getProperty("java.vm.version");
        javaRuntime = System.getProperty("java.runtime.name") + " " + System.getProperty("java.runtime.version");
        // getCurrentWebViewPackage exists from API 26 (O) and returns null when no WebView package
        // is available. Both cases leave an empty version.
        PackageInfo webView = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WebView.getCurrentWebViewPackage() : null;
        webViewVersion = webView != null ? webView.versionName : "";
        // Locale.toString joins language and country with an underscore, e.g. en_US.
        localeLanguage = Locale.getDefault().toString();
        gpuRenderer = GpuInfo.getGpuRenderer(context);
    }

    public String getBrand() {
        return brand;
    }

    /**
     * Overwrites the value load took from Build.BRAND, e.g. with the backend's alias. getBrand
     * returns it until load runs again.
     */
    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDevice() {
        return device;
    }

    public String getBoard() {
        return board;
    }

    public String getHardware() {
        return hardware;
    }

    public String getYunOsVersion() {
        return yunOsVersion;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getSecurityPatchLevel() {
        return securityPatchLevel;
    }

    public String getBasebandVersion() {
        return basebandVersion;
    }

    public String getImei() {
        return imei;
    }

    public String getAndroidId() {
        return androidId;
    }

    public boolean isRooted() {
        return rooted;
    }

    public String getBuildId() {
        return buildId;
    }

    public String getBuildCodename() {
        return buildCodename;
    }

    public String getBuildHost() {
        return buildHost;
    }

    public String getBuildFingerprint() {
        return buildFingerprint;
    }

    public String getIncremental() {
        return incremental;
    }

    public String getBaseOs() {
        return baseOs;
    }

    public String getKernelVersion() {
        return kernelVersion;
    }

    public String getJavaVm() {
        return javaVm;
    }

    public String getJavaRuntime() {
        return javaRuntime;
    }

    public String getWebViewVersion() {
        return webViewVersion;
    }

    public String getLocaleLanguage() {
        return localeLanguage;
    }

    public String getGpuRenderer() {
        return gpuRenderer;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getDimensions() {
        return dimensions;
    }

    public void setDimensions(String dimensions) {
        this.dimensions = dimensions;
    }

    public String getColor() {
        return color;
    }
}
