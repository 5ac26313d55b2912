/*
 * Hosts a ranking page in a WebView and bridges it to native screens. onAttach stores the host
 * callback and the view model, onCreateView wires the views, and onActivityCreated resolves the
 * URL and calls loadData. loadData fetches ranking data into newData and only then loads the page,
 * which reads newData back through the "ranking" JavaScript interface. The page can also open
 * details, compare and browser screens, show toasts or restart a test through that interface.
 * Pull-to-refresh, the reload button and night-mode changes act on the already loaded page.
 */
package com.example.benchmark.ui.rank.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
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

import app.support.AppVersionUtil;
import app.support.BaseFragment;
import app.support.AlarmScheduler;
import app.support.RankingFragment;
import app.support.Logger;
import androidx.lifecycle.ViewModelProvider;
import app.support.NetInfoUtil;
import androidx.annotation.NonNull;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.support.WebViewErrorUtil;
import app.support.RankViewModel;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import app.support.ResultListener;
import app.support.ConfigManager;
import app.support.ThemeUtil;
import app.support.ToastHelper;
import app.support.ViewFinder;

public class FragmentRankDefault extends BaseFragment implements View.OnClickListener {
    /**
     * Also returned as the screen title and used as the log tag.
     */
    public static final String TAG = FragmentRankDefault.class.getSimpleName();
    /**
     * Argument keys read in onActivityCreated; both are optional.
     */
    public static final String EXTRA_URL_KEY = "EXTRA_URL";
    public static final String KEY_POSITION_KEY = "KEY_POSITION";
    /**
     * Defaults to 0 and offsets the recorded event in gocomments, so position 2 records 103.
     */
    public int position;
    public String url;
    public WebView webView;
    public PtrFrameLayout refreshLayout;
    public LinearLayout loadingLayout;
    public LinearLayout loadFailLayout;
    public Button reloadButton;
    public RankViewModel viewModel;
    public RankingFragment.RankingListener callback;

    /**
     * Stays empty until loadRanking answers, and is reset to empty on "[]", "{}", cancel or error.
     */
    public String newData = "";

    /**
     * Its annotated methods are called by page script on a WebView background thread, so any work
     * that touches UI is posted through listener.runOnUiThread.
     */
    public class WebInterface {
        /**
         * The listener passed in initWebView, used to start activities.
         */
        public Context context;

        public WebInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public String getNewdata() {
            // The page is first loaded only after loadData has set this field, so the first read
            // already sees the fetched value.
            Logger.debug(TAG, "getNewdata " + newData);
            return newData;
        }

        @JavascriptInterface
        public String getMydata() {
            // The device JSON is rebuilt on every call rather than cached.
            String device = viewModel.buildDeviceJson(context);
            Logger.debug(TAG, "getMydata " + device);
            return device;
        }

