/*
 * Builds a new array on every call, so a caller may change its copy without affecting others. Both
 * entries are runtime permissions that must be requested.
 */
package app.support;

import android.Manifest;

/**
 * The permissions the device screens ask for: the phone's identity (IMEI) and the location that the
 * connected Wi-Fi network's name needs.
 */
public final class RequiredPermissions {
    private RequiredPermissions() {
    }

    public static String[] get() {
        return new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION};
    }
}
