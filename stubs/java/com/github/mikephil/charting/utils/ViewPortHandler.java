package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * Small stand-in for the chart library, written for this app: the chart's size, the content
 * rectangle inside its offsets, and the value range shown there, with the mapping from values to
 * pixels.
 */
public class ViewPortHandler {

    private final RectF mContent = new RectF();
    private float mChartWidth;
    private float mChartHeight;
    private float mXMin;
    private float mXMax = 1f;
    private float mYMin;
    private float mYMax = 1f;

    public void setDimens(float width, float height, float left, float top, float right, float bottom) {
        mChartWidth = width;
        mChartHeight = height;
        mContent.set(left, top, width - right, height - bottom);
    }

    /**
     * MPAndroidChart keeps the value range and the value-to-pixel mapping in its Transformer, not
     * its ViewPortHandler, which has no setRange, pixelX or pixelY.
     */
    public void setRange(float xMin, float xMax, float yMin, float yMax) {
        mXMin = xMin;
        mXMax = xMax;
        mYMin = yMin;
        mYMax = yMax;
    }

    public RectF getContentRect() {
        return mContent;
    }

    public float getChartWidth() {
        return mChartWidth;
    }

    public float getChartHeight() {
        return mChartHeight;
    }

    public float pixelX(float x) {
        return mContent.left + (x - mXMin) / (mXMax - mXMin) * mContent.width();
    }

    /** Larger values sit higher, so the minimum is on the content's bottom edge. */
    public float pixelY(float y) {
        return mContent.bottom - (y - mYMin) / (mYMax - mYMin) * mContent.height();
    }
}
