/*
 * Checks the feedback screen against the backend stub. A submit with only the contact filled shows
 * the empty-content toast and stores nothing. A second submit with content filled stores one
 * record whose fields match the two text boxes and the app source, and the screen then finishes.
 */
package com.example.benchmark.ui.feedback.activity;

import android.widget.EditText;

import club.antutu.benchmark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivityFeedbackTest {

    @Test
    public void emptyMessageIsRefusedAndAFilledOneReachesTheServer() throws Exception {
        BackendStub.start();
        // The permissions are granted before the activity is built, so they are already in place
        // when the submit click runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE");
        List<Map<String, String>> stored = BackendStub.store().feedback;
        // The size is taken before any click so that the refused submit can be shown to add no
        // record.
        int before = stored.size();
        ActivityFeedback activity = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
        ((EditText) activity.findViewById(R.id.contact_edit)).setText("me@mail.example");
        activity.submitButton.performClick();
        assertEquals(activity.getString(R.string.feedback_content_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(before, stored.size());

        ((EditText) activity.findViewById(R.id.et_feedback_content)).setText("CPU & GPU scores differ between runs");
        activity.submitButton.performClick();
        // The stored record and the finish arrive asynchronously. Each round sleeps so the other
        // work can progress, then drains the main looper. 250 rounds of 20 ms cap the wait at
        // about five seconds.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());
        // The newest record is the one this submit stored, and it is read by the form keys the
        // server received.
        Map<String, String> sent = stored.get(stored.size() - 1);
        assertEquals("me@mail.example", sent.get("fbemail"));
        assertEquals("CPU & GPU scores differ between runs", sent.get("feedback"));
        assertEquals(String.valueOf(ActivityFeedback.SOURCE_APP), sent.get("source"));
    }
}
