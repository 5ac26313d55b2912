/*
 * Builds a CpuProfile only for the running device's own model. It groups cores into clusters by
 * maximum frequency, classifies the layout, and scans the first Features or flags line of
 * /proc/cpuinfo for SIMD and AES. Everything is read again on each call, and nothing is cached.
 */
package app.support;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * The CPU profile of this device's model, read from its cpufreq clusters and /proc/cpuinfo.
 */
public final class CpuProfiler {
    private CpuProfiler() {
    }

    /** The profile of model, known only for this device's own model (null for any other). */
    public static CpuProfile lookup(Context context, String model) {
        // Any other model name, null included, gives null.
        if (!Build.MODEL.equals(model)) {
            return null;
        }
        // Cores of one cluster share their maximum frequency: the cores per cluster
        Map<Long, Integer> clusters = new HashMap<>();
        for (int i = 0; i < CpuFrequencyHelper.cpuCoreCount; i++) {
            // Unreadable cores all fall into a cluster keyed 0.
            long max = FileUtils.readLongFromFile("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq", 0);
            // Counts cores per maximum frequency. For example, four cores at 1800000 and four at
            // 2400000 give {1800000: 4, 2400000: 4}.
            clusters.put(max, clusters.containsKey(max) ? clusters.get(max) + 1 : 1);
        }
        int layout = 0;
        // Layout 1 needs 8 cores in exactly two clusters, one of them holding 4, which means the
        // other holds 4 too. A 6+2 or 4+2+2 device stays 0.
        if (CpuFrequencyHelper.cpuCoreCount == 8 && clusters.size() == 2 && clusters.containsValue(4)) {
            layout = 1;
        } else if (CpuFrequencyHelper.cpuCoreCount == 2) {
            layout = 2;
        }
        String flags = "";
        for (String line : FileUtils.readAllLines("/proc/cpuinfo")) {
            if (line.startsWith("Features") || line.startsWith("flags")) {
                // Padding with spaces lets the contains checks below match whole words only, so "
                // aes " can't match inside a longer flag.
                flags = " " + line.substring(line.indexOf(':') + 1).trim() + " ";
                break;
            }
        }
        boolean simd = flags.contains(" neon ") || flags.contains(" asimd ") || flags.contains(" sse2 ");
        boolean aes = flags.contains(" aes ");
        // Both flags are inverted: 0 means present and 1 means absent, as an int for SIMD and a
        // String for AES.
        return new CpuProfile(layout, simd ? 0 : 1, aes ? "0" : "1");
    }

    public static class CpuProfile {
        private final int coreLayout;
        private final int primaryFeature;
        private final String secondaryFeature;

        CpuProfile(int coreLayout, int primaryFeature, String secondaryFeature) {
            this.coreLayout = coreLayout;
            this.primaryFeature = primaryFeature;
            this.secondaryFeature = secondaryFeature;
        }

        /** 1: two clusters of four cores (4+4), 2: two cores, 0: as counted. */
        public int getCoreLayout() {
            return coreLayout;
        }

        /** 0 when the CPU has SIMD instructions (NEON, ASIMD or SSE2). */
        public int getPrimaryFeature() {
            return primaryFeature;
        }

        /** "0" when the CPU has AES instructions. */
        public String getSecondaryFeature() {
            return secondaryFeature;
        }
    }
}
