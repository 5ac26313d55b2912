/*
 * Reads the default Bluetooth adapter's hardware address for the device report, and returns an
 * empty string whenever the address can't be had.
 */
package app.support;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public class BluetoothUtils {

    /** The Bluetooth adapter's address, "" without Bluetooth or without the right to read it. */
    public static String getMacAddress(Context context) {
        // A SecurityException from either adapter call ends in "", so callers never see it.
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null && adapter.getAddress() != null ? adapter.getAddress() : "";
        } catch (SecurityException e) {
            return "";
        }
    }
}
