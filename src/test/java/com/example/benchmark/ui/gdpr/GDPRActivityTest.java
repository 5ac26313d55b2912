/*
 * Covers the two exits of the consent screen. Next stores consent, answers RESULT_OK and finishes.
 * Quit first raises a dialog. The dialog's ok button keeps the screen open, and only its quit
 * button finishes, with RESULT_CANCELED and no consent stored.
 */
package com.example.benchmark.ui.gdpr;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import club.antutu.benchmark.R;

import app.support.PrivacyUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GDPRActivityTest {

    @Test
    public void nextRecordsTheConsentAndAnswersOk() {
        GDPRActivity activity = Robolectric.buildActivity(GDPRActivity.class).setup().get();
        // Consent starts off in a fresh test app, so the later true can only come from the click.
        assertFalse(PrivacyUtil.isPrivacyAgreed(activity));
        activity.findViewById(R.id.gdpr_next).performClick();
        assertTrue(PrivacyUtil.isPrivacyAgreed(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quitAsksFirstAndLeavesWithoutConsent() {
        ActivityController<GDPRActivity> controller = Robolectric.buildActivity(GDPRActivity.class).setup();
        GDPRActivity activity = controller.get();
        activity.findViewById(R.id.gdpr_quit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Pressing quit_ok leaves the screen running, as the next assertion shows.
        dialog.findViewById(R.id.quit_ok).performClick();
        assertFalse(activity.isFinishing());
        // Back press raises a quit dialog as well, and the newest dialog is fetched so that its
        // quit_quit button is the one pressed.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.quit_quit).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(PrivacyUtil.isPrivacyAgreed(activity));
    }
}
