/*
 * Hosts a server-rendered comments page for one device inside a WebView and connects it to native
 * code. The fragment arguments supply the page URL and the device identifiers; these build a
 * CommentsRepository, which the page then uses for posting, liking and paging through the
 * "comments" JavaScript bridge. The page loads when the activity is created, on pull-to-refresh
 * and from the reload button. The WebView and Chrome clients switch the loading, failure and
 * refresh views and send every link to a separate browser activity. The tag screens report back
 * through request codes 350 and 351, after which the page is asked to reload its hot tags.
 */
package com.example.benchmark.ui.device.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import club.antutu.benchmark.R;

import app.support.AccountManager;
import app.support.AlarmScheduler;
import app.support.BaseFragment;
import app.support.CommentsRepository;
import app.support.Logger;
import app.support.NetInfoUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.support.PreferenceStore;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import app.support.ThemeUtil;
import app.support.ToastHelper;
import app.support.ViewFinder;
import app.support.WebResourceInterceptor;
import app.support.WebViewErrorUtil;

import com.example.benchmark.ui.browser.WebBrowserActivity;
import com.example.benchmark.ui.device.activity.ActivityDeviceTags;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Declares View.OnClickListener only for the reload button on the failure view; onClick ignores
 * every other view id.
 */
public class FragmentDeviceComments extends BaseFragment implements View.OnClickListener {

    /**
     * newInstance callers store the page URL under this key; onCreate also reads the extra_bu_id,
     * extra_model_id, extra_brand, extra_model, extra_device and extra_is_my keys.
     */
    public static final String EXTRA_URL_KEY = "EXTRA_URL";
    public static final String TAG = FragmentDeviceComments.class.getSimpleName();
    public WebView webView;
    public LinearLayout loadingView;
    public LinearLayout loadFailView;
    public Button reloadButton;
    /**
     * These identifiers come from the arguments in onCreate and go unchanged to the repository and
     * to both tag-activity intents; without arguments they stay null.
     */
    public String buId;
    public String modelId;
    public String brand;
    public String model;
    public String device;
    /**
     * Selects which AlarmScheduler code the bridge records, so one action logs different codes in
     * the user's own comments and in everyone's.
     */
    public boolean isMyComments;
    public PtrFrameLayout ptrLayout;
    public CommentsRepository commentsData;
    /**
     * Starts empty but is replaced by whatever the arguments hold, which may be null; loadComments
     * uses TextUtils.isEmpty, so both cases are treated as having no URL.
     */
    public String url = "";

