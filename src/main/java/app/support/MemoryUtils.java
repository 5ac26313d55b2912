/*
 * Reads total and available RAM through ActivityManager, each call filling a fresh MemoryInfo, so
 * the two getters may report different moments.
 */
package app.support;

import android.app.ActivityManager;
import android.content.Context;

/**
 * RAM sizes in bytes, as the system's ActivityManager reports them.
 */
public final class MemoryUtils {
    private MemoryUtils() {
    }

    public static long getTotalMemory(Context context) {
        return memoryInfo(context).totalMem;
    }

    public static long getAvailableMemory(Context context) {
        return memoryInfo(context).availMem;
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        // getMemoryInfo fills this object in place instead of returning a new one.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }
}
