/*
 * Shows one ranking list as a web page inside a pull-to-refresh container and links that page to
 * native screens. Arguments give the page address and a list position, and onCreate appends the
 * view model's query string to the address once. loadUrl then fetches it when the activity is
 * created, on a pull-down and from the reload button. The two client classes drive the loading and
 * failure overlays, end the refresh animation and send followed links to a separate browser
 * screen. The page calls back through WebInterface, which posts its UI work to the listener's UI
 * thread.
 */
package com.example.benchmark.ui.rank.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import club.antutu.benchmark.R;

import com.example.benchmark.ui.browser.WebBrowserActivity;
import com.example.benchmark.ui.device.activity.ActivityDeviceInfo;
import com.example.benchmark.ui.rank.activity.ActivityCompare;
import com.example.benchmark.ui.rank.model.DeviceScoreDetails;
import com.example.benchmark.ui.test.activity.ActivityTestResultDetails;

import in.srain.cube.views.ptr.PtrFrameLayout;

import app.support.AlarmScheduler;
import app.support.AppVersionUtil;
import app.support.BaseFragment;
import app.support.ConfigManager;
import app.support.Logger;
import app.support.NetInfoUtil;
import app.support.RankingFragment;
import app.support.RankViewModel;
import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import app.support.ThemeUtil;
import app.support.ToastHelper;
import app.support.ViewFinder;
import app.support.WebViewErrorUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrHandler;
import androidx.lifecycle.ViewModelProvider;

public class FragmentRankDetail extends BaseFragment implements View.OnClickListener {
    public static final String TAG = FragmentRankDetail.class.getSimpleName();
    /**
     * Set only when the attached context implements RankingListener and null otherwise, which is
     * why callBackCmp and startTest check it before use.
     */
    public RankingFragment.RankingListener callback;

    // 列表地址
    public String url;
    /**
     * Read from KEY_POSITION, or 0 when it is missing. gocomments adds 101 to it for the recorded
     * code, so position 2 records 103.
     */
    public int position;

    // WebView
    public PtrFrameLayout ptrLayout;
    public WebView webView;
    public LinearLayout loadingView;
    public LinearLayout loadFailView;
    public Button reloadButton;

    public RankViewModel viewModel;

    @Override
    public String getScreenTitle() {
        return TAG;
    }

    /**
     * Looks for EXTRA_URL and KEY_POSITION in args. Both are optional, but a missing or empty
     * address makes every later load do nothing.
     */
    public static FragmentRankDetail newInstance(Bundle args) {
        FragmentRankDetail fragment = new FragmentRankDetail();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits until this point because loadUrl uses loadFailView, ptrLayout and webView,
        // which exist only after onCreateView.
        loadUrl();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RankingFragment.RankingListener) {
            callback = (RankingFragment.RankingListener) context;
        }
        // The view model is created here and not in onCreate because onAttach runs first and
        // onCreate already needs it to build the query string.
        viewModel = new ViewModelProvider(this).get(RankViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            url = data.getString("EXTRA_URL", "");
            position = data.getInt("KEY_POSITION", 0);
            // An empty address is left empty, so no query string is added and loadUrl later skips
            // loading.
            if (!TextUtils.isEmpty(url)) {
                url = url + viewModel.buildQueryString(context);
                Logger.debug(TAG, url);
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ranking_detail, null);
        initWebView(view);
        initRefresh(view);
        return view;
    }

