/*
 * Draws a TextView's text turned a quarter turn, reading either top to bottom or bottom to top.
 * The text is laid out as if it were horizontal. onMeasure measures with width and height swapped,
 * and onDraw rotates the canvas before drawing the layout, so both steps depend on the same swap.
 */
package com.example.benchmark.ui.batterycapacity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class VerticalTextView extends TextView {
    public boolean rotate90;

    public VerticalTextView(Context context) {
        this(context, null);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initGravity(context);
    }

    private void initGravity(Context context) {
        // Bottom vertical gravity selects the bottom-to-top direction and is then replaced by TOP,
        // keeping the horizontal bits. Any other gravity gives top-to-bottom.
        if (Gravity.isVertical(getGravity())
                && (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            setGravity((getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            rotate90 = false;
        } else {
            rotate90 = true;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();

        canvas.save();

        // Turning 90 degrees about the top-right corner makes the text run downward; turning -90
        // degrees about the bottom-left corner makes it run upward.
        if (rotate90) {
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
        } else {
            canvas.translate(0, getHeight());
            canvas.rotate(-90);
        }

        // Drawing the Layout directly skips TextView's own padding offset, so the padding is
        // applied here by hand.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());

        getLayout().draw(canvas);
        canvas.restore();
    }

    // Measures with swapped specs so the rotated text fits.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Example: text that measures 200 by 40 px unrotated is reported as 40 wide and 200 tall.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }
}
