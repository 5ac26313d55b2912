/*
 * Tests both ways the exposure list gets its data. When loaded from the backend stub, three phones
 * arrive newest first, and tapping the first opens a detail screen titled with its model and
 * pointing at its page. When handed in through EXTRA_EXPOSURE_MODEL, the list shows exactly the
 * single entry the caller sent.
 */
package com.example.benchmark.ui.other;

import android.content.Intent;
import android.widget.TextView;

import com.example.ABenchMark.R;
import com.example.benchmark.ui.other.model.ExposureListModel;
import com.example.benchmark.ui.other.model.ExposureResponseModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExposureActivityTest {

    @Test
    public void listsTheStandInPhonesNewestFirstAndOpensOne() throws Exception {
        BackendStub.start();
        ExposureActivity activity = Robolectric.buildActivity(ExposureActivity.class).setup().get();
        // Results arrive asynchronously, so the loop sleeps and drains the main looper until the
        // list fills, failing after ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (activity.exposureList.isEmpty()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, activity.adapter.getCount());
        // The first entry is the newest in the stub's data, so its model and date confirm the
        // ordering.
        assertEquals("Example Two Pro", activity.exposureList.get(0).getModel());
        assertEquals("2024-09-15", activity.exposureList.get(0).getDate());

        // getView with a null convertView inflates a fresh row, and clicking it runs that row's
        // click handler.
        activity.adapter.getView(0, null, activity.listView).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExposureDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen is built from the captured intent, so its title and URL can only come
        // from what the list passed along.
        ExposureDetailActivity page = Robolectric.buildActivity(ExposureDetailActivity.class, detail).setup().get();
        assertEquals("Example Two Pro", page.getSupportActionBar().getTitle());
        // Only the end of the URL is checked, so the host may be whatever the stub serves from.
        assertTrue(page.model.getUrl().endsWith("/exposure/page?id=103"));
    }

    @Test
    public void showsTheListTheCallerSends() {
        ExposureResponseModel.DataEntity data = new ExposureResponseModel.DataEntity();
        // A single entry whose first field is the title checked below.
        data.setModelist(Collections.singletonList(new ExposureListModel("Sent", "1", "2024-01-01", "0", "", "")));
        Intent intent = new Intent().putExtra(ExposureActivity.EXTRA_EXPOSURE_MODEL, data);
        ExposureActivity activity = Robolectric.buildActivity(ExposureActivity.class, intent).setup().get();
        // The list holds exactly the one entry the caller sent.
        assertEquals(1, activity.exposureList.size());
        TextView title = activity.adapter.getView(0, null, activity.listView).findViewById(R.id.tv_title);
        assertEquals("Sent", title.getText().toString());
    }
}
