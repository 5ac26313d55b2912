/*
 * Wraps one SharedPreferences file, chosen by a suffix on the package name, and offers typed reads
 * and writes on it. Each single put opens its own editor and applies it. That returns at once and
 * writes to disk in the background. For several keys, callers take edit(), make their changes,
 * then hand the editor to commit(). It writes synchronously and returns whether the write
 * succeeded. A new wrapper is built on every getInstance call.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences files. getInstance(context) is the default preferences file;
 * getInstance(context, "_User") is the file named package name + "_User".
 */
public final class PreferenceStore {
    /**
     * Appended to the package name, this gives the file name the framework uses for the default
     * preferences.
     */
    private static final String DEFAULT_SUFFIX = "_preferences";

    private final SharedPreferences prefs;

    private PreferenceStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static PreferenceStore getInstance(Context context) {
        return getInstance(context, DEFAULT_SUFFIX);
    }

    public static PreferenceStore getInstance(Context context, String suffix) {
        // The framework keeps one SharedPreferences per file name, so wrappers share their data.
        return new PreferenceStore(context.getSharedPreferences(context.getPackageName() + suffix, Context.MODE_PRIVATE));
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() updates the in-memory copy right away, so a read after it sees the new value
        // before the disk write ends.
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /** For several changes written at once with commit(editor). */
    public SharedPreferences.Editor edit() {
        return prefs.edit();
    }

    public boolean commit(SharedPreferences.Editor editor) {
        return editor.commit();
    }
}
