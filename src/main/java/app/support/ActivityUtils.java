/*
 * Keeps a test screen's display lit: init adds FLAG_KEEP_SCREEN_ON to the window and
 * onTestFinished clears it, so the two are called as a pair around a test.
 */
package app.support;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Test screens keep the display on from init until the test has finished.
 */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    public static void init(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** May be called off the main thread; the window change is posted to it. */
    public static void onTestFinished(final Activity activity, final boolean releaseScreen) {
        // With releaseScreen false the flag stays set and the screen stays lit after the test.
        if (!releaseScreen) {
            return;
        }
        // Window flags change on the main thread; runOnUiThread runs the change at once when
        // already on it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }
}
