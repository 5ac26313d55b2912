/*
 * Divides by the step until the value falls below it or the largest unit is reached, then prints
 * one decimal.
 */
package app.support;

import java.util.Locale;

/**
 * Byte counts as text, e.g. 4294967296 as "4.0GB" (binary) or "4.3GB" (decimal).
 */
public final class SizeFormatter {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private SizeFormatter() {
    }

    /** decimal: steps of 1000, as storage makers count; otherwise steps of 1024. */
    public static String formatSize(long bytes, boolean decimal) {
        int step = decimal ? 1000 : 1024;
        double size = bytes;
        int unit = 0;
        // The loop stops at TB, so larger sizes print as many TB. Example: 2^50 bytes in binary
        // steps gives "1024.0TB".
        while (size >= step && unit < UNITS.length - 1) {
            size /= step;
            unit++;
        }
        // Sizes under one step print as a plain count, e.g. 512 gives "512B". Locale.US keeps the
        // decimal separator a dot.
        return unit == 0 ? bytes + UNITS[0] : String.format(Locale.US, "%.1f%s", size, UNITS[unit]);
    }
}
