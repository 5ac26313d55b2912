/*
 * A horizontally scrolling strip of equal-width tab labels, one per ViewPager page, with an
 * indicator bar under the current tab. setViewPager builds the labels from the adapter and
 * registers the strip as the pager's page-change listener. Each page event updates the current
 * index and offset, redraws the bar, and is passed on to the listener given to
 * setOnPageChangeListener. A tap switches the pager first and is then reported to the
 * OnClickTabListener.
 */
package com.example.commonutil.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The tabs of a ViewPager: one title per page (the adapter's page titles), the current one underlined. A tap
 * selects its page; the pager's page changes reach the listener set with setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    public interface OnClickTabListener {
        void onTabClicked(int position);
    }

    private final LinearLayout tabs;
    private final Paint indicator = new Paint();
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    private OnClickTabListener tabListener;
    /**
     * The page at the left of a scroll, or the selected page; onDraw reads it together with
     * offset.
     */
    private int current;
    /**
     * How far, from 0 to 1, the scroll has moved from current toward the next page.
     */
    private float offset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to the strip's full width so the weighted tabs share it.
        setFillViewport(true);
        // Without this the view skips onDraw, and the indicator is never drawn.
        setWillNotDraw(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator.setColor(0xFF2D7FF9);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // Old labels are removed so that the new pager's tabs replace them.
        tabs.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // No adapter means no tabs, and the loop below then never reads the adapter.
        int count = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setCurrentItem makes the pager send its page events, which move the
                    // indicator through this strip's listener methods.
                    PagerSlidingTabStrip.this.viewPager.setCurrentItem(position);
                    if (tabListener != null) {
                        tabListener.onTabClicked(position);
                    }
                }
            });
            // Width 0 with weight 1 splits the row equally among the tabs.
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Places the indicator on the pager's current page without waiting for a page event.
        current = viewPager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageListener = listener;
    }

    public void setOnClickTabListener(OnClickTabListener listener) {
        this.tabListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a drag from page 2 toward page 3, position stays 2 while positionOffset runs from
        // 0 to 1.
        current = position;
        offset = positionOffset;
        invalidate();
        if (pageListener != null) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        offset = 0;
        invalidate();
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt returns null for an index with no tab, for example before setViewPager or
        // with an empty adapter, and then nothing is drawn.
        View tab = tabs.getChildAt(current);
        if (tab == null) {
            return;
        }
        // The bar slides by the offset's share of one tab width: with 200 px tabs, current 1 and
        // offset 0.5, it starts at 300 px.
        float left = tab.getLeft() + offset * tab.getWidth();
        // 3 dp converted to pixels, which is 6 px at density 2.
        float height = 3 * getResources().getDisplayMetrics().density;
        canvas.drawRect(left, getHeight() - height, left + tab.getWidth(), getHeight(), indicator);
    }
}
