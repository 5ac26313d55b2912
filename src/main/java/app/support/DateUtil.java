/*
 * Formats epoch milliseconds in the default locale and time zone, with a new SimpleDateFormat on
 * every call so concurrent calls share no formatter state.
 */
package app.support;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates shown on screen, as local time "yyyy-MM-dd HH:mm:ss".
 */
public final class DateUtil {
    private DateUtil() {
    }

    public static String format(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(timeMillis));
    }
}
