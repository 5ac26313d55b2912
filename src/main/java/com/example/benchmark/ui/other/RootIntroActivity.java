/*
 * Shows the page at ROOT_URL in an embedded WebView with JavaScript enabled, and sends navigation
 * away from it to WebBrowserActivity instead of loading it in place. Link clicks go through
 * shouldOverrideUrlLoading. Pages that ask for a new window get a hidden WebView whose page start
 * is redirected to the same browser and then stopped. onCreate sets the layout before initWebView,
 * since initWebView looks up the web_view view.
 */
package com.example.benchmark.ui.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import club.antutu.benchmark.R;

import com.example.benchmark.ui.browser.WebBrowserActivity;

import app.support.BaseActivity;

public class RootIntroActivity extends BaseActivity {

    public static final String SIMPLE_NAME = BaseActivity.class.getSimpleName();
    public WebView webView;
    public static final String ROOT_URL = "https://autovote.benchmark.example/chart/setting/getroot.html";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rootintro);
        initActionBar();
        initWebView();
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(R.string.root_page_title);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient() {
            // Pages opened in a new window are handed to the in-app browser
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                try {
                    // A fresh WebView is handed back through the message's transport, and
                    // sendToTarget then delivers it, so the page's new-window request resolves to
                    // this view.
                    WebView newWebView = new WebView(view.getContext());
                    ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);

                    // The new view is never shown; its client only captures the URL the page tries
                    // to open.
                    newWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            try {
                                WebBrowserActivity.open(RootIntroActivity.this, url, "");
                            } catch (Exception e) {

                            }
                            // Loading stops after the hand-off so the hidden view doesn't keep
                            // fetching the page.
                            view.stopLoading();
                            super.onPageStarted(view, url, favicon);
                        }
                    });
                    resultMsg.sendToTarget();
                    // Returning true reports that a window was created; if anything above throws,
                    // the default handling at the end runs instead.
                    return true;
                } catch (Exception e) {

                }
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // With no active or connected network, returning true swallows the navigation:
                    // nothing loads and the browser is not opened. If the connectivity check
                    // itself throws, execution goes on to open the browser.
                    ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = manager.getActiveNetworkInfo();
                    if (info == null || !info.isConnected()) {
                        return true;
                    }
                } catch (Exception e) {

                }
                try {
                    WebBrowserActivity.open(RootIntroActivity.this, url, "");
                    // Returning true marks the URL as handled elsewhere, so this WebView stays on
                    // its current page. The false at the end, reached only if opening the browser
                    // throws, lets the WebView load the URL itself.
                    return true;
                } catch (Exception e) {

                }
                return false;
            }
        });
        // Loading starts only after both clients are installed, so links on the first page are
        // already intercepted.
        webView.loadUrl(ROOT_URL);
    }
}