    private void initRefresh(View view) {
        ptrLayout = (PtrFrameLayout) ViewFinder.find(view, R.id.ranking_ptr);
        // Horizontal drags don't start a refresh, so sideways swipes on the page aren't taken as
        // pull-downs.
        ptrLayout.disableWhenHorizontalMove(true);

        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(context);
        ptrLayout.setHeaderView(header);
        ptrLayout.addPtrUIHandler(header);
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull-down reloads the same address. The animation is ended by onPageFinished,
                // or by loadUrl itself when offline.
                loadUrl();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull only starts when the web content can't scroll any further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    private void initWebView(View view) {
        loadingView = (LinearLayout) ViewFinder.find(view, com.base.infoc.R.id.data_loading);
        loadFailView = (LinearLayout) ViewFinder.find(view, com.base.infoc.R.id.data_load_fail);
        reloadButton = (Button) ViewFinder.find(view, com.base.infoc.R.id.data_load_fail_reload);
        reloadButton.setOnClickListener(this);

        webView = (WebView) ViewFinder.find(view, R.id.ranking_wv);
        // 0 is a fully transparent color, so the layout behind the WebView shows through until the
        // page paints.
        webView.setBackgroundColor(0);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(false);
        // Fixed at 100 so the system font scale doesn't resize the page text.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // On Wi-Fi the cache is bypassed so every load goes to the network. On other connections
        // the default cache rules apply.
        if (NetInfoUtil.isWifiConnected(context)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setLongClickable(false);
        // Consuming every long press stops the WebView from starting its own long-press handling,
        // such as text selection.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        webView.setWebViewClient(new RankWebViewClient());
        webView.setWebChromeClient(new RankChromeClient());
        // The page reaches WebInterface through the global object named ranking. The interface is
        // given the fragment's listener as its context, not the fragment.
        webView.addJavascriptInterface(new WebInterface(listener), "ranking");
    }

    private void loadUrl() {
        // When offline, only the fail overlay is shown and any running refresh is ended. Nothing
        // is loaded, so the reload button or another pull-down is the way to retry.
        if (!NetInfoUtil.isNetworkConnected(context)) {
            loadFailView.setVisibility(View.VISIBLE);
            if (ptrLayout.isRefreshing()) {
                ptrLayout.refreshComplete();
            }
            return;
        }

        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        // The reload button is the only view registered with this listener, so clicks from any
        // other id are ignored.
        if (v.getId() == com.base.infoc.R.id.data_load_fail_reload) {
            loadUrl();
        }
    }

    public class RankChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
            // An empty message falls back to the default dialog. Otherwise the text is shown as a
            // toast on the UI thread. Confirming the result lets the page's alert call return, and
            // returning true suppresses the dialog.
            if (TextUtils.isEmpty(message)) {
                return super.onJsAlert(view, url, message, result);
            }

            listener.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.show(listener, message);
                }
            });
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Only the final progress step hides the loading overlay. onPageFinished also hides
            // it, so whichever callback comes first clears it.
            if (newProgress >= 100) {
                loadingView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Every received title goes to WebViewErrorUtil along with the fail overlay, the same
            // path the newer onReceivedError uses for an error description.
            WebViewErrorUtil.showIfErrorTitle(loadFailView, title);
        }
    }

    public class RankWebViewClient extends WebViewClient {
        /**
         * From API level 23 this overload receives the error, including failures of subresources.
         * Its description goes through the same helper as page titles instead of always showing
         * the fail overlay.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (error != null) {
                WebViewErrorUtil.showIfErrorTitle(loadFailView, String.valueOf(error.getDescription()));
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The older overload shows the fail overlay outright for any error it reports.
            loadFailView.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // When offline, the navigation is swallowed and nothing opens. If the connectivity
                // check throws, the exception is logged and the link is still passed on.
                if (!NetInfoUtil.isNetworkConnected(view.getContext())) {
                    return true;
                }
            } catch (Exception ex) {
                Logger.warn(TAG, url, ex);
            }
            try {
                Logger.info(TAG + "sss::", url);
                // Every link the page follows opens in WebBrowserActivity, and returning true
                // keeps this WebView on the list. Only when opening throws does false let the
                // WebView navigate by itself.
                WebBrowserActivity.open(view.getContext(), url, "");
                return true;
            } catch (Exception e) {
                Logger.warn(TAG, url, e);
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new page clears the fail overlay and shows the loading overlay, so a reload
            // after a failure starts from a clean state.
            loadFailView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Ends the animation started by onRefreshBegin. Loads started by onActivityCreated or
            // the reload button find the layout not refreshing and skip this step.
            if (ptrLayout.isRefreshing()) {
                ptrLayout.refreshComplete();
            }
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the night bits are compared. NIGHT_NO sends 1 and NIGHT_YES sends 2 to the page's
        // themeModeCallJs, and an undefined mode sends nothing.
        switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:
                webView.loadUrl("javascript:themeModeCallJs(1)");
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                webView.loadUrl("javascript:themeModeCallJs(2)");
                break;
        }
    }

    /**
     * The WebView calls methods marked JavascriptInterface on a background thread. Methods that
     * touch views or start screens post to the listener's UI thread, while getMydata, getNewdata
     * and themeModeCallNative return their values directly to the page.
     */
    public class WebInterface {
        public Context context;

        public WebInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public String getMydata() {
            // Returns the view model's device JSON, which the page reads as a synchronous call
            // result.
            return viewModel.buildDeviceJson(context);
        }

        @JavascriptInterface
        public String getNewdata() {
            // Always hands the page an empty string.
            return "";
        }

        @JavascriptInterface
        public int themeModeCallNative() {
            return ThemeUtil.getThemeMode(listener);
        }

        @JavascriptInterface
        public void callBackMy() {
            listener.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The fragment's startActivity launches the screen, and the interface's stored
                    // context is used only to build the intent.
                    startActivity(ActivityTestResultDetails.createIntent(context));
                }
            });
        }

        @JavascriptInterface
        public void callBackCmp(final String json) {
            Logger.debug(TAG, "callBackCmp " + json);
            listener.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Without a stored test result there is nothing to compare. A toast prompts
                    // the user, and if a host callback exists it returns to home and records code
                    // 202. With a result, the page's JSON is parsed into DeviceScoreDetails, the
                    // comparison screen opens and code 201 is recorded.
                    if (!ConfigManager.getInstance(listener).hasResult(listener)) {
                        ToastHelper.show(listener, R.string.prompt_rank);
                        if (callback != null) {
                            callback.onBackToHome();
                            AlarmScheduler.record(listener, 202);
                        }
                        return;
                    }
                    DeviceScoreDetails myDeviceBean = new DeviceScoreDetails();
                    myDeviceBean.parseJson2(json);
                    context.startActivity(ActivityCompare.createIntent(context, myDeviceBean));
                    AlarmScheduler.record(listener, 201);
                }
            });
        }

        @JavascriptInterface
        public void gocomments(final String deviceName, final String cameraBack, final String cpu,
                               final String cpuNum, final String gpu, final String socmodel, final String modelNum,
                               final String buildId, final String extra) {
            // Only the first six values are logged. modelNum, buildId and extra go straight into
            // the intent.
            Logger.debug(TAG, "gocomments " + deviceName + " " + cameraBack + " " + cpu + " " + cpuNum + " " + gpu + " " + socmodel);
            listener.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // When AppVersionUtil reports blocked, nothing opens and nothing is
                        // recorded. A NumberFormatException from building or starting the intent
                        // is logged and swallowed, so a bad value from the page does not end the
                        // UI thread's work with an exception.
                        if (!AppVersionUtil.isBlocked(context)) {
                            context.startActivity(ActivityDeviceInfo.createIntent(context, deviceName,
                                    cameraBack, cpu, cpuNum, gpu, socmodel, modelNum, buildId, extra));
                            AlarmScheduler.record(listener, position + 101);
                        }
                    } catch (NumberFormatException nfe) {
                        Logger.error(TAG, "gocomments ", nfe);
                    }
                }
            });
        }

        @JavascriptInterface
        public void skipExternal(String url, String title) {
            // This call opens the browser straight away without posting to the UI thread. It
            // passes url both as the address and as the last argument.
            WebBrowserActivity.open(context, url, title, "", "", url);
        }

        @JavascriptInterface
        public void startTest() {
            listener.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Does nothing when the host doesn't implement RankingListener.
                    if (callback != null) {
                        callback.onRestartTestFromHome();
                    }
                }
            });
        }

        @JavascriptInterface
        public void showToast(final String message) {
            listener.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The message is shown exactly as given. Only onJsAlert filters out empty
                    // text.
                    ToastHelper.show(listener, message);
                }
            });
        }

    }
}
