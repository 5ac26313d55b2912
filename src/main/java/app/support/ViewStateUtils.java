/*
 * Reads the system brightness setting and overrides brightness for a single activity window, both
 * on the 0 to 255 scale.
 */
package app.support;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness of the screen tests, on the system's 0 to 255 scale.
 */
public final class ViewStateUtils {
    private ViewStateUtils() {
    }

    /** The system brightness, or -1 when it can't be read. */
    public static int getBrightness(Activity activity) {
        try {
            // SettingNotFoundException is thrown when the setting has no stored value, and that
            // case becomes the -1 below.
            return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            return -1;
        }
    }

    /** Sets the brightness of the activity's window; the system setting stays as it is. */
    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        // Window brightness runs from 0 to 1: 255 gives 1.0 and 128 gives about 0.5. A negative
        // result, such as -1 from getBrightness, is below 0, which the window takes as using the
        // user's preferred brightness.
        attributes.screenBrightness = brightness / 255f;
        activity.getWindow().setAttributes(attributes);
    }
}
