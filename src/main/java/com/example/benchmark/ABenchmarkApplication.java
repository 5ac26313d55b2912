/*
 * Application subclass that, on creation, stores itself and its context in static fields, disables
 * logging, and runs local setup followed by network-dependent setup unless a region check blocks
 * it. A ForegroundTracker listener records each move to background and, on return, may relaunch
 * the splash-ad activity. An instance initializer counts created and started activities through
 * lifecycle callbacks. The activities map lets callers register and drop activities by string key
 * until onTerminate clears it and releases the tracker and battery singletons.
 */
package com.example.benchmark;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.example.benchmark.service.BenchmarkMainService;
import com.example.benchmark.service.BenchmarkService;
import com.example.benchmark.ui.ad.ActivitySplashAD;
import com.example.commonutil.notification.NotificationUtil;
import com.example.utils.UmengUtil;

import java.util.HashMap;

import app.support.BatteryInfo;
import app.support.PermissionUtils;
import app.support.MainViewModel;
import app.support.BaseContextHelper;
import android.app.Application;
import app.support.AlarmScheduler;
import app.support.DeviceProfile;
import app.support.AppVersionUtil;
import app.support.DeviceInfo2;
import app.support.Logger;
import app.support.ForegroundTracker;
import app.support.RegionUtil;

public class ABenchmarkApplication extends Application {

    public static final String TAG = ABenchmarkApplication.class.getSimpleName();
    public static ABenchmarkApplication application;
    /**
     * Stays null until onCreate or setContext assigns it, so getContext returns null if called
     * earlier.
     */
    public static Context context;
    public static boolean devMode = false;
    public static int logLevel = 0;
    public static boolean logLooperPrint = false;
    public static int logLooperMinCost = 0;
    /**
     * Wall-clock millis of the last move to background, where 0 means no pending background
     * period; the foreground listener sets it back to 0 after each check.
     */
    public static long backgroundTime = 0;
    /** ActivityMain instances created since the last exit from the main screen. */
    public static int launchCount = 0;
    /**
     * Keys are chosen by callers, so putting an existing key replaces the stored activity, and
     * removal only drops the map entry.
     */
    public HashMap<String, Activity> activities = new HashMap<>();

    public ABenchmarkApplication() {
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        ABenchmarkApplication.context = context;
    }

    public static void setApplication(ABenchmarkApplication application) {
        ABenchmarkApplication.application = application;
    }

    public static ABenchmarkApplication getApplication() {
        return application;
    }

    public void addActivity(String key, Activity activity) {
        this.activities.put(key, activity);
    }

    public void removeActivity(String key) {
        this.activities.remove(key);
    }

