/*
 * Runs a benchmark under Robolectric, starting from the home fragment's start button and going
 * through BenchmarkService. onlyTests writes a settings file that enables only the chosen item
 * ids. startRun clicks start, builds the run screen from the intent that was started, and drives
 * the service with the recorded start intent, storing both controllers in fields for the tests.
 * Each test then idles the main looper until the run screen finishes. The first test checks
 * per-test and total scores, the upload to BackendStub, the details screen's items and marks, and
 * a recreate. The second presses stop mid-run and expects no result.
 */
package com.example.benchmark.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import org.robolectric.RuntimeEnvironment;

import com.example.benchmark.ABenchmarkApplication;
import com.example.benchmark.ui.home.activity.ActivityMain;
import com.example.benchmark.ui.test.activity.ActivityScoreBench;
import com.example.benchmark.ui.test.activity.ActivityTestResultDetails;
import com.example.benchmark.ui.test.model.ModelTestResultListAvgScore;
import com.example.commonutil.hardware.CameraUtils;
import com.example.utils.jni;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ServiceController;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.support.BenchmarkFragment;
import app.support.ConfigManager;
import app.support.ResultStore;
import app.support.ScoreListRepository;
import app.support.TestResultAdapter;
import app.support.TestResultDetailsFragment;
import club.antutu.benchmark.R;
import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BenchmarkRunTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The code's own test-item switches: a settings file that leaves only these tests on. */
    private void onlyTests(int... ids) throws Exception {
        ResultStore.initDirs(app);
        StringBuilder xml = new StringBuilder("<settings>");
        // Every id from 0 to 38 gets an item, enabled only when listed: onlyTests(4, 14) writes
        // enabled="true" for ids 4 and 14 and "false" for the other 37.
        for (int id = 0; id <= 38; id++) {
            boolean on = false;
            for (int wanted : ids) {
                on |= wanted == id;
            }
            xml.append("<item id=\"").append(id).append("\" enabled=\"").append(on).append("\"/>");
        }
        // try-with-resources closes the file before the run reads it; any earlier settings file at
        // this path is overwritten.
        try (FileOutputStream out = new FileOutputStream(ResultStore.settingsPath)) {
            out.write(xml.append("</settings>").toString().getBytes("UTF-8"));
        }
    }

    /**
     * Fails with "timed out" after 90 s. Each round drains the main looper so posted callbacks and
     * broadcasts run, then sleeps 20 ms so work on other threads can progress.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 90_000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private boolean broadcast(String action) {
        // Searches every broadcast the application has sent since the test began, not just the
        // latest, so a match from earlier in the run still counts.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** From the Home card's button: the run screen starts the service, the run ends, the main screen hears of it. */
    private ActivityScoreBench startRun() {
        // Set before any screen is built, so code that reaches a context through
        // ABenchmarkApplication gets this test's application.
        ABenchmarkApplication.setContext(app);
        // A bare AppCompatActivity hosts only BenchmarkFragment, which gives the start button
        // without building the rest of the home screen.
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        home.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, BenchmarkFragment.newInstance(new Bundle())).commitNow();
        home.findViewById(R.id.benchmark_start).performClick();
        // The click only records an intent; the test builds ActivityScoreBench from it and keeps
        // the controller so the tests can pause, stop and destroy it later.
        runScreen = Robolectric.buildActivity(ActivityScoreBench.class, shadowOf(home).getNextStartedActivity()).setup();
        ActivityScoreBench bench = runScreen.get();
        // The run screen started the service during setup; Robolectric records that start, so the
        // test builds the service from the same intent and delivers it as start id 1.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BenchmarkService.ACTION_BENCHMARK_START, start.getAction());
        service = Robolectric.buildService(BenchmarkService.class, start).create().startCommand(0, 1);
        return bench;
    }

    private ServiceController<BenchmarkService> service;
    private ActivityController<ActivityScoreBench> runScreen;

    /** The run's report read the cameras into CameraUtils' process-wide instance; a later test reads its own. */
    @After
    public void forgetCameras() {
        ReflectionHelpers.setStaticField(CameraUtils.class, "instance", null);
    }

    @Test
    public void startButtonRunsToTheResultScreenWithScoresOfTheWorkDone() throws Exception {
        BackendStub.start();
        // Only items 4 and 14 run, which keeps the run short and leaves item 3 to show that a
        // disabled test scores zero.
        onlyTests(4, 14);
        ActivityScoreBench bench = startRun();
        // The run screen finishing is taken as the end of the run.
        idleUntil(bench::isFinishing);
        runScreen.pause().stop().destroy();
        assertTrue(broadcast(ActivityMain.ACTION_UPDATE_ON_FINISHED));

        // the two tests that were on scored what they measured; one that was off scored nothing
        int cpu = jni.benchmarkTest(app, 4);
        int xml = jni.benchmarkTest(app, 14);
        assertTrue(cpu > 0 && xml > 0);
        assertEquals(0, jni.benchmarkTest(app, 3));
        // With cpu 1000 and xml 500, the jni score under 118 and ConfigManager's test score must
        // both be 1500.
        assertEquals(cpu + xml, jni.benchmarkScore(app, 118));
        assertEquals(cpu + xml, ConfigManager.getInstance(app).getTestScore(app));
        // The service's step counter is back at 0 once the run has ended.
        assertEquals(0, BenchmarkService.getStep());
        // the result went to the backend stand-in
        idleUntil(() -> !BackendStub.store().scores.isEmpty());

        ActivityController<ActivityTestResultDetails> detailsScreen = Robolectric.buildActivity(
                ActivityTestResultDetails.class, ActivityTestResultDetails.createIntent(app)).setup();
        ActivityTestResultDetails details = detailsScreen.get();
        TestResultDetailsFragment result = (TestResultDetailsFragment) details.getSupportFragmentManager()
                .findFragmentByTag(TestResultDetailsFragment.class.getSimpleName());
        // Item 0 of the adapter is the total.
        TestResultAdapter.TotalScoreItem total = (TestResultAdapter.TotalScoreItem) result.adapter.getItem(0);
        assertEquals(cpu + xml, total.totalScore);
        // the marks: none on the total or a part that scored, the unscored 3D part marked
        assertFalse(total.abnormal);
        int marksChecked = 0;
        // Starts at 1 to skip the total. The 3D part must be marked abnormal and sub-item 102 must
        // not be; exactly two checks means each was found once.
        for (int i = 1; i < result.adapter.getItemCount(); i++) {
            if (result.adapter.getItem(i) instanceof TestResultAdapter.SumScoreItem) {
                TestResultAdapter.SumScoreItem part = (TestResultAdapter.SumScoreItem) result.adapter.getItem(i);
                if (part.scoreType == ScoreListRepository.CATEGORY_3D) {
                    assertTrue(part.abnormal);
                    marksChecked++;
                }
                for (Object sub : part.getSubItems()) {
                    if (sub instanceof TestResultAdapter.SubScoreItem && ((TestResultAdapter.SubScoreItem) sub).id == 102) {
                        assertFalse(((TestResultAdapter.SubScoreItem) sub).abnormal);
                        marksChecked++;
                    }
                }
            }
        }
        assertEquals(2, marksChecked);
        // turned, the screen still shows its details once
        detailsScreen.recreate();
        int shown = 0;
        for (androidx.fragment.app.Fragment fragment : detailsScreen.get().getSupportFragmentManager().getFragments()) {
            shown += fragment instanceof TestResultDetailsFragment ? 1 : 0;
        }
        assertEquals(1, shown);
        // a score among repeated averages beats every one below it
        assertEquals(75, ModelTestResultListAvgScore.exceedPercent(250, Arrays.asList(100, 100, 100, 400)));
    }

    @Test
    public void stopInMidRunEndsTheRunWithoutAResult() throws Exception {
        // Item 3 is the first enabled test, so an update broadcast carrying uid 3 shows the worker
        // has reached a test before stop is pressed.
        onlyTests(3, 4);
        ActivityScoreBench bench = startRun();
        // the run has reached the first test that is on
        idleUntil(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> BenchmarkService.ACTION_UPDATE_UI.equals(i.getAction()) && i.getIntExtra("uid", 0) == 3));
        // The stop button does not stop the run directly; it starts the service with the stop
        // action, which the test delivers as start id 2 to the same service controller.
        bench.findViewById(R.id.score_bench_stop).performClick();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(BenchmarkService.ACTION_BENCHMARK_STOP, stop.getAction());
        service.withIntent(stop).startCommand(0, 2);
        idleUntil(bench::isFinishing);
        runScreen.pause().stop().destroy();
        assertTrue(broadcast(ActivityMain.ACTION_UPDATE_ON_STOP));
        assertFalse(BenchmarkService.isRunning());
        // the worker ends at its next check without summing scores
        idleUntil(() -> BenchmarkService.getStep() == 0);
        // Item 4 never ran, so it has no score and no result was saved.
        assertEquals(0, jni.benchmarkTest(app, 4));
        assertFalse(ConfigManager.getInstance(app).hasResult(app));
    }
}
