/*
 * Returns a configuration's locales as a LocaleListCompat: the full list on Android N and later, a
 * single-locale list before that.
 */
package app.support;

import android.content.res.Configuration;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.core.os.LocaleListCompat;

public final class LocaleCompatHelper {
    @NonNull
    public static LocaleListCompat getLocaleList(@NonNull Configuration configuration) {
        // Configuration.getLocales exists only from API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return LocaleListCompat.wrap(configuration.getLocales());
        }
        return LocaleListCompat.create(configuration.locale);
    }
}
