/*
 * Reads processor details from /proc/cpuinfo, cpufreq, os.arch and android.os.SystemProperties.
 * Every failure becomes an empty string, 0 or the caller's default instead of an exception; only
 * formEncode throws. cpuName and frequencyKhz share cpuInfoValue, which scans cpuinfo line by line
 * for a key.
 */
package com.example.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

/**
 * What the engine reads from the device: processor name, type and frequency limits, a stable device id, system
 * properties; and the form encoding of the feedback text.
 */
final class DeviceReader {
    private DeviceReader() {
    }

    /** The processor's name from /proc/cpuinfo ("Processor" or "model name"), or "" when it gives none. */
    static String cpuName() {
        // On many ARM kernels, "processor" lines number the cores, as in "processor : 0".
        // All-digit values are therefore skipped, and only a named processor counts.
        String name = cpuInfoValue("processor", true);
        return name.isEmpty() ? cpuInfoValue("model name", false) : name;
    }

    /**
     * The processor type: 1 ARM, 2 ARMv7, 3 ARM64, 4 x86, 5 x86-64, 6 MIPS, 7 MIPS64 (the odd ones above 1 are the
     * 64-bit ones), 0 unknown.
     */
    static int cpuType() {
        String arch = String.valueOf(System.getProperty("os.arch")).toLowerCase(Locale.ROOT);
        // The order of checks matters: aarch64 must win over the arm prefix, x86_64 over the plain
        // "86" check, and mips64 over mips. "armv8l" matches only the arm prefix and gives 1,
        // "i686" gives 4, and a missing property becomes "null" and gives 0.
        if (arch.contains("aarch64") || arch.contains("arm64")) return 3;
        if (arch.startsWith("armv7")) return 2;
        if (arch.startsWith("arm")) return 1;
        if (arch.contains("x86_64") || arch.contains("amd64")) return 5;
        if (arch.contains("86")) return 4;
        if (arch.contains("mips64")) return 7;
        if (arch.contains("mips")) return 6;
        return 0;
    }

    /**
     * cpu0's lowest or highest frequency in kHz from cpufreq; where the kernel has no cpufreq, the clock that
     * /proc/cpuinfo gives ("cpu MHz"); 0 when neither is there.
     */
    static int frequencyKhz(boolean max) {
        String file = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_" + (max ? "max" : "min") + "_freq";
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            return Integer.parseInt(reader.readLine().trim());
        } catch (IOException | RuntimeException e) {
            try {
                // A "cpu MHz" of "1800.000" gives 1,800,000 kHz, the same for min and max. With no
                // such line the value is "", which parseDouble rejects, hence 0.
                return (int) Math.round(Double.parseDouble(cpuInfoValue("cpu mhz", false)) * 1000);
            } catch (NumberFormatException none) {
                return 0;
            }
        }
    }

    /** A device id that stays the same across installs: a name-based UUID of the Android id and the build's hardware. */
    static String uuid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing Android id is joined in as "null"; the same inputs always give the same
        // name-based UUID.
        String seed = androidId + "|" + Build.BOARD + "|" + Build.BRAND + "|" + Build.DEVICE + "|" + Build.HARDWARE
                + "|" + Build.MANUFACTURER + "|" + Build.MODEL;
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** The system property named key, or def when it is unset or cannot be read. */
    static String property(String key, String def) {
        try {
            // The method is reached by reflection; a missing class or method, or a failing call,
            // falls back to def.
            Object value = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class)
                    .invoke(null, key, def);
            return value == null ? def : value.toString();
        } catch (ReflectiveOperationException e) {
            return def;
        }
    }

    /**
     * Form-encodes the value of every key=value pair of a query, in charset (UTF-8 when empty). What the caller
     * encoded already (%XX and '+', e.g. FeedbackHelper's fields and special chars) stays as it is.
     */
    static String formEncode(String query, String charset) {
        String cs = charset == null || charset.isEmpty() ? "UTF-8" : charset;
        StringBuilder sb = new StringBuilder();
        try {
            // The -1 limit keeps empty pairs, so "a=1&" keeps its trailing "&".
            String[] pairs = query.split("&", -1);
            for (int i = 0; i < pairs.length; i++) {
                String pair = pairs[i];
                int eq = pair.indexOf('=');
                sb.append(i > 0 ? "&" : "");
                // The key and its '=' are copied as they are, and a pair with no '=' is encoded
                // whole.
                sb.append(eq < 0 ? "" : pair.substring(0, eq + 1));
                // Undoing %25 and %2B after encoding keeps earlier escapes: "a b%20c+d" encodes to
                // "a+b%2520c%2Bd" and comes out as "a+b%20c+d".
                sb.append(URLEncoder.encode(eq < 0 ? pair : pair.substring(eq + 1), cs).replace("%25", "%").replace("%2B", "+"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
        return sb.toString();
    }

    private static String cpuInfoValue(String key, boolean skipNumbers) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                // colon > 0 skips lines with an empty key; the match ignores case, and the first
                // fitting line wins.
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(key)) {
                    String value = line.substring(colon + 1).trim();
                    if (!(skipNumbers && value.matches("\\d+"))) {
                        return value;
                    }
                }
            }
        } catch (IOException ignored) {
            // no /proc/cpuinfo: nothing to tell
        }
        return "";
    }
}
