/*
 * Draws a half-circle gauge: a solid track arc over the top half, a gradient arc on it whose sweep
 * follows the progress, a background bitmap inside the arc, and a pointer bitmap rotated around
 * the arc's center. onMeasure picks a height of half the width plus room for the stroke or
 * pointer. onSizeChanged derives the pivot, rectangles and gradient from the final size, and
 * onDraw depends on them. animateProgress builds a ValueAnimator from 0 to the target, start runs
 * it, and each frame stores the value in progress and redraws.
 */
package com.example.commonutil.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.example.commonutil.R;

import androidx.annotation.NonNull;
import app.support.Logger;

public class DashboardView1 extends View implements
                                        ValueAnimator.AnimatorUpdateListener,
                                        Animator.AnimatorListener
{
    public static final Class ownerClass = new Object() {}.getClass().getEnclosingClass();
    public static final String simpleName = ownerClass.getSimpleName();

    public static final int backgroundRes = R.drawable.bg_dashboard;

    public static final int pointerRes = R.drawable.bg_pointer;

    public static final float strokeWidthDp = 19;

    public static final int strokeColor = 0xFFC3D9FF;

    public static final int gradientStartColor = 0xFF0CBC1C;

    public static final int gradientMidColor = 0xFFF7E990;

    public static final int gradientEndColor = 0xFFF95A49;

    /**
     * unitSize is this in pixels and sets how far the background rectangle reaches below the pivot
     * (3 units).
     */
    public static final float unitDp = 1;

    public static final long defaultDuration = 1000;

    public static final Interpolator accelerateInterpolator = new
            AccelerateInterpolator();

    public interface OnAnimationFinishedListener
    {
        void onFinished();
    }

    public RectF         arcRect;
    public Bitmap        backgroundBitmap;
    public RectF         backgroundRect;
    public OnAnimationFinishedListener listener;
    public Bitmap        pointerBitmap;
    public RectF         pointerRect;
    public Paint         progressPaint;
    public Paint         trackPaint;
    public float         maxValue;
    public float         pointerOffset;
    public float         progress;
    public float         radius;
    public float         strokeWidth;
    public float         unitSize;

    public RectF bounds;

    public ValueAnimator animator;

    public DashboardView1(Context context)
    {
        this(context, null);
    }

    public DashboardView1(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public DashboardView1(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private float progressRatio()
    {
        // Zero or negative progress or maximum gives 0 rather than a negative or divide-by-zero
        // ratio; progress 50 of 100 gives 0.5, which onDraw turns into a 90 degree sweep and
        // pointer rotation. Progress above the maximum is not clamped.
        if (progress <= 0 || maxValue <= 0) return 0f;
        return progress / maxValue;
    }

    public static float dpToPx(float dp, @NonNull Resources resources)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    private void init(Context context)
    {
        progress = 0f;
        maxValue = 100f;
        unitSize = dpToPx(unitDp, context.getResources());
        strokeWidth = dpToPx(strokeWidthDp, context.getResources());
        // Half the stroke width, the part of the stroke lying outside the arc's path; it is used
        // to keep the stroke inside the view.
        radius = strokeWidth / 2.0f;

        backgroundBitmap = BitmapFactory.decodeResource(getResources(), backgroundRes);

        pointerBitmap = BitmapFactory.decodeResource(getResources(), pointerRes);
        // Half the pointer height; layout reserves max(radius, pointerOffset) below the pivot so
        // neither the stroke cap nor the pointer is cut off.
        pointerOffset = pointerBitmap.getHeight() / 2f;

        pointerRect = new RectF(0,
                0,
                pointerBitmap.getWidth(),
                pointerBitmap.getHeight());

        trackPaint = new Paint();
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(strokeColor);
        trackPaint.setAntiAlias(true);
        trackPaint.setDither(true);

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(strokeColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
    }

    private void setProgress(float progress)
    {
        this.progress = progress;
    }

    public void cancelAnimation()
    {
        if (animator != null) {
            // end jumps to the final value and fires onAnimationEnd, so the finished listener
            // still runs once before the listeners are removed.
            animator.end();
            animator.removeAllListeners();
        }
    }

    public void animateTo(int percentProgress, int percentMax, OnAnimationFinishedListener listener)
    {
        animateProgress(percentProgress, percentMax, null, null, listener);
    }

    public void animateProgress(int percentProgress, int percentMax, Long duration, Interpolator interpolator, OnAnimationFinishedListener listener)
    {
        long finalDuration = defaultDuration;
        if (duration != null && duration > 0) {
            finalDuration = duration;
        }
        Interpolator finalInterpolator = accelerateInterpolator;
        if (interpolator != null) {
            finalInterpolator = interpolator;
        }
        // maxValue changes immediately, before start, so a redraw in between shows the old
        // progress against the new maximum.
        maxValue = percentMax;
        // Each run starts from 0, not from the current progress, and nothing moves until start is
        // called.
        animator = ValueAnimator.ofFloat(0, percentProgress);
        animator.setDuration(finalDuration);
        animator.setInterpolator(finalInterpolator);
        animator.addUpdateListener(this);
        animator.addListener(this);
        this.listener = listener;
    }

    public void start()
    {
        if (animator != null) {
            animator.start();
        }
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        if (listener != null) {
            listener.onFinished();
        }
    }

    @Override
    public void onAnimationStart(Animator animation)
    {
    }

    @Override
    public void onAnimationCancel(Animator animation)
    {
    }

    @Override
    public void onAnimationRepeat(Animator animation)
    {
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        Float currentValue = (Float) animation.getAnimatedValue();
        setProgress(currentValue);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Angle 180 is the left side; the 180 degree sweep runs clockwise through the top to the
        // right, giving the upper half arc.
        canvas.drawArc(arcRect, 180, 180, false, trackPaint);
        canvas.drawArc(arcRect,
                180,
                180 * progressRatio(),
                false,
                progressPaint);
        canvas.drawBitmap(backgroundBitmap, null, backgroundRect, null);
        canvas.save();
        // Rotating the canvas about the pivot by the same angle as the progress sweep makes the
        // pointer, which lies left of the pivot at zero rotation, follow the arc's end.
        canvas.rotate(180 * progressRatio(), getPivotX(), getPivotY());
        canvas.drawBitmap(pointerBitmap, null, pointerRect, null);
        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthSize, heightSize;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Width is taken as given in every mode; only height is derived. For width 400 px, radius
        // 19 and pointerOffset 20 the wanted height is 200 + 20 = 220, clamped to the limit under
        // AT_MOST and ignored under EXACTLY.
        if (MeasureSpec.EXACTLY == heightMode) {
            //不处理
        } else if (MeasureSpec.AT_MOST == heightMode) {
            heightSize = Math.min((int) (widthSize / 2.0f + Math.max(radius,
                    pointerOffset)),
                    heightSize);
        } else {
            heightSize = (int) (widthSize / 2.0f + Math.max(radius, pointerOffset));
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        Logger.debug(simpleName, "onRestoreInstanceState()");
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        Logger.debug(simpleName, "onSaveInstanceState()");
        return super.onSaveInstanceState();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds = new RectF(0, 0, w, h);
        setPivotX(bounds.centerX());
        // The pivot is horizontally centered and max(radius, pointerOffset) above the bottom,
        // matching the extra height onMeasure adds.
        setPivotY(bounds.bottom - Math.max(radius, pointerOffset));
        arcRect = new RectF(getPivotX(), getPivotY(), getPivotX(), getPivotY());
        // Insetting a zero-size rect at the pivot by negative amounts grows it outward; with pivot
        // (200, 200) and radius 19 it becomes (19, 19, 381, 381), so the stroke's outer edge
        // touches the view's left, right and top.
        arcRect.inset(-(getPivotX() - radius), -(getPivotY() - radius));
        backgroundRect = new RectF(arcRect.left + radius,
                arcRect.top + radius,
                arcRect.right - radius,
                getPivotY() + 3f * unitSize);
        // Starting from (0, 0), the rect ends up vertically centered on the pivot with its right
        // end pointerOffset to the right of it, so rotation turns it about a point near that end.
        pointerRect.offset(getPivotX() - pointerRect.right + pointerOffset,
                getPivotY() - pointerRect.bottom + pointerOffset);
        // SweepGradient angles start at 3 o'clock and go clockwise, so positions 0.5, 0.75 and 1
        // put the start, middle and end colors at the left, top and right of the arc; a growing
        // progress arc shows more of the end color.
        progressPaint.setShader(new SweepGradient(getPivotX(),
                getPivotY() + radius,
                new int[]{gradientStartColor, gradientMidColor, gradientEndColor},
                new float[]{0.5f, 0.75f, 1f}));
    }
}
