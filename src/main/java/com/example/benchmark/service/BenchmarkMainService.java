/*
 * A started service that samples the CPU and battery every second on the main looper. It feeds the
 * samples into static, size-capped lists and volatile fields that the monitoring screens read
 * directly. Each sample goes into the one-hour record lists, and at most one a minute goes into
 * the one-day history lists, which are saved to preferences on destroy and restored on create.
 * Battery broadcasts drive a charge-time estimate and start or stop the capacity loss monitor. The
 * add, getCurrentState and restoreState methods share the class lock.
 */
package com.example.benchmark.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.example.benchmark.ui.batterycapacity.model.BatteryCapacityLossInfo;

import java.util.LinkedList;
import java.util.List;

import app.support.AlarmScheduler;
import app.support.BatteryCapacityLossMonitor;
import app.support.BatteryInfo;
import app.support.CpuFrequencyHelper;
import app.support.JsonUtil;
import app.support.Logger;
import app.support.NotificationHelper;
import app.support.PreferenceStore;

/**
 * The background monitor. Every second it reads the CPU temperature and load and the battery, and keeps
 * them as records (the last hour) and as history points (one a minute, the last day) for the monitoring
 * screens. While the phone charges it runs the battery capacity loss monitor, whose latest record and
 * history the capacity screen reads through the binder.
 */
public class BenchmarkMainService extends Service implements BatteryInfo.BatteryListener, Handler.Callback {
    public static final String TAG = "BenchmarkMainService";
    private static final String KEY_STATE = "monitor_state";
    private static final int MSG_SAMPLE = 1;
    /**
     * 3600 records at one a second cover an hour, and 1440 history points at one a minute cover a
     * day.
     */
    public static final long SAMPLE_INTERVAL = 1000L;
    public static final long HISTORY_INTERVAL = 60_000L;
    public static final int RECORD_SIZE = 3600;
    public static final int HISTORY_SIZE = 1440;

    /** Degrees Celsius, negative while no reading is at hand. */
    public static volatile float cpuTemperature = -1f;
    /** Percent, negative while no reading is at hand. */
    public static volatile int cpuLoadPercent = -1;
    /** Milliseconds the running charge still needs to reach full, 0 while unknown. */
    public static volatile long chargeTimeRemaining;

    /** Battery temperature, battery percent and CPU load, one record a second. */
    public static final LinkedList<DataPoint> temperatureRecords = new LinkedList<>();
    public static final LinkedList<DataPoint> batteryRecords = new LinkedList<>();
    public static final LinkedList<DataPoint> cpuRecords = new LinkedList<>();
    /** Battery temperature and percent, one point a minute. */
    public static final LinkedList<DataPoint> temperatureHistory = new LinkedList<>();
    public static final LinkedList<DataPoint> percentHistory = new LinkedList<>();

    /**
     * Set in onCreate and cleared in onDestroy, so reportAlive reports whether a service instance
     * exists right now.
     */
    private static BenchmarkMainService instance;

    private final LocalBinder binder = new LocalBinder();
    private Handler handler;
    private BatteryCapacityLossMonitor capacityMonitor;
    /**
     * This holds an elapsedRealtime value, with 0 meaning no history point has been taken yet.
     */
    private long lastHistoryTime;
    /**
     * This is 0 whenever no charge is being timed. Its partner, chargeStartLevel, is the percent
     * at which the timing began.
     */
    private long chargeStartTime;
    private int chargeStartLevel;

    /**
     * time holds wall-clock milliseconds, and value holds the reading in the unit of the list it
     * sits in.
     */
    public static class DataPoint {
        public long time;
        public float value;

        public static DataPoint create(long time, float value) {
            DataPoint point = new DataPoint();
            point.time = time;
            point.value = value;
            return point;
        }

        public long getTime() {
            return time;
        }

        public float getValue() {
            return value;
        }
    }

    /** What survives the process: the history of the charts. */
    public static class State {
        public List<DataPoint> temperatureHistory;
        public List<DataPoint> percentHistory;
    }

    /**
     * A client bound in the same process receives this binder and gets the service object directly
     * from it.
     */
    public class LocalBinder extends Binder {
        public BenchmarkMainService getService() {
            return BenchmarkMainService.this;
        }
    }

    public static Intent buildIntent(Context context) {
        return new Intent(context, BenchmarkMainService.class);
    }

    public static void start(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (Exception e) {
            // From the background the system may refuse; the next screen that binds starts it
            Logger.warn(TAG, "start", e);
        }
    }

    /** Reports to analytics whether the monitor is alive. */
    public static void reportAlive(Context context, int event) {
        // Records 1 while a service instance exists and 0 otherwise.
        AlarmScheduler.record(context, event, instance != null ? 1 : 0);
    }

    /**
     * Holds the same class lock as add, so the copies never catch a list in the middle of a trim.
     */
    public static synchronized String getCurrentState(Context context) {
        State state = new State();
        state.temperatureHistory = new LinkedList<>(temperatureHistory);
        state.percentHistory = new LinkedList<>(percentHistory);
        return JsonUtil.toJson(state);
    }

    public static void saveState(Context context, String state) {
        PreferenceStore.getInstance(context).putString(KEY_STATE, state);
    }

