/*
 * Writes the flag through the shared PreferenceStore under KEY_DOWNLOADING; anything reading it
 * must use that same key.
 */
package app.support;

import android.content.Context;

/** Whether the 3D plugin's download is going on, kept in preferences. */
public class DownloadStatus {
    public static final String KEY_DOWNLOADING = "plugin_downloading";

    public static void setDownloading(Context context, boolean downloading) {
        PreferenceStore.getInstance(context).putBoolean(KEY_DOWNLOADING, downloading);
    }
}
