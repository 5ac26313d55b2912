/*
 * Runs the stress test on one screen: a start layout, and a ViewSwitcher whose child 0 shows
 * progress and child 1 shows the result chart list. onCreate loads the hash-checked result file
 * and shows the results at once if it holds at least two entries; otherwise it shows the start
 * layout. Starting launches the test service unless it or the benchmark service is already
 * running, and the ProgressReceiver then updates the percent and elapsed time. FINISHED passes
 * through ProgressHandler, which reloads the saved results and switches to the result view, while
 * STOP finishes the activity. The stopping flag and a lazily built dialog decide what back does
 * during a test.
 */
package com.example.benchmark.ui.teststress.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import club.antutu.benchmark.R;

import com.example.benchmark.service.BenchmarkService;
import com.example.benchmark.service.TestStressService;
import com.example.benchmark.ui.teststress.model.TestStressInfo;
import com.example.commonutil.widget.TitanicTextView;
import com.github.mikephil.charting.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import app.support.AlarmScheduler;
import androidx.appcompat.app.AlertDialog;
import support.AppPaths;
import app.support.BaseActivity;
import app.support.DeviceProfile;
import app.support.FileUtils;
import support.FileVerifier;
import app.support.HomeViewModel;
import app.support.KeyboardUtils;
import support.ResultAdapter;
import app.support.StressChartHelper;
import support.TextAnimator;
import app.support.ToastHelper;

/**
 * Single-screen stress test: start view, progress view and result chart list,
 * driven by broadcasts from TestStressService.
 */
