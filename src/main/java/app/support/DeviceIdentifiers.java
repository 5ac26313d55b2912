/*
 * Supplies a random UUID that is stored once in private preferences as the installation id, and a
 * new random UUID on every getTid call.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Ids that need no permission: one made for this installation and kept, and a fresh one per report.
 */
public final class DeviceIdentifiers {
    private static final String PREFS = "device_identifiers";
    private static final String KEY_UNIQUE_ID = "unique_id";

    private DeviceIdentifiers() {
    }

    /**
     * Synchronized so that two first calls in this process can't each create and store a different
     * id.
     */
    public static synchronized String getUniqueId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_UNIQUE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes in the background, but the id is returned from memory, so the caller
            // already has the stored value.
            prefs.edit().putString(KEY_UNIQUE_ID, id).apply();
        }
        return id;
    }

    public static String getTid() {
        return UUID.randomUUID().toString();
    }
}
