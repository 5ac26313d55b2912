package app.support;

import java.util.Locale;

/**
 * Byte counts in GB as the device screens show them.
 */
public final class SizeFormatter {
    private SizeFormatter() {
    }

    /**
     * With nominal, the size the device is sold with: the next power of two, e.g. 7.6 GB of usable memory
     * gives "8G"; otherwise one decimal, "7.6G". Below 0 (unknown) gives "".
     */
    public static String format(long bytes, boolean nominal) {
        if (bytes < 0) {
            return "";
        }
        double gb = bytes / 1024.0 / 1024.0 / 1024.0;
        if (!nominal) {
            return String.format(Locale.US, "%.1fG", gb);
        }
        long size = 1;
        while (size < gb) {
            size <<= 1;
        }
        return size + "G";
    }
}
