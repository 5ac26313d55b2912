/*
 * Checks the temperature notification: it shows the battery temperature from the sticky battery
 * broadcast, and it is gone after the temperature-bar setting is turned off and another broadcast
 * arrives.
 */
package app.support;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.BatteryManager;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ABenchMark.ABenchMarkStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import club.antutu.benchmark.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    @Test
    public void temperatureBarFollowsTheBatteryAndTheSetting() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The broadcast is sticky, so a receiver registered later by NotificationHelper still gets
        // it; 312 tenths reads as 31.2°C.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
        ShadowLooper.idleMainLooper();
        // setup runs after the broadcast, so the first notification text comes from the sticky
        // value.
        NotificationHelper.setup(Robolectric.setupActivity(AppCompatActivity.class), ABenchMarkStart.class,
                R.mipmap.ic_launcher, R.string.app_name);
        assertEquals("31.2°C", shadowOf(shadowOf(manager).getNotification(NotificationHelper.NOTIFICATION_ID))
                .getContentText().toString());

        // With the setting off, the next battery broadcast leaves no notification under
        // NOTIFICATION_ID.
        DeviceProfile.setTemperatureBarStatus(app, false);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 330));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(manager).getNotification(NotificationHelper.NOTIFICATION_ID));
    }
}
