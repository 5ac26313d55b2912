/*
 * Here the chart takes no gestures: the touch, tap, drag and scale setters do nothing, while in
 * MPAndroidChart they switch those interactions on or off.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Small stand-in for the chart library, written for this app: a chart view with an x axis, a left
 * and a right y axis and a legend around a content area in which its renderer draws the data.
 * Each draw takes the axis ranges from the settings and the data's bounds, and the offsets from the
 * space the axis labels and the legend need, unless fixed offsets were given. Sets are plotted
 * against the left axis. The chart takes no touch input.
 */
public abstract class BarLineChartBase<T extends LineData> extends View {

    protected T mData;
    protected LineChartRenderer mRenderer;
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;
    private XAxis mXAxis;
    private YAxis mAxisLeft;
    private YAxis mAxisRight;
    private Legend mLegend;
    private Description mDescription;
    private float mExtraLeftOffset;
    private float mExtraRightOffset;
    private float mExtraBottomOffset;
    private float[] mFixedOffsets;
    private int mMaxVisibleCount = 100;

    public BarLineChartBase(Context context) {
        super(context);
        init();
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        Utils.init(getContext());
        mAnimator = new ChartAnimator();
        mViewPortHandler = new ViewPortHandler();
        mXAxis = new XAxis();
        mAxisLeft = new YAxis(false);
        mAxisRight = new YAxis(true);
        mLegend = new Legend();
        mDescription = new Description();
    }

    public void setData(T data) {
        mData = data;
        notifyDataSetChanged();
    }

    public T getData() {
        return mData;
    }

    /** Has the data recompute its bounds; axes and offsets follow on the next draw. */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
    }

    public void setRenderer(LineChartRenderer renderer) {
        mRenderer = renderer;
    }

    public ChartAnimator getAnimator() {
        return mAnimator;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setDescription(Description description) {
        mDescription = description;
    }

    /** Fixed offsets of the content from the view's edges, in pixels. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mFixedOffsets = new float[]{left, top, right, bottom};
    }

    public void setExtraLeftOffset(float offset) {
        mExtraLeftOffset = Utils.convertDpToPixel(offset);
    }

    public void setExtraRightOffset(float offset) {
        mExtraRightOffset = Utils.convertDpToPixel(offset);
    }

    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = Utils.convertDpToPixel(offset);
    }

    /** Value texts are drawn only while the data holds fewer entries than this. */
    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
    }

    // Without touch input there is nothing to highlight, scale or drag.

    public void setTouchEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without data nothing is drawn here, unlike MPAndroidChart, whose chart draws its no-data
        // text.
        if (mData == null) {
            return;
        }
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
        float[] o = mFixedOffsets;
        if (o == null) {
            // Each side here gets 5 dp plus what it needs; MPAndroidChart instead takes the larger
            // of what a side needs and a minimum offset of 15 dp.
            float min = Utils.convertDpToPixel(5f);
            boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
            float xLabels = mXAxis.requiredHeight();
            o = new float[]{min + mExtraLeftOffset + mAxisLeft.requiredWidth(), min + (top ? xLabels : 0f),
                    min + mExtraRightOffset + mAxisRight.requiredWidth(),
                    min + mExtraBottomOffset + (top ? 0f : xLabels) + mLegend.requiredHeight(mData)};
        }
        mViewPortHandler.setDimens(getWidth(), getHeight(), o[0], o[1], o[2], o[3]);
        mViewPortHandler.setRange(mXAxis.getAxisMinimum(), mXAxis.getAxisMaximum(),
                mAxisLeft.getAxisMinimum(), mAxisLeft.getAxisMaximum());

        mXAxis.renderGrid(canvas, mViewPortHandler);
        mAxisLeft.renderGrid(canvas, mViewPortHandler);
        mAxisRight.renderGrid(canvas, mViewPortHandler);
        mAxisLeft.renderLimitLines(canvas, mViewPortHandler, true);
        if (mRenderer != null) {
            mRenderer.drawData(canvas);
        }
        mAxisLeft.renderLimitLines(canvas, mViewPortHandler, false);
        mXAxis.renderAxis(canvas, mViewPortHandler);
        mAxisLeft.renderAxis(canvas, mViewPortHandler);
        mAxisRight.renderAxis(canvas, mViewPortHandler);
        if (mRenderer != null && mData.getEntryCount() < mMaxVisibleCount) {
            mRenderer.drawValues(canvas);
        }
        // No description is drawn here, while MPAndroidChart draws an enabled description's text
        // at the bottom right.
        mLegend.render(canvas, mData, mViewPortHandler);
    }
}
