package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Small stand-in for the chart library, written for this app: the horizontal axis, drawn along the
 * top or the bottom of the content with vertical grid lines at its label values.
 */
public class XAxis extends AxisBase {

    /**
     * Only TOP and BOTTOM here; MPAndroidChart also has BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE.
     */
    public enum XAxisPosition {
        TOP,
        BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private boolean mAvoidFirstLastClipping;
    private float mLabelRotationAngle;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    /** Keeps labels at the ends wholly inside the chart instead of centred on their value. */
    public void setAvoidFirstLastClipping(boolean enabled) {
        mAvoidFirstLastClipping = enabled;
    }

    /** Labels are turned by this many degrees around their centre. */
    public void setLabelRotationAngle(float degrees) {
        mLabelRotationAngle = degrees;
    }

    /** Height of the label band; none while the axis or its labels are off. */
    public float requiredHeight() {
        if (!isEnabled() || !mDrawLabels) {
            return 0f;
        }
        double angle = Math.toRadians(mLabelRotationAngle);
        return (float) (Math.abs(widestLabel() * Math.sin(angle)) + Math.abs(textHeight() * Math.cos(angle)))
                + 2 * Utils.convertDpToPixel(4f);
    }

    public void renderGrid(Canvas c, ViewPortHandler viewPort) {
        if (!isEnabled() || !mDrawGridLines) {
            return;
        }
        RectF r = viewPort.getContentRect();
        for (float value : mEntries) {
            float x = viewPort.pixelX(value);
            c.drawLine(x, r.top, x, r.bottom, mGridPaint);
        }
    }

    public void renderAxis(Canvas c, ViewPortHandler viewPort) {
        if (!isEnabled()) {
            return;
        }
        RectF r = viewPort.getContentRect();
        boolean top = mPosition == XAxisPosition.TOP;
        if (mDrawAxisLine) {
            float y = top ? r.top : r.bottom;
            c.drawLine(r.left, y, r.right, y, mAxisPaint);
        }
        if (!mDrawLabels) {
            return;
        }
        float height = requiredHeight();
        float middle = top ? r.top - height / 2 : r.bottom + height / 2;
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float baseline = middle - (fm.ascent + fm.descent) / 2;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (float value : mEntries) {
            String text = label(value);
            float x = viewPort.pixelX(value);
            if (mLabelRotationAngle != 0f) {
                c.save();
                c.rotate(mLabelRotationAngle, x, middle);
                c.drawText(text, x, baseline, mTextPaint);
                c.restore();
            } else {
                if (mAvoidFirstLastClipping) {
                    float half = mTextPaint.measureText(text) / 2;
                    x = Math.max(half, Math.min(viewPort.getChartWidth() - half, x));
                }
                c.drawText(text, x, baseline, mTextPaint);
            }
        }
    }
}
