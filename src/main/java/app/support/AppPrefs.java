/*
 * Stores two one-time flags in PreferenceStore. Each is read with a default of false, so both
 * intros count as not yet shown on a fresh install. The getters and setters are thin wrappers
 * around the two keys, and setting a flag back to false makes that intro show again.
 */
package app.support;

import android.content.Context;

/**
 * Whether the screen tests' tap intros have been shown: the gray-scale one (intro) and the color-bar one.
 */
public final class AppPrefs {
    private static final String KEY_INTRO = "gray_scale_intro_shown";
    private static final String KEY_COLOR_BAR_INTRO = "color_bar_intro_shown";

    private AppPrefs() {
    }

    public static boolean isIntroShown(Context context) {
        return PreferenceStore.getInstance(context).getBoolean(KEY_INTRO, false);
    }

    public static void setIntroShown(Context context, boolean shown) {
        PreferenceStore.getInstance(context).putBoolean(KEY_INTRO, shown);
    }

    public static boolean isColorBarIntroShown(Context context) {
        return PreferenceStore.getInstance(context).getBoolean(KEY_COLOR_BAR_INTRO, false);
    }

    public static void setColorBarIntroShown(Context context, boolean shown) {
        PreferenceStore.getInstance(context).putBoolean(KEY_COLOR_BAR_INTRO, shown);
    }
}
