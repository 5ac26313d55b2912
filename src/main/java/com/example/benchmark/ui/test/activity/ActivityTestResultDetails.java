/*
 * Shows the benchmark result details screen. On first creation, a flag in the launching intent
 * decides what gets added. When it is set, an animation fragment is added over the root layout.
 * Otherwise the details fragment goes straight into the container. When the animation reports it
 * has finished, a delayed message goes through ResultHandler, which replaces the animation
 * fragment with the details fragment. The handler is attached only between onResume and onPause,
 * and queues messages outside that window. A background task refreshes two cached repository
 * values once they are a day old.
 */
package com.example.benchmark.ui.test.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import club.antutu.benchmark.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.support.AlarmScheduler;
import app.support.AppVersionUtil;
import app.support.BaseActivity;
import app.support.Logger;
import support.ResultAnimationFragment;
import app.support.ScoreListRepository;
import app.support.TestResultDetailsFragment;

/**
 * Implements the animation fragment's listener so that the end of the animation can trigger the
 * switch to the details fragment.
 */
public class ActivityTestResultDetails extends BaseActivity implements ResultAnimationFragment.Listener {
    /**
     * The anonymous class's enclosing class is this activity itself, so ACTIVITY_CLASS is
     * ActivityTestResultDetails and ACTIVITY_NAME is its simple name.
     */
    public static final Class ACTIVITY_CLASS = new Object() {
    }.getClass().getEnclosingClass();
    public static final String ACTIVITY_NAME = ACTIVITY_CLASS.getSimpleName();

    public static final String EXTRA_SHOW_ANIMATION = "show_animation";

    /**
     * Passes false, so an activity launched from this intent adds the details fragment directly
     * and skips the animation.
     */
    public static Intent createIntent(Context context) {
        return createIntentWithAnimation(context, false);
    }

    public static Intent createIntentWithAnimation(Context context, boolean animation) {
        Intent intent = new Intent(context, ACTIVITY_CLASS);
        intent.putExtra(EXTRA_SHOW_ANIMATION, animation);
        return intent;
    }

    public static final int LAYOUT_RESULT_DETAILS = R.layout.activity_test_result_details;
    public static final int MENU_RESULT_DETAILS = R.menu.menu_activity_test_result_details;
    public static final int STRING_BENCHMARK_RESULTS = R.string.benchmark_results;

    public static final int ID_ACTION_SHARE = R.id.action_share;
    public static final int ID_CONSTRAINT_LAYOUT_ROOT = R.id.constraintLayoutRoot;
    public static final int ID_FRAME_LAYOUT_CONTAINER = R.id.frameLayoutContainer;

    /**
     * Set in initComponents and read by ResultHandler through fragmentManagerOf.
     */
    public FragmentManager fragmentManager;
    /**
     * Created in onCreate, attached to this activity in onResume and detached in onPause.
     */
    public ResultHandler handler;

    private void initComponents() {
        fragmentManager = this.getSupportFragmentManager();
        handler = new ResultHandler();
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // The version name is passed as the format argument of the benchmark_results string.
        actionBar.setTitle(this.getResources().getString(STRING_BENCHMARK_RESULTS, AppVersionUtil.getVersionName()));
    }

    @Override
    public void onAnimationFinished() {
        // Waits 500 ms before the swap; handleMessage ignores the what value, so the 0 only
        // identifies the message.
        handler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LAYOUT_RESULT_DETAILS);

        initActionBar();

        initComponents();
        setupOptionalViews();
        // Runs on the thread pool executor rather than AsyncTask's default serial executor, so it
        // is not queued behind other tasks.
        new CacheCleanupTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Fragments are added only when savedInstanceState is null. On recreation the fragment
        // manager restores existing fragments, and adding them again would duplicate them.
        if (savedInstanceState == null && getIntent().getBooleanExtra(EXTRA_SHOW_ANIMATION, false)) {
            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.add(ID_CONSTRAINT_LAYOUT_ROOT,
                    ResultAnimationFragment.newInstance(),
                    ResultAnimationFragment.class.getSimpleName());
            trans.commit();
        } else if (savedInstanceState == null) {
            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.add(ID_FRAME_LAYOUT_CONTAINER,
                    TestResultDetailsFragment.newInstance(),
                    TestResultDetailsFragment.class.getSimpleName());
            trans.commit();
        }

