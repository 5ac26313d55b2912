/*
 * Probes the device directly. Root is detected by looking for an su file at a fixed list of system
 * paths, returning 1 at the first one found. The NFC chip is read from a system property through
 * jni, but only once the platform reports an NFC adapter.
 */
package app.support;

import android.content.Context;
import android.nfc.NfcAdapter;

import com.example.utils.jni;

import java.io.File;

public class HardwareUtils {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su"};

    /** 1 when an su binary is on the device (it is rooted), else 0. */
    public static int getRootState(Context context) {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return 1;
            }
        }
        return 0;
    }

    /** The NFC controller the system names (ro.hardware.nfc_nci), "" without NFC. */
    public static String getNfcModel(Context context) {
        if (NfcAdapter.getDefaultAdapter(context) == null) {
            return "";
        }
        return jni.getString("ro.hardware.nfc_nci", "");
    }
}
