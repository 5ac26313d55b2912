/*
 * Builds the device-info list from a parsed /proc/cpuinfo, a battery broadcast and an ad list,
 * then checks it. HardwareItemBuilder.getAllItems returns one flat list of typed rows (section
 * headers, text rows and ads), and the helpers here search that list by view type and title. The
 * CPU parse and the battery broadcast must come before the build, because the builder reads
 * CpuFrequencyHelper's static state and the BatteryInfo singleton.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.example.ABenchMark.R;
import com.example.benchmark.ui.device.model.DevAdvList;
import com.example.benchmark.ui.device.model.HardwareInfo;

import com.example.benchmark.ui.device.activity.ActivityDeviceInfoTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HardwareItemBuilderTest {
    /**
     * Runs after each test and clears the camera state kept by ActivityDeviceInfoTest, so it does
     * not carry into the next test.
     */
    @After
    public void forgetCameras() throws Exception {
        ActivityDeviceInfoTest.forgetCameras();
    }

    /**
     * Returns the subtitle of the first text row whose title equals label, skipping section and ad
     * rows. It returns null when nothing matches, which makes a comparison with expected text
     * fail.
     */
    static String value(List<HardwareInfo> items, String label) {
        for (HardwareInfo item : items) {
            if (item.getViewType() == HardwareInfo.LAYOUT_TEXT && label.equals(item.getTitle())) {
                return item.getSubtitle();
            }
        }
        return null;
    }

    /** Every section in order, the CPU rows from the given /proc/cpuinfo, the battery rows from its broadcast. */
    @Test
    public void sectionsFromTheDevicesReadings() {
        Context context = RuntimeEnvironment.getApplication();
        // Only the Hardware line matters for the CPU_Model row checked below.
        CpuFrequencyHelper.parseCpuInfo(Arrays.asList("processor\t: 0", "CPU implementer\t: 0x41",
                "CPU architecture: 8", "CPU part\t: 0xd03", "Hardware\t: Example SoC X1"));
        BatteryInfo battery = BatteryInfo.getInstance(context);
        // Temperature arrives in tenths of a degree, so 312 is shown as 31.2°C; level 80 is shown
        // as 80%.
        battery.onReceive(context, new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312).putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        // Read through JsonUtil, this gives a DevAdvList holding one ad under the key 7001.
        DevAdvList ads = JsonUtil.fromJson("{\"7001\":[{\"app_name\":\"Partner app\"}]}", DevAdvList.class);

        ArrayList<HardwareInfo> items = HardwareItemBuilder.getAllItems(context, new DeviceInfoHelper(context), ads, battery);

        List<String> sections = new ArrayList<>();
        for (HardwareInfo item : items) {
            if (item.getViewType() == HardwareInfo.LAYOUT_SECTION) {
                sections.add(item.getTitle());
            }
        }
        // Section titles are compared as resolved strings in this exact order, so adding, removing
        // or reordering a section fails the test.
        int[] expected = {R.string.basic_info, R.string.storage, R.string.info_cpu, R.string.display, R.string.info_camera,
                R.string.battery, R.string.info_os, R.string.info_trans, R.string.info_net, R.string.info_others};
        List<String> titles = new ArrayList<>();
        for (int id : expected) {
            titles.add(context.getString(id));
        }
        assertEquals(titles, sections);
        assertEquals("Example SoC X1", value(items, context.getString(R.string.CPU_Model)));
        assertEquals("31.2°C", value(items, context.getString(R.string.TemperatureC)));
        assertEquals("80%", value(items, context.getString(R.string.Battery_Level)));
        assertEquals("Li-ion", value(items, context.getString(R.string.Battery_Technology)));
        // the backend's basic-info ad closes the first section
        int ad = indexOfAd(items);
        // The ad must sit after index 0 and before the storage header. If that header is missing,
        // firstSection returns null, indexOf gives -1 and the check fails.
        assertTrue(ad > 0 && ad < items.indexOf(firstSection(items, titles.get(1))));
    }

    /**
     * Index of the first ad row, or -1 when the list has none.
     */
    private static int indexOfAd(List<HardwareInfo> items) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getViewType() == HardwareInfo.LAYOUT_AD) {
                return i;
            }
        }
        return -1;
    }

    /**
     * First section header with the given title, or null when there is none.
     */
    private static HardwareInfo firstSection(List<HardwareInfo> items, String title) {
        for (HardwareInfo item : items) {
            if (item.getViewType() == HardwareInfo.LAYOUT_SECTION && title.equals(item.getTitle())) {
                return item;
            }
        }
        return null;
    }
}
