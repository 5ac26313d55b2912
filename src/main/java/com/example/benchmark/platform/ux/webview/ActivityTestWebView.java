/*
 * Runs a WebView page benchmark. It loads a local HTML feed, takes timings and frame rates that
 * the page's script reports through a JavaScript bridge, and folds them into one weighted score,
 * which it passes to BenchmarkService before finishing. onCreate builds the WebView and loads the
 * feed. The page then calls WebInterface methods, which write the activity's measurement fields.
 * When the page calls testFinished, reportResult computes the score and posts the report and
 * finish to the UI thread. If setup throws, or the activity is paused before it finishes itself,
 * it reports at once and finishes.
 */
package com.example.benchmark.platform.ux.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import club.antutu.benchmark.R;

import com.example.benchmark.service.BenchmarkService;

import app.support.AppIdentity;
import app.support.AppVersionUtil;
import app.support.BaseActivity;
import app.support.Logger;
import app.support.ScreenHelper;
import app.support.ToastHelper;
import app.support.ViewFinder;

public class ActivityTestWebView extends BaseActivity {
    public static final String TAG = "ActivityTestWebView";
    public static final String FEED_URL = "file:///android_asset/testwebview/feed.html";
    /**
     * Multiplies the weighted sum as the last step of reportResult.
     */
    public static final double SCORE_SCALE = 100d;
    /**
     * The duration scales are divided by an elapsed span, so a shorter span gives a bigger term.
     * For a 50 ms render: 10 / 50 = 0.2, times RENDER_WEIGHT 0.1 = 0.02, times SCORE_SCALE = 2
     * points.
     */
    public static final double RENDER_DURATION_SCALE = 10d;
    public static final double ADD_ITEM_DURATION_SCALE = 10d;
    public static final double RENDER_WEIGHT = 0.1D;
    public static final double DEFAULT_WEIGHT = 0.1D;
    public static final double ADD_ITEM_DURATION_WEIGHT = 0.15D;
    /**
     * Each frame weight multiplies the finish rate minus the start rate. A scroll rising from 0 to
     * 60 gives 60 / 240 = 0.25, which is 25 points after scaling.
     */
    public static final double SCROLL_FRAME_WEIGHT = 1D / 240;
    public static final double OPEN_ITEM_FRAME_WEIGHT = 1D / 240;
    public static final double ANIMATION_FRAME_WEIGHT = 1D / 300;
    public static final double ADD_ITEM_FRAME_WEIGHT = 1D / 600;

    public static final int DEFAULT_LIMIT = 100;

    public FrameLayout container;
    public WebView webView;

    /**
     * These are milliseconds from System.nanoTime, set by PageClient. They are only logged and
     * take no part in the score.
     */
    public double pageStartTime = 0;
    public double pageFinishTime = 0;

    /**
     * 渲染列表的耗时
     */
    public double renderStartTime = 0;
    /**
     * Set by startRenderItems and finishRenderItems on the same millisecond clock. Only their
     * difference is used.
     */
    public double renderEndTime = 0;

    /**
     * 滑动帧数
     */
    public double scrollStartFrameRate = 0;
    public double scrollFinishFrameRate = 0;

    /**
     *  打开列表帧率
     */
    public double openItemStartFrameRate = 0;
    public double openItemFinishFrameRate = 0;

    /**
     *  启动动画帧率
     */
    public double animationStartFrameRate = 0;
    public double animationFinishFrameRate = 0;

    /**
     * 增加列表耗时
     */
    public double addItemStartTime = 0;
    /**
     * The page passes these as ints, in units its script chooses. Only their difference feeds the
     * score.
     */
    public double addItemFinishTime = 0;

    /**
     * 增加列表帧率
     */
    public double addItemStartFrameRate = 0;
    public double addItemFinishFrameRate = 0;

    public double score = 0;

    public static Intent newIntent(Context context) {
        return new Intent(context, ActivityTestWebView.class);
    }

    /**
     * Builds the WebView in code and adds it to the R.id.test_wv container. JavaScript stays
     * enabled so the feed can call the bridge, and caching is off so each run loads the page
     * afresh.
     */
    private void initWebView() {
        container = (FrameLayout) ViewFinder.find(this, R.id.test_wv);
        webView = new WebView(this);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDatabaseEnabled(false);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setDomStorageEnabled(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Exposed to the page as the global object "test". Its methods are the only way
        // measurements reach this activity.
        webView.addJavascriptInterface(new WebInterface(this), "test");

        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ChromeClient());
        // Logs the user agent. Above Jelly Bean this reads the static default, which does not
        // depend on this instance's settings.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings();
            Logger.info(TAG, WebSettings.getDefaultUserAgent(this));
        } else {
            Logger.info(TAG, webView.getSettings().getUserAgentString());
        }

