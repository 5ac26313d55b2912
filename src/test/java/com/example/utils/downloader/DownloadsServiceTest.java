/*
 * Drives DownloadsService under Robolectric against BackendStub's server. download() queues a
 * request, starts the service on it and polls the sent broadcasts until one reports the download
 * finished or interrupted. The tests then check that a finished plugin file is on disk yet fails
 * the APK check. They also check that a failed download keeps its row in the DownloadProvider
 * table.
 */
package com.example.utils.downloader;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.example.benchmark.provider.DownloadProvider;
import com.example.utils.jni;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadsServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent download(String url) throws Exception {
        DownloadInfos info = new DownloadInfos();
        // The URL is passed through setFileHash; the second test later finds the provider row by
        // that same URL.
        info.setFileHash(url);
        DownloadsService.startDownload(app, info);
        // startDownload only records a started-service intent, since Robolectric does not run
        // started services by itself. The service is therefore built from that intent by hand and
        // given one start command.
        Robolectric.buildService(DownloadsService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 20_000L;
        while (System.currentTimeMillis() < end) {
            // Idling the main looper runs whatever the service posted to the main thread before
            // the broadcasts are scanned.
            shadowOf(Looper.getMainLooper()).idle();
            // Every sent broadcast stays in the list, so each pass rescans all of them and the
            // first end event wins. After 20 seconds the helper fails.
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                String action = intent.getStringExtra("action");
                if ("ACTION_DOWNLOAD_FINISHED".equals(action) || "ACTION_DOWNLOAD_INTERRUPTTED".equals(action)) {
                    return intent;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no end of the download");
    }

    @Test
    public void thePluginDownloadsFromTheStandInAndItsUnsignedPackageIsRefused() throws Exception {
        BackendStub.start();
        Intent end = download("https://files.gpu-plugin.example/soft/benchmark_v8_3d.apk");
        assertEquals(app.getPackageName() + DownloadsService.MESSAGE_SUFFIX, end.getAction());
        assertEquals("ACTION_DOWNLOAD_FINISHED", end.getStringExtra("action"));
        DownloadInfos info = end.getParcelableExtra("info");
        assertEquals(100, info.flags);
        assertTrue(new File(info.getSavePath()).length() > 0);
        // A nonzero checkAPK result means the downloaded package is refused, as in the signature
        // test.
        assertNotEquals(0, jni.checkAPK(info.getSavePath()));
    }

    @Test
    public void aFailedDownloadIsInterruptedAndKeepsItsRecordToGoOnLater() throws Exception {
        BackendStub.start();
        String url = "https://files.gpu-plugin.example/missing/plugin.apk";
        assertEquals("ACTION_DOWNLOAD_INTERRUPTTED", download(url).getStringExtra("action"));
        try (android.database.Cursor row = app.getContentResolver().query(DownloadProvider.getContentUri(app), null,
                "url=?", new String[] {url}, null)) {
            assertNotNull(row);
            assertTrue(row.moveToFirst());
        }
    }
}
