package com.github.mikephil.charting.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Small stand-in for the chart library, written for this app: draws the sets of a line chart, each
 * as fill, line and circles, into a bitmap the size of the chart that is then copied onto the
 * chart's canvas, and the sets' value texts straight onto it.
 */
public class LineChartRenderer {

    /** Alpha of a colour fill under a line, about a third. */
    private static final int FILL_ALPHA = 85;

    private final LineDataProvider mChart;
    private final ViewPortHandler mViewPortHandler;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat mDefaultFormat = new DecimalFormat("0.0");
    private Bitmap mDrawBitmap;
    private Canvas mBitmapCanvas;

    /** No chart animation runs in the app, so the animator is not kept. */
    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mViewPortHandler = viewPortHandler;
    }

    public void drawData(Canvas c) {
        int width = (int) mViewPortHandler.getChartWidth();
        int height = (int) mViewPortHandler.getChartHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        if (mDrawBitmap == null || mDrawBitmap.getWidth() != width || mDrawBitmap.getHeight() != height) {
            releaseBitmap();
            mDrawBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mBitmapCanvas = new Canvas(mDrawBitmap);
        }
        mDrawBitmap.eraseColor(Color.TRANSPARENT);
        for (ILineDataSet set : mChart.getLineData().getDataSets()) {
            drawDataSet(mBitmapCanvas, set);
        }
        c.drawBitmap(mDrawBitmap, 0, 0, null);
    }

    private void drawDataSet(Canvas c, ILineDataSet set) {
        int count = set.getEntryCount();
        if (count == 0) {
            return;
        }
        RectF content = mViewPortHandler.getContentRect();
        Path line = new Path();
        float x = 0f;
        float y = 0f;
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            float px = x;
            float py = y;
            x = mViewPortHandler.pixelX(e.getX());
            y = mViewPortHandler.pixelY(e.getY());
            if (i == 0) {
                line.moveTo(x, y);
            } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                float mx = (px + x) / 2;
                line.cubicTo(mx, py, mx, y, x, y);
            } else {
                line.lineTo(x, y);
            }
        }
        c.save();
        c.clipRect(content);
        if (set.isDrawFilledEnabled() && count > 1) {
            Path fill = new Path(line);
            fill.lineTo(x, content.bottom);
            fill.lineTo(mViewPortHandler.pixelX(set.getEntryForIndex(0).getX()), content.bottom);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                c.save();
                c.clipPath(fill);
                drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                drawable.draw(c);
                c.restore();
            } else {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setPathEffect(null);
                mPaint.setColor(set.getFillColor());
                // Always this fixed alpha; MPAndroidChart takes the set's own fill alpha, which
                // defaults to 85.
                mPaint.setAlpha(FILL_ALPHA);
                c.drawPath(fill, mPaint);
            }
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set.getColor());
        mPaint.setStrokeWidth(set.getLineWidth());
        mPaint.setPathEffect(set.getDashPathEffect());
        c.drawPath(line, mPaint);
        mPaint.setPathEffect(null);
        c.restore();
        if (set.isDrawCirclesEnabled()) {
            mPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                float cx = mViewPortHandler.pixelX(e.getX());
                float cy = mViewPortHandler.pixelY(e.getY());
                mPaint.setColor(set.getCircleColor());
                c.drawCircle(cx, cy, set.getCircleRadius(), mPaint);
                if (set.isDrawCircleHoleEnabled() && set.getCircleHoleRadius() < set.getCircleRadius()) {
                    // Holes are always white here; the library uses the set's circle hole colour,
                    // which is white by default.
                    mPaint.setColor(Color.WHITE);
                    c.drawCircle(cx, cy, set.getCircleHoleRadius(), mPaint);
                }
            }
        }
    }

    /** Each value's text sits centred above its point, above the circle where one is drawn. */
    public void drawValues(Canvas c) {
        // Values are drawn for every entry, unlike MPAndroidChart, which skips them once the data
        // holds more entries than the chart's maximum visible count.
        List<ILineDataSet> sets = mChart.getLineData().getDataSets();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int index = 0; index < sets.size(); index++) {
            ILineDataSet set = sets.get(index);
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            mPaint.setColor(set.getValueTextColor());
            mPaint.setTextSize(set.getValueTextSize());
            // The library lifts values by 1.75 circle radii, halved when circles are off; here the
            // lift is 4 dp plus the radius.
            float lift = Utils.convertDpToPixel(4f) + (set.isDrawCirclesEnabled() ? set.getCircleRadius() : 0f);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                // The one-decimal fallback only runs in this stub; the library's sets never return
                // a null formatter.
                String text = set.getValueFormatter() != null
                        ? set.getValueFormatter().getFormattedValue(e.getY(), e, index, mViewPortHandler)
                        : mDefaultFormat.format(e.getY());
                c.drawText(text, mViewPortHandler.pixelX(e.getX()), mViewPortHandler.pixelY(e.getY()) - lift, mPaint);
            }
        }
    }

    /** Frees the drawing bitmap; the next drawData makes a new one. */
    public void releaseBitmap() {
        if (mDrawBitmap != null) {
            mDrawBitmap.recycle();
            mDrawBitmap = null;
            mBitmapCanvas = null;
        }
    }
}
