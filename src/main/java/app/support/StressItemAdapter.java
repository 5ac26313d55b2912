/*
 * Supplies a FlexibleAdapter and three item types for a stress-test screen: a large line chart, a
 * progress panel with a stop button, and a smaller chart with load and frequency readouts. Each
 * item keeps its data in public fields set through setters, and each holder looks up its child
 * views once, when it is constructed. Binding splits on payloads. An empty list does a full bind
 * of the titles, axes and stored chart data. A non-empty list, from a partial change notification,
 * only refreshes the views driven by the latest values.
 */
package app.support;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.benchmark.ui.teststress.chart.LineChart;
import com.example.commonutil.widget.WaveView;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IValueFormatter;

import club.antutu.benchmark.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * Adds no behaviour of its own; each constructor hands its list, handler and click-drag flag
 * straight to FlexibleAdapter.
 */
public class StressItemAdapter extends FlexibleAdapter<AbstractFlexibleItem> {
    public StressItemAdapter(@Nullable List<AbstractFlexibleItem> dataArray) {
        super(dataArray);
    }
    public StressItemAdapter(@Nullable List<AbstractFlexibleItem> dataArray, @Nullable Object handler) {
        super(dataArray, handler);
    }
    public StressItemAdapter(@Nullable List<AbstractFlexibleItem> dataArray, @Nullable Object handler, boolean enableClickDrag) {
        super(dataArray, handler, enableClickDrag);
    }

    /**
     * On a full bind this item draws its stored LineData. Partial binds rebuild the chart from
     * values and show the last entry followed by unit.
     */
    public static class BigChartItem extends AbstractFlexibleItem<BigChartItem.BigChartHolder> {

        public String title;
        public String subLabel;
        public LineData data;
        public String unit;
        public List<Integer> values;
        public int imageRes;
        public IValueFormatter valueFormatter;
        public String[] xLabels;
        public String[] yLabels;
        /**
         * The defaults keep the full bind free of null text: the strings start empty, xLabels has
         * two null slots and yLabels three. values stays null until setValues, so a partial bind
         * before that throws, and the catch in bindViewHolder absorbs it.
         */
        public BigChartItem() {
            this.title = "";
            subLabel = "";
            unit = "";
            data = new LineData();
            xLabels = new String[2];
            yLabels = new String[3];
            // Turning off selection, dragging and swiping keeps FlexibleAdapter from treating this
            // row as interactive.
            setSelectable(false);
            setDraggable(false);
            setSwipeable(false);
        }
        public List<Integer> getValues() {
            return values;
        }
        public int getImageRes() {
            return imageRes;
        }
        public void setValues(List<Integer> values) {
            this.values = values;
        }
        public void setImageRes(int imageRes) {
            this.imageRes = imageRes;
        }

        public void setSubLabel(String subLabel) {
            this.subLabel = subLabel;
        }

