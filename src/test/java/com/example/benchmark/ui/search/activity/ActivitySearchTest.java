/*
 * Runs searches through the backend stub and checks the results, the blank and no-match states,
 * and when a tapped result opens the browser. Under the default locale a tap opens nothing, while
 * under zh-rCN it opens the product page. setUp gives each test a fresh activity, and search is
 * the shared helper that types, submits and waits.
 */
package com.example.benchmark.ui.search.activity;

import android.content.Intent;
import android.view.View;

import com.example.benchmark.ui.browser.WebBrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivitySearchTest {
    private ActivitySearch activity;

    @Before
    public void setUp() throws Exception {
        BackendStub.start();
        activity = Robolectric.buildActivity(ActivitySearch.class).setup().get();
    }

    /**
     * Types the keyword, submits it, then waits while the loading layout is visible. Each round
     * sleeps and drains the looper, with a ten-second limit. A final drain applies any posted
     * result to the views.
     */
    private void search(String keyword) throws Exception {
        activity.searchEditText.setText(keyword);
        activity.startSearchButton.performClick();
        long end = System.currentTimeMillis() + 10000;
        while (activity.loadingLayout.getVisibility() == View.VISIBLE) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void findsTheStandInDevicesButOpensNoneOutsideTheDomesticLanguage() throws Exception {
        // With a whitespace-only keyword, loading ends hidden and no results are held.
        search("   ");
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        assertTrue(activity.results.isEmpty());

        search("example");
        // The stub's data has two matches for this keyword, with Example One first.
        assertEquals(2, activity.results.size());
        assertEquals("Example One", activity.results.get(0).getName());
        // getChildAt(0) is the first bound row. The null start shows a tap opens nothing outside
        // the domestic locale.
        activity.resultRecycler.getChildAt(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        search("nothing like it");
        // A keyword with no match shows the no-result view.
        assertEquals(View.VISIBLE, activity.noResultView.getVisibility());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void opensTheFoundProductPageInTheDomesticLanguage() throws Exception {
        search("EX-200");
        assertEquals(1, activity.results.size());
        activity.resultRecycler.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), started.getComponent().getClassName());
        // The URL extra, read here by its literal key, ends with the product page path and the
        // found device's id.
        assertTrue(started.getStringExtra("extra_url").endsWith("/product/page?id=103"));
    }
}
