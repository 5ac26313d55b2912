/*
 * An end-to-end Robolectric test of the speed test screen. It opens SpeedTestActivity through its
 * start(Context) from a host activity and clicks start. It then waits until the run has ended and
 * posted a new report to BackendStub. Finally it checks three things against each other: the
 * result persisted by SpeedTestHelper, the text in the download view, and the last report's
 * download speed field.
 */
package com.example.benchmark.ui.speedtest;

import android.app.Activity;
import android.content.Intent;

import com.example.benchmark.ABenchmarkApplication;
import com.example.benchmark.ui.speedtest.activity.SpeedTestActivity;
import com.example.benchmark.ui.speedtest.logic.SpeedTestHelper;
import com.example.benchmark.ui.speedtest.logic.SpeedTestHelper.SpeedTestResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ABenchmarkApplication.class) // the report names the signed-in user through the app's context
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox of its own: the report fills app singletons (CameraUtils) others test
public class SpeedTestActivityTest {

    @Test
    public void measuresAgainstTheStandInThenSavesShowsAndReportsTheResult() throws Exception {
        BackendStub.start();
        List<Map<String, String>> reports = BackendStub.store().reports;
        // The count before the run. The wait loop ends only once the list grows, so a report left
        // by an earlier test in the same process is not mistaken for this run's report.
        int reported = reports.size();
        Activity hub = Robolectric.buildActivity(Activity.class).setup().get();
        SpeedTestActivity.start(hub);
        Intent intent = shadowOf(hub).getNextStartedActivity();
        // Building from the captured intent hands the activity whatever extras start(...) put
        // there.
        SpeedTestActivity activity = Robolectric.buildActivity(SpeedTestActivity.class, intent).setup().get();
        assertTrue(activity.downloadView.getText().toString().contains("--"));

        activity.startButton.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.startButton.isEnabled()); // until the run ends
        long deadline = System.currentTimeMillis() + 60_000;
        // Both conditions must hold before the loop stops: the button re-enabled (run over) and a
        // new report stored. The 60 s deadline keeps a stuck run from hanging the suite; the
        // assertions below then fail instead.
        while ((!activity.startButton.isEnabled() || reports.size() == reported) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        // Reads what the activity persisted rather than the screen, so the figures checked below
        // are the stored ones.
        SpeedTestResult saved = SpeedTestHelper.loadResult(activity);
        assertTrue(saved.getDownloadAvgMibps() > 0 && saved.getUploadAvgMibps() > 0 && saved.getDelayAvgMs() >= 0);
        // A delta of 0 demands exactly zero lost delay probes.
        assertEquals(0, saved.getDelayLostRatePercent(), 0);
        assertEquals(8, saved.getUploadSizeMiB(), 0); // as the stand-in's sink counted it
        // every app host was reached here, through the setting
        assertEquals(SpeedTestHelper.AppDelayTest.values().length, saved.getAppDelays().size());
        // Locale.US fixes "." as the decimal mark, so the string matches both the view and the
        // report; for example, 12.3456 formats as "12.35".
        String download = String.format(Locale.US, "%.2f", saved.getDownloadAvgMibps());
        assertTrue(activity.downloadView.getText().toString().contains(download));
        // The newest report must carry the same two-decimal string under "downloadspeed".
        assertEquals(download, reports.get(reports.size() - 1).get("downloadspeed"));
    }
}
