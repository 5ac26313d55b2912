/*
 * Provides static CPU facts and live samples for the monitor and device screens. When the class
 * loads, it parses /proc/cpuinfo into either ARM or x86 fields, counts cores from the kernel's
 * "possible" list, and takes a first load sample. Each refresh then replaces the per-core samples,
 * measured against the /proc/stat counters from the previous call, so the loads depend on the time
 * between refresh calls. The frequency getters read cpufreq again on every call and convert kHz to
 * Hz.
 */
package app.support;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CPU data read from /proc/cpuinfo, /proc/stat and the cpufreq and thermal nodes under /sys.
 * Frequencies are in Hz; loads are percents, -1 where a core's reading is missing.
 */
public class CpuFrequencyHelper {
    private static final String CPU_DIR = "/sys/devices/system/cpu/";

    /** 1 when /proc/cpuinfo describes ARM cores, 2 for x86, 0 when unknown. */
    public static int cpuInfoType;
    public static ArmCpuInfo armCpuInfo = new ArmCpuInfo();
    public static X86CpuInfo x86CpuInfo = new X86CpuInfo();
    /**
     * Static initializers run in textual order, so this count and lastTimes are set before the
     * static block below calls refresh.
     */
    public static int cpuCoreCount = parseCoreCount(FileUtils.readFirstLine(CPU_DIR + "possible"));

    /**
     * Holds the previous {total, idle} jiffies for each /proc/stat line name, such as "cpu" or
     * "cpu3".
     */
    private static final Map<String, long[]> lastTimes = new HashMap<>();
    private static int currentLoad = -1;
    /**
     * refresh never edits a published list; it swaps in a new one.
     */
    private static List<SystemSample> coreSamples = new ArrayList<>();

    static {
        parseCpuInfo(FileUtils.readAllLines("/proc/cpuinfo"));
        // The context argument is unused by refresh. This first sample only seeds lastTimes, so
        // its loads are averages since boot.
        refresh(null);
    }

    public static class ArmCpuInfo {
        public String processor;
        public String hardware;
        public String serial;
        public String implementer;
        public String variant;
        public String revision;
        public List<String> architectures = new ArrayList<>();
        public List<String> parts = new ArrayList<>();
    }

    public static class X86CpuInfo {
        public String vendorId;
        public int coreCount;
        public List<String> modelNames = new ArrayList<>();
        public List<String> flags = new ArrayList<>();
    }

    public static class SystemSample {
        private final long frequency;
        private final int usage;

        public SystemSample(long frequency, int usage) {
            this.frequency = frequency;
            this.usage = usage;
        }

        /** Current frequency in Hz, -1 while the core sleeps. */
        public long getFrequency() {
            return frequency;
        }

        public int getUsage() {
            return usage;
        }
    }

