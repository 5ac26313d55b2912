/*
 * Checks the compare screen. This device's score, recorded through jni, is shown beside a device
 * parsed from ranking-style JSON. Tapping the other device opens its info screen with its memory
 * passed along.
 */
package com.example.benchmark.ui.rank.activity;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.example.benchmark.ui.device.activity.ActivityDeviceInfo;
import com.example.benchmark.ui.rank.model.DeviceScoreDetails;
import com.example.utils.jni;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityCompareTest {

    @Test
    public void comparesThisDevicesScoreWithTheChosenOneAndOpensIt() {
        Context context = RuntimeEnvironment.getApplication();
        // The last argument, 7000, is the score the compare screen then shows for this device.
        jni.benchmarkProcessUX(context, 118, 7000);
        // a device as the ranking page hands it over
        DeviceScoreDetails other = new DeviceScoreDetails();
        // parseJson2 fills the object from the same JSON fields the ranking page hands over. The
        // name, the score 9000 and the 8GB memory are the fields checked later.
        other.parseJson2("{\"brand\":\"Example\",\"name\":\"Example One\",\"model\":\"EX-100\",\"buId\":\"102\","
                + "\"modelId\":\"2\",\"avgscore\":\"9000\",\"device\":\"ex100\",\"memory\":\"8GB\","
                + "\"phonememory\":\"128GB\",\"score\":9000,\"s\":[]}");

        ActivityCompare compare = Robolectric.buildActivity(ActivityCompare.class,
                ActivityCompare.createIntent(context, other)).setup().get();
        assertEquals("7000", compare.myPhoneScoreView.getText().toString());
        assertEquals("9000", compare.otherPhoneScoreView.getText().toString());
        assertEquals("Example One", compare.otherPhoneNameView.getText().toString());

        // Tapping the other device's block starts the device info screen.
        compare.otherPhoneLayout.performClick();
        Intent details = shadowOf(compare).getNextStartedActivity();
        assertEquals(ActivityDeviceInfo.class.getName(), details.getComponent().getClassName());
        // memory and storage travel with the device through the screen's intent
        assertEquals("8GB", details.getStringExtra(ActivityDeviceInfo.EXTRA_MEMORY));
    }
}
