/*
 * Shows the device's battery state: a level icon, a charging animation, the percent, temperature
 * and health values, and three line charts for live temperature, temperature history and charge
 * history. Battery updates come in through onBatteryInfo once onStart has called startListening,
 * and updateBatteryView applies them to the views. Separately, onCreateView starts a one-second
 * loop that sends message 0 to UpdateHandler, which calls updateCharts through refreshCharts.
 * Calls must follow the lifecycle order: onAttach reads the colours and onCreate creates the
 * handler, lists and format strings before initViews and the loop use them, and onDestroyView
 * stops the loop and the animator.
 */
package app.support;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import club.antutu.benchmark.R;

import com.example.benchmark.service.BenchmarkMainService;
import com.example.benchmark.ui.monitoring.chart.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.LinkedList;

public class BatteryStatusFragment extends Fragment implements MonitorHelper.BatteryInfoListener, View.OnClickListener, ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    public static final String LABEL_REAL_TIME_TEMP = "LineDataSetRealTimeTemp";
    public static final String LABEL_HISTORY_TEMP = "LineDataSetHistoryTemp";
    public static final String LABEL_MAX_HISTORY_TEMP = "LineDataSetMaxHistoryTemp";
    public static final String LABEL_HISTORY_PERCENT = "LineDataSetHistoryPercent";
    public static final String LABEL_MAX_HISTORY_PERCENT = "LineDataSetMaxHistoryPercent";
    /**
     * Asks an anonymous subclass created inside this class for its enclosing class, so the result
     * is BatteryStatusFragment.class and TAG is its simple name.
     */
    public static final Class ENCLOSING_CLASS = new Object(){}.getClass().getEnclosingClass();
    public static final String TAG = BatteryStatusFragment.ENCLOSING_CLASS.getSimpleName();

    /**
     * Both colours are read in onAttach and must be set before initViews, which applies them to
     * every chart axis and grid.
     */
    public int chartLineColor;
    public int subTextColor;
    /**
     * An UpdateHandler created in onCreate; the anonymous Runnable in onCreateView posts to it
     * every second, and both destroy callbacks clear it.
     */
    public Handler updateHandler;
    public MonitorHelper batteryMonitor;
    public BatterySettings batteryViewModel;

    /**
     * Rolling window of live temperature samples, one added per updateCharts call; that method
     * keeps the list at no more than 60 entries.
     */
    public LinkedList<BenchmarkMainService.DataPoint> realTimeData;

    /**
     * Rebuilt on each chart tick as a copy of BenchmarkMainService.temperatureHistory; onResume
     * and setUserVisibleHint read its size.
     */
    public LinkedList<BenchmarkMainService.DataPoint> historyTempData;

    public LinkedList<BenchmarkMainService.DataPoint> historyPercentData;

    /**
     * Format strings loaded in initData; they are used with String.format for the percent and
     * temperature texts.
     */
    public String percentFormat, celsiusFormat;

    public ImageView powerIcon;

    public ImageView chargingIcon;
    public ImageView chargingScanIcon;
    public TextView percentText;
    public TextView tempValueText;
    public TextView healthValueText;
    public TextView usageValueText;
    public TextView chargingTimeCalcText;
    public TextView chargingTimeText;

    public Group usageGroup;
    public Group chargingTimeFullGroup;
    public Group chargingTimeCalcGroup;
    public Group chargingTimeGroup;

    public LineChart realTimeChart;
    public TextView realTimeSubtitleValue;

    public LineChart historyTempChart;
    public TextView historyTempSubtitle;
    public TextView historyTempSubtitleValue;
    public TextView historyTempStartLabel;
    public TextView historyTempEndLabel;
    public TextView historyTempEmptyText;

    public LineChart historyPercentChart;
    public TextView historyPercentSubtitle;
    public TextView historyPercentSubtitleValue;
    public TextView historyPercentStartLabel;
    public TextView historyPercentEndLabel;
    public TextView historyPercentEmptyText;

    /**
     * Built in initViews; its value drives the horizontal position of chargingScanIcon in
     * onAnimationUpdate, and its start and end show or hide that icon.
     */
    public ValueAnimator chargingAnimator;

    /**
     * Static accessor used by the anonymous Runnable in onCreateView to reach the handler of the
     * fragment instance.
     */
    public static Handler getUpdateHandler(BatteryStatusFragment fragment) {
        return fragment.updateHandler;
    }

    /**
     * Entry point for UpdateHandler, which has no direct access to the private updateCharts.
     */
    public static void refreshCharts(BatteryStatusFragment fragment) {
        fragment.updateCharts();
    }

    /**
     * Creates the fragment with an empty arguments bundle; nothing here reads the arguments back.
     */
    public static BatteryStatusFragment newInstance() {
        BatteryStatusFragment fragment = new BatteryStatusFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 根据最新电池状态更新界面
     */
    private void updateBatteryView(@NonNull MonitorHelper.BatteryInfo batteryInfo) {

        // 更新电池动画
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) powerIcon.getLayoutParams();
        float oldBias = layoutParams.verticalBias;
        // Sets the icon's vertical bias to 0.9 times the value from getPercent; for example, 0.5
        // gives a bias of 0.45.
        layoutParams.verticalBias = 0.9f * batteryInfo.getPercent();
        powerIcon.setLayoutParams(layoutParams);

        // 更新电池充电动画(2: 充电中)
        if (BatteryManager.BATTERY_STATUS_CHARGING == batteryInfo.getStatus()) {
            // Battery updates arrive repeatedly while charging, so the animator starts only once,
            // and later updates do not restart the scan from its first frame.
            if (!chargingAnimator.isStarted()) {
                chargingAnimator.start();
            }
            chargingIcon.setVisibility(View.VISIBLE);
        } else {
            // end() moves the animator to its final value and fires onAnimationEnd, which hides
            // the scan icon.
            if (chargingAnimator.isStarted() || chargingAnimator.isRunning()) {
                chargingAnimator.end();
            }
            chargingIcon.setVisibility(View.GONE);
        }

        // 百分比
        percentText.setText(String.format(percentFormat, batteryInfo.getPercentRounded()));

        // 温度
        tempValueText.setText(String.format(celsiusFormat, batteryInfo.getTemperatureText()));

        // 电池健康
        healthValueText.setText(batteryInfo.getHealthStringRes());

        // 使用时段
        if (BatteryManager.BATTERY_STATUS_CHARGING == batteryInfo.getStatus()) {

            // Each status branch sets all four groups, so no group from an earlier status stays
            // visible; while charging, exactly one of the two charging-time groups is shown.
            usageGroup.setVisibility(View.GONE);
            chargingTimeFullGroup.setVisibility(View.GONE);

            // 检查充满还有多久的是否足够
            long timeToFull = BenchmarkMainService.chargeTimeRemaining;
            // Values of 1000 or less, including zero or negative, count as not yet known and show
            // the calculating group; only larger values are formatted by
            // MonitorHelper.formatDuration.
            if (timeToFull > 1000) {
                chargingTimeText.setText(MonitorHelper.formatDuration(timeToFull));
                chargingTimeCalcGroup.setVisibility(View.GONE);
                chargingTimeGroup.setVisibility(View.VISIBLE);
            } else {
                chargingTimeCalcGroup.setVisibility(View.VISIBLE);
                chargingTimeGroup.setVisibility(View.GONE);
            }
        } else if (BatteryManager.BATTERY_STATUS_FULL == batteryInfo.getStatus()) {
            usageGroup.setVisibility(View.GONE);
            chargingTimeFullGroup.setVisibility(View.VISIBLE);
            chargingTimeCalcGroup.setVisibility(View.GONE);
            chargingTimeGroup.setVisibility(View.GONE);
        } else {
            usageGroup.setVisibility(View.VISIBLE);
            chargingTimeFullGroup.setVisibility(View.GONE);
            chargingTimeCalcGroup.setVisibility(View.GONE);
            chargingTimeGroup.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化View的赋值和绑定
     */
    private void initViews(View view) {

        // Initialises the chart library's Utils with a context before the chart sizes and text
        // sizes below are set.
        Utils.init(getContext());
        // The shared BatterySettings instance is kept so that onClick can show it when the
        // calculating text is tapped.
        batteryViewModel = BatterySettings.getInstance();

        powerIcon = view.findViewById(R.id.imageViewBatteryStatusPower);
        chargingScanIcon = view.findViewById(R.id.imageViewBatteryStatusChargingScan);
        chargingIcon = view.findViewById(R.id.imageViewBatteryStatusChargingIcon);
        percentText = view.findViewById(R.id.textViewBatteryStatusPercent);
        tempValueText = view.findViewById(R.id.textViewBatteryStatusTempValue);
        healthValueText = view.findViewById(R.id.textViewBatteryStatusHealthValue);

        usageValueText = view.findViewById(R.id.textViewBatteryStatusUsageValue);
        // Both tappable texts share this fragment as their listener, and onClick tells them apart
        // by view id.
        usageValueText.setOnClickListener(this);
        chargingTimeCalcText = view.findViewById(R.id.textViewBatteryStatusChargingTimeCalculatingValue);
        chargingTimeCalcText.setOnClickListener(this);
        chargingTimeText = view.findViewById(R.id.textViewBatteryStatusChargingTimeValue);

        usageGroup = view.findViewById(R.id.groupBatteryStatusUsage);
        chargingTimeFullGroup = view.findViewById(R.id.groupBatteryStatusChargingTimeFull);
        chargingTimeCalcGroup = view.findViewById(R.id.groupBatteryStatusChargingTimeCalculating);
        chargingTimeGroup = view.findViewById(R.id.groupBatteryStatusChargingTime);

        //region 实时温度图表
        realTimeSubtitleValue = view.findViewById(R.id.textViewSubtitleValueChartRealTimeTemp);
        realTimeChart = view.findViewById(R.id.lineChartRealTimeTemp);
        // Each data set starts with no entries and is found again later by its label through
        // getDataSetByLabel, so the label constants must stay unique within each chart.
        LineDataSet setRealTime = new LineDataSet(null, LABEL_REAL_TIME_TEMP);
        setRealTime.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        setRealTime.setColor(0xff7ef1cd);
        setRealTime.setLineWidth(1f);
        setRealTime.setDrawFilled(true);
        setRealTime.setFillColor(0xff7ef1cd);
        setRealTime.setDrawValues(false);
        setRealTime.setDrawCircles(false);
        setRealTime.setDrawCircleHole(false);
        setRealTime.setHighlightEnabled(false);
        setRealTime.setDrawHighlightIndicators(false);
        setRealTime.setDrawIcons(false);
        realTimeChart.setData(new LineData(setRealTime));
        realTimeChart.setTouchEnabled(false);
        realTimeChart.getDescription().setEnabled(false);
        realTimeChart.getLegend().setEnabled(false);
        realTimeChart.getXAxis().setEnabled(true);
        // The x range 0 to 59 matches the 60 slots that updateCharts fills from right to left,
        // newest sample at x = 59.
        realTimeChart.getXAxis().setAxisMinimum(0f);
        realTimeChart.getXAxis().setAxisMaximum(59f);
        realTimeChart.getXAxis().setDrawLabels(true);
        // Asks for one label per slot, but the formatter returns text only at positions 0 and 58
        // and blank text elsewhere, so only a start label and an end label appear.
        realTimeChart.getXAxis().setLabelCount(60);
        realTimeChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        realTimeChart.getXAxis().setTextColor(subTextColor);
        realTimeChart.getXAxis().setTextSize(9f);
        realTimeChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int position = (int) value;
                if (0 == position) {
                    return getString(R.string.monitoring_item_shishi_XAxis_start_label);
                } else if (58 == position) {
                    return getString(R.string.monitoring_item_shishi_XAxis_end_label);
                } else {
                    return "";
                }
            }
        });
        realTimeChart.getXAxis().setAvoidFirstLastClipping(true);
        realTimeChart.getXAxis().setAxisLineColor(chartLineColor);
        realTimeChart.getXAxis().setAxisLineWidth(1f);
        realTimeChart.getXAxis().setDrawGridLines(false);
        realTimeChart.getAxisLeft().setEnabled(true);
        realTimeChart.getAxisLeft().setAxisMinimum(0f);
        // Y runs from 0 to 105, and the formatter labels only an axis value exactly equal to 0, 50
        // or 100; every other label position is blank.
        realTimeChart.getAxisLeft().setAxisMaximum(105f);
        realTimeChart.getAxisLeft().setDrawLabels(true);
        realTimeChart.getAxisLeft().setLabelCount(10);
        realTimeChart.getAxisLeft().setTextColor(subTextColor);
        realTimeChart.getAxisLeft().setTextSize(9f);
        realTimeChart.getAxisLeft().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (0.0f == value) {
                    return getString(R.string.temperature_coordinate, "0");
                } else if (50.0f == value) {
                    return getString(R.string.temperature_coordinate, "50");
                } else if (100.0f == value) {
                    return getString(R.string.temperature_coordinate, "100");
                } else {
                    return "";
                }
            }
        });
        realTimeChart.getAxisLeft().setAxisLineColor(chartLineColor);
        realTimeChart.getAxisLeft().setAxisLineWidth(1f);
        realTimeChart.getAxisLeft().setDrawGridLines(true);
        realTimeChart.getAxisLeft().setGridColor(chartLineColor);
        realTimeChart.getAxisLeft().setGridLineWidth(0.5f);
        realTimeChart.getAxisLeft().setZeroLineColor(chartLineColor);
        realTimeChart.getAxisRight().setEnabled(false);
        // Below API 18 the chart is drawn without hardware acceleration; the same check is
        // repeated for the other two charts.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            realTimeChart.setHardwareAccelerationEnabled(false);
        }
        //endregion

        //region 历史温度图表
        historyTempSubtitle = view.findViewById(R.id.textViewSubtitleChartHistoryTemp);
        historyTempSubtitleValue = view.findViewById(R.id.textViewSubtitleValueChartHistoryTemp);
        historyTempChart = view.findViewById(R.id.lineChartHistoryTemp);
        LineDataSet setHistoryTemp = new LineDataSet(null, LABEL_HISTORY_TEMP);
        setHistoryTemp.setColor(0xff7ef1cd);
        setHistoryTemp.setLineWidth(1f);
        setHistoryTemp.setDrawFilled(true);
        setHistoryTemp.setFillColor(0xff7ef1cd);
        setHistoryTemp.setDrawCircles(false);
        setHistoryTemp.setDrawCircleHole(false);
        setHistoryTemp.setDrawValues(false);
        setHistoryTemp.setHighlightEnabled(false);
        setHistoryTemp.setDrawHighlightIndicators(false);
        setHistoryTemp.setDrawIcons(false);
        // This second set holds at most one entry, the current maximum, which is drawn as a ringed
        // circle with its value text above it.
        LineDataSet setMaxHistoryTemp = new LineDataSet(null, LABEL_MAX_HISTORY_TEMP);
        setMaxHistoryTemp.setColor(0x007ef1cd);
        setMaxHistoryTemp.setLineWidth(1f);
        setMaxHistoryTemp.setDrawFilled(false);
        setMaxHistoryTemp.setFillColor(0xff7ef1cd);
        setMaxHistoryTemp.setDrawCircles(true);
        setMaxHistoryTemp.setCircleColor(0xff7ef1cd);
        setMaxHistoryTemp.setCircleRadius(4f);
        setMaxHistoryTemp.setDrawCircleHole(true);
        setMaxHistoryTemp.setCircleHoleRadius(2f);
        setMaxHistoryTemp.setDrawValues(true);
        setMaxHistoryTemp.setValueTextColor(0xff03e09b);
        setMaxHistoryTemp.setValueTextSize(9f);
        // Formats the maximum with at most one decimal and a degree sign; for example, 41.37
        // becomes "41.4°".
        setMaxHistoryTemp.setValueFormatter(new IValueFormatter() {
            public DecimalFormat decimalFormat = new DecimalFormat("#.#"); // 代表保留一位小数

            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return decimalFormat.format(value) + "\u00b0";
            }
        });
        setMaxHistoryTemp.setHighlightEnabled(false);
        setMaxHistoryTemp.setDrawHighlightIndicators(false);
        setMaxHistoryTemp.setDrawIcons(false);
        // The history line is set 0 and the maximum marker is set 1 in the same LineData, so the
        // marker uses the line's axes.
        historyTempChart.setData(new LineData(setHistoryTemp, setMaxHistoryTemp));
        historyTempChart.setTouchEnabled(false);
        historyTempChart.getDescription().setEnabled(false);
        historyTempChart.getLegend().setEnabled(false);
        // Value text is drawn only while the chart holds fewer entries than this count, so the
        // maximum's label disappears on very long histories.
        historyTempChart.setMaxVisibleValueCount(1500);
        historyTempChart.getXAxis().setEnabled(true);
        historyTempChart.getXAxis().setDrawAxisLine(true);
        historyTempChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        historyTempChart.getXAxis().setAxisLineColor(chartLineColor);
        historyTempChart.getXAxis().setAxisLineWidth(1f);
        // The x axis has no labels here; the start and end TextViews found below show the first
        // and last sample times instead.
        historyTempChart.getXAxis().setDrawLabels(false);
        historyTempChart.getXAxis().setDrawGridLines(false);
        historyTempChart.getAxisLeft().setEnabled(true);
        historyTempChart.getAxisLeft().setAxisMinimum(0f);
        historyTempChart.getAxisLeft().setAxisMaximum(105f);
        historyTempChart.getAxisLeft().setDrawLabels(true);
        historyTempChart.getAxisLeft().setLabelCount(10);
        historyTempChart.getAxisLeft().setTextColor(subTextColor);
        historyTempChart.getAxisLeft().setTextSize(9f);
        historyTempChart.getAxisLeft().setValueFormatter(new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (0.0f == value) {
                    // The history chart uses the integer Celsius string, while the live chart uses
                    // temperature_coordinate with string arguments.
                    return getString(R.string.unit_celsius_with_int, 0);
                } else if (50.0f == value) {
                    return getString(R.string.unit_celsius_with_int, 50);
                } else if (100.0f == value) {
                    return getString(R.string.unit_celsius_with_int, 100);
                } else {
                    return "";
                }
            }
        });
        historyTempChart.getAxisLeft().setAxisLineColor(chartLineColor);
        historyTempChart.getAxisLeft().setAxisLineWidth(1f);
        historyTempChart.getAxisLeft().setDrawGridLines(true);
        historyTempChart.getAxisLeft().setGridColor(chartLineColor);
        historyTempChart.getAxisLeft().setGridLineWidth(0.5f);
        historyTempChart.getAxisRight().setEnabled(false);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            historyTempChart.setHardwareAccelerationEnabled(false);
        }

        historyTempStartLabel = view.findViewById(R.id.textViewHistoryTempLabelStart);
        historyTempEndLabel = view.findViewById(R.id.textViewHistoryTempLabelEnd);
        historyTempEmptyText = view.findViewById(R.id.textViewEmptyChartHistoryTemp);
        //endregion

        //region 历史电量图表
        historyPercentSubtitle = view.findViewById(R.id.textViewSubtitleChartHistoryPercent);
        historyPercentSubtitleValue = view.findViewById(R.id.textViewSubtitleValueChartHistoryPercent);
        historyPercentChart = view.findViewById(R.id.lineChartHistoryPercent);
        // Configured the same way as the temperature history pair, with its own labels so
        // updateCharts can look each set up.
        LineDataSet setHistoryPercent = new LineDataSet(null, LABEL_HISTORY_PERCENT);
        setHistoryPercent.setColor(0xff7ef1cd);
        setHistoryPercent.setLineWidth(1f);
        setHistoryPercent.setDrawFilled(true);
        setHistoryPercent.setFillColor(0xff7ef1cd);
        setHistoryPercent.setDrawCircles(false);
        setHistoryPercent.setDrawCircleHole(false);
        setHistoryPercent.setDrawValues(false);
        setHistoryPercent.setHighlightEnabled(false);
        setHistoryPercent.setDrawHighlightIndicators(false);
        setHistoryPercent.setDrawIcons(false);
        LineDataSet setMaxHistoryPercent = new LineDataSet(null, LABEL_MAX_HISTORY_PERCENT);
        setMaxHistoryPercent.setColor(0x007ef1cd);
        setMaxHistoryPercent.setLineWidth(1f);
        setMaxHistoryPercent.setDrawFilled(false);
        setMaxHistoryPercent.setFillColor(0xff7ef1cd);
        setMaxHistoryPercent.setDrawCircles(true);
        setMaxHistoryPercent.setCircleColor(0xff7ef1cd);
        setMaxHistoryPercent.setCircleRadius(4f);
        setMaxHistoryPercent.setDrawCircleHole(true);
        setMaxHistoryPercent.setCircleHoleRadius(2f);
        setMaxHistoryPercent.setDrawValues(true);
        setMaxHistoryPercent.setValueTextColor(0xff03e09b);
        setMaxHistoryPercent.setValueTextSize(9f);
        setMaxHistoryPercent.setValueFormatter(new IValueFormatter() {
            // Rounds the maximum percent to a whole number and adds a percent sign; for example,
            // 87.6 becomes "88%".
            public DecimalFormat decimalFormat = new DecimalFormat("#"); // 代表不保留小数

            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return decimalFormat.format(value) + "%";
            }
        });
        setMaxHistoryTemp.setHighlightEnabled(false);
        setMaxHistoryTemp.setDrawHighlightIndicators(false);
        setMaxHistoryTemp.setDrawIcons(false);
        // Set 0 is the percent history line and set 1 is the single-point maximum marker.
        historyPercentChart.setData(new LineData(setHistoryPercent, setMaxHistoryPercent));
        historyPercentChart.setTouchEnabled(false);
        historyPercentChart.getDescription().setEnabled(false);
        historyPercentChart.getLegend().setEnabled(false);
        historyPercentChart.setMaxVisibleValueCount(1500);
        historyPercentChart.getXAxis().setEnabled(true);
        historyPercentChart.getXAxis().setDrawAxisLine(true);
        historyPercentChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        historyPercentChart.getXAxis().setAxisLineColor(chartLineColor);
        historyPercentChart.getXAxis().setAxisLineWidth(1f);
        historyPercentChart.getXAxis().setDrawLabels(false);
        historyPercentChart.getXAxis().setDrawGridLines(false);
        historyPercentChart.getAxisLeft().setEnabled(true);
        historyPercentChart.getAxisLeft().setAxisMinimum(0f);
        historyPercentChart.getAxisLeft().setAxisMaximum(105f);
        historyPercentChart.getAxisLeft().setDrawLabels(true);
        historyPercentChart.getAxisLeft().setLabelCount(10);
        historyPercentChart.getAxisLeft().setTextColor(subTextColor);
        historyPercentChart.getAxisLeft().setTextSize(9f);
        historyPercentChart.getAxisLeft().setValueFormatter(new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (0.0f == value) {
                    return getString(R.string.unit_percent_with_int, 0);
                } else if (50.0f == value) {
                    return getString(R.string.unit_percent_with_int, 50);
                } else if (100.0f == value) {
                    return getString(R.string.unit_percent_with_int, 100);
                } else {
                    return "";
                }
            }
        });
        historyPercentChart.getAxisLeft().setAxisLineColor(chartLineColor);
        historyPercentChart.getAxisLeft().setAxisLineWidth(1f);
        historyPercentChart.getAxisLeft().setDrawGridLines(true);
        historyPercentChart.getAxisLeft().setGridColor(chartLineColor);
        historyPercentChart.getAxisLeft().setGridLineWidth(0.5f);
        historyPercentChart.getAxisRight().setEnabled(false);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            historyPercentChart.setHardwareAccelerationEnabled(false);
        }
        historyPercentStartLabel = view.findViewById(R.id.textViewHistoryPercentLabelStart);
        historyPercentEndLabel = view.findViewById(R.id.textViewHistoryPercentLabelEnd);
        historyPercentEmptyText = view.findViewById(R.id.textViewEmptyChartHistoryPercent);
        //endregion

        chargingAnimator = ValueAnimator.ofFloat(0f, 1f);
        chargingAnimator.setDuration(2000);
        chargingAnimator.setRepeatMode(ValueAnimator.RESTART);
        chargingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        chargingAnimator.addUpdateListener(this);
        chargingAnimator.addListener(this);
    }

    private void updateCharts() {

        // Returns without touching any view or data when getContext() gives null.
        if (getContext() == null) {
            return;
        }

        // Reads fresh battery data on each tick, independent of the listener updates that reach
        // onBatteryInfo.
        MonitorHelper.BatteryInfo batteryInfo = MonitorHelper.getBatteryInfo(getContext());

        // 更新实时温度图表
        realTimeSubtitleValue.setText(String.format(celsiusFormat, batteryInfo.getTemperatureText()));
        // Trims the window to 59 before adding, so the list never exceeds 60; for example, at 60
        // entries one is removed and one is added, and the size stays 60.
        while (realTimeData.size() >= 60) {
            realTimeData.poll();
        }
        realTimeData.offer(BenchmarkMainService.DataPoint.create(System.currentTimeMillis(), batteryInfo.getTemperature()));

        ILineDataSet setRealTime = (ILineDataSet) realTimeChart.getLineData().getDataSetByLabel(LABEL_REAL_TIME_TEMP, false);
        // The set is cleared and rebuilt on every tick instead of being changed in place, so it
        // always mirrors realTimeData.
        setRealTime.clear();

        int index = realTimeData.size() - 1;
        // Walks from the newest sample backwards, assigning x from 59 down; with 10 samples only x
        // = 50 to 59 are filled, so the line grows from the right edge, and addEntryOrdered keeps
        // the entries sorted by x.
        for (int i = 59; i >= 0 && index >= 0; --i, --index) {
            setRealTime.addEntryOrdered(new Entry(i, (float) realTimeData.get(index).getValue()));
        }

        // The data must recompute its min and max, the chart must recompute its axes, and then it
        // redraws; without these calls the cleared and refilled entries would not be shown
        // correctly.
        realTimeChart.getLineData().notifyDataChanged();
        realTimeChart.notifyDataSetChanged();
        realTimeChart.invalidate();


        // 更新历史温度图表 BenchmarkMainService.temperatureHistory
        ILineDataSet setHistoryTemp = (ILineDataSet) historyTempChart.getLineData().getDataSetByLabel(LABEL_HISTORY_TEMP, false);
        ILineDataSet setMaxHistoryTemp = (ILineDataSet) historyTempChart.getLineData().getDataSetByLabel(LABEL_MAX_HISTORY_TEMP, false);

        setHistoryTemp.clear();
        setMaxHistoryTemp.clear();
        // Copies the service's static history into the local list, so the loop and the later size
        // checks in onResume work on one snapshot.
        historyTempData.clear();
        historyTempData.addAll(BenchmarkMainService.temperatureHistory);
        int size = historyTempData.size();

        // Fewer than 10 points leaves both sets cleared, hides the subtitle and its average, and
        // shows the empty-state text.
        if (size >= 10) {

            float sum = 0;
            float max = Float.MIN_VALUE;

            for (int i = 0; i < historyTempData.size(); i++) {

                BenchmarkMainService.DataPoint item = historyTempData.get(i);

                sum += item.getValue();
                // The x value is the running entry count, so the points sit at x = 0, 1, 2 and so
                // on in history order.
                setHistoryTemp.addEntryOrdered(new Entry(setHistoryTemp.getEntryCount(), (float) item.getValue()));

                // The comparison is >=, so on a tie the marker moves to the later point; for
                // values 30, 35, 35 it ends on index 2.
                if (item.getValue() >= max) {
                    max = item.getValue();
                    setMaxHistoryTemp.clear();
                    // Adds the same Entry object that the line holds, so the marker circle sits
                    // exactly on the line's point.
                    setMaxHistoryTemp.addEntry(setHistoryTemp.getEntryForIndex(setHistoryTemp.getEntryCount() - 1));
                }

                // Because the size is at least 10, index 0 and the last index are always
                // different, so both the start label and the end label are set in the same pass.
                if (0 == i) {
                    historyTempStartLabel.setText(DateUtils.getRelativeDateTimeString(getContext(), item.getTime(), DateUtils.DAY_IN_MILLIS, DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_SHOW_TIME).toString());
                } else if (i == historyTempData.size() - 1) {
                    historyTempEndLabel.setText(DateUtils.getRelativeDateTimeString(getContext(), item.getTime(), DateUtils.DAY_IN_MILLIS, DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_SHOW_TIME).toString());
                }
            }
            // Plain mean of all points; for example, a sum of 380 over 10 points gives 38 before
            // MonitorHelper.formatValue formats it.
            float avg = sum / historyTempData.size();
            historyTempSubtitleValue.setText(String.format(celsiusFormat, MonitorHelper.formatValue(avg)));
            historyTempSubtitle.setVisibility(View.VISIBLE);
            historyTempSubtitleValue.setVisibility(View.VISIBLE);
            historyTempEmptyText.setVisibility(View.GONE);
        } else {
            historyTempSubtitle.setVisibility(View.GONE);
            historyTempSubtitleValue.setVisibility(View.GONE);
            historyTempEmptyText.setVisibility(View.VISIBLE);
        }

        historyTempChart.getLineData().notifyDataChanged();
        historyTempChart.notifyDataSetChanged();
        historyTempChart.invalidate();

        // 更新历史电量图表
        ILineDataSet setHistoryPercent = (ILineDataSet) historyPercentChart.getLineData().getDataSetByLabel(LABEL_HISTORY_PERCENT, false);
        ILineDataSet setMaxHistoryPercent = (ILineDataSet) historyPercentChart.getLineData().getDataSetByLabel(LABEL_MAX_HISTORY_PERCENT, false);

        setHistoryPercent.clear();
        setMaxHistoryPercent.clear();
        historyPercentData.clear();
        historyPercentData.addAll(BenchmarkMainService.percentHistory);

        // Same 10-point threshold and the same rebuilding pattern as the temperature history
        // above, reading BenchmarkMainService.percentHistory.
        if (historyPercentData.size() >= 10) {

            float sum = 0;
            float max = Float.MIN_VALUE;

            for (int i = 0; i < historyPercentData.size(); i++) {

                BenchmarkMainService.DataPoint item = historyPercentData.get(i);

                sum += item.getValue();
                setHistoryPercent.addEntryOrdered(new Entry(setHistoryPercent.getEntryCount(), (float) item.getValue()));

                if (item.getValue() >= max) {
                    max = item.getValue();
                    setMaxHistoryPercent.clear();
                    setMaxHistoryPercent.addEntry(setHistoryPercent.getEntryForIndex(setHistoryPercent.getEntryCount() - 1));
                }

                if (0 == i) {
                    historyPercentStartLabel.setText(DateUtils.getRelativeDateTimeString(getContext(), item.getTime(), DateUtils.DAY_IN_MILLIS, DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_SHOW_TIME).toString());
                } else if (i == historyPercentData.size() - 1) {
                    historyPercentEndLabel.setText(DateUtils.getRelativeDateTimeString(getContext(), item.getTime(), DateUtils.DAY_IN_MILLIS, DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_SHOW_TIME).toString());
                }
            }
            float avg = sum / historyPercentData.size();
            // The cast truncates the average, so 87.9 is shown as 87 rather than 88.
            historyPercentSubtitleValue.setText(String.format(percentFormat, (int) avg));
            historyPercentSubtitle.setVisibility(View.VISIBLE);
            historyPercentSubtitleValue.setVisibility(View.VISIBLE);
            historyPercentEmptyText.setVisibility(View.GONE);
        } else {
            historyPercentSubtitle.setVisibility(View.GONE);
            historyPercentSubtitleValue.setVisibility(View.GONE);
            historyPercentEmptyText.setVisibility(View.VISIBLE);
        }

        historyPercentChart.getLineData().notifyDataChanged();
        historyPercentChart.notifyDataSetChanged();
        historyPercentChart.invalidate();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restoreState receives the saved bundle, which may be null on first creation; its body is
        // empty.
        restoreState(savedInstanceState);
    }

    private void restoreState(Bundle savedInstanceState) {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Colours are read in onAttach because initViews, called later from onCreateView, applies
        // them to the chart axes and grid lines.
        chartLineColor = ContextCompat.getColor(context, R.color.chartLineColor);
        subTextColor = ContextCompat.getColor(context, R.color.subTextColor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData(savedInstanceState);
    }

    private void initData(Bundle savedInstanceState) {

        // The no-argument Handler constructor binds to the looper of the thread running onCreate,
        // so chart updates run on that thread.
        updateHandler = new UpdateHandler(this);
        batteryMonitor = new MonitorHelper();

        realTimeData = new LinkedList<>();
        historyTempData = new LinkedList<>();
        historyPercentData = new LinkedList<>();

        // getString works here because onCreate runs after the fragment has been attached to a
        // context.
        percentFormat = getString(R.string.unit_percent_with_int);
        celsiusFormat = getString(R.string.unit_celsius_with_string);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_battery, container, false);
        // initViews needs the colours from onAttach and creates chargingAnimator, which must exist
        // before any battery update reaches updateBatteryView.
        initViews(view); // 渲染界面

        // 每秒刷新一次图表
        updateHandler.post(new Runnable() {
            @Override
            public void run() {
                getUpdateHandler(BatteryStatusFragment.this).sendEmptyMessage(0);
                getUpdateHandler(BatteryStatusFragment.this).postDelayed(this, 1000);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        if (null != chargingAnimator) {
            // cancel() fires onAnimationCancel and then onAnimationEnd, which hides the scan icon
            // before the views go away.
            chargingAnimator.cancel();
        }
        if (null != updateHandler) {
            // Stops the one-second loop so updateCharts no longer touches views that are being
            // destroyed; a recreated view posts a new loop in onCreateView.
            updateHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (null != updateHandler) {
            // Clears the handler again in case anything was posted after onDestroyView.
            updateHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onBatteryInfo(MonitorHelper.BatteryInfo batteryInfo) {
        // Called by MonitorHelper after startListening in onStart; all view changes for battery
        // state go through updateBatteryView.
        updateBatteryView(batteryInfo);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Records only when the visibility hint is set and a context exists; before the first
        // chart tick historyTempData is empty, so the third argument is 1.
        if (getUserVisibleHint() && null != getContext()) {
            MonitorHelper.BatteryInfo batteryInfo = MonitorHelper.getBatteryInfo(getContext());

            // The third argument is 2 once at least 60 temperature history points have been
            // copied, otherwise 1. The fourth is 2 while charging, otherwise 1. setUserVisibleHint repeats the
            // same choice.
            if (null != historyTempData && historyTempData.size() >= 60) {
                if (BatteryManager.BATTERY_STATUS_CHARGING == batteryInfo.getStatus()) {
                    AlarmScheduler.record(getContext(), 1, 2, 2);
                } else {
                    AlarmScheduler.record(getContext(), 1, 2, 1);
                }
            } else {
                if (BatteryManager.BATTERY_STATUS_CHARGING == batteryInfo.getStatus()) {
                    AlarmScheduler.record(getContext(), 1, 1, 2);
                } else {
                    AlarmScheduler.record(getContext(), 1, 1, 1);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the updates that reach onBatteryInfo. onStop stops them, so the two calls have to
        // stay paired.
        batteryMonitor.startListening(getContext(), this);
    }

    @Override
    public void onStop() {
        // Listening stops before super.onStop, so no battery update arrives after the fragment has
        // stopped.
        batteryMonitor.stopListening(getContext());
        super.onStop();
    }

    /**
     * Holds the fragment through a WeakReference, so a queued message does not keep the fragment
     * in memory; if it has been collected, the message is ignored.
     */
    public static class UpdateHandler extends Handler {

        public WeakReference<BatteryStatusFragment> fragment;

        public UpdateHandler(BatteryStatusFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BatteryStatusFragment f = fragment.get();
            if (null != f) {
                // Every message, whatever its what value, triggers a full chart rebuild.
                BatteryStatusFragment.refreshCharts(f);
            }
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // Fires when chargingAnimator.start() is called in updateBatteryView, so the scan icon is
        // visible only while the charging animation runs.
        chargingScanIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Reached from end() when charging stops and from cancel() in onDestroyView, and hides the
        // scan icon in both cases.
        chargingScanIcon.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // Each frame copies the animator's value, from 0 to 1, into the horizontal bias; 0 places
        // the icon at the start of its constraints and 1 at the end.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) chargingScanIcon.getLayoutParams();
        layoutParams.horizontalBias = (float) animator.getAnimatedValue();
        chargingScanIcon.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        if (usageValueText.getId() == view.getId()) {
            Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
            // Launches the system power usage screen only if some activity resolves the intent, so
            // startActivity is never called with nothing to handle it.
            if (getContext().getPackageManager().resolveActivity(intent, 0) != null) {    // 代表设备支持这个意图
                startActivity(intent);
            }
            // Both tap targets record the same event arguments, and the usage tap records even
            // when no activity was found.
            AlarmScheduler.record(getContext(), 7, 0, 0);
        } else if (chargingTimeCalcText.getId() == view.getId()) {
            // Shows the shared BatterySettings instance through the child fragment manager, using
            // its class simple name as the tag.
            batteryViewModel.show(getChildFragmentManager(), batteryViewModel.getClass().getSimpleName());
            AlarmScheduler.record(getContext(), 7, 0, 0);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // isVisible() is true only when the fragment is added and its view is shown, and the
        // context check guards calls made before attach; the recorded arguments follow the same
        // choice as in onResume.
        if (isVisible() && null != getContext()) {
            MonitorHelper.BatteryInfo batteryInfo = MonitorHelper.getBatteryInfo(getContext());

            // Same choice as in onResume: the history count sets the third argument and the charging
            // status sets the fourth.
            if (null != historyTempData && historyTempData.size() >= 60) {
                if (BatteryManager.BATTERY_STATUS_CHARGING == batteryInfo.getStatus()) {
                    AlarmScheduler.record(getContext(), 1, 2, 2);
                } else {
                    AlarmScheduler.record(getContext(), 1, 2, 1);
                }
            } else {
                if (BatteryManager.BATTERY_STATUS_CHARGING == batteryInfo.getStatus()) {
                    AlarmScheduler.record(getContext(), 1, 1, 2);
                } else {
                    AlarmScheduler.record(getContext(), 1, 1, 1);
                }
            }
        }
    }

    public interface OnSelectListener {
        void onSelect(String property);
    }
}
