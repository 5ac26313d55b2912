/*
 * Drives the localization-help form. With only the language filled, submit shows the
 * contact-required toast and starts nothing. With the contact also filled, it starts an activity
 * that carries a mail intent with a subject built from the help string, the trimmed contact and
 * the language, plus a single recipient.
 */
package com.example.benchmark.ui.feedback.activity;

import android.content.Intent;
import android.widget.EditText;

import club.antutu.benchmark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityLocalizationTest {

    @Test
    public void emptyContactIsRefusedAndAFilledFormGoesToTheMailApp() {
        ActivityLocalization activity = Robolectric.buildActivity(ActivityLocalization.class,
                ActivityLocalization.createIntent(RuntimeEnvironment.getApplication()))
                .setup().get();
        ((EditText) activity.findViewById(R.id.et_language)).setText("French");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals(activity.getString(R.string.contact_not_be_null), ShadowToast.getTextOfLatestToast());
        // A null here means the refused submit started no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.contact_edit)).setText(" me@mail.example ");
        activity.findViewById(R.id.btn_submit).performClick();
        // The started intent carries the mail intent inside its EXTRA_INTENT extra, so the subject
        // and recipients are read from that inner intent.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The subject is the help string followed by the contact and the language, joined by a
        // hyphen inside parentheses.
        assertEquals(activity.getString(R.string.help_localization) + "(me@mail.example-French)",
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(new String[] {"feedback@company.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
