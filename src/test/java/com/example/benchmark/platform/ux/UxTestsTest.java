/*
 * Runs two UX benchmark screens until they finish and checks that each sends BenchmarkService a
 * complete, positive score. reportsAScore advances the Robolectric main looper in 16 ms steps
 * while real time passes for background work. The scroll test also paces Choreographer frames to
 * that clock.
 */
package com.example.benchmark.platform.ux;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.example.benchmark.service.BenchmarkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UxTestsTest {

    /** Runs the UX test's screen until it finishes, then checks it reported a measured score to the service. */
    private static void reportsAScore(Class<? extends Activity> test) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(test).setup().get();
        // The limit is real time, 60 s. If the screen has not finished by then, the checks below
        // fail.
        long end = System.currentTimeMillis() + 60_000L;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            // 16 ms of Robolectric time per round, about one frame at 60 Hz.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // A real pause so work on other threads can progress between rounds.
            Thread.sleep(5);
        }
        Intent report = shadowOf(app).getNextStartedService();
        assertEquals(BenchmarkService.ACTION_BENCHMARK_UX, report.getAction());
        // Both defaults are chosen to fail: a missing interrupted flag reads as true and a missing
        // score as 0.
        assertFalse(report.getBooleanExtra(BenchmarkService.EXTRA_UX_INTERRUPTED, true));
        assertTrue(report.getDoubleExtra(BenchmarkService.EXTRA_UX_SCORE, 0) > 0);
    }

    @Test
    public void theQrCodeTestReportsTheRoundTripsItTimedToTheService() throws Exception {
        reportsAScore(ActivityUXQRCodeTest.class);
    }

    @Test
    public void theListScrollTestReportsTheFramesItScrolledToTheService() throws Exception {
        // With Choreographer paused, frame callbacks run only as the looper clock moves, one every
        // 16 ms.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        reportsAScore(ActivityUXListScrollTest.class);
    }
}
