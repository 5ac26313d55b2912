/*
 * Picks a display name for an MBMS streaming service in the device's preferred language. It
 * returns null below Android P, when the service lists no named locales, or when no system locale
 * matches any of them.
 */
package app.support;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.telephony.mbms.ServiceInfo;

import java.util.Locale;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 解析流媒体服务名称的帮助器类。
 */
public final class MbmsServiceNameUtils {

    @SuppressLint("BanTargetApiAnnotation")
    @TargetApi(Build.VERSION_CODES.P)
    @Nullable
    public static CharSequence getLocalizedServiceName(@NonNull Context context,
                                                       @NonNull ServiceInfo serviceInfo) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        LocaleList systemLocales = context.getResources().getConfiguration().getLocales();
        int numEntries = serviceInfo.getNamedContentLocales().size();
        if (numEntries == 0) {
            return null;
        }
        // Tags are collected in the service's iteration order so LocaleList.getFirstMatch can
        // compare them with the system locales.
        String[] languageTags = new String[numEntries];
        {
            int i = 0;
            for (Locale loc : serviceInfo.getNamedContentLocales()) {
                languageTags[i] = loc.toLanguageTag();
                i++;
            }
        }
        Locale targetLocale = systemLocales.getFirstMatch(languageTags);
        if (targetLocale != null) {
            return serviceInfo.getNameForLocale(targetLocale);
        }
        return null;
    }
}
