/*
 * Shows a page of device tags in a WebView and connects that page's JavaScript to native code.
 * onCreate reads the intent extras into fields, builds a CommentsRepository from them, configures
 * the WebView and loads the URL. The page calls the methods of WebInterface, exposed under the
 * name "tags", for paging, praise, posting and navigation. totagadd opens a second instance of
 * this activity in add mode for a result; when it returns RESULT_OK, the page's loadhottags
 * function is called. The two client classes switch the loading and load-failure layouts during
 * page loads.
 */
package com.example.benchmark.ui.device.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

import app.support.AlarmScheduler;
import app.support.BaseActivity;
import app.support.CommentsRepository;
import app.support.KeyboardUtils;
import app.support.Logger;
import app.support.NetInfoUtil;
import androidx.annotation.NonNull;
import app.support.PreferenceStore;
import app.support.ThemeUtil;
import app.support.ToastHelper;
import app.support.ViewFinder;
import app.support.WebViewErrorUtil;

public class ActivityDeviceTags extends BaseActivity implements View.OnClickListener {
    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_PAGE_SIZE = "extra_page_size";
    private static final String TAG = ActivityDeviceTags.class.getSimpleName();
    /**
     * Pairs the startActivityForResult call in WebInterface.totagadd with the matching case in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_ADD_TAG = 352;
    private CommentsRepository tagsController;
    private WebView webView;
    private LinearLayout loadingLayout;
    private LinearLayout loadFailLayout;
    private Button reloadButton;
    /**
     * initData replaces this with getStringExtra, which can be null; loadPage checks with
     * TextUtils.isEmpty, so null and empty both skip loading.
     */
    private String url = "";
    /**
     * Stays empty or null in add mode because createAddIntent never puts this extra; a non-empty
     * value makes onBackPressed report RESULT_OK and is passed to getTagsPage.
     */
    private String pageSize = "";
    private boolean isMy;
    private String brand;
    private String model;
    private String device;
    private String buId;
    private String modelId;

