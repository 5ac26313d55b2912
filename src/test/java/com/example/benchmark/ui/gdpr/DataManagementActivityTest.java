/*
 * Checks that the withdraw button on the data-management screen turns the stored privacy consent
 * off and closes the screen.
 */
package com.example.benchmark.ui.gdpr;

import app.support.PrivacyUtil;
import club.antutu.benchmark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataManagementActivityTest {

    @Test
    public void withdrawingTheConsentClearsIt() {
        DataManagementActivity activity = Robolectric.buildActivity(DataManagementActivity.class).setup().get();
        // Consent is switched on first, so the false read after the click can only come from the
        // withdraw action clearing it.
        PrivacyUtil.setPrivacyAgreed(activity, true);
        activity.findViewById(R.id.data_management_withdraw).performClick();
        assertFalse(PrivacyUtil.isPrivacyAgreed(activity));
        assertTrue(activity.isFinishing());
    }
}
