/*
 * Stand-in for the separate GPU/3D plugin app, not part of the app: an installed package under the plugin's name
 * with the activities the app starts (TransferActivity, UnityPlayerActivity, RefineryTransferActivity), a version
 * in the window the app accepts, and a certificate of its own, which the app's signature check does not trust.
 * Like a plugin the app refuses, it never grants the allow-running handshake and reports no 3D results.
 */
package stubs.plugin;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

public final class GpuPluginStub {
    public static final long VERSION_CODE = 80000001L;
    public static final String[] ACTIVITIES = {"TransferActivity", "UnityPlayerActivity", "RefineryTransferActivity"};

    private GpuPluginStub() {
    }

    /** Installs the stand-in plugin under packageName (the app's GPU plugin package) in the app's package manager. */
    public static void install(Context context, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.setLongVersionCode(VERSION_CODE);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.signatures = new Signature[] {new Signature("stand-in plugin certificate".getBytes(StandardCharsets.UTF_8))};
        info.activities = new ActivityInfo[ACTIVITIES.length];
        for (int i = 0; i < ACTIVITIES.length; i++) {
            ActivityInfo activity = new ActivityInfo();
            activity.packageName = packageName;
            activity.name = "com.example.benchmark.full." + ACTIVITIES[i];
            activity.applicationInfo = info.applicationInfo;
            info.activities[i] = activity;
        }
        shadowOf(context.getPackageManager()).installPackage(info);
        for (ActivityInfo activity : info.activities) {
            shadowOf(context.getPackageManager()).addOrUpdateActivity(activity);
        }
    }
}
