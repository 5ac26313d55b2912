/*
 * Gives the servers a stable install id and a three-way language code, and matches combines that
 * code with the build's domestic flag. The id is kept in PreferenceStore under KEY_APP_ID and made
 * again only when that entry is missing or empty.
 */
package app.support;

import android.content.Context;

import java.util.Locale;
import java.util.UUID;

/**
 * Who the app is for the servers: its install id, its language code, and whether it runs as the
 * Chinese (domestic) edition.
 */
public final class AppIdentity {
    private static final String KEY_APP_ID = "app_id";

    private AppIdentity() {
    }

    /** A random id made on first use and kept for the life of the install. */
    public static synchronized String getAppId(Context context) {
        // The class lock keeps two first calls from each making and saving their own id.
        PreferenceStore store = PreferenceStore.getInstance(context);
        String id = store.getString(KEY_APP_ID, null);
        if (id == null || id.isEmpty()) {
            // Removing the dashes leaves 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            store.putString(KEY_APP_ID, id);
        }
        return id;
    }

    /** "cn" for simplified Chinese, "tw" for traditional Chinese, "en" for any other locale. */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (!"zh".equals(locale.getLanguage())) {
            return "en";
        }
        String country = locale.getCountry();
        // For example, zh_TW, zh_HK or a Hant script give "tw"; zh_CN or plain zh give "cn"; fr_FR
        // gives "en".
        boolean traditional = "Hant".equals(locale.getScript())
                || "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
        return traditional ? "tw" : "cn";
    }

    /** True when the domestic build runs in simplified Chinese. */
    public static boolean matches(Context context) {
        return AppVersionUtil.isDomesticVersion() && "cn".equals(getLanguage(context));
    }
}
