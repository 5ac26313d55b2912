package app.support;

import android.content.res.Configuration;
import android.os.Build;

public final class LocaleCompatHelper {
    @NonNull2
    public static LocaleListWrapper getLocaleList(@NonNull2 Configuration configuration) {
        // Configuration.getLocales exists only from API 24; older releases expose only the single
        // locale field.
        if (Build.VERSION.SDK_INT >= 24) {
            return LocaleListWrapper.fromPlatform(configuration.getLocales());
        }
        return LocaleListWrapper.fromLocale(configuration.locale);
    }
}
