/*
 * Sends the user to an app store search through a market: URI, with the name URL-encoded so spaces
 * and symbols stay inside the query.
 */
package app.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app store's search for an app name, where the official app of a maker can be found.
 */
public final class AppLauncher {
    private AppLauncher() {
    }

    /** newTask: the store opens in its own task. Nothing opens when no store is installed. */
    public static void launch(Context context, String name, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(name)));
        // A caller that is not an activity, such as an application context, needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Checking for a handler first avoids ActivityNotFoundException when no app takes market:
        // links.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}
