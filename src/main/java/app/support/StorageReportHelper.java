/*
 * Puts the data partition's total and free bytes and the storage type into a map.
 * TestResultReportHelper turns the map into a storage-test report, jni.a is applied to it, and the
 * result is posted with the encrypted live-update client. inBackground chooses whether the send
 * runs on a new thread or on the caller's thread.
 */
package app.support;

import android.content.Context;

import com.example.benchmark.api.ApiClientOfLiveUpdate;
import com.example.benchmark.ui.test.logic.TestResultReportHelper;
import com.example.utils.jni;

import java.util.HashMap;

/**
 * Reports the device's storage (internal sizes and type) as a storage-test report, the way SpeedTestHelper reports
 * its saved result. A signed-in report marks the storage data as sent.
 */
public final class StorageReportHelper {
    private static final String TAG = "StorageReportHelper";

    private StorageReportHelper() {
    }

    public static void reportStorage(final Context context, boolean beOffline, boolean inBackground) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("storagetotal", StorageUtils.getDataTotalBytes());
        map.put("storagefree", StorageUtils.getDataAvailableBytes());
        map.put("storagetype", StorageUtils.getStorageType(context));
        // The report is built on the caller's thread before any thread starts, so only the network
        // call moves off it.
        final String reportJson = jni.a(TestResultReportHelper.getReportJson(context,
                TestResultReportHelper.ReportType.STORAGE_TEST.name(), map, beOffline), "");
        Runnable send = new Runnable() {
            @Override
            public void run() {
                try {
                    // execute() blocks until the reply. With inBackground false, the caller must
                    // therefore not be the main thread. The response itself is not examined; only
                    // an exception is logged.
                    ApiClientOfLiveUpdate.getInstance().buildEncryptedRetrofit().create(VersionApi.class)
                            .report(reportJson).execute();
                } catch (Exception e) {
                    Logger.error(TAG, "reportStorage", e);
                }
            }
        };
        if (inBackground) {
            new Thread(send).start();
        } else {
            send.run();
        }
    }
}
