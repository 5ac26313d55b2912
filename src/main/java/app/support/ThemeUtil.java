/*
 * Reads the device's current night-mode setting and turns it into the theme number handed to the
 * web pages.
 */
package app.support;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The theme mode handed to the web pages (themeModeCallJs): 2 in night mode, 1 otherwise.
 */
public final class ThemeUtil {
    public static final int MODE_LIGHT = 1;
    public static final int MODE_DARK = 2;

    private ThemeUtil() {
    }

    public static int getThemeMode(Context context) {
        // Masking uiMode keeps only the night bits, so both UI_MODE_NIGHT_NO and
        // UI_MODE_NIGHT_UNDEFINED end up as MODE_LIGHT.
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES ? MODE_DARK : MODE_LIGHT;
    }
}
