/*
 * Sets the window flag that keeps the screen on. It lasts only while that window is shown, so
 * nothing clears it.
 */
package app.support;

import android.app.Activity;
import android.view.WindowManager;

public class ScreenHelper {

    /** Keeps the screen on while the activity (a benchmark test) is shown. */
    public static void apply(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
