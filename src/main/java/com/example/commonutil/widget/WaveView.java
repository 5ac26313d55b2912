/*
 * Draws a round gauge on every pass: a circle inset by the border width, and under it a water
 * shape with a sine-curved top at a height set by progress / max, clipped to the circle. The
 * setters only store a value and invalidate, and onDraw rebuilds both paths from scratch each
 * time. Writing the public fields directly redraws nothing until the next invalidate.
 */
package com.example.commonutil.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress gauge filled with water up to progress / max, its surface a still sine wave.
 */
public class WaveView extends View {
    public int max = 100;
    public int progress;
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint waterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path circle = new Path();
    public final Path water = new Path();

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4f);
        borderPaint.setColor(0xff3c7be4);
        waterPaint.setColor(0xff6c9ae9);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float r = Math.min(w, h) / 2f - borderPaint.getStrokeWidth();
        // The fraction is clamped to 0..1, and is 0 when max is 0 or negative, so the water never
        // leaves the circle.
        float fraction = max > 0 ? Math.max(0f, Math.min(1f, progress / (float) max)) : 0f;
        // A fraction of 0 puts the level at the circle's bottom and 1 at its top. For example, a
        // 200 x 200 view with a 4 px border has r = 96, and 25 of 100 gives 100 + 96 - 48 = 148.
        float level = h / 2f + r - 2 * r * fraction;
        circle.reset();
        circle.addCircle(w / 2f, h / 2f, r, Path.Direction.CW);
        water.reset();
        water.moveTo(0, h);
        for (int x = 0; x <= w; x += 4) {
            // The surface is one full sine period across the width, with an amplitude of 8% of the
            // radius.
            water.lineTo(x, level + (float) Math.sin(x * 2 * Math.PI / w) * r * 0.08f);
        }
        water.lineTo(w, h);
        water.close();
        canvas.save();
        canvas.clipPath(circle);
        canvas.drawPath(water, waterPaint);
        canvas.restore();
        // The border is drawn after restore so that its stroke is not clipped to the circle.
        canvas.drawPath(circle, borderPaint);
    }
}
