/*
 * Builds a benchmark result page as one FlexibleAdapter list: a total score row, expandable sum
 * score rows with sub score and info children, warning rows, and header-led sections such as a
 * temperature chart, ranked entries, image cards, comments, device details and test tiles. Each
 * item pairs a layout with a holder. The adapter calls createViewHolder once per recycled view,
 * then bindViewHolder, which passes the item's fields to one bind method on the holder. Every item
 * reports its layout id as its view type, and SectionDividerDecoration reads that id back to set
 * row gaps and paint dividers between sub rows.
 */
package app.support;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import club.antutu.benchmark.R;

import com.example.benchmark.settings.TestFactor;
import com.example.benchmark.ui.test.logic.TestFailHelper;
import com.example.benchmark.ui.monitoring.chart.LineChart;
import com.bumptech.glide.request.RequestOptions;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.Payload;
import eu.davidea.flexibleadapter.items.AbstractExpandableItem;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.ExpandableViewHolder;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The adapter adds no behaviour of its own: each constructor forwards straight to FlexibleAdapter.
 * Layout choice, view type, span width and binding all live in the nested item classes below. To
 * change how a row looks or binds, change its item and holder pair rather than this class.
 */
public class TestResultAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    /**
     * Forwards the initial rows to FlexibleAdapter. The list is marked Nullable, so callers may
     * start with no rows and add items later.
     */
    public TestResultAdapter(@Nullable List<AbstractFlexibleItem> items) {
        super(items);
    }

    /**
     * Forwards the rows and a listener object to FlexibleAdapter unchanged; this class does
     * nothing with the listener itself.
     */
    public TestResultAdapter(@Nullable List<AbstractFlexibleItem> items, @Nullable Object listeners) {
        super(items, listeners);
    }

    /**
     * Forwards the stable id flag to FlexibleAdapter together with the rows and the listener
     * object.
     */
    public TestResultAdapter(@Nullable List<AbstractFlexibleItem> items, @Nullable Object listeners,
            boolean stableIds) {
        super(items, listeners, stableIds);
    }

    /**
     * Full-width headline row showing the device name, the total score, a line comparing the score
     * with other users, and a crown for high percentiles. It is not part of any section. The
     * decoration recognises its layout id and removes its left, top and right gaps so it can sit
     * flush at the top of the list.
     */
    public static class TotalScoreItem extends AbstractFlexibleItem<TotalScoreItem.TotalScoreViewHolder> {
        /**
         * Used as both the inflated layout and the view type. SectionDividerDecoration compares
         * view types against this same layout resource, so switching to a different layout here
         * would also change how the decoration treats the row.
         */
        public static final int LAYOUT_RES = R.layout.item_test_result_total_score;
        public static final int LAYOUT_RES_ALT = R.layout.item_test_result_total_score;

        public int rank;
        public String deviceName;
        public int sortKey;
        public int totalScore;
        /**
         * Percentile in whole numbers. A negative value means there is no comparison to show;
         * values above 70 also earn a crown when bound.
         */
        public int percent;
        /**
         * When true, the holder shows the abnormal-score message in red instead of the percentile,
         * whatever percent holds.
         */
        public boolean abnormal;

        public TotalScoreItem(int rank, String deviceName, int sortKey, int totalScore, int percent,
                boolean abnormal) {
            this.rank = rank;
            this.deviceName = deviceName;
            this.sortKey = sortKey;
            this.totalScore = totalScore;
            this.percent = percent;
            this.abnormal = abnormal;
            // Every item and header in this file sets the same three flags in its constructor: the
            // row cannot be dragged, cannot be swiped away, and starts visible.
            setDraggable(false);
            setSwipeable(false);
            setHidden(false);
        }

        /**
         * Always performs a full rebind and ignores payloads. The item's sortKey is passed in the
         * holder's second argument slot.
         */
        @Override
        public void bindViewHolder(FlexibleAdapter adapter, TotalScoreViewHolder holder,
                int position, List payloads) {
            holder.bindTotalScore(deviceName, sortKey, totalScore, percent, abnormal);
        }

        @Override
        public TotalScoreViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new TotalScoreViewHolder(view, adapter);
        }

        /**
         * Equality is identity. A list lookup such as indexOf therefore matches only this
         * instance, and two rows built from identical data remain distinct entries. Every item
         * class in this file uses the same rule.
         */
        @Override
        public boolean equals(Object other) {
            return this == other;
        }

        @Override
        public int getLayoutRes() {
            return LAYOUT_RES;
        }

        /**
         * The view type equals the layout id, as in every item here. Rows that share a layout
         * therefore share recycled holders, and a new row type needs its own layout to get its own
         * holders.
         */
        @Override
        public int getItemViewType() {
            return LAYOUT_RES;
        }

        /**
         * Returns the whole span count, so in a grid this row stands alone on its line. For
         * example, with 6 spans it takes all 6.
         */
        @Override
        public int getSpanSize(int spanCount, int position) {
            return spanCount;
        }

        /**
         * Looks up the row's views once when the holder is created and keeps them in fields. It
         * also records the layout's own text colours so that each later bind can switch between
         * normal and red without inflating anything again.
         */
        public static class TotalScoreViewHolder extends FlexibleViewHolder {

            public static final int ID_DEVICE_NAME = R.id.textViewDeviceName;
            public static final int ID_TOTAL_SCORE = R.id.textViewTotalScore;
            public static final int ID_CROWN = R.id.imageViewCrown;
            public static final int ID_PERCENT = R.id.textViewPercent;

            public static final int RES_EXCEED_PERCENT = R.string.exceed_other_users_by_percent;
            public static final int RES_ABNORMAL = R.string.this_score_is_abnormal;
            public static final int RES_CROWN_GOLD = R.mipmap.ic_crown_gold;
            public static final int RES_CROWN_SILVER = R.mipmap.ic_crown_silver;
            public static final int RES_CROWN_BRONZE = R.mipmap.ic_crown_bronze;

            /**
             * Built from the colour name "red" once per class load and reused for both the score
             * and the percent text.
             */
            public static final int RED_COLOR = Color.parseColor("red");
            public static final int ABNORMAL_PERCENT_COLOR = RED_COLOR;

            public TextView nameView;
            public TextView totalView;
            public ImageView crownView;
            public TextView percentView;
            /**
             * The default lists are read from the inflated views before any bind changes them. The
             * abnormal lists wrap the fixed red colour.
             */
            public ColorStateList defaultScoreColor;
            public ColorStateList abnormalScoreColor;
            public ColorStateList defaultPercentColor;
            public ColorStateList abnormalPercentColor;

            public TotalScoreViewHolder(View view, FlexibleAdapter adapter) {
                // The false flag tells FlexibleViewHolder that this row is not a sticky header.
                // Every holder in this file passes false.
                super(view, adapter, false);
                initViews();
            }

            /**
             * Must finish before the first bindTotalScore call, because binding reads every field
             * assigned here. The background override comes first, then the view lookups, then the
             * colour captures, which depend on those lookups.
             */
            private void initViews() {
                // When AppVersionUtil.isGoVersion() returns true, the content view's background is
                // replaced with the colorPrimaryGo colour. Otherwise the layout's own background
                // stays.
                if (AppVersionUtil.isGoVersion()) {
                    getContentView().setBackgroundColor(
                            ContextCompat.getColor(getContentView().getContext(),
                                    R.color.colorPrimaryGo));
                }
                nameView = (TextView) getContentView().findViewById(ID_DEVICE_NAME);
                totalView = (TextView) getContentView().findViewById(ID_TOTAL_SCORE);
                crownView = (ImageView) getContentView().findViewById(ID_CROWN);
                percentView = (TextView) getContentView().findViewById(ID_PERCENT);

                // These colours are captured before any setTextColor call, so they still hold the
                // layout's original colours. That lets a recycled holder that last showed an
                // abnormal score return to normal text.
                defaultScoreColor = totalView.getTextColors();
                abnormalScoreColor = ColorStateList.valueOf(RED_COLOR);
                defaultPercentColor = percentView.getTextColors();
                abnormalPercentColor = ColorStateList.valueOf(ABNORMAL_PERCENT_COLOR);
            }

            /**
             * Chooses one of three states. Abnormal shows a red score and message with no crown. A
             * non-negative percent shows the comparison text, plus a crown above 70. A negative
             * percent hides both the comparison line and the crown. Every branch sets visibility
             * and colour explicitly, because the holder may still show another row's state.
             */
            public void bindTotalScore(String deviceName, int position, int score, int percent,
                    boolean abnormal) {
                nameView.setText(deviceName);
                totalView.setText(String.valueOf(score));
                // Abnormal takes precedence over any percent value. For example, abnormal with
                // percent 95 still shows the message in red and hides the crown.
                if (abnormal) {
                    totalView.setTextColor(abnormalScoreColor);
                    percentView.setTextColor(abnormalPercentColor);
                    percentView.setText(RES_ABNORMAL);
                    percentView.setVisibility(View.VISIBLE);
                    crownView.setVisibility(View.GONE);
                } else {
                    // Both colours are reset in this branch, because a recycled holder may have
                    // been bound to an abnormal score before and would otherwise keep its red
                    // text.
                    totalView.setTextColor(defaultScoreColor);
                    percentView.setTextColor(defaultPercentColor);
                    // Zero counts as a valid percentile, so 0 still shows the comparison text,
                    // formatted with 0 as its argument.
                    if (percent >= 0) {
                        percentView.setText(
                                percentView.getContext().getString(RES_EXCEED_PERCENT, percent));
                        percentView.setVisibility(View.VISIBLE);
                        // All thresholds are strict. 95 gives gold, 90 and 85 give silver, 80 and
                        // 75 give bronze, and 70 or below shows no crown.
                        if (percent > 70) {
                            if (percent > 90) {
                                crownView.setImageResource(RES_CROWN_GOLD);
                            } else if (percent > 80) {
                                crownView.setImageResource(RES_CROWN_SILVER);
                            } else {
                                crownView.setImageResource(RES_CROWN_BRONZE);
                            }
                            crownView.setVisibility(View.VISIBLE);
                        } else {
                            crownView.setVisibility(View.GONE);
                        }
                    } else {
                        // A negative percent, such as -1, removes the comparison line and the
                        // crown entirely rather than leaving empty space.
                        percentView.setVisibility(View.GONE);
                        crownView.setVisibility(View.GONE);
                    }
                }
            }

        }
    }

    /**
     * Base class for section header rows. Despite the name, it extends AbstractHeaderItem and
     * fixes the shared behaviour of every header: non-draggable, non-swipeable, visible, equal
     * only to itself, and full width. Each concrete header supplies only its layout, view type and
     * holder.
     */
    public static abstract class SectionableItem<VH extends FlexibleViewHolder>
            extends AbstractHeaderItem<VH> {
        public SectionableItem() {
            setDraggable(false);
            setSwipeable(false);
            setHidden(false);
        }

        @Override
        public boolean equals(Object other) {
            return this == other;
        }

        /**
         * Headers always take the whole span, so every section starts on a fresh line of the grid
         * before its half-width or third-width rows.
         */
        @Override
        public int getSpanSize(int spanCount, int position) {
            return spanCount;
        }

        /**
         * Base class for the rows that belong to a header. Despite its name, it is an item, not a
         * view holder. It extends AbstractSectionableItem typed to SectionableItem, so any header
         * defined here can own these rows.
         */
        public static abstract class SectionableViewHolder<VH extends FlexibleViewHolder>
                extends AbstractSectionableItem<VH, SectionableItem> {

            /**
             * The row's position within its section, supplied by whoever builds the list. In this
             * file it is only stored and returned by getSectionPosition.
             */
            public int sectionPosition;

            public SectionableViewHolder(SectionableItem header, int sectionPosition) {
                // Passing the header to super links this row to its section header inside
                // FlexibleAdapter.
                super(header);
                this.sectionPosition = sectionPosition;
            }

            public int getSectionPosition() {
                return sectionPosition;
            }
        }
    }

    /**
     * Header for the temperature section. Its layout is static: the holder finds no views, and
     * bindData does nothing.
     */
    public static class TempMonitorHeaderItem
            extends SectionableItem<TempMonitorHeaderItem.TempMonitorHeaderViewHolder> {

        public static final int LAYOUT_RES = R.layout.item_test_result_section_header_temp_monitor;
        public static final int LAYOUT_RES_ALT
                = R.layout.item_test_result_section_header_temp_monitor;

        public TempMonitorHeaderItem() {
            super();
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, TempMonitorHeaderViewHolder holder,
                int position, List payloads) {
            // The header has no data, so binding leaves the inflated layout as it is.
            holder.bindData();
        }

        @Override
        public TempMonitorHeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new TempMonitorHeaderViewHolder(view, adapter);
        }

        @Override
        public int getLayoutRes() {
            return LAYOUT_RES;
        }

        @Override
        public int getItemViewType() {
            return LAYOUT_RES;
        }

        public static class TempMonitorHeaderViewHolder extends FlexibleViewHolder {

            public TempMonitorHeaderViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, false);
                initViews();
            }

            private void initViews() {
            }

            public void bindData() {}
        }
    }

    /**
     * Full-width row that plots a list of temperature readings as a line chart and shows a
     * temperature change and a battery change, each with an up or down arrow.
     */
    public static class TempMonitorItem
            extends SectionableItem.SectionableViewHolder<TempMonitorItem.TempMonitorViewHolder> {

        public static final int LAYOUT_RES = R.layout.item_test_result_sectionable_temp_monitor;
        public static final int LAYOUT_RES_ALT
                = R.layout.item_test_result_sectionable_temp_monitor;

        /**
         * Always non-null after construction. It may be empty, in which case the holder shows its
         * empty-state group instead of the chart.
         */
        public List<TestFactor> factors;
        /**
         * Raw temperature change, divided by ten when displayed. Its sign picks the arrow.
         */
        public int tempDelta;
        /**
         * Raw battery change, shown as a whole number without its sign. Its sign picks the arrow.
         */
        public int batteryDelta;

        public TempMonitorItem(TempMonitorHeaderItem header, int sectionPosition,
                List<TestFactor> factors, int tempDelta, int batteryDelta) {
            super(header, sectionPosition);
            // A null or empty input becomes a new empty list, so bindTemperatures never receives
            // null. A non-empty input is copied, so later changes to the caller's list do not
            // reach this row.
            if (factors == null || factors.isEmpty()) {
                this.factors = new ArrayList<>();
            } else {
                this.factors = new ArrayList<>(factors);
            }
            this.tempDelta = tempDelta;
            this.batteryDelta = batteryDelta;
            setDraggable(false);
            setSwipeable(false);
            setHidden(false);
        }

        @Override
        public TempMonitorViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new TempMonitorViewHolder(view, adapter);
        }

        /**
         * Delegates to the inherited hashCode, alongside the identity-based equals below.
         */
        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, TempMonitorViewHolder holder,
                int position, List payloads) {
            // Hands the item's own copy of the readings to the holder, which only reads it. The
            // holder rebuilds both chart datasets from this list on every bind.
            holder.bindTemperatures(factors, tempDelta, batteryDelta);
        }

        @Override
        public int getLayoutRes() {
            return LAYOUT_RES;
        }

        @Override
        public boolean equals(Object other) {
            return this == other;
        }

        @Override
        public int getItemViewType() {
            return LAYOUT_RES;
        }

        @Override
        public int getSpanSize(int spanCount, int position) {
            return spanCount;
        }

        /**
         * Owns one LineChart with two datasets that are created and attached once in initViews.
         * bindTemperatures empties and refills those same dataset objects in place, then tells the
         * chart to recompute, so no chart objects are allocated per bind.
         */
        public static class TempMonitorViewHolder extends FlexibleViewHolder {

            /**
             * Labels for the two datasets. The chart legend is disabled, so these labels are not
             * drawn.
             */
            public static final String DATASET_LABEL_LIST = "LineDataSetList";
            public static final String DATASET_LABEL_FIRST_LAST = "LineDataSetFirstLast";

            public static final int COLOR_GOOD_VALUE = Color.parseColor("#ff2dca82");
            public static final int COLOR_WARN_VALUE = Color.parseColor("#ffe27501");
            public static final int COLOR_BAD_VALUE = Color.parseColor("#ffed5c5c");

            /**
             * Pattern "#.#" shows at most one decimal and drops a trailing zero: 2.3 prints "2.3"
             * and 2.0 prints "2".
             */
            public DecimalFormat formatter;
            public LineDataSet tempDataSet;
            public LineDataSet highlightDataSet;
            public ViewGroup contentGroup;
            public ViewGroup emptyGroup;
            public LineChart chart;
            public TextView tempDeltaText;
            public ImageView tempArrowUp;
            public ImageView tempArrowDown;
            public TextView batteryDeltaText;
            public ImageView batteryArrowUp;
            public ImageView batteryArrowDown;
            public ColorStateList colorGood;
            public ColorStateList colorWarn;
            public ColorStateList colorBad;

            public TempMonitorViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, false);
                initViews();
            }

            private void initViews() {
                // Initialises MPAndroidChart's Utils with this context before any dataset or chart
                // setup below runs.
                com.github.mikephil.charting.utils.Utils.init(getContentView().getContext());

                formatter = new DecimalFormat("#.#");

                // The main temperature curve. It starts with no entries and is refilled on each
                // bind. It draws a filled line with a gradient, and shows no per-point values,
                // circles or highlights.
                tempDataSet = new LineDataSet(null, DATASET_LABEL_LIST);
                tempDataSet.setColor(0xff5b93ea);
                tempDataSet.setLineWidth(2f);
                tempDataSet.setDrawFilled(true);
                tempDataSet.setFillDrawable(ContextCompat.getDrawable(
                        getContentView().getContext(),
                        R.drawable.shape_rectangle_gradient_505b93ea_005b93ea_270));
                tempDataSet.setDrawValues(false);
                tempDataSet.setValueTextSize(12f);
                tempDataSet.setValueTextColor(0xff5b93ea);
                // Appends a degree sign to a value formatted with at most one decimal: 42.0
                // becomes "42°" and 38.5 becomes "38.5°". Drawing values is turned off for this
                // dataset, so the label appears only if that setting changes.
                tempDataSet.setValueFormatter(new IValueFormatter() {

                    DecimalFormat formatter = new DecimalFormat("#.#");

                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                            ViewPortHandler viewPortHandler) {
                        return formatter.format(value) + "°";
                    }
                });
                tempDataSet.setDrawCircles(false);
                tempDataSet.setDrawCircleHole(false);
                tempDataSet.setCircleColor(0xff5b93ea);
                tempDataSet.setCircleRadius(4f);
                tempDataSet.setHighlightEnabled(false);
                tempDataSet.setDrawHighlightIndicators(false);

                // Overlay set that reuses selected entries from the main curve: the first point,
                // the last point and the peak. It draws no fill, but shows circles and formatted
                // values, so only those points get labels.
                highlightDataSet = new LineDataSet(null, DATASET_LABEL_FIRST_LAST);
                highlightDataSet.setColor(0x5b93ea);
                highlightDataSet.setLineWidth(2f);
                highlightDataSet.setDrawFilled(false);
                highlightDataSet.setFillDrawable(ContextCompat.getDrawable(
                        getContentView().getContext(),
                        R.drawable.shape_rectangle_gradient_505b93ea_005b93ea_270));
                highlightDataSet.setDrawValues(true);
                highlightDataSet.setValueTextSize(12f);
                highlightDataSet.setValueTextColor(0xff5b93ea);
                highlightDataSet.setValueFormatter(new IValueFormatter() {

                    DecimalFormat formatter = new DecimalFormat("#.#");

                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                            ViewPortHandler viewPortHandler) {
                        return formatter.format(value) + "°";
                    }
                });
                highlightDataSet.setDrawCircles(true);
                highlightDataSet.setDrawCircleHole(false);
                highlightDataSet.setCircleColor(0xff5b93ea);
                highlightDataSet.setCircleRadius(4f);
                highlightDataSet.setHighlightEnabled(false);
                highlightDataSet.setDrawHighlightIndicators(false);

                // All views are looked up once. contentGroup and emptyGroup are toggled against
                // each other on every bind.
                contentGroup = (ViewGroup) getContentView().findViewById(R.id.viewGroupContent);
                emptyGroup = (ViewGroup) getContentView().findViewById(R.id.viewGroupEmpty);
                chart = (LineChart) getContentView().findViewById(R.id.lineChart);
                tempDeltaText = (TextView) getContentView().findViewById(
                        R.id.textViewBenchmarkTempDeltaValue);
                tempArrowUp = (ImageView) getContentView().findViewById(
                        R.id.imageViewBenchmarkTempDeltaArrowUp);
                tempArrowDown = (ImageView) getContentView().findViewById(
                        R.id.imageViewBenchmarkTempDeltaArrowDown);
                batteryDeltaText = (TextView) getContentView().findViewById(
                        R.id.textViewBenchmarkBatteryDeltaValue);
                batteryArrowUp = (ImageView) getContentView().findViewById(
                        R.id.imageViewBenchmarkBatteryDeltaArrowUp);
                batteryArrowDown = (ImageView) getContentView().findViewById(
                        R.id.imageViewBenchmarkBatteryDeltaArrowDown);

                // Both datasets share one LineData. The chart holds these same objects, so
                // clearing and re-adding entries later changes what it draws once the notify calls
                // run.
                chart.setData(new LineData(tempDataSet, highlightDataSet));
                // The chart is display-only. Touch, description, legend and every axis are turned
                // off. The x axis minimum is pinned at 0 to match the x of the first entry.
                chart.setTouchEnabled(false);
                chart.getDescription().setEnabled(false);
                chart.getLegend().setEnabled(false);
                chart.getXAxis().setEnabled(false);
                chart.getXAxis().setAxisMinimum(0f);
                chart.getAxisLeft().setEnabled(false);
                chart.getAxisRight().setEnabled(false);

                // On devices below API 18 the chart renders without hardware acceleration. Newer
                // devices keep the default.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    chart.setHardwareAccelerationEnabled(false);
                }

                colorGood = ColorStateList.valueOf(COLOR_GOOD_VALUE);
                colorWarn = ColorStateList.valueOf(COLOR_WARN_VALUE);
                colorBad = ColorStateList.valueOf(COLOR_BAD_VALUE);
            }

            /**
             * Rebuilds the chart and both change indicators. For readings 350, 420, 380, the curve
             * is 35.0, 42.0, 38.0 at x 0, 1, 2, and the peak at x 1 goes into the overlay. After
             * the loop the first and last points are added, so all three points get labels. The y
             * axis then starts at 35 - (42 - 35) / 2 = 31.5.
             */
            public void bindTemperatures(List<TestFactor> factors, int tempDelta,
                    int batteryDelta) {
                // With no readings, the empty group replaces the content and the method returns
                // before touching the chart or the change texts.
                if (factors.isEmpty()) {
                    contentGroup.setVisibility(View.GONE);
                    emptyGroup.setVisibility(View.VISIBLE);
                    return;
                }
                // The main dataset is cleared first, because a recycled holder would otherwise
                // append this row's readings after another row's points.
                tempDataSet.clear();
                float minValue = Float.MAX_VALUE;
                float maxValue = Float.MIN_VALUE;
                for (TestFactor factor : factors) {
                    // Each raw reading is divided by ten. Its x is the current entry count, so
                    // entries get x = 0, 1, 2, … in list order, and addEntryOrdered just appends
                    // them.
                    final float value = factor.getTemperature() / 10.0f;
                    tempDataSet.addEntryOrdered(
                            new Entry(tempDataSet.getEntryCount(), value));
                    if (value < minValue) {
                        minValue = value;
                    }
                    // Uses >=, so on ties the later reading becomes the peak. Each new peak clears
                    // the overlay, which drops the previous candidate. The peak is added only when
                    // its index is neither the first nor the last, because those two ends are
                    // added after the loop. indexOf returns the first position whose element
                    // equals the factor.
                    if (value >= maxValue) {
                        maxValue = value;
                        highlightDataSet.clear();
                        if (factors.indexOf(factor) > 0
                                && factors.indexOf(factor) < factors.size() - 1) {
                            highlightDataSet.addEntryOrdered(
                                    tempDataSet.getEntryForIndex(tempDataSet.getEntryCount() - 1));
                        }
                    }
                }
                // Adds the first and last curve entries to the overlay. addEntryOrdered places
                // them by x, so a peak found in the middle ends up between them.
                highlightDataSet.addEntryOrdered(tempDataSet.getEntryForIndex(0));
                highlightDataSet.addEntryOrdered(
                        tempDataSet.getEntryForIndex(tempDataSet.getEntryCount() - 1));
                // The x range ends at the last entry's x, so the curve spans the chart edge to
                // edge. Three readings give a range of 0 to 2.
                chart.getXAxis().setAxisMaximum(tempDataSet.getValues().size() - 1);
                // Lowers the y axis minimum by half the spread below the lowest reading. With min
                // 35 and max 42 this is 35 - 3.5 = 31.5, which leaves space under the curve.
                chart.getAxisLeft().setAxisMinimum(minValue - (maxValue - minValue) / 2.0f);
                // Order matters. The LineData recomputes its bounds from the mutated sets, the
                // chart then recalculates its axes and scaling from that data, and invalidate
                // finally schedules the redraw.
                chart.getLineData().notifyDataChanged();
                chart.notifyDataSetChanged();
                chart.invalidate();
                // The magnitude is scaled by one tenth and printed with at most one decimal, while
                // the sign goes to the arrows. A value of -23 shows "2.3" with the down arrow.
                // Zero counts as a rise and shows the up arrow.
                tempDeltaText.setText(formatter.format(Math.abs(tempDelta / 10.0f)));
                if (tempDelta >= 0) {
                    tempArrowUp.setVisibility(View.VISIBLE);
                    tempArrowDown.setVisibility(View.GONE);
                } else {
                    tempArrowUp.setVisibility(View.GONE);
                    tempArrowDown.setVisibility(View.VISIBLE);
                }
                // Prints the absolute value unscaled. Unlike temperature, zero counts as a drop: 0
                // and -5 show the down arrow with "0" and "5", while 3 shows the up arrow.
                batteryDeltaText.setText(String.valueOf(Math.abs(batteryDelta)));
                if (batteryDelta <= 0) {
                    batteryArrowUp.setVisibility(View.GONE);
                    batteryArrowDown.setVisibility(View.VISIBLE);
                } else {
                    batteryArrowUp.setVisibility(View.VISIBLE);
                    batteryArrowDown.setVisibility(View.GONE);
                }
                // Shows the content group and hides the empty group, undoing the empty-list state
                // a recycled holder may still be in.
                contentGroup.setVisibility(View.VISIBLE);
                emptyGroup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Header for the ranking section. Its layout is static, with no view lookups and no binding.
     */
    public static class RankingListHeaderItem
            extends SectionableItem<RankingListHeaderItem.RankingListHeaderViewHolder> {

        public static final int LAYOUT_RES = R.layout.item_test_result_section_header_ranking_list;
        public static final int LAYOUT_RES_ALT
                = R.layout.item_test_result_section_header_ranking_list;

        public RankingListHeaderItem() {
            super();
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, RankingListHeaderViewHolder holder,
                int position, List payloads) {
            holder.bindData();
        }

        @Override
        public RankingListHeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new RankingListHeaderViewHolder(view, adapter);
        }

        @Override
        public int getLayoutRes() {
            return LAYOUT_RES;
        }

        @Override
        public int getItemViewType() {
            return LAYOUT_RES;
        }

        public static class RankingListHeaderViewHolder extends FlexibleViewHolder {

            public RankingListHeaderViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, false);
                initViews();
            }

            private void initViews() {
            }

            public void bindData() {}
        }
    }

    /**
     * Full-width ranked entry showing an icon, a title and a rank number. It belongs to a
     * RankingListHeaderItem.
     */
    public static class RankingListItem
            extends SectionableItem.SectionableViewHolder<RankingListItem.RankingListViewHolder> {

        public static final int LAYOUT_RES = R.layout.item_test_result_sectionable_ranking_list;
        public static final int LAYOUT_RES_ALT = R.layout.item_test_result_sectionable_ranking_list;

        /**
         * Values meant for sortOrder. In this file they are only stored and returned by
         * getSortOrder; binding does not use them.
         */
        public static final int SORT_FIRST = 0;
        public static final int SORT_SECOND = 1;
        public static final int SORT_THIRD = 2;

        public int sortOrder;
        /**
         * A drawable resource id for the icon. 0 means the holder leaves the icon view unchanged.
         */
        public int icon;
        /**
         * A string resource id for the title. 0 means the holder leaves the title text unchanged.
         */
        public int title;
        public int rank;

        public RankingListItem(RankingListHeaderItem header, int sectionPosition, int sortOrder,
                int icon, int title, int rank) {
            super(header, sectionPosition);
            this.sortOrder = sortOrder;
            this.icon = icon;
            this.title = title;
            this.rank = rank;
            setDraggable(false);
            setSwipeable(false);
            setHidden(false);
        }

        @Override
        public RankingListViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new RankingListViewHolder(view, adapter);
        }

        public int getSortOrder() {
            return sortOrder;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, RankingListViewHolder holder,
                int position, List payloads) {
            // Only the icon, title and rank reach the holder; sortOrder is not shown.
            holder.bindRanking(icon, title, rank);
        }

        @Override
        public int getLayoutRes() {
            return LAYOUT_RES;
        }

        @Override
        public boolean equals(Object other) {
            return this == other;
        }

        @Override
        public int getItemViewType() {
            return LAYOUT_RES;
        }

        @Override
        public int getSpanSize(int spanCount, int position) {
            return spanCount;
        }

        public static class RankingListViewHolder extends FlexibleViewHolder {

            public static final int ID_ICON = R.id.imageViewIcon;
            public static final int ID_TITLE = R.id.textViewTitle;
            public static final int ID_RANK = R.id.textViewRank;

            public static final int RES_NUMBER_X = R.string.number_x;

            public ImageView iconView;
            public TextView titleView;
            public TextView rankView;

            public RankingListViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, false);
                initViews();
            }

            private void initViews() {
                iconView = (ImageView) getContentView().findViewById(ID_ICON);
                titleView = (TextView) getContentView().findViewById(ID_TITLE);
                rankView = (TextView) getContentView().findViewById(ID_RANK);
            }

            /**
             * Sets the icon and title only when their ids are non-zero. A zero id skips that call,
             * so the view keeps whatever it showed before. The rank is always rewritten.
             */
            public void bindRanking(int icon, int title, int rank) {
                if (icon != 0) {
                    iconView.setImageResource(icon);
                }
                if (title != 0) {
                    titleView.setText(title);
                }
                // The number_x string is formatted with the rank as its argument. For example,
                // rank 3 is passed as 3 to that format.
                rankView.setText(rankView.getContext().getString(RES_NUMBER_X, rank));
            }
        }
    }

    /**
     * Section header that stores a title string, readable through getTitle. Its holder does not
     * bind the title, so the header shows only what its layout contains.
     */
    public static class AdGameHeaderItem
            extends SectionableItem<AdGameHeaderItem.AdGameHeaderViewHolder> {

        public static final int LAYOUT_RES = R.layout.item_test_result_section_header_ad_game;
        public static final int LAYOUT_RES_ALT = R.layout.item_test_result_section_header_ad_game;

        public String title;

        public AdGameHeaderItem(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, AdGameHeaderViewHolder holder,
                int position, List payloads) {
            holder.bindData();
        }

        @Override
        public AdGameHeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new AdGameHeaderViewHolder(view, adapter);
        }

        @Override
        public int getLayoutRes() {
            return LAYOUT_RES;
        }

        @Override
        public int getItemViewType() {
            return LAYOUT_RES;
        }

        public static class AdGameHeaderViewHolder extends FlexibleViewHolder {

            public AdGameHeaderViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, false);
                initViews();
            }

            private void initViews() {
            }

            public void bindData() {}
        }
    }

    /**
     * Image card with a remote image, a title and a description, two to a grid row. The action
     * text is stored and available through getActionText, but it is not passed to the holder.
     */
    public static class AdGameItem
            extends SectionableItem.SectionableViewHolder<AdGameItem.AdGameViewHolder> {

        public static final int LAYOUT_RES = R.layout.item_test_result_sectionable_ad_game;
        public static final int LAYOUT_RES_ALT = R.layout.item_test_result_sectionable_ad_game;

        public String imageUrl;
        public String title;
        public String description;
        public String actionText;

        public AdGameItem(AdGameHeaderItem header, int sectionPosition, String imageUrl,
                String title, String description, String actionText) {
            super(header, sectionPosition);
            this.imageUrl = imageUrl;
            this.title = title;
            this.description = description;
            this.actionText = actionText;
            setDraggable(false);
            setSwipeable(false);
            setHidden(false);
        }

        @Override
        public AdGameViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new AdGameViewHolder(view, adapter);
        }

        public String getActionText() {
            return actionText;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        /**
         * Integer division gives half the spans: with 6 spans each card takes 3, so two cards fill
         * a row. With 5 spans each card takes 2.
         */
        @Override
        public int getSpanSize(int spanCount, int position) {
            return spanCount / 2;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, AdGameViewHolder holder, int position,
                List payloads) {
            // Only the image URL, title and description are bound; the action view keeps its
            // layout text.
            holder.bindAd(imageUrl, title, description);
        }

        @Override
        public int getLayoutRes() {
            return LAYOUT_RES;
        }

        @Override
        public boolean equals(Object other) {
            return this == other;
        }

        @Override
        public int getItemViewType() {
            return LAYOUT_RES;
        }

        public static class AdGameViewHolder extends FlexibleViewHolder {

            public static final int ID_IMAGE = R.id.imageView;
            public static final int ID_TITLE = R.id.textViewTitle;
            public static final int ID_DESC = R.id.textViewDesc;
            public static final int ID_ACTION = R.id.textViewAction;

            public static final int RES_DEFAULT_LARGE_IMAGE = R.drawable.bg_default_large;

            public ImageView imageView;
            public TextView titleView;
            public TextView descView;
            public TextView actionView;

            public AdGameViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, false);
                initViews();
            }

            private void initViews() {
                imageView = (ImageView) getContentView().findViewById(ID_IMAGE);
                titleView = (TextView) getContentView().findViewById(ID_TITLE);
                descView = (TextView) getContentView().findViewById(ID_DESC);
                actionView = (TextView) getContentView().findViewById(ID_ACTION);
            }

            /**
             * Loads the image through the request manager that GlideHelper returns for this
             * context. The placeholder shows until the load finishes or fails, and the image is
             * center-cropped into the view. Glide's into replaces any earlier request on the same
             * ImageView, so a recycled card does not receive the previous card's image. The title
             * and description are then set directly.
             */
            public void bindAd(String imageUrl, String title,String description) {
                GlideHelper.getRequestManagerForContext(imageView.getContext())
                        .load(imageUrl)
                        .placeholder(RES_DEFAULT_LARGE_IMAGE)
                        .centerCrop()
                        .apply(new RequestOptions())
                        .into(imageView);
                titleView.setText(title);
                descView.setText(description);
            }
        }
    }

    /**
     * Header for the service tiles section. Its layout is static, with no view lookups and no
     * binding.
     */
    public static class AdServiceHeaderItem
            extends SectionableItem<AdServiceHeaderItem.AdServiceHeaderViewHolder> {

        public static final int LAYOUT_RES = R.layout.item_test_result_section_header_ad_service;
        public static final int LAYOUT_RES_ALT
                = R.layout.item_test_result_section_header_ad_service;

        public AdServiceHeaderItem() {
            super();
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, AdServiceHeaderViewHolder holder,
                int position, List payloads) {
            holder.bindData();
        }

        @Override
        public AdServiceHeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new AdServiceHeaderViewHolder(view, adapter);
        }

        @Override
        public int getLayoutRes() {
            return LAYOUT_RES;
        }

        @Override
        public int getItemViewType() {
            return LAYOUT_RES;
        }

        public static class AdServiceHeaderViewHolder extends FlexibleViewHolder {

            public AdServiceHeaderViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, false);
                initViews();
            }

            private void initViews() {
            }

            public void bindData() {}
        }
    }

    /**
     * Half-width tile whose content comes entirely from its layout. bindViewHolder does nothing.
     * The label passed in is kept only for callers through getLabel.
     */
    public static class AdServiceHsbItem
            extends SectionableItem.SectionableViewHolder<AdServiceHsbItem.AdServiceHsbViewHolder> {

        public static final int LAYOUT_RES = R.layout.item_test_result_sectionable_ad_service_hsb;
        public static final int LAYOUT_RES_ALT = R.layout.item_test_result_sectionable_ad_service_hsb;

        public String label;

        public AdServiceHsbItem(AdServiceHeaderItem header, int sectionPosition, String title) {
            super(header, sectionPosition);
            this.label = title;
            setDraggable(false);
            setSwipeable(false);
            setHidden(false);
        }

        @Override
        public AdServiceHsbViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new AdServiceHsbViewHolder(view, adapter);
        }

        public String getLabel() {
            return label;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public int getSpanSize(int spanCount, int position) {
            // Half of the span count by integer division, so two of these tiles or image cards can
            // share one row of an even-span grid.
            return spanCount / 2;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, AdServiceHsbViewHolder holder,
                int position, List payloads) {
        }

        @Override
        public int getLayoutRes() {
            return LAYOUT_RES;
        }

        @Override
        public boolean equals(Object other) {
            return this == other;
        }

        @Override
        public int getItemViewType() {
            return LAYOUT_RES;
        }

        public static class AdServiceHsbViewHolder extends FlexibleViewHolder {

            public AdServiceHsbViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, false);
                initViews();
            }

            private void initViews() {
            }
        }
    }

    /**
     * Half-width tile, built like AdServiceHsbItem but with its own layout and view type. It
     * stores a label for callers and binds nothing.
     */
    public static class AdServiceSxxItem
            extends SectionableItem.SectionableViewHolder<AdServiceSxxItem.AdServiceSxxViewHolder> {

        public static final int LAYOUT_RES = R.layout.item_test_result_sectionable_ad_service_sxx;
        public static final int LAYOUT_RES_ALT = R.layout.item_test_result_sectionable_ad_service_sxx;

        public String label;

        public AdServiceSxxItem(AdServiceHeaderItem header, int sectionPosition, String title) {
            super(header, sectionPosition);
            this.label = title;
            setDraggable(false);
            setSwipeable(false);
            setHidden(false);
        }

        @Override
        public AdServiceSxxViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new AdServiceSxxViewHolder(view, adapter);
        }

        public String getLabel() {
            return label;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public int getSpanSize(int spanCount, int position) {
            return spanCount / 2;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, AdServiceSxxViewHolder holder,
                int position, List payloads) {
        }

        @Override
        public int getLayoutRes() {
            return LAYOUT_RES;
        }

        @Override
        public boolean equals(Object other) {
            return this == other;
        }

        @Override
        public int getItemViewType() {
            return LAYOUT_RES;
        }

        public static class AdServiceSxxViewHolder extends FlexibleViewHolder {

            public AdServiceSxxViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, false);
                initViews();
            }

            private void initViews() {
            }
        }
    }

    /**
     * Full-width tile with a static layout. Unlike the two half-width service tiles, it takes the
     * whole row. It stores a label for callers and binds nothing.
     */
    public static class AdServiceHsbLargeItem
            extends SectionableItem.SectionableViewHolder<AdServiceHsbLargeItem.AdServiceHsbLargeViewHolder> {

        public static final int LAYOUT_RES = R.layout.item_test_result_sectionable_ad_service_hsb_large;
        public static final int LAYOUT_RES_ALT = R.layout.item_test_result_sectionable_ad_service_hsb_large;

        public String label;

        public AdServiceHsbLargeItem(AdServiceHeaderItem header, int sectionPosition, String title) {
            super(header, sectionPosition);
            this.label = title;
            setDraggable(false);
            setSwipeable(false);
            setHidden(false);
        }

        @Override
        public AdServiceHsbLargeViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new AdServiceHsbLargeViewHolder(view, adapter);
        }

        public String getLabel() {
            return label;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public int getSpanSize(int spanCount, int position) {
            return spanCount;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, AdServiceHsbLargeViewHolder holder,
                int position, List payloads) {
        }

        @Override
        public int getLayoutRes() {
            return LAYOUT_RES;
        }

        @Override
        public boolean equals(Object other) {
            return this == other;
        }

        @Override
        public int getItemViewType() {
            return LAYOUT_RES;
        }

        public static class AdServiceHsbLargeViewHolder extends FlexibleViewHolder {

            public AdServiceHsbLargeViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, false);
                initViews();
            }

            private void initViews() {
            }
        }
    }

    /**
     * Header for the comments section. Its layout is static, with no view lookups and no binding.
     */
    public static class DeviceCommentHeaderItem
            extends SectionableItem<DeviceCommentHeaderItem.DeviceCommentHeaderViewHolder> {

        public static final int LAYOUT_RES = R.layout.item_test_result_section_header_device_comment;
        public static final int LAYOUT_RES_ALT
                = R.layout.item_test_result_section_header_device_comment;

        public DeviceCommentHeaderItem() {
            super();
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, DeviceCommentHeaderViewHolder holder,
                int position, List payloads) {
            holder.bindData();
        }

        @Override
        public DeviceCommentHeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new DeviceCommentHeaderViewHolder(view, adapter);
        }

        @Override
        public int getLayoutRes() {
            return LAYOUT_RES;
        }

        @Override
        public int getItemViewType() {
            return LAYOUT_RES;
        }

        public static class DeviceCommentHeaderViewHolder extends FlexibleViewHolder {

            public DeviceCommentHeaderViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, false);
                initViews();
            }

            private void initViews() {
            }

            public void bindData() {}
        }
    }

    /**
     * Full-width comment row showing an avatar loaded from a URL, a display name with a fallback,
     * an icon for the comment type, and the comment text.
     */
    public static class DeviceCommentItem
            extends SectionableItem.SectionableViewHolder<DeviceCommentItem.DeviceCommentViewHolder> {

        public static final int LAYOUT_RES = R.layout.item_test_result_sectionable_device_comment;
        public static final int LAYOUT_RES_ALT = R.layout.item_test_result_sectionable_device_comment;

        /**
         * Comment types matched by the holder: 1 shows the positive icon, 0 the neutral icon, -1
         * the negative icon. Any other value clears the icon.
         */
        public static final int TYPE_NEUTRAL = 0;
        public static final int TYPE_POSITIVE = 1;
        public static final int TYPE_NEGATIVE = -1;

        public String avatarUrl;
        public String name;
        /**
         * Shown in place of name when name is null or empty.
         */
        public String defaultName;
        public int commentType;
        public String comment;

        public DeviceCommentItem(DeviceCommentHeaderItem header, int sectionPosition,
                String avatarUrl, String name, String defaultName, int type, String comment) {
            super(header, sectionPosition);
            this.avatarUrl = avatarUrl;
            this.name = name;
            this.defaultName = defaultName;
            this.commentType = type;
            this.comment = comment;
            setDraggable(false);
            setSwipeable(false);
            setHidden(false);
        }

        @Override
        public DeviceCommentViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new DeviceCommentViewHolder(view, adapter);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, DeviceCommentViewHolder holder, int position,
                List payloads) {
            holder.bindComment(avatarUrl, name, defaultName, commentType, comment);
        }

        @Override
        public int getLayoutRes() {
            return LAYOUT_RES;
        }

        @Override
        public boolean equals(Object other) {
            return this == other;
        }

        @Override
        public int getItemViewType() {
            return LAYOUT_RES;
        }

        @Override
        public int getSpanSize(int spanCount, int position) {
            return spanCount;
        }

        public static class DeviceCommentViewHolder extends FlexibleViewHolder {

            public static final int ID_AVATAR = R.id.imageViewAvatar;
            public static final int ID_NAME = R.id.textViewName;
            public static final int ID_COMMENT_TYPE = R.id.imageViewCommentType;
            public static final int ID_COMMENT = R.id.textViewComment;

            public static final int RES_AVATAR_PLACEHOLDER = R.mipmap.ic_avatar_placeholder;
            public static final int RES_COMMENT_POSITIVE = R.mipmap.ic_comment_positive;
            public static final int RES_COMMENT_NEUTRAL = R.mipmap.ic_comment_neutral;
            public static final int RES_COMMENT_NEGATIVE = R.mipmap.ic_comment_negative;

            public ImageView avatarView;
            public TextView nameView;
            public ImageView commentTypeView;
            public TextView commentView;

            public DeviceCommentViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, false);
                initViews();
            }

            private void initViews() {
                avatarView = (ImageView) getContentView().findViewById(ID_AVATAR);
                nameView = (TextView) getContentView().findViewById(ID_NAME);
                commentTypeView = (ImageView) getContentView().findViewById(ID_COMMENT_TYPE);
                commentView = (TextView) getContentView().findViewById(ID_COMMENT);
            }

            /**
             * Binds all four views on every call, so nothing from a previously bound comment
             * survives recycling.
             */
            public void bindComment(String avatarUrl, String name, String defaultName,
                    int commentType, String comment) {
                // The avatar is loaded through GlideHelper's request manager for this context. It
                // shows a placeholder while loading and is center-cropped into the view.
                GlideHelper.getRequestManagerForContext(avatarView.getContext())
                        .load(avatarUrl)
                        .placeholder(RES_AVATAR_PLACEHOLDER)
                        .centerCrop()
                        .apply(new RequestOptions())
                        .into(avatarView);
                // TextUtils.isEmpty treats null and "" alike, so either one falls back to
                // defaultName.
                if (TextUtils.isEmpty(name)) {
                    nameView.setText(defaultName);
                } else {
                    nameView.setText(name);
                }
                // The final else clears the drawable, so an unknown type such as 2 does not keep
                // the icon left by an earlier binding.
                if (commentType == TYPE_POSITIVE) {
                    commentTypeView.setImageResource(RES_COMMENT_POSITIVE);
                } else if (commentType == TYPE_NEUTRAL) {
                    commentTypeView.setImageResource(RES_COMMENT_NEUTRAL);
                } else if (commentType == TYPE_NEGATIVE) {
                    commentTypeView.setImageResource(RES_COMMENT_NEGATIVE);
                } else {
                    commentTypeView.setImageDrawable(null);
                }
                commentView.setText(comment);
            }
        }
    }

    /**
     * Header for the device details section. Its layout is static, with no view lookups and no
     * binding.
     */
    public static class DeviceDetailsHeaderItem
            extends SectionableItem<DeviceDetailsHeaderItem.DeviceDetailsHeaderViewHolder> {

        public static final int LAYOUT_RES = R.layout.item_test_result_section_header_device_details;
        public static final int LAYOUT_RES_ALT = R.layout.item_test_result_section_header_device_details;

        public DeviceDetailsHeaderItem() {
            super();
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, DeviceDetailsHeaderViewHolder holder,
                int position, List payloads) {
            holder.bindData();
        }

        @Override
        public DeviceDetailsHeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new DeviceDetailsHeaderViewHolder(view, adapter);
        }

        @Override
        public int getLayoutRes() {
            return LAYOUT_RES;
        }

        @Override
        public int getItemViewType() {
            return LAYOUT_RES;
        }

        public static class DeviceDetailsHeaderViewHolder extends FlexibleViewHolder {

            public DeviceDetailsHeaderViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, false);
                initViews();
            }

            private void initViews() {
            }

            public void bindData() {}
        }
    }

    /**
     * Full-width row with up to four label and value pairs: screen size, front camera, rear camera
     * and battery capacity. Each pair is hidden when its value is empty.
     */
    public static class DeviceDetailsItem extends SectionableItem.SectionableViewHolder<
            DeviceDetailsItem.DeviceDetailsViewHolder> {

        public static final int LAYOUT_RES = R.layout.item_test_result_sectionable_device_details;
        public static final int LAYOUT_RES_ALT = R.layout.item_test_result_sectionable_device_details;

        public String screenSize;
        public String frontCamera;
        public String rearCamera;
        public String batteryCapacity;

        public DeviceDetailsItem(DeviceDetailsHeaderItem header,
                int sectionPosition,
                String screenSize,
                String frontCamera,
                String rearCamera,
                String batteryCapacity) {
            super(header, sectionPosition);
            this.screenSize = screenSize;
            this.frontCamera = frontCamera;
            this.rearCamera = rearCamera;
            this.batteryCapacity = batteryCapacity;
            setDraggable(false);
            setSwipeable(false);
            setHidden(false);
        }

        @Override
        public DeviceDetailsViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new DeviceDetailsViewHolder(view, adapter);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, DeviceDetailsViewHolder holder,
                int position, List payloads) {
            holder.bindDetails(screenSize, frontCamera, rearCamera, batteryCapacity);
        }

        @Override
        public int getLayoutRes() {
            return LAYOUT_RES;
        }

        @Override
        public boolean equals(Object other) {
            return this == other;
        }

        @Override
        public int getItemViewType() {
            return LAYOUT_RES;
        }

        @Override
        public int getSpanSize(int spanCount, int position) {
            return spanCount;
        }

        /**
         * Holds a ConstraintLayout Group for each pair together with that pair's value text, so
         * hiding the Group hides the label and value together.
         */
        public static class DeviceDetailsViewHolder extends FlexibleViewHolder {

            public static final int ID_GROUP_SCREEN_SIZE = R.id.groupScreenSize;
            public static final int ID_GROUP_FRONT_CAMERA = R.id.groupFrontCamera;
            public static final int ID_GROUP_REAR_CAMERA = R.id.groupRearCamera;
            public static final int ID_GROUP_BATTERY_CAPACITY = R.id.groupBatteryCapacity;

            public static final int ID_TEXT_SCREEN_SIZE = R.id.textViewScreenSizeValue;
            public static final int ID_TEXT_FRONT_CAMERA = R.id.textViewFrontCameraValue;
            public static final int ID_TEXT_REAR_CAMERA = R.id.textViewRearCameraValue;
            public static final int ID_TEXT_BATTERY_CAPACITY = R.id.textViewBatteryCapacityValue;

            public Group groupScreenSize;
            public Group groupFrontCamera;
            public Group groupRearCamera;
            public Group groupBatteryCapacity;
            public TextView textScreenSize;
            public TextView textFrontCamera;
            public TextView textRearCamera;
            public TextView textBatteryCapacity;

            public DeviceDetailsViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, false);
                initViews();
            }

            private void initViews() {
                groupScreenSize = (Group) getContentView().findViewById(ID_GROUP_SCREEN_SIZE);
                groupFrontCamera = (Group) getContentView().findViewById(ID_GROUP_FRONT_CAMERA);
                groupRearCamera = (Group) getContentView().findViewById(ID_GROUP_REAR_CAMERA);
                groupBatteryCapacity = (Group) getContentView()
                        .findViewById(ID_GROUP_BATTERY_CAPACITY);
                textScreenSize = (TextView) getContentView().findViewById(ID_TEXT_SCREEN_SIZE);
                textFrontCamera = (TextView) getContentView().findViewById(ID_TEXT_FRONT_CAMERA);
                textRearCamera = (TextView) getContentView().findViewById(ID_TEXT_REAR_CAMERA);
                textBatteryCapacity = (TextView) getContentView()
                        .findViewById(ID_TEXT_BATTERY_CAPACITY);
            }

            /**
             * Each of the four pairs is decided independently. For example, a null front camera
             * value with the other three filled hides only the front camera Group. Both branches
             * set visibility, because a recycled row may have hidden or shown a pair before.
             */
            public void bindDetails(String screenSize, String frontCamera, String rearCamera,
                    String batteryCapacity) {
                // A value that is null or "" hides the whole pair. Any other value is written
                // first and then shown.
                if (TextUtils.isEmpty(screenSize)) {
                    groupScreenSize.setVisibility(View.GONE);
                } else {
                    textScreenSize.setText(screenSize);
                    groupScreenSize.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(frontCamera)) {
                    groupFrontCamera.setVisibility(View.GONE);
                } else {
                    textFrontCamera.setText(frontCamera);
                    groupFrontCamera.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(rearCamera)) {
                    groupRearCamera.setVisibility(View.GONE);
                } else {
                    textRearCamera.setText(rearCamera);
                    groupRearCamera.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(batteryCapacity)) {
                    groupBatteryCapacity.setVisibility(View.GONE);
                } else {
                    textBatteryCapacity.setText(batteryCapacity);
                    groupBatteryCapacity.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Header for the depth test section. Its layout is static, with no view lookups and no
     * binding.
     */
    public static class DepthTestHeaderItem
            extends SectionableItem<DepthTestHeaderItem.DepthTestHeaderViewHolder> {

        public static final int LAYOUT_RES = R.layout.item_test_result_section_header_depth_test;
        public static final int LAYOUT_RES_ALT = R.layout.item_test_result_section_header_depth_test;

        public DepthTestHeaderItem() {
            super();
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, DepthTestHeaderViewHolder holder,
                int position, List payloads) {
            holder.bindData();
        }

        @Override
        public DepthTestHeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new DepthTestHeaderViewHolder(view, adapter);
        }

        @Override
        public int getLayoutRes() {
            return LAYOUT_RES;
        }

        @Override
        public int getItemViewType() {
            return LAYOUT_RES;
        }

        public static class DepthTestHeaderViewHolder extends FlexibleViewHolder {

            public DepthTestHeaderViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, false);
                initViews();
            }

            private void initViews() {
            }

            public void bindData() {}
        }
    }

    /**
     * Depth test tile with a static layout that takes a third of the row. Like the battery,
     * network speed and storage tiles, it binds nothing.
     */
    public static class StressItem
            extends SectionableItem.SectionableViewHolder<StressItem.StressViewHolder> {

        public static final int LAYOUT_RES = R.layout.item_test_result_sectionable_depth_test_stress;
        public static final int LAYOUT_RES_ALT = R.layout.item_test_result_sectionable_depth_test_stress;

        public StressItem(DepthTestHeaderItem header, int sectionPosition) {
            super(header, sectionPosition);
            setDraggable(false);
            setSwipeable(false);
            setHidden(false);
        }

        @Override
        public StressViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new StressViewHolder(view, adapter);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public int getSpanSize(int spanCount, int position) {
            // A third of the span count by integer division: with 6 spans each tile takes 2, so
            // three tiles share a row. With 3 spans each takes 1.
            return spanCount / 3;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, StressViewHolder holder, int position,
                List payloads) {
        }

        @Override
        public int getLayoutRes() {
            return LAYOUT_RES;
        }

        @Override
        public boolean equals(Object other) {
            return this == other;
        }

        @Override
        public int getItemViewType() {
            return LAYOUT_RES;
        }

        public static class StressViewHolder extends FlexibleViewHolder {

            public StressViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, false);
                initViews();
            }

            private void initViews() {
            }
        }
    }

    /**
     * Third-width depth test tile with its own layout; its holder binds nothing.
     */
    public static class BatteryItem
            extends SectionableItem.SectionableViewHolder<BatteryItem.BatteryViewHolder> {

        public static final int LAYOUT_RES = R.layout.item_test_result_sectionable_depth_test_battery;
        public static final int LAYOUT_RES_ALT = R.layout.item_test_result_sectionable_depth_test_battery;

        public BatteryItem(DepthTestHeaderItem header, int sectionPosition) {
            super(header, sectionPosition);
            setDraggable(false);
            setSwipeable(false);
            setHidden(false);
        }

        @Override
        public BatteryViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new BatteryViewHolder(view, adapter);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public int getSpanSize(int spanCount, int position) {
            return spanCount / 3;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, BatteryViewHolder holder, int position,
                List payloads) {
        }

        @Override
        public int getLayoutRes() {
            return LAYOUT_RES;
        }

        @Override
        public boolean equals(Object other) {
            return this == other;
        }

        @Override
        public int getItemViewType() {
            return LAYOUT_RES;
        }

        public static class BatteryViewHolder extends FlexibleViewHolder {

            public BatteryViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, false);
                initViews();
            }

            private void initViews() {
            }
        }
    }

    /**
     * Third-width depth test tile with its own layout; its holder binds nothing.
     */
    public static class NetworkSpeedItem
            extends SectionableItem.SectionableViewHolder<NetworkSpeedItem.NetworkSpeedViewHolder> {

        public static final int LAYOUT_RES = R.layout.item_test_result_sectionable_depth_test_network_speed;
        public static final int LAYOUT_RES_ALT = R.layout.item_test_result_sectionable_depth_test_network_speed;

        public NetworkSpeedItem(DepthTestHeaderItem header, int sectionPosition) {
            super(header, sectionPosition);
            setDraggable(false);
            setSwipeable(false);
            setHidden(false);
        }

        @Override
        public NetworkSpeedViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new NetworkSpeedViewHolder(view, adapter);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public int getSpanSize(int spanCount, int position) {
            return spanCount / 3;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, NetworkSpeedViewHolder holder,
                int position, List payloads) {
        }

        @Override
        public int getLayoutRes() {
            return LAYOUT_RES;
        }

        @Override
        public boolean equals(Object other) {
            return this == other;
        }

        @Override
        public int getItemViewType() {
            return LAYOUT_RES;
        }

        public static class NetworkSpeedViewHolder extends FlexibleViewHolder {

            public NetworkSpeedViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, false);
                initViews();
            }

            private void initViews() {
            }
        }
    }

    /**
     * Third-width depth test tile with its own layout; its holder binds nothing.
     */
    public static class StorageItem
            extends SectionableItem.SectionableViewHolder<StorageItem.StorageViewHolder> {

        public static final int LAYOUT_RES = R.layout.item_test_result_sectionable_depth_test_storage;
        public static final int LAYOUT_RES_ALT = R.layout.item_test_result_sectionable_depth_test_storage;

        public StorageItem(DepthTestHeaderItem header, int sectionPosition) {
            super(header, sectionPosition);
            setDraggable(false);
            setSwipeable(false);
            setHidden(false);
        }

        @Override
        public StorageViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new StorageViewHolder(view, adapter);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public int getSpanSize(int spanCount, int position) {
            return spanCount / 3;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, StorageViewHolder holder, int position,
                List payloads) {
        }

        @Override
        public int getLayoutRes() {
            return LAYOUT_RES;
        }

        @Override
        public boolean equals(Object other) {
            return this == other;
        }

        @Override
        public int getItemViewType() {
            return LAYOUT_RES;
        }

        public static class StorageViewHolder extends FlexibleViewHolder {

            public StorageViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, false);
                initViews();
            }

            private void initViews() {
            }
        }
    }

    /**
     * Header for the screen test section. Its layout is static, with no view lookups and no
     * binding.
     */
    public static class ScreenTestHeaderItem
            extends SectionableItem<ScreenTestHeaderItem.ScreenTestHeaderViewHolder> {

        public static final int LAYOUT_RES = R.layout.item_test_result_section_header_screen_test;
        public static final int LAYOUT_RES_ALT = R.layout.item_test_result_section_header_screen_test;

        public ScreenTestHeaderItem() {
            super();
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, ScreenTestHeaderViewHolder holder,
                int position, List payloads) {
            holder.bindData();
        }

        @Override
        public ScreenTestHeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new ScreenTestHeaderViewHolder(view, adapter);
        }

        @Override
        public int getLayoutRes() {
            return LAYOUT_RES;
        }

        @Override
        public int getItemViewType() {
            return LAYOUT_RES;
        }

        public static class ScreenTestHeaderViewHolder extends FlexibleViewHolder {

            public ScreenTestHeaderViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, false);
                initViews();
            }

            private void initViews() {
            }

            public void bindData() {}
        }
    }

    /**
     * Full-width screen test row whose content comes entirely from its layout. Its holder finds no
     * views and binding does nothing. The color, gray, multi-touch and pixel rows follow the same
     * pattern with their own layouts.
     */
    public static class ScreenTouchAreaItem extends
            SectionableItem.SectionableViewHolder<ScreenTouchAreaItem.ScreenTouchAreaViewHolder> {

        public static final int LAYOUT_RES = R.layout.item_test_result_sectionable_screen_test_touch_area;
        public static final int LAYOUT_RES_ALT = R.layout.item_test_result_sectionable_screen_test_touch_area;

        public ScreenTouchAreaItem(ScreenTestHeaderItem header, int sectionPosition) {
            super(header, sectionPosition);
            setDraggable(false);
            setSwipeable(false);
            setHidden(false);
        }

        @Override
        public ScreenTouchAreaViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new ScreenTouchAreaViewHolder(view, adapter);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public int getLayoutRes() {
            return LAYOUT_RES;
        }

        @Override
        public boolean equals(Object other) {
            return this == other;
        }

        @Override
        public int getItemViewType() {
            return LAYOUT_RES;
        }

        @Override
        public int getSpanSize(int spanCount, int position) {
            return spanCount;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, ScreenTouchAreaViewHolder holder,
                int position, List payloads) {
        }

        public static class ScreenTouchAreaViewHolder extends FlexibleViewHolder {

            public ScreenTouchAreaViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, false);
                initViews();
            }

            private void initViews() {
            }
        }
    }

    /**
     * Full-width screen test row with a static layout and no binding.
     */
    public static class ScreenColorItem extends
            SectionableItem.SectionableViewHolder<ScreenColorItem.ScreenColorViewHolder> {

        public static final int LAYOUT_RES = R.layout.item_test_result_sectionable_screen_test_color;
        public static final int LAYOUT_RES_ALT = R.layout.item_test_result_sectionable_screen_test_color;

        public ScreenColorItem(ScreenTestHeaderItem header, int sectionPosition) {
            super(header, sectionPosition);
            setDraggable(false);
            setSwipeable(false);
            setHidden(false);
        }

        @Override
        public ScreenColorViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new ScreenColorViewHolder(view, adapter);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public int getLayoutRes() {
            return LAYOUT_RES;
        }

        @Override
        public boolean equals(Object other) {
            return this == other;
        }

        @Override
        public int getItemViewType() {
            return LAYOUT_RES;
        }

        @Override
        public int getSpanSize(int spanCount, int position) {
            return spanCount;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, ScreenColorViewHolder holder,
                int position, List payloads) {
        }

        public static class ScreenColorViewHolder extends FlexibleViewHolder {

            public ScreenColorViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, false);
                initViews();
            }

            private void initViews() {
            }
        }
    }

    /**
     * Full-width screen test row with a static layout and no binding.
     */
    public static class ScreenGrayItem extends
            SectionableItem.SectionableViewHolder<ScreenGrayItem.ScreenGrayViewHolder> {

        public static final int LAYOUT_RES = R.layout.item_test_result_sectionable_screen_test_gray;
        public static final int LAYOUT_RES_ALT = R.layout.item_test_result_sectionable_screen_test_gray;

        public ScreenGrayItem(ScreenTestHeaderItem header, int sectionPosition) {
            super(header, sectionPosition);
            setDraggable(false);
            setSwipeable(false);
            setHidden(false);
        }

        @Override
        public ScreenGrayViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new ScreenGrayViewHolder(view, adapter);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public int getLayoutRes() {
            return LAYOUT_RES;
        }

        @Override
        public boolean equals(Object other) {
            return this == other;
        }

        @Override
        public int getItemViewType() {
            return LAYOUT_RES;
        }

        @Override
        public int getSpanSize(int spanCount, int position) {
            return spanCount;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, ScreenGrayViewHolder holder,
                int position, List payloads) {
        }

        public static class ScreenGrayViewHolder extends FlexibleViewHolder {

            public ScreenGrayViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, false);
                initViews();
            }

            private void initViews() {
            }
        }
    }

    /**
     * Full-width screen test row with a static layout and no binding.
     */
    public static class ScreenMultiTouchItem extends
            SectionableItem.SectionableViewHolder<ScreenMultiTouchItem.ScreenMultiTouchViewHolder> {

        public static final int LAYOUT_RES = R.layout.item_test_result_sectionable_screen_test_multi_touch;
        public static final int LAYOUT_RES_ALT = R.layout.item_test_result_sectionable_screen_test_multi_touch;

        public ScreenMultiTouchItem(ScreenTestHeaderItem header, int sectionPosition) {
            super(header, sectionPosition);
            setDraggable(false);
            setSwipeable(false);
            setHidden(false);
        }

        @Override
        public ScreenMultiTouchViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new ScreenMultiTouchViewHolder(view, adapter);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public int getLayoutRes() {
            return LAYOUT_RES;
        }

        @Override
        public boolean equals(Object other) {
            return this == other;
        }

        @Override
        public int getItemViewType() {
            return LAYOUT_RES;
        }

        @Override
        public int getSpanSize(int spanCount, int position) {
            return spanCount;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, ScreenMultiTouchViewHolder holder,
                int position, List payloads) {
        }

        public static class ScreenMultiTouchViewHolder extends FlexibleViewHolder {

            public ScreenMultiTouchViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, false);
                initViews();
            }

            private void initViews() {
            }
        }
    }

    /**
     * Full-width screen test row with a static layout and no binding.
     */
    public static class ScreenPixelItem extends
            SectionableItem.SectionableViewHolder<ScreenPixelItem.ScreenPixelViewHolder> {

        public static final int LAYOUT_RES = R.layout.item_test_result_sectionable_screen_test_pixel;
        public static final int LAYOUT_RES_ALT = R.layout.item_test_result_sectionable_screen_test_pixel;

        public ScreenPixelItem(ScreenTestHeaderItem header, int sectionPosition) {
            super(header, sectionPosition);
            setDraggable(false);
            setSwipeable(false);
            setHidden(false);
        }

        @Override
        public ScreenPixelViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new ScreenPixelViewHolder(view, adapter);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public int getLayoutRes() {
            return LAYOUT_RES;
        }

        @Override
        public boolean equals(Object other) {
            return this == other;
        }

        @Override
        public int getItemViewType() {
            return LAYOUT_RES;
        }

        @Override
        public int getSpanSize(int spanCount, int position) {
            return spanCount;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, ScreenPixelViewHolder holder,
                int position, List payloads) {
        }

        public static class ScreenPixelViewHolder extends FlexibleViewHolder {

            public ScreenPixelViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, false);
                initViews();
            }

            private void initViews() {
            }
        }
    }

    /**
     * Expandable score row whose children are SubItem rows, such as sub scores and extra info.
     * Tapping the row expands or collapses it. FlexibleAdapter then rebinds the row with an
     * expanded or collapsed payload, which only flips the arrow.
     */
    public static class SumScoreItem
            extends AbstractExpandableItem<SumScoreItem.SumScoreViewHolder, SumScoreItem.SubItem> {

        public static final int LAYOUT_RES = R.layout.item_test_result_sid_sum_score;
        public static final int LAYOUT_RES_ALT = R.layout.item_test_result_sid_sum_score;

        public int scoreType;
        public int rank;
        /**
         * A drawable resource id. 0 leaves the icon view as it was.
         */
        public int iconRes;
        public int score;
        /**
         * A non-negative value is shown as a comparison with other users. A negative value empties
         * that text.
         */
        public int percent;
        public boolean abnormal;

        public SumScoreItem(int scoreType, int rank, int iconRes, int score, int percent,
                boolean abnormal) {
            this.scoreType = scoreType;
            this.rank = rank;
            this.iconRes = iconRes;
            this.score = score;
            this.percent = percent;
            this.abnormal = abnormal;
            setDraggable(false);
            setSwipeable(false);
            setHidden(false);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, SumScoreViewHolder holder,
                int position, List payloads) {
            // A non-empty payload list means a partial update, so only the arrow changes. A null
            // or empty list triggers a full bind, which also picks the arrow from the current
            // expanded state.
            if (payloads != null && !payloads.isEmpty()) {
                holder.bindPayloads(payloads);
            } else {
                // The arrow appears only when the item has sub items. isExpanded chooses up for
                // expanded and down for collapsed.
                holder.bindScore(rank, iconRes, score, percent, abnormal, hasSubItems(),
                        isExpanded());
            }
        }

        @Override
        public SumScoreViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new SumScoreViewHolder(view, adapter);
        }

        @Override
        public int getLayoutRes() {
            return LAYOUT_RES;
        }

        @Override
        public boolean equals(Object other) {
            return this == other;
        }

        @Override
        public int getItemViewType() {
            return LAYOUT_RES;
        }

        @Override
        public int getSpanSize(int spanCount, int position) {
            return spanCount;
        }

        /**
         * Common base for rows under a SumScoreItem. It adds nothing to AbstractFlexibleItem beyond that
         * type bound.
         */
        public static abstract class SubItem<VH extends FlexibleViewHolder> extends AbstractFlexibleItem<VH> {}

        /**
         * Extends ExpandableViewHolder so that clicks on the row drive expand and collapse. Like
         * the total score holder, it captures the layout's default colours once and switches
         * between them and red on each bind.
         */
        public static class SumScoreViewHolder extends ExpandableViewHolder {

            public static final int ID_SCORE_ICON = R.id.imageViewScoreIcon;
            public static final int ID_SCORE = R.id.textViewScore;
            public static final int ID_PERCENT = R.id.textViewPercent;
            public static final int ID_ARROW = R.id.imageViewArrow;

            public static final int RES_EXCEED_PERCENT = R.string.exceed_other_users_by_percent;
            public static final int RES_ABNORMAL = R.string.this_score_is_abnormal;
            public static final int RES_ARROW_DOWN = R.mipmap.ic_arrow_down;
            public static final int RES_ARROW_UP = R.mipmap.ic_arrow_up;

            public static final int RED_COLOR = Color.parseColor("red");
            public static final int ABNORMAL_PERCENT_COLOR = RED_COLOR;

            public ImageView iconView;
            public TextView scoreView;
            public TextView percentView;
            public ImageView arrowView;
            public ColorStateList defaultScoreColor;
            public ColorStateList abnormalScoreColor;
            public ColorStateList defaultPercentColor;
            public ColorStateList abnormalPercentColor;

            public SumScoreViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, false);
                initViews();
            }

            private void initViews() {
                iconView = (ImageView) getContentView().findViewById(ID_SCORE_ICON);
                scoreView = (TextView) getContentView().findViewById(ID_SCORE);
                percentView = (TextView) getContentView().findViewById(ID_PERCENT);
                arrowView = (ImageView) getContentView().findViewById(ID_ARROW);
                // The defaults are read before any bind changes the colours, so an abnormal row
                // that gets recycled can return to the layout's colours.
                defaultScoreColor = scoreView.getTextColors();
                abnormalScoreColor = ColorStateList.valueOf(RED_COLOR);
                defaultPercentColor = percentView.getTextColors();
                abnormalPercentColor = ColorStateList.valueOf(ABNORMAL_PERCENT_COLOR);
            }

            /**
             * Unlike the total score row, this row never hides its percent line: it shows the
             * abnormal message, the comparison text, or empty text. The rank argument is accepted
             * but not displayed.
             */
            public void bindScore(int rank, int iconRes, int score, int percent, boolean abnormal,
                    boolean showArrow, boolean expanded) {
                if (iconRes != 0) {
                    iconView.setImageResource(iconRes);
                }
                scoreView.setText(String.valueOf(score));
                // Abnormal overrides percent: the score and message are red, and the message is
                // fetched with getString.
                if (abnormal) {
                    scoreView.setTextColor(abnormalScoreColor);
                    percentView.setTextColor(abnormalPercentColor);
                    percentView.setText(percentView.getContext().getString(RES_ABNORMAL));
                } else {
                    // Both colours are reset, because the holder may have last shown an abnormal
                    // score.
                    scoreView.setTextColor(defaultScoreColor);
                    percentView.setTextColor(defaultPercentColor);
                    if (percent >= 0) {
                        percentView.setText(
                                percentView.getContext().getString(RES_EXCEED_PERCENT, percent));
                    } else {
                        // A negative percent clears the text instead of hiding the view, so the
                        // row keeps its layout.
                        percentView.setText(null);
                    }
                }
                // INVISIBLE rather than GONE keeps the arrow's space, so rows with and without
                // children line up the same way.
                if (showArrow) {
                    arrowView.setImageResource(expanded ? RES_ARROW_UP : RES_ARROW_DOWN);
                    arrowView.setVisibility(View.VISIBLE);
                } else {
                    arrowView.setVisibility(View.INVISIBLE);
                }
            }

            // Partial rebind: only flip the arrow on expand or collapse
            public void bindPayloads(List payloads) {
                // Payloads are applied in list order, so if both EXPANDED and COLLAPSED are
                // present, the later one decides the arrow. Any other payload is ignored.
                for (Object payload : payloads) {
                    if (Payload.EXPANDED.equals(payload)) {
                        arrowView.setImageResource(RES_ARROW_UP);
                        continue;
                    }
                    if (Payload.COLLAPSED.equals(payload)) {
                        arrowView.setImageResource(RES_ARROW_DOWN);
                    }
                }
            }

            /**
             * A long press never collapses this row; collapse happens only through a click.
             */
            @Override
            public boolean isViewCollapsibleOnLongClick() {
                return false;
            }

            /**
             * A click on the row toggles its expansion.
             */
            @Override
            public boolean isViewExpandableOnClick() {
                return true;
            }
        }
    }

    /**
     * Child row of a SumScoreItem that shows a named sub score, or a failure label when the test
     * did not produce one. The decoration treats it as a sub row: no top gap right under its
     * parent, and a divider strip above it otherwise.
     */
    public static class SubScoreItem extends SumScoreItem.SubItem<SubScoreItem.SubScoreViewHolder> {

        public static final int LAYOUT_RES = R.layout.item_test_result_sub_score;
        public static final int LAYOUT_RES_ALT = R.layout.item_test_result_sub_score;

        public int id;
        public int nameRes;
        public int score;
        /**
         * Chooses between showing the score and a failure label; see bindScore for the mapping.
         */
        public TestFailHelper.ReasonTypes reasonType;
        public boolean abnormal;

        public SubScoreItem(int id, int nameRes, int score, TestFailHelper.ReasonTypes reasonType,
                boolean abnormal) {
            this.id = id;
            this.nameRes = nameRes;
            this.score = score;
            this.reasonType = reasonType;
            this.abnormal = abnormal;
            setDraggable(false);
            setSwipeable(false);
            setHidden(false);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, SubScoreViewHolder holder,
                int position, List payloads) {
            // Every bind sets the name, the score text and the colour, so a recycled holder never
            // keeps another row's text or colour.
            holder.bindScore(nameRes, score, reasonType, abnormal);
        }

        @Override
        public SubScoreViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new SubScoreViewHolder(view, adapter);
        }

        @Override
        public int getLayoutRes() {
            return LAYOUT_RES;
        }

        @Override
        public boolean equals(Object other) {
            return this == other;
        }

        @Override
        public int getItemViewType() {
            return LAYOUT_RES;
        }

        @Override
        public int getSpanSize(int spanCount, int position) {
            return spanCount;
        }

        public static class SubScoreViewHolder extends FlexibleViewHolder {

            public static final int ID_SCORE_NAME = R.id.textViewScoreName;
            public static final int ID_SCORE = R.id.textViewScore;

            public static final int RES_NOT_SUPPORTED = R.string.not_supported;
            public static final int RES_OUT_OF_MEMORY = R.string.out_of_memory;

            public static final int RED_COLOR = Color.parseColor("red");

            public TextView nameView;
            public TextView scoreView;
            public ColorStateList defaultScoreColor;
            public ColorStateList abnormalScoreColor;

            public SubScoreViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, false);
                initViews();
            }

            private void initViews() {
                nameView = (TextView) getContentView().findViewById(ID_SCORE_NAME);
                scoreView = (TextView) getContentView().findViewById(ID_SCORE);
                defaultScoreColor = scoreView.getTextColors();
                abnormalScoreColor = ColorStateList.valueOf(RED_COLOR);
            }

            /**
             * Normal shows the numeric score. NotSupport, Blacklist and ChromeBook show
             * not_supported. TotalMemory and AvailableMemory show out_of_memory. Any other type
             * shows not_supported. A null reasonType matches none of the named comparisons and
             * also shows not_supported.
             */
            public void bindScore(int nameRes, int score, TestFailHelper.ReasonTypes reasonType,
                    boolean abnormal) {
                nameView.setText(nameRes);
                if (TestFailHelper.ReasonTypes.Normal == reasonType) {
                    scoreView.setText(String.valueOf(score));
                } else if (TestFailHelper.ReasonTypes.NotSupport != reasonType
                        && TestFailHelper.ReasonTypes.Blacklist != reasonType
                        && TestFailHelper.ReasonTypes.ChromeBook != reasonType) {
                    if (TestFailHelper.ReasonTypes.TotalMemory != reasonType
                            && TestFailHelper.ReasonTypes.AvailableMemory != reasonType) {
                        scoreView.setText(RES_NOT_SUPPORTED);
                    } else {
                        scoreView.setText(RES_OUT_OF_MEMORY);
                    }
                } else {
                    scoreView.setText(RES_NOT_SUPPORTED);
                }
                // The colour follows abnormal alone, independent of reasonType, so a failure label
                // can also appear in red.
                if (abnormal) {
                    scoreView.setTextColor(abnormalScoreColor);
                } else {
                    scoreView.setTextColor(defaultScoreColor);
                }
            }
        }
    }

    /**
     * Child row of a SumScoreItem that shows an icon and several text parts joined into one line.
     * The row collapses completely when every part is empty.
     */
    public static class SubExtraInfoItem
            extends SumScoreItem.SubItem<SubExtraInfoItem.SubExtraInfoViewHolder> {

        public static final int LAYOUT_RES = R.layout.item_test_result_sub_extra_info;
        public static final int LAYOUT_RES_ALT = R.layout.item_test_result_sub_extra_info;

        public int id;
        public int iconRes;
        public String[] infos;

        public SubExtraInfoItem(int id, int iconRes, String... infos) {
            this.id = id;
            this.iconRes = iconRes;
            // The array passed in, or built from varargs, is kept as given. bindInfo skips null
            // and empty entries.
            this.infos = infos;
            setDraggable(false);
            setSwipeable(false);
            setHidden(false);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, SubExtraInfoViewHolder holder,
                int position, List payloads) {
            // Passes the icon and the parts to the holder, which rebuilds the joined text on every
            // bind.
            holder.bindInfo(iconRes, infos);
        }

        @Override
        public SubExtraInfoViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new SubExtraInfoViewHolder(view, adapter);
        }

        @Override
        public int getLayoutRes() {
            return LAYOUT_RES;
        }

        @Override
        public boolean equals(Object other) {
            return this == other;
        }

        @Override
        public int getItemViewType() {
            return LAYOUT_RES;
        }

        @Override
        public int getSpanSize(int spanCount, int position) {
            return spanCount;
        }

        public static class SubExtraInfoViewHolder extends FlexibleViewHolder {

            public static final int ID_INFO = R.id.textViewInfo;

            public TextView infoView;

            public SubExtraInfoViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, false);
                initViews();
            }

            private void initViews() {
                infoView = (TextView) getContentView().findViewById(ID_INFO);
            }

            // Joins the non-empty parts with " + " and hides the row when nothing is left
            public void bindInfo(int iconRes, String... infos) {
                // Places the icon at the start of the text at its intrinsic size. An iconRes of 0
                // removes any start drawable.
                infoView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
                // Only non-empty parts are joined, with " + " between neighbours. For example,
                // {"A", "", null, "B"} becomes "A + B", and a null array yields an empty builder.
                StringBuilder builder = new StringBuilder();
                if (infos != null) {
                    boolean appended = false;
                    for (String info : infos) {
                        if (!TextUtils.isEmpty(info)) {
                            if (appended) {
                                builder.append(" + ");
                            }
                            builder.append(info);
                            appended = true;
                        }
                    }
                }
                // With no text, the view is cleared and set to GONE. A later bind that has text
                // shows it again, so recycling restores the correct state.
                if (builder.length() > 0) {
                    infoView.setText(builder.toString());
                    infoView.setVisibility(View.VISIBLE);
                } else {
                    infoView.setText(null);
                    infoView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Full-width warning row with a static layout. Its holder's bindData and initViews do nothing,
     * so the row shows only its layout.
     */
    public static class NoInternetWarningItem
            extends AbstractFlexibleItem<NoInternetWarningItem.NoInternetWarningViewHolder> {

        public static final int LAYOUT_RES = R.layout.item_test_result_warning_no_internet;
        public static final int LAYOUT_RES_ALT = R.layout.item_test_result_warning_no_internet;

        public NoInternetWarningItem() {
            setDraggable(false);
            setSwipeable(false);
            setHidden(false);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, NoInternetWarningViewHolder holder,
                int position, List payloads) {
            holder.bindData();
        }

        @Override
        public NoInternetWarningViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new NoInternetWarningViewHolder(view, adapter);
        }

        @Override
        public int getLayoutRes() {
            return LAYOUT_RES;
        }

        @Override
        public boolean equals(Object other) {
            return this == other;
        }

        @Override
        public int getItemViewType() {
            return LAYOUT_RES;
        }

        @Override
        public int getSpanSize(int spanCount, int position) {
            return spanCount;
        }

        public static class NoInternetWarningViewHolder extends FlexibleViewHolder {

            public NoInternetWarningViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, false);
                initViews();
            }

            private void bindData() {}

            private void initViews() {}
        }
    }

    /**
     * Full-width warning row that states a storage ratio as a whole percentage.
     */
    public static class LowStorageWarningItem
            extends AbstractFlexibleItem<LowStorageWarningItem.LowStorageWarningViewHolder> {

        public static final int LAYOUT_RES = R.layout.item_test_result_warning_low_storage;
        public static final int LAYOUT_RES_ALT = R.layout.item_test_result_warning_low_storage;

        /**
         * A ratio that bindStorage multiplies by 100 before display.
         */
        public double storageRatio;

        public LowStorageWarningItem(double storageRatio) {
            this.storageRatio = storageRatio;
            setDraggable(false);
            setSwipeable(false);
            setHidden(false);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, LowStorageWarningViewHolder holder,
                int position, List payloads) {
            // The enclosing item can call this private holder method because Java gives nested
            // classes access to each other's private members.
            holder.bindStorage(storageRatio);
        }

        @Override
        public LowStorageWarningViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new LowStorageWarningViewHolder(view, adapter);
        }

        @Override
        public int getLayoutRes() {
            return LAYOUT_RES;
        }

        @Override
        public boolean equals(Object other) {
            return this == other;
        }

        @Override
        public int getItemViewType() {
            return LAYOUT_RES;
        }

        @Override
        public int getSpanSize(int spanCount, int position) {
            return spanCount;
        }

        public static class LowStorageWarningViewHolder extends FlexibleViewHolder {

            public static final int ID_TITLE = R.id.textViewTitle;
            public static final int RES_CURRENT_STORAGE = R.string.current_storage_is;

            public TextView titleView;

            public LowStorageWarningViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, false);
                initViews();
            }

            /**
             * Multiplies by 100 and casts to int, which truncates: 0.157 becomes 15 and 0.999
             * becomes 99. The number is passed as the argument of the current_storage_is string.
             */
            private void bindStorage(double storageRatio) {
                titleView.setText(titleView.getContext()
                        .getString(RES_CURRENT_STORAGE, (int) (storageRatio * 100.0)));
            }

            private void initViews() {
                titleView = (TextView) getContentView().findViewById(ID_TITLE);
            }
        }
    }

    /**
     * Full-width warning row with a static layout. onDraw checks its layout id and never draws a
     * divider for it.
     */
    public static class RootWarningItem extends AbstractFlexibleItem<RootWarningItem.RootWarningViewHolder> {

        public static final int LAYOUT_RES = R.layout.item_test_result_warning_root;
        public static final int LAYOUT_RES_ALT = R.layout.item_test_result_warning_root;

        public RootWarningItem() {
            setDraggable(false);
            setSwipeable(false);
            setHidden(false);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public RootWarningViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new RootWarningViewHolder(view, adapter);
        }

        @Override
        public int getLayoutRes() {
            return LAYOUT_RES;
        }

        @Override
        public boolean equals(Object other) {
            return this == other;
        }

        @Override
        public int getItemViewType() {
            return LAYOUT_RES;
        }

        @Override
        public int getSpanSize(int spanCount, int position) {
            return spanCount;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, RootWarningViewHolder holder,
                int position, List payloads) {
        }

        public static class RootWarningViewHolder extends FlexibleViewHolder {

            public RootWarningViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter, false);
                initViews();
            }

            private void initViews() {}
        }
    }

    /**
     * Adds spacing around rows of an FlexibleAdapter. It also draws a divider strip above sub
     * score and extra info rows, except the first one under a sum score row. All decisions are
     * keyed on view types that equal layout ids.
     */
    public static class SectionDividerDecoration extends RecyclerView.ItemDecoration {

        /**
         * Base gap in dp. At a density of 3 this becomes 30 px, which is used as dividerSize for
         * all left, right, top and bottom offsets.
         */
        public static final float DIVIDER_DP = 10.0f;
        public static final int DIVIDER_RES = R.drawable.shape_recycler_view_divider_1;
        /**
         * The divider strip painted above sub rows. Its intrinsic height is also the top offset
         * that getItemOffsets reserves for those rows, so the gap and the painted strip match.
         */
        public Drawable divider;
        public int dividerSize;

        /**
         * Converts the dp size once, from the context's display metrics, when the decoration is
         * created, and loads the divider drawable.
         */
        public SectionDividerDecoration(Context context) {
            dividerSize = dpToPixelsRounded(DIVIDER_DP, context.getResources().getDisplayMetrics());
            divider = ContextCompat.getDrawable(context, DIVIDER_RES);
        }

        /**
         * Uses TypedValue's standard dp conversion: the dp value times the display density. For
         * example, 10 dp at a density of 2.625 gives 26.25 px.
         */
        public static float dpToPixels(float dp, @NonNull DisplayMetrics displayMetrics) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        }

        /**
         * Rounds half up to whole pixels: 26.25 becomes 26 and 26.5 becomes 27.
         */
        public static int dpToPixelsRounded(float dp, @NonNull DisplayMetrics displayMetrics) {
            return Math.round(dpToPixels(dp, displayMetrics));
        }

        /**
         * Adds span sizes backwards from position down to index 0 and returns false as soon as the
         * total exceeds spanCount. So it returns true only when every item from the start of the
         * list through position fits within one row's span count. With 6 spans and half-width
         * items, positions 0 and 1 give true and position 2 gives false. Null items add nothing.
         */
        public static boolean isFirstInRow(FlexibleAdapter adapter, int spanCount, int position) {
            int spanPosSum = 0;
            IFlexible item;
            for (int i = position; i >= 0; i--) {
                item = adapter.getItem(i);
                if (item != null) {
                    spanPosSum += item.getSpanSize(spanCount, i);
                }
                if (spanPosSum > spanCount) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Adds span sizes forwards from position to the end of the adapter. It returns true only
         * when everything from position to the last item fits within spanCount. With 6 spans and
         * full-width items, only the last item qualifies; with half-width items, the last two do.
         */
        public static boolean isLastInRow(FlexibleAdapter adapter, int spanCount, int position) {
            int spanPosSum = 0;
            for (int i = position; i < adapter.getItemCount(); i++) {
                IFlexible item = adapter.getItem(i);
                if (item != null) {
                    spanPosSum += item.getSpanSize(spanCount, i);
                }
                if (spanPosSum > spanCount) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Offsets are computed only for an FlexibleAdapter; any other adapter leaves outRect
         * untouched. The offsets are read back in onDraw, where the top gap of sub rows holds the
         * divider.
         */
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Only a FlexibleAdapter is handled. For any other adapter, outRect is left as
            // RecyclerView passed it, without offsets.
            if (!(parent.getAdapter() instanceof FlexibleAdapter)) {
                return;
            }
            FlexibleAdapter adapter = (FlexibleAdapter) parent.getAdapter();
            int childCount = adapter.getItemCount();
            final int itemId = (int) parent.getChildItemId(view);
            final int position = parent.getChildAdapterPosition(view);
            final int layoutPosition = parent.getChildLayoutPosition(view);
            final int viewType = parent.getChildViewHolder(view).getItemViewType();

            int l = 0, t = 0, r = 0, b = 0;
            int spanCount = 1;
            int column = 0;
            int columnSpanSize = 1;
            // In a grid, the column and span size come from the child's layout params. This is how
            // half-width and third-width tiles get their share of the gaps.
            if (parent.getLayoutManager() instanceof GridLayoutManager) {
                GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
                GridLayoutManager.LayoutParams lp
                        = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                int orientation = layoutManager.getOrientation();
                spanCount = layoutManager.getSpanCount();
                column = lp.getSpanIndex();
                columnSpanSize = lp.getSpanSize();
            } else if (parent.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
                RecyclerView.LayoutParams lp
                        = (RecyclerView.LayoutParams) view.getLayoutParams();
                int orientation = layoutManager.getOrientation();
            } else if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager layoutManager
                        = (StaggeredGridLayoutManager) parent
                        .getLayoutManager();
                StaggeredGridLayoutManager.LayoutParams lp
                        = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                int orientation = layoutManager.getOrientation();
                spanCount = layoutManager.getSpanCount();
                column = lp.getSpanIndex();
                columnSpanSize = lp.isFullSpan() ? spanCount : 1;
            }
            // These formulas make the gaps between neighbouring cells add up to dividerSize, while
            // the outer edges get a full dividerSize. With 2 spans and 30 px, the left cell gets l
            // 30 and r 15, and the right cell gets l 15 and r 30.
            l = (spanCount - column) * dividerSize / spanCount;
            r = (column + columnSpanSize) * dividerSize / spanCount;
            t = dividerSize;
            // isLastInRow returns true only for the trailing items that fit in one row at the end
            // of the list, so only those items get a bottom gap. Every other row gets 0 and relies
            // on the next row's top gap.
            if (isLastInRow(adapter, spanCount, position)) {
                b = dividerSize;
            } else {
                b = 0;
            }

            // The total score row has no left, top or right gap; sub rows right below
            // their sum score row get no top gap, other sub rows leave room for the divider.
            if (R.layout.item_test_result_total_score == viewType) {
                // The total score row keeps only its bottom gap.
                l = 0;
                t = 0;
                r = 0;
            } else if (R.layout.item_test_result_sub_extra_info == viewType
                            || R.layout.item_test_result_sub_score == viewType) {
                // Checks the row just before this one in the adapter. A sub row directly under its
                // sum score row needs no top gap. Any later sub row reserves exactly the divider's
                // height, which onDraw fills.
                if (R.layout.item_test_result_sid_sum_score
                        == adapter.getItemViewType(position -1)) {
                    t = 0;
                } else {
                    t = divider.getIntrinsicHeight();
                }
            }

            // Writes the final offsets to outRect. RecyclerView adds them around the child, and
            // onDraw later reads the child's bounds including these offsets.
            outRect.set(l, t, r, b);
        }

        @Override
        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent,
                @NonNull RecyclerView.State state) {
            // Nothing is drawn until the list has both a layout manager and an adapter.
            if (parent.getLayoutManager() == null || parent.getAdapter() == null) {
                return;
            }
            // Saves the canvas so that the clip applied below is undone by restore once all
            // dividers are drawn.
            c.save();

            final int left;
            final int right;
            // When the list clips to its padding, dividers are limited to the padded area and span
            // only between the horizontal paddings. Otherwise they span the full width.
            if (parent.getClipToPadding()) {
                left = parent.getPaddingLeft();
                int paddingTop = parent.getPaddingTop();
                right = parent.getWidth() - parent.getPaddingRight();
                c.clipRect(left, paddingTop, right,
                        parent.getHeight() - parent.getPaddingBottom());
            } else {
                right = parent.getWidth();
                parent.getHeight();
                left = 0;
            }

            // Walks only the children currently attached, so dividers are drawn only for visible
            // rows.
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                final int itemId = (int) parent.getChildItemId(child);
                final int position = parent.getChildAdapterPosition(child);
                final int layoutPosition = parent.getChildLayoutPosition(child);
                final int viewType = parent.getChildViewHolder(child).getItemViewType();
                // Rows that never get a divider are skipped first. The check that follows skips
                // everything else that is not a sub row.
                if (R.layout.item_test_result_total_score == viewType
                        || R.layout.item_test_result_warning_root == viewType
                        || R.layout.item_test_result_sid_sum_score == viewType) {
                    continue;
                }
                // Only sub rows get a divider, except the first one below its sum score row
                if (R.layout.item_test_result_sub_extra_info != viewType
                        && R.layout.item_test_result_sub_score != viewType) {
                    continue;
                }
                // Uses the same neighbour rule as getItemOffsets, so a strip is painted only where
                // a top gap of the divider's height was reserved.
                final int parentViewType = parent.getAdapter().getItemViewType(position - 1);
                if (R.layout.item_test_result_sid_sum_score == parentViewType) {
                    continue;
                }
                Rect bounds = new Rect();
                // The decorated bounds include the offsets from getItemOffsets, so bounds.top is
                // the top of the reserved gap. Adding translationY keeps the strip attached to the
                // row while it animates.
                parent.getDecoratedBoundsWithMargins(child, bounds);
                final int top = bounds.top + Math.round(child.getTranslationY());
                final int bottom = top + divider.getIntrinsicHeight();
                // The strip runs from left to right across the list, and its height equals the
                // divider's intrinsic height.
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            // Restores the canvas to the state saved before clipping, so later drawing is not
            // limited to the padded area.
            c.restore();
        }
    }
}
