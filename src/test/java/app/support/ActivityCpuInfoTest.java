/*
 * Checks under Robolectric that the CPU info screen shows the Hardware value parsed from
 * cpuinfo-style lines, and picks up a new reading after one second of main-looper time. It also
 * checks that the device profile's CPU name matches the native reading. The first test's order
 * matters: lines are parsed before the activity is built, then parsed again before the looper is
 * advanced.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;


import androidx.recyclerview.widget.RecyclerView;

import com.example.ABenchMark.R;
import com.example.benchmark.ui.device.activity.ActivityCpuInfo;
import com.example.benchmark.ui.device.activity.ActivityDeviceInfoTest;
import com.example.utils.jni;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ActivityCpuInfoTest {
    /** The core detail list is rebuilt from fresh readings every second. */
    @Test
    public void rebuildsTheListEverySecond() {
        // Seeds the parsed readings before setup, so the list built at creation already carries
        // "First SoC"; each line uses the tab-separated "key\t: value" form.
        CpuFrequencyHelper.parseCpuInfo(Arrays.asList("processor\t: 0", "CPU implementer\t: 0x41", "Hardware\t: First SoC"));
        ActivityCpuInfo activity = Robolectric.buildActivity(ActivityCpuInfo.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.cpu_info_rv);
        assertNotNull(ActivityDeviceInfoTest.shown(list, "First SoC"));
        // Only the Hardware value changes, so finding "Second SoC" shows the list was refilled
        // rather than left as first built.
        CpuFrequencyHelper.parseCpuInfo(Arrays.asList("processor\t: 0", "CPU implementer\t: 0x41", "Hardware\t: Second SoC"));
        // Advances the main looper's clock by one second and runs what was posted for that span,
        // with no real waiting.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(ActivityDeviceInfoTest.shown(list, "Second SoC"));
    }

    /** The profile gives the CPU name the device reports, on 64-bit processors too (load's ARMv8 naming reads it). */
    @Test
    public void theProfileGivesTheDevicesCpuName() {
        // The expected value comes straight from jni.getCpuInfo, so the check holds for whatever
        // the native side returns in this environment.
        assertEquals(jni.getCpuInfo(), DeviceProfile.getInstance(RuntimeEnvironment.getApplication()).getCpuInfo());
    }
}
