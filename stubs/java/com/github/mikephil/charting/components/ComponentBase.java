/*
 * Unlike MPAndroidChart's ComponentBase, this keeps no x or y offset and no typeface.
 */
package com.github.mikephil.charting.components;

import android.graphics.Paint;

import com.github.mikephil.charting.utils.Utils;

/**
 * Small stand-in for the chart library, written for this app: what every part of a chart around
 * the data has, an on/off switch and the paint its texts are drawn with. Text sizes are in dp.
 */
public abstract class ComponentBase {

    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mEnabled = true;

    protected ComponentBase() {
        mTextPaint.setTextSize(Utils.convertDpToPixel(10f));
        mTextPaint.setColor(0xff000000);
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTextSize(float size) {
        mTextPaint.setTextSize(Utils.convertDpToPixel(size));
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
    }

    /** Height of one line of text. */
    protected float textHeight() {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }
}
