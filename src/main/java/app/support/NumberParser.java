/*
 * Reads numbers from kernel text and returns a default instead of throwing.
 */
package app.support;

/**
 * Whole numbers from /proc and /sys text, which writes them in decimal or as "0x" hex (e.g. "0xd03").
 */
public final class NumberParser {
    private NumberParser() {
    }

    public static int parseInt(String text, int defaultValue) {
        try {
            // Uses Integer.decode: "0xd03" gives 3331 and "010" reads as octal 8. Null, blank or
            // out-of-range text gives defaultValue.
            return Integer.decode(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
