/*
 * Handles a tap on an ad button: it stops when there is no network or no ad record in the view's
 * tag, records the click, then opens the app if installed, pauses a running download, or opens the
 * ad link in the in-app browser.
 */
package app.support;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import club.antutu.benchmark.R;

import com.example.benchmark.ui.browser.WebBrowserActivity;
import com.example.benchmark.ui.device.model.DevAdv;
import com.example.utils.downloader.DownloadsService;

public class AdClickHandler {
    public static final String TAG = "jb0";

    public static void handleAdClick(View view) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        // The tapped view must be a Button, since its label is compared later to tell whether a
        // download is running.
        Button buttonBottomBanner = (Button) view;
        if (!NetInfoUtil.isNetworkConnected(view.getContext())) {
            ToastHelper.show(context, R.string.prompt_net);
            return;
        }
        DevAdv devAdv = null;
        try {
            devAdv = (DevAdv) view.getTag();
        } catch (Exception e) {
            Logger.error(TAG, "adDeal ", e);
        }
        if (devAdv == null) {
            return;
        }
        AlarmScheduler.record(context, 1, devAdv.getPackageName());
        if (AppPackageUtil.isAppInstalled(context, devAdv.getPackageName())) {
            AppPackageUtil.openApp(context, devAdv.getPackageName());
        } else if (context.getString(R.string.downloading_status).equals(buttonBottomBanner.getText().toString())) {
            if (devAdv.getAppUrl().startsWith("http://appdownloadwithtitle2.")) {
                // Strips the prefix, then drops everything up to and including the next dot and
                // puts the scheme back, so a remaining host of "a.b.c" becomes "b.c".
                String tempUrl = devAdv.getAppUrl().replace("appdownloadwithtitle2.", "");
                int i = tempUrl.indexOf(".");
                if (i > 0) {
                    tempUrl = "http://" + tempUrl.substring(i + 1);
                }
                DownloadsService.pauseDownload(context, tempUrl);
            } else if (devAdv.getAppUrl().endsWith(".apk")) {
                DownloadsService.pauseDownload(context, devAdv.getAppUrl());
                buttonBottomBanner.setText(context.getString(R.string.continue_status));
            } else {
                WebBrowserActivity.open(context, devAdv.getAppUrl(), "", false);
            }
        } else {
            WebBrowserActivity.open(context, devAdv.getAppUrl(), "", false);
        }
    }
}