    /**
     * 下拉刷新
     */
    private void initPtrLayout(View view) {
        ptrLayout = (PtrFrameLayout) ViewFinder.find(view, R.id.phone_evaluate_ptr);
        // Stops the pull gesture from taking horizontal swipes meant for the page content.
        ptrLayout.disableWhenHorizontalMove(true);
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(this.context);
        this.ptrLayout.setHeaderView(header);
        this.ptrLayout.addPtrUIHandler(header);
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a refresh only when the content is scrolled to its top, so a downward
                // drag in the middle of the page scrolls instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // The refresh indicator stays until onPageFinished or the offline branch of
                // loadComments calls refreshComplete.
                loadComments();
            }
        });
    }

    /**
     * Binds the status views and configures the WebView; it has to run before loadComments, which
     * uses loadingView and loadFailView without a null check.
     */
    @SuppressLint("JavascriptInterface")
    private void initWebView(View view) {
        loadingView = (LinearLayout) ViewFinder.find(view, com.base.infoc.R.id.data_loading);
        loadFailView = (LinearLayout) ViewFinder.find(view, com.base.infoc.R.id.data_load_fail);
        reloadButton = (Button) ViewFinder.find(view, com.base.infoc.R.id.data_load_fail_reload);
        reloadButton.setOnClickListener(this);
        webView = (WebView) ViewFinder.find(view, R.id.phone_evaluate_wv);
        webView.setBackgroundResource(R.color.colorBackground);
        // Starts with software rendering; CommentWebViewClient.onPageFinished changes to a
        // hardware layer once the first page is done.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Over Wi-Fi the cache is skipped so each load gets fresh comments; on other connections
        // cached copies may be used.
        if (NetInfoUtil.isWifiConnected(this.context)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new CommentWebViewClient());
        webView.setWebChromeClient(new CommentChromeClient());
        // Exposes WebInterface to page script as the global object "comments", and passes the host
        // listener as its context.
        webView.addJavascriptInterface(new WebInterface(this.listener), "comments");
    }

    /**
     * With no network it shows the failure view and ends any refresh. With a view and a URL it
     * starts the load and returns, leaving the refresh to onPageFinished. With an empty or null
     * URL it only ends the refresh.
     */
    private void loadComments() {
        if (!NetInfoUtil.isNetworkConnected(this.context)) {
            loadingView.setVisibility(View.GONE);
            loadFailView.setVisibility(View.VISIBLE);
        } else if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            return;
        }
        if (ptrLayout.isRefreshing()) {
            ptrLayout.refreshComplete();
        }
    }

    /**
     * Sets the bundle as the fragment arguments so onCreate can read the URL and device keys from
     * it.
     */
    public static FragmentDeviceComments newInstance(Bundle args) {
        FragmentDeviceComments fragmentDeviceComments = new FragmentDeviceComments();
        fragmentDeviceComments.setArguments(args);
        return fragmentDeviceComments;
    }

    @Override
    public String getScreenTitle() {
        return TAG;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads from here and not from onCreateView, so both initWebView and initPtrLayout have
        // already run and every view the load touches exists.
        loadComments();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 350 (tag list) and 351 (tag add) do the same thing: they call the page's
        // loadhottags function so changes made in the tag screen show up.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 350 && webView != null) {
                webView.loadUrl("javascript:loadhottags()");
            }
            if (requestCode == 351 && webView != null) {
                webView.loadUrl("javascript:loadhottags()");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString(EXTRA_URL_KEY);
            buId = getArguments().getString("extra_bu_id");
            modelId = getArguments().getString("extra_model_id");
            brand = getArguments().getString("extra_brand");
            model = getArguments().getString("extra_model");
            device = getArguments().getString("extra_device");
            isMyComments = getArguments().getBoolean("extra_is_my", false);
        }
        // Built even when there are no arguments, in which case every identifier passed is null.
        commentsData = new CommentsRepository(this.context, buId, modelId, brand, model, device);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_evaluate, container, false);
        // The WebView is set up before the pull layout because the refresh handler calls
        // loadComments, which drives the WebView.
        initWebView(view);
        initPtrLayout(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls the repository's initParams once the fragment itself is being destroyed.
        commentsData.initParams();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.base.infoc.R.id.data_load_fail_reload) {
            loadComments();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Masks uiMode down to its night bits and tells the page 2 for night and 1 for day; an
        // undefined night mode sends nothing.
        switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                webView.loadUrl("javascript:themeModeCallJs(2)");
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                webView.loadUrl("javascript:themeModeCallJs(1)");
                break;
        }
    }

    public class WebInterface {
        public Context context;

        public WebInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void cclick(int clickCount) {
            AlarmScheduler.record(this.context, clickCount);
        }

        /**
         * Returns true at once for a signed-in user. Otherwise it queues the login screen on the
         * UI thread and returns false before login finishes, so the page has to call again
         * afterwards.
         */
        @JavascriptInterface
        public boolean checktoken() {
            if (AccountManager.getInstance().isLoggedIn()) {
                return true;
            }
            listener.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AccountManager.getInstance().startLogin(listener, 3);
                }
            });
            return false;
        }

        /**
         * Records code 9 in the user's own comments and 4 elsewhere, then returns whatever string
         * the repository's clickCommentsPraise gives for the URL.
         */
        @JavascriptInterface
        public String getcommentzangpv(String urlIn) {
            if (isMyComments) {
                AlarmScheduler.record(this.context, 9);
            } else {
                AlarmScheduler.record(this.context, 4);
            }
            return commentsData.clickCommentsPraise(urlIn);
        }

        /**
         * Passes the URL the page supplies straight to the repository and hands back its result
         * for the next batch of comments.
         */
        @JavascriptInterface
        public String getnextgpv(String urlIn) {
            return commentsData.getCommentsNext(urlIn);
        }

        /**
         * Records code 8 for own comments and 3 otherwise, then sends the reply text for the given
         * comment id through the repository.
         */
        @JavascriptInterface
        public String getreplygpv(String id, String comment) {
            if (isMyComments) {
                AlarmScheduler.record(this.context, 8);
            } else {
                AlarmScheduler.record(this.context, 3);
            }
            return commentsData.sendCommentReply(id, comment);
        }

        /**
         * Lets page script get the repository's signed form of a URL before making its own
         * request.
         */
        @JavascriptInterface
        public String gets(String url) {
            return commentsData.buildSignedUrl(url);
        }

        /**
         * Always records code 7, whichever comments are shown, before the rating levels and text
         * go to the repository.
         */
        @JavascriptInterface
        public String getsendgpv(String levels, String comment) {
            AlarmScheduler.record(this.context, 7);
            return commentsData.sendCommentLevel(levels, comment);
        }

        /**
         * The tag URL is prefix followed by the repository's getTagsNext(taginput), so with prefix
         * "a" and a result "b" the activity receives "ab". It starts with request code 350, which
         * onActivityResult handles.
         */
        @JavascriptInterface
        public void gettaglist(final String prefix, final String taginput) {
            listener.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startActivityForResult(ActivityDeviceTags.createTagsIntent(WebInterface.this.context, isMyComments,
                            prefix + commentsData.getTagsNext(taginput), taginput,
                            buId, modelId, brand, model, device),
                            350);
                    if (isMyComments) {
                        AlarmScheduler.record(WebInterface.this.context, 3);
                    } else {
                        AlarmScheduler.record(WebInterface.this.context, 1);
                    }
                }
            });
        }

        /**
         * Flips a per-tag flag in the "_PhoneTag" store: a stored true records 13 and saves false,
         * while false or no entry records 12 and saves true. An empty or null tag leaves the store
         * alone but still reaches clickTagsPraise.
         */
        @JavascriptInterface
        public String gettagszangpv(String tag) {
            if (!TextUtils.isEmpty(tag)) {
                PreferenceStore tagPrefs = PreferenceStore.getInstance(this.context, "_PhoneTag");
                if (tagPrefs.getBoolean(tag, false)) {
                    AlarmScheduler.record(this.context, 13);
                    tagPrefs.putBoolean(tag, false);
                } else {
                    AlarmScheduler.record(this.context, 12);
                    tagPrefs.putBoolean(tag, true);
                }
            }
            return commentsData.clickTagsPraise(tag);
        }

        @JavascriptInterface
        public void gotologin() {
            listener.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AccountManager.getInstance().startLogin(listener, 3);
                }
            });
        }

        @JavascriptInterface
        public void showToast(String toast) {
            final String message = toast;
            listener.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.show(listener, message);
                }
            });
        }

        /**
         * Returns ThemeUtil's mode for the host so the page can pick its theme on load; later
         * changes arrive through onConfigurationChanged.
         */
        @JavascriptInterface
        public int themeModeCallNative() {
            return ThemeUtil.getThemeMode(listener);
        }

        /**
         * Starts the tag-add screen with request code 351, so a successful result makes the page
         * reload its hot tags.
         */
        @JavascriptInterface
        public void totagadd(final String taginput) {
            listener.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startActivityForResult(ActivityDeviceTags.createAddIntent(WebInterface.this.context, taginput, buId, modelId, brand, model, device), 351);
                    AlarmScheduler.record(WebInterface.this.context, 4);
                }
            });
        }

    }

    public class CommentWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Changes to hardware rendering only after the first load finishes; the loading view
            // is hidden here and any pending pull-to-refresh is ended.
            FragmentDeviceComments.this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            loadingView.setVisibility(View.GONE);
            if (ptrLayout.isRefreshing()) {
                ptrLayout.refreshComplete();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new load clears an earlier failure view before the loading view is shown.
            loadFailView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            loadFailView.setVisibility(View.VISIBLE);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Every resource request goes through WebResourceInterceptor; a null return lets the
            // WebView fetch the resource itself.
            return WebResourceInterceptor.intercept(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            Logger.info(TAG, url);
            if (!TextUtils.isEmpty(url)) {
                WebBrowserActivity.open(FragmentDeviceComments.this.context, url, "");
            }
            return true;
        }

        /**
         * On API 23 and above the failure view is not forced visible here; the error description
         * goes to WebViewErrorUtil.showIfErrorTitle with the view instead.
         */
        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (error != null) {
                WebViewErrorUtil.showIfErrorTitle(loadFailView, String.valueOf(error.getDescription()));
            }
        }
    }

    public class CommentChromeClient extends WebChromeClient {

        /**
         * Turns a non-empty alert into a toast and confirms the JsResult, so the script continues
         * without a dialog. Returning true marks the alert as handled, and an empty message falls
         * through to the default handling.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
            if (TextUtils.isEmpty(message)) {
                return super.onJsAlert(view, url, message, result);
            }
            FragmentDeviceComments.this.listener.runOnUiThread(new Runnable() {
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
            // Hides the loading view at full progress as well, since progress can reach 100 before
            // onPageFinished is called.
            if (newProgress >= 100) {
                loadingView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Every received page title goes with the failure view to
            // WebViewErrorUtil.showIfErrorTitle, in the same way as the API 23 error callback.
            WebViewErrorUtil.showIfErrorTitle(loadFailView, title);
        }
    }
}
