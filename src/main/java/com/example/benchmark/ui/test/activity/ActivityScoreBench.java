/*
 * Ties this screen to BenchmarkService through broadcasts. onCreate registers a receiver for the
 * service's update, finished and stop actions, and starts the run when the intent asks. The stop
 * button only asks the service to stop, and the screen then waits for the service's end broadcast.
 * That broadcast sets outcome and closes the screen. onDestroy passes outcome on, so the main
 * screen hears of the end only after this screen is destroyed, and leaving any other way sends
 * nothing.
 */
package com.example.benchmark.ui.test.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.example.benchmark.service.BenchmarkService;
import com.example.benchmark.ui.home.activity.ActivityMain;

import app.support.BaseActivity;
import app.support.ViewFinder;
import club.antutu.benchmark.R;

/**
 * The running benchmark's screen: with extra startBench it starts the run (a second start while one runs only
 * follows it), shows the stage the service reports, stops it on request, and when the run ends tells the main
 * screen (which shows the result after a finished run) and closes.
 */
public class ActivityScoreBench extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_START_BENCH = "startBench";
    /** Set while the service runs a started benchmark; the service clears it when it ends. */
    public static volatile boolean benchStarted = false;

    private TextView infoView;
    /** What the main screen hears once this screen is gone (and the main screen back in front, able to open the results). */
    private String outcome;

    /**
     * Called on the main thread, as a receiver registered without a handler is, so it may touch
     * the views.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BenchmarkService.ACTION_UPDATE_UI.equals(intent.getAction())) {
                String info = intent.getStringExtra("info");
                // Missing or empty info keeps the text already shown.
                if (!TextUtils.isEmpty(info)) {
                    infoView.setText(info);
                }
            } else {
                // Any other action the filter lets in ends the screen: ACTION_TEST_FINISHED maps
                // to the finished update, and the stop action maps to the stop update.
                boolean finished = BenchmarkService.ACTION_TEST_FINISHED.equals(intent.getAction());
                outcome = finished ? ActivityMain.ACTION_UPDATE_ON_FINISHED : ActivityMain.ACTION_UPDATE_ON_STOP;
                finish();
            }
        }
    };

    public static Intent createIntent(Context context, boolean startBench) {
        return new Intent(context, ActivityScoreBench.class).putExtra(EXTRA_START_BENCH, startBench);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_bench);
        infoView = ViewFinder.find(this, R.id.score_bench_info);
        ViewFinder.find(this, R.id.score_bench_stop).setOnClickListener(this);
        IntentFilter filter = new IntentFilter(BenchmarkService.ACTION_UPDATE_UI);
        filter.addAction(BenchmarkService.ACTION_TEST_FINISHED);
        filter.addAction(BenchmarkService.ACTION_TEST_STOP);
        // Not exported, so only broadcasts from this app reach the receiver.
        registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        if (getIntent().getBooleanExtra(EXTRA_START_BENCH, false)) {
            BenchmarkService.startBenchmark(this);
        }
    }

    @Override
    public void onClick(View view) {
        // The screen does not close here; it closes when the service's broadcast arrives.
        BenchmarkService.requestStop(this, 1);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        // Sent after unregistering; setPackage keeps the broadcast inside this app.
        if (outcome != null) {
            sendBroadcast(new Intent(outcome).setPackage(getPackageName()));
        }
        super.onDestroy();
    }
}
