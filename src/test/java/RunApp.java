import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.BackendStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command, {@code mvn -B test -Dtest=RunApp}: the host's part, as Android would do it. It starts the
 * backend stand-in, grants the manifest's install-time permissions, has Robolectric make the manifest's Application,
 * launches the launcher of the manifest, answers the privacy dialog with OK and the permission request with "allow"
 * as a user would, follows the activities the app starts (and finishes) to the main screen and opens each of its
 * tabs. Each screen is saved as target/screens/NN-name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RunApp {
    private final File dir = new File("target/screens");
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private int shot;

    @Test
    public void run() throws Exception {
        BackendStub.start();
        dir.mkdirs();
        grantAtInstall();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("RunApp: application " + app.getClass().getName() + ", backend " + BackendStub.url());

        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            save("privacy-dialog", dialog.getWindow().getDecorView());
            dialog.findViewById(id("start_privacy_policy_ok")).performClick();
        }
        Activity launcher = stack.peek().get();
        String[] asked = shadowOf(launcher).getLastRequestedPermission() == null ? null
                : shadowOf(launcher).getLastRequestedPermission().requestedPermissions;
        if (asked != null) {
            shadowOf(app).grantPermissions(asked);
            int[] granted = new int[asked.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            launcher.onRequestPermissionsResult(shadowOf(launcher).getLastRequestedPermission().requestCode, asked, granted);
            System.out.println("RunApp: allowed " + Arrays.toString(asked));
        }
        follow();

        Activity main = stack.peek().get();
        TabLayout tabs = main.findViewById(id("main_tab"));
        for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            settle();
            TextView label = tabs.getTabAt(i).getCustomView().findViewById(id("main_tab_text"));
            save("main-tab-" + label.getText().toString().toLowerCase().replace(' ', '-'), main.getWindow().getDecorView());
        }
        BackendStub.stop();
    }

    /** Permissions of protection level "normal" among those the app may ask for: the installer grants them. */
    private static final List<String> INSTALL_TIME = Arrays.asList("android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE",
            "android.permission.RECEIVE_BOOT_COMPLETED", "android.permission.FOREGROUND_SERVICE");

    /** What the installer grants before the app first runs: the manifest's permissions that need no asking. */
    private static void grantAtInstall() throws Exception {
        Properties config = new Properties();
        config.load(RunApp.class.getResourceAsStream("/com/android/tools/test_config.properties"));
        String manifest = new String(Files.readAllBytes(Paths.get(config.getProperty("android_merged_manifest"))),
                StandardCharsets.UTF_8);
        Matcher asked = Pattern.compile("<uses-permission android:name=\"([^\"]+)\"").matcher(manifest);
        while (asked.find()) {
            if (INSTALL_TIME.contains(asked.group(1))) {
                shadowOf(new ContextWrapper(ActivityThread.currentActivityThread().getSystemContext()))
                        .grantPermissions(asked.group(1));
            }
        }
    }

    /** Creates, starts and resumes the activity the intent names, and saves what it shows. */
    private void start(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        if (target == null || !app.getPackageName().equals(target.activityInfo.packageName)) {
            System.out.println("RunApp: not an activity of the app, left alone: " + intent);
            return;
        }
        Class<? extends Activity> type = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        stack.push(controller);
        settle();
        System.out.println("RunApp: started " + type.getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) { // else the dialog over it is the screen
            save(type.getSimpleName(), controller.get().getWindow().getDecorView());
        }
    }

    /** Starts each activity the app asks for, and destroys each one that finishes, until none is pending. */
    private void follow() throws Exception {
        boolean moved = true;
        while (moved) {
            moved = false;
            for (ActivityController<? extends Activity> controller : stack.toArray(new ActivityController[0])) {
                Intent next = shadowOf(controller.get()).getNextStartedActivity();
                if (next != null) {
                    start(next);
                    moved = true;
                    break;
                }
            }
            Intent fromApp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (fromApp != null) {
                start(fromApp);
                moved = true;
            }
            for (ActivityController<? extends Activity> controller : stack.toArray(new ActivityController[0])) {
                if (controller.get().isFinishing()) {
                    controller.pause().stop().destroy();
                    stack.remove(controller);
                    System.out.println("RunApp: finished " + controller.get().getClass().getSimpleName());
                    moved = true;
                }
            }
            if (!stack.isEmpty() && !moved) {
                stack.peek().resume();
            }
        }
    }

    /** Lets a second pass on the main thread (its clock and the wall clock), so the app's requests to the backend
     * stand-in come back and its timers run. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    private int id(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private void save(String name, View view) throws Exception {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("RunApp: saved " + file);
    }
}
