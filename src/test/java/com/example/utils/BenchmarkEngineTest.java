/*
 * Runs the jni benchmark engine under Robolectric, with its files in a new temporary folder for
 * each test. CPU tests must score and report that score back, and UX and 3D results must add up in
 * a score tree that persists. A stop must end a running test with no score.
 */
package com.example.utils;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BenchmarkEngineTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private String dir;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        dir = folder.getRoot().getAbsolutePath();
        // Pointing the engine at this test's new folder and then resetting it keeps scores from an
        // earlier test out of this one.
        jni.initPaths(dir);
        jni.benchmarkReset();
    }

    @Test
    public void cpuTestsScoreTheWorkTheyMeasured() {
        // 3: CpuBenchmark's kernels, 5: BoardScorer's game, 8: the Cannon search ordered by PriorityNodeBuffer
        for (int id : new int[]{3, 5, 8}) {
            int score = jni.benchmarkV6(context, id);
            assertTrue("test " + id, score > 0);
            // benchmarkTest must return the same score that benchmarkV6 just produced for that id.
            assertEquals(score, jni.benchmarkTest(context, id));
        }
    }

    @Test
    public void scoreTreeSumsAndSurvivesRestart() {
        jni.benchmarkProcessUX(context, 3, 1200.4);
        jni.benchmarkProcessUX(context, 4, 800);
        jni.benchmarkProcessUX(context, 32, 500);
        jni.benchmarkUpdateScore(context);
        // 1200.4 under id 3 plus 800 under id 4 gives 2000.4, which is expected as 2000 at 102;
        // 500 under id 32 is expected at 114; 118 holds the 2500 total of both.
        assertEquals(2000, jni.benchmarkScore(context, 102));
        assertEquals(500, jni.benchmarkScore(context, 114));
        assertEquals(2500, jni.benchmarkScore(context, 118));

        // A second initPaths on the same folder, with no reset, must reload the last total and the
        // sub-scores from the files written there.
        jni.initPaths(dir);
        assertEquals(2500, jni.getLastScore());
        assertEquals(2000, jni.benchmarkScore(context, 102));
    }

    @Test
    public void stopEndsTheRunningTestWithoutAScore() throws Exception {
        int[] result = {-1};
        Thread run = new Thread(() -> result[0] = jni.benchmarkV6(context, 4));
        long start = System.nanoTime();
        run.start();
        Thread.sleep(100);
        jni.benchmarkStop();
        run.join();
        // Besides staying under the time budget, the stopped run must return 0 and leave 0 as test
        // 4's stored score.
        assertTrue(System.nanoTime() - start < BenchmarkTests.BUDGET_NANOS);
        assertEquals(0, result[0]);
        assertEquals(0, jni.benchmarkTest(context, 4));
    }

    @Test
    public void pluginFrameRatesScoreTheSceneAndAreUploaded() throws Exception {
        File results = new File(dir, "95du3_data.dat");
        try (FileWriter out = new FileWriter(results)) {
            // One line of id=frame rate: 35.5 for id 24, expected below as 3550 at 111, which is
            // the rate times 100.
            out.write("24=35.5\n");
        }
        jni.benchmarkProcess3D(context, results.getPath());
        jni.benchmarkUpdateScore(context);
        assertEquals(3550, jni.benchmarkScore(context, 111));
        assertFalse(results.exists());

        // The argument is a JSON fragment with a trailing comma; it must end up inside the
        // returned object next to the scores.
        JSONObject data = new JSONObject(jni.benchmarkGetData(context, "\"model\":\"x\","));
        assertEquals("x", data.getString("model"));
        assertEquals(3550, data.getJSONObject("scores").getInt("118"));
    }
}
