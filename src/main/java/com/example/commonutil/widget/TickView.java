/*
 * Draws a self-animating completion mark: a ring that sweeps around as an internal counter grows,
 * then a check mark drawn in two strokes. onMeasure fixes the ring's bounding box and the check's
 * start point from the view size, the stroke widths and the per-frame step, so the setters should
 * run before layout. Each onDraw adds the step to the counter, draws the arc, and once the counter
 * reaches 100 extends the check legs kept in the tail fields, then schedules another frame 10 ms
 * later, so the view keeps redrawing itself.
 */
package com.example.commonutil.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class TickView extends View {
    /**
     * Running total advanced by progressStep on every onDraw; nothing resets or caps it, so it
     * keeps growing past 100.
     */
    public int progress;
    /**
     * Per-frame increment for progress and the scale of the check's growth; zero leaves the
     * animation frozen at its start.
     */
    public int progressStep = 0;
    public float startX;
    public float startY;
    public float endX;
    public float endY;
    public float pivotX;
    public float pivotY;
    public float tipX;
    public float tipY;
    /**
     * Accumulated offsets of the first (down-right) leg and the second (up-right) leg, kept across
     * frames because the Path is rebuilt on every draw.
     */
    public int tailDx = 0;
    public int tailDy = 0;
    public int tailSecondDx = 0;
    public int tailSecondDy = 0;

    public float arcLeft;
    public float arcTop;
    public float arcRight;
    public float arcBottom;

    public float radius;

    public float center;
    public Paint paint;
    public Path path;

    public float arcStrokeWidth;//circle stroke
    public float tickStrokeWidth;//tick stroke
    public int measuredHeight;
    public int measuredWidth;
    public int color;

    public TickView(Context context) {
        super(context);
    }

    public TickView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TickView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    //progress arc
    private void drawProgressArc(Canvas canvas) {
        if (paint != null) {
            paint.setColor(color);

            paint.setStrokeWidth(arcStrokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
        }
        // Starts at 235 degrees and sweeps counterclockwise by an angle computed in integer math,
        // e.g. progress 50 gives 50 * -360 / 100 = -180 degrees, half the ring.
        canvas.drawArc(new RectF(arcLeft, arcTop, arcRight, arcBottom), 235, progress * -360 / 100, false, paint);
    }

    private void drawTick(Canvas canvas) {
        // The check only appears once the counter has reached 100.
        if (progress >= 100) {
            if (paint != null && path != null) {
                paint.setColor(color);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeWidth(tickStrokeWidth);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);

                // The first leg grows until its x offset reaches two fifths of the radius, and may
                // overshoot by up to one increment.
                if (tailDx < 2 * radius / 5) {
                    tailDx += progressStep * 3;
                    // Compound assignment truncates to int, so with progressStep 4 each frame adds
                    // 12 in x and 13 in y (3.3 * 4 = 13.2).
                    tailDy += progressStep * 3.3;
                }
                endX = startX + tailDx;
                endY = startY + tailDy;
                path.moveTo(startX, startY);
                path.lineTo(endX, endY);

                // The second leg only grows after the first has reached its length, and stops at
                // two thirds of the radius.
                if (tailDx >= 2 * radius / 5 && tailSecondDx < 2 * radius / 3) {
                    tailSecondDx += progressStep * 3;
                    tailSecondDy += progressStep * 3.3;
                }
                pivotX = endX;
                pivotY = endY;
                tipX = pivotX + tailSecondDx;
                // Subtracting the y offset sends the second leg upward from the pivot, forming the
                // check's long stroke.
                tipY = pivotY - tailSecondDy;
                path.lineTo(tipX, tipY);
                canvas.drawPath(path, paint);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A fresh Paint and Path each frame, so the whole check is redrawn from the stored offsets
        // instead of being appended to an old path.
        paint = new Paint();
        path = new Path();
        progress += progressStep;
        drawProgressArc(canvas);
        drawTick(canvas);
        // Requests the next frame 10 ms later; this alone drives both the counter and the check
        // growth.
        postInvalidateDelayed(10);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        int r;

        // Wide or square views: the ring is centered horizontally and fills the height inset by
        // the stroke width. Example 200x100 with stroke 4: center 100, radius 46, box from (54,4)
        // to (146,96), and the check starts at x = 77 - 2 * progressStep, mid height.
        if (measuredWidth >= measuredHeight) {
            center = measuredWidth / 2;
            r = measuredHeight / 2;
            radius = r - arcStrokeWidth;
            arcLeft = center - radius;
            arcTop = arcStrokeWidth;
            arcRight = center + radius;
            arcBottom = measuredHeight - arcStrokeWidth;
            startX = center - radius / 2 - progressStep * 2;
            startY = measuredHeight / 2;
        } else if (measuredHeight > measuredWidth) {
            center = measuredHeight / 2;
            r = measuredWidth / 2;
            radius = r - arcStrokeWidth;
            arcLeft = arcStrokeWidth;
            arcTop = center - radius;
            arcRight = measuredWidth - arcStrokeWidth;
            arcBottom = center + radius;
            startX = measuredWidth / 4 - progressStep * 2;
            startY = center;
        }
    }

    /**
     * Sets the per-frame step, not the counter; it also shifts the check's start left by twice its
     * value at the next measure.
     */
    public void setProgress(int progress) {
        progressStep = progress;
    }

    /**
     * Read by onMeasure for the ring inset, so set it before layout.
     */
    public void setmArcStrokeWidth(float mArcStrokeWidth) {
        this.arcStrokeWidth = mArcStrokeWidth;
    }

    public void setmTickStrokeWidth(float mTickStrokeWidth) {
        this.tickStrokeWidth = mTickStrokeWidth;
    }

    public void setmColor(int mColor) {
        this.color = mColor;
    }
}
