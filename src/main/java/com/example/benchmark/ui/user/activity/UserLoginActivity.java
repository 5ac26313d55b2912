/*
 * Hosts a sign-in web page in a WebView and links it to native account handling. onCreate reads
 * the launch source, builds the action bar and views, then loads the page. PageClient and
 * ChromeClient share loadingView and loadFailView and switch them as the page starts, progresses,
 * finishes or fails. The page calls back through WebInterface; login decodes the posted string
 * into a UserInfo, saves it, then either closes the screen with a result or shows a toast.
 * initViews must bind the views before showLoading or any client callback touches them.
 */
package com.example.benchmark.ui.user.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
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

import com.example.benchmark.ui.browser.WebBrowserActivity;
import com.example.benchmark.ui.user.model.UserInfo;
import com.example.utils.UmengUtil;
import com.example.utils.jni;

import app.support.ToastHelper;
import app.support.ViewFinder;
import app.support.BaseActivity;
import app.support.KeyboardUtils;
import app.support.AccountManager;
import androidx.annotation.NonNull;
import app.support.AlarmScheduler;
import androidx.annotation.Nullable;
import app.support.JsonUtil;
import app.support.ThemeUtil;
import app.support.ActivityUtils;
import app.support.WebViewErrorUtil;
import app.support.WebResourceInterceptor;
import app.support.NetInfoUtil;

public class UserLoginActivity extends BaseActivity implements View.OnClickListener {
    public LinearLayout loadFailView;
    public LinearLayout loadingView;
    public WebView webView;
    /**
     * Only the first page start of this instance shows the loading view, so later in-page
     * navigations don't flash it again.
     */
    public boolean firstLoad = true;

    public enum Platform {
    }

    public class ChromeClient extends WebChromeClient {
        public ChromeClient() {
        }

