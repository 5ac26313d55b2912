/*
 * Formats readings into the strings the screens display.
 */
package app.support;

import java.util.Locale;

/**
 * Readings as the screens show them.
 */
public final class ValueFormatter {
    private ValueFormatter() {
    }

    /** Degrees Celsius with one decimal, e.g. 36.5 gives "36.5°C". */
    public static String formatTemperature(double celsius) {
        // Locale.US keeps the decimal separator a dot under every device locale, so the result is
        // 36.5 and never 36,5.
        return String.format(Locale.US, "%.1f°C", celsius);
    }
}
