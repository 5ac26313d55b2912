package com.example.benchmark.platform.ux;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.example.benchmark.service.BenchmarkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UxQrCodeTest {

    @Test
    public void theQrCodeTestReportsTheRoundTripsItTimedToTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityUXQRCodeTest activity = Robolectric.buildActivity(ActivityUXQRCodeTest.class).setup().get();
        long end = System.currentTimeMillis() + 60_000L;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Intent report = shadowOf(app).getNextStartedService();
        assertEquals(BenchmarkService.ACTION_BENCHMARK_UX, report.getAction());
        assertFalse(report.getBooleanExtra(BenchmarkService.EXTRA_UX_INTERRUPTED, true));
        assertTrue(report.getDoubleExtra(BenchmarkService.EXTRA_UX_SCORE, 0) > 0);
    }
}
