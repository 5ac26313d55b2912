/*
 * Checks the two web-view screens. The root intro screen loads ROOT_URL, and its WebViewClient
 * takes over an outside link and passes it to the in-app browser. The HTML5 test screen loads its
 * fixed page.
 */
package com.example.benchmark.ui.other;

import android.content.Intent;

import com.example.benchmark.ui.browser.WebBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Test
    public void rootPageLoadsAndHandsItsLinksToTheBrowser() {
        RootIntroActivity root = Robolectric.buildActivity(RootIntroActivity.class).setup().get();
        ShadowWebView web = shadowOf(root.webView);
        assertEquals(RootIntroActivity.ROOT_URL, web.getLastLoadedUrl());
        String link = "https://autovote.benchmark.example/chart/setting/step2.html";
        // true means the client handled the link itself instead of letting the web view navigate.
        // It did so by starting the browser activity read next.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(root.webView, link));
        Intent browser = shadowOf(root).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), browser.getComponent().getClassName());
        // The link travels unchanged in the browser's URL extra.
        assertEquals(link, browser.getStringExtra(WebBrowserActivity.EXTRA_URL));
    }

    @Test
    public void html5TestPageLoads() {
        WebTestActivity test = Robolectric.buildActivity(WebTestActivity.class).setup().get();
        assertEquals("http://www.benchmark.example/html5/", shadowOf(test.webView).getLastLoadedUrl());
    }
}
