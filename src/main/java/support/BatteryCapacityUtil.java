/*
 * Stores and reads the battery design capacity, either the one the user sets or the list fetched
 * for the model, in the preference store. It turns a measured capacity into mAh, a health percent
 * and a loss percent against the first usable design capacity. It also keeps the last finished
 * charge and gives the midnight boundaries the history chart is laid out on.
 */
package support;

import app.support.JsonUtil;
import app.support.NumberParser;
import app.support.PreferenceStore;

import android.content.Context;

import com.example.benchmark.ui.batterycapacity.model.BatteryCapacityLossInfo;

import java.util.Calendar;

/**
 * The battery capacity loss figures: the design capacity (the user's own or the one fetched for the model),
 * the measured capacity against it, and the day boundaries of the kept records.
 */
public class BatteryCapacityUtil {
    /**
     * The custom key overrides the design list only while its value passes isValidCapacity.
     */
    private static final String KEY_CUSTOM = "battery_capacity_custom";
    private static final String KEY_DESIGN = "battery_capacity_design";
    private static final String KEY_LAST = "battery_capacity_last";

    /** Midnight of today moved by the given number of days. */
    public static long getTimeBoundary(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTimeInMillis();
    }

    /** Keeps the finished charge's record with the scale its capacity was reduced by. */
    public static void saveInfo(Context context, BatteryCapacityLossInfo info, int scale, String serviceName) {
        // One key holds the record as JSON, the scale and the service name joined by "|", so each
        // call overwrites the previous record.
        PreferenceStore.getInstance(context).putString(KEY_LAST, JsonUtil.toJson(info) + "|" + scale + "|" + serviceName);
    }

    /** The user's capacity when set, else the model's design capacities, else an empty array. */
    public static int[] getCapacityType(Context context) {
        PreferenceStore store = PreferenceStore.getInstance(context);
        int custom = store.getInt(KEY_CUSTOM, 0);
        // A custom value outside 1000 to 20000 mAh, including the default 0, falls through to the
        // fetched design list.
        if (isValidCapacity(custom)) {
            return new int[]{custom};
        }
        String design = store.getString(KEY_DESIGN, "");
        String[] parts = design.isEmpty() ? new String[0] : design.split(",");
        int[] capacities = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Each comma-separated part is parsed with 0 as the fallback; getCapacityFromArray
            // later skips such zeros.
            capacities[i] = NumberParser.parseInt(parts[i], 0);
        }
        return capacities;
    }

    public static void saveCustomCapacity(Context context, int capacity) {
        PreferenceStore.getInstance(context).putInt(KEY_CUSTOM, capacity);
    }

    public static void saveDesignCapacity(Context context, int[] capacities) {
        StringBuilder design = new StringBuilder();
        // Non-positive values are dropped and the rest are joined by commas, so {4000, 0, 4100} is
        // stored as "4000,4100", and {0} is stored as an empty string that reads back as an empty
        // array.
        for (int capacity : capacities) {
            if (capacity > 0) {
                design.append(design.length() == 0 ? "" : ",").append(capacity);
            }
        }
        PreferenceStore.getInstance(context).putString(KEY_DESIGN, design.toString());
    }

    /** The first positive capacity of the array, 0 when it has none. */
    public static int getCapacityFromArray(int[] capacities) {
        // A null or empty array, or one with only zeros and negatives, gives 0, which callers take
        // as "no design capacity".
        if (capacities != null) {
            for (int capacity : capacities) {
                if (capacity > 0) {
                    return capacity;
                }
            }
        }
        return 0;
    }

    public static boolean isValidCapacity(int capacity) {
        // A custom capacity is accepted only from 1000 to 20000 mAh inclusive.
        return capacity >= 1000 && capacity <= 20000;
    }

    /**
     * The measured capacity in mAh. The monitor reduces it by tens to four digits whatever unit the
     * fuel gauge reports; with a design capacity known it is moved by tens to the power nearest to it.
     */
    public static int getCalculatedCapacity(int[] capacities, long measured) {
        int design = getCapacityFromArray(capacities);
        double value = measured;
        // With design 4000 the window runs from 4000/√10 ≈ 1265 to 4000·√10 ≈ 12649; measured 385
        // becomes 3850, 38500 becomes 3850, and 3850 stays. Without a design capacity, or for a
        // measured value of 0 or less, the value is only rounded.
        if (design > 0 && value > 0) {
            while (value < design / Math.sqrt(10)) value *= 10;
            while (value > design * Math.sqrt(10)) value /= 10;
        }
        return (int) Math.round(value);
    }

    /** The measured capacity in percent of the design capacity, at most 100 when limited; 0 without a design capacity. */
    public static float getHealthPercent(int[] capacities, long measured, boolean limited) {
        int design = getCapacityFromArray(capacities);
        if (design <= 0) {
            return 0f;
        }
        // For example, design 4000 and measured 385 give 3850 × 100 / 4000 = 96.25; with limited
        // set, a reading of 4200 gives 105, which is capped to 100.
        float percent = getCalculatedCapacity(capacities, measured) * 100f / design;
        return limited ? Math.min(percent, 100f) : percent;
    }

    /** The capacity lost in percent of the design capacity. */
    public static int computeCapacityLoss(int[] capacities, long measured, boolean limited) {
        if (getCapacityFromArray(capacities) <= 0) {
            return 0;
        }
        // Continuing the example, 100 − 96.25 = 3.75, which rounds to 4; a capped health of 100
        // gives 0.
        return Math.round(100f - getHealthPercent(capacities, measured, limited));
    }
}