        @JavascriptInterface
        public int  themeModeCallNative() {
            return ThemeUtil.getThemeMode(listener);
        }
        @JavascriptInterface
        public void callBackMy() {
            listener.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startActivity(ActivityTestResultDetails.createIntent(context));
                }
            });
        }

        @JavascriptInterface
        public void gocomments(final String name, final String avgScore, final String buId, final String
                modelId, final String model, final String brand, final String device, final String memory,
                               final String storage) {
            listener.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Nothing opens or is recorded while isBlocked is true; a
                        // NumberFormatException thrown here is logged instead of escaping the UI
                        // thread.
                        if (!AppVersionUtil.isBlocked(context)) {
                            context.startActivity(ActivityDeviceInfo.createIntent(
                                    context, brand, model, buId, modelId, avgScore, name, device, memory, storage));
                            AlarmScheduler.record(listener, position + 101);
                        }
                    } catch (NumberFormatException e) {
                        Logger.error(TAG, "gocomments ", e);
                    }
                }
            });
        }

        @JavascriptInterface
        public void startTest() {
            listener.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The callback is null if the host does not implement RankingListener or after
                    // onDetach, and the request is then dropped.
                    if (null != callback) {
                        callback.onRestartTestFromHome();
                    }
                }
            });
        }

        @JavascriptInterface
        public void showToast(final String msg) {
            listener.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.show(listener, msg);
                }
            });
        }

        @JavascriptInterface
        public void skipExternal(String url, String name) {
            // This call is not posted to the UI thread; the URL is passed both as the first and
            // the last argument.
            WebBrowserActivity.open(context, url, name, "", "", url);
        }

        @JavascriptInterface
        public void callBackCmp(final String data) {
            Logger.debug(TAG, "pk " + data);
            listener.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Without a stored result, the user sees a prompt and is sent home with event
                    // 202 recorded, and the compare screen never opens; the return keeps the code
                    // below from running.
                    if (!ConfigManager.getInstance(listener).hasResult(listener)) {
                        ToastHelper.show(listener, R.string.prompt_rank);

                        if (null != callback) {
                            callback.onBackToHome();
                            AlarmScheduler.record(listener, 202);
                        }
                        return;
                    }
                    DeviceScoreDetails deviceScores = new DeviceScoreDetails();
                    // The compare data comes only from the string the page sends.
                    deviceScores.parseJson2(data);
                    context.startActivity(ActivityCompare.createIntent(context, deviceScores));
                    AlarmScheduler.record(listener, 201);
                }
            });
        }
    }

    public class RankWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // refreshComplete is called only when a pull started this load, so the header
            // collapses; a plain load skips it.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.refreshComplete();
            }

            // The fail view is left as onReceivedError set it.
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Each new load clears a previous failure view and shows the spinner.
            loadFailLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // The spinner is hidden later by onPageFinished or by progress reaching 99.
            loadFailLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // While offline, returning true swallows the navigation and nothing happens. Otherwise
            // the link opens in WebBrowserActivity and this WebView stays on the ranking page.
            // False, letting this WebView load the URL itself, is returned only when opening the
            // browser throws.
            try {
                if (!NetInfoUtil.isNetworkConnected(view.getContext())) {
                    return true;
                }
            } catch (Exception e) {
                Logger.warn(TAG, url, e);
            }
            try {
                WebBrowserActivity.open(view.getContext(), url, "");
                return true;
            } catch (Exception e) {
                Logger.warn(TAG, url, e);
            }
            return false;
        }
    }

    public class RankChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Hides the spinner once progress reaches 99, which can happen before onPageFinished.
            if (newProgress >= 99) {
                loadingLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // WebViewErrorUtil decides from the page title whether to show the failure view.
            WebViewErrorUtil.showIfErrorTitle(loadFailLayout, title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
            // An empty alert falls back to default handling; any other message becomes a toast.
            if (TextUtils.isEmpty(message)) {
                return super.onJsAlert(view, url, message, result);
            }

            listener.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.show(listener, message);
                }
            });
            // Confirming the result ends the page's alert call without a dialog, and returning
            // true marks it as handled.
            result.confirm();
            return true;
        }
    }

    private void initRefresh(View view) {
        refreshLayout = (PtrFrameLayout) ViewFinder.find(view, R.id.ranking_ptr);
        // Keeps sideways swipes from starting a pull.
        refreshLayout.disableWhenHorizontalMove(true);
        PtrClassicDefaultHeader headerView = new PtrClassicDefaultHeader(context);

        // The header is both the header view and a UI handler, so it follows the pull state.
        refreshLayout.setHeaderView(headerView);
        refreshLayout.addPtrUIHandler(headerView);

        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull reloads only the URL, so the page still reads the newData from the last
                // loadData.
                loadPageUrl();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View v1, View v2) {
                // A pull is allowed only when the content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, v1, v2);
            }
        });
    }

    private void initWebView(View view) {
        loadingLayout = (LinearLayout) ViewFinder.find(view, com.base.infoc.R.id.data_loading);
        loadFailLayout = (LinearLayout) ViewFinder.find(view, com.base.infoc.R.id.data_load_fail);
        reloadButton = (Button) ViewFinder.find(view, com.base.infoc.R.id.data_load_fail_reload);
        reloadButton.setOnClickListener(this);
        webView = (WebView) ViewFinder.find(view, R.id.ranking_wv);

        // A color of 0 makes the WebView background transparent.
        webView.setBackgroundColor(0);

        // 支持内容重新布局
        webView.getSettings().setLoadWithOverviewMode(true);
        // 自适应屏幕
        webView.getSettings().setUseWideViewPort(true);
        // 禁止缩放
        webView.getSettings().setSupportZoom(false);
        // 不改变页面大小（跟字体大小设置相关）
        webView.getSettings().setTextZoom(100);
        // 不显示缩放工具
        webView.getSettings().setBuiltInZoomControls(false);
        // 设置可以执行JS语句
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // 排版适应屏幕
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // On Wi-Fi the page is always fetched fresh; otherwise cached content is used while valid.
        if (NetInfoUtil.isWifiConnected(context)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setLongClickable(false);
        // Consuming every long press stops the WebView's selection and context menu.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        webView.setWebViewClient(new RankWebViewClient());
        webView.setWebChromeClient(new RankChromeClient());
        // Page script reaches these methods through the global name "ranking".
        webView.addJavascriptInterface(new WebInterface(listener), "ranking");
    }

    private void loadPageUrl() {
        // Does nothing without a WebView or with an empty URL.
        if (null != webView) {
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        }
    }

    private void loadData() {
        viewModel.loadRanking(context, new ResultListener<String>() {
            @Override
            public void onSuccess(String result) {
                // An empty JSON array or object is stored as an empty string, so the page sees the
                // same value as when there is no data.
                if ("[]".equals(result) || "{}".equals(result)) {
                    newData = "";
                } else {
                    newData = result;
                }
                loadPageUrl();
            }

            @Override
            public void onCancel() {
                // Cancel and error still load the page, with empty data, so the user is not left
                // on the spinner.
                newData = "";
                loadPageUrl();
            }

            @Override
            public void onError(Throwable error) {
                newData = "";
                loadPageUrl();
            }
        });
    }

    public static FragmentRankDefault newInstance(Bundle args) {
        // Expects args with EXTRA_URL and KEY_POSITION, or neither.
        FragmentRankDefault fragment = new FragmentRankDefault();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getScreenTitle() {
        return TAG;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view model's index URL is the default, and the argument replaces it when present.
        url = RankViewModel.getIndexUrl(context);
        Bundle args = getArguments();
        if (null != args) {
            url = args.getString(EXTRA_URL_KEY, url);
            position = args.getInt(KEY_POSITION_KEY, 0);
        }

        // Runs after the URL is resolved, because its callbacks call loadPageUrl.
        loadData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof RankingFragment.RankingListener) {
            callback = (RankingFragment.RankingListener) context;
        }

        // The view model is scoped to this fragment.
        viewModel = new ViewModelProvider(this).get(RankViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated once and reused, while the WebView and refresh wiring below run on
        // every call.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_ranking_default, null);
        }

        initWebView(rootView);
        initRefresh(rootView);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Later bridge calls then skip the host callback.
        callback = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.base.infoc.R.id.data_load_fail_reload) {
            // Reloads only the page URL; ranking data is not fetched again.
            loadPageUrl();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only the night bits are kept. Night sends 2 and day sends 1 to the page's
        // themeModeCallJs, and an undefined mode sends nothing.
        int flag = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (flag) {
            case Configuration.UI_MODE_NIGHT_YES:
                webView.loadUrl("javascript:themeModeCallJs(2)");
                break;

            case Configuration.UI_MODE_NIGHT_NO:
                webView.loadUrl("javascript:themeModeCallJs(1)");
                break;
        }
    }
}
