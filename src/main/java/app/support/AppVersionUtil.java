/*
 * Answers build questions from compile-time constants and from the package's own PackageInfo,
 * which packageInfo looks up through the context BaseContextHelper holds. Until
 * BaseContextHelper.attach has run, that context is null and the package-based answers fall back:
 * an empty version name, version code 0, first run true, language id 3, and a rating URL without a
 * package id. Several answers are derived from the edition flags, so changing GLOBAL, DOMESTIC or
 * LITE also changes isUpdateSupported, isCommentEnabled, isPackageMonitorEnabled or
 * useSingleGpuScene.
 */
package app.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * What this build is: its version (from the package), its ids on the servers, and the edition
 * flags. This source tree makes the domestic full release for the market channel.
 */
public final class AppVersionUtil {
    /**
     * Fixed server ids for this build; getOemId, getSoftId and getChannelId return them unchanged.
     */
    private static final int OEM_ID = 1;
    private static final int SOFT_ID = 1;
    private static final int CHANNEL_ID = 1;
    private static final boolean DOMESTIC = true;
    private static final boolean GLOBAL = false;
    private static final boolean GO = false;
    private static final boolean LITE = false;
    private static final boolean BETA = false;
    private static final boolean MARKET_CHANNEL = true;
    private static final boolean CHANNEL_BUILD = false;
    private static final String LITE_PACKAGE = "com.example.benchmark.lite";
    private static final String KEY_PRIVACY_ACCEPTED = "StartPrivacyPolicyDialog";

    private AppVersionUtil() {
    }

    private static PackageInfo packageInfo() {
        Context context = BaseContextHelper.getContext();
        // Null before BaseContextHelper.attach, so every caller below handles a null PackageInfo.
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        // A package without a versionName also gives "", so callers never get null.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static int getOemId() {
        return OEM_ID;
    }

    public static int getSoftId() {
        return SOFT_ID;
    }

    public static int getChannelId() {
        return CHANNEL_ID;
    }

    /** The language as a number for the score servers: 1 cn, 2 tw, 3 en (see AppIdentity). */
    public static int getLangId() {
        Context context = BaseContextHelper.getContext();
        String lang = context == null ? "en" : AppIdentity.getLanguage(context);
        // For example, a traditional Chinese locale gives "tw" and so 2; any non-Chinese locale
        // gives 3.
        return "cn".equals(lang) ? 1 : "tw".equals(lang) ? 2 : 3;
    }

    /** The package this copy runs as. */
    public static String getPid(Context context) {
        return context.getPackageName();
    }

    /** The package of the 3D test app. */
    public static String getLitePackage() {
        return LITE_PACKAGE;
    }

    /** The store page where the user rates this app. */
    public static String getRatingUrl() {
        Context context = BaseContextHelper.getContext();
        // Without a context the id part is empty.
        return "market://details?id=" + (context == null ? "" : context.getPackageName());
    }

    public static boolean isDomesticVersion() {
        return DOMESTIC;
    }

    public static boolean isGlobalVersion() {
        return GLOBAL;
    }

    public static boolean isGoVersion() {
        return GO;
    }

    public static boolean isLiteVersion() {
        return LITE;
    }

    public static boolean isBetaVersion() {
        return BETA;
    }

    public static boolean isMarketChannel() {
        return MARKET_CHANNEL;
    }

    /** An OEM pre-install build, which leaves out the news and me tabs. */
    public static boolean isChannelBuild() {
        return CHANNEL_BUILD;
    }

    /** In-app update checks and downloads; without them the store page is opened. */
    public static boolean isUpdateSupported() {
        // True in this build, since GLOBAL is false.
        return !GLOBAL;
    }

    public static boolean isCommentEnabled() {
        // True here, since DOMESTIC is true.
        return DOMESTIC;
    }

    public static boolean isEnglish(Context context) {
        // Checks only the language, so en_US and en_GB both count, whatever the country.
        return "en".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    /** True while the installed version is the first one installed (never updated). */
    public static boolean isFirstRun() {
        PackageInfo info = packageInfo();
        // With no PackageInfo this also answers true, so a process before attach counts as a first
        // run.
        return info == null || info.firstInstallTime == info.lastUpdateTime;
    }

    /** The user pressed OK on the start-up privacy dialog. */
    public static boolean isPrivacyAccepted(Context context) {
        return PreferenceStore.getInstance(context).getBoolean(KEY_PRIVACY_ACCEPTED, false);
    }

    /** Whether the evaluation (comments) tab is left out of the device pages. */
    public static boolean isEvaluationHidden(Context context) {
        // False here since DOMESTIC is true, so the tab is shown.
        return !DOMESTIC;
    }

    /** Devices on which the splash ad is never shown; this build has none. */
    public static boolean isSpecialDevice() {
        return false;
    }

    /** Tests and device details can be opened from the compare screen. */
    public static boolean isSupported() {
        return true;
    }

    /** The rank list's device details are blocked; never in this build. */
    public static boolean isBlocked(Context context) {
        return false;
    }

    /** Watches package installs so the home screen notices the GPU plugin. */
    public static boolean isPackageMonitorEnabled() {
        // True here, since LITE is false.
        return !LITE;
    }

    /** The default of the temperature status bar before the user sets it. */
    public static boolean isTemperatureBarDefaultOff() {
        // False here, so the bar starts on in this build.
        return !DOMESTIC;
    }

    /** Whether 3D results are dropped after a run (builds without a valid 3D test). */
    public static boolean shouldResetScore() {
        return false;
    }

    /** The lite build runs one GPU scene, the full build several. */
    public static boolean useSingleGpuScene() {
        // False here, so the full set of scenes runs.
        return LITE;
    }
}
