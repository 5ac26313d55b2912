/*
 * Shows one dot per ViewPager page in a centered horizontal row and animates the dot of the
 * selected page. setViewPager stores the pager and page count, rebuilds the dots, attaches
 * pageChangeListener and registers dataObserver on the adapter, then selects the current page. On
 * each selection the previous dot gets the unselected drawable and the deselect animation, and the
 * dot at position modulo count gets the selected drawable and the select animation. Sizes,
 * animators and drawables come from XML attributes or setDotConfig, with initDefaults filling
 * whatever is unset.
 */
package com.example.commonutil.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.example.commonutil.R;

import androidx.annotation.AnimatorRes;
import androidx.annotation.DrawableRes;

public class PagerCircleIndicator extends LinearLayout
{
    public static final int defaultSpacingDp = 5;

    /**
     * -1 marks a size not set from XML or setDotConfig; initDefaults replaces any negative value
     * with 5 dp.
     */
    public int dotWidth = -1;
    public int dotHeight = -1;
    public int dotMargin = -1;
    public int animatorRes = R.animator.pci_scale_with_alpha;
    /**
     * 0 means no reverse animator resource; loadReverseAnimator then plays animatorRes backwards.
     */
    public int reverseAnimatorRes = 0;
    public int selectedDrawableRes = R.drawable.pci_white_radius;
    /**
     * Both states share one drawable unless configured, leaving the animations to tell them apart.
     */
    public int unselectedDrawableRes = selectedDrawableRes;
    public Animator selectAnimator;
    /**
     * The two init animators are copies with duration 0, used by rebuildDots to put each dot into
     * its final selected or unselected state at once.
     */
    public Animator selectedInitAnimator;
    public Animator deselectAnimator;
    public Animator unselectedInitAnimator;

