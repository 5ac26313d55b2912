package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;

/**
 * Small stand-in for the chart library, written for this app: the entries of one line and how it
 * is drawn.
 */
public interface ILineDataSet {

    void clear();

    void addEntry(Entry e);

    /** Inserts e after every entry whose x is not larger than its own. */
    void addEntryOrdered(Entry e);

    int getEntryCount();

    Entry getEntryForIndex(int index);

    String getLabel();

    int getColor();

    float getLineWidth();

    DashPathEffect getDashPathEffect();

    LineDataSet.Mode getMode();

    boolean isDrawFilledEnabled();

    int getFillColor();

    Drawable getFillDrawable();

    boolean isDrawCirclesEnabled();

    /**
     * One colour for all circles; MPAndroidChart's getCircleColor takes an index into a list of
     * colours.
     */
    int getCircleColor();

    float getCircleRadius();

    boolean isDrawCircleHoleEnabled();

    float getCircleHoleRadius();

    boolean isDrawValuesEnabled();

    IValueFormatter getValueFormatter();

    int getValueTextColor();

    float getValueTextSize();
}
