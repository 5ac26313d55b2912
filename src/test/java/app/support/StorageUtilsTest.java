/*
 * Checks three things: StorageUtils' byte counts for the data partition, its choice of a size
 * label by bounds, and StorageHelper's response to a mount broadcast. StorageHelper registers a
 * receiver when built and reports through its StorageListener. The test marks external storage as
 * present before broadcasting and unregisters at the end.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {

    @Test
    public void dataPartitionSizesDoNotOverflowInt() {
        // 1,000,000 blocks of 4096 bytes is above Int.MAX_VALUE
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 250_000, 200_000);
        assertEquals(4_096_000_000L, StorageUtils.getDataTotalBytes());
        // Available bytes use the third figure, available blocks: 200,000 × 4096 = 819,200,000,
        // not the 250,000 free blocks.
        assertEquals(819_200_000L, StorageUtils.getDataAvailableBytes());
    }

    @Test
    public void aSizeBelowEveryBoundGetsNoType() {
        Context context = RuntimeEnvironment.getApplication();
        // Bounds and labels are parallel lists. 10 is below the smallest bound, 64, and gets "".
        // 100 lies between 64 and 128 and gets "64GB".
        assertEquals("", StorageUtils.selectTypeByScore(context, 10,
                new ArrayList<>(Arrays.asList(64, 128)), new ArrayList<>(Arrays.asList("64GB", "128GB"))));
        assertEquals("64GB", StorageUtils.selectTypeByScore(context, 100,
                new ArrayList<>(Arrays.asList(64, 128)), new ArrayList<>(Arrays.asList("64GB", "128GB"))));
    }

    @Test
    public void aMountBroadcastRechecksAndRedrawsTheStorageRows() {
        Context context = RuntimeEnvironment.getApplication();
        int[] redraws = {0};
        // The listener counts calls in a one-element array because a local used inside an
        // anonymous class must be effectively final.
        StorageHelper helper = new StorageHelper(context, new StorageHelper.StorageListener() {
            @Override
            public void updateStorageInfo() {
                redraws[0]++;
            }
        });
        StorageHelper.instance.setHasExternalStorage(true);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/media_rw/sd")));
        ShadowLooper.idleMainLooper();
        // One mount broadcast must cause exactly one redraw.
        assertEquals(1, redraws[0]);
        // Robolectric reports no second volume
        assertFalse(StorageHelper.isExternalStorageAvailable());
        // Unregistering keeps the receiver from outliving this test.
        helper.unregister(context);
    }
}