    /**
     * Builds the list-mode intent, which carries the page size, the isMy flag and the phone_tags
     * title along with the device identifiers.
     */
    public static Intent createTagsIntent(Context context, boolean isMy, String url, String pageSize, String buId, String modelId, String brand, String model, String device) {
        Intent intent = createIntent(context);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, context.getResources().getString(R.string.phone_tags));
        intent.putExtra(EXTRA_PAGE_SIZE, pageSize);
        intent.putExtra("extra_is_my", isMy);
        intent.putExtra("extra_bu_id", buId);
        intent.putExtra("extra_model_id", modelId);
        intent.putExtra("extra_brand", brand);
        intent.putExtra("extra_model", model);
        intent.putExtra("extra_device", device);
        return intent;
    }

    /**
     * Builds the add-mode intent, which has no page size or isMy extra, so those read back as null
     * and false.
     */
    public static Intent createAddIntent(Context context, String url, String buId, String modelId, String brand, String model, String device) {
        Intent intent = createIntent(context);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, context.getResources().getString(R.string.phone_tags_add));
        intent.putExtra("extra_bu_id", buId);
        intent.putExtra("extra_model_id", modelId);
        intent.putExtra("extra_brand", brand);
        intent.putExtra("extra_model", model);
        intent.putExtra("extra_device", device);
        return intent;
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, ActivityDeviceTags.class);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // If there is no intent, the fields keep their defaults and the repository below is built
        // with null identifiers.
        if (getIntent() != null) {
            url = getIntent().getStringExtra(EXTRA_URL);
            pageSize = getIntent().getStringExtra(EXTRA_PAGE_SIZE);
            isMy = getIntent().getBooleanExtra("extra_is_my", false);
            brand = getIntent().getStringExtra("extra_brand");
            model = getIntent().getStringExtra("extra_model");
            device = getIntent().getStringExtra("extra_device");
            buId = getIntent().getStringExtra("extra_bu_id");
            modelId = getIntent().getStringExtra("extra_model_id");
        }
        // Created in every case, so onResume and the JavaScript callbacks always find a repository
        // once onCreate has run.
        tagsController = new CommentsRepository(this, buId, modelId, brand, model, device);
    }

    /**
     * 初始化web view
     */
    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        loadingLayout = (LinearLayout) ViewFinder.find(this, com.base.infoc.R.id.data_loading);
        loadFailLayout = (LinearLayout) ViewFinder.find(this, com.base.infoc.R.id.data_load_fail);
        reloadButton = (Button) ViewFinder.find(this, com.base.infoc.R.id.data_load_fail_reload);
        reloadButton.setOnClickListener(this);
        webView = (WebView) ViewFinder.find(this, R.id.device_tags_wv);
        // A value of 0 gives a fully transparent background, so the activity's own background
        // shows behind the page.
        webView.setBackgroundColor(0);
        webView.getSettings().setLoadWithOverviewMode(true);//设置加载进来的页面自适应手机屏幕
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(false);//禁用放大缩小的按钮，设置为false
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // When online, the cache is bypassed so tag data is fresh; offline, default caching
        // applies, though loadPage shows the failure layout instead of loading.
        if (NetInfoUtil.isNetworkConnected(this)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new TagsWebViewClient());
        webView.setWebChromeClient(new TagsChromeClient());
        // Makes WebInterface reachable from page scripts as the global object "tags"; only its
        // @JavascriptInterface methods are callable.
        webView.addJavascriptInterface(new WebInterface(this), "tags");
    }

    /**
     * 加载页面
     */
    private void loadPage() {
        // When offline, shows the failure layout and stops; the reload button calls this method
        // again through onClick.
        if (!NetInfoUtil.isNetworkConnected(this)) {
            loadFailLayout.setVisibility(View.VISIBLE);
            return;
        }
        if (!TextUtils.isEmpty(url) && webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        if (getIntent() != null) {
            actionBar.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only when the add screen returns RESULT_OK; that screen sets it through
        // WebInterface.back, since its empty page size stops onBackPressed from doing so. The
        // page's loadhottags function is then called to refresh the list.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ADD_TAG:
                    if (webView != null) {
                        webView.loadUrl("javascript:loadhottags()");
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        KeyboardUtils.hideKeyboard(getCurrentFocus());
        // Only list mode has a page size, so only list mode reports success to its caller on a
        // back press.
        if (!TextUtils.isEmpty(pageSize)) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == com.base.infoc.R.id.data_load_fail_reload) {
            loadPage();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Masks out the night bits and sends 2 for night or 1 for day to the page's
        // themeModeCallJs; an undefined night mode sends nothing.
        switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                webView.loadUrl("javascript:themeModeCallJs(2)");
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                webView.loadUrl("javascript:themeModeCallJs(1)");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_tags);
        // The title comes from the intent, and initWebView must run before loadPage because
        // loadPage uses loadFailLayout and webView.
        initActionBar();
        initData();
        initWebView();
        loadPage();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the repository's parameters each time the screen returns to the foreground; this
        // depends on initData having run in onCreate.
        tagsController.initParams();
    }

    public class TagsWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new load hides any earlier failure layout and shows the loading layout.
            loadFailLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The older error callback shows the failure layout for any error.
            loadFailLayout.setVisibility(View.VISIBLE);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (error != null) {
                // The newer callback passes the error description to WebViewErrorUtil, which
                // decides whether to show the failure layout.
                WebViewErrorUtil.showIfErrorTitle(loadFailLayout, String.valueOf(error.getDescription()));
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.debug(TAG, url);
            // Returning true stops the WebView from following links inside the page; the URL is
            // only logged.
            return true;
        }
    }

    public class TagsChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The loading layout is hidden once progress reaches 100, as well as in
            // onPageFinished, whichever comes first.
            if (newProgress >= 100) {
                loadingLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Some error pages show up only as a page title, so each title is also checked for a
            // failure.
            WebViewErrorUtil.showIfErrorTitle(loadFailLayout, title);
        }

        @Override
        public boolean onJsAlert(WebView view, final String url, final String message, JsResult result) {
            // Shows the alert text as a toast on the main thread, then leaves handling of the
            // JsResult to the default implementation.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.show(ActivityDeviceTags.this, message);
                }
            });

            return super.onJsAlert(view, url, message, result);
        }
    }

    public class WebInterface {
        public Context context;

        public WebInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void totagadd(final String tags) {
            // Bridge methods are called on a WebView thread rather than the main thread, so
            // starting the activity is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The string from the page becomes the URL of the add screen, which reuses
                    // this activity with the same device identifiers.
                    startActivityForResult(ActivityDeviceTags.createAddIntent(context, tags, buId, modelId, brand, model, device), REQUEST_CODE_ADD_TAG);
                    AlarmScheduler.record(context, 5);
                }
            });
        }
        @JavascriptInterface
        public String gettagszangpv(String gpv) {
            // Toggles a flag stored under gpv in the "_PhoneTag" store. For example, the first
            // call with "x" finds false, records 14 and stores true; a second call finds true,
            // records 15 and stores false. An empty gpv skips the store but still reaches
            // clickTagsPraise.
            if (!TextUtils.isEmpty(gpv) && !TextUtils.isEmpty(gpv)) {
                PreferenceStore store = PreferenceStore.getInstance(context, "_PhoneTag");
                if (store.getBoolean(gpv, false)) {
                    AlarmScheduler.record(context, 15);
                    store.putBoolean(gpv, false);
                } else {
                    AlarmScheduler.record(context, 14);
                    store.putBoolean(gpv, true);
                }
            }
            return tagsController.clickTagsPraise(gpv);
        }
        @JavascriptInterface
        public void back() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reports RESULT_OK before closing, so a list screen that opened this one
                    // reloads its hot tags.
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
        @JavascriptInterface
        public String getpostgpv(String gpv) {
            return tagsController.getPostTag(gpv);
        }
        @JavascriptInterface
        public String gettagsnextgpv(String gpv) {
            // The value recorded depends on whether this screen was opened for the user's own
            // tags; the next page is then fetched with the page size from the intent.
            if (isMy) {
                AlarmScheduler.record(context, 6);
            } else {
                AlarmScheduler.record(context, 2);
            }
            return tagsController.getTagsPage(gpv, pageSize);
        }
        @JavascriptInterface
        public int themeModeCallNative() {
            return ThemeUtil.getThemeMode(context);
        }
        @JavascriptInterface
        public void showToast(String toast) {
            // Shows a toast with text supplied by the page, using the activity as the context.
            ToastHelper.show(context, toast);
        }
    }
}
