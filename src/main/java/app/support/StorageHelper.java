/*
 * A broadcast receiver around one static flag that says whether a second storage volume is
 * present. check() clears the flag and calls StorageUtils.getExternalStoragePath, which sets it
 * again when it finds a volume. The public constructor registers for mount, unmount, removal and
 * eject broadcasts and runs one check at once. After that, each broadcast triggers a new check and
 * tells the listener. The flag is shared by all instances, and a receiver registered through the
 * constructor stays registered until unregister is called with a context.
 */
package app.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Knows whether a second (external) storage volume is mounted. A helper built with a listener
 * follows the media mount broadcasts and asks its listener to redraw the storage rows.
 */
public class StorageHelper extends BroadcastReceiver {
    /**
     * Built with the private constructor, so it has no listener and is not registered.
     */
    public static final StorageHelper instance = new StorageHelper();
    /**
     * volatile, so a value written from a broadcast is seen by readers on other threads.
     */
    private static volatile boolean hasExternalStorage;
    private StorageListener listener;

    private StorageHelper() {
    }

    public StorageHelper(Context context, StorageListener listener) {
        this.listener = listener;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry a file: URI, so without this scheme the filter would match none
        // of them.
        filter.addDataScheme("file");
        context.registerReceiver(this, filter);
        check(context);
    }

    public static boolean isExternalStorageAvailable() {
        return hasExternalStorage;
    }

    public void setHasExternalStorage(boolean has) {
        hasExternalStorage = has;
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        check(context);
        if (listener != null) listener.updateStorageInfo();
    }

    // getExternalStoragePath sets the flag again when it finds a second volume
    private static void check(Context context) {
        // Clearing first means a failed or empty search leaves the flag false.
        hasExternalStorage = false;
        StorageUtils.getExternalStoragePath(context);
    }

    public interface StorageListener {
        default void updateStorageInfo() {
        }
    }
}
