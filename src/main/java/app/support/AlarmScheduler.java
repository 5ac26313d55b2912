/*
 * Collects numbered screen events in a shared in-memory list and writes them to the log on
 * scheduleReport. setEnabled gates everything: record and scheduleReport do nothing while it is
 * off, and turning it off drops what is pending. init and setAlarmType supply the version text and
 * install type that prefix each logged line. All state is static and guarded by the class lock.
 */
package app.support;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's analytics facade. The analytics SDK behind it is not part of this build, so it is a
 * local stand-in: events are kept in memory and written to the log when a report is scheduled.
 * Nothing is recorded before setEnabled (the user's consent at start-up).
 */
public final class AlarmScheduler {
    private static final String TAG = "AlarmScheduler";
    private static final int MAX_PENDING = 500;

    private static final List<String> pending = new ArrayList<>();
    private static boolean enabled;
    private static String appVersion = "";
    private static int installType;

    private AlarmScheduler() {
    }

    public static synchronized void init(Context context, String versionName, int versionCode) {
        // For example, "2.1" and 21 give "2.1(21)".
        appVersion = versionName + "(" + versionCode + ")";
    }

    public static synchronized void setEnabled(Context context, int state) {
        enabled = state != 0;
        if (!enabled) {
            pending.clear();
        }
    }

    /** 1 for a fresh install, 2 for an update over an older version. */
    public static synchronized void setAlarmType(Context context, int type) {
        installType = type;
    }

    /** An event of the calling screen, e.g. record(this, 3) or record(this, 1, percent, 0, ""). */
    public static synchronized void record(Context context, int event, Object... values) {
        if (!enabled) {
            return;
        }
        String screen = context == null ? "-" : context.getClass().getSimpleName();
        // Caps the list at MAX_PENDING by dropping the oldest event, so a long session without a
        // report keeps the latest 500.
        if (pending.size() >= MAX_PENDING) {
            pending.remove(0);
        }
        // record(activity, 1, 42, 0, "") adds the activity's simple class name followed by "1 [42,
        // 0, ]".
        pending.add(screen + " " + event + (values.length == 0 ? "" : " " + Arrays.toString(values)));
    }

    /**
     * Not synchronized itself; record takes the lock.
     */
    public static void recordPageOpen(Context context) {
        record(context, 0);
    }

    /** Writes the pending events to the log (the stand-in for an upload) and clears them. */
    public static synchronized void scheduleReport(Context context, Object config) {
        if (!enabled) {
            return;
        }
        for (String line : pending) {
            Logger.info(TAG, appVersion + " install=" + installType + " " + line);
        }
        pending.clear();
    }
}
