/*
 * Reads chip records shipped with the app. getLocalData returns the bundled asset as text, and
 * parseHardware turns one record's JSON object into a Hardware with name, vendor, brand and isp.
 * getHardwareKey gives the SoC name used to pick a record. parseHardware expects plain JSON object
 * text.
 */
package com.example.commonutil.hardware;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.support.CpuFrequencyHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Chip records (name, vendor, brand, image signal processor) kept with the app. A record is a JSON
 * object; the stored data is in the form the app's cipher reads (jni.b).
 */
public class HardwareLocal {
    private static final String ASSET = "hardware";

    /** The SoC name that records are keyed by: the cpuinfo "Hardware" line, else Build.HARDWARE. */
    public static String getHardwareKey(Context context) {
        String hardware = CpuFrequencyHelper.getCpuHardware();
        // An empty or null cpuinfo answer falls back to the platform's hardware name.
        return TextUtils.isEmpty(hardware) ? Build.HARDWARE : hardware;
    }

    /** The stored record data as shipped in the app's assets; "" when the app ships none. */
    public static String getLocalData(Context context) {
        // The asset is read whole into memory and decoded as UTF-8; a missing asset or any read
        // error gives "".
        try (InputStream in = context.getAssets().open(ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** null when the text is empty or not a JSON object. */
    public static Hardware parseHardware(Context context, String record) {
        if (TextUtils.isEmpty(record)) return null;
        try {
            JSONObject json = new JSONObject(record);
            Hardware hardware = new Hardware();
            // optString gives "" for a missing key, so absent fields become empty strings, never
            // null.
            hardware.name = json.optString("name");
            hardware.vendor = json.optString("vendor");
            hardware.brand = json.optString("brand");
            hardware.isp = json.optString("isp");
            return hardware;
        } catch (JSONException e) {
            return null;
        }
    }

    public static class Hardware {
        public String name;
        public String vendor;
        public String brand;
        public String isp;

        public String getName() {
            return name;
        }

        public String getVendor() {
            return vendor;
        }

        public String getBrand() {
            return brand;
        }
    }
}
