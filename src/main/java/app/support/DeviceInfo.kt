/*
 * Answers Android SDK level questions by comparing Build.VERSION.SDK_INT with a version code, and
 * reads the hardware serial on devices up to Android P.
 */
package app.support

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build

// Device Information Functions
object DeviceInfo {

    // Check Android Build Constants based on SDK Build
    @JvmStatic
    fun isAtLeastLollipop(): Boolean = isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)
    @JvmStatic
    fun isAtLeastMarshmallow(): Boolean = isSdkAtLeast(Build.VERSION_CODES.M)
    @JvmStatic
    fun isAtLeastNougat(): Boolean = isSdkAtLeast(Build.VERSION_CODES.N)
    @JvmStatic
    fun isAtLeastOreo(): Boolean = isSdkAtLeast(Build.VERSION_CODES.O)
    @JvmStatic
    fun isAtLeastPie(): Boolean = isSdkAtLeast(Build.VERSION_CODES.P)
    @JvmStatic
    fun isAtLeastQ(): Boolean = isSdkAtLeast(Build.VERSION_CODES.Q)
    /**
     * The comparison is inclusive, so on SDK 26 isAtLeastOreo is true.
     */
    private fun isSdkAtLeast(sdkInt: Int) = Build.VERSION.SDK_INT >= sdkInt

    // Get the serial of the device
    @JvmStatic
    @SuppressLint("MissingPermission")
    fun getSerial(context: Context): String {
        // This stays empty in several cases: the SDK is above P, ACCESS_NETWORK_STATE is not
        // granted, the read throws, or the platform reports "unknown" in any letter case.
        var deviceId = ""
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
                try {
                    val androidId = when {
                        // Because the outer check caps at P, only P reaches Build.getSerial(); O
                        // and earlier read the Build.SERIAL field.
                        Build.VERSION.SDK_INT > Build.VERSION_CODES.O -> Build.getSerial()
                        else -> Build.SERIAL
                    }
                    if (!androidId.equals("unknown", true)) {
                        deviceId = androidId
                    }
                } catch (e: Throwable) {
                }
            }
        }
        return deviceId
    }
}
