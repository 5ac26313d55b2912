/*
 * Shows a float as text and animates it between values with a ValueAnimator. animateTo or
 * animateFromTo builds a fresh animator from the stored duration and interpolator and registers
 * the view as its update and lifecycle listener. Each frame passes through onAnimationUpdate into
 * setCurrentNum, which formats the value with the shared DecimalFormat and sets the text. When the
 * animator ends, the optional finished listener is called. currentNum keeps the last shown value,
 * so a later animateTo starts from wherever the number stopped.
 */
package com.example.commonutil.widget;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import androidx.appcompat.widget.AppCompatTextView;

public class AnimateNumberView extends AppCompatTextView implements
                                          ValueAnimator.AnimatorUpdateListener,
                                          Animator.AnimatorListener
{
    /**
     * The anonymous subclass's enclosing class is this class, so ownerClass and simpleName follow
     * the class without naming it.
     */
    public static final Class ownerClass = new Object() {}.getClass().getEnclosingClass();
    public static final String simpleName = ownerClass.getSimpleName();

    public interface OnNumberFinishedListener
    {
        void onFinished();
    }


    public ValueAnimator            animator;
    public long                     animatorDuration;
    public TimeInterpolator         animatorInterpolator;
    public Float                    currentNum;
    public DecimalFormat            decimalFormat;
    public OnNumberFinishedListener finishedListener;


    public AnimateNumberView(Context context)
    {
        super(context);
        init();
    }

    public AnimateNumberView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public AnimateNumberView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        // With pattern #.# and RoundingMode.DOWN, 3.79 shows as 3.7 and 5.0 as 5; the two format
        // setters change this same instance, so later frames use the new settings.
        decimalFormat = new DecimalFormat("#.#");
        setDecimalFormatRoundingMode(RoundingMode.DOWN);
        setAnimatorDuration(1000L);
        setAnimatorInterpolator(new LinearInterpolator());
        setOnAnimateNumberFinishedListener(null);
    }

    @Override
    public void onAnimationCancel(Animator animator)
    {
    }

    @Override
    public void onAnimationEnd(Animator animator)
    {
        // ValueAnimator.cancel also delivers onAnimationEnd, so this fires when animateFromTo
        // replaces a running animation, not only when one completes.
        if (finishedListener != null) {
            finishedListener.onFinished();
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator)
    {
    }

    @Override
    public void onAnimationStart(Animator animator)
    {
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        // The animator is always built with ofFloat in animateFromTo, so the animated value is a
        // Float.
        Float currentValue = (Float) animation.getAnimatedValue();
        setCurrentNum(currentValue);
    }

    /**
     * Read only when animateFromTo builds the next animator; a running animation keeps the
     * duration it started with.
     */
    public void setAnimatorDuration(long animatorDurationMsec)
    {
        this.animatorDuration = animatorDurationMsec;
    }

    public void setAnimatorInterpolator(TimeInterpolator interpolator)
    {
        this.animatorInterpolator = interpolator;
    }

    public void setCurrentNum(Float num)
    {
        this.currentNum = num;
        if (currentNum != null) {
            setText(decimalFormat.format(currentNum));
        } else {
            setText(null);
        }
    }

    public void setDecimalFormatPattern(String pattern)
    {
        decimalFormat.applyPattern(pattern);
    }

    public void setDecimalFormatRoundingMode(RoundingMode roundingMode)
    {
        decimalFormat.setRoundingMode(roundingMode);
    }

    public void setOnAnimateNumberFinishedListener(OnNumberFinishedListener listener)
    {
        this.finishedListener = listener;
    }

    public void animateTo(float finalValue)
    {
        // Before any value has been shown, the animation starts from 0.
        if (currentNum == null) {
            setCurrentNum(0f);
        }
        animateFromTo(currentNum, finalValue);
    }

    public void animateFromTo(float initialValue, float finalValue)
    {
        // Stopping the previous animator first keeps two animators from writing to the same text.
        if (animator != null && (animator.isStarted() || animator.isRunning())) {
            animator.cancel();
        }
        setCurrentNum(initialValue);
        animator = ValueAnimator.ofFloat(currentNum, finalValue);
        animator.setDuration(animatorDuration);
        animator.setInterpolator(animatorInterpolator);
        animator.addUpdateListener(this);
        animator.addListener(this);
        animator.start();
    }
}
