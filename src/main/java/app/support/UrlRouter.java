/*
 * Builds and fires the intents that hand work to other apps: installing an APK through the file
 * provider, opening a store page, and opening links. It also lists the folders a downloaded APK is
 * searched in, and starts a new-version download. Every intent except the in-app browser goes
 * through start, which returns false instead of throwing when no activity can take the intent.
 */
package app.support;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens what the app hands to other apps: an APK to install, an app's page in the store; and names the folders
 * where a downloaded APK may lie.
 */
public class UrlRouter {
    public static final String APK_TYPE = "application/vnd.android.package-archive";

    /** Hands the APK to the system installer, through the app's file provider. */
    public static void installFromFile(Context context, File apk) {
        // The content URI comes from the file provider registered under the authority that
        // AuthorityUtil derives. The APK must lie in a folder that this provider shares, otherwise
        // getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, AuthorityUtil.getAuthority(context, FileProvider.class.getName(), ""), apk);
        // The read grant lets the installer open the content URI. NEW_TASK is needed because the
        // context may not be an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, APK_TYPE)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        start(context, intent);
    }

    /** Opens packageName's page in the store app; false when no store app takes it. */
    public static boolean openStore(Context context, String packageName) {
        // The market scheme is resolved by whichever installed store app claims it, and start
        // reports false when none does.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return start(context, intent);
    }

    /** The folders a downloaded APK may be in: the app's download folders and the shared Download folder. */
    public static List<String> getSearchPaths(Context context) {
        // The search order is the app's external files folder, then its internal files folder,
        // then the shared Download folder. The external folder is skipped when getExternalFilesDir
        // returns null, which happens while external storage is unavailable.
        List<String> paths = new ArrayList<>();
        File external = context.getExternalFilesDir(null);
        if (external != null) {
            paths.add(external.getAbsolutePath());
        }
        paths.add(context.getFilesDir().getAbsolutePath());
        paths.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
        return paths;
    }

    private static boolean start(Context context, Intent intent) {
        // Checking resolveActivity first returns false without an exception when nothing can
        // handle the intent. The catch below still covers the case where the handler disappears
        // between the check and the start.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Opens a web page in the app's browser (title, share button), any other address in the app that takes it. */
    public static boolean openUrl(Context context, String url, String title, boolean share) {
        // Only http and https addresses open the in-app browser, and that branch always reports
        // true. Other schemes, such as market: or tel:, go through start and can report false.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            com.example.benchmark.ui.browser.WebBrowserActivity.open(context, url, title, share);
            return true;
        }
        return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Downloads the app's new version (DownloadsService), named after the build's channel; a tap again within a day
     * (clickedRecently) goes on with it without showing it anew.
     */
    public static void startDownload(Context context, int channelId, String url, boolean clickedRecently) {
        com.example.utils.downloader.DownloadInfos info = new com.example.utils.downloader.DownloadInfos();
        info.setUrl(url);
        // The file name comes from the package name and the channel, for example channel 5 gives
        // "<package>_5.apk", so builds from different channels never share a file.
        info.setFileName(context.getPackageName() + "_" + channelId + ".apk");
        info.setHidden(clickedRecently);
        com.example.utils.downloader.DownloadsService.startDownload(context, info);
    }
}
