/*
 * Runs the whole app under Robolectric as one JUnit test and plays both the system's part and the
 * user's. run() visits the screens in a fixed order. Every user action (a tap, back, a touch or a
 * bridge call) ends in follow(), which starts the activities and services the app asked for and
 * destroys the finished ones, so STACK's front is the screen the next step acts on. Static maps
 * hold what Robolectric doesn't draw, SurfaceView frames in FRAMES and WebView text in PAGES.
 * save() lays the window out at the display's size and composes these into each numbered PNG. Time
 * moves by idling the main looper alongside real sleeps, so the app's own threads progress on the
 * wall clock.
 */
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.support.HostSetting;
import com.example.benchmark.platform.ux.webview.ActivityTestWebView;
import com.example.benchmark.ui.feedback.activity.ActivityFeedback;
import com.example.benchmark.ui.message.fragment.FragmentMessage;
import com.example.benchmark.ui.rank.activity.ActivityCompare;
import com.example.benchmark.ui.verify.activity.ActivityVerifying;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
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
@LazyApplication(LazyApplication.LazyLoad.ON)
// The stress service reads the wall clock on its own threads; instrumented, it reads the host's clock, which RunApp
// advances through the test's 15 minutes
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.example.benchmark.service.TestStressService")
public class RunApp {
    /**
     * A path relative to the working directory; run() creates it, and save() writes every PNG into
     * it.
     */
    private final File dir = new File("target/screens");
    /**
     * Holds the activities in the order they were started, newest in front. start() pushes,
     * follow() removes those that finish, and top() reads the front, so every helper acts on the
     * screen follow() last left in front.
     */
    private static final Deque<ActivityController<? extends Activity>> STACK = new ArrayDeque<>();
    /**
     * Holds one controller per service class name. A second start of a running service delivers
     * another startCommand to the same instance, and insertion order is the order of the
     * running-services list.
     */
    private static final Map<String, ServiceController<? extends Service>> SERVICES = new LinkedHashMap<>();
    /**
     * Weak keys, so a surface's bitmap is dropped once its view is no longer reachable.
     */
    private static final Map<SurfaceView, Bitmap> FRAMES = new WeakHashMap<>();
    /**
     * Text to paint in place of each WebView. It is set by load(), or directly from bridge data,
     * and drawn by pages() whenever a screen is saved.
     */
    private static final Map<WebView, String> PAGES = new WeakHashMap<>();
    /**
     * Compared by identity: getLastRequestedPermission keeps returning the same request object
     * until the app asks again, and this set makes allow() answer each request only once.
     */
    private static final Set<Object> ANSWERED = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Incremented before use, so the first picture is numbered 01; past 99 the prefix simply grows
     * to three digits.
     */
    private int shot;
    /**
     * Start ids for startCommand, rising from 1 across all services.
     */
    private int starts;

