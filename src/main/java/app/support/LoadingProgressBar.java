/*
 * Implements a progress bar that appears only after MIN_DELAY_MS and, once visible, stays up for
 * at least MIN_SHOW_TIME_MS, so that short operations do not make it flicker. showProgress and
 * hideProgress post or cancel the mDelayedShow and mDelayedHide runnables on the view's message
 * queue. Flags track which runnable is pending, and mStartTime holds the moment the bar became
 * visible, or -1. Pending runnables are removed whenever the view is attached or detached.
 */
package app.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LoadingProgressBar extends ProgressBar {

    /**
     * A value of -1 means the bar is not currently shown by mDelayedShow, and hideProgress then
     * hides at once.
     */
    public long mStartTime = -1;
    public boolean mPostedHide = false;
    public boolean mPostedShow = false;
    public boolean mDismissed = false;
    /**
     * The minimum time (in ms) the progress indicator is
     * shown for once displayed
     */
    public final static int MIN_SHOW_TIME_MS = 500;
    /**
     * The delay (in ms) before the progress indicator is
     * displayed once it has been requested
     */
    public final static int MIN_DELAY_MS = 500;

    public LoadingProgressBar(@NonNull Context context) {
        this(context, null);
    }

    private void removePendingCallbacks() {
        removeCallbacks(mDelayedHide);
        removeCallbacks(mDelayedShow);
    }

    /**
     * For example, if the bar became visible at 10,000 ms and hideProgress runs at 10,200 ms, diff
     * is 200, so the hide is posted for 300 ms later. Setting mDismissed stops a pending show from
     * appearing.
     */
    public synchronized void hideProgress() {
        mDismissed = true;
        removeCallbacks(mDelayedShow);
        mPostedShow = false;
        long diff = System.currentTimeMillis() - mStartTime;
        if (diff < MIN_SHOW_TIME_MS && mStartTime != -1) {
            // The progress spinner has not been shown long enough, so it will be hidden after the
            // minimum show time.
            if (!mPostedHide) {
                postDelayed(mDelayedHide, MIN_SHOW_TIME_MS - diff);
                mPostedHide = true;
            }
        } else {
            // The progress spinner was never shown or has been shown long enough,
            // so hide it right away.
            setVisibility(View.GONE);
        }
    }

    public LoadingProgressBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public synchronized void showProgress() {
        // Resetting the start time means that a hideProgress arriving before mDelayedShow runs
        // hides the bar immediately. Any pending hide is cancelled.
        mStartTime = -1;
        mDismissed = false;
        removeCallbacks(mDelayedHide);
        mPostedHide = false;
        if (!mPostedShow) {
            // The progress spinner isn't currently visible, so post a message to
            // show the spinner after the minimum delay period.
            postDelayed(mDelayedShow, MIN_DELAY_MS);
            mPostedShow = true;
        }
    }

    public final Runnable mDelayedHide = new Runnable() {
        @Override
        public void run() {
            mPostedHide = false;
            mStartTime = -1;
            setVisibility(View.GONE);
        }
    };

    public final Runnable mDelayedShow = new Runnable() {
        @Override
        public void run() {
            mPostedShow = false;
            // This check skips showing when hideProgress has been called since the show was
            // requested.
            if (!mDismissed) {
                mStartTime = System.currentTimeMillis();
                setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        removePendingCallbacks();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removePendingCallbacks();
    }
}
