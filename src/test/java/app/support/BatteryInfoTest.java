/*
 * Sends battery broadcasts through Robolectric and checks that BatteryInfo turns their extras into
 * text and numbers. It also checks that BatteryInfo calls its listeners when a later update
 * arrives.
 */
package app.support;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatteryInfoTest {

    /**
     * Voltage is given in millivolts and temperature in tenths of a degree Celsius, matching what
     * the assertions convert.
     */
    private static Intent battery(int level, int scale, int millivolts, int tenthsCelsius) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, millivolts)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsCelsius)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-poly");
    }

    @Test
    public void readsTheStickyBroadcastAndFollowsUpdates() {
        Context context = RuntimeEnvironment.getApplication();
        // The existing instance is released first so the next getInstance reads the sticky
        // broadcast sent below.
        BatteryInfo.getInstance(context).release(context); // the one the Application made at start-up
        // Worked values: 150 of 200 gives "75%", 4350 mV gives "4.35 V", and 312 gives 31.2
        // degrees.
        context.sendStickyBroadcast(battery(150, 200, 4350, 312));
        BatteryInfo info = BatteryInfo.getInstance(context);
        assertEquals("75%", info.levelText);
        assertEquals("4.35 V", info.voltageText);
        assertEquals(31.2, info.temperatureValue, 1e-9);
        assertEquals("Li-poly", info.technology);

        List<Intent> heard = new ArrayList<>();
        info.addListener(heard::add);
        // This broadcast is not sticky. It reaches the receiver only after the main looper is
        // idled on the next line, and 40 of 100 gives "40%".
        context.sendBroadcast(battery(40, 100, 3800, 250));
        ShadowLooper.idleMainLooper();
        assertEquals(1, heard.size());
        assertEquals("40%", info.levelText);
        assertEquals(BatteryInfo.calcLevel(info.level, info.scale), 40);
        // Releases the instance this test obtained, as the test did at its start for the one made
        // at start-up.
        info.release(context);
    }
}
