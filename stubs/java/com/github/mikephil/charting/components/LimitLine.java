package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.Utils;

/**
 * Small stand-in for the chart library, written for this app: a line across the chart at one value
 * of the axis it is added to. The width is in dp.
 */
public class LimitLine {

    final float mLimit;
    float mLineWidth = Utils.convertDpToPixel(1f);
    int mLineColor = 0xffed5b5b;

    public LimitLine(float limit) {
        mLimit = limit;
    }

    /**
     * Not clamped to 0.2–12 dp as in MPAndroidChart.
     */
    public void setLineWidth(float width) {
        mLineWidth = Utils.convertDpToPixel(width);
    }

    public void setLineColor(int color) {
        mLineColor = color;
    }
}
