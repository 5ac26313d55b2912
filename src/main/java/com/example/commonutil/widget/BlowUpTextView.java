/*
 * Makes a text view grow from nothing to full size with a scale animation. prepare, or blowUp,
 * which calls it with defaults, builds a 0-to-1 ValueAnimator and sets the scale to 0 at once;
 * play then starts it. Each frame copies the animated value into both scaleX and scaleY. When the
 * animator ends, the listener stored by the last prepare call is notified. The instance-state
 * overrides only log before deferring to the superclass.
 */
package com.example.commonutil.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import androidx.appcompat.widget.AppCompatTextView;
import app.support.Logger;

public class BlowUpTextView extends AppCompatTextView implements
        Animator.AnimatorListener,
        ValueAnimator.AnimatorUpdateListener
{
    public static final Class ownerClass = new Object() {}.getClass()
            .getEnclosingClass();
    public static final String simpleName = ownerClass.getSimpleName();
    public static final long defaultDuration = 500;
    /**
     * OvershootInterpolator carries the value past 1 before settling back, so the text briefly
     * draws larger than normal near the end.
     */
    public static final Interpolator defaultInterpolator = new
            OvershootInterpolator();

    public ValueAnimator animator;
    public OnBlowUpFinishedListener blowUpFinishedListener;

    public BlowUpTextView(Context context)
    {
        super(context);
    }


    public BlowUpTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BlowUpTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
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

    /**
     * Only prepares: the view stays at scale 0 until play is called.
     */
    public void blowUp(OnBlowUpFinishedListener listener)
    {
        prepare(null, null, listener);
    }

    public void prepare(Long duration,
                        Interpolator interpolator,
                        OnBlowUpFinishedListener listener)
    {
        long finalDuration = defaultDuration;
        // Null or non-positive durations fall back to 500 ms; for example prepare(0L, null, l)
        // runs for 500 ms with the overshoot curve.
        if (duration != null && duration > 0) {
            finalDuration = duration;
        }
        Interpolator finalInterpolator = defaultInterpolator;
        if (interpolator != null) {
            finalInterpolator = interpolator;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(finalDuration);
        animator.setInterpolator(finalInterpolator);
        animator.addUpdateListener(this);
        animator.addListener(this);
        // Scaling to 0 here hides the text between prepare and play.
        setScaleX(0);
        setScaleY(0);
        this.blowUpFinishedListener = listener;
    }

    public void play()
    {
        // Does nothing until prepare has created an animator; calling play again starts the last
        // prepared animator over.
        if (animator != null) {
            animator.start();
        }
    }

    @Override
    public void onAnimationStart(Animator animator)
    {
        Logger.debug(BlowUpTextView.class.getSimpleName(), "onAnimationStart()");
    }

    @Override
    public void onAnimationEnd(Animator animator)
    {
        Logger.debug(BlowUpTextView.class.getSimpleName(), "onAnimationEnd()");
        if (blowUpFinishedListener != null) {
            blowUpFinishedListener.onFinished();
        }
    }

    @Override
    public void onAnimationCancel(Animator animator)
    {
        Logger.debug(BlowUpTextView.class.getSimpleName(), "onAnimationCancel()");
    }

    @Override
    public void onAnimationRepeat(Animator animator)
    {
        Logger.debug(BlowUpTextView.class.getSimpleName(), "onAnimationRepeat()");
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        Float currentValue = (Float) animation.getAnimatedValue();
        // Both axes get the same value, so the text keeps its proportions while growing.
        setScaleX(currentValue);
        setScaleY(currentValue);
    }

    public static class AnimationState
    {
        public ValueAnimator animator;
        public long duration;
    }

    public interface OnBlowUpFinishedListener
    {
        void onFinished();
    }
}
