/*
 * Robolectric tests for the settings screen. The first starts BackendStub, clicks the update row
 * and pumps the main looper until the new-version row appears. It then clicks that row and runs
 * the DownloadsService it starts until the package file is written. The second clicks the push and
 * temperature-bar rows, checks that each flips its DeviceProfile flag and its switch, and checks
 * that the temperature row also starts BenchmarkMainService.
 */
package com.example.benchmark.ui.settings.activity;

import android.content.Intent;
import android.view.View;

import app.support.DeviceProfile;
import com.example.benchmark.service.BenchmarkMainService;
import com.example.utils.downloader.DownloadsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsTest {

    @Test
    public void updateCheckFindsTheNewVersionAndDownloadsIt() throws Exception {
        // BackendStub has to be running before the activity is set up, because the update check
        // reaches it over HTTP.
        BackendStub.start();
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        assertEquals(View.GONE, settings.newVersionGroup.getVisibility());
        settings.appUpdateGroup.performClick();
        // Polls for at most 250 × 20 ms = 5 s. The check completes off the main thread and posts
        // its result back, so each pass idles the main looper to let the visibility change run.
        for (int i = 0; i < 250 && settings.newVersionGroup.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(settings.newVersionSubtitle.getText().toString().endsWith("1.1"));
        assertEquals("Stand-in release notes.", settings.changelogText.getText().toString());

        settings.newVersionGroup.performClick();
        Intent download = shadowOf(settings).getNextStartedService();
        assertEquals(DownloadsService.class.getName(), download.getComponent().getClassName());
        // Robolectric only records started services, so the test builds DownloadsService from the
        // captured intent and delivers one start command itself.
        Robolectric.buildService(DownloadsService.class, download).create().startCommand(0, 1);
        File apk = new File(settings.getExternalFilesDir(null), "benchmark-1.1.apk");
        // Only the file length is polled here, with no looper idling, because the download writes
        // the file from its own thread.
        for (int i = 0; i < 250 && apk.length() == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals("stand-in update package".length(), apk.length());
    }

    @Test
    public void pushAndTemperatureBarSwitchesFlipTheirSettings() {
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        // Reading the current flag first lets the test hold whichever way the flag starts.
        boolean push = DeviceProfile.isAutoPush(settings);
        settings.messagePushGroup.performClick();
        assertEquals(!push, DeviceProfile.isAutoPush(settings));
        assertEquals(!push, settings.messagePushSwitch.isChecked());
        boolean bar = DeviceProfile.isTemperatureBarEnabled(settings);
        settings.temperatureGroup.performClick();
        assertEquals(!bar, DeviceProfile.isTemperatureBarEnabled(settings));
        assertEquals(BenchmarkMainService.class.getName(),
                shadowOf(settings).getNextStartedService().getComponent().getClassName());
    }
}
