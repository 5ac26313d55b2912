/*
 * Animates the total score from the stored test result, counting up from 0 over 1.5 seconds in a
 * TextView. When the animation ends it notifies the host activity, provided the host implements
 * Listener. The animator is created and started in onCreateView and is stopped in onDestroyView.
 */
package support;

import app.support.BaseFragment;
import app.support.ConfigManager;
import app.support.ViewFinder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import club.antutu.benchmark.R;

/**
 * Counts the last run's total score up from 0, then tells its host (a Listener) that it is done.
 */
public class ResultAnimationFragment extends BaseFragment {
    public static final long DURATION_MS = 1500L;

    public interface Listener {
        void onAnimationFinished();
    }

    private ValueAnimator animator;

    public static ResultAnimationFragment newInstance() {
        return new ResultAnimationFragment();
    }

    @Override
    public String getScreenTitle() {
        return ResultAnimationFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_result_animation, container, false);
        final TextView scoreView = ViewFinder.find(rootView, R.id.result_animation_score);
        // The end value is the score ConfigManager holds for the last test, read once when the
        // view is created.
        animator = ValueAnimator.ofInt(0, ConfigManager.getInstance(context).getTestScore(context)).setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scoreView.setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Context host = getActivity();
                // A detached fragment has no activity, so nothing is notified in that case.
                if (host instanceof Listener) {
                    ((Listener) host).onAnimationFinished();
                }
            }
        });
        animator.start();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Listeners are removed before cancel() because cancel() also calls onAnimationEnd, which
        // would otherwise tell the host the animation finished while the view is being destroyed.
        animator.removeAllListeners();
        animator.cancel();
        super.onDestroyView();
    }
}
