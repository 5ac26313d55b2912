/*
 * Runs the stress test as three fragment pages in one container: a start page, a testing page
 * added over it, and a result page added over that, each earlier page hidden rather than removed.
 * Broadcasts from the test service drive the flow: progress updates go into static fields, STOP
 * closes the activity, and FINISHED adds the testing page then the result page. The result page
 * appears only when the saved result file passes its hash check and parses into at least two
 * entries. A static BatteryReceiver is registered in onCreate and unregistered in onDestroy, and
 * the static measure methods read their values from it.
 */
package com.example.benchmark.ui.teststress.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import club.antutu.benchmark.R;

import com.example.benchmark.service.TestStressService;
import com.example.benchmark.ui.teststress.model.TestStressInfo;
import com.github.mikephil.charting.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;

import app.support.AlarmScheduler;
import support.AppPaths;
import app.support.BaseActivity;
import app.support.FileUtils;
import support.FileVerifier;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import app.support.KeyboardUtils;
import support.ResultFragment;
import app.support.BatteryReceiver;
import app.support.StressTestFragment;
import support.TestingFragment;

/**
 * Stress test activity that shows its pages as fragments:
 * StressTestFragment → TestingFragment → ResultFragment.
 */
public class NewTestStressActivity extends BaseActivity implements
        StressTestFragment.StressTestListener,
        ResultFragment.ResultFragmentListener,
        TestingFragment.TestingFragmentListener {

    public static final String TAG = NewTestStressActivity.class.getSimpleName();
    /**
     * Static, so every instance and the static measure methods share one receiver;
     * registerStressReceiver registers it and onDestroy unregisters it.
     */
    public static BatteryReceiver stressHelper = new BatteryReceiver();

    /**
     * Created in initComponents with the default constructor, so it dispatches on the looper of
     * the thread running onCreate.
     */
    public StressHandler handler;
    public StressReceiver receiver = new StressReceiver();
    /**
     * Refilled by each loadSavedResults call, which clears it first; the result page bundle
     * receives this list.
     */
    public ArrayList<TestStressInfo> stressInfos = new ArrayList<>();

    public FragmentManager fragmentManager;
    /**
     * Replaced on every page switch, since a FragmentTransaction can be committed only once.
     */
    public FragmentTransaction fragmentTransaction;

    public StressTestFragment startFragment;
    public TestingFragment testingFragment;
    public ResultFragment resultFragment;

    /**
     * These four static fields outlive any instance and are shared by all of them.
     */
    public static int currentScore;
    public static float currentRate;
    /**
     * Written by the UPDATE_PROGRESS broadcast and read in onBackPressed.
     */
    public static int progressPercent = 0;
    /**
     * Holds -1 when an UPDATE_PROGRESS broadcast carries no "elapsedtime" extra.
     */
    public static int elapsedSeconds = 0;

    public class StressHandler extends Handler {
        public static final int MSG_SHOW_TESTING = 1;
        public static final int MSG_SHOW_RESULT = 2;

        public WeakReference<NewTestStressActivity> activityRef;

        public StressHandler(NewTestStressActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The handler holds the activity only weakly, so a message arriving after the activity
            // is collected is dropped.
            NewTestStressActivity activity = activityRef.get();
            if (activity == null) return;

            switch (msg.what) {
                case MSG_SHOW_TESTING:
                    fragmentTransaction = fragmentManager.beginTransaction();
                    Bundle bundleTest = new Bundle();
                    testingFragment = TestingFragment.newInstance(bundleTest);
                    fragmentTransaction.setPrimaryNavigationFragment(null);
                    // Hiding rather than replacing keeps the start fragment alive under the
                    // testing page.
                    fragmentTransaction.hide(startFragment);
                    fragmentTransaction.add(R.id.framelayout_stress_test, testingFragment, TestingFragment.class.getSimpleName());
                    fragmentTransaction.commit();
                    activity.setToolbarState(false, false, "");
                    // Queues the result step 2000 ms later, so MSG_SHOW_TESTING always leads to a
                    // result attempt two seconds afterwards.
                    sendEmptyMessageDelayed(MSG_SHOW_RESULT, 2000);
                    break;
                case MSG_SHOW_RESULT:
                    // If loading fails or yields fewer than two entries, the testing page stays on
                    // screen.
                    if (hasSavedResults(activity)) {
                        fragmentTransaction = fragmentManager.beginTransaction();
                        Bundle bundleResult = new Bundle();
                        // The result fragment reads the entries under the "TestStressInfo" key.
                        bundleResult.putParcelableArrayList("TestStressInfo", stressInfos);
                        resultFragment = ResultFragment.newInstance(bundleResult);
                        fragmentTransaction.setPrimaryNavigationFragment(null);
                        fragmentTransaction.hide(testingFragment);
                        fragmentTransaction.add(R.id.framelayout_stress_test, resultFragment, ResultFragment.class.getSimpleName());
                        fragmentTransaction.commit();
                        activity.setToolbarState(true, true, activity.getString(R.string.stress_test));
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    // Interface implementations
    @Override
    public void onTestingAction() {
        // No action needed
    }

    @Override
    public void onTestStopped() {
        // No additional action needed
    }

    @Override
    public void onResultAction() {
        // No additional action needed
    }

    public class StressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("teststress.UPDATE_PROGRESS".equals(action)) {
                setProgressPercent(intent.getIntExtra(
                        "percent", 0));
                // -1 marks a broadcast without the extra, because 0 would be a valid elapsed time.
                int sec = intent.getIntExtra(
                        "elapsedtime", -1);
                setElapsedSeconds(sec);
            } else if ("teststress.STOP".equals(action)) {
                // Clears keep-screen-on before finishing, so the flag does not linger while the
                // window closes.
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                finish();
            } else if ("teststress.FINISHED".equals(action)) {
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Adds the testing page and then, if results load, the result page in the same
                // callback; both commit with state loss allowed, so they still apply when the
                // broadcast arrives after state is saved.
                showTestingPage(NewTestStressActivity.this);
                showResultPage(NewTestStressActivity.this);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_stress2);
        // Runs before any setToolbarState call, because setToolbarState works on the inherited
        // actionBar.
        initActionBar();
        Utils.init(this);

        // Registration happens before the start fragment is committed, so a broadcast already in
        // flight is not missed.
        registerStressReceiver();
        initComponents();

        fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundleStart = new Bundle();
        startFragment = StressTestFragment.newInstance(bundleStart);
        // Replace clears the container, so the start page is its only fragment; the later pages
        // are added on top.
        fragmentTransaction.replace(R.id.framelayout_stress_test, startFragment, StressTestFragment.class.getSimpleName());
        fragmentTransaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard(getCurrentFocus());
    }

    @Override
    public void onDestroy() {
        try {
            // If unregisterReceiver throws, the remaining cleanup in this block is skipped, but
            // the service is still stopped below.
            unregisterReceiver(receiver);
            stressHelper.unregister();
            stressInfos.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        TestStressService.stop(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When the test is idle, back is recorded and the activity leaves; while the test runs,
        // leaving depends on the start fragment's stop dialog.
        if (!TestStressService.isRunning()) {
            // Records event 2 with progressPercent multiplied by 900, e.g. 40 gives 36000.
            AlarmScheduler.record(this,
                    2,
                    progressPercent * 900);
            super.onBackPressed();
        } else if (startFragment != null && startFragment.showStopDialog()) {
            super.onBackPressed();
        }
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        setToolbarState(true, true, getString(R.string.stress_test));
    }

    private boolean loadSavedResults() {
        stressInfos.clear();
        boolean hasSaved = false;
        try {
            String resultFilePath = AppPaths.withSeparator(getFilesDir().getAbsolutePath())
                    + "last_stress_result.gz";
            // A missing or mismatched ".hash" companion file ends loading with an empty list.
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
            // A single parsed entry still counts as no result; two or more are needed.
            hasSaved = stressInfos.size() > 1;
        } catch (Exception ignored) {}
        return hasSaved;
    }

    private void initComponents() {
        fragmentManager = getSupportFragmentManager();
        handler = new StressHandler(this);
    }

    private void registerStressReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("teststress.UPDATE_PROGRESS");
        filter.addAction("teststress.STOP");
        filter.addAction("teststress.FINISHED");
        // Not exported, so only broadcasts from this app reach the receiver.
        registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        stressHelper.register(this, BatteryReceiver.createFilter());
    }

    private void setToolbarState(boolean homeButtonEnabled,
                                  boolean homeAsUpEnabled, String title) {
        actionBar.setHomeButtonEnabled(homeButtonEnabled);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUpEnabled);
        actionBar.setTitle(title);
    }

    // === Static helpers ===

    public static void start(Context activity) {
        Intent intent = new Intent(activity, NewTestStressActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Static bridge that reloads stressInfos as a side effect and reports whether the result page
     * can be shown.
     */
    public static boolean hasSavedResults(NewTestStressActivity activity) {
        return activity.loadSavedResults();
    }

    public static int measureScore() {
        // Copies stressHelper.getPercent() into currentScore and returns it.
        currentScore = stressHelper.getPercent();
        return currentScore;
    }

    public static float measureRate() {
        // Copies stressHelper.getTemperature() into currentRate and returns it.
        currentRate = stressHelper.getTemperature();
        return currentRate;
    }

    /**
     * Returns its argument unchanged, so a call can also be used as a value.
     */
    public static int setProgressPercent(int p) {
        progressPercent = p;
        return p;
    }

    public static int getProgressPercent() {
        return progressPercent;
    }

    public static int setElapsedSeconds(int s) {
        elapsedSeconds = s;
        return s;
    }

    public static int getElapsedSeconds() {
        return elapsedSeconds;
    }

    public static void showTestingPage(NewTestStressActivity activity) {
        activity.showTestingFragment();
    }

    public static void showResultPage(NewTestStressActivity activity) {
        activity.showResultFragment();
    }

    private void showTestingFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundleTest = new Bundle();
        testingFragment = TestingFragment.newInstance(bundleTest);
        fragmentTransaction.setPrimaryNavigationFragment(null);
        fragmentTransaction.hide(startFragment);
        fragmentTransaction.add(R.id.framelayout_stress_test, testingFragment, TestingFragment.class.getSimpleName());
        // Allowing state loss lets this run from a broadcast that arrives after
        // onSaveInstanceState.
        fragmentTransaction.commitAllowingStateLoss();
        setToolbarState(false, false, "");
    }

    private void showResultFragment() {
        // Same steps as MSG_SHOW_RESULT in the handler, but committed with state loss allowed.
        if (loadSavedResults()) {
            fragmentTransaction = fragmentManager.beginTransaction();
            Bundle bundleResult = new Bundle();
            bundleResult.putParcelableArrayList("TestStressInfo", stressInfos);
            resultFragment = ResultFragment.newInstance(bundleResult);
            fragmentTransaction.setPrimaryNavigationFragment(null);
            fragmentTransaction.hide(testingFragment);
            fragmentTransaction.add(R.id.framelayout_stress_test, resultFragment, ResultFragment.class.getSimpleName());
            fragmentTransaction.commitAllowingStateLoss();
            setToolbarState(true, true, getString(R.string.stress_test));
        }
    }
}
