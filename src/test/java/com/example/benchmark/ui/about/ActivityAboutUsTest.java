/*
 * Checks the About screen's two hidden paths. Tapping the terms and privacy row opens
 * WebBrowserActivity with the activity's CN URL. Eight logo taps open HiddenTestDetailsActivity
 * only while ResultStore.loaded is true. That screen's text must parse as one JSON object holding
 * Temp_Diff and Test_Factor.
 */
package com.example.benchmark.ui.about;

import android.content.Intent;
import android.widget.TextView;

import club.antutu.benchmark.R;

import app.support.ResultStore;
import com.example.benchmark.ui.browser.WebBrowserActivity;
import com.example.benchmark.ui.test.activity.HiddenTestDetailsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityAboutUsTest {

    @Test
    public void legalPagesOpenInTheBrowserAndEightLogoTapsOpenTheTestDetails() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE");
        ActivityAboutUs about = Robolectric.buildActivity(ActivityAboutUs.class).setup().get();
        about.tosPrivacyLayout.performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(about.tosPrivacyCnUrl, page.getStringExtra(WebBrowserActivity.EXTRA_URL));

        // The two bursts of eight taps are identical except for this flag, so any difference in
        // the result comes from loaded alone.
        ResultStore.loaded = false;
        for (int i = 0; i < 8; i++) {
            about.logoImageView.performClick();
        }
        assertNull(shadowOf(about).getNextStartedActivity()); // no settings file: it is only read
        ResultStore.loaded = true;
        // Each tap after the flag is set counts again from the start of this burst of eight.
        for (int i = 0; i < 8; i++) {
            about.logoImageView.performClick();
        }
        assertEquals(HiddenTestDetailsActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        HiddenTestDetailsActivity details = Robolectric.buildActivity(HiddenTestDetailsActivity.class).setup().get();
        // the details are one JSON object, factors included
        JSONObject shown = new JSONObject(((TextView) details.findViewById(R.id.hidden_test_details_text)).getText().toString());
        assertTrue(shown.has("Temp_Diff") && shown.has("Test_Factor"));
    }
}
