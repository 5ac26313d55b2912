/*
 * A per-owner receiver, unlike the shared BatteryInfo. register stores the context it registered
 * on, and unregister uses that same context, so unregister can be called more than once. onReceive
 * copies the battery extras into fields, fixes startLevel on the first broadcast, and then calls
 * the listener; the getters convert the raw values.
 */
package app.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * A battery broadcast receiver for one screen or service: it keeps the last level, voltage and temperature,
 * the level it first saw, and passes each battery broadcast to its listener.
 */
public class BatteryReceiver extends BroadcastReceiver {
    private Context context;
    private ReceiverListener listener;
    private int level;
    private int scale = 100;
    /**
     * Stays at -1 until the first broadcast; since ACTION_BATTERY_CHANGED is sticky, that
     * broadcast usually arrives right after register.
     */
    private int startLevel = -1;
    private int voltage;
    private int temperature;

    public interface ReceiverListener {
        void onBatteryChanged(Intent batteryStatus);
    }

    public static IntentFilter createFilter() {
        return new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    }

    public void register(Context context, ReceiverListener listener) {
        this.listener = listener;
        register(context, createFilter());
    }

    /**
     * This overload keeps whatever listener is already set and does not set one.
     */
    public void register(Context context, IntentFilter filter) {
        this.context = context;
        context.registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        unregister();
    }

    public void unregister() {
        // A null context means not registered, so a second call does nothing.
        if (context != null) {
            context.unregisterReceiver(this);
            context = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A custom filter may bring other actions, and those are ignored.
        if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            return;
        }
        level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        if (startLevel < 0) {
            startLevel = level;
        }
        if (listener != null) {
            listener.onBatteryChanged(intent);
        }
    }

    public int getLevel() {
        return level;
    }

    public int getStartLevel() {
        return startLevel;
    }

    public int getPercent() {
        // For example, level 45 of scale 50 gives 90.
        return BatteryInfo.calcLevel(level, scale);
    }

    /** Volts. */
    public float getVoltage() {
        // For example, 4200 mV gives 4.2.
        return voltage / 1000f;
    }

    /** Degrees Celsius. */
    public float getTemperature() {
        return temperature / 10f;
    }
}
