package com.github.mikephil.charting.data;

import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Small stand-in for the chart library, written for this app: a list of entries with the style
 * its line, fill, circles and value texts are drawn in. Sizes are given in dp.
 */
public class LineDataSet implements ILineDataSet {

    /** LINEAR joins points with straight lines, HORIZONTAL_BEZIER with curves level at each point. */
    public enum Mode {
        /**
         * MPAndroidChart also has the STEPPED and CUBIC_BEZIER modes, which this stub lacks.
         */
        LINEAR,
        HORIZONTAL_BEZIER
    }

    private final List<Entry> mValues;
    private final String mLabel;
    private Mode mMode = Mode.LINEAR;
    /**
     * These defaults differ from MPAndroidChart, whose colours start as rgb(140, 234, 255), with a
     * 2.5 dp line and 8 dp circles that have 4 dp holes.
     */
    private int mColor = 0xff2196f3;
    private float mLineWidth = Utils.convertDpToPixel(1f);
    private DashPathEffect mDash;
    private boolean mDrawFilled;
    private int mFillColor = 0xff2196f3;
    private Drawable mFillDrawable;
    private boolean mDrawCircles = true;
    private int mCircleColor = 0xff2196f3;
    private float mCircleRadius = Utils.convertDpToPixel(4f);
    private boolean mDrawCircleHole = true;
    private float mCircleHoleRadius = Utils.convertDpToPixel(2f);
    private boolean mDrawValues = true;
    private IValueFormatter mValueFormatter;
    private int mValueTextColor = 0xff000000;
    private float mValueTextSize = Utils.convertDpToPixel(9f);

    /** A null list starts the set empty. */
    public LineDataSet(List<Entry> values, String label) {
        mValues = values == null ? new ArrayList<Entry>() : values;
        mLabel = label;
    }

    public List<Entry> getValues() {
        return mValues;
    }

    @Override
    public void clear() {
        mValues.clear();
    }

    @Override
    public void addEntry(Entry e) {
        mValues.add(e);
    }

    @Override
    public void addEntryOrdered(Entry e) {
        int i = mValues.size();
        while (i > 0 && mValues.get(i - 1).getX() > e.getX()) {
            i--;
        }
        mValues.add(i, e);
    }

    @Override
    public int getEntryCount() {
        return mValues.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return mValues.get(index);
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    @Override
    public Mode getMode() {
        return mMode;
    }

    public void setColor(int color) {
        mColor = color;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    public void setLineWidth(float width) {
        // No clamp here; MPAndroidChart limits the width to between 0 and 10 dp before converting
        // it.
        mLineWidth = Utils.convertDpToPixel(width);
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    /** The line is drawn in dashes of lineLength with gaps of spaceLength, in pixels. */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        mDash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    @Override
    public DashPathEffect getDashPathEffect() {
        return mDash;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    @Override
    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    public void setFillColor(int color) {
        mFillColor = color;
        mFillDrawable = null;
    }

    @Override
    public int getFillColor() {
        return mFillColor;
    }

    /** Fills the area under the line with the drawable instead of the fill colour. */
    public void setFillDrawable(Drawable drawable) {
        mFillDrawable = drawable;
    }

    @Override
    public Drawable getFillDrawable() {
        return mFillDrawable;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    @Override
    public int getCircleColor() {
        return mCircleColor;
    }

    public void setCircleRadius(float radius) {
        // Any value is taken here and in setCircleHoleRadius; the library rejects a radius below 1
        // dp or a hole below 0.5 dp and logs an error.
        mCircleRadius = Utils.convertDpToPixel(radius);
    }

    /** The older name of setCircleRadius. */
    public void setCircleSize(float size) {
        setCircleRadius(size);
    }

    @Override
    public float getCircleRadius() {
        return mCircleRadius;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    @Override
    public boolean isDrawCircleHoleEnabled() {
        return mDrawCircleHole;
    }

    public void setCircleHoleRadius(float radius) {
        mCircleHoleRadius = Utils.convertDpToPixel(radius);
    }

    @Override
    public float getCircleHoleRadius() {
        return mCircleHoleRadius;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    /** Null leaves the values to the chart's one-decimal format. */
    public void setValueFormatter(IValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    @Override
    public IValueFormatter getValueFormatter() {
        // May return null here; MPAndroidChart's getter returns its default formatter when none is
        // set.
        return mValueFormatter;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    @Override
    public int getValueTextColor() {
        return mValueTextColor;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = Utils.convertDpToPixel(size);
    }

    @Override
    public float getValueTextSize() {
        return mValueTextSize;
    }

    // The chart takes no touch input and entries carry no icons, so highlight and icon settings
    // have nothing to change.

    public void setHighlightEnabled(boolean enabled) {
    }

    public void setDrawHighlightIndicators(boolean enabled) {
    }

    public void setHighLightColor(int color) {
    }

    public void setDrawIcons(boolean enabled) {
    }
}
