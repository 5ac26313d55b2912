/*
 * Feeds a RecyclerView that mixes chart rows with battery charge history rows, choosing each row's
 * layout from the runtime type of its item. getItemViewType returns a layout resource id,
 * onCreateViewHolder inflates that same id into a ChartViewHolder or RecordViewHolder, and
 * onBindViewHolder refills the recycled holder from a ChartItem or HistoryRecord. Chart x-axis
 * labels come from a static array shared by every AxisLabelFormatter, so it must be set before
 * charts draw. SpacingDecoration adds dp-based gaps around record rows and no offsets around chart
 * rows.
 */
package app.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import club.antutu.benchmark.R;

import com.example.benchmark.ui.monitoring.chart.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.renderer.LineChartRenderer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BatteryHealthAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * An anonymous Object subclass declared here has this class as its enclosing class, so TAG
     * resolves to the simple name BatteryHealthAdapter without writing it as a literal.
     */
    public static final Class enclosingClass = new Object() {}.getClass().getEnclosingClass();
    public static final String TAG = enclosingClass.getSimpleName();
    /**
     * Built by setItems: the constructor copies the caller's list into a new ArrayList, so later
     * changes to the caller's list do not reach the adapter.
     */
    public List<? super Object> items;
    public OnItemClickListener listener;
    /**
     * Static, so one label array is shared by every chart in every adapter instance; when it is
     * null or empty, AxisLabelFormatter returns empty labels.
     */
    public static String[] axisLabels;

    /**
     * Sentinel health percents that onBindViewHolder turns into an explanatory message instead of
     * an average; record rows instead treat any negative percent as unknown.
     */
    public static final int NO_DESIGN_CAPACITY = -2;
    public static final int NO_AVAILABLE_CHARGED = -1;

    public static String[] getAxisLabels() {
        return axisLabels;
    }

    public static void setAxisLabels(String[] axisLabels) {
        BatteryHealthAdapter.axisLabels = axisLabels;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ChartViewHolder) {
            final ChartItem item = (ChartItem) items.get(position);
            final ChartViewHolder chartViewHolder = (ChartViewHolder) holder;
            // Holders are recycled, so the limit lines, every data set in LineData and the four
            // holder-owned sets are emptied first; otherwise entries from a previously bound item
            // would stay on the chart.
            chartViewHolder.lineChart.getAxisLeft().removeAllLimitLines();
            ((LineData) chartViewHolder.lineChart.getData()).clearValues();
            chartViewHolder.greyDataSet.clear();
            chartViewHolder.whiteDataSet.clear();
            chartViewHolder.transDataSet.clear();
            chartViewHolder.limitDataSet.clear();
            // The limit line and its entry mark the average health percent.
            chartViewHolder.lineChart.getAxisLeft().addLimitLine(ChartViewHolder.createLimitLine(item.getHealthPercent()));
            chartViewHolder.limitDataSet.addEntryOrdered(new Entry(50f, item.getHealthPercent()));
            ((LineData) chartViewHolder.lineChart.getData()).addDataSet(chartViewHolder.limitDataSet);

            // 查找数据中的最大/最小值
            float max = Float.MIN_VALUE;
            float min = Float.MAX_VALUE;

            // Null entries are skipped; every other entry is added and folded into the running max
            // and min that the padding check below uses.
            for (final Entry greyEntry : item.getGreyEntries()) {
                if (null == greyEntry) {
                    continue;
                }

                chartViewHolder.greyDataSet.addEntry(greyEntry);
                if (greyEntry.getY() > max) {
                    max = greyEntry.getY();
                }
                if (greyEntry.getY() < min) {
                    min = greyEntry.getY();
                }
            }
            // White entries update the same max and min, so the range check covers both series
            // together.
            for (final Entry whiteEntry : item.getWhiteEntries()) {
                if (null == whiteEntry) {
                    continue;
                }

                chartViewHolder.whiteDataSet.addEntry(whiteEntry);
                if (whiteEntry.getY() > max) {
                    max = whiteEntry.getY();
                }
                if (whiteEntry.getY() < min) {
                    min = whiteEntry.getY();
                }
            }

            // 差值不足300时,补充上下各150的透明点以拉开图表范围
            if (max - min < 300f) {
                chartViewHolder.transDataSet
                        .addEntryOrdered(new Entry(50f, max + 150f));
                chartViewHolder.transDataSet
                        .addEntryOrdered(new Entry(50f, min - 150f));
            }

            // Only non-empty sets are attached, so a series with no entries adds nothing to
            // LineData.
            if (chartViewHolder.greyDataSet.getEntryCount() > 0) {
                ((LineData) chartViewHolder.lineChart.getData()).addDataSet(chartViewHolder.greyDataSet);
            }
            if (chartViewHolder.whiteDataSet.getEntryCount() > 0) {
                ((LineData) chartViewHolder.lineChart.getData()).addDataSet(chartViewHolder.whiteDataSet);
            }
            if (chartViewHolder.transDataSet.getEntryCount() > 0) {
                ((LineData) chartViewHolder.lineChart.getData()).addDataSet(chartViewHolder.transDataSet);
            }
            // notifyDataSetChanged recomputes the chart's data bounds after the sets changed, and
            // invalidate then schedules the redraw.
            chartViewHolder.lineChart.notifyDataSetChanged();
            chartViewHolder.lineChart.invalidate();

            // Worked cases: -2 shows the no-design-capacity message, -1 the no-charge-data
            // message, and a value such as 87 is formatted into the average-percent string.
            if (item.getHealthPercent() == NO_DESIGN_CAPACITY) {
                chartViewHolder.averagePercentView.setText(chartViewHolder.averagePercentView.getContext()
                        .getString(R.string.no_design_capacity_no_average_health));
            } else if (item.getHealthPercent() == NO_AVAILABLE_CHARGED) {
                chartViewHolder.averagePercentView.setText(chartViewHolder.averagePercentView.getContext()
                        .getString(R.string.no_available_charged_no_average_health));
            } else {
                chartViewHolder.averagePercentView.setText(chartViewHolder.averagePercentView.getContext()
                        .getString(R.string.battery_health_average_percent, item.getHealthPercent()));
            }
        } else if (holder instanceof RecordViewHolder) {
            final HistoryRecord record = (HistoryRecord) items.get(position);
            final RecordViewHolder recordViewHolder = (RecordViewHolder) holder;
            final String healthPercent;
            final int weight;
            // Any negative percent, not only the two sentinels, shows a question mark with a zero
            // bar weight; for 87 the text becomes 87 with the percent unit and the bar weight
            // becomes 87.
            if (record.getHealthPercent() < 0) {
                healthPercent = "?";
                weight = 0;
            } else {
                healthPercent = String.valueOf(record.getHealthPercent());
                weight = record.getHealthPercent();
            }

            // Formats the millisecond timestamp with both date and time, following the system's
            // date and time settings.
            final String formattedRecordTime = DateUtils.formatDateTime(
                    recordViewHolder.dateTimeView.getContext(),
                    record.getTimestamp(),
                    DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_SHOW_TIME);

            recordViewHolder.percentView.setText(recordViewHolder.percentView.getContext()
                    .getString(R.string.unit_percent_with_string, healthPercent));
            recordViewHolder.dateTimeView.setText(formattedRecordTime);
            ((LinearLayout.LayoutParams) recordViewHolder.percentBar.getLayoutParams()).weight = weight;
            recordViewHolder.percentContainer.requestLayout();
            recordViewHolder.chargeChangeView.setText(recordViewHolder.chargeChangeView.getContext()
                    .getString(R.string.charged_battery_level_change,
                            record.getStartLevel(), record.getEndLevel()));
            // A charge that raised the level by less than 30 is shown dimmed: alpha 100 of 255 on
            // the text and bar, the capacity line hidden and the under-30 notice shown.
            if (record.getChargeLevelChange() < 30) {
                recordViewHolder.under30Container.setVisibility(View.VISIBLE);
                recordViewHolder.capacityView.setVisibility(View.GONE);
                recordViewHolder.labelView.setTextColor(Color.argb(100, 255, 255, 255));
                recordViewHolder.percentView.setTextColor(Color.argb(100, 255, 255, 255));
                recordViewHolder.dateTimeView.setTextColor(Color.argb(100, 255, 255, 255));
                recordViewHolder.percentBar.setBackgroundResource(R.drawable.shape_rectangle_solid_ffffffff_corners_4dp);
                recordViewHolder.percentBar.getBackground().setAlpha(100);
                recordViewHolder.chargeChangeView.setTextColor(Color.argb(100, 255, 255, 255));
                recordViewHolder.under30View.setTextColor(Color.argb(100, 255, 255, 255));
            } else {
                // Text colors, visibilities and the bar background are set back to full opacity
                // here, because a recycled holder may still carry the dimmed state from an earlier
                // bind.
                recordViewHolder.under30Container.setVisibility(View.GONE);
                recordViewHolder.capacityView.setVisibility(View.VISIBLE);
                recordViewHolder.labelView.setTextColor(Color.argb(255, 255, 255, 255));
                recordViewHolder.percentView.setTextColor(Color.argb(255, 255, 255, 255));
                recordViewHolder.dateTimeView.setTextColor(Color.argb(255, 255, 255, 255));
                recordViewHolder.percentBar.setBackgroundResource(R.drawable.shape_rectangle_solid_ff5be6ff_corners_4dp);
                recordViewHolder.chargeChangeView.setTextColor(Color.argb(255, 255, 255, 255));
                recordViewHolder.capacityView.setText(recordViewHolder.capacityView.getContext()
                        .getString(R.string.calculated_battery_capacity, record.getCalculatedCapacity()));
            }
        } else {
            throw new IllegalArgumentException("Unsupported Item View Type.");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final RecyclerView.ViewHolder result;

        // viewType is itself a layout resource id from getItemViewType, so it is passed straight
        // to inflate; attachToRoot is false because RecyclerView attaches the view itself.
        if (ChartViewHolder.LAYOUT_CHART_ITEM == viewType) {
            result = new ChartViewHolder(inflater.inflate(viewType, parent, false));
        } else if (RecordViewHolder.LAYOUT_RECORD == viewType) {
            // Only record rows receive the click listener; chart rows get no click handling from
            // this adapter.
            result = new RecordViewHolder(inflater.inflate(viewType, parent, false), listener);
        } else {
            throw new IllegalArgumentException("Unsupported Item View Type.");
        }

        return result;
    }

    /**
     * Null or empty input is ignored, and items must already exist, which setItems in the
     * constructor ensures. None of the mutators notify the adapter, so callers must call a notify
     * method afterwards for the list to redraw.
     */
    public void addItems(final List<? extends Object> value) {
        if (null != value && 0 < value.size()) {
            items.addAll(value);
        }
    }

    /**
     * Adds each argument in order; a null array is ignored, but null elements inside it are added
     * as they are, and getItemViewType throws for them.
     */
    public void appendItems(final Object... objects) {
        if (null != objects) {
            Collections.addAll(items, objects);
        }
    }

    /**
     * Empties the list in place through setItems rather than replacing it.
     */
    public void clearItems() {
        setItems(null);
    }

    /**
     * The first call creates the list and later calls clear and reuse it, so the adapter keeps one
     * list instance for its whole lifetime.
     */
    public void setItems(final List<? super Object> value) {
        if (null == items) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        addItems(value);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // Maps the model class to a layout id, which doubles as the view type; any other object
        // throws, and so does a null item, since instanceof is false for null.
        Object item = items.get(position);

        if (item instanceof ChartItem) {
            return ChartViewHolder.LAYOUT_CHART_ITEM;
        } else if (item instanceof HistoryRecord) {
            return RecordViewHolder.LAYOUT_RECORD;
        } else {
            throw new IllegalArgumentException("Unsupported Item View Type.");
        }
    }

    /**
     * 构造函数
     *
     * @param items items
     */
    public BatteryHealthAdapter(final List<Object> items, final OnItemClickListener listener) {
        // items is still null at this point, so setItems creates a fresh ArrayList and copies the
        // argument into it.
        setItems(items);
        this.listener = listener;
    }

    /**
     * 构造函数
     */
    public BatteryHealthAdapter(final OnItemClickListener listener) {
        // Starts with an empty list, because setItems treats null as no items.
        this(null, listener);
    }

    /**
     * 点击监听接口
     */
    public interface OnItemClickListener {
        /**
         * Item点击事件
         *
         * @param v:        view
         * @param position: item position
         */
        void onItemClick(View v, int position);
    }

    /**
     * Holds the views of one history row, looked up once by id, and forwards clicks on the whole
     * row to the adapter's listener.
     */
    public static class RecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public static final int LAYOUT_RECORD = R.layout.item_rv_battery_capacity_loss_history_record;
        public static final int ID_LABEL = R.id.textViewCalculatedBatteryHealthPercentLabel;
        public static final int ID_PERCENT = R.id.textViewCalculatedBatteryHealthPercent;
        public static final int ID_DATE_TIME = R.id.textViewDateTime;
        public static final int ID_PERCENT_CONTAINER = R.id.linearLayoutCalculatedBatteryHealthPercent;
        public static final int ID_PERCENT_BAR = R.id.viewCalculatedBatteryHealthPercent;
        public static final int ID_CHARGE_CHANGE = R.id.textViewChargedLevelChange;
        public static final int ID_CAPACITY = R.id.textViewCalculatedBatteryCapacity;
        public static final int ID_UNDER_30_CONTAINER = R.id.linearLayoutChargeLevelChangeUnder_30;
        public static final int ID_UNDER_30_TEXT = R.id.textViewChargeLevelChangeUnder_30;

        public TextView labelView;
        public TextView percentView;
        public TextView dateTimeView;
        public LinearLayout percentContainer;
        public View percentBar;
        public TextView chargeChangeView;
        public TextView capacityView;
        public LinearLayout under30Container;
        public TextView under30View;

        public OnItemClickListener clickListener;

        public RecordViewHolder(final View itemView, final OnItemClickListener listener) {
            super(itemView);
            clickListener = listener;
            labelView = itemView.findViewById(ID_LABEL);
            percentView = itemView.findViewById(ID_PERCENT);
            dateTimeView = itemView.findViewById(ID_DATE_TIME);
            percentContainer = itemView.findViewById(ID_PERCENT_CONTAINER);
            percentBar = itemView.findViewById(ID_PERCENT_BAR);
            chargeChangeView = itemView.findViewById(ID_CHARGE_CHANGE);
            capacityView = itemView.findViewById(ID_CAPACITY);
            under30Container = itemView.findViewById(ID_UNDER_30_CONTAINER);
            under30View = itemView.findViewById(ID_UNDER_30_TEXT);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            if (null != clickListener) {
                // getAdapterPosition can return RecyclerView.NO_POSITION while an adapter update
                // is pending, and that value is passed on unchanged.
                clickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Each holder owns four data sets that are created once and refilled on every bind, plus a
     * chart that is configured once in the constructor.
     */
    public static class ChartViewHolder extends RecyclerView.ViewHolder {
        public static final int LAYOUT_CHART_ITEM = R.layout.item_rv_battery_capacity_loss_history_chart;
        public static final String LABEL_GREY = "LineDataSetGrey";
        public static final String LABEL_WHITE = "LineDataSetWhite";
        public static final String LABEL_TRANS = "LineDataSetTrans";
        public static final String LABEL_LIMIT = "LineDataSetLimit";
        public static final int ID_LINE_CHART = R.id.linechart;
        public static final int ID_AVERAGE_PERCENT_TEXT = R.id.textview_battery_health_average_percent;

        public LineChart lineChart;

        public TextView averagePercentView;

        /**
         * These sets start with no entries; onBindViewHolder clears and adds entries but never
         * replaces the set objects.
         */
        public LineDataSet greyDataSet = new LineDataSet(null, LABEL_GREY);
        public LineDataSet whiteDataSet = new LineDataSet(null, LABEL_WHITE);
        public LineDataSet transDataSet = new LineDataSet(null, LABEL_TRANS);
        public LineDataSet limitDataSet = new LineDataSet(null, LABEL_LIMIT);

        public ChartViewHolder(final View itemView) {
            super(itemView);
            lineChart = itemView.findViewById(ID_LINE_CHART);
            averagePercentView = itemView.findViewById(ID_AVERAGE_PERCENT_TEXT);
            greyDataSet.setDrawHighlightIndicators(false);
            greyDataSet.setHighlightEnabled(false);
            greyDataSet.setDrawValues(false);
            greyDataSet.setDrawCircleHole(false);
            greyDataSet.setCircleColor(Color.parseColor("#75A1EC"));
            greyDataSet.enableDashedLine(0f, 10f, 0f);
            whiteDataSet.setDrawHighlightIndicators(false);
            whiteDataSet.setHighlightEnabled(false);
            whiteDataSet.setDrawValues(false);
            whiteDataSet.setDrawCircleHole(false);
            whiteDataSet.setCircleColor(Color.parseColor("#FFFFFF"));
            whiteDataSet.enableDashedLine(0f, 10f, 0f);
            transDataSet.setDrawHighlightIndicators(false);
            transDataSet.setHighlightEnabled(false);
            transDataSet.setDrawValues(false);
            transDataSet.setDrawCircleHole(false);
            transDataSet.setCircleColor(Color.parseColor("#000000"));
            transDataSet.enableDashedLine(0f, 10f, 0f);
            limitDataSet.setDrawHighlightIndicators(false);
            limitDataSet.setHighlightEnabled(false);
            limitDataSet.setDrawValues(false);
            limitDataSet.setDrawCircleHole(false);
            limitDataSet.setCircleColor(Color.parseColor("#53DEFF"));
            limitDataSet.enableDashedLine(0f, 10f, 0f);
            // An empty LineData is installed here so that onBindViewHolder can cast getData() and
            // add sets without a null check.
            lineChart.setData(new LineData());
            lineChart.setDescription(null);
            lineChart.getLegend().setEnabled(false);
            lineChart.setHighlightPerTapEnabled(false);
            lineChart.setHighlightPerDragEnabled(false);
            lineChart.setScaleEnabled(false);
            lineChart.setExtraLeftOffset(15f);
            lineChart.setRenderer(new LineChartRenderer(lineChart, lineChart.getAnimator(), lineChart.getViewPortHandler()));
            lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
            lineChart.getXAxis().setDrawAxisLine(true);
            lineChart.getXAxis().setDrawGridLines(true);
            lineChart.getXAxis().setAxisMinimum(0f);
            lineChart.getXAxis().setAxisMaximum(15f);
            lineChart.getXAxis().setValueFormatter(new AxisLabelFormatter());
            lineChart.getXAxis().setAxisLineColor(Color.parseColor("#5289E7"));
            lineChart.getXAxis().setAxisLineWidth(1f);
            lineChart.getXAxis().setGridColor(Color.parseColor("#75A1EC"));
            lineChart.getXAxis().setGridLineWidth(1f);
            // With the range fixed to 0..15 and the forced count of 16 evenly spaced labels,
            // labels fall on 0, 1, ..., 15, and AxisLabelFormatter maps each one to an entry of
            // axisLabels.
            lineChart.getXAxis().setLabelCount(16, true);
            lineChart.getXAxis().setLabelRotationAngle(315f);
            lineChart.getXAxis().setTextSize(9f);
            lineChart.getXAxis().setTextColor(Color.parseColor("#C7D5F5"));
            lineChart.getXAxis().setAvoidFirstLastClipping(true);
            lineChart.getAxisLeft().setDrawAxisLine(true);
            lineChart.getAxisLeft().setDrawGridLines(true);
            lineChart.getAxisLeft().setGranularityEnabled(true);
            lineChart.getAxisLeft().setGranularity(10f);
            lineChart.getAxisLeft().setLabelCount(11);
            // The left axis is fixed to 0..105, so its visible range does not follow the data;
            // granularity 10 keeps label steps at least 10 apart.
            lineChart.getAxisLeft().setAxisMinimum(0f);
            lineChart.getAxisLeft().setAxisMaximum(105f);
            lineChart.getAxisLeft().setValueFormatter(new PercentFormatter(new DecimalFormat("")));
            lineChart.getAxisLeft().setAxisLineColor(Color.parseColor("#5289E7"));
            lineChart.getAxisLeft().setAxisLineWidth(1f);
            lineChart.getAxisLeft().setGridColor(Color.parseColor("#75A1EC"));
            lineChart.getAxisLeft().setGridLineWidth(1f);
            lineChart.getAxisLeft().setTextSize(9f);
            lineChart.getAxisLeft().setTextColor(Color.parseColor("#C7D5F5"));
            lineChart.getAxisLeft().setDrawLimitLinesBehindData(true);
            // Only the left axis carries labels and the limit line.
            lineChart.getAxisRight().setEnabled(false);
        }

        /**
         * The int percent widens to long here and then becomes the float position of the
         * horizontal line on the left axis.
         */
        public static LimitLine createLimitLine(final long limit) {
            LimitLine limitLine = new LimitLine(limit);
            limitLine.setLineWidth(1f);
            limitLine.setLineColor(Color.parseColor("#FF53DEFF"));

            return limitLine;
        }

    }

    /**
     * Turns an x value into a label by taking its index modulo the array length: with 16 labels,
     * 3.7 becomes index 3 and 17 becomes index 1; with no labels it returns an empty string.
     */
    public static class AxisLabelFormatter implements IAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            if (null != getAxisLabels() && getAxisLabels().length > 0) {
                return getAxisLabels()[(int) (value % getAxisLabels().length)];
            }

            return "";
        }
    }

    /**
     * Model for the chart row: two entry series, a timestamp, and the health percent that also
     * positions the limit line.
     */
    public static class ChartItem {
        public long timestamp;
        public List<Entry> greyEntries;
        public List<Entry> whiteEntries;
        public int healthPercent;

        public int getHealthPercent() {
            return healthPercent;
        }

        public List<Entry> getGreyEntries() {
            return greyEntries;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public List<Entry> getWhiteEntries() {
            return whiteEntries;
        }

        public void setHealthPercent(int healthPercent) {
            this.healthPercent = healthPercent;
        }

        /**
         * Copies into a list this item owns: the first call creates it, later calls clear it, and
         * null or empty input leaves it empty, so getGreyEntries returns a non-null list after
         * construction.
         */
        public void setGreyEntries(List<Entry> greyEntries) {
            if (null == this.greyEntries) {
                this.greyEntries = new ArrayList<>();
            } else {
                this.greyEntries.clear();
            }
            if (null != greyEntries && !greyEntries.isEmpty()) {
                this.greyEntries.addAll(greyEntries);
            }
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        /**
         * Follows the same copy rules as setGreyEntries.
         */
        public void setWhiteEntries(List<Entry> whiteEntries) {
            if (null == this.whiteEntries) {
                this.whiteEntries = new ArrayList<>();
            } else {
                this.whiteEntries.clear();
            }

            if (null != whiteEntries && !whiteEntries.isEmpty()) {
                this.whiteEntries.addAll(whiteEntries);
            }
        }

        public ChartItem(List<Entry> greyEntries, List<Entry> whiteEntries, long timestamp, int healthPercent) {
            setTimestamp(timestamp);
            setGreyEntries(greyEntries);
            setWhiteEntries(whiteEntries);
            setHealthPercent(healthPercent);
        }
    }

    /**
     * Model for one history row; the constructor takes healthPercent, timestamp, start level, end
     * level, capacity and finally chargeLevelChange, which is a different order from the fields.
     */
    public static class HistoryRecord {
        public int healthPercent;
        public int chargeLevelChange;
        public int startLevel;
        public int endLevel;
        public long timestamp;
        public long calculatedCapacity;

        public long getCalculatedCapacity() {
            return calculatedCapacity;
        }

        public int getHealthPercent() {
            return healthPercent;
        }

        public int getStartLevel() {
            return startLevel;
        }

        public int getEndLevel() {
            return endLevel;
        }

        public int getChargeLevelChange() {
            return chargeLevelChange;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setCalculatedCapacity(long calculatedCapacity) {
            this.calculatedCapacity = calculatedCapacity;
        }

        public void setHealthPercent(int healthPercent) {
            this.healthPercent = healthPercent;
        }

        public void setStartLevel(int startLevel) {
            this.startLevel = startLevel;
        }

        public void setEndLevel(int endLevel) {
            this.endLevel = endLevel;
        }

        public void setChargeLevelChange(int chargeLevelChange) {
            this.chargeLevelChange = chargeLevelChange;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public HistoryRecord(int healthPercent, long timestamp, int startLevel, int endLevel, long calculatedCapacity, int chargeLevelChange) {
            setHealthPercent(healthPercent);
            setTimestamp(timestamp);
            setStartLevel(startLevel);
            setEndLevel(endLevel);
            setCalculatedCapacity(calculatedCapacity);
            setChargeLevelChange(chargeLevelChange);
        }
    }

    /**
     * Sets item offsets for RecyclerView rows, where type chooses between record spacing and zero
     * offsets for charts.
     */
    public static class SpacingDecoration extends RecyclerView.ItemDecoration {
        public static final int TYPE_CHART = 0;
        public static final int TYPE_RECORD = 1;
        public static final float MARGIN_SMALL_DP = 11f;
        public static final float MARGIN_LARGE_DP = 16f;
        public float verticalSpacing;
        public float horizontalSpacing;
        public int type;

        /**
         * make pixels from dp
         */
        public static float dpToPx(float dp, @NonNull Resources res) {
            // Example: 11 dp on a display with density 2.0 gives 22 px.
            return TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    dp,
                    res.getDisplayMetrics());
        }

        /**
         * make outRect zero
         */
        private void setZeroRect(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(0, 0, 0, 0);
        }

        /**
         * make spacing rect
         */
        private void applySpacingRect(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildLayoutPosition(view);

            // Views that have no layout position leave outRect unchanged.
            if (RecyclerView.NO_POSITION == position) {
                return;
            }

            // The first row gets full spacing above and half below, the last row half above and
            // full below, and other rows half on each side, so neighbours end up one full spacing
            // apart. With 22 px, the first row gets top 22 and bottom 11, and middle rows get 11
            // and 11. A one-row list takes this branch, so it gets only half spacing below.
            if (0 == position) {
                outRect.set(
                        Math.round(horizontalSpacing),
                        Math.round(verticalSpacing),
                        Math.round(horizontalSpacing),
                        Math.round(verticalSpacing / 2));
            } else if (position == state.getItemCount() - 1) {
                outRect.set(
                        Math.round(horizontalSpacing),
                        Math.round(verticalSpacing / 2),
                        Math.round(horizontalSpacing),
                        Math.round(verticalSpacing)
                );
            } else {
                outRect.set(
                        Math.round(horizontalSpacing),
                        Math.round(verticalSpacing / 2),
                        Math.round(horizontalSpacing),
                        Math.round(verticalSpacing / 2)
                );
            }
        }

        @SuppressLint("NewApi")
        private void drawChartUnder(Canvas canvas, RecyclerView parent) {
        }

        @SuppressLint("NewApi")
        private void drawChartOver(Canvas canvas, RecyclerView parent) {
        }

        @SuppressLint("NewApi")
        private void drawRecordOver(Canvas canvas, RecyclerView parent) {
        }

        @SuppressLint("NewApi")
        private void drawRecordUnder(Canvas canvas, RecyclerView parent) {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Any type other than the two constants leaves outRect as RecyclerView passed it in.
            if (TYPE_RECORD == type) {
                applySpacingRect(outRect, view, parent, state);
            } else if (TYPE_CHART == type) {
                setZeroRect(outRect, view, parent, state);

                super.getItemOffsets(outRect, view, parent, state);
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Nothing is drawn until a layout manager is attached.
            if (null == parent.getLayoutManager()) {
                return;
            }

            if (TYPE_RECORD == type) {
                drawRecordUnder(c, parent);
            } else if (TYPE_CHART == type) {
                drawChartUnder(c, parent);
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            if (null == parent.getLayoutManager()) {
                return;
            }

            if (TYPE_RECORD == type) {
                drawRecordOver(c, parent);
            } else if (TYPE_CHART == type) {
                drawChartOver(c, parent);
            }
        }

        public SpacingDecoration(Context context, int type) {
            // Converted here with the context's display metrics: 11 dp vertical and 16 dp
            // horizontal.
            this.verticalSpacing = dpToPx(MARGIN_SMALL_DP, context.getResources());
            this.horizontalSpacing = dpToPx(MARGIN_LARGE_DP, context.getResources());
            this.type = type;
        }
    }
}
