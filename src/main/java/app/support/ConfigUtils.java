/*
 * Stores the ad switch from the server in PreferenceStore. Game ads are on only when the stored
 * value is exactly 1, and an unset value reads as 0.
 */
package app.support;

import android.content.Context;

/**
 * The ad switch the server sends at start-up (1 on); until one arrives ads stay off.
 */
public final class ConfigUtils {
    private static final String KEY_AD_SWITCH = "ad_switch";

    private ConfigUtils() {
    }

    public static void saveAdSwitch(Context context, int adSwitch) {
        PreferenceStore.getInstance(context).putInt(KEY_AD_SWITCH, adSwitch);
    }

    public static boolean isGameAdEnabled(Context context) {
        return PreferenceStore.getInstance(context).getInt(KEY_AD_SWITCH, 0) == 1;
    }
}
