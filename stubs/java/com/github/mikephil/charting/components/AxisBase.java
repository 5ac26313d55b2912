package com.github.mikephil.charting.components;

import android.graphics.Paint;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.Utils;

import java.text.DecimalFormat;

/**
 * Small stand-in for the chart library, written for this app: an axis's range, the values its
 * labels and grid lines sit on, and how line, grid and labels look. Widths are in dp.
 */
public abstract class AxisBase extends ComponentBase {

    protected final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected boolean mDrawAxisLine = true;
    protected boolean mDrawGridLines = true;
    protected boolean mDrawLabels = true;
    /** Label values of the last calculate. */
    protected float[] mEntries = new float[0];
    /**
     * With no formatter set, labels here use at most two decimals and no grouping. A step of 0.5
     * gives 3 here but 3.0 in MPAndroidChart, and 1000 gives 1000 here but 1,000 there.
     */
    private final DecimalFormat mDefaultFormat = new DecimalFormat("#.##");
    private IAxisValueFormatter mFormatter;
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private boolean mGranularityEnabled;
    private float mGranularity = 1f;
    private boolean mCustomMin;
    private boolean mCustomMax;
    private float mMinimum;
    private float mMaximum;
    private float mAxisMinimum;
    private float mAxisMaximum;

    protected AxisBase() {
        mAxisPaint.setColor(0xff808080);
        mAxisPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        mGridPaint.setColor(0xffc0c0c0);
        mGridPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public void setAxisLineColor(int color) {
        mAxisPaint.setColor(color);
    }

    public void setAxisLineWidth(float width) {
        mAxisPaint.setStrokeWidth(Utils.convertDpToPixel(width));
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setGridColor(int color) {
        mGridPaint.setColor(color);
    }

    public void setGridLineWidth(float width) {
        mGridPaint.setStrokeWidth(Utils.convertDpToPixel(width));
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mFormatter = formatter;
    }

    public void setLabelCount(int count) {
        setLabelCount(count, false);
    }

    /** force puts exactly count labels at even steps from the minimum to the maximum. */
    public void setLabelCount(int count, boolean force) {
        // Counts are kept as given here, and below 1 no labels are placed; MPAndroidChart clamps
        // them to 2..25.
        mLabelCount = count;
        mForceLabels = force;
    }

    public void setGranularityEnabled(boolean enabled) {
        mGranularityEnabled = enabled;
    }

    /** Smallest step between labels while granularity is enabled. */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public void setAxisMinimum(float min) {
        mCustomMin = true;
        mMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomMax = true;
        mMaximum = max;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    /**
     * Takes the set bounds, or else the data's widened by the axis's spacing, and places the labels.
     * An empty range is widened to one unit on each side.
     */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomMin ? mMinimum : dataMin;
        float max = mCustomMax ? mMaximum : dataMax;
        float range = max - min;
        if (!mCustomMin) {
            min -= spaceBelow(range);
        }
        if (!mCustomMax) {
            max += spaceAbove(range);
        }
        // An empty range is widened after the spacing here, so y data of 5..5 gives 4..6.
        // MPAndroidChart's YAxis widens before its percent spacing and gives 3.8..6.2.
        if (!(max > min)) {
            float middle = min;
            min = middle - 1f;
            max = middle + 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
        computeEntries();
    }

    protected float spaceBelow(float range) {
        return 0f;
    }

    protected float spaceAbove(float range) {
        return 0f;
    }

    /**
     * Without force, the step is the range over the label count rounded to one significant digit
     * (above 5 it becomes the next power of ten), and labels fall on its multiples: 0..105 with 10
     * labels gives 0, 10, ..., 100.
     */
    private void computeEntries() {
        double min = mAxisMinimum;
        double max = mAxisMaximum;
        if (mLabelCount < 1) {
            mEntries = new float[0];
        } else if (mForceLabels) {
            mEntries = new float[mLabelCount];
            double step = mLabelCount > 1 ? (max - min) / (mLabelCount - 1) : 0;
            for (int i = 0; i < mLabelCount; i++) {
                mEntries[i] = (float) (min + i * step);
            }
        } else {
            double raw = (max - min) / mLabelCount;
            double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
            double digit = Math.round(raw / magnitude);
            double step = digit > 5 ? 10 * magnitude : digit * magnitude;
            if (mGranularityEnabled && step < mGranularity) {
                step = mGranularity;
            }
            double first = Math.ceil(min / step) * step;
            int count = (int) Math.floor((max - first) / step + 1e-6) + 1;
            mEntries = new float[Math.max(count, 0)];
            for (int i = 0; i < mEntries.length; i++) {
                mEntries[i] = (float) (first + i * step);
            }
        }
    }

    protected String label(float value) {
        return mFormatter != null ? mFormatter.getFormattedValue(value, this) : mDefaultFormat.format(value);
    }

    /** Width of the widest label. */
    protected float widestLabel() {
        float widest = 0f;
        for (float value : mEntries) {
            widest = Math.max(widest, mTextPaint.measureText(label(value)));
        }
        return widest;
    }
}
