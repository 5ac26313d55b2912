/*
 * Checks go through ContextCompat and requests through ActivityCompat, so both also work on
 * versions without runtime permissions.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks and requests.
 */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Stops at the first permission not granted; an empty list counts as granted.
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) return false;
        }
        return true;
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        // The answer arrives later in the activity's onRequestPermissionsResult, carrying
        // requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
