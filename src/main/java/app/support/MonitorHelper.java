/*
 * Turns battery broadcast extras into BatteryInfo values and provides static helpers for chart
 * setup, text formatting, sample statistics and posting data. startListening stores a listener and
 * registers the receiver with this object as its callback. Each onBatteryChanged then parses the
 * intent through BatteryInfo.Builder and forwards the result, until stopListening unregisters the
 * receiver and clears the listener. getBatteryInfo reads a single snapshot without keeping a
 * receiver registered.
 */
package app.support;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import club.antutu.benchmark.R;

import com.example.benchmark.service.BenchmarkMainService;
import com.example.benchmark.ui.monitoring.chart.LineChart;
import com.example.utils.jni;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class MonitorHelper implements BatteryReceiver.ReceiverListener {


    /**
     * The enclosing class of an anonymous Object subclass declared here is MonitorHelper, so TAG
     * resolves to "MonitorHelper" at runtime without a class literal.
     */
    public static final Class<?> ownerClass = new Object() {}.getClass().getEnclosingClass();
    public static final String TAG = ownerClass.getSimpleName();
    public static String getTag() {
        return TAG;
    }
    /**
     * There is one receiver per helper instance, so each startListening call should be paired with
     * a stopListening call on the same instance.
     */
    public BatteryReceiver receiver = new BatteryReceiver();
    /**
     * This is null whenever the helper is not listening, and onBatteryChanged drops broadcasts
     * while it is null.
     */
    public BatteryInfoListener listener;

    public static final int BACKGROUND_COLOR = R.color.colorBackground;
    public static final int SUB_TEXT_COLOR = R.color.subTextColor;
    public static final int CHART_LINE_COLOR = R.color.chartLineColor;

    // DecimalFormat for value output
    public static DecimalFormat oneDecimalFormat = new DecimalFormat("#.#");
    /**
     * The "#" pattern prints whole numbers only, so 42.6 becomes "43". The one-decimal pattern
     * above turns 36.57 into "36.6" and 36.0 into "36".
     */
    public static DecimalFormat integerFormat = new DecimalFormat("#");


    /**
     * Holds status and health as BatteryManager codes, percent on a 0 to 100 scale, and
     * temperature in degrees Celsius.
     */
    public static class BatteryInfo {

        /**
         * Collects the raw intent extras, with defaults of unknown status and health and zeros
         * elsewhere. build converts them so that absent or non-positive readings come out as 0.
         */
        public static class Builder {

            public int status = BatteryManager.BATTERY_STATUS_UNKNOWN;
            public int health = BatteryManager.BATTERY_HEALTH_UNKNOWN;
            public int level = 0;
            public int scale = 0;
            public int temperature = 0;

            public BatteryInfo build() {
                float p = 0;
                float t = 0;
                // Requiring both values to be positive avoids dividing by a zero scale when the
                // extras are missing. For example, level 57 with scale 100 gives 57.0, and level 3
                // with scale 4 gives 75.0.
                if (level > 0 && scale > 0) {
                    p = level * 100.0f / scale;
                }
                // The platform reports tenths of a degree, so 325 becomes 32.5. Any non-positive
                // reading, including a real sub-zero temperature, becomes 0.
                if (temperature > 0) {
                    t = temperature / 10.0f;
                }
                return new BatteryInfo(status, health, p, t);
            }

            public Builder setHealth(int health) {
                this.health = health;
                return this;
            }

            public Builder setLevel(int level) {
                this.level = level;
                return this;
            }

            public Builder setScale(int scale) {
                this.scale = scale;
                return this;
            }

            public Builder setStatus(int status) {
                this.status = status;
                return this;
            }

            public Builder setTemperature(int temperature) {
                this.temperature = temperature;
                return this;
            }
        }

        public int status;
        public int health;
        public float percent;
        public float temperature;

        public BatteryInfo(int status, int health, float percent, float temperature) {
            setStatus(status);
            setHealth(health);
            setPercent(percent);
            setTemperature(temperature);
        }

        public int getHealth() {
            return health;
        }

        /**
         * Any health code not matched below, such as unspecified failure, falls back to the
         * unknown string resource.
         */
        public int getHealthStringRes() {
            if (BatteryManager.BATTERY_HEALTH_GOOD == getHealth()) {
                return R.string.battery_health_good;
            } else if (BatteryManager.BATTERY_HEALTH_DEAD == getHealth()) {
                return R.string.battery_health_dead;
            } else if (BatteryManager.BATTERY_HEALTH_COLD == getHealth()) {
                return R.string.battery_health_cold;
            } else if (BatteryManager.BATTERY_HEALTH_OVERHEAT == getHealth()) {
                return R.string.battery_health_overheat;
            } else if (BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE == getHealth()) {
                return R.string.battery_health_over_voltage;
            } else {
                return R.string.battery_health_unkown;
            }
        }

        /**
         * Returns a fraction rather than a percentage, so a stored 57.0 gives 0.57.
         */
        public float getPercent() {
            return percent / 100;
        }

        /**
         * The cast truncates instead of rounding, so 57.9 gives 57.
         */
        public int getPercentRounded() {
            return (int)percent;
        }

        public int getStatus() {
            return status;
        }

        public float getTemperature() {
            return temperature;
        }

        /**
         * Uses the shared one-decimal format, so 32.5 gives "32.5" and 30.0 gives "30".
         */
        public String getTemperatureText() {
            return formatValue(getTemperature());
        }

        public void setHealth(int health) {
            this.health = health;
        }

        public void setPercent(float percent) {
            this.percent = percent;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTemperature(float temperature) {
            this.temperature = temperature;
        }

        @Override
        public String toString() {
            return "BatteryInfo{" +
                    "mStatus=" + status +
                    ", mHealth=" + health +
                    ", mPercent=" + percent +
                    ", mTemperature=" + temperature +
                    '}';
        }
    }

    public interface BatteryInfoListener {
        void onBatteryInfo(BatteryInfo info);
    }

    public void startListening(Context context, BatteryInfoListener listener) {
        // The listener is stored before registering, so a callback that arrives during
        // registration already finds it set.
        this.listener = listener;
        receiver.register(context, this);
    }

    public void stopListening(Context context) {
        receiver.unregister(context);
        this.listener = null;
    }

    @Override
    public void onBatteryChanged(Intent batteryStatus) {
        // This null check drops any broadcast that arrives after stopListening has cleared the
        // listener.
        if (listener != null)
            listener.onBatteryInfo(parseBatteryInfo(batteryStatus));
    }

    @Deprecated
    public static LineData createLineData(List<Float> values, int color) {
        if (values != null && values.size() > 0) {
            List<Entry> entries = new ArrayList<>();
            for (int i = 0; i < values.size(); i++) {
                entries.add(new Entry(i, values.get(i)));
            }
            LineDataSet ds = createLineDataSet(entries, color);
            List<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(ds);
            return new LineData(dataSets);
        }
        return new LineData();
    }

    @Deprecated
    public static LineDataSet createLineDataSet(List<Entry> entries, int color) {
        LineDataSet ds = new LineDataSet(entries, "");
        ds.setDrawIcons(false);
        ds.setLineWidth(1);
        ds.setDrawCircleHole(false);
        ds.setDrawCircles(false);
        ds.setDrawValues(false);
        ds.setDrawFilled(true);
        ds.setFillColor(color);
        ds.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        ds.setColor(color);
        return ds;
    }

    @Deprecated
    public static String[] buildAxisLabels(String first, String startLabel, String endLabel) {
        String[] result = new String[11];
        for (int i = 0 ; i < 11; i++) {
            if (i == 0)
                result[i] = first;
            else if (i == 1) {
                result[i] = endLabel;
            } else if (i == 6) {
                result[i] = startLabel;
            } else {
                result[i] = "";
            }
        }
        return result;
    }

    @Deprecated
    public static String[] buildMinuteLabels(String first, String startLabel, int startIndex) {
        String[] result = new String[60];
        for (int i = 0 ; i < 60; i++) {
            if (i == 0)
                result[i] = first;
            else if (i == startIndex) {
                result[i] = startLabel;
            } else {
                result[i] = "";
            }
        }
        return result;
    }

    /**
     * Gives total hours, then leftover minutes within the hour, with seconds dropped. For example,
     * 5,430,000 ms gives 5430000/3600000 = 1 hour and (5430000 % 3600000)/60000 = 30 minutes,
     * which prints "1 h 30 min".
     */
    public static String formatDuration(long millis) {
        long h = millis / 1000 / 60 / 60;
        long m = (millis % 3_600_000) / 1000 / 60;
        return String.format(Locale.US, "%d h %d min", h, m);
    }

    public static String formatValue(float v) {
        return oneDecimalFormat.format(v);
    }

    /**
     * Parse values from battery changed intent
     * @param intent ACTION_BATTERY_CHANGED
     * @return BatteryInfo object
     */
    @NonNull
    public static BatteryInfo parseBatteryInfo(Intent intent) {
        // A null intent leaves the builder defaults in place, giving unknown status and health
        // with 0 percent and 0 temperature.
        BatteryInfo.Builder builder = new BatteryInfo.Builder();
        if (intent != null) {
            builder
                    .setStatus(intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN))
                    .setHealth(intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN))
                    .setLevel(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0))
                    .setScale(intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0))
                    .setTemperature(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0));
        }
        return builder.build();
    }

    @NonNull
    public static BatteryInfo getBatteryInfo(@NonNull Context context) {
        // Registering with a null receiver only returns the current sticky intent that matches the
        // filter, or null. Since nothing stays registered, no unregister call is needed.
        Intent batteryStatus = context.registerReceiver(null,
                BatteryReceiver.createFilter());
        return parseBatteryInfo(batteryStatus);
    }

    /**
     * Looks up labels by truncating the axis value to a list index, so 2.7 gives labels[2].
     * Indexes past the end give "", as does an empty list.
     */
    public static class AxisLabelFormatter implements IAxisValueFormatter {

        public List<String> labels = new ArrayList<>();

        public void addLabel(String label) {
            labels.add(label);
        }

        public void clearLabels() {
            labels.clear();
        }

        @Override
        public String getFormattedValue(float v, AxisBase axis) {
            if (labels.isEmpty())
                return "";
            // The cast truncates toward zero, so a value like -0.5 becomes index 0 and still gets
            // the first label.
            int i = (int) v;
            if (i >= 0 && i < labels.size()) {
                return labels.get(i);
            } else {
                return "";
            }
        }
    }

    @Deprecated
    public static void configureChart(Context context, LineChart chart, String[] labels, float start, float end, boolean drawLeftLabels, boolean forceLabelCount) {
        chart.setBackgroundColor(ContextCompat.getColor(context, BACKGROUND_COLOR));

        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(59);
        xAxis.setLabelCount(60);
        xAxis.setAvoidFirstLastClipping(true);
        if (labels != null) {
            xAxis.setValueFormatter(new ArrayAxisValueFormatter(labels));
        } else {
            xAxis.setDrawLabels(false);
        }
        xAxis.setTextSize(9.33f);
        xAxis.setTextColor(ContextCompat.getColor(context, SUB_TEXT_COLOR));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(ContextCompat.getColor(context, CHART_LINE_COLOR));
        xAxis.setAxisLineWidth(1);

        YAxis yAxis = chart.getAxisLeft();
        // Limit lines from an earlier configuration of the same chart are cleared before the new
        // range is set.
        yAxis.removeAllLimitLines();
        yAxis.setAxisMinimum(start);
        yAxis.setAxisMaximum(end);
        yAxis.setDrawLabels(drawLeftLabels);
        if (forceLabelCount) {
            yAxis.setLabelCount(10, forceLabelCount);
        } else {
            yAxis.setLabelCount(10);
        }
        yAxis.setTextSize(9.33f);
        yAxis.setTextColor(ContextCompat.getColor(context, SUB_TEXT_COLOR));
        yAxis.setGridColor(ContextCompat.getColor(context, CHART_LINE_COLOR));
        yAxis.setGridLineWidth(0.5f);
        yAxis.setAxisLineColor(ContextCompat.getColor(context, CHART_LINE_COLOR));
        yAxis.setAxisLineWidth(1);
        yAxis.setZeroLineColor(ContextCompat.getColor(context, CHART_LINE_COLOR));

        Legend l = chart.getLegend();
        l.setEnabled(false);

        chart.setTouchEnabled(false);
        chart.getDescription().setEnabled(false);
        // With y labels drawn, a wider left offset leaves room for them. The bottom offset
        // reserves space for the x labels in both cases.
        if (drawLeftLabels) {
            chart.setViewPortOffsets(90, 0, 40, 60);
        } else {
            chart.setViewPortOffsets(4, 0, 4, 45);
        }
        chart.getAxisRight().setEnabled(false);
        // Forces a redraw so the new settings take effect.
        chart.invalidate();
    }
    /**
     * Finds maximum value of items, only whole groups of 60 items are considered
     * @param values list of samples
     * @return max value, 0 if no items or no positive value
     */
    @Deprecated
    public static float maxValue(LinkedList<BenchmarkMainService.DataPoint> values) {
        // Starting at 0 means that a list of all-negative samples still returns 0.
        float max = 0.0f;
        // Only whole groups of 60 are examined, so 130 samples give 130/60*60 = 120 examined.
        int maxSize = values.size() / 60 * 60;
        for (int i = 0; i < maxSize; i++) {
            Float v = values.get(i).getValue();
            if (max < v) {
                max = v;
            }
        }
        return max;
    }

    /**
     * Finds minimum value of items, only whole groups of 60 items are considered
     * @param values list of samples
     * @return min value, 0 if no items or no negative value
     */
    @Deprecated
    public static float minValue(LinkedList<BenchmarkMainService.DataPoint> values) {
        // Starting at 0 means that a list of all-positive samples still returns 0.
        float min = 0.0f;
        int maxSize = values.size() / 60 * 60;
        for (int i = 0; i < maxSize; i++) {
            Float v = values.get(i).getValue();
            if (min > v) {
                min = v;
            }
        }
        return min;
    }

    /**
     * Finds average value of items, only whole groups of 60 items are considered
     * @param values list of samples
     * @return average value, NaN if there are fewer than 60 items
     */
    @Deprecated
    public static float averageValue(LinkedList<BenchmarkMainService.DataPoint> values) {
        float sum = 0.0f;
        int maxSize = values.size() / 60 * 60;
        for (int i = 0; i <  maxSize; i++) {
            Float v = values.get(i).getValue();
            sum += v;
        }
        // The divisor equals the number of samples summed. With 125 samples, the first 120 are
        // averaged. With fewer than 60, the float division 0/0 yields NaN.
        return sum / (values.size() / 60 * 60);
    }

    public static void uploadData(String data) {
        // The data passed through jni.a is prefixed with the form field name gpv=.
        final String dataEncode ="gpv=" +  jni.a(data, "");
        try {
            // Posting on a new thread keeps the network call off the caller's thread. Failures
            // inside the thread are logged and never reach the caller.
            new Thread() {
                @Override
                public void run() {
                    try {
                        HttpPoster.post("https://stats.example/monitor/index", dataEncode);
                    } catch (Exception e) {
                        Logger.error(TAG, "", e);
                    }
                    super.run();
                }
            }.start();
        } catch (Exception e) {

        }
    }
}
