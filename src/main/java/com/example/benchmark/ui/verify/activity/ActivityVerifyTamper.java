/*
 * Shows the report for a verification whose result code is 8. It reads the Verifier.VerifiedResult
 * from the "Extra.Verify.Result" intent extra and splits the first two description entries into
 * brand and model pairs for the from and to rows. It also writes the verify id and time. onCreate
 * binds views before showResult, which writes to them. Clicking verify-again restarts verification
 * when the network is connected, and clicking the description text calls AppLauncher.launch.
 */
package com.example.benchmark.ui.verify.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import club.antutu.benchmark.R;

import com.example.benchmark.ui.verify.logic.Verifier;

import java.util.ArrayList;
import java.util.List;

import app.support.AlarmScheduler;
import app.support.AppLauncher;
import app.support.BaseActivity;
import app.support.DateUtil;
import app.support.NetInfoUtil;
import app.support.ViewFinder;

public class ActivityVerifyTamper extends BaseActivity implements View.OnClickListener {

    public final static String TAG = ActivityVerifyTamper.class.getSimpleName();

    /**
     * Adds no extras, so showResult finds no result and every row keeps its layout text.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ActivityVerifyTamper.class);
        return intent;
    }

    public Button verifyAgainButton;
    public TextView resultText;
    public TextView resultDescText;
    public TextView fromBrandText;
    public TextView toBrandText;
    public TextView fromModelText;
    public TextView toModelText;
    public TextView noText;
    public TextView timeText;

    /**
     * Passes the given id to AlarmScheduler.record with this activity as context; it is used with
     * 16 and 5.
     */
    private void trackEvent(int id) {
        AlarmScheduler.record(this, id);
    }

    /**
     * Listeners are bound last, after every field they use has been assigned.
     */
    private void initViews() {
        verifyAgainButton = (Button) ViewFinder.find(this, R.id.verify_tamper_again);
        resultText = (TextView) ViewFinder.find(this, R.id.verify_tamper_result);
        resultDescText = (TextView) ViewFinder.find(this, R.id.verify_tamper_result_desc);
        fromBrandText = (TextView) ViewFinder.find(this, R.id.verify_tamper_from_brand);
        toBrandText = (TextView) ViewFinder.find(this, R.id.verify_tamper_to_brand);
        fromModelText = (TextView) ViewFinder.find(this, R.id.verify_tamper_from_model);
        toModelText = (TextView) ViewFinder.find(this, R.id.verify_tamper_to_model);
        noText = (TextView) ViewFinder.find(this, R.id.verify_tamper_no);
        timeText = (TextView) ViewFinder.find(this, R.id.verify_tamper_time);

        bindListeners();
    }

    private void bindListeners() {
        verifyAgainButton.setOnClickListener(this);
        resultDescText.setOnClickListener(this);
    }

    /**
     * Returns early without an intent. A result whose code is not 8 still fills the id and time
     * rows.
     */
    private void showResult() {
        if (null == getIntent()) {
            return;
        }

        Verifier.VerifiedResult result = getIntent().getParcelableExtra("Extra.Verify.Result");

        if (null != result) {
            if (8 == result.getResultCode()) {
                List<String> desc = result.getDescriptions();
                List<String> descFixed = new ArrayList<>();
                // Normalize full-width commas so the entries can be split
                for (String s : desc) {
                    // For example, "BrandA，ModelA" becomes "BrandA,ModelA", so the split below
                    // finds two parts.
                    descFixed.add(s.replace('，', ','));
                }

                // At least two entries are needed: the first fills the from rows and the second
                // the to rows. With fewer entries, those rows keep their layout text, but 16 is
                // still recorded.
                if (descFixed.size() > 1) {
                    String str = descFixed.get(0);
                    // Only the first two parts are used, so "A,B,C" gives brand A and model B. An
                    // entry without a comma yields one part and leaves its rows unchanged.
                    String[] ary = str.split(",");
                    if (null != ary && ary.length > 1) {
                        fromBrandText.setText(ary[0]);
                        fromModelText.setText(ary[1]);
                    }

                    str = descFixed.get(1);
                    String[] ary2 = str.split(",");
                    if (null != ary2 && ary2.length > 1) {
                        toBrandText.setText(ary2[0]);
                        toModelText.setText(ary2[1]);
                    }

                    // The description is replaced only when both entries split, passing "brand
                    // model" for each side plus the verify_tip text as the third argument.
                    if (null != ary && ary.length > 1 && null != ary2 && ary2.length > 1) {
                        resultDescText.setText(getResources().getString(R.string.this_device_is_tamper, ary[0] + " " + ary[1], ary2[0] + " " + ary2[1], getResources().getString(R.string.verify_tip)));
                    }
                }

                trackEvent(16);
            }

            noText.setText(result.getVerifyId());

            timeText.setText(DateUtil.format(result.getVerifyDatetime()));
        }
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.verify_report);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Passes 5 and, when the network is connected, starts ActivityVerifying and finishes
            // this report; otherwise it shows a toast and stays.
            case R.id.verify_tamper_again:
                trackEvent(5);

                if (NetInfoUtil.isNetworkConnected(this)) {
                    startActivity(ActivityVerifying.newIntent(this));
                    finish();
                } else {
                    Toast.makeText(this, R.string.verifying_net_error, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.verify_tamper_result_desc:
                // Calls AppLauncher.launch with a fixed string and true.
                AppLauncher.launch(this, "antutu", true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_tamper);
        initActionBar();

        initViews();

        showResult();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
