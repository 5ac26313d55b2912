/*
 * Reads two things from an intent for the main activity: a news-list source extra, which is
 * recorded, and an http or https data link, which is opened in the in-app browser.
 */
package app.support;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.example.benchmark.ui.browser.WebBrowserActivity;
import com.example.benchmark.ui.home.activity.ActivityMain;

/**
 * What an intent brings into the main screen besides its tab: a web link (opened in the app's
 * browser) and the source of a news-list opening (recorded for analytics).
 */
public final class DeepLinkHandler {
    private DeepLinkHandler() {
    }

    public static void handle(Activity activity, Intent intent) {
        // The value is -1 when the extra is absent, and any non-negative source is passed to
        // AlarmScheduler.record.
        int source = intent.getIntExtra(ActivityMain.EXTRA_OPEN_NEWS_LIST_SOURCE, -1);
        if (source >= 0) {
            AlarmScheduler.record(activity, 3, source);
        }
        Uri uri = intent.getData();
        // Only http and https links open here. Other schemes, and a null data, are left on the
        // intent unchanged.
        if (uri != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
            // Handled once: the intent stays the activity's own across recreation
            intent.setData(null);
            WebBrowserActivity.open(activity, uri.toString(), "");
        }
    }
}
