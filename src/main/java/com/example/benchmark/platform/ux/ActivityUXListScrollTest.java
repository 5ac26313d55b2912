/*
 * Runs a list-scrolling smoothness benchmark: it fills a RecyclerView with one banner header and
 * 120 image-heavy news rows, then drives four programmatic smooth scrolls (middle, end, middle,
 * top) while an ImageView slides across the screen. A Choreographer frame callback records every
 * frame's vsync time from onResume until onPause. Each time scrolling goes idle, scrollPhase
 * counts down and picks the next leg; at zero the recorded frames are thinned and turned into a
 * frames-per-second score that is sent to BenchmarkService before the activity finishes. Touch and
 * back input are swallowed, and pausing aborts the run with a zero result.
 */
package com.example.benchmark.platform.ux;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Choreographer;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import club.antutu.benchmark.R;

import com.example.benchmark.service.BenchmarkService;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import app.support.ActivityHelper;
import app.support.ActivityUtils;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import app.support.BaseActivity;
import app.support.DisplayUtils;
import app.support.GlideHelper;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;
import app.support.Logger;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import app.support.ViewFinder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class ActivityUXListScrollTest extends BaseActivity implements Choreographer.FrameCallback, Animator.AnimatorListener {
    public static final int SCROLL_PHASE_COUNT = 5;
    public static final int DEFAULT_PHASE_COUNT = SCROLL_PHASE_COUNT;
    public static final int LAYOUT_RES = R.layout.activity_ux_list_scroll_test;
    public static final int RECYCLER_VIEW_ID = R.id.recyclerView;
    public static final int IMAGE_VIEW_ID = R.id.imageView;

    public static final String ASSET_IMAGE_BASE_URL = "file:///android_asset/testwebview/images/";
    public static final String BANNER_IMAGE_URL = ASSET_IMAGE_BASE_URL + "test_banner.png";
    /**
     * The anonymous subclass's enclosing class is this activity, so the constant holds
     * ActivityUXListScrollTest.class and TAG is its simple name.
     */
    public static final Class ACTIVITY_CLASS = new Object() {
    }.getClass().getEnclosingClass();
    public static final String TAG = ACTIVITY_CLASS.getSimpleName();
    public static final String[] IMAGE_URLS = new String[]{
            ASSET_IMAGE_BASE_URL + "test_b_1.jpg",
            ASSET_IMAGE_BASE_URL + "test_b_2.jpg",
            ASSET_IMAGE_BASE_URL + "test_b_3.jpg",
            ASSET_IMAGE_BASE_URL + "test_b_4.jpg",
            ASSET_IMAGE_BASE_URL + "test_b_5.jpg",
            ASSET_IMAGE_BASE_URL + "test_b_6.jpg",
            ASSET_IMAGE_BASE_URL + "test_b_7.jpg",
            ASSET_IMAGE_BASE_URL + "test_b_8.jpg",
            ASSET_IMAGE_BASE_URL + "test_b_9.jpg",
            ASSET_IMAGE_BASE_URL + "test_c_3.jpg",
            ASSET_IMAGE_BASE_URL + "test_c_4.jpg",
            ASSET_IMAGE_BASE_URL + "test_c_5.jpg"
    };
    /**
     * Only NANOS_PER_SECOND feeds the scoring math, converting the refresh rate into a frame
     * interval and the recorded span into seconds.
     */
    public static final long NANOS_PER_SECOND = TimeUnit.SECONDS.toNanos(1L);
    public static final long NANOS_PER_MILLISECOND = TimeUnit.MILLISECONDS.toNanos(1L);
    public static final long NANOS_PER_MICROSECOND = TimeUnit.MICROSECONDS.toNanos(1L);
    /**
     * Display refresh rate in Hz, raised to at least 60 by initState; it sets both the frame
     * interval and the initial frame list capacity.
     */
    public float refreshRate;
    /**
     * Nanoseconds per refresh at refreshRate, for example 1e9 / 60 = 16,666,666.7 at 60 Hz;
     * scoring drops frames closer together than 95% of this.
     */
    public float frameIntervalNanos;
    public long startTimeNanos;
    public long endTimeNanos;
    /**
     * Frames recorded by doFrame, appended in callback order, so vsync times normally ascend;
     * computeAndSubmitScore edits the list in place.
     */
    public List<FrameInfo> frames;
    public RecyclerView recyclerView;
    public ImageView imageView;
    public ObjectAnimator slideUpAnimator, slideDownAnimator;
    public NewsListAdapter adapter;
    /**
     * Countdown driven by idle scroll events: 4 at start, 3/2/1 start the next scroll leg, 0
     * submits the score, and onPause sets -1 so later idle events match no branch.
     */
    public int scrollPhase;
    public int phaseCount;

    /**
     * Walks adjacent pairs and removes the later frame when it arrives less than threshold after
     * the earlier one; both indices then step back so the next frame is compared against the same
     * kept frame. Example at 60 Hz (threshold about 15.83 ms): times 0, 5, 16.7 ms remove 5 ms,
     * then 16.7 - 0 passes and stays. Lists of size 0 or 1 are left untouched.
     */
    private void removeFramesCloserThan(List<FrameInfo> frames, float threshold) {
        int currentIndex = 0;
        int previousIndex = 1;
        while (currentIndex < frames.size() && previousIndex < frames.size()) {
            if (FrameInfo.getFrameTimeNanos(frames.get(previousIndex)) - FrameInfo.getFrameTimeNanos(frames.get(currentIndex)) < threshold) {
                frames.remove(previousIndex);
                --currentIndex;
                --previousIndex;
            }
            ++currentIndex;
            ++previousIndex;
        }
    }

    // Swallow all touch input so the scroll test cannot be disturbed.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Back presses are consumed without calling super, so the run cannot be ended that way;
     * leaving through other means still goes through onPause.
     */
    @Override
    public void onBackPressed() {
        /**
         * do nothing!
         */
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ACTIVITY_CLASS);
        return intent;
    }

    /**
     * Builds one header at index 0 followed by 10 rounds of the 12 image URLs, 120 news items in
     * all. Each id is items.size() at insertion, so ids 1..120 match adapter positions, which the
     * divider decoration relies on when it treats position 1 as the first news row.
     */
    private List<AbstractFlexibleItem> createItems() {
        final List<AbstractFlexibleItem> items = new ArrayList<>();
        items.add(new NewsListAdapter.HeaderItem(BANNER_IMAGE_URL));
        Random random = new Random();
        for (int i = 1; i <= 10; i++) {
            for (int n = 0; n < IMAGE_URLS.length; n++) {
                Calendar calendar = Calendar.getInstance();
                // The date is the first day of the month n + 1 months back, so the 12 URLs in a
                // round map to 12 distinct past months.
                calendar.add(Calendar.MONTH, -(n + 1));
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                // nextInt(10000) is 0..9999, % 5001 folds it to 0..5000, and +5000 gives a read
                // count in 5000..10000; the comment count below follows the same scheme to give
                // 500..1000.
                int readCount = (random.nextInt(10000) % 5001) + 5000;
                int commentCount = (random.nextInt(1000) % 501) + 500;
                items.add(new NewsListAdapter.NewsItem(items.size(), calendar.getTimeInMillis(), readCount, commentCount, IMAGE_URLS[n]));
            }
        }
        return items;
    }

    /**
     * Must run before setUpRecyclerView, which attaches the adapter created here, and before
     * onResume, since doFrame appends to frames.
     */
    private void initState() {
        final WindowManager windowManager = ((WindowManager) getSystemService(WINDOW_SERVICE));
        final Display display = windowManager.getDefaultDisplay();
        if ((refreshRate = display.getRefreshRate()) < 60) {
            refreshRate = 60;
        }
        frameIntervalNanos = (float) NANOS_PER_SECOND / refreshRate;
        phaseCount = DEFAULT_PHASE_COUNT;
        startTimeNanos = -1L;
        endTimeNanos = -1L;
        // Capacity is sized for refreshRate * phaseCount * 5 frames, for example 60 * 5 * 5 = 1500
        // at 60 Hz, so typical runs grow the list rarely.
        frames = new ArrayList<>((int) refreshRate * phaseCount * 5);
        // Counts down on every idle scroll state; reaching 0 ends the test.
        scrollPhase = 4;
        // The third argument true is passed as the stable-ids flag, and this activity is passed as
        // the adapter's listener object.
        adapter = new NewsListAdapter(createItems(), this, true);
        adapter.setAnimationOnForwardScrolling(true).setAnimationOnReverseScrolling(true).setOnlyEntryAnimation(true).setAnimationInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Wires the list and the sliding image; the scroll listener below is the state machine that
     * sequences the whole test, reacting only to transitions into SCROLL_STATE_IDLE.
     */
    private void setUpRecyclerView() {
        recyclerView = (RecyclerView) ViewFinder.find(this, RECYCLER_VIEW_ID);
        imageView = (ImageView) ViewFinder.find(this, IMAGE_VIEW_ID);
        final int clientHeight = DisplayUtils.getContentHeight(this);
        // Both animators move the image between +25% and -25% of the content height over 500 ms,
        // in opposite directions; with the activity as listener they make the image visible on
        // start and hide it on end or cancel.
        slideUpAnimator = ObjectAnimator.ofFloat(imageView, "TranslationY", clientHeight * 0.25f, -clientHeight * 0.25f);
        slideDownAnimator = ObjectAnimator.ofFloat(imageView, "TranslationY", -clientHeight * 0.25f, clientHeight * 0.25f);
        slideUpAnimator.setDuration(500).setInterpolator(new AccelerateInterpolator());
        slideUpAnimator.addListener(this);
        slideDownAnimator.setDuration(500).setInterpolator(new AccelerateInterpolator());
        slideDownAnimator.addListener(this);
        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new NewsListAdapter.DividerItemDecoration(this));
        // With no view cache, rows leaving the screen go straight to the recycled pool, so rows
        // coming back are rebound, forcing the Glide loads in bindViewHolder to rerun while
        // scrolling.
        recyclerView.setItemViewCacheSize(0);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The first idle after onCreate's middle scroll takes 4 to 3. With 121 items:
                    // phase 3 scrolls to 120, phase 2 to (121 - 1) / 2 = 60, phase 1 to 0, and
                    // phase 0 scores.
                    --scrollPhase;
                    if (scrollPhase == 3) {
                        final int n = recyclerView.getAdapter().getItemCount() - 1;
                        animateUpAndScrollTo(n);
                    } else if (scrollPhase == 2) {
                        final int n = (recyclerView.getAdapter().getItemCount() - 1) / 2;
                        animateDownAndScrollTo(n);
                    } else if (scrollPhase == 1) {
                        final int n = 0;
                        animateDownAndScrollTo(n);
                    } else if (scrollPhase == 0) {
                        computeAndSubmitScore();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            }
        });
        // Starts hidden; onAnimationStart shows it only while a slide animator is running.
        imageView.setVisibility(View.GONE);
    }

    /**
     * Produces frames per second over the recorded span. At least two frames are needed; otherwise
     * the raw score stays 0 and a zero is still submitted.
     */
    private void computeAndSubmitScore() {
        double _RawScore = 0;
        if (this.frames.size() > 1) {
            // Drops frames arriving less than 95% of a refresh interval after the previous kept
            // one, so extra callbacks within one refresh do not inflate the count.
            removeFramesCloserThan(this.frames, frameIntervalNanos * 0.95f);
            final int size = this.frames.size();
            // Despite its name this value is the time in seconds between the first and last kept
            // frame. Example: 301 frames spanning 5.0 s give a score of 300 / 5.0 = 60.
            final double averageFrameIntervalNanos = (double) (FrameInfo.getFrameTimeNanos(this.frames.get(size - 1)) - FrameInfo.getFrameTimeNanos(this.frames.get(0))) / (double) NANOS_PER_SECOND;
            try {
                _RawScore = (double) (this.frames.size() - 1) / averageFrameIntervalNanos;
            } catch (Exception e) {
                Logger.error(TAG, "Exception...", e);
            } finally {
                // A zero span makes the double division yield Infinity or NaN rather than throw;
                // either is reported as 0.
                if (Double.isInfinite(_RawScore) || Double.isNaN(_RawScore)) {
                    _RawScore = 0;
                }
            }
        }

        Logger.debug(TAG, "_RawScore = " + _RawScore);
        // The false flag marks a completed run, as opposed to the aborted report from onPause;
        // finish() follows so onPause sees isFinishing() and does not report again.
        BenchmarkService.requestUx(this, false, _RawScore);
        this.finish();
    }

    /**
     * Waits 500 ms, then starts the upward slide and the smooth scroll together, so the animation
     * and the list scroll overlap during measurement. The null check is repeated inside the
     * runnable because it runs later.
     */
    private void animateUpAndScrollTo(final int position) {
        if (recyclerView != null) {
            recyclerView.postDelayed(new Runnable() {
                                         @Override
                                         public void run() {
                                             slideUpAnimator.start();
                                             if (recyclerView != null) {
                                                 recyclerView.smoothScrollToPosition(position);
                                             }
                                         }
                                     }
                    , 500L);
        }
    }

    /**
     * Same as animateUpAndScrollTo but with the downward slide; used for the scroll back to the
     * middle and to the top.
     */
    private void animateDownAndScrollTo(final int position) {
        if (recyclerView != null) {
            recyclerView.postDelayed(new Runnable() {
                                         @Override
                                         public void run() {
                                             slideDownAnimator.start();
                                             if (recyclerView != null) {
                                                 recyclerView.smoothScrollToPosition(position);
                                             }
                                         }
                                     }
                    , 500L);
        }
    }

    /**
     * First leg of the test; relies on the adapter being attached by setUpRecyclerView, since it
     * reads the item count through recyclerView.
     */
    private void scrollToMiddle() {
        final int n = (recyclerView.getAdapter().getItemCount() - 1) / 2;
        animateUpAndScrollTo(n);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }
        // The full-screen flag is put into the bundle before super.onCreate receives it; a fresh
        // bundle is made when the system passes null.
        savedInstanceState.putBoolean("key_is_full_screen", true);
        super.onCreate(savedInstanceState);
        ActivityUtils.init(this);
        setContentView(LAYOUT_RES);
        // Order matters: initState creates the adapter, setUpRecyclerView attaches it and the
        // scroll listener, and only then can scrollToMiddle start the first leg.
        initState();
        setUpRecyclerView();
        scrollToMiddle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityHelper.pauseRequests(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume()");
        super.onResume();
        // Starts frame recording; doFrame re-posts itself, so one post here keeps callbacks coming
        // until onPause removes it.
        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    public void onPause() {
        Logger.debug(TAG, "onPause()");
        // Leaving the screen aborts the test. A zero result is reported with the flag set to true,
        // and the activity finishes rather than resuming later. A test that finished itself has
        // reported already.
        if (!isFinishing()) {
            BenchmarkService.requestUx(this, true, 0.0);
        }
        Choreographer.getInstance().removeFrameCallback(this);
        // -1 puts the countdown outside every listener branch, so an idle event caused by
        // stopScroll below starts no further scroll and submits no second score.
        this.scrollPhase = -1;
        recyclerView.stopScroll();
        super.onPause();
        finish();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The cast holds because both animators registered with this listener are ObjectAnimators;
        // the image is hidden at the end of each slide.
        ObjectAnimator valueAnimator = (ObjectAnimator) animation;
        if (valueAnimator.getTarget() instanceof View) {
            ((View) valueAnimator.getTarget()).setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        ObjectAnimator valueAnimator = (ObjectAnimator) animation;
        if (valueAnimator.getTarget() instanceof View) {
            ((View) valueAnimator.getTarget()).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // A cancelled slide hides the image just as a finished one does, so it does not stay on
        // screen mid-path.
        ObjectAnimator valueAnimator = (ObjectAnimator) animation;
        if (valueAnimator.getTarget() instanceof View) {
            ((View) valueAnimator.getTarget()).setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    /**
     * Records the vsync timestamp given by Choreographer plus System.nanoTime at callback time;
     * only the vsync time is used in scoring. Re-posting each frame keeps the recording
     * continuous.
     */
    @Override
    public void doFrame(long frameTimeNanos) {
        this.frames.add(new FrameInfo(frameTimeNanos, System.nanoTime()));
        Choreographer.getInstance().postFrameCallback(this);
    }

    /**
     * One recorded frame: the Choreographer vsync time and the wall-clock nanoTime at which the
     * callback actually ran.
     */
    public static class FrameInfo {
        public long frameTimeNanos;
        public long systemNanoTime;

        public FrameInfo(long frameTimeNanos, long systemNanoTime) {
            this.frameTimeNanos = frameTimeNanos;
            this.systemNanoTime = systemNanoTime;
        }

        /**
         * Static accessor used by both the frame thinning and the score span calculation.
         */
        public static long getFrameTimeNanos(FrameInfo frameInfo) {
            return frameInfo.frameTimeNanos;
        }

        @Override
        public String toString() {
            return "FrameInfo{" +
                    "mFrameTimeNanos=" + frameTimeNanos +
                    ", mSystemNanoTime=" + systemNanoTime +
                    '}';
        }
    }

    /**
     * FlexibleAdapter over header and news items; the constructors only forward to the library,
     * and the activity uses the stable-ids form.
     */
    public static class NewsListAdapter extends FlexibleAdapter<AbstractFlexibleItem> {
        public NewsListAdapter(@Nullable List<AbstractFlexibleItem> items) {
            super(items);
        }

        public NewsListAdapter(@Nullable List<AbstractFlexibleItem> items, @Nullable Object listeners) {
            super(items, listeners);
        }

        public NewsListAdapter(@Nullable List<AbstractFlexibleItem> items, @Nullable Object listeners, boolean stableIds) {
            super(items, listeners, stableIds);
        }

        /**
         * Spaces news rows with 10 dp vertical and 18 dp horizontal margins and paints a divider
         * drawable into the extra top gap of every news row except the first one at position 1;
         * the header gets no offset and no divider.
         */
        public static class DividerItemDecoration extends RecyclerView.ItemDecoration {

            public static final float VERTICAL_MARGIN_DP = 10;
            public static final float HORIZONTAL_MARGIN_DP = 18;
            public static final int DIVIDER_DRAWABLE_RES = R.drawable.shape_recycler_view_divider_1;
            public int verticalMarginPx;
            public int horizontalMarginPx;
            public Drawable divider;

            public DividerItemDecoration(@NonNull Context context) {
                final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                // Margins are converted once at construction using the device density; at density
                // 2.0, 10 dp and 18 dp become 20 and 36 px.
                this.verticalMarginPx = ActivityUXListScrollTest.NewsListAdapter.DividerItemDecoration.dpToPixelsRounded(VERTICAL_MARGIN_DP, displayMetrics);
                this.horizontalMarginPx = ActivityUXListScrollTest.NewsListAdapter.DividerItemDecoration.dpToPixelsRounded(HORIZONTAL_MARGIN_DP, displayMetrics);
                this.divider = ContextCompat.getDrawable(context, DIVIDER_DRAWABLE_RES);
            }

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                final int position = parent.getChildAdapterPosition(view);
                // View types are the layout resource ids returned by each item's getItemViewType,
                // which is why they are compared against layout ids here.
                final int viewType = parent.getChildViewHolder(view).getItemViewType();
                if (R.layout.item_ux_list_header == viewType) {
                    return;
                } else if (R.layout.item_ux_list_news == viewType) {
                    // Rows without an adapter position, such as ones being removed, get no
                    // offsets.
                    if (position != RecyclerView.NO_POSITION) {
                        if (position == 1) {
                            // Position 1 is the first news row just under the header, so it gets
                            // margins but no divider room; every other news row reserves the
                            // divider's intrinsic height above its top margin.
                            outRect.set(horizontalMarginPx, verticalMarginPx, horizontalMarginPx, verticalMarginPx);
                        } else {
                            outRect.set(horizontalMarginPx, verticalMarginPx + divider.getIntrinsicHeight(), horizontalMarginPx, verticalMarginPx);
                        }
                    }
                    return;
                }
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                drawDividers(c, parent);
            }

            @SuppressLint("NewApi")
            private void drawDividers(@NonNull Canvas c, @NonNull RecyclerView parent) {
                // save/restore confines the clipRect to this method so later drawing on the same
                // canvas is not clipped.
                c.save();
                int left = 0;
                int right;
                if (parent.getClipToPadding()) {
                    left = parent.getPaddingLeft();
                    right = parent.getWidth() - parent.getPaddingRight();
                    c.clipRect(left, parent.getPaddingTop(), right, parent.getHeight() - parent.getPaddingBottom());
                } else {
                    right = parent.getWidth();
                }
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    int position = parent.getChildAdapterPosition(child);
                    final int viewType = parent.getChildViewHolder(child).getItemViewType();
                    if (R.layout.item_ux_list_header == viewType) {
                        continue;
                    } else if (R.layout.item_ux_list_news == viewType) {
                        if (position == RecyclerView.NO_POSITION || position == 1) {
                            continue;
                        }
                        final Rect outRect = new Rect();
                        parent.getDecoratedBoundsWithMargins(child, outRect);
                        // The divider starts at the decorated top edge, which is the start of the
                        // reserved gap, and adds the child's translationY so it moves with rows
                        // during item animations.
                        int top = outRect.top + Math.round(child.getTranslationY());
                        int bottom = top + divider.getIntrinsicHeight();
                        divider.setBounds(left, top, right, bottom);
                        divider.draw(c);
                    }
                }
                c.restore();
            }

            public static float dpToPixels(float dp, @NonNull DisplayMetrics displayMetrics) {
                return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
            }

            public static int dpToPixelsRounded(float dp, @NonNull DisplayMetrics displayMetrics) {
                return Math.round(dpToPixels(dp, displayMetrics));
            }
        }

        /**
         * One news row; its view holder is loaded with many extra images and every bind reloads
         * them without caching, adding rendering work during the scroll test.
         */
        public static class NewsItem extends AbstractFlexibleItem<NewsItem.NewsViewHolder> {
            public static final int NEWS_LAYOUT = R.layout.item_ux_list_news;
            public static final int NEWS_ITEM_LAYOUT = R.layout.item_ux_list_news;
            public static final int NEWS_TITLE_RES = R.string.news_title;
            public static final int DEFAULT_IMAGE_RES = R.drawable.item_news_defualt_img;
            public long id;
            public long dateMillis;
            public int readCount;
            public int commentCount;
            public String imageUrl;

            public NewsItem(long id, long dateMillis, int readCount, int commentCount, String imageUrl) {
                this.id = id;
                this.dateMillis = dateMillis;
                this.readCount = readCount;
                this.commentCount = commentCount;
                this.imageUrl = imageUrl;
                setSelectable(false);
                setSwipeable(false);
                setDraggable(false);
            }

            @Override
            public NewsViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
                // Adds 10 groups of 4 ImageViews, 40 in all, to the row's container; each group
                // shares one random horizontal and vertical bias, so its four images sit stacked
                // at the same spot constrained to all parent edges.
                NewsViewHolder holder = new NewsViewHolder(view, adapter);
                final Random random = new Random();
                for (int i = 0; i < 10; i++) {
                    final float horizontalBias = random.nextFloat();
                    final float verticalBias = random.nextFloat();
                    for (int n = 0; n < 4; n++) {
                        final ImageView imageView = new ImageView(view.getContext());
                        final ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                        layoutParams.horizontalBias = horizontalBias;
                        layoutParams.verticalBias = verticalBias;
                        imageView.setLayoutParams(layoutParams);
                        holder.containerLayout.addView(imageView);
                    }
                }
                return holder;
            }

            @Override
            public void bindViewHolder(FlexibleAdapter adapter, NewsViewHolder holder, int position, List payloads) {
                // The first string keeps the month and year for the title format; the second is an
                // abbreviated date for the date field.
                final String dateTimeString = DateUtils.formatDateTime(holder.titleView.getContext(), dateMillis, DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
                final String dateString = DateUtils.formatDateTime(holder.dateView.getContext(), dateMillis, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                holder.titleView.setText(holder.titleView.getContext().getString(NEWS_TITLE_RES, dateTimeString));
                holder.dateView.setText(dateString);
                holder.readCountView.setText(String.valueOf(readCount));
                holder.commentCountView.setText(String.valueOf(commentCount));
                try {
                    // Caches are disabled, so each bind reloads the asset image, showing the
                    // placeholder until it arrives.
                    GlideHelper.getRequestManagerForContext(holder.imageView.getContext()).load(imageUrl).placeholder(DEFAULT_IMAGE_RES).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(holder.imageView);
                    for (int i = 0; i < holder.containerLayout.getChildCount(); i++) {
                        final View childView = holder.containerLayout.getChildAt(i);
                        if (childView instanceof ImageView) {
                            // The row's main image keeps its asset photo; only the added views,
                            // which have no id set, get the snowflake drawable.
                            if (childView.getId() == holder.imageView.getId()) {
                                continue;
                            }
                            final ImageView imageView = (ImageView) childView;
                            // Integer.MIN_VALUE for both sizes asks Glide for the drawable at its
                            // original size, again with no disk or memory caching.
                            GlideHelper.getRequestManagerForContext(imageView.getContext()).load(R.drawable.ic_snowflake).override(Integer.MIN_VALUE, Integer.MIN_VALUE).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imageView);
                        }
                    }
                } catch (Exception e) {
                    /* Do nothing! */
                }
            }

            @Override
            public boolean equals(Object other) {
                if (this == other) {
                    return true;
                }
                if (!(other instanceof NewsItem)) {
                    return false;
                }
                NewsItem that = (NewsItem) other;
                return this.id == that.id;
            }

            @Override
            public int hashCode() {
                return (int) (id ^ (id >>> 32));
            }

            @Override
            public int getLayoutRes() {
                return NEWS_LAYOUT;
            }

            @Override
            public int getItemViewType() {
                return NEWS_ITEM_LAYOUT;
            }

            public static class NewsViewHolder extends FlexibleViewHolder {
                public static final int CONTAINER_ID = R.id.constraintLayoutContainer;
                public static final int TITLE_ID = R.id.textViewTitle;
                public static final int DATE_ID = R.id.textViewDate;
                public static final int READ_COUNT_ID = R.id.textViewReadCount;
                public static final int COMMENT_COUNT_ID = R.id.textViewCommentCount;
                public static final int IMAGE_ID = R.id.imageView;
                public ConstraintLayout containerLayout;
                public TextView titleView;
                public TextView dateView;
                public TextView readCountView;
                public TextView commentCountView;
                public ImageView imageView;

                public NewsViewHolder(View view, FlexibleAdapter adapter) {
                    super(view, adapter, false);
                    bindViews();
                }

                /**
                 * Looks up each child view once per holder so binds reuse the references instead
                 * of searching the layout again.
                 */
                private void bindViews() {
                    containerLayout = getContentView().findViewById(CONTAINER_ID);
                    titleView = getContentView().findViewById(TITLE_ID);
                    dateView = getContentView().findViewById(DATE_ID);
                    readCountView = getContentView().findViewById(READ_COUNT_ID);
                    commentCountView = getContentView().findViewById(COMMENT_COUNT_ID);
                    imageView = getContentView().findViewById(IMAGE_ID);
                }
            }
        }

        /**
         * The banner row at adapter position 0, loaded from the asset banner URL without caching
         * on every bind.
         */
        public static class HeaderItem extends AbstractFlexibleItem<HeaderItem.HeaderViewHolder> {
            public static final int HEADER_LAYOUT = R.layout.item_ux_list_header;
            public static final int HEADER_ITEM_LAYOUT = R.layout.item_ux_list_header;
            public static final int HEADER_DEFAULT_IMAGE_RES = R.drawable.news_header_item_defualt_image;
            public String imageUrl;

            public HeaderItem(String imageUrl) {
                this.imageUrl = imageUrl;
                setSelectable(false);
                setSwipeable(false);
                setDraggable(false);
            }

            @Override
            public HeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
                return new HeaderViewHolder(view, adapter);
            }

            @Override
            public void bindViewHolder(FlexibleAdapter adapter, HeaderViewHolder holder, int position, List payloads) {
                GlideHelper.getRequestManagerForContext(holder.bannerView.getContext()).load(imageUrl).placeholder(HEADER_DEFAULT_IMAGE_RES).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(holder.bannerView);
            }

            @Override
            public boolean equals(Object other) {
                if (this == other) {
                    return true;
                }
                if (!(other instanceof HeaderItem)) {
                    return false;
                }
                HeaderItem headerItem = (HeaderItem) other;
                if (imageUrl != null ? !imageUrl.equals(headerItem.imageUrl) : headerItem.imageUrl != null) {
                    return false;
                }
                return true;
            }

            @Override
            public int hashCode() {
                return imageUrl != null ? imageUrl.hashCode() : 0;
            }

            @Override
            public int getLayoutRes() {
                return HEADER_LAYOUT;
            }

            @Override
            public int getItemViewType() {
                return HEADER_ITEM_LAYOUT;
            }

            public static class HeaderViewHolder extends FlexibleViewHolder {
                public static final int BANNER_ID = R.id.imageViewBanner;
                public ImageView bannerView;

                public HeaderViewHolder(View view, FlexibleAdapter adapter) {
                    super(view, adapter, false);
                    bindViews();
                }

                /**
                 * Resolves the banner view once so bindViewHolder can load into it directly.
                 */
                private void bindViews() {
                    bannerView = getContentView().findViewById(BANNER_ID);
                }
            }
        }
    }
}