        AlarmScheduler.record(this, 5);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean created = super.onCreateOptionsMenu(menu);

        return created;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (ID_ACTION_SHARE == itemId) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Detaches before pausing, so a message that arrives while the activity is not resumed is
        // queued instead of committing a fragment transaction.
        handler.detachActivity();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attaching replays any messages queued while paused.
        handler.attachActivity(this);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    private void setupOptionalViews() {
    }

    public static class CacheCleanupTask extends AsyncTask<Void, Void, Void> {
        public static final Class TASK_CLASS = new Object() {
        }.getClass().getEnclosingClass();
        public static final String TAG = TASK_CLASS.getSimpleName();

        public WeakReference<Context> contextRef;

        /**
         * 24 × 60 × 60 × 1000 milliseconds.
         */
        public static final long ONE_DAY_MILLIS = 86400000L;

        public CacheCleanupTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                long timeCachedAvgScore =
                        ScoreListRepository.getCachedAvgScoreTime(contextRef.get());
                if (System.currentTimeMillis() - timeCachedAvgScore >= ONE_DAY_MILLIS) {
                    ScoreListRepository.cacheAvgScore(contextRef.get());
                }

                long timeCachedDynamicLabel =
                        ScoreListRepository.getCachedDynamicLabelTime(contextRef.get());
                if (System.currentTimeMillis() - timeCachedDynamicLabel >= ONE_DAY_MILLIS) {
                    ScoreListRepository.cacheDynamicLabel(contextRef.get());
                }
            } catch (Exception e) {
                Logger.error(TAG, "Exception", e);
            }
            return null;
        }
    }

    // Queues messages while no activity is attached and replays them once one is.
    public class ResultHandler extends Handler {
        /**
         * The list is synchronized, and the handler's methods are synchronized on the handler, so
         * queueing and draining do not interleave.
         */
        public final List<Message>
                pendingMessages = Collections.synchronizedList(new ArrayList<>());
        public Activity activity;

        public ResultHandler() {
        }

        public final synchronized void detachActivity() {
            activity = null;
        }

        /**
         * Drains the queue oldest first, and each message is re-sent through the looper. Because
         * activity is now set, those messages reach showFragment when handleMessage runs again.
         */
        public final synchronized void attachActivity(Activity activity) {
            this.activity = activity;
            while (pendingMessages.size() > 0) {
                Message message = pendingMessages.get(0);
                pendingMessages.remove(0);
                sendMessage(message);
            }
        }

        @Override
        public final synchronized void handleMessage(Message msg) {
            if (null == activity) {
                Message message = new Message();
                message.copyFrom(msg);
                pendingMessages.add(message);
            } else {
                showFragment(activity, msg);
            }
        }

        private void showFragment(Activity activity, Message msg) {
            // Uses the outer activity's fragment manager and applies a slide-in-from-bottom
            // animation for the added fragment and a fade-out for the removed one.
            FragmentTransaction trans = fragmentManagerOf(ActivityTestResultDetails.this).beginTransaction();
            trans.setCustomAnimations(
                    R.anim.fragment_slide_in_from_bottom,
                    R.anim.fragment_fade_out);

            Fragment originFrag = fragmentManagerOf(ActivityTestResultDetails.this
            ).findFragmentByTag(ResultAnimationFragment.class.getSimpleName());
            // The animation fragment is removed only if it is still found by its tag, so the
            // transaction also works when that fragment is absent.
            if (originFrag != null) {
                trans.remove(originFrag);
            }

            trans.add(ID_FRAME_LAYOUT_CONTAINER,
                    TestResultDetailsFragment.newInstance(),
                    TestResultDetailsFragment.class.getSimpleName());
            trans.commit();
        }
    }

    /**
     * Static accessor that returns the manager stored in onCreate.
     */
    public static FragmentManager fragmentManagerOf(
            ActivityTestResultDetails activity) {
        return activity.fragmentManager;
    }
}
