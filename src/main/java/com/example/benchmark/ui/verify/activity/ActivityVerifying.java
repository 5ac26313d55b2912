/*
 * Shows a waiting screen while the device's verdict is fetched, then replaces itself with the
 * report screen chosen by the result code and passes the result along, or closes with a short
 * network-error message. onCreate starts the request with this activity as the callback. The
 * destroyed flag, set in onDestroy, makes both callbacks do nothing once the screen is gone, since
 * the answer can arrive after the user has left.
 */
package com.example.benchmark.ui.verify.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import club.antutu.benchmark.R;

import com.example.benchmark.ui.verify.logic.Verifier;

import app.support.BaseActivity;
import app.support.CommentsCallback;

/**
 * Waits for the verify server's verdict on this device, then opens the report that fits it (genuine,
 * tampered, other product) with the result under "Extra.Verify.Result".
 */
public class ActivityVerifying extends BaseActivity implements CommentsCallback<Verifier.VerifiedResult> {

    private boolean destroyed;

    public static Intent newIntent(Context context) {
        return new Intent(context, ActivityVerifying.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifying);
        initActionBar();
        Verifier.verify(this, this);
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        actionBar.setTitle(R.string.verify_report);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onSuccess(Verifier.VerifiedResult result) {
        // The answer can come after the screen is destroyed, and starting a report or showing a
        // toast then would act for a screen that no longer exists.
        if (destroyed) {
            return;
        }
        Intent report;
        // Code 1 opens the genuine report and code 8 the tamper report. Every other code opens the
        // other-product report, including 0 from a parsed result that carried no code.
        if (result.getResultCode() == Verifier.RESULT_GENUINE) {
            report = ActivityVerifySuccess.createIntent(this);
        } else if (result.getResultCode() == Verifier.RESULT_TAMPER) {
            report = ActivityVerifyTamper.createIntent(this);
        } else {
            report = ActivityVerifyOther.newIntent(this);
        }
        // Finishing after startActivity keeps the waiting screen out of the back stack, so Back
        // from the report does not return to it.
        startActivity(report.putExtra("Extra.Verify.Result", result));
        finish();
    }

    @Override
    public void onFailure(String message) {
        if (destroyed) {
            return;
        }
        // The message from the callback is not shown; every failure gets the same network-error
        // text.
        Toast.makeText(this, R.string.verifying_net_error, Toast.LENGTH_SHORT).show();
        finish();
    }
}
