/*
 * Picks the storage permissions by API level at run time. On 33 and above the array is empty, so
 * callers ask for nothing.
 */
package app.support;

import android.Manifest;
import android.os.Build;

/**
 * The runtime permissions that reach the shared storage. From API 33 the system grants these no
 * more, and the app's own storage never needs them, so there are none to ask for there.
 */
public final class StoragePermissions {
    private StoragePermissions() {
    }

    public static String[] permissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Returns a new empty array on each call, never null, so callers can pass it on
            // without a check.
            return new String[0];
        }
        return new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