    static void parseCpuInfo(List<String> lines) {
        ArmCpuInfo arm = new ArmCpuInfo();
        X86CpuInfo x86 = new X86CpuInfo();
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon < 0) continue;
            String key = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            // Keys are matched case-sensitively, so "Processor" (ARM) and "processor" (one x86
            // core) take different branches. For the single-valued ARM fields the first core's
            // line wins, while every core's architecture and part lines are collected.
            switch (key) {
                case "Processor": if (arm.processor == null) arm.processor = value; break;
                case "Hardware": arm.hardware = value; break;
                case "Serial": arm.serial = value; break;
                case "CPU implementer": if (arm.implementer == null) arm.implementer = value; break;
                case "CPU variant": if (arm.variant == null) arm.variant = value; break;
                case "CPU revision": if (arm.revision == null) arm.revision = value; break;
                case "CPU architecture": arm.architectures.add(value); break;
                case "CPU part": arm.parts.add(value); break;
                case "processor": x86.coreCount++; break;
                case "vendor_id": x86.vendorId = value; break;
                case "model name": x86.modelNames.add(value); break;
                case "flags": x86.flags.add(value); break;
            }
        }
        // A CPU implementer line marks ARM. The x86 fields are then discarded, after lending their
        // first model name when no Processor line was seen.
        if (arm.implementer != null) {
            // Newer ARM kernels name the core in "model name" lines only
            if (arm.processor == null && !x86.modelNames.isEmpty()) arm.processor = x86.modelNames.get(0);
            x86 = new X86CpuInfo();
            cpuInfoType = 1;
        } else {
            // Without an implementer, a vendor_id marks x86. When neither is present the type is 0
            // and the ARM info stays empty.
            cpuInfoType = x86.vendorId != null ? 2 : 0;
        }
        armCpuInfo = arm;
        x86CpuInfo = x86;
    }

    /** "0-7" (the kernel's cpu range list) gives 8; unreadable text gives the JVM's count. */
    static int parseCoreCount(String possible) {
        int count = 0;
        try {
            // For example, "0-3,6" gives 3 - 0 + 1 = 4 plus 1 for the single 6, so 5. Any parse
            // failure, including a null string, resets the count to 0, and the JVM's processor
            // count is used instead.
            for (String range : possible.trim().split(",")) {
                String[] ends = range.split("-");
                int first = Integer.parseInt(ends[0].trim());
                count += (ends.length == 2 ? Integer.parseInt(ends[1].trim()) : first) - first + 1;
            }
        } catch (Exception e) {
            count = 0;
        }
        return count > 0 ? count : Runtime.getRuntime().availableProcessors();
    }

    /** Busy share of a /proc/stat cpu line since the previous line of the same name (since boot the first time). */
    static int computeLoad(String statLine) {
        String[] f = statLine.trim().split("\\s+");
        long total = 0;
        // Sums fields 1 to 8 (user, nice, system, idle, iowait, irq, softirq, steal). Idle time is
        // idle plus iowait.
        for (int i = 1; i < f.length && i <= 8; i++) total += Long.parseLong(f[i]);
        long idle = Long.parseLong(f[4]) + (f.length > 5 ? Long.parseLong(f[5]) : 0);
        // The absolute counters are stored before subtracting, so the next call measures from this
        // one.
        long[] last = lastTimes.put(f[0], new long[]{total, idle});
        if (last != null) {
            total -= last[0];
            idle -= last[1];
        }
        // Worked case: previous {1000, 800} and now {1200, 900} give deltas of 200 total and 100
        // idle, so (200 - 100) * 100 / 200 = 50. A zero delta gives 0.
        return total > 0 ? (int) ((total - idle) * 100 / total) : 0;
    }

    /** Takes a new sample of the total and per-core loads and the per-core frequencies. */
    public static synchronized void refresh(Context context) {
        // Synchronized because computeLoad updates the shared lastTimes map on every cpu line.
        Map<String, Integer> loads = new HashMap<>();
        for (String line : FileUtils.readAllLines("/proc/stat")) {
            // Both the aggregate "cpu" line and each "cpuN" line are taken, and each one moves
            // forward its own lastTimes entry.
            if (line.startsWith("cpu")) loads.put(line.split("\\s+")[0], computeLoad(line));
        }
        Integer total = loads.get("cpu");
        currentLoad = total != null ? total : -1;
        List<SystemSample> samples = new ArrayList<>();
        for (int i = 0; i < cpuCoreCount; i++) {
            // A node that can't be read stays -1 Hz. Otherwise kHz is multiplied by 1000 to give
            // Hz.
            long khz = FileUtils.readLongFromFile(CPU_DIR + "cpu" + i + "/cpufreq/scaling_cur_freq", -1);
            Integer load = loads.get("cpu" + i);
            // A core without its own /proc/stat line gets a load of -1.
            samples.add(new SystemSample(khz < 0 ? -1 : khz * 1000, load != null ? load : -1));
        }
        coreSamples = samples;
    }

    public static int getCurrentLoadPercent() {
        return currentLoad;
    }

    public static List<SystemSample> getCoreSamples(Context context) {
        return coreSamples;
    }

    /** Mean current frequency of the awake cores in Hz, 0 when none can be read. */
    public static long getCurrentFrequency(Context context) {
        long sum = 0;
        int n = 0;
        for (int i = 0; i < cpuCoreCount; i++) {
            long khz = FileUtils.readLongFromFile(CPU_DIR + "cpu" + i + "/cpufreq/scaling_cur_freq", -1);
            // Only positive readings count, so unreadable cores don't lower the mean. For example,
            // 1800000 and 600000 kHz average to 1200000 kHz, which is 1.2e9 Hz.
            if (khz > 0) {
                sum += khz;
                n++;
            }
        }
        return n == 0 ? 0 : sum * 1000 / n;
    }

    public static long getMinFrequency(Context context) {
        long min = 0;
        for (int i = 0; i < cpuCoreCount; i++) {
            long khz = FileUtils.readLongFromFile(CPU_DIR + "cpu" + i + "/cpufreq/cpuinfo_min_freq", -1);
            // The smallest positive floor across cores, or 0 when no core can be read.
            if (khz > 0 && (min == 0 || khz < min)) min = khz;
        }
        return min * 1000;
    }

    public static long getMaxFrequency(Context context) {
        long max = 0;
        for (int i = 0; i < cpuCoreCount; i++) {
            // Unreadable cores give -1, which max ignores, so the result is 0 when every core
            // fails.
            max = Math.max(max, FileUtils.readLongFromFile(CPU_DIR + "cpu" + i + "/cpufreq/cpuinfo_max_freq", -1));
        }
        return max * 1000;
    }

    public static String getGovernor(Context context) {
        return FileUtils.readFirstLine(CPU_DIR + "cpu0/cpufreq/scaling_governor");
    }

    /** Degrees Celsius from the first thermal zone whose type names the CPU, else zone 0; 0 when none reads. */
    public static float getTemperature(Context context) {
        String zone = "/sys/class/thermal/thermal_zone0";
        File[] zones = new File("/sys/class/thermal").listFiles();
        if (zones != null) {
            for (File dir : zones) {
                // The type name is matched case-insensitively. listFiles gives no set order, so
                // the first match is whichever zone comes first in that order.
                if (dir.getName().startsWith("thermal_zone") && FileUtils.readFirstLine(dir.getPath() + "/type").toLowerCase().contains("cpu")) {
                    zone = dir.getPath();
                    break;
                }
            }
        }
        // For example, 45000 gives 45.0 and 45 stays 45. An unreadable node gives 0.
        long raw = FileUtils.readLongFromFile(zone + "/temp", 0);
        // Most kernels report millidegrees, a few whole degrees
        return raw > 1000 ? raw / 1000f : raw;
    }

    /** The ARM core id "implementer-architecture-variant-part-revision", e.g. "0x41-7-0x3-0xc09-0". */
    public static String getCpuId() {
        // Returns an empty string for non-ARM CPUs. A missing variant or revision appears as
        // "null" through string concatenation.
        if (cpuInfoType != 1) return "";
        return armCpuInfo.implementer + "-" + (armCpuInfo.architectures.isEmpty() ? "" : armCpuInfo.architectures.get(0))
                + "-" + armCpuInfo.variant + "-" + (armCpuInfo.parts.isEmpty() ? "" : armCpuInfo.parts.get(0)) + "-" + armCpuInfo.revision;
    }

    public static String getCpuModel() {
        // The order of preference is the Hardware line, then Processor (or the borrowed model
        // name), then the first x86 model name, and finally Build.HARDWARE.
        if (armCpuInfo.hardware != null) return armCpuInfo.hardware;
        if (armCpuInfo.processor != null) return armCpuInfo.processor;
        return x86CpuInfo.modelNames.isEmpty() ? Build.HARDWARE : x86CpuInfo.modelNames.get(0);
    }

    public static String getCpuHardware() {
        return armCpuInfo.hardware;
    }

    public static String getCpuSerial(Context context) {
        return armCpuInfo.serial != null ? armCpuInfo.serial : "";
    }

    /** The maker named by the ARM implementer code, or the x86 vendor id. */
    public static String getCpuVendor(Context context) {
        if (cpuInfoType != 1) return x86CpuInfo.vendorId != null ? x86CpuInfo.vendorId : "";
        // Implementer codes not listed return the implementer text as read.
        switch (NumberParser.parseInt(armCpuInfo.implementer, 0)) {
            case 0x41: return "ARM";
            case 0x42: return "Broadcom";
            case 0x43: return "Cavium";
            case 0x48: return "HiSilicon";
            case 0x4e: return "NVIDIA";
            case 0x51: return "Qualcomm";
            case 0x53: return "Samsung";
            case 0x56: return "Marvell";
            case 0x69: return "Intel";
            default: return armCpuInfo.implementer;
        }
    }
}
