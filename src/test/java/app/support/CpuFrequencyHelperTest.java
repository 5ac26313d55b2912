/*
 * Feeds hand-written /proc/cpuinfo lines, kernel core range lists and /proc/stat lines into
 * CpuFrequencyHelper's static parsers, then checks what they store and return. parseCpuInfo fills
 * static state (cpuInfoType, armCpuInfo, x86CpuInfo) that the getters read afterwards, so each
 * test parses before it asserts.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CpuFrequencyHelperTest {

    @Test
    public void armCpuInfoGivesCoreIdVendorAndModel() {
        // The first processor block has implementer, architecture, variant, part and revision. The
        // second block has only implementer, architecture and part. The Hardware line comes after
        // both blocks.
        CpuFrequencyHelper.parseCpuInfo(Arrays.asList(
                "processor\t: 0", "model name\t: ARMv8 Processor rev 4 (v8l)", "CPU implementer\t: 0x51",
                "CPU architecture: 8", "CPU variant\t: 0xa", "CPU part\t: 0x801", "CPU revision\t: 4", "",
                "processor\t: 1", "CPU implementer\t: 0x41", "CPU architecture: 8", "CPU part\t: 0xd03",
                "Hardware\t: Qualcomm Technologies, Inc SDM630"));
        assertEquals(1, CpuFrequencyHelper.cpuInfoType);
        // The ID joins the first processor's implementer, architecture, variant, part and revision
        // with hyphens, in that order.
        assertEquals("0x51-8-0xa-0x801-4", CpuFrequencyHelper.getCpuId());
        // Here the expected vendor is the first word of the Hardware line, and the expected model
        // is the whole line.
        assertEquals("Qualcomm", CpuFrequencyHelper.getCpuVendor(null));
        assertEquals("Qualcomm Technologies, Inc SDM630", CpuFrequencyHelper.getCpuModel());
        assertEquals("ARMv8 Processor rev 4 (v8l)", CpuFrequencyHelper.armCpuInfo.processor);
        // There is one part per CPU part line, in processor order, kept as hex text. NumberParser
        // then reads the 0x-prefixed text as a hex number.
        assertEquals(Arrays.asList("0x801", "0xd03"), CpuFrequencyHelper.armCpuInfo.parts);
        assertEquals(0xd03, NumberParser.parseInt(CpuFrequencyHelper.armCpuInfo.parts.get(1), 0));
    }

    @Test
    public void x86CpuInfoCountsProcessorsAndKeepsFlags() {
        CpuFrequencyHelper.parseCpuInfo(Arrays.asList(
                "processor\t: 0", "vendor_id\t: GenuineIntel", "model name\t: Intel(R) Atom(TM) Z3580", "flags\t\t: fpu vme lm sse2",
                "processor\t: 1", "vendor_id\t: GenuineIntel", "model name\t: Intel(R) Atom(TM) Z3580", "flags\t\t: fpu vme lm sse2"));
        // Lines with vendor_id and flags give type 2, and coreCount counts the processor lines: 2
        // here.
        assertEquals(2, CpuFrequencyHelper.cpuInfoType);
        assertEquals(2, CpuFrequencyHelper.x86CpuInfo.coreCount);
        assertEquals("GenuineIntel", CpuFrequencyHelper.getCpuVendor(null));
        // No ID is built for this type, so getCpuId returns the empty string.
        assertEquals("", CpuFrequencyHelper.getCpuId());
        // The flags keep their spacing, so lm is found between whitespace on both sides.
        assertTrue(CpuFrequencyHelper.x86CpuInfo.flags.get(0).matches(".*\\slm\\s.*"));
    }

    @Test
    public void coreCountComesFromTheKernelRangeList() {
        assertEquals(8, CpuFrequencyHelper.parseCoreCount("0-7\n"));
        // Ranges are inclusive and summed: 0-3 gives 4 and 6-7 gives 2, 6 in all. The trailing
        // newline in the first case is ignored, and a single number counts as one core.
        assertEquals(6, CpuFrequencyHelper.parseCoreCount("0-3,6-7"));
        assertEquals(1, CpuFrequencyHelper.parseCoreCount("0"));
        // With nothing to parse, the count falls back to the JVM's available processors.
        assertEquals(Runtime.getRuntime().availableProcessors(), CpuFrequencyHelper.parseCoreCount(""));
    }

    /**
     * computeLoad keeps the previous sample, so these two calls must run in this order. The
     * numbers count idle plus iowait as idle. First call: 200 busy of 1000, giving 20. Second
     * call: the total grows from 1000 to 1800 (800) and idle from 800 to 1400 (600), leaving 200
     * busy of 800, giving 25.
     */
    @Test
    public void loadIsTheBusyShareSinceThePreviousSample() {
        // user nice system idle iowait irq softirq steal: 1000 in all, 800 idle
        assertEquals(20, CpuFrequencyHelper.computeLoad("cpu7 100 0 100 700 100 0 0 0 0 0"));
        // 800 more, of which 600 idle
        assertEquals(25, CpuFrequencyHelper.computeLoad("cpu7 200 0 200 1200 200 0 0 0 0 0"));
    }
}
