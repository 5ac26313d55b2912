/*
 * Holds the fixed list of runtime permissions that the launcher requests at start-up.
 */
package support;

import android.Manifest;

/**
 * The runtime permissions the launcher asks for at start-up: the phone state (the region check of
 * the network start-up) and external storage (the storage tests and saved results).
 */
public final class AppPermissions {
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    private AppPermissions() {
    }

    public static String[] getPermissions() {
        // Returns a copy, so a caller that changes the array cannot change the list other callers
        // get.
        return PERMISSIONS.clone();
    }
}
