/*
 * Hosts HomeFragment in a bare activity with the backend stub running, then checks its live
 * readings, feature grid and device card. The CPU reading comes from BenchmarkMainService's static
 * cpuTemperature and the battery reading from BatteryInfo broadcasts. The fragment refreshes on a
 * timer, so the test changes the static value and then advances the Robolectric clock to see the
 * new text. The static value and the stored scores are reset at the end because other tests share
 * them.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.ABenchMark.R;
import com.example.benchmark.service.BenchmarkMainService;
import com.example.benchmark.ui.device.activity.ActivityDeviceInfo;
import com.example.benchmark.ui.device.activity.ActivityDeviceInfoTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubs.server.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /** Live CPU and battery temperatures on the home timer, the feature grid, and the device card's screen. */
    @Test
    public void liveReadingsGridAndDeviceCard() throws Exception {
        BackendStub.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Map<String, String> score = new HashMap<>();
        score.put("model", Build.MODEL);
        score.put("score", "234567");
        // The score store is shared with other tests, so it is emptied before adding the one score
        // for this model that the device tile must show.
        BackendStub.store().scores.clear();
        BackendStub.store().scores.add(score);
        // Set before the fragment is created, so the first reading already shows 41.5.
        BenchmarkMainService.cpuTemperature = 41.5f;
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, HomeFragment.newInstance(new Bundle())).commitNow();
        // Runs pending main-thread work so the first readings are drawn before they are checked.
        ShadowLooper.idleMainLooper();

        TextView cpu = host.findViewById(R.id.homeCpuLoadCurrent);
        assertEquals(":41.5°C", cpu.getText().toString());
        // Battery temperature also arrives in tenths: 365 becomes 36.5°C, with the same leading
        // colon as the CPU text.
        BatteryInfo.getInstance(app).onReceive(app, new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 365));
        assertEquals(":36.5°C", ((TextView) host.findViewById(R.id.homeBatteryCurrentTemp)).getText().toString());
        BenchmarkMainService.cpuTemperature = 43f;
        // Moving the clock 5 seconds lets the timer pick up 43, printed with one decimal as 43.0.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(":43.0°C", cpu.getText().toString());
        RecyclerView grid = host.findViewById(R.id.homeMainFeatures);
        // The feature grid must hold exactly six tiles.
        assertEquals(6, grid.getAdapter().getItemCount());
        // the device tile shows the backend's average score of this model
        RankingFragmentTest.waitFor(() -> ActivityDeviceInfoTest.shown(grid, "234567") != null);

        // Clicking the device card starts ActivityDeviceInfo with EXTRA_POSITION 1. The -1 below
        // is only the default for a missing extra.
        host.findViewById(R.id.homeDevice).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityDeviceInfo.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra(ActivityDeviceInfo.EXTRA_POSITION, -1));
        // Resets the static temperature and empties the shared store so later tests start from a
        // known state.
        BenchmarkMainService.cpuTemperature = -1f;
        BackendStub.store().scores.clear();
    }
}
