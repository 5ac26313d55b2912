/*
 * A Robolectric test of device verification. ActivityVerifying asks BackendStub about the build
 * values Robolectric reports, then finishes and opens one of three report screens. verdict() runs
 * one verification and returns the intent it started. The test changes ShadowBuild's brand, model
 * and device between calls to reach the genuine, tampered and other outcomes, and checks what each
 * report shows.
 */
package com.example.benchmark.ui.verify.activity;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.benchmark.ui.home.model.HomeMainFeatureEnum;
import com.example.benchmark.ui.verify.logic.Verifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import app.support.HomeViewModel;
import app.support.RankingFragmentTest;
import club.antutu.benchmark.R;
import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityVerifyingTest {

    static Intent verdict() throws Exception {
        // Each call builds a new ActivityVerifying, so it reads the ShadowBuild values set just
        // before.
        ActivityVerifying verifying = Robolectric.buildActivity(ActivityVerifying.class).setup().get();
        // Waits until the activity finishes, which happens once the verdict has arrived and the
        // report has been started.
        RankingFragmentTest.waitFor(verifying::isFinishing);
        return shadowOf(verifying).getNextStartedActivity();
    }

    @Test
    public void theServersVerdictOpensItsReport() throws Exception {
        BackendStub.start();
        // the home screen's verify tile starts it
        AppCompatActivity home = Robolectric.setupActivity(AppCompatActivity.class);
        // Opening the verify feature by its alias is what the home screen's tile does.
        HomeViewModel.openFeature(home, HomeMainFeatureEnum.VERIFY.getAlias());
        assertEquals(ActivityVerifying.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // a listed model on its own device: genuine
        assertEquals(ActivityVerifySuccess.class.getName(), verdict().getComponent().getClassName());

        // a listed model's name on another listed model's device: tampered
        ShadowBuild.setBrand("Example");
        // The model name claims one listed product while the device code belongs to another.
        ShadowBuild.setModel("EX-200 Pro");
        ShadowBuild.setDevice("ex100");
        Intent report = verdict();
        assertEquals(ActivityVerifyTamper.class.getName(), report.getComponent().getClassName());
        ActivityVerifyTamper tamper = Robolectric.buildActivity(ActivityVerifyTamper.class, report).setup().get();
        // The "from" line shows the claimed Build.MODEL; the "to" line shows the model the device
        // code belongs to.
        assertEquals("EX-200 Pro", tamper.fromModelText.getText().toString());
        assertEquals("EX-100", tamper.toModelText.getText().toString());

        // a model the server does not know: another product
        ShadowBuild.setModel("Unknown");
        ShadowBuild.setDevice("unknown");
        report = verdict();
        assertEquals(ActivityVerifyOther.class.getName(), report.getComponent().getClassName());
        ActivityVerifyOther other = Robolectric.buildActivity(ActivityVerifyOther.class, report).setup().get();
        // The verdict travels to the report screen as a Parcelable extra under
        // "Extra.Verify.Result".
        Verifier.VerifiedResult result = report.getParcelableExtra("Extra.Verify.Result");
        // The report's number field shows the verdict's verify id.
        assertEquals(result.getVerifyId(), ((TextView) other.findViewById(R.id.verify_other_no)).getText().toString());
    }
}