    private static synchronized void restoreState(Context context) {
        // Restores only into empty lists, so a recreate within the same process keeps the
        // in-memory history instead of appending a duplicate.
        State state = JsonUtil.fromJson(PreferenceStore.getInstance(context).getString(KEY_STATE, ""), State.class);
        if (state == null || !temperatureHistory.isEmpty()) {
            return;
        }
        if (state.temperatureHistory != null) temperatureHistory.addAll(state.temperatureHistory);
        if (state.percentHistory != null) percentHistory.addAll(state.percentHistory);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        restoreState(this);
        // Sampling runs on the main thread through this service's handleMessage.
        handler = new Handler(Looper.getMainLooper(), this);
        capacityMonitor = BatteryCapacityLossMonitor.getInstance(this);
        BatteryInfo battery = BatteryInfo.getInstance(this);
        battery.addListener(this);
        // A first run loads the stored records even when the phone is not charging
        capacityMonitor.setLevel(BatteryInfo.calcLevel(battery.level, battery.scale));
        capacityMonitor.setActive(isCharging(battery));
        capacityMonitor.start(this);
        // The first sample runs right away, after the restored history is already in place, so new
        // points follow the old ones.
        handler.sendEmptyMessage(MSG_SAMPLE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started again when the temperature bar setting changes
        NotificationHelper.refresh(this);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Stopping the sampling loop before saving means no point is added after the snapshot is
        // taken.
        handler.removeMessages(MSG_SAMPLE);
        BatteryInfo.getInstance(this).removeListener(this);
        saveState(this, getCurrentState(this));
        if (capacityMonitor.isRunning()) {
            capacityMonitor.stop();
        }
        instance = null;
        // Resetting to negative values tells readers that no live reading is at hand.
        cpuTemperature = -1f;
        cpuLoadPercent = -1;
        super.onDestroy();
    }

    /**
     * These return the monitor's static fields themselves, so callers see the monitor's own
     * objects.
     */
    public BatteryCapacityLossInfo getLatestInfo() {
        return BatteryCapacityLossMonitor.currentRecord;
    }

    public List<BatteryCapacityLossInfo> getHistoryList() {
        return BatteryCapacityLossMonitor.recentRecords;
    }

    @Override
    public boolean handleMessage(Message msg) {
        sample(System.currentTimeMillis());
        // The delay is counted after each sample, so the real period is one second plus the
        // sampling time.
        handler.sendEmptyMessageDelayed(MSG_SAMPLE, SAMPLE_INTERVAL);
        return true;
    }

    private void sample(long now) {
        CpuFrequencyHelper.refresh(this);
        cpuLoadPercent = CpuFrequencyHelper.getCurrentLoadPercent();
        float temperature = CpuFrequencyHelper.getTemperature(this);
        // A non-positive reading counts as no reading.
        cpuTemperature = temperature > 0 ? temperature : -1f;

        BatteryInfo battery = BatteryInfo.getInstance(this);
        float batteryTemperature = (float) battery.temperatureValue;
        int percent = BatteryInfo.calcLevel(battery.level, battery.scale);
        add(temperatureRecords, DataPoint.create(now, batteryTemperature), RECORD_SIZE);
        add(batteryRecords, DataPoint.create(now, percent), RECORD_SIZE);
        // Math.max plots a missing load of -1 as 0 in the chart.
        add(cpuRecords, DataPoint.create(now, Math.max(cpuLoadPercent, 0)), RECORD_SIZE);
        // The interval runs on the monotonic clock, the points carry the wall clock
        long elapsed = SystemClock.elapsedRealtime();
        // The first sample always makes a history point. After that, one is made each time at
        // least 60 000 ms of elapsedRealtime have passed, which wall-clock changes can't shift.
        if (lastHistoryTime == 0 || elapsed - lastHistoryTime >= HISTORY_INTERVAL) {
            lastHistoryTime = elapsed;
            add(temperatureHistory, DataPoint.create(now, batteryTemperature), HISTORY_SIZE);
            add(percentHistory, DataPoint.create(now, percent), HISTORY_SIZE);
        }
    }

    private static synchronized void add(LinkedList<DataPoint> list, DataPoint point, int size) {
        // Trimming down to size - 1 before adding keeps the list at most size long. For example,
        // the 3601st record pushes out the oldest one.
        while (list.size() >= size) {
            list.poll();
        }
        list.add(point);
    }

    private static boolean isCharging(BatteryInfo battery) {
        // Only CHARGING counts as charging; a FULL battery that is still plugged in counts as not
        // charging.
        return battery.status == BatteryManager.BATTERY_STATUS_CHARGING;
    }

    @Override
    public void onBatteryUpdated(Intent intent) {
        BatteryInfo battery = BatteryInfo.getInstance(this);
        int level = BatteryInfo.calcLevel(battery.level, battery.scale);
        long now = SystemClock.elapsedRealtime();
        if (!isCharging(battery)) {
            chargeStartTime = 0;
            chargeTimeRemaining = 0;
        } else if (chargeStartTime == 0 || level < chargeStartLevel) {
            chargeStartTime = now;
            chargeStartLevel = level;
        } else if (level > chargeStartLevel) {
            // The pace of this charge so far, over the points still to go
            chargeTimeRemaining = (now - chargeStartTime) / (level - chargeStartLevel) * (100 - level);
        }

        capacityMonitor.setLevel(level);
        // Unplugging ends the monitor's loop, which then stores the session
        capacityMonitor.setActive(isCharging(battery));
        // Plugging in restarts the monitor if its loop has ended.
        if (isCharging(battery) && !capacityMonitor.isRunning()) {
            capacityMonitor.start(this);
        }
    }
}
