/*
 * Drives each UX benchmark activity under Robolectric until it finishes by itself, then checks the
 * intent it started on the benchmark service. The helper steps the main looper in 16 ms frames
 * with short real sleeps, for at most a minute of wall-clock time. This lets both posted callbacks
 * and real elapsed time move forward. Each test reuses the helper and adds its own checks.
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UxTestsTest {

    /**
     * Runs the UX test's screen until it finishes, then checks it reported a measured score to the service, and
     * nothing more once the finished screen pauses.
     */
    private static <T extends Activity> T reportsAScore(Class<T> test) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<T> controller = Robolectric.buildActivity(test).setup();
        T activity = controller.get();
        // If the activity never finishes within 60 seconds, the loop stops and the checks on the
        // report below fail.
        long end = System.currentTimeMillis() + 60_000L;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            // Each pass moves the looper's clock one 16 ms frame; the 5 ms sleep lets real time
            // pass as well.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(5);
        }
        Intent report = shadowOf(app).getNextStartedService();
        assertEquals(BenchmarkService.ACTION_BENCHMARK_UX, report.getAction());
        // Defaults to true, so a report missing the interrupted flag fails as if interrupted.
        assertFalse(report.getBooleanExtra(BenchmarkService.EXTRA_UX_INTERRUPTED, true));
        // A missing score extra reads as 0 and fails the greater-than-zero check.
        assertTrue(report.getDoubleExtra(BenchmarkService.EXTRA_UX_SCORE, 0) > 0);
        controller.pause();
        // Null means pausing the finished screen started no second report.
        assertNull(shadowOf(app).getNextStartedService());
        return activity;
    }

    @Test
    public void theQrCodeTestReportsTheRoundTripsItTimedToTheService() throws Exception {
        ActivityUXQRCodeTest qr = reportsAScore(ActivityUXQRCodeTest.class);
        float weights = 0;
        for (ActivityUXQRCodeTest.QRCodeTest part : ActivityUXQRCodeTest.QRCodeTest.values()) {
            weights += part.getTotalScoreWeight();
        }
        // Zero tolerance: mTotalWeight must equal the sum over every QRCodeTest part, so each
        // part's weight must have been counted.
        assertEquals("every part's score counts", weights, qr.mTotalWeight, 0f);
    }

    @Test
    public void theListScrollTestReportsTheFramesItScrolledToTheService() throws Exception {
        // Pausing the choreographer with a 16 ms frame delay ties frame callbacks to the main
        // looper's clock, which the helper advances 16 ms at a time.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        reportsAScore(ActivityUXListScrollTest.class);
    }
}
