/*
 * Keeps one consent flag under a single key in the default preferences file. An absent key reads
 * as false, so consent counts as not given until setPrivacyAgreed(context, true) has run.
 */
package app.support;

import android.content.Context;

/**
 * The user's answer on the GDPR consent screen, kept in the default preferences.
 */
public final class PrivacyUtil {
    private static final String KEY_PRIVACY_AGREED = "gdpr_privacy_agreed";

    private PrivacyUtil() {
    }

    public static void setPrivacyAgreed(Context context, boolean agreed) {
        PreferenceStore.getInstance(context).putBoolean(KEY_PRIVACY_AGREED, agreed);
    }

    public static boolean isPrivacyAgreed(Context context) {
        return PreferenceStore.getInstance(context).getBoolean(KEY_PRIVACY_AGREED, false);
    }
}