    public ViewPager viewPager;
    /**
     * -1 means no dot is selected yet, so the first selection skips the deselect step.
     */
    public int selectedPosition = -1;
    public int count;

    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageSelected(int position)
        {
            if (viewPager.getAdapter() != null && viewPager.getAdapter()
                    .getCount() > 0) {
                // Ending a running animation first lets it reach its final values on its current
                // dot before the animator is pointed at another one.
                if (deselectAnimator.isRunning()) {
                    deselectAnimator.end();
                    deselectAnimator.cancel();
                }

                if (selectAnimator.isRunning()) {
                    selectAnimator.end();
                    selectAnimator.cancel();
                }

                if (0 <= selectedPosition) {
                    // getChildAt needs rebuildDots to have created at least selectedPosition + 1
                    // dots.
                    View currentIndicatorDot = getChildAt(selectedPosition);
                    currentIndicatorDot.setBackgroundResource(
                            unselectedDrawableRes);
                    deselectAnimator.setTarget(currentIndicatorDot);
                    deselectAnimator.start();
                }

                if (count > 0) {
                    // The modulo maps pages of a pager with more pages than dots onto the dots:
                    // with count 5, position 7 selects dot 2.
                    View newIndicatorDot = getChildAt(position % count);
                    newIndicatorDot.setBackgroundResource(selectedDrawableRes);
                    selectAnimator.setTarget(newIndicatorDot);
                    selectAnimator.start();
                    selectedPosition = position % count;
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetValue)
        {
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
        }
    };

    public DataSetObserver dataObserver = new DataSetObserver()
    {
        @Override
        public void onChanged()
        {
            super.onChanged();
            // The stored count is compared with the number of dots now shown, and nothing happens
            // when they match. count is not read from the adapter here, so a new dot total needs
            // setCount first.
            int newCount = getChildCount();
            if (count == newCount) { // No change
                return;
            }
            if (count > 0 && (selectedPosition < count)) {
                // Keeps the selection on the pager's current page, wrapped into the dot range.
                selectedPosition = viewPager.getCurrentItem() % count;
            } else {
                selectedPosition = -1;
            }
            PagerCircleIndicator.this.rebuildDots();
        }
    };

    public PagerCircleIndicator(Context context)
    {
        super(context);
        init(context, null);
    }

    public PagerCircleIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER);
        readAttributes(context, attrs);
        // Attributes are read before defaults so initDefaults only fills what XML left unset or
        // zero.
        this.initDefaults(context);
    }

    private void readAttributes(Context context, AttributeSet attrs)
    {
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.PagerCircleIndicator);
        dotWidth = typedArray.getDimensionPixelSize(R.styleable.PagerCircleIndicator_ci_width,
                -1);
        dotHeight = typedArray.getDimensionPixelSize(R.styleable.PagerCircleIndicator_ci_height,
                -1);
        dotMargin = typedArray.getDimensionPixelSize(R.styleable.PagerCircleIndicator_ci_margin,
                -1);
        animatorRes = typedArray.getResourceId(R.styleable.PagerCircleIndicator_ci_animator,
                R.animator.pci_scale_with_alpha);
        reverseAnimatorRes = typedArray.getResourceId(R.styleable.PagerCircleIndicator_ci_animator_reverse,
                0);
        selectedDrawableRes = typedArray.getResourceId(R.styleable.PagerCircleIndicator_ci_drawable,
                R.drawable.pci_white_radius);
        unselectedDrawableRes = typedArray.getResourceId(R.styleable.PagerCircleIndicator_ci_drawable_unselected,
                selectedDrawableRes);
        typedArray.recycle();
    }

    private void initDefaults(Context context)
    {
        if (dotWidth < 0) {
            dotWidth = dpToPx(defaultSpacingDp);
        }
        if (dotHeight < 0) {
            dotHeight = dpToPx(defaultSpacingDp);
        }
        if (dotMargin < 0) {
            dotMargin = dpToPx(defaultSpacingDp);
        }
        if (animatorRes == 0) {
            animatorRes = R.animator.pci_scale_with_alpha;
        }
        // Each animator is inflated separately because an Animator has one target at a time, and
        // the select, deselect and two init roles each need their own.
        selectAnimator = loadAnimator(context);
        selectedInitAnimator = loadAnimator(context);
        selectedInitAnimator.setDuration(0);
        deselectAnimator = loadReverseAnimator(context);
        unselectedInitAnimator = loadReverseAnimator(context);
        unselectedInitAnimator.setDuration(0);
        if (selectedDrawableRes == 0) {
            selectedDrawableRes = R.drawable.pci_white_radius;
        }
        if (unselectedDrawableRes == 0) {
            unselectedDrawableRes = selectedDrawableRes;
        }
    }

    private Animator loadAnimator(Context context)
    {
        return AnimatorInflater.loadAnimator(context, animatorRes);
    }

    private Animator loadReverseAnimator(Context context)
    {
        Animator animator;
        if (reverseAnimatorRes == 0) {
            animator = AnimatorInflater.loadAnimator(context,
                    animatorRes);
            // ReverseInterpolator maps 0 to 1 and 1 to 0, so the forward resource runs from its
            // end values back to its start.
            animator.setInterpolator(new ReverseInterpolator());
        } else {
            animator = AnimatorInflater.loadAnimator(context,
                    reverseAnimatorRes);
        }
        return animator;
    }

    /**
     * Set custom indicator size and margin, using the default animator and drawable
     *
     * @param dotWidth  indicator width
     * @param dotHeight indicator height
     * @param dotMargin indicator margin
     */
    public void setDotStyle(int dotWidth,
                            int dotHeight,
                            int dotMargin)
    {
        int defaultAnimatorRes = R.animator.pci_scale_with_alpha;
        int defaultDrawableRes = R.drawable.pci_white_radius;
        // Passing 0 as the reverse animator makes the deselect animation the default animator run
        // backwards.
        setDotConfig(dotWidth,
                dotHeight,
                dotMargin,
                defaultAnimatorRes,
                0,
                defaultDrawableRes,
                defaultDrawableRes);
    }

    /**
     * Set custom indicator
     */
    public void setDotConfig(int dotWidth,
                             int dotHeight,
                             int dotMargin,
                             @AnimatorRes int animatorRes,
                             @AnimatorRes int reverseAnimatorRes,
                             @DrawableRes int selectedDrawableRes,
                             @DrawableRes int unselectedDrawableRes)
    {
        this.dotWidth = dotWidth;
        this.dotHeight = dotHeight;
        this.dotMargin = dotMargin;
        this.animatorRes = animatorRes;
        this.reverseAnimatorRes = reverseAnimatorRes;
        this.selectedDrawableRes = selectedDrawableRes;
        this.unselectedDrawableRes = unselectedDrawableRes;
        // initDefaults reloads all four animators from the new resources and replaces zero or
        // negative values; dots already shown keep their size until rebuildDots runs.
        initDefaults(getContext());
    }

    public int dpToPx(float dp)
    {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 5 dp at density 2.625 is
        // 13.125 and gives 13.
        return (int) (dp * scale + 0.5f);
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    private void rebuildDots()
    {
        // All dots are recreated from scratch, so a count of 0 or less leaves the row empty.
        this.removeAllViews();
        if (count <= 0) {
            return;
        }
        // Needs viewPager to be set; the current page is wrapped into the dot range the same way
        // onPageSelected does it.
        int currentItem = viewPager.getCurrentItem() % count;
        for (int i = 0; i < count; i++) {
            if (currentItem == i) {
                addDot(selectedDrawableRes, selectedInitAnimator);
            } else {
                addDot(unselectedDrawableRes, unselectedInitAnimator);
            }
        }
    }

    /**
     * Add an indicator
     */
    private void addDot(@DrawableRes int backgroundDrawableRes,
                        Animator animator)
    {
        // The shared init animator is ended before retargeting, so the dot it last pointed at
        // reaches its final state.
        if (animator.isRunning()) {
            animator.end();
            animator.cancel();
        }
        View dot = new View(getContext());
        dot.setBackgroundResource(backgroundDrawableRes);
        addView(dot,
                dotWidth,
                dotHeight);
        // addView gives the dot LinearLayout layout params, so the cast holds and the margins can
        // be set on them.
        LayoutParams lp = (LayoutParams) dot.getLayoutParams();
        lp.leftMargin = dotMargin;
        lp.rightMargin = dotMargin;
        dot.setLayoutParams(lp);
        animator.setTarget(dot);
        animator.start();
    }

    @Deprecated
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener)
    {
        if (viewPager == null) {
            throw new NullPointerException(
                    "can not find Viewpager , setViewPager first");
        }
        // Removing before adding keeps the same listener from being registered twice.
        viewPager.removeOnPageChangeListener(onPageChangeListener);
        viewPager.addOnPageChangeListener(onPageChangeListener);
    }

    public void setViewPager(ViewPager viewPager, int count)
    {
        this.viewPager = viewPager;
        this.count = count;
        // With no pager or no adapter only the fields are stored; no dots, listener or observer
        // are set up.
        if (viewPager != null && viewPager.getAdapter() != null) {
            rebuildDots();
            viewPager.removeOnPageChangeListener(pageChangeListener);
            viewPager.addOnPageChangeListener(pageChangeListener);
            // DataSetObservable throws IllegalStateException when the same observer is registered
            // twice, as happens when setViewPager is called again with the same adapter.
            try {
                viewPager.getAdapter().registerDataSetObserver(dataObserver);
            } catch (IllegalStateException alreadyRegistered) {
                // The observer is already registered with this adapter.
            }
            // Selecting the current page by hand gives its dot the selected drawable and
            // animation, since the listener only fires on later page changes.
            pageChangeListener.onPageSelected(viewPager.getCurrentItem());
        }
    }

    public class ReverseInterpolator implements Interpolator
    {
        public ReverseInterpolator()
        {
        }

        @Override
        public float getInterpolation(float value)
        {
            // For t = 0, 0.25 and 1 this returns 1, 0.75 and 0, playing the animation from its end
            // values back to its start.
            return Math.abs(1.0f - value);
        }
    }
}
