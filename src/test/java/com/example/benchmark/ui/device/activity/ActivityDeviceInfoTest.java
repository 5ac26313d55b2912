package com.example.benchmark.ui.device.activity;

import static app.support.RankingFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.ABenchMark.R;
import com.example.benchmark.ui.browser.WebBrowserActivity;

import org.junit.Before;
import com.example.commonutil.hardware.CameraUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.util.ReflectionHelpers;
import java.util.HashMap;
import java.util.Map;

import app.support.BatteryInfo;
import app.support.RequiredPermissions;
import stubs.server.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class ActivityDeviceInfoTest {
    /** The camera list is read once per process, the stand-in's store lives as long: leave both as found. */
    @After
    public void tearDown() throws Exception {
        forgetCameras();
        BackendStub.store().scores.clear();
    }

    public static void forgetCameras() {
        ReflectionHelpers.setStaticField(CameraUtils.class, "instance", null);
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        BackendStub.start();
        // as Android grants the manifest's normal permissions at install, and the user the screen's own
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf(app).grantPermissions(RequiredPermissions.get());
    }

    /** The text in the list once it is laid out in full, or null. */
    public static View shown(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1080, 100000);
        return findText(list, text);
    }

    public static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** This device: the backend's average score in the header, the hardware tab with the backend's CPU name and ad. */
    @Test
    public void thisDeviceShowsItsHardwareAndAverageScore() throws Exception {
        Map<String, String> score = new HashMap<>();
        score.put("model", Build.MODEL);
        score.put("score", "123456");
        BackendStub.store().scores.clear();
        BackendStub.store().scores.add(score);
        ActivityController<ActivityDeviceInfo> controller = Robolectric.buildActivity(ActivityDeviceInfo.class,
                ActivityDeviceInfo.createIntent(app, 1)).setup();
        ActivityDeviceInfo activity = controller.get();
        waitFor(() -> "123456".equals(activity.averageScoreText.getText().toString()));
        assertEquals(View.VISIBLE, activity.averageScoreLayout.getVisibility());

        RecyclerView list = activity.findViewById(R.id.phone_hardware_rv);
        // the alias the backend keeps for this model names its CPU; the ad list brings a partner's app
        waitFor(() -> shown(list, "Generic octa-core") != null && findText(list, "Open") != null);
        findText(list, "Open").performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://partner.example/app", opened.getStringExtra(WebBrowserActivity.EXTRA_URL));

        // the battery's temperature reaches the list while the screen lives, and no more once it is gone
        BatteryInfo.getInstance(app).onReceive(app, new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 365));
        assertNotNull(shown(list, "36.5°C"));
        controller.destroy();
        BatteryInfo.getInstance(app).onReceive(app, new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 371));
        assertNull(shown(list, "37.1°C"));
    }

    /** Another model: its name and sizes from the intent, the score the intent carries, no hardware tab. */
    @Test
    public void anotherModelShowsWhatTheIntentCarries() throws Exception {
        ActivityDeviceInfo activity = Robolectric.buildActivity(ActivityDeviceInfo.class, ActivityDeviceInfo.createIntent(app,
                "Example", "EX-100", "102", "2", "98765", "Example One", "ex100", "8", "128")).setup().get();
        waitFor(() -> "98765".equals(activity.averageScoreText.getText().toString()));
        assertEquals("Example One", activity.brandModelText.getText().toString());
        assertEquals(null, activity.findViewById(R.id.phone_hardware_rv));
    }
}