        container.addView(webView);
    }


    /**
     * Resets WebView state before loading. The null check guards only the clearing, so loadUrl
     * relies on initWebView having run first.
     */
    private void loadFeed() {
        if (webView != null) {
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
            webView.clearMatches();
            webView.clearSslPreferences();
            webView.clearDisappearingChildren();
            webView.clearAnimation();
            webView.removeAllViews();
        }
        // The current-time query makes each run's URL distinct, in addition to LOAD_NO_CACHE.
        webView.loadUrl(FEED_URL + "?t=" + System.currentTimeMillis());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A null bundle is replaced so the full-screen flag can always be added before the bundle
        // reaches BaseActivity's onCreate.
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }
        savedInstanceState.putBoolean("key_is_full_screen", true);
        super.onCreate(savedInstanceState);
        ScreenHelper.apply(this);
        setContentView(R.layout.activity_test_webview);

        // Any setup failure reports false with the current score, which is still 0 here, and
        // closes the screen.
        try {
            initWebView();
            loadFeed();
        } catch (Exception e) {
            BenchmarkService.requestUx(this, false, score);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Loads about:blank and detaches the view before destroy. Setting the field to null makes
        // a later call skip this block.
        if (webView != null) {
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
            webView.clearMatches();
            webView.clearSslPreferences();
            webView.clearDisappearingChildren();
            webView.clearAnimation();
            webView.loadUrl("about:blank");
            webView.removeAllViews();
            if (container != null) {
                container.removeAllViews();
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends the test. It reports with true and a score of 0, then finishes,
        // so a run cannot resume after being backgrounded. A test that finished itself has
        // reported already.
        if (!isFinishing()) {
            BenchmarkService.requestUx(this, true, 0);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        //disable press back
    }

    public class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Dividing nanoseconds by 1,000,000 gives fractional milliseconds. For example,
            // 1,500,000 ns becomes 1.5. The clock is monotonic, so differences are meaningful but
            // the values are not wall-clock time.
            pageStartTime = (double)System.nanoTime() / 1000000;
            Logger.debug(TAG, "onPageStarted " + String.valueOf(pageStartTime));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageFinishTime = (double)System.nanoTime() / 1000000;
            Logger.debug(TAG, "onPageFinished " + String.valueOf(pageFinishTime - pageStartTime));
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    public class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.show(ActivityTestWebView.this, message);
                }
            });

            return super.onJsAlert(view, url, message, result);
        }
    }

    /**
     * The bridge methods run on a WebView-owned thread, not the UI thread. That is why
     * reportResult posts the report and finish through runOnUiThread.
     */
    public class WebInterface {

        public Context context;

        /**
         * Instantiate the interface and set the context
         */
        public WebInterface(Context ctx) {
            context = ctx;
        }

        @JavascriptInterface
        public boolean isCn() {
            return AppIdentity.matches(context);
        }

        @JavascriptInterface
        public void testFinished() {
            reportResult();
        }

        @JavascriptInterface
        public void showToast(String toast) {
            ToastHelper.show(ActivityTestWebView.this, toast);
        }

        /**
         * Gives the page the same millisecond clock that the native timestamps use, so values from
         * the page and from native code can be compared.
         */
        @JavascriptInterface
        public double getCurrentTime() {
            return (double)System.nanoTime() / 1000000;
        }

        @JavascriptInterface
        public void startRenderItems() {
            ActivityTestWebView.this.renderStartTime = (double)System.nanoTime() / 1000000;
            Logger.debug(TAG, "startRenderItemsTime " + String.valueOf(ActivityTestWebView.this.renderStartTime));
        }

        @JavascriptInterface
        public void finishRenderItems() {
            ActivityTestWebView.this.renderEndTime = (double)System.nanoTime() / 1000000;
            Logger.debug(TAG, "finishRenderItemsTime " + String.valueOf(ActivityTestWebView.this.renderEndTime - ActivityTestWebView.this.renderStartTime));
        }

        /**
         * Each start/finish pair stores the rate the page passes in. reportResult uses only finish
         * minus start, so a pair never reported counts as 0 for that term.
         */
        @JavascriptInterface
        public void startAddItemFrameRate(double frameRate) {
            addItemStartFrameRate = frameRate;
            Logger.debug(TAG, "startAddItemFrameRate " + frameRate);
        }

        @JavascriptInterface
        public void finishAddItemFrameRate(double frameRate) {
            addItemFinishFrameRate = frameRate;
            Logger.debug(TAG, "finishAddItemFrameRate " + frameRate);
        }

        @JavascriptInterface
        public void startScrollFrameRate(double frameRate) {
            scrollStartFrameRate = frameRate;
            Logger.debug(TAG, "startScrollFrameRate " + frameRate);
        }

        @JavascriptInterface
        public void finishScrollFrameRate(double frameRate) {
            scrollFinishFrameRate = frameRate;
            Logger.debug(TAG, "finishScrollFrameRate " + frameRate);
        }

        @JavascriptInterface
        public void startOpenItemFrameRate(double frameRate) {
            openItemStartFrameRate = frameRate;
            Logger.debug(TAG, "startOpenItemFrameRate " + frameRate);
        }

        @JavascriptInterface
        public void finishOpenItemFrameRate(double frameRate) {
            openItemFinishFrameRate = frameRate;
            Logger.debug(TAG, "finishOpenItemFrameRate " + frameRate);
        }

        @JavascriptInterface
        public void startAddAnimationFrameRate(double frameRate) {
            animationStartFrameRate = frameRate;
            Logger.debug(TAG, "startAddAnimationFrameRate " + frameRate);
        }

        @JavascriptInterface
        public void finishAddAnimationFrameRate(double frameRate) {
            animationFinishFrameRate = frameRate;
            Logger.debug(TAG, "finishAddAnimationFrameRate " + frameRate);
        }

        /**
         * The int is widened into the double field. The page defines the unit, and only the span
         * to finishAddItem is used.
         */
        @JavascriptInterface
        public void startAddItem(int time) {
            addItemStartTime = time;
            Logger.debug(TAG, "startAddItemTime " + time);
        }

        @JavascriptInterface
        public void finishAddItem(int time) {
            addItemFinishTime = time;
            Logger.debug(TAG, "finishAddItemTime " + time);
        }
    }

    /**
     * Adds six terms, multiplies by SCORE_SCALE, logs each term, then reports. The two duration
     * terms divide in double arithmetic. A zero span therefore yields infinity or NaN instead of
     * throwing, and the catch does not see it.
     */
    private   void reportResult() {
        try {
            // Worked example with render 100 ms, add-item span 20, and every frame rate rising by
            // 60. The terms are 10/100·0.1 = 0.01, 10/20·0.15 = 0.075, 60/240 = 0.25, 60/240 =
            // 0.25, 60/300 = 0.2 and 60/600 = 0.1. Their sum is 0.885, so the score is 88.5.
            score = ((RENDER_DURATION_SCALE /(renderEndTime - renderStartTime))*RENDER_WEIGHT + (ADD_ITEM_DURATION_SCALE /(addItemFinishTime - addItemStartTime))*ADD_ITEM_DURATION_WEIGHT + (scrollFinishFrameRate - scrollStartFrameRate)*SCROLL_FRAME_WEIGHT + (openItemFinishFrameRate - openItemStartFrameRate)*OPEN_ITEM_FRAME_WEIGHT + (animationFinishFrameRate - animationStartFrameRate)*ANIMATION_FRAME_WEIGHT + (addItemFinishFrameRate - addItemStartFrameRate)*ADD_ITEM_FRAME_WEIGHT)*SCORE_SCALE;
            Logger.debug(TAG, "TestScore2:: " + (RENDER_DURATION_SCALE /(renderEndTime - renderStartTime))*RENDER_WEIGHT);
            Logger.debug(TAG, "TestScore3:: " + (ADD_ITEM_DURATION_SCALE /(addItemFinishTime - addItemStartTime))*ADD_ITEM_DURATION_WEIGHT);
            Logger.debug(TAG, "TestScore4:: " + (scrollFinishFrameRate - scrollStartFrameRate)*SCROLL_FRAME_WEIGHT);
            Logger.debug(TAG, "TestScore5:: " + (openItemFinishFrameRate - openItemStartFrameRate)*OPEN_ITEM_FRAME_WEIGHT);
            Logger.debug(TAG, "TestScore6:: " + (animationFinishFrameRate - animationStartFrameRate)*ANIMATION_FRAME_WEIGHT);
            Logger.debug(TAG, "TestScore7:: " + (addItemFinishFrameRate - addItemStartFrameRate)*ADD_ITEM_FRAME_WEIGHT);
            Logger.debug(TAG, "TestScore:: " + score);
            // This is called from the bridge thread, so the report and finish are posted to the UI
            // thread. Because finish runs here, isFinishing is true when onPause follows, and
            // onPause does not send a second report.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BenchmarkService.requestUx(ActivityTestWebView.this, false, score);
                    finish();
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, "testWebViewFinished", e);
        }
    }
}
