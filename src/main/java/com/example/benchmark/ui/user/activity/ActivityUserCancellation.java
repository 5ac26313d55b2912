/*
 * Shows a fixed web page in a WebView and returns a result to whoever started this screen. The
 * page drives the flow through a JavaScript bridge named "user". Its close and success calls set
 * RESULT_CANCELED or RESULT_OK and finish the screen; ActivityUserInfo logs out on RESULT_OK. The
 * bridge also gives the page the network state, account parameters, event recording and the theme
 * mode. PageClient and ChromeClient switch the loading and failure overlays as the page loads, and
 * links to other hosts open in a separate browser screen.
 */
package com.example.benchmark.ui.user.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

import java.util.Map;

import app.support.AccountManager;
import app.support.AlarmScheduler;
import app.support.BaseActivity;
import app.support.KeyboardUtils;
import app.support.NetInfoUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.support.ThemeUtil;
import app.support.ToastHelper;
import app.support.ViewFinder;
import app.support.WebResourceInterceptor;
import app.support.WebViewErrorUtil;
import com.example.benchmark.ui.browser.WebBrowserActivity;

public class ActivityUserCancellation extends BaseActivity implements View.OnClickListener {

    public WebView webView;
    public LinearLayout failLayout;
    public LinearLayout loadingLayout;
    public Button reloadButton;
    public boolean firstLoad = true;
    /**
     * The enclosing class of an anonymous Object subclass declared here is this class. That class
     * object is used for the launch Intent and the log tag.
     */
    public static final Class ownerClass = new Object() {
    }.getClass().getEnclosingClass();
    public static final String tag = ownerClass.getSimpleName();

    public ActivityUserCancellation() {

    }