    @Test
    public void run() throws Exception {
        // The server comes up before the app is launched, so the requests the app makes while
        // launching get answers.
        BackendStub.start();
        dir.mkdirs();
        // Install-time grants happen before launch, so the app's first permission checks already
        // see them.
        grantAtInstall();
        // A battery reading exists before launch: 82 %, discharging, 30.5 °C.
        battery(82, BatteryManager.BATTERY_STATUS_DISCHARGING, 305);
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("RunApp: application " + app.getClass().getName() + ", backend " + BackendStub.url());

        // The launcher activity from the merged manifest; start() builds it and saves its first
        // screen unless a dialog covers it.
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The privacy dialog may be absent or already dismissed, so only a dialog that is showing
        // gets saved and answered.
        if (dialog != null && dialog.isShowing()) {
            save("privacy-dialog", dialog.getWindow().getDecorView());
            // Clicked through the dialog's own view tree, since the dialog is not one of STACK's
            // windows; follow() then takes up whatever the OK starts.
            dialog.findViewById(id("start_privacy_policy_ok")).performClick();
        }
        follow();

        Activity main = top();
        TabLayout tabs = main.findViewById(id("main_tab"));
        // Each tab is shown in turn and saved under its label; for example, a tab reading My
        // Device becomes main-tab-my-device.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            settle();
            TextView label = tabs.getTabAt(i).getCustomView().findViewById(id("main_tab_text"));
            save("main-tab-" + label.getText().toString().toLowerCase().replace(' ', '-'), main.getWindow().getDecorView());
        }
        // Back to the first tab, where home() and bench() find their views by id.
        tabs.getTabAt(0).select();
        follow();
        home();
        // The order below matters: batteryCapacity() and screenTests() tap rows of the result
        // screen that bench() leaves in front, and the back that follows returns to the main
        // screen that stressAndMonitoring() starts from.
        bench();
        batteryCapacity();
        screenTests();
        back(); // the result screen
        stressAndMonitoring();
        storageAndSpeed();
        // The last tab is the one me() and account() start from.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        follow();
        me();
        rankingNewsAndMessages();
        account();
        BackendStub.stop();
    }

    /** The live readings (the system's battery broadcast, the monitor's and the home timer's samples), the
     * device card's hardware info and the CPU row's core detail. */
    private void home() throws Exception {
        // A new reading, 80 % at 31.5 °C, then five seconds of the main looper so the samplers'
        // timers fire.
        battery(80, BatteryManager.BATTERY_STATUS_DISCHARGING, 315);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        save("home-live");
        tap(top().findViewById(id("homeDevice")));
        // find() scrolls until the core detail row shows, which also brings the CPU section into
        // the saved picture.
        View coreDetail = find(string("core_detail"));
        save("device-info-cpu-section");
        tap(coreDetail);
        // Three host seconds, each after a real second, so the detail screen's work on other
        // threads has time to run.
        pass(3, 1000);
        save("cpu-core-detail");
        // Two backs: first the core detail, then the device info screen.
        back();
        back();
    }

    /** The full benchmark from the Home card's button; the run screen follows the service's stages (the UX
     * tests' screens among them) until the result screen shows the total and each part's score. */
    private void bench() throws Exception {
        ShadowChoreographer.setPaused(true); // the display's frames come each 16 ms of the clock, as the UX tests time them
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // The tap starts the benchmark's activities and services, which follow() inside the loop
        // takes up.
        tap(top().findViewById(id("benchmark_start")));
        Set<String> seen = new java.util.HashSet<>();
        // A 20-minute wall-clock cap; if it runs out, the steps after this carry on with whatever
        // screen is in front.
        long end = System.currentTimeMillis() + 20 * 60_000L;
        while (!top().getClass().getSimpleName().equals("ActivityTestResultDetails") && System.currentTimeMillis() < end) {
            // Each pass starts whatever the app asked for and settles for a second on both clocks.
            follow();
            // Set.add is true only the first time, so the feed page script is played once, however
            // long the page stays in front.
            if (top() instanceof ActivityTestWebView && seen.add("feed page")) {
                playFeedPage(((ActivityTestWebView) top()).webView);
            }
            // Keyed by screen and step, so each screen is saved once per benchmark step rather
            // than on every pass of the loop.
            if (seen.add(top().getClass().getSimpleName() + com.example.benchmark.service.BenchmarkService.getStep())) {
                save("benchmark-" + top().getClass().getSimpleName() + "-step-" + com.example.benchmark.service.BenchmarkService.getStep());
            }
        }
        // Frames go back to Robolectric's normal timing before the result screen settles.
        ShadowChoreographer.setPaused(false);
        settle();
        save("benchmark-result");
        // Scrolls half a screen down, into the list of part scores.
        scroll(top().getWindow().getDecorView());
        save("benchmark-result-parts");
    }

    /** The web engine's part for the UX feed page (assets/testwebview/feed.html), which Robolectric's WebView doesn't
     * run: its script's calls to the "test" bridge in order, with the display's frames counted as its
     * requestAnimationFrame counts them and each phase lasting as long as its animation. */
    private static void playFeedPage(WebView page) throws Exception {
        // The object the app registered on the WebView under the name test; js() calls its methods
        // by name.
        Object test = shadowOf(page).getJavascriptInterface("test");
        int[] frames = {0};
        // Reposts itself on every frame, so frames[0] counts frames as they pass; with the 16 ms
        // delay set in bench(), a 1000 ms idle adds about 62.
        Choreographer.FrameCallback tick = new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                frames[0]++;
                Choreographer.getInstance().postFrameCallback(this);
            }
        };
        Choreographer.getInstance().postFrameCallback(tick);
        // The times passed to startAddItem and finishAddItem are measured from this first reading
        // and rounded; for example, 1250.4 - 1234.6 = 15.8 becomes 16.
        double origin = (Double) js(test, "getCurrentTime");
        js(test, "startRenderItems");
        // One frame's worth of time for the items to render.
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        js(test, "finishRenderItems");
        // Three timed phases, run on the main looper for 1000, 500 and 500 ms.
        String[] phases = {"Scroll", "OpenItem", "AddAnimation"};
        int[] millis = {1000, 500, 500};
        for (int i = 0; i < phases.length; i++) {
            // Each phase is told the frame count at its start and at its end, so the bridge sees
            // the frames that passed during it.
            js(test, "start" + phases[i] + "FrameRate", (double) frames[0]);
            ShadowLooper.idleMainLooper(millis[i], TimeUnit.MILLISECONDS);
            js(test, "finish" + phases[i] + "FrameRate", (double) frames[0]);
        }
        // Frame counting for adding an item spans both 16 ms idles and the add calls between them.
        js(test, "startAddItemFrameRate", (double) frames[0]);
        js(test, "startAddItem", (int) Math.round((Double) js(test, "getCurrentTime") - origin));
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        js(test, "finishAddItem", (int) Math.round((Double) js(test, "getCurrentTime") - origin));
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        js(test, "finishAddItemFrameRate", (double) frames[0]);
        // Removed so the self-reposting callback stops counting once the page is done.
        Choreographer.getInstance().removeFrameCallback(tick);
        js(test, "testFinished");
    }

    private static Object js(Object bridge, String name, Object... args) throws Exception {
        // Matches by name and argument count only; the first such public method wins, and wrong
        // argument types make invoke throw.
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                return method.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Twelve minutes of the monitor's samples (the battery cools as it discharges), then a minute with the
     * monitoring screen open from the home battery row; the stress test from its home tile, sampled through its 15
     * minutes (the host's clock runs 15 s a second) until it ends itself and shows its curves. */
    private void stressAndMonitoring() throws Exception {
        for (int minute = 0; minute < 12; minute++) {
            // The level falls a point and the temperature 0.4 °C each minute: minute 0 is 79 % at
            // 36.0 °C, minute 11 is 68 % at 31.6 °C.
            battery(79 - minute, BatteryManager.BATTERY_STATUS_DISCHARGING, 360 - minute * 4);
            ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        }
        tap(top().findViewById(id("homeBatteryTemp")));
        for (int tenSeconds = 0; tenSeconds < 6; tenSeconds++) {
            // The temperature cycles through 31.2, 31.6 and 32.0 °C; each pass is ten host seconds
            // in one real second.
            battery(67, BatteryManager.BATTERY_STATUS_DISCHARGING, 312 + tenSeconds % 3 * 4);
            pass(10, 100);
        }
        save("monitoring-battery");
        scroll(top().getWindow().getDecorView());
        scroll(top().getWindow().getDecorView());
        save("monitoring-battery-history");
        tap(find(string("info_cpu")));
        save("monitoring-cpu");
        back();

        tap(find("Stress test"));
        tap(top().findViewById(id("test_stress_start")));
        // At most 80 steps of 15 host seconds, 20 minutes of the host clock; the loop ends early
        // as soon as the switcher shows anything but child 0.
        for (int step = 0; step < 80 && ((ViewSwitcher) top().findViewById(id("stress_switcher"))).getDisplayedChild() == 0;
                step++) {
            pass(15, 66);
            // Saved after 25 steps, 375 host seconds into the run.
            if (step == 24) {
                save("stress-test-running");
            }
        }
        settle();
        save("stress-test-result");
        back();
    }

    /** The capacity loss screen from the result screen's row; the charger is plugged in and the battery rises from 50 to
     * 60 % (a point each half second at the current that fills 3600 mAh at that pace), then it is unplugged. */
    private void batteryCapacity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the capacity screen opens, so the value is already in place for its first
        // reading.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, 259_200_000L);
        battery(50, BatteryManager.BATTERY_STATUS_CHARGING, 330);
        tap(find(string("battery")));
        // Levels 51 to 60, each one sent after one host second that begins with half a real second
        // of sleep.
        for (int level = 51; level <= 60; level++) {
            pass(1, 500);
            battery(level, BatteryManager.BATTERY_STATUS_CHARGING, 330);
        }
        pass(1, 500);
        // Unplugged at 60 %, followed by six more host seconds for the screen to show its result.
        battery(60, BatteryManager.BATTERY_STATUS_DISCHARGING, 330);
        pass(6, 200);
        save("battery-capacity-result");
        back();
    }

    /** The screen tests from the result screen's rows, each under the fingers. */
    private void screenTests() throws Exception {
        // Each name is the row's text; the pattern gets two touches at the same point and is saved
        // as, for example, gray-scale-pattern.
        for (String test : new String[] {"Gray scale", "Color bars", "Dead pixels"}) {
            tap(find(test));
            touch(100, 300);
            touch(100, 300);
            save(test.toLowerCase().replace(' ', '-') + "-pattern");
            back();
        }
        tap(find("Multi touch test"));
        // Three fingers come down in the view's coordinates and stay down while the screen is
        // saved.
        fingers(top().findViewById(id("multiButton")), new float[][] {{150, 300}, {500, 700}, {300, 1000}});
        save("multi-touch-fingers");
        back();
        tap(find("Touch area"));
        // A rectangle traced clockwise, with the finger lifted at its last corner.
        drag(top().findViewById(id("touchAreaGraffiti")), new float[][] {{60, 200}, {660, 200}, {660, 900}, {60, 900}});
        save("touch-area-trail");
        back();
    }

    /** The storage and network speed runs from their home tiles. */
    private void storageAndSpeed() throws Exception {
        tap(find("Storage test"));
        tap(top().findViewById(id("storageTestStart")));
        // The run counts as done when the control row becomes visible; await gives it up to 60 s
        // on both clocks.
        await(() -> top().findViewById(id("storageTestControl")).getVisibility() == View.VISIBLE, 60);
        save("storage-test-result");
        back();
        tap(find("Network speed"));
        tap(top().findViewById(id("speedTestStart")));
        // The run counts as done when the start button is enabled again, within 90 s.
        await(() -> top().findViewById(id("speedTestStart")).isEnabled(), 90);
        save("network-speed-result");
        back();
    }

    /** The Me tab's sign-in page (the part of its script played as the web engine would), settings with the
     * stand-in's newer version (found by the check at start) and its download, about with a legal page, and feedback sent to the
     * stand-in. (Help-localize is a settings row that this build, a domestic one, hides.) */
    private void me() throws Exception {
        tap(top().findViewById(id("groupRegisterLoginUserInfo")));
        WebView page = top().findViewById(id("user_logo_wv"));
        // The page the app told the WebView to load is fetched and its load callbacks are run.
        load(page, shadowOf(page).getLastLoadedUrl());
        // The token request the page's script would send; its reply goes to the bridge's login as
        // the script would pass it.
        String reply = post(new URL(BackendStub.url() + "/api/token?act=c"), "phone=5550100"); // its host is the stand-in
        // call() runs follow() afterwards, so any screen the login opens is taken up before the
        // picture is saved.
        call(page, "user", "login", reply);
        save("me-signed-in");

        shadowOf(top()).clickMenuItem(id("action_main_settings"));
        follow();
        // Waits at most 10 s for the row to be shown before the picture is saved.
        await(() -> top().findViewById(id("groupAppNewVersion")).isShown(), 10); // the check at start found it
        save("settings-update-found");
        tap(top().findViewById(id("groupAppNewVersion")));
        tap(top().findViewById(id("groupAbout")));
        tap(find(string("privacy_policy")));
        back();
        Activity about = top();
        app.support.ResultStore.initDirs(about); // a tester's settings file, which the hidden test details need
        Files.write(Paths.get(app.support.ResultStore.settingsPath), "<settings tag=\"RunApp\"/>".getBytes(StandardCharsets.UTF_8));
        // Clicking stops as soon as another activity is in front; follow() runs only after the 8th
        // and 16th clicks, so the first eight all land on the about screen.
        for (int i = 1; i <= 16 && top() == about; i++) { // eight taps on the logo open the hidden test details (the
            about.findViewById(id("imageViewLogo")).performClick(); // first eight load the results if they aren't yet)
            if (i % 8 == 0) {
                follow();
            }
        }
        // Goes back out of the test details only if they opened.
        if (top() != about) {
            back();
        }
        // The data management row is visited only when this build shows it.
        if (top().findViewById(id("linearLayoutDataManagement")).isShown()) {
            tap(top().findViewById(id("linearLayoutDataManagement")));
            back();
        }
        // From about back to settings, then back to the main screen.
        back();
        back();

        tap(top().findViewById(id("groupFeedback")));
        ((EditText) top().findViewById(id("contact_edit"))).setText("me@mail.example");
        ((EditText) top().findViewById(id("et_feedback_content"))).setText("Scores differ between runs");
        save("feedback-filled");
        tap(top().findViewById(id("btn_submit")));
        // Submitting is expected to close the feedback screen; await gives it up to 10 s.
        await(() -> !(top() instanceof ActivityFeedback), 10);
        save("me-after-feedback");
        // The count in BackendStub's store shows whether the feedback reached the server.
        System.out.println("RunApp: the stand-in keeps " + BackendStub.store().feedback.size() + " feedback message(s)");
    }

    /** Three other devices send their scores; the ranking tab's top list, a device's comments (posted,
     * praised, answered) and tags from it, the device list and the compare with one of them; Verify from its home
     * tile to the verdict, a news article and the Me tab's messages. (Search's only link, a settings row, is hidden in
     * this build.) The pages' scripts are played as the web engine would run them (Robolectric has none): each bridge
     * call, then each request they make. */
    private void rankingNewsAndMessages() throws Exception {
        for (String[] other : new String[][] {{"Example", "EX-200 Pro", "ex200", "912000"}, {"Sample", "S9", "s9", "705000"},
                {"Example", "EX-100", "ex100", "588000"}}) {
            // The scores as JSON: the total under 118, and each of 100 to 117 one eighteenth of it
            // by integer division; for example, 912000 gives 50666.
            StringBuilder scores = new StringBuilder("{\"118\":" + other[3]);
            for (int id = 100; id < 118; id++) {
                scores.append(",\"").append(id).append("\":").append(Integer.parseInt(other[3]) / 18);
            }
            // The scores builder is left open, so the two closing braces at the end close the
            // scores object and then the outer one.
            post(new URL(BackendStub.url() + "/api/score"), "data=" + URLEncoder.encode("{\"brand\":\"" + other[0]
                    + "\",\"model\":\"" + other[1] + "\",\"device\":\"" + other[2] + "\",\"scores\":" + scores + "}}", "UTF-8"));
        }
        TabLayout tabs = top().findViewById(id("main_tab"));
        tabs.getTabAt(1).select();
        follow();
        TabLayout rankTabs = top().findViewById(id("ranking_tabs"));
        rankTabs.getTabAt(1).select();
        settle();
        WebView page = top().findViewById(id("ranking_wv"));
        // load() returns the raw HTML, which still holds the page's gocomments(...) calls to take
        // arguments from.
        String html = load(page, shadowOf(page).getLastLoadedUrl());
        save("ranking-top-list");
        // The arguments of the first gocomments call, with quotes removed and split on commas with
        // -1 so empty ones are kept: gocomments("ex200","") gives ex200 and an empty string.
        call(page, "ranking", "gocomments", (Object[]) first("gocomments\\(([^)]*)\\)", html).replace("\"", "").split(",", -1));

        page = open("phone_evaluate_wv");
        save("device-comments");
        call(page, "comments", "checktoken");
        // go() returns the reloaded page, whose first praise(N) holds the new comment's id for the
        // praise and the reply.
        String comment = first("praise\\((\\d+)\\)", go(page, "comments", "getsendgpv", "5", "Stays cool and quick in every test"));
        go(page, "comments", "getcommentzangpv", comment);
        go(page, "comments", "getreplygpv", comment, "Same here after a month");
        save("device-comments-posted");
        // The tag list opens a new screen whose view is device_tags_wv.
        call(page, "comments", "gettaglist", BackendStub.url() + "/comments/tags.php?gpv=", "");
        page = open("device_tags_wv");
        // The new tag's id is read from the page that getpostgpv led to, and that tag is then
        // praised.
        go(page, "tags", "gettagszangpv", first("praise\\((\\d+)\\)", go(page, "tags", "getpostgpv", "Long battery life")));
        save("device-tags");
        // Back out of the tags screen and the comments screen to the ranking.
        back();
        back();

        rankTabs.getTabAt(0).select();
        settle();
        // The device list gets its URL only after the tab is shown, so the view is looked up again
        // after the wait.
        await(() -> shadowOf((WebView) top().findViewById(id("ranking_wv"))).getLastLoadedUrl() != null, 10);
        page = top().findViewById(id("ranking_wv"));
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        // The bridge returns JSON text: this device's entry, and the list the page would render.
        JsonObject mine = JsonParser.parseString(call(page, "ranking", "getMydata")).getAsJsonObject();
        JsonArray list = JsonParser.parseString(call(page, "ranking", "getNewdata")).getAsJsonObject().getAsJsonArray("list");
        StringBuilder shown = new StringBuilder(mine.get("name").getAsString() + " " + mine.get("score").getAsString());
        for (int i = 0; i < list.size(); i++) { // ranking.js's show()
            JsonObject d = list.get(i).getAsJsonObject();
            // Each row reads as, for example, 1. name score; get("score") keeps JSON quoting, so a
            // score held as a string shows in quotes.
            shown.append("\n").append(i + 1).append(". ").append(d.get("name").getAsString()).append(" ").append(d.get("score"));
        }
        // Stored under the view, so save() paints this text where the page would be.
        PAGES.put(page, shown.toString());
        save("ranking-devices");
        // ranking.js's compare(i) with the first device that isn't this one
        JsonObject chosen = list.get(list.get(0).getAsJsonObject().get("model").equals(mine.get("model")) ? 1 : 0).getAsJsonObject();
        // The comparison is given avgscore equal to the entry's score.
        chosen.addProperty("avgscore", chosen.get("score").getAsString());
        call(page, "ranking", "callBackCmp", chosen.toString());
        if (top() instanceof ActivityCompare) { // else this device has no result yet: the app goes to the home tab
            save("compare");
            back();
        }

        tabs.getTabAt(0).select();
        follow();
        tap(find(string("home_feature_verify")));
        // Waits up to 10 s for the verifying screen to give way to its verdict.
        await(() -> !(top() instanceof ActivityVerifying), 10);
        save("verify-verdict");
        back();

        // Tab 2 holds the news list; the article's WebView is loaded through open().
        tabs.getTabAt(2).select();
        follow();
        tap(find("Stress test tips"));
        open("webView");
        save("news-article");
        back();

        tabs.getTabAt(tabs.getTabCount() - 1).select();
        follow();
        tap(top().findViewById(id("textViewDeviceComment")));
        // Every fragment here is cast to FragmentMessage and its WebView is expected to have a URL
        // to load; any other fragment would throw.
        for (Fragment tab : ((FragmentActivity) top()).getSupportFragmentManager().getFragments()) {
            load(((FragmentMessage) tab).webView, shadowOf(((FragmentMessage) tab).webView).getLastLoadedUrl());
        }
        save("messages-received");
        tap(find(string("my_send")));
        save("messages-sent");
        back();
    }

    private static String first(String regex, String text) {
        Matcher found = Pattern.compile(regex).matcher(text);
        // Group 1 of the first match, or null when nothing matches.
        return found.find() ? found.group(1) : null;
    }

    /** A call of the page's script on the app's bridge. */
    private String call(WebView page, String bridge, String method, Object... args) throws Exception {
        Object result = js(shadowOf(page).getJavascriptInterface(bridge), method, args);
        // follow() takes up the activities the bridge call starts; the result becomes text, "null"
        // for a null or void result.
        follow();
        return String.valueOf(result);
    }

    /** The stand-in page's go(): the page again with the gpv that the bridge gave. */
    private String go(WebView page, String bridge, String method, Object... args) throws Exception {
        String url = shadowOf(page).getLastLoadedUrl();
        // Needs a ? in the last URL: for example, .../post.php?gpv=a with a bridge result of x y
        // becomes .../post.php?gpv=x+y.
        return load(page, url.substring(0, url.indexOf('?')) + "?gpv=" + URLEncoder.encode(call(page, bridge, method, args), "UTF-8"));
    }

    /** The page that the WebView of the window in front was told to load. */
    private WebView open(String name) throws Exception {
        WebView page = top().findViewById(id(name));
        load(page, shadowOf(page).getLastLoadedUrl());
        return page;
    }

    /** The web engine's part: the request as the view's client answers it (else from the host the setting names),
     * the load's callbacks, and the page's text in the view's place. */
    private static String load(WebView page, String url) throws Exception {
        // The app's WebViewClient gets the first say; a null answer sends the request out over
        // HTTP instead.
        WebResourceResponse answer = shadowOf(page).getWebViewClient().shouldInterceptRequest(page, url);
        String html = answer != null ? new String(answer.getData().readAllBytes(), StandardCharsets.UTF_8)
                : new OkHttpClient().newCall(new Request.Builder().url(HostSetting.url(url).replace("{", "%7B") // the
                        .replace("}", "%7D")).build()).execute().body().string(); // stand-in's server refuses them raw
        // The callbacks run after the content is known, the way a finished load reports.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        settle();
        // Scripts and the title are dropped; list items, paragraphs, headings and list ends start
        // new lines; other tags become spaces. &amp; is decoded last, so &amp;lt; shows as the
        // text &lt; and not as <.
        PAGES.put(page, html.replaceAll("(?s)<script.*?</script>|<title>.*?</title>", "").replaceAll("<(li|p|h1|/ol|/ul)[^>]*>", "\n")
                .replaceAll("<[^>]+>", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&").trim());
        System.out.println("RunApp: " + url + " shows " + PAGES.get(page).replace('\n', '|'));
        return html;
    }

    /** What the web engine draws: each page's text in its view's place. */
    private static void pages(Canvas canvas, View window) {
        for (Map.Entry<WebView, String> page : PAGES.entrySet()) {
            // Only shown views in the window being saved are painted, so pages under other
            // activities' windows are skipped.
            if (page.getKey().getRootView() == window && page.getKey().isShown()) {
                int[] at = new int[2];
                page.getKey().getLocationInWindow(at);
                TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                // 16 scaled by density: at the xhdpi qualifier, density 2, that is 32 px.
                paint.setTextSize(16 * window.getResources().getDisplayMetrics().density);
                canvas.save();
                // A 24 px inset on each side, hence wrapping at the width less 48.
                canvas.translate(at[0] + 24, at[1] + 24);
                StaticLayout.Builder.obtain(page.getValue(), 0, page.getValue().length(), paint,
                        page.getKey().getMeasuredWidth() - 48).build().draw(canvas);
                canvas.restore();
            }
        }
    }

    /** The profile from the Me tab, and the account cancelled on its page (its Delete button played as the
     * web engine would), whose result signs the user out. */
    private void account() throws Exception {
        tap(top().findViewById(id("groupRegisterLoginUserInfo")));
        Activity profile = top();
        shadowOf(profile).clickMenuItem(id("action_user_info_account_cancellation"));
        follow();
        // Kept so the result is handed back with the very intent the profile started.
        Intent cancellation = top().getIntent();
        WebView page = open("webView");
        save("account-cancellation");
        // The page's userInfo is posted as the cancel request, and success then reports it done to
        // the app.
        post(new URL(BackendStub.url() + "/api/cancel"), "data=" + URLEncoder.encode(call(page, "user", "userInfo"), "UTF-8"));
        call(page, "user", "success");
        shadowOf(profile).receiveResult(cancellation, Activity.RESULT_OK, null); // the system hands the result back
        follow();
        save("me-after-cancellation");
    }

    /** The user's "allow" to the permissions the activity asked for. */
    private static void allow(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // No request, or one already answered, is left alone.
        if (request == null || !ANSWERED.add(request)) {
            return;
        }
        // Granted in the package manager before the callback, so checks made inside the callback
        // already pass.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        System.out.println("RunApp: allowed " + Arrays.toString(request.requestedPermissions));
    }

    /** Permissions of protection level "normal" among those the app may ask for: the installer grants them. */
    private static final List<String> INSTALL_TIME = Arrays.asList("android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE",
            "android.permission.RECEIVE_BOOT_COMPLETED", "android.permission.FOREGROUND_SERVICE");

    /** What the installer grants before the app first runs: the manifest's permissions that need no asking. */
    private static void grantAtInstall() throws Exception {
        Properties config = new Properties();
        // The test config on the classpath names the merged manifest file.
        config.load(RunApp.class.getResourceAsStream("/com/android/tools/test_config.properties"));
        String manifest = new String(Files.readAllBytes(Paths.get(config.getProperty("android_merged_manifest"))),
                StandardCharsets.UTF_8);
        // Matches only uses-permission tags whose android:name comes first and in double quotes.
        Matcher asked = Pattern.compile("<uses-permission android:name=\"([^\"]+)\"").matcher(manifest);
        while (asked.find()) {
            // Only the listed normal permissions are granted here; the others wait for allow().
            if (INSTALL_TIME.contains(asked.group(1))) {
                shadowOf(new ContextWrapper(ActivityThread.currentActivityThread().getSystemContext()))
                        .grantPermissions(asked.group(1));
            }
        }
    }

    private static Activity top() {
        // Needs a non-empty stack; peek() returns null on an empty one, and this line then throws.
        return STACK.peek().get();
    }

    /** Pauses the screen in front, creates, starts and resumes the activity the intent names, stops the one below,
     * and saves what the new one shows. */
    private void start(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        // A permission request has no activity of the app to start, so the activity in front gets
        // the answer instead.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            allow(top());
            return;
        }
        // Intents that resolve to nothing, or to another package, are printed and dropped.
        if (target == null || !app.getPackageName().equals(target.activityInfo.packageName)) {
            System.out.println("RunApp: not an activity of the app, left alone: " + intent);
            return;
        }
        Class<? extends Activity> type = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
        // Lifecycle order as on a device: the old front pauses, the new activity is created,
        // started and resumed, and only then does the old one stop.
        ActivityController<? extends Activity> below = STACK.peek();
        if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        if (below != null) {
            below.stop();
        }
        STACK.push(controller);
        // Surfaces are fitted before settle(), so the frames drawn while settling land in bitmaps.
        surfaces(controller.get().getWindow().getDecorView());
        settle();
        System.out.println("RunApp: started " + type.getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) { // else the dialog over it is the screen
            save(type.getSimpleName());
        }
    }

    /** Starts each activity and service the app asks for, destroys each activity that finishes (the one below comes
     * back to the front) and each service that is stopped, until none is pending. */
    private void follow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        boolean moved = true;
        // Repeats until a whole pass finds nothing to do, since each start or finish can cause
        // more of both.
        while (moved) {
            moved = false;
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                start(next);
                moved = true;
            }
            // A copy, so finished controllers can be removed while the loop runs.
            for (ActivityController<? extends Activity> controller : STACK.toArray(new ActivityController[0])) {
                if (controller.get().isFinishing()) {
                    boolean front = controller == STACK.peek();
                    // Removed before pausing, so top() already names the activity below during the
                    // callbacks.
                    STACK.remove(controller);
                    if (front) { // the one below is back in front before the finished one is stopped
                        controller.pause();
                        if (!STACK.isEmpty()) {
                            // restart() and then resume() take the activity below through
                            // onRestart, onStart and onResume.
                            STACK.peek().restart().resume();
                        }
                    }
                    // The finished activity is stopped and destroyed only after the one below has
                    // resumed.
                    controller.stop().destroy();
                    System.out.println("RunApp: finished " + controller.get().getClass().getSimpleName());
                    moved = true;
                }
            }
            moved |= services(app);
            // settle() on every pass lets the main thread and the app's threads react before the
            // next check.
            settle();
        }
    }

    /** The system's part for services: it creates a started one (and hands its binder to those who bind to it, and
     * lists it as running), delivers each start, and destroys one that is stopped or stops itself. */
    private boolean services(Application app) throws Exception {
        boolean moved = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            // Looked up by the component's class name, so every started service intent needs an
            // explicit component.
            ServiceController<? extends Service> service = SERVICES.get(name);
            if (service == null) {
                // Created once per class; the binder from onBind is registered, so bindService
                // calls for this component receive it.
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                SERVICES.put(name, service);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(
                        intent.getComponent()), intent.getComponent(), service.get().onBind(intent));
                System.out.println("RunApp: created " + name);
            }
            // Each start gets a new start id, with flags 0.
            service.withIntent(intent).startCommand(0, ++starts);
            moved = true;
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            // stopService ignores a stop for a service that is not in SERVICES.
            moved |= stopService(SERVICES.get(intent.getComponent().getClassName()));
        }
        // A copy, since stopService removes entries from SERVICES while this loops.
        for (ServiceController<? extends Service> service : SERVICES.values().toArray(new ServiceController[0])) {
            if (shadowOf(service.get()).isStoppedBySelf()) {
                moved |= stopService(service);
            }
        }
        // Every service still in SERVICES is listed as running for
        // ActivityManager.getRunningServices.
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : SERVICES.keySet()) {
            running.add(new ActivityManager.RunningServiceInfo());
            running.get(running.size() - 1).service = new ComponentName(app, name);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        // True when anything was started or destroyed, which keeps follow() looping.
        return moved;
    }

    private boolean stopService(ServiceController<? extends Service> service) {
        // values().remove is false once the service is already gone, so a service stopped both by
        // a call and by itself is destroyed only once.
        if (service == null || !SERVICES.values().remove(service)) {
            return false;
        }
        service.destroy();
        System.out.println("RunApp: destroyed " + service.get().getClass().getName());
        return true;
    }

    /** A tap on the view, then what the app starts. */
    private void tap(View view) throws Exception {
        // Refuses hidden views, so a step that expects a screen which is not in front fails at
        // once.
        if (!view.isShown()) {
            throw new AssertionError("not on the screen, so not to be tapped: " + view);
        }
        view.performClick();
        follow();
    }

    /** The back key. */
    private void back() throws Exception {
        top().onBackPressed();
        follow();
    }

    /** A finger down and up at (x, y) of the window in front. */
    private void touch(float x, float y) throws Exception {
        long now = SystemClock.uptimeMillis();
        // Down and up share the same down time, and the up is stamped 50 ms later; coordinates are
        // in the window's pixels.
        top().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        top().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        follow();
    }

    /** Fingers coming down on the view one after the other at the points (of the view), and held there. */
    private void fingers(View view, float[][] points) throws Exception {
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = points[i][0];
            at[i].y = points[i][1];
            // Later fingers use ACTION_POINTER_DOWN with their index in the action's pointer bits;
            // for example, the third finger is 0x0005 | 2 << 8 = 0x0205. Each event carries all i
            // + 1 fingers down so far, 20 ms apart.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_POINTER_DOWN | (i << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            // No up event follows, so the fingers stay down for the saved picture.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, action, i + 1, ids, at, 0, 0, 1f, 1f, 0, 0, 0, 0));
        }
        follow();
    }

    /** One finger drawn along the points on the view. */
    private void drag(View view, float[][] points) throws Exception {
        long now = SystemClock.uptimeMillis();
        // points.length + 1 events: for 4 points, a DOWN, three MOVEs and an UP that repeats the
        // last point, at 0, 20, 40, 60 and 80 ms.
        for (int i = 0; i <= points.length; i++) {
            float[] point = points[Math.min(i, points.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < points.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, action, point[0], point[1], 0));
        }
        follow();
    }

    /** What the system sends on each battery change (sticky, so late readers get it too). */
    private static void battery(int level, int status, int tenthsCelsius) {
        // The voltage follows the level at 3700 mV plus 5 mV a point, for example 4100 mV at 80 %;
        // plugged reads AC only while charging.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsCelsius)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3700 + level * 5).putExtra(BatteryManager.EXTRA_HEALTH,
                        BatteryManager.BATTERY_HEALTH_GOOD).putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
                .putExtra(BatteryManager.EXTRA_PLUGGED, status == BatteryManager.BATTERY_STATUS_CHARGING
                        ? BatteryManager.BATTERY_PLUGGED_AC : 0));
        // Idling runs the receivers before the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    /** Seconds of the host's clock, each after the given milliseconds of the wall clock (the app's threads work). */
    private static void pass(int seconds, long wallMillis) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            // Sleeps first, so the app's threads run in real time before the main looper's clock
            // moves a second.
            Thread.sleep(wallMillis);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /** Lets the app work (its threads on the wall clock, the main thread in step) until the condition holds. */
    private void await(BooleanSupplier done, int seconds) throws Exception {
        // At most seconds * 20 steps of 50 ms on both clocks, so at most that many seconds pass on
        // each; the condition is checked before every step.
        for (int i = 0; i < seconds * 20 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        follow();
        // The outcome is only printed: a timeout does not fail the test.
        System.out.println("RunApp: " + (done.getAsBoolean() ? "done" : "still waiting after " + seconds + " s"));
    }

    /** The view that a finger on the text (or on the view tagged with it) presses in the window in front; while none
     * shows, the app gets time and the window's lists are scrolled down half a screen. */
    private static View find(String text) throws InterruptedException {
        View root = top().getWindow().getDecorView();
        // At most 100 tries, about 10 s on both clocks.
        for (int i = 0; i < 100; i++) {
            // Laid out on every try, since scrolling and the app's work move views between tries.
            layout(root);
            View found = find(root, text);
            if (found != null) {
                return found;
            }
            scroll(root);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        throw new AssertionError("nothing to press shows " + text + " on " + top());
    }

    private static View find(View view, String text) {
        // A match is a TextView with exactly this text, or any view whose tag prints as this text.
        // From the match the walk climbs to the first clickable ancestor, and a match with no
        // clickable ancestor is passed over.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                || text.equals(String.valueOf(view.getTag()))) {
            for (View under = view; under != null; under = under.getParent() instanceof View ? (View) under.getParent() : null) {
                if (under.isClickable()) {
                    return under;
                }
            }
        }
        // Depth first in child order, so the earliest match in child order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void scroll(View view) {
        // Every view that can still scroll down moves by half its own height, and the whole tree
        // is walked, nested lists included.
        if (view.canScrollVertically(1)) {
            view.scrollBy(0, view.getHeight() / 2);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            scroll(((ViewGroup) view).getChildAt(i));
        }
    }

    private static String post(URL url, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) url.openConnection();
        // Writing a body makes HttpURLConnection send a POST; the reply is returned as UTF-8 text,
        // and an error status throws from getInputStream.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Lets a second pass on the main thread (its clock and the wall clock), so the app's requests to the backend
     * stand-in come back and its timers run. */
    private static void settle() throws InterruptedException {
        // Twenty steps of 50 ms, one second on each clock, followed by whatever is due now.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    private static String string(String name) {
        Application app = RuntimeEnvironment.getApplication();
        // getIdentifier gives 0 for an unknown name, and getString then throws.
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    /** The display's part that Robolectric leaves out: a surface for each SurfaceView of the window (a GL one has the
     * GL stand-in), on which the app draws its frames. */
    private static void surfaces(View view) {
        if (view instanceof SurfaceView && !(view instanceof GLSurfaceView)) {
            SurfaceView surface = (SurfaceView) view;
            // Replaces the shadow's holder through its private field, so whatever the app draws
            // after lockCanvas goes into a bitmap in FRAMES.
            ReflectionHelpers.setField(Shadow.extract(surface), "fakeSurfaceHolder", new ShadowSurfaceView.FakeSurfaceHolder() {
                @Override
                public Canvas lockCanvas() {
                    // Returns null until the view has a width; the bitmap is made at the first
                    // lock with the view's size and reused after that.
                    return surface.getWidth() == 0 ? null : new Canvas(FRAMES.computeIfAbsent(surface, shown ->
                            Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888)));
                }
            });
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            surfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    private int id(String name) {
        Application app = RuntimeEnvironment.getApplication();
        // Returns 0 when the app has no id of that name.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private static void layout(View view) {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        // Measured exactly to the display: w360dp-h640dp at xhdpi is 720 by 1280 px.
        view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    private void save(String name) throws Exception {
        save(name, top().getWindow().getDecorView());
    }

    private void save(String name, View view) throws Exception {
        // Laid out first, so the picture has the display's size even for a dialog's window.
        layout(view);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        // Surfaces of other windows, and hidden ones, are skipped.
        for (Map.Entry<SurfaceView, Bitmap> frame : FRAMES.entrySet()) { // the display puts the surfaces in the picture
            if (frame.getKey().getRootView() == view && frame.getKey().isShown()) {
                int[] at = new int[2];
                frame.getKey().getLocationInWindow(at);
                canvas.drawBitmap(frame.getValue(), at[0], at[1], null);
            }
        }
        pages(canvas, view);
        // For example, the seventh picture, named home-live, is saved as 07-home-live.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("RunApp: saved " + file);
    }
}
