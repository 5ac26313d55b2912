/*
 * Exercises the battery capacity-loss monitor through its screen. setUp makes ActivityManager list
 * BenchmarkMainService as running and sets the battery's current-now property. It sends a sticky
 * charging broadcast at 50 %, creates the service and routes bindService for it to the service's
 * own binder. The main test loads the design capacity, steps the charge from 51 to 60 % half a
 * second apart, then switches to discharging. It checks the computed and design capacities and the
 * history list. tearDown destroys the service, releases BatteryInfo and clears the monitor
 * singleton, so each test starts with no earlier record.
 */
package com.example.benchmark.ui.batterycapacity;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import club.antutu.benchmark.R;

import com.example.benchmark.service.BenchmarkMainService;
import com.example.benchmark.ui.batterycapacity.activity.ActivityBatteryCapacityLoss;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

import app.support.BatteryCapacityLossMonitor;
import app.support.BatteryInfo;
import support.BatteryTasks;
import support.FragmentBatteryCapacityLossHistory;
import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatteryCapacityLossTest {
    private Application app;
    private ServiceController<BenchmarkMainService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The device: the system knows the monitor service runs, and the battery charges from 50 %
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, BenchmarkMainService.class);
        // Code that asks ActivityManager whether the monitor service runs finds this entry.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // This value is the charge rate in the capacity formula below.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, 259_200_000L);
        battery(50, BatteryManager.BATTERY_STATUS_CHARGING);
        service = Robolectric.buildService(BenchmarkMainService.class).create();
        // Any bindService to this component gets the service's binder directly, with no system
        // binding step.
        shadowOf(app).setComponentNameAndServiceForBindService(running.service, service.get().onBind(null));
    }

    @After
    public void tearDown() {
        service.destroy();
        BatteryInfo.getInstance(app).release(app);
        // Without this the next test would reuse the monitor, and with it this test's current
        // record.
        BatteryCapacityLossMonitor.instance = null;
    }

    private void battery(int level, int status) {
        // A sticky broadcast is also delivered to receivers registered later. Scale 100 makes
        // level a percentage, and plugged is 1 only while charging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, status == BatteryManager.BATTERY_STATUS_CHARGING ? 1 : 0));
        // Idling delivers the broadcast before the caller goes on.
        shadowOf(app.getMainLooper()).idle();
    }

    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 s, and then fails if the condition still does
        // not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void chargeSamplesGiveTheCapacityTheScreenShowsAndTheHistoryKeeps() throws Exception {
        BackendStub.start();
        // get() blocks until the design-capacity task finishes, so the screen can later show 4000.
        new BatteryTasks.DesignBatteryCapacityTask(app).execute().get();
        // Half a second per point from 50 % to 60 %; the monitor times its samples by the real clock
        long first = 0;
        // Each level is sent only after the monitor has recorded the one before, so no two samples
        // merge.
        for (int level = 51; level <= 60; level++) {
            final int expected = level;
            battery(level);
            await(() -> BatteryCapacityLossMonitor.currentRecord.getCurrentLevel() == expected);
            // Timing starts at 51 %, so span covers the nine steps up to 60 %: about 9 × 0.5 s
            // plus processing time.
            if (level == 51) first = BatteryCapacityLossMonitor.currentRecord.getChargeFinishTime();
            if (level < 60) Thread.sleep(500);
        }
        long span = BatteryCapacityLossMonitor.currentRecord.getChargeFinishTime() - first;
        // The switch to discharging ends the charge session, and the monitor then stops.
        battery(60, BatteryManager.BATTERY_STATUS_DISCHARGING);
        await(() -> !BatteryCapacityLossMonitor.getInstance(app).isRunning());

        ActivityBatteryCapacityLoss activity = Robolectric.buildActivity(ActivityBatteryCapacityLoss.class).setup().get();
        shadowOf(app.getMainLooper()).idle();
        // 2.592e8 uA for 9 points in `span` ms: 100 % holds 3600 mAh when span is 4.5 s; 4000 mAh designed
        double measured = 2.592e8 * span / 3.6e6 * 100 / 9 / 1000;
        int shown = Integer.parseInt(((TextView) activity.findViewById(R.id.textViewCalculatedBatteryCapacityValue)).getText().toString());
        // The span comes from real sleeps, so 15 % tolerance absorbs timing jitter.
        assertEquals(measured, shown, measured * 0.15);
        assertEquals("4000", ((TextView) activity.findViewById(R.id.textViewBatteryCapacityValue)).getText().toString());
        // Page 1 of the pager is the history fragment, whose root view is the list; it must hold
        // two rows.
        RecyclerView history = (RecyclerView) ((FragmentBatteryCapacityLossHistory) activity.pagerAdapter.getExistingFragment(1)).getView();
        assertEquals(2, history.getAdapter().getItemCount());
    }

    private void battery(int level) {
        battery(level, BatteryManager.BATTERY_STATUS_CHARGING);
    }

    @Test
    public void withoutDesignCapacityTheResultIsUnknown() {
        ActivityBatteryCapacityLoss activity = Robolectric.buildActivity(ActivityBatteryCapacityLoss.class).setup().get();
        // Work posted during setup runs before the text is read.
        shadowOf(app.getMainLooper()).idle();
        assertEquals(app.getString(R.string.battery_capacity_detection_result_unknown),
                ((TextView) activity.findViewById(R.id.textView)).getText().toString());
    }
}
