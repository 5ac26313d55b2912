/*
 * Loads a test web page into a WebView with JavaScript and a wide viewport enabled, zoom turned
 * off and a black background. JavaScript alert() messages are shown as a long toast.
 */
package com.example.benchmark.ui.other;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import club.antutu.benchmark.R;

import app.support.BaseActivity;

public class WebTestActivity extends BaseActivity {

    public static final String SIMPLE_NAME = WebTestActivity.class.getSimpleName();

    public WebView webView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initActionBar();
        initWebView();
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(R.string.html5_test);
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
        webView = (WebView) findViewById(R.id.webView);
        webView.setBackgroundColor(Color.rgb(0, 0, 0));
        webView.getSettings().setJavaScriptEnabled(true);
        // A wide viewport lets the page's viewport meta tag set the layout width instead of the
        // screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);

        WebChromeClient wcc = new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                Toast.makeText(WebTestActivity.this, message, Toast.LENGTH_LONG).show();
                // Returning false hands the alert back to WebView's default handling, so the toast
                // is shown in addition to it.
                return false;
            }
        };
        webView.setWebChromeClient(wcc);
        // The page loads once, on creation; onResume does not reload it.
        webView.loadUrl("http://www.benchmark.example/html5/");
    }

}
