/*
 * Routes the app's log calls to android.util.Log at the verbose, debug, info, warn and error
 * levels, all behind one switch. exception and logError forward to error, while log and print
 * forward to debug and info, and the one-argument forms use the default tag.
 */
package app.support;

import android.util.Log;

/**
 * The app's log facade over android.util.Log; the Application turns it off with setEnabled(false).
 */
public final class Logger {
    private static final String DEFAULT_TAG = "Benchmark";
    /**
     * Volatile, so a change that setEnabled makes on one thread is seen by logging calls on every
     * other thread.
     */
    private static volatile boolean enabled = true;

    private Logger() {
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void verbose(String tag, String msg) {
        // String.valueOf turns a null message into the text null, so Log always gets a non-null
        // string.
        if (enabled) Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        if (enabled) Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        if (enabled) Log.w(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg, Throwable tr) {
        if (enabled) Log.w(tag, String.valueOf(msg), tr);
    }

    public static void error(String tag, String msg) {
        if (enabled) Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (enabled) Log.e(tag, String.valueOf(msg), tr);
    }

    public static void exception(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }

    public static void logError(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }

    public static void log(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void print(String msg) {
        info(DEFAULT_TAG, msg);
    }
}
