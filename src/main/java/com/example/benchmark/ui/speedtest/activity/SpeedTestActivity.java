/*
 * Runs the speed test on a worker thread and mirrors it on screen. SpeedTester.run blocks on that
 * thread and calls onMeasure with each running value; onMeasure posts it to the UI thread, where
 * the delay text, the gauge and the matching speed text follow it. On success the worker saves and
 * reports the result, then shows it. On an IOException it logs the failure, shows a toast and
 * frees the button. The button stays disabled for the whole run, so only one run goes at a time.
 */
package com.example.benchmark.ui.speedtest.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.ABenchMark.R;
import com.example.benchmark.ui.speedtest.logic.SpeedTestHelper;
import com.example.benchmark.ui.speedtest.logic.SpeedTestHelper.SpeedTestResult;
import com.example.benchmark.ui.speedtest.logic.SpeedTester;
import com.example.benchmark.ui.speedtest.view.DashboardView;

import java.io.IOException;
import java.util.Locale;

import app.support.BaseActivity;
import app.support.Logger;
import app.support.ToastHelper;

/**
 * The network speed test: the start button measures the delay, download and upload (SpeedTester) on a worker
 * thread, the gauge follows the speed, and the result is saved (SpeedTestHelper) and reported. It opens on the last
 * saved result.
 */
public class SpeedTestActivity extends BaseActivity implements SpeedTester.Listener {
    /**
     * Names both the log lines and the worker thread.
     */
    public static final String TAG = SpeedTestActivity.class.getSimpleName();

    public DashboardView dashboard;
    public TextView delayView;
    public TextView downloadView;
    public TextView uploadView;
    public Button startButton;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SpeedTestActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_test);
        initActionBar();
        dashboard = findViewById(R.id.speedTestDashboard);
        delayView = findViewById(R.id.speedTestDelay);
        downloadView = findViewById(R.id.speedTestDownload);
        uploadView = findViewById(R.id.speedTestUpload);
        startButton = findViewById(R.id.speedTestStart);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTest();
            }
        });
        // Shows the last saved result once every view above is found; show writes to all of them.
        show(SpeedTestHelper.loadResult(this));
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.speed_test);
    }

    /**
     * The order of the first two lines matters: show enables the button, so disabling has to come
     * after it, or the button would stay usable during the run.
     */
    private void startTest() {
        show(new SpeedTestResult());
        startButton.setEnabled(false);
        // The worker saves and reports with the application context, and it calls back this
        // activity as the listener and for the UI posts.
        final Context context = getApplicationContext();
        new Thread(TAG) {
            @Override
            public void run() {
                try {
                    final SpeedTestResult result = SpeedTester.run(context, SpeedTestActivity.this);
                    // Saving and reporting both finish on the worker before the result reaches the
                    // views.
                    SpeedTestHelper.saveResult(context, result);
                    SpeedTestHelper.reportResult(context, false, result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            show(result);
                        }
                    });
                } catch (IOException e) {
                    // Only an IOException lands here; the views keep the cleared values, and the
                    // button is enabled by hand because show is not called.
                    Logger.error(TAG, "speed test failed", e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.show(SpeedTestActivity.this, R.string.speed_test_failed);
                            startButton.setEnabled(true);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Called on the worker thread, so every view change is posted. Delay values set only the delay
     * text; download and upload values also move the gauge, so the gauge follows whichever
     * transfer is running.
     */
    @Override
    public void onMeasure(final int phase, final double value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (phase == SpeedTester.PHASE_DELAY) {
                    delayView.setText(getString(R.string.speed_test_delay, format(value)));
                } else {
                    dashboard.animateProgressTo((float) value);
                    (phase == SpeedTester.PHASE_DOWNLOAD ? downloadView : uploadView)
                            .setText(getString(phase == SpeedTester.PHASE_DOWNLOAD ? R.string.speed_test_download
                                    : R.string.speed_test_upload, format(value)));
                }
            }
        });
    }

    /** Values of -1 (not measured) read "--". */
    private void show(SpeedTestResult result) {
        delayView.setText(getString(R.string.speed_test_delay, format(result.getDelayAvgMs())));
        downloadView.setText(getString(R.string.speed_test_download, format(result.getDownloadAvgMibps())));
        uploadView.setText(getString(R.string.speed_test_upload, format(result.getUploadAvgMibps())));
        // The gauge settles on the average download speed, or on 0 when that was not measured.
        dashboard.animateProgressTo((float) Math.max(result.getDownloadAvgMibps(), 0));
        startButton.setEnabled(true);
    }

    /**
     * Two decimals with a dot whatever the device locale: 3.14159 reads 3.14, and any negative
     * value reads --.
     */
    private static String format(double value) {
        return value < 0 ? "--" : String.format(Locale.US, "%.2f", value);
    }
}
