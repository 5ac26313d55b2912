/*
 * Draws one horizontal line whose height cycles from top to bottom every SWEEP_MS, and while the
 * view is VISIBLE each draw schedules the next frame, so the sweep animates itself without an
 * animator or timer.
 */
package com.example.commonutil.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A scanner's line sweeping down over what lies under the view, while the view is shown.
 */
public class ScanView extends View {
    private static final long SWEEP_MS = 1500L;

    private final Paint paint = new Paint();

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(200, 0, 200, 80));
        paint.setStrokeWidth(4f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The position comes from the wall clock within the cycle: on a 600 px tall view, 750 ms
        // into a 1500 ms cycle gives y = 300.
        float y = getHeight() * (System.currentTimeMillis() % SWEEP_MS) / (float) SWEEP_MS;
        canvas.drawLine(0, y, getWidth(), y, paint);
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
