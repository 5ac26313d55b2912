/*
 * Labels here always sit outside the content, and limit lines carry no label text.
 * MPAndroidChart's YAxis can place its labels inside the chart, and its limit lines can draw a
 * label.
 */
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Small stand-in for the chart library, written for this app: a vertical axis on the left or right
 * of the content, with horizontal grid lines at its label values and its limit lines.
 */
public class YAxis extends AxisBase {

    private final boolean mRight;
    private final List<LimitLine> mLimitLines = new ArrayList<>();
    private final Paint mLimitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mLimitLinesBehindData;
    private float mSpaceTop = 10f;
    private float mSpaceBottom = 10f;
    private float mSpaceMax;

    /** right: the axis on the chart's right side. */
    public YAxis(boolean right) {
        mRight = right;
    }

    /** Space above the data, in percent of its range, while no maximum is set. */
    public void setSpaceTop(float percent) {
        mSpaceTop = percent;
    }

    /** Space below the data, in percent of its range, while no minimum is set. */
    public void setSpaceBottom(float percent) {
        mSpaceBottom = percent;
    }

    /** Space above the data in axis units, added to the top spacing. */
    public void setSpaceMax(float space) {
        mSpaceMax = space;
    }

    @Override
    protected float spaceBelow(float range) {
        return range * mSpaceBottom / 100f;
    }

    @Override
    protected float spaceAbove(float range) {
        return range * mSpaceTop / 100f + mSpaceMax;
    }

    /** The zero line is off and the app never turns it on, so its colour shows nowhere. */
    public void setZeroLineColor(int color) {
    }

    public void addLimitLine(LimitLine limitLine) {
        mLimitLines.add(limitLine);
    }

    public void removeAllLimitLines() {
        mLimitLines.clear();
    }

    public void setDrawLimitLinesBehindData(boolean behind) {
        mLimitLinesBehindData = behind;
    }

    /** Width of the label column; none while the axis or its labels are off. */
    public float requiredWidth() {
        if (!isEnabled() || !mDrawLabels) {
            return 0f;
        }
        return widestLabel() + 2 * Utils.convertDpToPixel(4f);
    }

    public void renderGrid(Canvas c, ViewPortHandler viewPort) {
        if (!isEnabled() || !mDrawGridLines) {
            return;
        }
        RectF r = viewPort.getContentRect();
        for (float value : mEntries) {
            float y = viewPort.pixelY(value);
            c.drawLine(r.left, y, r.right, y, mGridPaint);
        }
    }

    /** Draws the limit lines inside the content when behindData matches their setting. */
    public void renderLimitLines(Canvas c, ViewPortHandler viewPort, boolean behindData) {
        if (behindData != mLimitLinesBehindData) {
            return;
        }
        RectF r = viewPort.getContentRect();
        for (LimitLine limitLine : mLimitLines) {
            float y = viewPort.pixelY(limitLine.mLimit);
            if (y >= r.top && y <= r.bottom) {
                mLimitPaint.setColor(limitLine.mLineColor);
                mLimitPaint.setStrokeWidth(limitLine.mLineWidth);
                c.drawLine(r.left, y, r.right, y, mLimitPaint);
            }
        }
    }

    public void renderAxis(Canvas c, ViewPortHandler viewPort) {
        if (!isEnabled()) {
            return;
        }
        RectF r = viewPort.getContentRect();
        float x = mRight ? r.right : r.left;
        if (mDrawAxisLine) {
            c.drawLine(x, r.top, x, r.bottom, mAxisPaint);
        }
        if (!mDrawLabels) {
            return;
        }
        float pad = Utils.convertDpToPixel(4f);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        mTextPaint.setTextAlign(mRight ? Paint.Align.LEFT : Paint.Align.RIGHT);
        for (float value : mEntries) {
            float y = viewPort.pixelY(value) - (fm.ascent + fm.descent) / 2;
            c.drawText(label(value), mRight ? x + pad : x - pad, y, mTextPaint);
        }
    }
}