public class TestStressActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = TestStressActivity.class.getSimpleName();

    /**
     * Constructed during field initialization with this, so it exists before onCreate runs.
     */
    public Handler handler = new ProgressHandler(this);
    public ProgressReceiver receiver = new ProgressReceiver();

    public LinearLayout startLayout;
    public Button startButton;
    public ViewSwitcher stressSwitcher;
    public TitanicTextView percentText;
    public Button stopButton;
    public TextView deviceNameText;
    public ListView chartList;
    public Button retestButton;
    public TextView infoText;
    public ImageView testingImage;
    public FrameLayout adContainer;

    /**
     * Cleared and refilled by each loadSavedResults call; showResults builds the chart items from
     * it.
     */
    public List<TestStressInfo> stressInfos = new ArrayList<>();
    public ResultAdapter resultAdapter;
    /**
     * Per-instance progress; startTest resets it to 0 and the receiver only ever raises it.
     */
    public int progressPercent = 0;
    /**
     * Built on the first back press during a test and reused after that.
     */
    public AlertDialog.Builder stopDialog;

    public TextAnimator textAnimator = new TextAnimator();

    public Animation rotateAnimation;
    /**
     * Set by stopTest and cleared only by retest; while true, back shows a toast instead of
     * leaving.
     */
    public boolean stopping = false;

    public static void start(Context context) {
        Intent intent = new Intent(context, TestStressActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_stress);
        initActionBar();
        bindViews();
        Utils.init(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("teststress.UPDATE_PROGRESS");
        filter.addAction("teststress.STOP");
        filter.addAction("teststress.FINISHED");
        // Registered before the first results check, so broadcasts that follow are caught.
        registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);

        // saveStressFinish records whether a usable result file was found when the screen opened.
        if (loadSavedResults()) {
            showResults();
            HomeViewModel.saveStressFinish(this, true);
        } else {
            startLayout.setVisibility(View.VISIBLE);
            stressSwitcher.setVisibility(View.GONE);
            HomeViewModel.saveStressFinish(this, false);
        }
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.stress_test);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.test_stress_start:
                startTest();
                // Records event 7 with progressPercent scaled to 900, e.g. 50 gives 50*900/100 =
                // 450.
                AlarmScheduler.record(this, 7, progressPercent * 900 / 100);
                break;
            case R.id.teststress_stop:
                stopTest(this);
                AlarmScheduler.record(this, 1, progressPercent * 900 / 100);
                break;
            case R.id.teststress_retest:
                // Clears stopping so back and the stop button flow act as they do in a new run.
                stopping = false;
                startTest();
                AlarmScheduler.record(this, 6, progressPercent * 900 / 100);
                break;
            default:
                break;
        }
    }

    private void bindViews() {
        startLayout = (LinearLayout) findViewById(R.id.test_stress_start_view);
        startButton = (Button) findViewById(R.id.test_stress_start);
        stressSwitcher = (ViewSwitcher) findViewById(R.id.stress_switcher);
        percentText = (TitanicTextView) findViewById(R.id.teststress_percent);
        stopButton = (Button) findViewById(R.id.teststress_stop);
        deviceNameText = (TextView) findViewById(R.id.teststress_device_name);
        chartList = (ListView) findViewById(R.id.teststress_chart_list);
        retestButton = (Button) findViewById(R.id.teststress_retest);
        infoText = (TextView) findViewById(R.id.teststress_info);
        testingImage = (ImageView) findViewById(R.id.teststress_testing);
        adContainer = (FrameLayout) findViewById(R.id.frameLayoutAdContainer);

        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_repeat);
        // The linear interpolator keeps the repeating rotation at a constant speed.
        rotateAnimation.setInterpolator(new LinearInterpolator());

        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        retestButton.setOnClickListener(this);

        setupListeners();
    }

    private void setupListeners() {
        // Listeners are already set in bindViews
    }

    private void startTest() {
        try {
            startLayout.setVisibility(View.GONE);
            stressSwitcher.setVisibility(View.VISIBLE);
            // Keeps the screen on for the whole run; it is cleared on STOP and when results are
            // shown.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            textAnimator.start(percentText);
            if (testingImage != null) {
                testingImage.startAnimation(rotateAnimation);
            }

            // Starting from 0 lets the receiver's only-increase check accept the new run's first
            // update.
            progressPercent = 0;
            percentText.setText("" + progressPercent);
            infoText.setText(R.string.Testing);
            // Child 0 is the progress view; showResults switches to child 1.
            stressSwitcher.setDisplayedChild(0);

            // When either service is already running, the progress view is shown but no new test
            // is launched.
            if (!(TestStressService.isRunning() || BenchmarkService.isRunning())) {
                TestStressService.start2(this);
            }
        } catch (Exception exception) { /* ignore */ }
    }

    private void stopTest(Context context) {
        // Set before the service is asked to stop, so a back press in the meantime shows the
        // stopping toast.
        stopping = true;
        // The button stays unclickable until this activity instance closes.
        stopButton.setClickable(false);
        infoText.setText(R.string.stopping);
        TestStressService.stop(context);
    }

    private void showResults() {
        // Results are never shown while the test service still runs.
        if (TestStressService.isRunning()) return;

        startLayout.setVisibility(View.GONE);
        stressSwitcher.setVisibility(View.VISIBLE);

        deviceNameText.setText(DeviceProfile.getDeviceModelName(this));
        textAnimator.stop();
        if (testingImage != null) {
            testingImage.clearAnimation();
        }
        stressSwitcher.setDisplayedChild(1);

        // An existing adapter is refilled in place rather than replaced, so the list keeps the
        // same adapter.
        if (resultAdapter != null) {
            resultAdapter.clear();
            resultAdapter.addAll(StressChartHelper.buildChartItems(this, stressInfos));
        } else {
            resultAdapter = new ResultAdapter(this,
                    StressChartHelper.buildChartItems(this, stressInfos));
            chartList.setAdapter(resultAdapter);
        }

        // Records event 5 with progressPercent scaled to 900.
        AlarmScheduler.record(this, 5, progressPercent * 900 / 100);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        KeyboardUtils.hideKeyboard(getCurrentFocus());
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            // An error from unregistering is ignored so that super.onDestroy always runs.
            unregisterReceiver(receiver);
        } catch (Exception ex) { /* ignore */ }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Three cases: stopping locally shows a toast; a running test that isn't stopping shows
        // the dialog; otherwise back is recorded and the activity leaves, unless the service is
        // stopping.
        if (stopping) {
            ToastHelper.show(this, R.string.stopping);
        } else if (TestStressService.isRunning() && !TestStressService.isStopping()) {
            // The builder and both button listeners are made only once, then reused for each show.
            if (stopDialog == null) {
                stopDialog = new AlertDialog.Builder(this, R.style.AlertDialog);
                stopDialog.setTitle(R.string.stoptesting_dlg_title);
                stopDialog.setMessage(R.string.stoptesting_dlg_msg);
                stopDialog.setPositiveButton(R.string.stoptesting_dlg_button1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming stops the test and records event 3; cancelling
                                // records event 4 and leaves the test running.
                                stopTest(TestStressActivity.this);
                                AlarmScheduler.record(TestStressActivity.this,
                                        3,
                                        progressPercent * 900 / 100);
                            }
                        });
                stopDialog.setNegativeButton(R.string.stoptesting_dlg_button0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AlarmScheduler.record(TestStressActivity.this,
                                        4,
                                        progressPercent * 900 / 100);
                            }
                        });
            }
            stopDialog.show();
        } else if (!TestStressService.isStopping()) {
            AlarmScheduler.record(this, 2,
                    progressPercent * 900 / 100);
            super.onBackPressed();
        }
    }

    public class ProgressHandler extends Handler {
        public static final int MSG_SHOW_RESULTS = 1;
        public WeakReference<TestStressActivity> activityRef;

        public ProgressHandler(TestStressActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TestStressActivity activity = activityRef.get();
            // A message that arrives after the activity is collected is dropped.
            if (activity == null) return;

            switch (msg.what) {
                case MSG_SHOW_RESULTS:
                    activity.getWindow()
                            .clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // The return value is ignored; this call only refills stressInfos before
                    // showResults builds the charts.
                    hasSavedResults(activity);
                    showResults(activity);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    public class ProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // A broadcast with no action throws here and the catch below ignores it.
                if (action.equals("teststress.UPDATE_PROGRESS")) {
                    int percent = intent.getIntExtra(
                            "percent", 0);
                    // Ignores updates that don't raise the percent, e.g. 30 arriving after 45
                    // leaves 45 on screen.
                    if (percent > getProgressPercent(TestStressActivity.this)) {
                        setProgressPercent(TestStressActivity.this, percent);
                        getPercentText(TestStressActivity.this).setText("" + percent);
                    }
                    int elapsedTime = intent.getIntExtra(
                            "elapsedtime", -1);
                    // A missing extra gives -1 and 0 is also skipped, so the info text changes
                    // only for positive seconds.
                    if (elapsedTime > 0) {
                        getInfoText(TestStressActivity.this).setText(
                                getString(R.string.stress_testing, "" + elapsedTime));
                    }
                } else if (action.equals("teststress.STOP")) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    finish();
                } else if (action.equals("teststress.FINISHED")) {
                    // The result view is shown through the handler as a separate message on its
                    // queue, not inside this callback.
                    getHandler(TestStressActivity.this).sendEmptyMessage(ProgressHandler.MSG_SHOW_RESULTS);
                }
            } catch (Exception exception) { /* ignore */ }
        }
    }

    // --- Static accessors for handler and receiver ---

    public static int getProgressPercent(TestStressActivity activity) {
        // Static accessors like these let the inner handler and receiver reach the activity's
        // fields and methods through a passed reference.
        return activity.progressPercent;
    }

    public static int setProgressPercent(TestStressActivity activity, int p) {
        activity.progressPercent = p;
        return p;
    }

    public static TitanicTextView getPercentText(TestStressActivity activity) {
        return activity.percentText;
    }

    public static TextView getInfoText(TestStressActivity activity) {
        return activity.infoText;
    }

    public static Handler getHandler(TestStressActivity activity) {
        return activity.handler;
    }

    public static boolean hasSavedResults(TestStressActivity activity) {
        return activity.loadSavedResults();
    }

    public static void showResults(TestStressActivity activity) {
        activity.showResults();
    }

    /**
     * Returns true only when the ".hash" check passes and at least two entries parse; a read or
     * JSON error returns false after any entries parsed before it were added.
     */
    private boolean loadSavedResults() {
        stressInfos.clear();
        boolean hasResults = false;
        try {
            String resultFilePath = AppPaths.withSeparator(getFilesDir().getAbsolutePath())
                    + "last_stress_result.gz";
            if (!FileVerifier.verify(resultFilePath, resultFilePath + ".hash")) {
                return false;
            }
            String resultStr = FileUtils.readFileContent(resultFilePath, false);
            JSONArray jsonArray = new JSONArray(resultStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                TestStressInfo sInfo = new TestStressInfo();
                sInfo.parseJson(jsonArray.getJSONObject(i));
                stressInfos.add(sInfo);
            }
            hasResults = stressInfos.size() > 1;
        } catch (Exception ex) { /* ignore */ }
        return hasResults;
    }
}
