/*
 * Shows, in one text view under a titled action bar with an up button, the text that
 * ResultStore.buildReportJson returns for this context with true as its flag; the text is built
 * once in onCreate, so it does not change while the screen stays open.
 */
package com.example.benchmark.ui.test.activity;

import android.os.Bundle;
import android.widget.TextView;

import club.antutu.benchmark.R;

import app.support.BaseActivity;
import app.support.ResultStore;

/**
 * The screen eight taps on the About logo open once the test settings file is loaded: the last run's full report,
 * with its test factors, as the result file holds it.
 */
public class HiddenTestDetailsActivity extends BaseActivity {

    @Override
    public void initActionBar() {
        super.initActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.hidden_test_details);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hidden_test_details);
        initActionBar();
        ((TextView) findViewById(R.id.hidden_test_details_text)).setText(ResultStore.buildReportJson(this, true));
    }
}
