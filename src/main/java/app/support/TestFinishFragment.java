/*
 * Shows the finished-benchmark screen: the stored test score, a looping pulse animation on the
 * background image, and buttons to retest or show results. onAttach takes the host as
 * TestFinishListener when it implements it. onCreateView binds the views, and onActivityCreated
 * then fills in the score and starts the animation, which needs those views. Each cycle swaps the
 * background drawable at its start and end and restarts itself after a pause. onDestroyView stops
 * that loop.
 */
package app.support;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.antutu.benchmark.R;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.example.benchmark.ui.test.activity.ActivityScoreBench;
import com.example.commonutil.widget.image.ImageViewAspectRatio;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class TestFinishFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = TestFinishFragment.class.getSimpleName();

    public LinearLayout retestView;
    /**
     * This field stays null when the host does not implement TestFinishListener, and onClick then
     * skips the callbacks.
     */
    public TestFinishListener testFinishListener;
    public FrameLayout showButton;
    public ImageViewAspectRatio backgroundImage;
    public TextView scoreText;
    /**
     * onDestroyView replaces this set, so a recreated view starts from a set with no animators or
     * listeners.
     */
    public AnimatorSet animatorSet = new AnimatorSet();

    public static TestFinishFragment newInstance(Bundle args) {
        TestFinishFragment fragment = new TestFinishFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getScreenTitle() {
        return TAG;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showScore();
        startPulseAnimation();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TestFinishListener) {
            testFinishListener = (TestFinishListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_test_finish, container, false);
        bindViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cancelling an Animator notifies its end listeners, and the end listener here restarts
        // the set. Removing the listeners first keeps cancel from restarting the loop.
        animatorSet.removeAllListeners();
        animatorSet.cancel();
        animatorSet = new AnimatorSet();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_test_finish_retest: {
                if (testFinishListener != null) {
                    testFinishListener.onRetestClicked();
                }
                // The score bench screen is started after the listener is notified, whether or not
                // a listener exists. The context field comes from BaseFragment.
                startActivity(ActivityScoreBench.createIntent(context, true));
            }
            break;

            case R.id.main_test_finish_show: {
                if (testFinishListener != null) {
                    testFinishListener.onShowClicked();
                }
            }
            break;
        }
    }

    private void bindViews() {
        showButton = ViewFinder.find(rootView, R.id.main_test_finish_show);
        showButton.setOnClickListener(this);
        backgroundImage = ViewFinder.find(rootView, R.id.main_test_finish_bg);
        retestView = ViewFinder.find(rootView, R.id.main_test_finish_retest);
        retestView.setOnClickListener(this);
        scoreText = ViewFinder.find(rootView, R.id.main_test_finish_score);
    }

    private void showScore() {
        // The score comes from ConfigManager and is shown as a plain integer.
        int score = ConfigManager.getInstance(context).getTestScore(context);
        scoreText.setText(String.valueOf(score));

    }

    public static ImageViewAspectRatio getBackgroundImage(TestFinishFragment fragment) {
        return fragment.backgroundImage;
    }

    /**
     * Both activity accessors return the listener field of BaseFragment as an AppCompatActivity.
     * The animation callbacks use it to post drawable swaps to the UI thread.
     */
    public static AppCompatActivity getActivityOnStart(TestFinishFragment fragment) {
        return fragment.listener;
    }

    public static AppCompatActivity getActivityOnEnd(TestFinishFragment fragment) {
        return fragment.listener;
    }

    public static AnimatorSet getAnimatorSet(TestFinishFragment fragment) {
        return fragment.animatorSet;
    }

    private void startPulseAnimation() {
        if (backgroundImage == null) {
            return;
        }
        // Each property moves from a low value up to 1 and back within one run. For example,
        // scaleY goes from 0.9 to 1 to 0.9 over the 1000 ms duration, so the image swells and
        // shrinks once per cycle.
        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(backgroundImage, "scaleX", 0.973f, 1, 0.973f);
        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(backgroundImage, "scaleY", 0.9f, 1, 0.9f);
        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(backgroundImage, "alpha", 0.8f, 1, 0.8f);

        animatorSet.playTogether(scaleX, scaleY, alphaAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                getActivityOnEnd(TestFinishFragment.this).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        backgroundImage.setImageResource(R.drawable.main_test_finish_bg_small);
                    }
                });
                // Restart the pulse after a pause
                animatorSet.setStartDelay(1000);
                animatorSet.start();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                getActivityOnStart(TestFinishFragment.this).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        backgroundImage.setImageResource(R.drawable.main_test_finish_bg);
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

        });

        animatorSet.setDuration(1000);
        animatorSet.start();
    }

    public interface TestFinishListener {
        void onRetestClicked();

        void onShowClicked();
    }

}
