/*
 * Runs the benchmark service in simulated time with a sticky battery broadcast. It then opens the
 * monitoring screen and checks that the battery and CPU fragments chart the service's samples. It
 * also checks that leaving the screen sends the peak temperature to the backend stub. The
 * service's static temperature history is the state shared between service and screen. tearDown
 * releases the BatteryInfo singleton and nulls the BatteryCapacityLossMonitor instance so no later
 * test inherits them.
 */
package com.example.benchmark.ui.monitoring;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import club.antutu.benchmark.R;

import com.example.benchmark.service.BenchmarkMainService;
import com.example.benchmark.ui.monitoring.activity.ActivityMonitoring;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Map;

import app.support.BatteryCapacityLossMonitor;
import app.support.BatteryInfo;
import app.support.BatteryStatusFragment;
import app.support.CpuStatusFragment;
import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        BatteryInfo.getInstance(app).release(app);
        BatteryCapacityLossMonitor.instance = null;
    }

    @Test
    public void monitoringShowsTheServicesSamplesAndReportsTheirSummary() throws Exception {
        BackendStub.start();
        // The broadcast is sticky, so receivers registered later still get it. EXTRA_TEMPERATURE
        // is in tenths of a degree Celsius, so 315 reads back as 31.5.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        ServiceController<BenchmarkMainService> service = Robolectric.buildService(BenchmarkMainService.class).create();
        // Twelve minutes of the service's one-second samples: a history point a minute
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMinutes(12));
        // Captured after the simulated minutes so the history chart can be compared against the
        // exact count.
        int history = BenchmarkMainService.temperatureHistory.size();
        // Only a lower bound is asserted, so an extra history point does not fail the test.
        assertTrue(history >= 12);

        ActivityController<ActivityMonitoring> controller = Robolectric.buildActivity(ActivityMonitoring.class).setup();
        // One more simulated second lets the freshly opened screen take a sample before its charts
        // are read.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ActivityMonitoring activity = controller.get();
        BatteryStatusFragment battery = null;
        CpuStatusFragment cpu = null;
        // Fragments are located by type among those attached. If one is missing, its variable
        // stays null and the chart reads below throw.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BatteryStatusFragment) battery = (BatteryStatusFragment) fragment;
            if (fragment instanceof CpuStatusFragment) cpu = (CpuStatusFragment) fragment;
        }
        assertEquals(history, battery.historyTempChart.getLineData().getDataSetByIndex(0).getEntryCount());
        // 315 tenths shown as 31.5 with the degree sign.
        assertEquals("31.5°C", ((TextView) battery.getView().findViewById(R.id.textViewSubtitleValueChartHistoryTemp)).getText().toString());
        assertEquals(View.GONE, battery.historyTempEmptyText.getVisibility());
        // The CPU load chart holds 60 entries, a count separate from the history length.
        assertEquals(60, cpu.loadChart.getLineData().getDataSetByIndex(0).getEntryCount());

        // Back press triggers the report, which reaches the stub asynchronously. The loop polls
        // for up to 50 rounds of 100 ms.
        activity.onBackPressed();
        boolean reported = false;
        for (int i = 0; i < 50 && !reported; i++) {
            Thread.sleep(100);
            for (Map<String, String> report : BackendStub.store().reports) {
                // A report counts only if it went to the monitor path and carries 31.5 as its
                // peak.
                reported |= "/monitor/index".equals(report.get("path")) && "31.5".equals(report.get("max_temperature"));
            }
        }
        assertTrue(reported);
        // Destroying the service stops its sampling before the next test.
        service.destroy();
    }
}
