/*
 * The open methods build one Intent whose extras onCreate, initActionBar, the title callback and
 * the menu all read back through getIntent(); the two-argument form passes share false, the
 * article form forces it true. The action bar is set up before the page loads, so a caller's title
 * shows at once. Back walks the WebView's history before leaving the screen.
 */
package com.example.benchmark.ui.browser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import club.antutu.benchmark.R;

import app.support.BaseActivity;

/**
 * The app's in-app browser: one web page in a WebView, with links followed inside it and the page's own
 * title in the action bar when the caller gives none. A page opened with share data (an article) offers a
 * Share item that sends its title, text and address.
 */
public class WebBrowserActivity extends BaseActivity {
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_SHARE = "extra_share";
    public static final String EXTRA_SHARE_TITLE = "extra_share_title";
    public static final String EXTRA_SHARE_TEXT = "extra_share_text";

    public WebView webView;

    public static void open(Context context, String url, String title) {
        open(context, url, title, false);
    }

    public static void open(Context context, String url, String title, boolean share) {
        context.startActivity(new Intent(context, WebBrowserActivity.class)
                .putExtra(EXTRA_URL, url).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_SHARE, share));
    }

    /** An article: the share carries shareTitle and shareText; the picture has no place in a text share. */
    public static void open(Context context, String url, String title, String image, String shareTitle,
                            String shareText) {
        context.startActivity(new Intent(context, WebBrowserActivity.class)
                .putExtra(EXTRA_URL, url).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_SHARE, true)
                .putExtra(EXTRA_SHARE_TITLE, shareTitle).putExtra(EXTRA_SHARE_TEXT, shareText));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initActionBar();

        webView = findViewById(R.id.webView);
        // Scripts and web storage are off by default in a WebView, so pages that need either would
        // not run without these two lines.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // With a WebViewClient set, links open inside this view instead of being handed to another
        // app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Checked on each title change, so a caller's title is never replaced; isEmpty
                // treats a missing extra as empty, so a null or empty title lets the page's own
                // title show.
                if (actionBar != null && TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_TITLE))) {
                    actionBar.setTitle(title);
                }
            }
        });
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getIntent().getBooleanExtra(EXTRA_SHARE, false)) {
            // The string resource id serves as the item id too, which onOptionsItemSelected
            // matches.
            menu.add(Menu.NONE, R.string.title_share_news, Menu.NONE, R.string.title_share_news);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.string.title_share_news) {
            String title = getIntent().getStringExtra(EXTRA_SHARE_TITLE);
            String text = getIntent().getStringExtra(EXTRA_SHARE_TEXT);
            // The address in view now, so after the user follows links the share points at the
            // current page, not the first one.
            String url = webView.getUrl();
            // With no share text, or text equal to the address, only the address is sent;
            // otherwise the text, a newline and the address. E.g. text "New phone" with address u
            // gives "New phone", a line break, then u.
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, title)
                    .putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(text) || text.equals(url) ? url : text + "\n" + url);
            startActivity(Intent.createChooser(send, getString(R.string.title_share_news)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