    /**
     * Bridge methods run on a WebView background thread, not the UI thread, so setResult and
     * finish are posted to the UI thread.
     */
    private void setResultCanceledAndFinish() {
        final Activity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_CANCELED);
                activity.finish();
            }
        });
    }

    private void setResultOkAndFinish() {
        final Activity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_OK);
                activity.finish();
            }
        });
    }

    public static Intent createIntent(Context context) {
        Intent result = new Intent(context, ownerClass);
        return result;
    }

    /**
     * Forwards the event code unchanged to AlarmScheduler.record.
     */
    public static void sendEvent(Context context, int event) {
        AlarmScheduler.record(context, event);
    }

    /**
     * Must run after setContentView, because every view looked up here comes from that layout.
     */
    private void initViews() {
        webView = (WebView) ViewFinder.find(this, R.id.webView);
        loadingLayout = (LinearLayout) ViewFinder.find(this, com.base.infoc.R.id.data_loading);
        failLayout = (LinearLayout) ViewFinder.find(this, com.base.infoc.R.id.data_load_fail);
        reloadButton = (Button) ViewFinder.find(this, com.base.infoc.R.id.data_load_fail_reload);
        reloadButton.setOnClickListener(this);
        // A colour of 0 makes the WebView background transparent.
        webView.setBackgroundColor(0);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//web单列显示
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//web不使用缓存
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        final WebViewClient client = new PageClient();
        webView.setWebViewClient(client);
        final WebChromeClient wc = new ChromeClient();
        webView.setWebChromeClient(wc);
        // Page scripts reach JsBridge under the name "user", for example by calling
        // user.success().
        webView.addJavascriptInterface(new JsBridge(), "user");
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //禁止复制粘贴
                return true;
            }
        });
    }

    /**
     * When offline, only the failure layout is shown and nothing is loaded. The reload button
     * calls this method again to retry.
     */
    private void loadWarningPage() {
        if (!NetInfoUtil.isNetworkConnected(this)) {
            failLayout.setVisibility(View.VISIBLE);
        } else {
            if (webView != null && !TextUtils.isEmpty("https://passport.accounts.example/wap2/warning.html")) {
                webView.loadUrl("https://passport.accounts.example/wap2/warning.html");
            }
        }
    }

    private void showLoginError() {
        final Activity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String exception = getString(R.string.user_login_exception);
                ToastHelper.show(activity, exception);
            }
        });
    }

    public class PageClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs for every finished page and hides the loading layout. onProgressChanged usually
            // does this earlier.
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every new page hides the failure layout. The loading layout appears only for the
            // first page start, so later navigations show no spinner.
            failLayout.setVisibility(View.GONE);
            if (firstLoad) {
                loadingLayout.setVisibility(View.VISIBLE);
                firstLoad = false;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This older callback shows the failure layout for any error. The newer callback below
            // leaves that choice to WebViewErrorUtil.
            failLayout.setVisibility(View.VISIBLE);
        }

        @Override
        @Nullable
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Every resource request goes through WebResourceInterceptor. A null return lets the
            // WebView fetch the resource itself.
            return WebResourceInterceptor.intercept(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL itself. Example: an http link
            // to the passport host fails the scheme test and opens in WebBrowserActivity, while
            // this page stays put.
            boolean result = true;
            Uri target = Uri.parse(url);
            if (!"https".equals(target.getScheme()) || !"passport.accounts.example".equals(target.getHost())) {
                // Pages of other sites open in the browser screen, which has no bridge.
                WebBrowserActivity.open(view.getContext(), url, "");
                return result;
            }
            Context context = view.getContext();
            // On the expected host, online loading is left to the default handling. Offline,
            // result stays true, so the navigation is dropped.
            if (NetInfoUtil.checkNetworkOrToast(context)) {
                result = super.shouldOverrideUrlLoading(view, url);
            }
            return result;
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (error != null) {
                WebViewErrorUtil.showIfErrorTitle(failLayout, String.valueOf(error.getDescription()));
            }
        }
    }

    public class ChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
            // An empty message falls back to the default alert dialog. A non-empty message becomes
            // a toast, and result.confirm() releases the page script at once, since a JsResult
            // must be confirmed or cancelled before the script can continue.
            boolean bRet = false;

            if (TextUtils.isEmpty(message)) {
                bRet = super.onJsAlert(view, url, message, result);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show(ActivityUserCancellation.this, message);
                    }
                });
                result.confirm();
                bRet = true;
            }

            return bRet;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The loading layout is hidden at 60% progress, so it does not wait for
            // onPageFinished.
            if (newProgress >= 60) {
                loadingLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The page title becomes the action bar title. actionBar comes from BaseActivity and
            // is checked for null here.
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }
    }

    private void initData() {

    }

    private static void notifyResult(Context context, int event) {
        sendEvent(context, event);
    }

    private static void cancelAndFinish(ActivityUserCancellation activity) {
        activity.setResultCanceledAndFinish();
    }

    private static void succeedAndFinish(ActivityUserCancellation activity) {
        activity.setResultOkAndFinish();
    }

    /**
     * Every method here is called from page JavaScript on a background thread. The methods that
     * finish the screen post their work to the UI thread through the helpers above.
     */
    public class JsBridge {

        @JavascriptInterface
        public void close() {
            // Records event 3, then finishes with RESULT_CANCELED.
            notifyResult(ActivityUserCancellation.this, 3);
            cancelAndFinish(ActivityUserCancellation.this);
        }

        @JavascriptInterface
        public void success() {
            // Records event 12, then finishes with RESULT_OK, which makes ActivityUserInfo log out
            // and close.
            notifyResult(ActivityUserCancellation.this, 12);
            succeedAndFinish(ActivityUserCancellation.this);
        }

        @JavascriptInterface
        public boolean checkNet() {
            // Passes the result of NetInfoUtil.checkNetworkOrToast back to the page.
            return NetInfoUtil.checkNetworkOrToast(ActivityUserCancellation.this);
        }

        @JavascriptInterface
        public String commonInfo() {
            // Builds the common parameter map, turns it into a query string, passes that through
            // decodeValue and returns the resulting string to the page.
            Map<String, Object> commonParam = AccountManager.getInstance().buildCommonParams(ActivityUserCancellation.this);
            String encodeValue = AccountManager.getInstance().toQueryString(commonParam);
            String secure  = AccountManager.getInstance().decodeValue(encodeValue);
            return secure;
        }

        @JavascriptInterface
        public String userInfo() {
            // Same steps as commonInfo, but starting from the login parameter map.
            Map<String, Object> commonParam = AccountManager.getInstance().buildLoginParams(ActivityUserCancellation.this);
            String encodeValue = AccountManager.getInstance().toQueryString(commonParam);
            return AccountManager.getInstance().decodeValue(encodeValue);
        }

        @JavascriptInterface
        public void uclick(int id) {
            // Records whatever id the page passes as an event code.
            notifyResult(ActivityUserCancellation.this, id);
        }

        @JavascriptInterface
        public int themeModeCallNative() {
            return ThemeUtil.getThemeMode(ActivityUserCancellation.this);
        }
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        // Together with the next line, this turns the action bar home icon into an up button.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public void onBackPressed() {
        final Context context = this;
        // Back first steps through the web history, but only with a network connection. Offline,
        // or with no history left, it closes the screen.
        if (webView.canGoBack()) {
            if (NetInfoUtil.checkNetworkOrToast(context)) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // The reload button is the only view that registers this listener.
        if (reloadButton.getId() == view.getId()) {
            loadWarningPage();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Masks uiMode down to its night bits and pushes the new theme into the page as 2 for dark
        // or 1 for light. An undefined night mode sends nothing.
        switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES: // 深色模式
                webView.loadUrl("javascript:themeModeCallJs(2)");
                break;
            case Configuration.UI_MODE_NIGHT_NO: // 浅色模式
                webView.loadUrl("javascript:themeModeCallJs(1)");
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before initViews, and loadWarningPage needs the webView and
        // failLayout that initViews sets.
        setContentView(R.layout.activity_user_cancellation);
        initActionBar();
        initData();
        initViews();
        loadWarningPage();
        AlarmScheduler.recordPageOpen(this);
        sendEvent(this, 1);
    }

    @Override
    public void onDestroy() {
        firstLoad = true;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Hides the soft keyboard of the focused view before the screen is paused.
        KeyboardUtils.hideKeyboard(getCurrentFocus());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
