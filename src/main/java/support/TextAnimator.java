/*
 * Animates a TitanicTextView's mask. maskX runs from 0 to 200 each second and then restarts, while
 * maskY sweeps from half the view's height to minus half and back over ten seconds each way.
 * start() defers to the view's setup callback when the view is not ready, because run() needs its
 * height.
 */
package support;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

import com.example.commonutil.widget.TitanicTextView;

/**
 * Runs the wave through a TitanicTextView: the wave scrolls sideways and the water rises and falls, once
 * the view has its size.
 */
public class TextAnimator {
    private ObjectAnimator waveAnimator;
    private ObjectAnimator levelAnimator;

    public void start(final TitanicTextView textView) {
        // Cancels any previous run first, so two sets of animators never drive the same mask
        // properties.
        stop();
        if (textView.isReady()) {
            run(textView);
        } else {
            textView.setAnimationSetupCallback(new TitanicTextView.AnimationSetupCallback() {
                @Override
                public void onSetup(TitanicTextView view) {
                    run(view);
                }
            });
        }
    }

    private void run(TitanicTextView textView) {
        textView.setSinking(true);
        waveAnimator = ObjectAnimator.ofFloat(textView, "maskX", 0, 200);
        waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        waveAnimator.setDuration(1000);
        // For an 80 px tall view the level runs from 40 to -40 and, with REVERSE, back again.
        levelAnimator = ObjectAnimator.ofFloat(textView, "maskY", textView.getHeight() / 2f, -textView.getHeight() / 2f);
        levelAnimator.setRepeatCount(ValueAnimator.INFINITE);
        levelAnimator.setRepeatMode(ValueAnimator.REVERSE);
        levelAnimator.setDuration(10000);
        waveAnimator.start();
        levelAnimator.start();
    }

    public void stop() {
        if (waveAnimator != null) {
            waveAnimator.cancel();
            levelAnimator.cancel();
            waveAnimator = null;
        }
    }
}
