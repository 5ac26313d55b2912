/*
 * Registers one receiver for ACTION_BATTERY_CHANGED on the application context and keeps the
 * latest battery values in public fields. getInstance builds it once, reads the design capacity,
 * and applies the sticky broadcast that registerReceiver returns, so the fields are filled before
 * the first live update. Each later broadcast goes through update and then to every listener.
 * release unregisters it and clears the instance, so the next getInstance registers a fresh one
 * with no listeners.
 */
package app.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The battery state from the sticky ACTION_BATTERY_CHANGED broadcast, shared through getInstance.
 * Listeners hear every update.
 */
public class BatteryInfo extends BroadcastReceiver {
    private static BatteryInfo instance;

    public int level;
    public int scale = 100;
    /** Millivolts. */
    public int voltage;
    /** Tenths of a degree Celsius, as the broadcast gives it. */
    public int temperature;
    public double temperatureValue;
    public String technology = "";
    public int status;
    public int health;
    /** The EXTRA_PLUGGED value: 0 on battery, else the charger type. */
    public int chargeState;
    public String levelText = "";
    public String voltageText = "";
    /** Design capacity in mAh from the system's power profile, 0 when unknown. */
    public int systemCapacity;
    /** Full-charge capacity in mAh that the fuel gauge measured, 0 when unknown. */
    public long max;
    private final List<BatteryListener> listeners = new CopyOnWriteArrayList<>();

    public interface BatteryListener {
        void onBatteryUpdated(Intent intent);
    }

    public static synchronized BatteryInfo getInstance(Context context) {
        if (instance == null) {
            BatteryInfo info = new BatteryInfo();
            // The application context outlives screens, so the registration stays valid until
            // release.
            Context app = context.getApplicationContext();
            info.systemCapacity = readDesignCapacity(app);
            Intent sticky = app.registerReceiver(info, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // A null sticky intent leaves the defaults, such as scale 100 and empty texts.
            if (sticky != null) info.update(sticky);
            instance = info;
        }
        return instance;
    }

    public static int calcLevel(int level, int scale) {
        // For example, level 150 with scale 200 gives 75; a scale of 0 or less returns level
        // unchanged instead of dividing by zero.
        return scale > 0 ? level * 100 / scale : level;
    }

    /** 4350 mV gives "4.35 V". */
    public static String formatVoltage(int millivolts) {
        return String.format(Locale.getDefault(), "%.2f V", millivolts / 1000f);
    }

    /** Battery current in microamperes, positive or negative as the device's fuel gauge signs it. */
    public static long getCurrentPower(Context context) {
        BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return manager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
    }

    public void addListener(BatteryListener listener) {
        // The check keeps a listener from being called twice per update; CopyOnWriteArrayList lets
        // a listener remove itself during a callback.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void release(Context context) {
        synchronized (BatteryInfo.class) {
            // unregisterReceiver throws IllegalArgumentException if this receiver is not
            // registered, so release runs once for each registration.
            context.getApplicationContext().unregisterReceiver(this);
            instance = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Fields are updated before the listeners run, so a listener can read them as well as the
        // intent.
        update(intent);
        for (BatteryListener listener : listeners) {
            listener.onBatteryUpdated(intent);
        }
    }

    private void update(Intent intent) {
        level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        // For example, 315 becomes 31.5 °C.
        temperatureValue = temperature / 10.0;
        String tech = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        technology = tech != null ? tech : "";
        status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
        chargeState = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        // levelText uses the percentage, so level 150 of scale 200 shows "75%".
        levelText = calcLevel(level, scale) + "%";
        voltageText = formatVoltage(voltage);
        // Re-read on every broadcast; the file's value is divided by 1000 to give mAh, with 0
        // passed as the fallback.
        max = FileUtils.readLongFromFile("/sys/class/power_supply/battery/charge_full", 0) / 1000;
    }

    private static int readDesignCapacity(Context context) {
        try {
            Class<?> profileClass = Class.forName("com.android.internal.os.PowerProfile");
            Object profile = profileClass.getConstructor(Context.class).newInstance(context);
            // Reaches PowerProfile by reflection, and the double it returns is cut to whole mAh;
            // any failure, such as a missing class or method, gives 0.
            return (int) (double) (Double) profileClass.getMethod("getBatteryCapacity").invoke(profile);
        } catch (Exception e) {
            return 0;
        }
    }

    public void removeListener(BatteryListener listener) {
        listeners.remove(listener);
    }
}