        public void setData2(LineData data) {
            this.data = data;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public void setValueFormatter(IValueFormatter valueFormatter) {
            this.valueFormatter = valueFormatter;
        }

        public void setXLabels(String[] xLabels) {
            this.xLabels = xLabels;
        }

        public void setYLabels(String[] yLabels) {
            this.yLabels = yLabels;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, BigChartHolder holder, int position, List payloads) {
            // An empty payload list means a full bind, as after creation or recycling; a non-empty
            // one comes from a partial notification and touches only the value-driven views.
            if (payloads.isEmpty()) {
                // Any exception while binding, such as a null field, is printed and swallowed, so
                // a failing item leaves its row partly bound instead of ending the list's binding
                // pass.
                try {
                    BigChartHolder.getIconView(holder).setImageResource(imageRes);
                    BigChartHolder.getTitleView(holder).setText(title);
                    BigChartHolder.getSubLabelView(holder).setText(subLabel);
                    // Axes are set up before the data is attached and the chart invalidated, so
                    // the redraw already uses these labels.
                    StressChartHelper.configureAxes(BigChartHolder.getChart(holder),xLabels,yLabels);
                    BigChartHolder.getChart(holder).setData(data);
                    BigChartHolder.getChart(holder).invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Shows the most recent sample: with values [40, 55] and unit "%", the
                    // sub-value text becomes "55%". An empty or null list throws here, before any
                    // view changes.
                    int value = values.get(values.size() - 1);
                    BigChartHolder.getSubValueView(holder).setText(value + unit);
                    StressChartHelper.applyXLabels(BigChartHolder.getChart(holder),xLabels);
                    // Rebuilds the chart from the whole values list in the line colour resource;
                    // the small chart makes the same call with false where this passes true.
                    StressChartHelper.refreshChartData(BigChartHolder.getChart(holder),values, holder.getContentView().getContext().getResources().getColor(R.color.teststress_chart_line),true,valueFormatter);
                    BigChartHolder.getChart(holder).invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public BigChartHolder createViewHolder(View v, FlexibleAdapter adapter) {
            return new BigChartHolder(v, adapter);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.item_stress_test_big_chart;
        }

        @Override
        public boolean equals(Object obj) {
            return false;
        }

        /**
         * Caches the item's child views from construction onward; the static getters are how the
         * item reaches them while binding.
         */
        public static class BigChartHolder extends FlexibleViewHolder {

            public ImageView iconView;
            public TextView titleView;
            public TextView subLabelView;
            public TextView subValueView;
            public LineChart chart;

            public static ImageView getIconView(BigChartHolder item) {
                return item.iconView;
            }

            public static TextView getTitleView(BigChartHolder item) {
                return item.titleView;
            }

            public static TextView getSubLabelView(BigChartHolder item) {
                return item.subLabelView;
            }

            public static LineChart getChart(BigChartHolder item) {
                return item.chart;
            }

            public static TextView getSubValueView(BigChartHolder item) {
                return item.subValueView;
            }

            public BigChartHolder(View itemView, FlexibleAdapter adapter) {
                // Delegates with useViewBinding set to false, the third argument
                // FlexibleViewHolder takes.
                this(itemView, adapter, false);
            }

            private void bindViews(View v) {
                iconView = (ImageView) ViewFinder.find(v, R.id.imageview_chart_icon);
                titleView = (TextView) ViewFinder.find(v, R.id.textview_chart_title);
                subLabelView = (TextView) ViewFinder.find(v, R.id.textview_chart_sublabel);
                subValueView = (TextView) ViewFinder.find(v, R.id.textview_chart_subvalue);
                chart = (LineChart) ViewFinder.find(v, R.id.linechart_chart);
            }

            public BigChartHolder(View itemView, FlexibleAdapter adapter, boolean useViewBinding) {
                super(itemView, adapter, useViewBinding);
                // bindViews runs right after the superclass constructor, so every view field is
                // set before the adapter can bind this holder.
                bindViews(itemView);
            }
        }
    }

    /**
     * Progress panel item: the stop and finish actions arrive as string payloads, and any other
     * payload just redraws the stored progress.
     */
    public static class ProgressItem extends AbstractFlexibleItem<ProgressItem.ProgressHolder> {

        public int progress;
        public int maxProgress;
        public int remainTime;
        /**
         * Matched with equals in bindViewHolder; sending either string as a partial-update payload
         * disables the stop button without a full rebind.
         */
        public static final String STOP_ACTION = "ACTION_STOP_STRESS_TEST";
        public static final String FINISH_ACTION = "FINISH_STRESS_TEST";
        public StopClickListener stopListener;

        public void setStopListener(StopClickListener stopListener) {
            this.stopListener = stopListener;
        }

        public interface StopClickListener {
            public void onStopClick(View v, int position);
        }

        public ProgressItem() {
            setSelectable(false);
            setDraggable(false);
            setSwipeable(false);
        }

        public static StopClickListener getStopListener(ProgressItem item) {
            return item.stopListener;
        }

        public void setMax2(int max) {
            this.maxProgress = max;
        }

        public void setProgress2(int progress) {
            this.progress = progress;
        }

        public void setRemainTime(int remainTime) {
            this.remainTime = remainTime;
        }

        @Override
        public void bindViewHolder(final FlexibleAdapter adapter, final ProgressHolder holder, final int position, List payloads) {

            if (payloads.isEmpty()) {
                ProgressHolder.getWaveView(holder).setMax(maxProgress);
                ProgressHolder.getWaveView(holder).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                ProgressHolder.getWaveView(holder).setProgress(progress);
                // The percent text is the bare progress number: progress 42 shows "42", with no
                // percent sign and no scaling by maxProgress.
                ProgressHolder.getPercentView(holder).setText(progress + "");
                // A new click listener is set on each full bind. It reads stopListener only at
                // click time and passes the position this bind received, so stopListener must be
                // set before stop is tapped or the call throws.
                ProgressHolder.getStopButton(holder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProgressItem.getStopListener(ProgressItem.this).onStopClick(v, position);
                    }
                });
            } else {
                // Payloads are handled one by one, so a batch holding STOP_ACTION and a progress
                // update applies both. Only exact matches of the two action strings are special;
                // any other object, whatever it holds, just redraws the item's current progress
                // field.
                for (Object item : payloads) {
                    if ((item instanceof String) && item.toString().equals(STOP_ACTION)) {
                        ProgressHolder.getStopButton(holder).setClickable(false);
                        ProgressHolder.getStopButton(holder).setEnabled(false);
                        // STOP_ACTION also replaces the remaining-time text with the stopping
                        // string, while FINISH_ACTION below only disables the button.
                        ProgressHolder.getRemainTimeView(holder).setText(holder.getContentView().getContext().getString(R.string.stopping));
                    } else if ((item instanceof String) && item.toString().equals(FINISH_ACTION)) {
                        ProgressHolder.getStopButton(holder).setClickable(false);
                        ProgressHolder.getStopButton(holder).setEnabled(false);
                    } else {
                        ProgressHolder.getWaveView(holder).setProgress(progress);
                        ProgressHolder.getPercentView(holder).setText(progress + "");
                    }
                }
            }
        }

        @Override
        public ProgressHolder createViewHolder(View v, FlexibleAdapter adapter) {
            return new ProgressHolder(v, adapter);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.item_stress_test_progress;
        }

        @Override
        public boolean equals(Object obj) {
            return false;
        }

        /**
         * Caches the wave view, percent and remaining-time texts and stop button from construction
         * onward for the item's static getters.
         */
        public static class ProgressHolder extends FlexibleViewHolder {

            public WaveView waveView;
            public TextView percentView;
            public TextView remainTimeView;
            public Button stopButton;

            public static WaveView getWaveView(ProgressHolder item) {
                return item.waveView;
            }

            public static TextView getPercentView(ProgressHolder item) {
                return item.percentView;
            }

            public static Button getStopButton(ProgressHolder item) {
                return item.stopButton;
            }

            public static TextView getRemainTimeView(ProgressHolder item) {
                return item.remainTimeView;
            }

            public ProgressHolder(View itemView, FlexibleAdapter adapter) {
                this(itemView, adapter, false);
            }

            private void bindViews(View v) {
                waveView = (WaveView) ViewFinder.find(v, R.id.waveview);
                percentView = (TextView) ViewFinder.find(v, R.id.textview_percent);
                remainTimeView = (TextView) ViewFinder.find(v, R.id.textview_remain_time);
                stopButton = (Button) ViewFinder.find(v, R.id.button_stop_test);

            }

            public ProgressHolder(View itemView, FlexibleAdapter adapter, boolean useViewBinding) {
                super(itemView, adapter, useViewBinding);
                bindViews(itemView);
            }
        }
    }


    /**
     * Smaller chart item: load comes from the last entry of values, while maxFreq is a single
     * number the caller sets.
     */
    public static class SmallChartItem extends AbstractFlexibleItem<SmallChartItem.SmallChartHolder> {
        public String title;
        public List<Integer> values;
        public int maxLoad;
        public int maxFreq;
        public LineData data;
        public String[] labels;
        public IValueFormatter valueFormatter;

        /**
         * Allocates two null label slots; values stays null until setValues, so a partial bind
         * before then throws and is caught.
         */
        public SmallChartItem() {
            this.title = "";
            this.data = new LineData();
            this.labels = new String[2];
            setSelectable(false);
            setDraggable(false);
            setSwipeable(false);
        }

        public List<Integer> getValues() {
            return values;
        }

        public int getMaxLoad() {
            return maxLoad;
        }
        public void setValues(List<Integer> values) {
            this.values = values;
        }

        public void setMaxLoad(int maxLoad) {
            this.maxLoad = maxLoad;
        }

        public void setMaxFreq(int maxFreq) {
            this.maxFreq = maxFreq;
        }

        public void setData3(LineData data) {
            this.data = data;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setValueFormatter(IValueFormatter valueFormatter) {
            this.valueFormatter = valueFormatter;
        }

        public void setLabels(String[] labels) {
            this.labels = labels;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, SmallChartHolder holder, int position, List payloads) {
            if (payloads.isEmpty()) {
                try {
                    SmallChartHolder.getTitleView(holder).setText(title);
                    // This chart supplies only x labels; null goes where the big chart passes
                    // yLabels.
                    StressChartHelper.configureAxes(SmallChartHolder.getCoreChart(holder),labels,null);
                    SmallChartHolder.getCoreChart(holder).setData(data);
                    SmallChartHolder.getCoreChart(holder).invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                try {
                    // set load and freq
                    int load = values.get(values.size() - 1);
                    // Both readouts show only when load and maxFreq are positive. Values ending in
                    // 73 with maxFreq 1800 show "73%" and "1800Mhz". A last load of 0, or maxFreq
                    // left at 0, hides both labels and puts the sleep string in both value views.
                    if (load > 0 && maxFreq > 0) {
                        SmallChartHolder.getLoadLabelView(holder).setVisibility(View.VISIBLE);
                        SmallChartHolder.getFrequencyLabelView(holder).setVisibility(View.VISIBLE);
                        SmallChartHolder.getLoadView(holder).setText(load + "%");
                        SmallChartHolder.getFrequencyView(holder).setText(maxFreq + "Mhz");
                    } else {
                        SmallChartHolder.getLoadLabelView(holder).setVisibility(View.GONE);
                        SmallChartHolder.getFrequencyLabelView(holder).setVisibility(View.GONE);
                        SmallChartHolder.getLoadView(holder).setText(holder.getContentView().getContext().getResources().getString(R.string.sleep));
                        SmallChartHolder.getFrequencyView(holder).setText(holder.getContentView().getContext().getResources().getString(R.string.sleep));
                    }
                    StressChartHelper.applyXLabels(SmallChartHolder.getCoreChart(holder),labels);
                    // Same refresh as the big chart, but in the cpuOrange colour and with false
                    // for the flag.
                    StressChartHelper.refreshChartData(SmallChartHolder.getCoreChart(holder),values, holder.getContentView().getContext().getResources().getColor(R.color.cpuOrange),false, valueFormatter);
                    SmallChartHolder.getCoreChart(holder).invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public SmallChartHolder createViewHolder(View v, FlexibleAdapter adapter) {
            return new SmallChartHolder(v, adapter);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.item_stress_test_small_chart;
        }

        @Override
        public boolean equals(Object obj) {
            return false;
        }

        /**
         * Caches the title, chart, and the load and frequency label and value views from
         * construction onward for the item's static getters.
         */
        public static class SmallChartHolder extends FlexibleViewHolder {
            public TextView titleView;
            public LineChart coreChart;
            public TextView loadLabelView;
            public TextView loadView;
            public TextView frequencyLabelView;
            public TextView frequencyView;

            public static TextView getTitleView(SmallChartHolder item) {
                return item.titleView;
            }

            public static LineChart getCoreChart(SmallChartHolder item) {
                return item.coreChart;
            }

            public static TextView getLoadLabelView(SmallChartHolder item) {
                return item.loadLabelView;
            }

            public static TextView getFrequencyLabelView(SmallChartHolder item) {
                return item.frequencyLabelView;
            }

            public static TextView getLoadView(SmallChartHolder item) {
                return item.loadView;
            }

            public static TextView getFrequencyView(SmallChartHolder item) {
                return item.frequencyView;
            }

            public SmallChartHolder(View itemView, FlexibleAdapter adapter) {
                this(itemView, adapter, false);
            }

            private void bindViews(View v) {
                titleView = (TextView) ViewFinder.find(v, R.id.textview_title);
                loadLabelView = (TextView) ViewFinder.find(v, R.id.textview_load_label);
                loadView = (TextView) ViewFinder.find(v, R.id.textview_load);
                frequencyLabelView = (TextView) ViewFinder.find(v, R.id.textview_frequence_label);
                frequencyView = (TextView) ViewFinder.find(v, R.id.textview_frequence);
                coreChart = (LineChart) ViewFinder.find(v, R.id.linechart_core);
            }

            public SmallChartHolder(View itemView, FlexibleAdapter adapter, boolean useViewBinding) {
                super(itemView, adapter, useViewBinding);
                bindViews(itemView);

            }
        }
    }

}