        /**
         * An alert with a non-empty message becomes a toast and is confirmed at once, so the
         * page's script carries on without a dialog. An empty message falls back to the default
         * handling.
         */
        @Override // android.webkit.WebChromeClient
        public boolean onJsAlert(WebView webView, String str, final String str2, JsResult jsResult) {
            if (TextUtils.isEmpty(str2)) {
                return super.onJsAlert(webView, str, str2, jsResult);
            }
            UserLoginActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.show(UserLoginActivity.this, str2);
                }
            });
            jsResult.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView webView, int i) {
            // The spinner is dropped once progress reaches 60 of 100, before onPageFinished fires;
            // for example 45 keeps it and 60 hides it.
            if (i >= 60) {
                UserLoginActivity.this.loadingView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedTitle(WebView webView, String str) {
            // actionBar can be null before initActionBar has run, so the page title is applied
            // only when it exists.
            if (UserLoginActivity.this.actionBar != null) {
                UserLoginActivity.this.actionBar.setTitle(str);
            }
        }

        @Override // android.webkit.WebChromeClient
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
            super.onShowCustomView(view, customViewCallback);
        }
    }

    public class PageClient extends WebViewClient {
        public PageClient() {
        }

        @Override // android.webkit.WebViewClient
        @Nullable
        public WebResourceResponse shouldInterceptRequest(WebView webView, String str) {
            // Every resource request goes through WebResourceInterceptor, which may return a
            // replacement response or null to let the WebView load normally.
            return WebResourceInterceptor.intercept(webView, str);
        }

        @Override
        public void onPageFinished(WebView webView, String str) {
            UserLoginActivity.this.loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
            // Each new load first clears any earlier failure view, then decides on the spinner.
            UserLoginActivity.this.loadFailView.setVisibility(View.GONE);
            if (UserLoginActivity.this.firstLoad) {
                UserLoginActivity.this.loadingView.setVisibility(View.VISIBLE);
                UserLoginActivity.this.firstLoad = false;
            }
        }

        @Override
        public void onReceivedError(WebView webView, int i, String str, String str2) {
            UserLoginActivity.this.loadFailView.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String str) {
            Uri uri = Uri.parse(str);
            // Both scheme and host must match, so an http link to the same host is also handed to
            // WebBrowserActivity, and returning true keeps this WebView from loading it.
            if (!"https".equals(uri.getScheme()) || !"passport.example".equals(uri.getHost())) {
                // Pages of other sites open in the browser screen, which has no bridge.
                WebBrowserActivity.open(webView.getContext(), str, "");
                return true;
            }
            // When the network check fails, true is returned and the navigation is dropped instead
            // of loading offline.
            if (NetInfoUtil.checkNetworkOrToast(webView.getContext())) {
                return super.shouldOverrideUrlLoading(webView, str);
            }
            return true;
        }

        @Override
        @TargetApi(23)
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            // This overload lets WebViewErrorUtil decide from the error description whether to
            // show the failure view, while the older overload always shows it.
            if (webResourceError != null) {
                WebViewErrorUtil.showIfErrorTitle(UserLoginActivity.this.loadFailView, String.valueOf(webResourceError.getDescription()));
            }
        }
    }

    /**
     * These methods are called from the WebView's JavaScript thread, not the UI thread, which is
     * why the login outcome goes through finishWithResult and showLoginError, which post to
     * runOnUiThread.
     */
    public class WebInterface {
        public WebInterface() {
        }

        @JavascriptInterface
        public boolean checkNet() {
            return NetInfoUtil.checkNetworkOrToast(UserLoginActivity.this);
        }

        @JavascriptInterface
        public String commonInfo() {
            // Builds the common parameters for this activity, turns them into a query string and
            // passes that through decodeValue before returning it to the page.
            return AccountManager.getInstance().decodeValue(AccountManager.getInstance().toQueryString(AccountManager.getInstance().buildCommonParams(UserLoginActivity.this)));
        }

        @JavascriptInterface
        public void login(String str) {
            if (NetInfoUtil.checkNetworkOrToast(UserLoginActivity.this)) {
                // The raw string is first passed through jni.b with an empty second argument and
                // then parsed as UserInfo JSON. If saveLogin returns false, the error toast
                // appears and the screen stays open.
                if (AccountManager.getInstance().saveLogin(JsonUtil.fromJson(jni.b(str, ""), UserInfo.class))) {
                    UserLoginActivity.this.finishWithResult();
                } else {
                    UserLoginActivity.this.showLoginError();
                }
            }
        }

        @JavascriptInterface
        public void platformLogin(String str) {
            if (NetInfoUtil.checkNetworkOrToast(UserLoginActivity.this)) {
                throw new IllegalArgumentException("Platform: " + str + " is unknown...");
            }
        }

        @JavascriptInterface
        public int themeModeCallNative() {
            return ThemeUtil.getThemeMode(UserLoginActivity.this);
        }

        @JavascriptInterface
        public void uclick(int i) {
            // The page-supplied number becomes the open source passed to start, which only records
            // it through openUserLogin.
            UserLoginActivity.start(UserLoginActivity.this, i);
        }
    }

    /**
     * The anonymous class's enclosing class is UserLoginActivity, so TAG becomes its simple name
     * without naming the class literally.
     */
    public static final Class<?> OUTER_CLASS = new Object() {
    }.getClass().getEnclosingClass();
    public static final String TAG = OUTER_CLASS.getSimpleName();

    /**
     * Key of the Intent extra carrying one of the OPEN_FROM values; readIntent falls back to 0
     * when it is absent.
     */
    public static final String EXTRA_OPEN_SOURCE = "extra_open_source";
    public static final int OPEN_FROM_1 = 1;
    public static final int OPEN_FROM_2 = 2;
    public static final int OPEN_FROM_3 = 3;
    public static final int OPEN_FROM_4 = 4;

    public static void start(Context context, int openSource) {
        openUserLogin(context, openSource);
    }

    public static Intent createIntent(Context context, int openSource) {
        // The source is stored under EXTRA_OPEN_SOURCE so that readIntent can read it back after
        // launch.
        Intent intent = new Intent(context, UserLoginActivity.class);
        intent.putExtra(EXTRA_OPEN_SOURCE, openSource);
        return intent;
    }

    public static void openUserLogin(Context context, int openSource) {
        // Records the logged-in state as byte 1 or 0, together with the source, through
        // AlarmScheduler; this method starts no activity itself.
        boolean isLogin = AccountManager.getInstance().isLoggedIn();
        AlarmScheduler.record(context, (byte) (isLogin ? 1 : 0), openSource);
    }

    /**
     * 用于区分此登录（注册）页面从哪启动而来
     */
    public int openSource;

    public Platform platform;

    /**
     * Runs from both onCreate and onNewIntent, so a reused instance picks up the new source;
     * platform is always reset to null.
     */
    private void readIntent(@NonNull Intent intent) {
        openSource = intent.getIntExtra(EXTRA_OPEN_SOURCE, 0);
        platform = null;
    }

    private void initViews() {
        webView = ViewFinder.find(this, R.id.user_logo_wv);
        loadingView = ViewFinder.find(this, com.base.infoc.R.id.data_loading);
        loadFailView = ViewFinder.find(this, com.base.infoc.R.id.data_load_fail);
        ((Button) ViewFinder.find(this, com.base.infoc.R.id.data_load_fail_reload)).setOnClickListener(this);

        // Colour 0 makes the background fully transparent, and a text zoom fixed at 100 percent
        // keeps the page layout independent of the system font scale.
        webView.setBackgroundColor(0);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // With no cache, every load fetches the page from the network, which is why loadLoginPage
        // checks connectivity first.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ChromeClient());
        // The page reaches WebInterface as the global object "user", for example user.login(...).
        // Only the methods marked @JavascriptInterface are exposed.
        webView.addJavascriptInterface(new WebInterface(), "user");
        // Swallow long clicks so no context menu appears
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
    }

    private void showLoginError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastHelper.show(UserLoginActivity.this, UserLoginActivity.this.getString(R.string.user_login_exception));
            }
        });
    }

    /**
     * The failure view is hidden here, but loadLoginPage may show it again straight away when the
     * device is offline.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadFailView.setVisibility(View.GONE);
        loadLoginPage();
    }

    private void loadLoginPage() {
        if (!NetInfoUtil.isNetworkConnected(this)) {
            loadFailView.setVisibility(View.VISIBLE);
            return;
        }
        // Clearing history before the load means back presses after a reload can't return to pages
        // from an earlier attempt.
        webView.clearHistory();
        webView.loadUrl("https://passport.example/Wap2/register");
    }

    private void finishWithResult() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only source 1 gets RESULT_OK. Every other source finishes with whatever result
                // was already set, by default RESULT_CANCELED.
                if (openSource == 1) {
                    UserLoginActivity.this.setResult(RESULT_OK);
                }
                UserLoginActivity.this.finish();
            }
        });
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setHomeButtonEnabled(true);
        this.actionBar.setTitle(getResources().getString(R.string.user_login));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to UmengUtil after the base class has handled them.
        UmengUtil.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // When there is no page history, or there is history but the network check fails, the
        // screen records source 999 and closes. Only an online back press with history steps back
        // inside the WebView.
        if (!webView.canGoBack()) {
            openUserLogin(this, 999);
            super.onBackPressed();
        } else if (NetInfoUtil.checkNetworkOrToast(this)) {
            webView.goBack();
        } else {
            openUserLogin(this, 999);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.base.infoc.R.id.data_load_fail_reload) {
            loadLoginPage();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 48 masks the night-mode bits of uiMode, where 16 means night mode off and 32 means on.
        // The page's themeModeCallJs receives 1 or 2, and an undefined mode sends nothing.
        int mode = newConfig.uiMode & 48;
        if (mode != 16) {
            if (mode == 32) {
                webView.loadUrl("javascript:themeModeCallJs(2)");
            }
        } else {
            webView.loadUrl("javascript:themeModeCallJs(1)");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);

        readIntent(getIntent());

        initActionBar();
        initViews();

        // showLoading uses the views bound by initViews, so this order matters. Afterwards the
        // launch is recorded with source 2.
        showLoading();
        ActivityUtils.init(this);
        openUserLogin(this, OPEN_FROM_2);
    }

    @Override
    public void onDestroy() {
        firstLoad = true;
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntent(intent);
    }

    @Override
    public void onPause() {
        // Hides any soft keyboard left open by a page form field before the activity pauses.
        KeyboardUtils.hideKeyboard(getCurrentFocus());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
