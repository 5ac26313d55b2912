/*
 * Turns a wall-clock stamp into whole seconds or whole days elapsed up to now.
 */
package app.support;

/**
 * Whole seconds or days from a System.currentTimeMillis() stamp until now.
 */
public final class TimeUtil {
    private TimeUtil() {
    }

    public static long secondsSince(long timeMillis) {
        // Long division truncates toward zero, so 1999 ms gives 1, and a stamp in the future gives
        // zero or a negative count.
        return (System.currentTimeMillis() - timeMillis) / 1000L;
    }

    public static long daysSince(long timeMillis) {
        return (System.currentTimeMillis() - timeMillis) / 86400000L;
    }
}
