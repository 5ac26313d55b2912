/*
 * Tracks a charging session on a background thread and estimates battery capacity from energy
 * summed while the level rises, storing results through a DAO. A singleton holds the session
 * state: callers set the level, the active flag and the service name, then call start, which
 * builds a worker that calls update every 200 ms while running and active and while
 * BenchmarkMainService appears among running services. update multiplies power by elapsed time
 * into samples and folds them into a total on each level change. Once the level has risen at least
 * 10 points, it computes an estimate, stores a record and reloads the records in the time window.
 * When the loop ends, the worker writes a final record, chooses what to show, saves it through
 * BatteryCapacityUtil, resets the session and notifies the listener. currentRecord and
 * recentRecords are static and shared.
 */
package app.support;

import support.BatteryCapacityUtil;

import android.app.ActivityManager;
import android.content.Context;

import com.example.benchmark.service.BenchmarkMainService;
import com.example.benchmark.ui.batterycapacity.model.BatteryCapacityLossInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BatteryCapacityLossMonitor {
    public static final String TAG;
    public static BatteryCapacityLossMonitor instance;
    /**
     * Record handed to the listener; fillRecord rewrites it each tick, and at the end of a session
     * it may be swapped for the last stored record in the window.
     */
    public static BatteryCapacityLossInfo currentRecord;
    /**
     * Records whose charge finish time lies between getTimeBoundary(-14) and getTimeBoundary(1);
     * reloadRecords clears and refills this same list object, which is the one passed to the
     * listener.
     */
    public static List<BatteryCapacityLossInfo> recentRecords;
    /**
     * -1 means no stored record is known; after a successful insert it takes the newest stored id
     * when the current id is not among the reloaded records.
     */
    public int recordId;
    /**
     * Status copied into the record: 2 while estimatedLoss is not positive, 3 once it is;
     * insertRecord and the worker's end path set 1, 4 and 0 directly on currentRecord.
     */
    public int state;
    public int startLevel;
    public int lastLevel;
    public BatteryCapacityLossDao database;
    public String serviceName;
    /**
     * running, active and restartRequested are written by callers and read by the worker thread,
     * hence volatile; the loop needs both running and active to be true.
     */
    public volatile boolean running;
    public volatile boolean active;
    /**
     * True after construction or reset until the first update, which then starts a new session at
     * the current level.
     */
    public boolean firstRun;
    public volatile boolean restartRequested;
    public long power;
    public long lastTimestamp;
    public long currentTimestamp;
    public long elapsedMillis;
    /**
     * Sum of per-tick gaps over the session, turned into whole minutes by fillRecord.
     */
    public long totalElapsed;
    /**
     * Raw estimate, possibly negative; normalizeCapacityLoss moves its sign and powers of ten into
     * scale before saving.
     */
    public float capacityLoss;
    public int scale;
    /**
     * Products of power and elapsedMillis gathered since the last level change; summed into
     * accumulatedEnergy and cleared when the level changes.
     */
    public List<Long> energySamples;
    public long accumulatedEnergy;
    /**
     * Rounded magnitude of capacityLoss, brought to at most 8500, stored as the record's capacity.
     */
    public long estimatedLoss;
    public Thread worker;
    public int level;
    public RecordListener listener;

    static {
        TAG = "wa0";
        currentRecord = new BatteryCapacityLossInfo();
        recentRecords = new ArrayList<>();
    }

    /**
     * Starts with the same values reset() sets; startLevel and level start at 0 by field default.
     */
    public BatteryCapacityLossMonitor(Context context) {
        this.recordId = -1;
        this.state = 0;
        this.lastLevel = -1;
        this.serviceName = "";
        this.firstRun = true;
        this.scale = 1;
        this.energySamples = new ArrayList<>();
        this.database = new BatteryCapacityLossDao(context);
    }

    /**
     * Deletes each stored record finishing before getTimeBoundary(-14) or at or after
     * getTimeBoundary(1), the window reloadRecords reads; an exception is logged and ends the pass
     * with the remaining records untouched.
     */
    private void deleteOldRecords() {
        try {
            final List<BatteryCapacityLossInfo> queryAll = this.database.queryAll();
            for (BatteryCapacityLossInfo info : queryAll) {
                if (info.getChargeFinishTime() < BatteryCapacityUtil.getTimeBoundary(-14) || info.getChargeFinishTime() >= BatteryCapacityUtil.getTimeBoundary(1)) {
                    this.database.deleteByChargeFinishTime(info.getChargeFinishTime());
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, "BatteryCapacityLossInfo delete Exception", ex);
        }
    }

    private boolean hasRecordWithId(final int recordId) {
        if (BatteryCapacityLossMonitor.recentRecords.size() > 0) {
            final Iterator<BatteryCapacityLossInfo> iterator = BatteryCapacityLossMonitor.recentRecords.iterator();
            while (iterator.hasNext()) {
                if (recordId == iterator.next().getRecordId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null or empty service list, or any exception, gives false, and a false result makes the
     * worker stop without its end path.
     */
    private boolean isServiceRunning(final Context context, final String s) {
        boolean b = false;
        try {
            final List<ActivityManager.RunningServiceInfo> runningServices = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);
            if (runningServices == null || runningServices.size() <= 0) {
                return false;
            }
            final Iterator<ActivityManager.RunningServiceInfo> iterator = runningServices.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().service.getClassName().equals(s)) {
                    b = true;
                    return b;
                }
            }
            return b;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Creates the single instance under the class lock; only the first caller's context reaches
     * the DAO, and later contexts are ignored.
     */
    public static BatteryCapacityLossMonitor getInstance(final Context context) {
        if (BatteryCapacityLossMonitor.instance == null) {
            synchronized (BatteryCapacityLossMonitor.class) {
                if (BatteryCapacityLossMonitor.instance == null) {
                    BatteryCapacityLossMonitor.instance = new BatteryCapacityLossMonitor(context);
                }
            }
        }
        return BatteryCapacityLossMonitor.instance;
    }

    /**
     * One worker tick. Samples are folded in before the estimate so it covers every sample up to
     * this level change, and lastLevel is updated after the check so the next tick sees no change.
     * Example: startLevel 40 and level 50 give 50 - 40 = 10, which triggers an estimate and a
     * stored record; each later level change repeats this.
     */
    private void update(final Context context) {
        // New session: the start level is the level at the first tick, and stored records are
        // loaded only if none are cached.
        if (this.firstRun) {
            BatteryCapacityLossMonitor.currentRecord = new BatteryCapacityLossInfo();
            this.startLevel = this.level;
            this.lastLevel = this.startLevel;
            if (BatteryCapacityLossMonitor.recentRecords.size() <= 0) {
                this.reloadRecords();
            }
        }
        if (this.lastLevel != this.level) {
            this.accumulateSamples();
            if (this.level - this.startLevel >= 10) {
                this.computeEstimatedLoss();
                this.fillRecord();
                final long insertRecord = this.insertRecord();
                // -1 means the record was refused for lacking a positive capacity, and nothing is
                // reloaded.
                if (insertRecord != -1L) {
                    this.reloadRecords();
                    // queryLatestRecord runs twice here, so this makes two DAO reads.
                    if (!this.hasRecordWithId(this.recordId) && this.queryLatestRecord() != null) {
                        this.recordId = this.queryLatestRecord().getRecordId();
                    }
                }
            }
            this.lastLevel = this.level;
        }
        this.updateTimestamps();
        this.firstRun = false;
        // Energy is sampled only after the level has risen above the start; elapsedMillis is the
        // gap that updateTimestamps has just measured.
        if (this.level > this.startLevel) {
            this.readPower(context);
            this.recordEnergySample();
        }
        // Refreshes currentRecord every tick so the listener gets the current level and time even
        // without a new estimate.
        this.fillRecord();
        this.notifyListener();
    }

    private BatteryCapacityLossInfo queryLatestRecord() {
        return this.database.queryLatest();
    }

    private void reloadRecords() {
        BatteryCapacityLossMonitor.recentRecords.clear();
        BatteryCapacityLossMonitor.recentRecords.addAll(this.database.queryInRange(BatteryCapacityUtil.getTimeBoundary(-14), BatteryCapacityUtil.getTimeBoundary(1)));
    }

    /**
     * Nothing is saved while capacityLoss is exactly zero, which includes a session where no
     * estimate was computed.
     */
    private void saveRecord(final Context context) {
        this.normalizeCapacityLoss();
        if (BatteryCapacityLossMonitor.currentRecord != null && this.capacityLoss != 0.0f) {
            BatteryCapacityUtil.saveInfo(context, BatteryCapacityLossMonitor.currentRecord, this.scale, this.serviceName);
        }
    }

    /**
     * Puts the session back to starting values so the next update begins fresh; the static record
     * list and currentRecord are kept.
     */
    private void reset() {
        this.recordId = -1;
        this.state = 0;
        this.startLevel = 0;
        this.lastLevel = -1;
        this.level = 0;
        this.serviceName = "";
        this.power = 0L;
        this.lastTimestamp = 0L;
        this.currentTimestamp = 0L;
        this.elapsedMillis = 0L;
        this.totalElapsed = 0L;
        this.capacityLoss = 0.0f;
        this.estimatedLoss = 0L;
        this.accumulatedEnergy = 0L;
        this.firstRun = true;
        this.energySamples.clear();
        this.scale = 1;
    }

    /**
     * Returns -1 without touching the DAO when capacity is not positive; otherwise it sets status
     * 1 and returns the upsert's result. The next fillRecord overwrites that status.
     */
    private long insertRecord() {
        if (BatteryCapacityLossMonitor.currentRecord.getCapacity() <= 0L) {
            return -1L;
        }
        BatteryCapacityLossMonitor.currentRecord.setChargeStatus(1);
        return this.database.upsert(BatteryCapacityLossMonitor.currentRecord);
    }

    private void notifyListener() {
        if (this.listener == null) {
            return;
        }
        this.listener.onRecordsChanged(BatteryCapacityLossMonitor.currentRecord, BatteryCapacityLossMonitor.recentRecords);
    }

    /**
     * Copies session fields into currentRecord, creating it if null. Example: totalElapsed 150000
     * ms gives 150000 / 60000.0 = 2.5, which is cast to 2 minutes.
     */
    private void fillRecord() {
        if (this.estimatedLoss <= 0L) {
            this.state = 2;
        } else {
            this.state = 3;
        }
        if (BatteryCapacityLossMonitor.currentRecord == null) {
            BatteryCapacityLossMonitor.currentRecord = new BatteryCapacityLossInfo();
        }
        BatteryCapacityLossMonitor.currentRecord.setRecordId(this.recordId);
        BatteryCapacityLossMonitor.currentRecord.setChargeStatus(this.state);
        BatteryCapacityLossMonitor.currentRecord.setChargeTotalTime((int)(this.totalElapsed / 60000.0f));
        BatteryCapacityLossMonitor.currentRecord.setStartLevel(this.startLevel);
        BatteryCapacityLossMonitor.currentRecord.setCurrentLevel(this.level);
        BatteryCapacityLossMonitor.currentRecord.setLevelChange(this.level - this.startLevel);
        BatteryCapacityLossMonitor.currentRecord.setCapacity(this.estimatedLoss);
        BatteryCapacityLossMonitor.currentRecord.setChargeFinishTime(this.currentTimestamp);
    }

    /**
     * lastTimestamp is 0 after construction or reset, so the first computed gap would be the whole
     * clock value; 100 ms is used instead.
     */
    private void updateTimestamps() {
        this.currentTimestamp = System.currentTimeMillis();
        this.elapsedMillis = this.currentTimestamp - this.lastTimestamp;
        this.lastTimestamp = this.currentTimestamp;
        if (this.firstRun) {
            this.elapsedMillis = 100L;
        }
        this.totalElapsed += this.elapsedMillis;
    }

    private void readPower(final Context context) {
        this.power = BatteryInfo.getCurrentPower(context);
    }

    private void accumulateSamples() {
        if (this.energySamples != null && this.energySamples.size() > 0) {
            final Iterator<Long> iterator = this.energySamples.iterator();
            while (iterator.hasNext()) {
                this.accumulatedEnergy += iterator.next();
            }
            this.energySamples.clear();
        }
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean isRunning() {
        return this.running;
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    /**
     * Negative levels are ignored and the previous level is kept.
     */
    public void setLevel(final int level) {
        if (level < 0) {
            return;
        }
        this.level = level;
    }

    public void setListener(final RecordListener listener) {
        this.listener = listener;
    }

    public void setRestartRequested(final boolean restartRequested) {
        this.restartRequested = restartRequested;
    }

    /**
     * A null name is ignored.
     */
    public void setServiceName(final String serviceName) {
        if (serviceName == null) {
            return;
        }
        this.serviceName = serviceName;
    }

    /**
     * Does nothing while running. running is set before the thread starts so the loop condition
     * holds on its first check; active must already be true, or the loop exits at once and the end
     * path runs. If building or starting fails, running is cleared.
     */
    public void start(final Context context) {
        if (this.running) {
            return;
        }
        try {
            this.startWorker(context);
            this.running = true;
            this.worker.start();
        }
        catch (Exception ex) {
            this.running = false;
        }
    }

    /**
     * The loop ends at its next check; the interrupt cuts the 200 ms sleep short, and that
     * exception is only logged, so the end path runs promptly.
     */
    public void stop() {
        this.running = false;
        this.worker.interrupt();
    }

    /**
     * Multiplies accumulated power-ms by 100, then divides by the rise minus one and by 3600000 ms
     * per hour. The rise is at least 10 here, so the divisor is at least 9. Example: 3.6e10 with
     * levels 40 to 50 gives 3.6e12 / 9 / 3.6e6 ≈ 111111, which is cut to 11111.1 and then 1111.1
     * and rounds to 1111.
     */
    private void computeEstimatedLoss() {
        this.capacityLoss = this.accumulatedEnergy * 100.0f / (this.level - this.startLevel - 1) / 3600000.0f;
        float capacityLoss;
        // Scale the magnitude down by powers of ten until it falls within range
        for (capacityLoss = Math.abs(this.capacityLoss); capacityLoss > 8500.0f; capacityLoss /= 10.0f) {}
        // Only the magnitude is rounded; capacityLoss keeps its sign for normalizeCapacityLoss.
        this.estimatedLoss = Math.round(capacityLoss);
    }

    /**
     * Example: -12345.6 sets scale to -1, then one division gives 1234.56 with scale -10.
     */
    private void normalizeCapacityLoss() {
        if (this.capacityLoss < 0.0f) {
            this.scale = -1;
            this.capacityLoss = Math.abs(this.capacityLoss);
        }
        while (this.capacityLoss > 8500.0f) {
            this.capacityLoss /= 10.0f;
            // The compound assignment multiplies in float and narrows back to int.
            this.scale *= 10.0f;
        }
    }

    private void recordEnergySample() {
        this.energySamples.add(this.power * this.elapsedMillis);
    }

    /**
     * Only builds the thread. The whole run holds the class lock, so a worker started after stop
     * waits until the previous one finishes its end path.
     */
    private void startWorker(final Context context) {
        this.worker = new Thread() {
            @Override
            public void run() {
                synchronized (BatteryCapacityLossMonitor.class) {
                    BatteryCapacityLossMonitor.this.deleteOldRecords();
                    while (BatteryCapacityLossMonitor.this.running && BatteryCapacityLossMonitor.this.active) {
                        // Returns straight out of run, skipping the end path below: there is no
                        // final record, save, reset or notification.
                        if (!BatteryCapacityLossMonitor.this.isServiceRunning(context, BenchmarkMainService.class.getName())) {
                            BatteryCapacityLossMonitor.this.running = false;
                            return;
                        }
                        // restartRequested is cleared only after the prune, reload and notify.
                        if (BatteryCapacityLossMonitor.this.restartRequested) {
                            BatteryCapacityLossMonitor.this.deleteOldRecords();
                            BatteryCapacityLossMonitor.this.reloadRecords();
                            BatteryCapacityLossMonitor.this.notifyListener();
                            BatteryCapacityLossMonitor.this.restartRequested = false;
                        }
                        BatteryCapacityLossMonitor.this.update(context);
                        try {
                            Thread.sleep(200);
                        }
                        catch (Exception ex) {
                            Logger.warn(TAG, "BatteryCapacityLoss Thread interrupted");
                        }
                    }
                    // Catches a level set after the last tick; the insert still needs a positive
                    // capacity.
                    if (!BatteryCapacityLossMonitor.this.firstRun && BatteryCapacityLossMonitor.this.lastLevel != BatteryCapacityLossMonitor.this.level) {
                        BatteryCapacityLossMonitor.this.fillRecord();
                        BatteryCapacityLossMonitor.this.insertRecord();
                    }
                    BatteryCapacityLossMonitor.this.reloadRecords();
                    // If a session ran, a rise under 10 marks the record status 4; otherwise the
                    // last record in the window replaces it. It is then saved and the state reset.
                    // With no session, the last stored record is shown, or status 0 if there is
                    // none.
                    if (!BatteryCapacityLossMonitor.this.firstRun) {
                        if (BatteryCapacityLossMonitor.this.level - BatteryCapacityLossMonitor.this.startLevel < 10) {
                            BatteryCapacityLossMonitor.currentRecord.setChargeStatus(4);
                        }
                        else if (BatteryCapacityLossMonitor.recentRecords.size() > 0) {
                            BatteryCapacityLossMonitor.currentRecord = BatteryCapacityLossMonitor.recentRecords.get(BatteryCapacityLossMonitor.recentRecords.size() - 1);
                        }
                        BatteryCapacityLossMonitor.this.saveRecord(context);
                        BatteryCapacityLossMonitor.this.reset();
                    }
                    else if (BatteryCapacityLossMonitor.recentRecords.size() > 0) {
                        BatteryCapacityLossMonitor.currentRecord = BatteryCapacityLossMonitor.recentRecords.get(BatteryCapacityLossMonitor.recentRecords.size() - 1);
                    }
                    else {
                        BatteryCapacityLossMonitor.currentRecord.setChargeStatus(0);
                    }
                    BatteryCapacityLossMonitor.this.notifyListener();
                    // Cleared last, so isRunning stays true until the listener has been told.
                    BatteryCapacityLossMonitor.this.running = false;
                }
            }
        };
    }

    /**
     * Called on the worker thread, with the shared record list itself.
     */
    public interface RecordListener
    {
        void onRecordsChanged(final BatteryCapacityLossInfo current, final List<BatteryCapacityLossInfo> records);
    }
}