    public void removeAllActivity() {
        this.activities.clear();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super so the base context is already attached when the helper receives this
        // application.
        BaseContextHelper.attach(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("OnCreate");
        // The statics are set before the listener and initLocal run, because later code such as
        // the foreground listener reads ABenchmarkApplication.context.
        context = this.getApplicationContext();
        setApplication(this);
        Logger.setEnabled(false);
        backgroundTime = 0L;
        this.addAppForegroundListener();
        // With checkRegion false, initLocal always reaches initNeedNet.
        this.initLocal(false);
    }

    private void initNeedNet() {
        // DeviceProfile is set up even without INTERNET permission, while everything after the
        // check requires it.
        this.initAppConfig();
        if (!PermissionUtils.hasPermission(this, "android.permission.INTERNET")) {
            return;
        }

        UmengUtil.initAll(this.getApplicationContext(), "benchmark_" + AppVersionUtil.getVersionName(), false);

        // Only one specific package id triggers AlarmScheduler and ad setup; any other id is just
        // logged, and a null id does nothing.
        String pid = AppVersionUtil.getPid(this);
        if (pid != null) {
            if (pid.equals("club.antutu.benchmark")) {
                this.initInfoc();
                this.initAdMob();
                this.initAdFB();
                Logger.info(TAG, "default pid: " + pid);
            } else {
                Logger.info(TAG, "other pid:" + pid);
            }
        }
    }

    private void initAdFB() {
    }

    private void initAdMob() {
    }

    public void initLocal(boolean checkRegion) {
        // Battery, notification channel and group setup happen regardless of region.
        BatteryInfo.getInstance(this);
        NotificationUtil.createNotificationChannels(this);
        NotificationUtil.initGroups(this);
        // Network setup is skipped only when RegionUtil disallows net, READ_PHONE_STATE is
        // granted, the MCC is non-empty and that MCC is restricted. For example, without
        // READ_PHONE_STATE the MCC is never read and initNeedNet still runs.
        if (checkRegion) {
            if (RegionUtil.isNetAllowed(this)) {
                this.initNeedNet();
                return;
            }

            if (!PermissionUtils.hasPermission(this, "android.permission.READ_PHONE_STATE")) {
                this.initNeedNet();
                return;
            }

            String mcc = DeviceInfo2.getNetworkMcc(this);
            if (TextUtils.isEmpty(mcc)) {
                this.initNeedNet();
                return;
            }

            if (!RegionUtil.isRestrictedMcc(mcc)) {
                this.initNeedNet();
            }
        } else {
            this.initNeedNet();
        }

    }

    private void initInfoc() {
        AlarmScheduler.init(this, AppVersionUtil.getVersionName(), AppVersionUtil.getVersionCode());
    }

    @Override
    public void onLowMemory() {
        Logger.debug(TAG, "LowMemory");
        // Saves the service's current state before the system may reclaim memory.
        BenchmarkMainService.saveState(getContext(), BenchmarkMainService.getCurrentState(getContext()));
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        Logger.debug(TAG, "Terminate");
        // Clears the registry, then releases the tracker and battery singletons obtained in
        // onCreate and initLocal.
        this.removeAllActivity();
        ForegroundTracker.getInstance(this).release(this);
        BatteryInfo.getInstance(this).release(this);
        super.onTerminate();
    }

    private void initAppConfig() {
        DeviceProfile.getInstance(this);
    }

    private void addAppForegroundListener() {
        ForegroundTracker.getInstance(this).addListener(new ForegroundTracker.Listener() {
            @Override
            public void onBecameBackground() {
                Logger.debug(ABenchmarkApplication.TAG, "BecameBackground");
                ABenchmarkApplication.backgroundTime = System.currentTimeMillis();
            }

            @Override
            public void onBecameForeground() {
                Logger.debug(ABenchmarkApplication.TAG, "BecameForeground");

                try {
                    // A zero timestamp means no background period was recorded, so the check is
                    // skipped.
                    if (ABenchmarkApplication.backgroundTime > 0L) {
                        // Show the splash ad again once the app was in background longer than the interval
                        if (!BenchmarkService.isRunning()) {
                            long interval = MainViewModel.getIntervalTime(ABenchmarkApplication.context);
                            // -1 means no interval configured; fall back to 30 seconds
                            if (interval == -1L) {
                                interval = 30000L;
                            }

                            // Example: with the 30000 default and 45000 ms spent in background,
                            // 45000 > 30000, so the splash launches. An interval of 0 or any other
                            // non-positive value never launches it.
                            if (interval > 0L && System.currentTimeMillis() - ABenchmarkApplication.backgroundTime > interval) {
                                ABenchmarkApplication.backgroundTime = 0L;
                                ActivitySplashAD.launch(ABenchmarkApplication.context);
                            }
                        }

                        // Reset even when a benchmark is running or the interval was not exceeded,
                        // so the next check uses a fresh background timestamp.
                        ABenchmarkApplication.backgroundTime = 0L;
                    }
                } catch (Exception e) {
                    // A failure while reading the interval or launching also clears the timestamp.
                    ABenchmarkApplication.backgroundTime = 0L;
                }

            }
        });
    }

    /** The app's activities now started (visible) and now created (not yet destroyed). */
    public static int startedActivityCount = 0;
    public static int createdActivityCount = 0;

    {
        // Registered from an instance initializer, so counting starts when the application object
        // is constructed, before attachBaseContext and onCreate.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, android.os.Bundle savedInstanceState) {
                createdActivityCount++;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivityCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, android.os.Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                createdActivityCount--;
            }
        });
    }
}
