/*
 * Shows this device's score next to the score of another device, which is passed in as a
 * DeviceScoreDetails extra, with a per-item comparison list below them. onCreate sets the layout
 * and the action bar. loadData then reads the extra, fetches the local score and name, and builds
 * a ScoreCompareAdapter. initViews binds the views, picks win or lose backgrounds and attaches the
 * adapter with a DividerDecoration that draws a strip under every row and caps around each run of
 * sub rows. Tapping either phone header opens a device detail screen.
 */
package com.example.benchmark.ui.rank.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import club.antutu.benchmark.R;

import com.example.benchmark.ui.device.activity.ActivityDeviceInfo;
import com.example.benchmark.ui.rank.model.DeviceScoreDetails;
import com.example.utils.jni;

import app.support.ViewFinder;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import app.support.HomeViewModel;
import androidx.core.view.ViewCompat;
import app.support.BaseActivity;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import app.support.AppVersionUtil;
import app.support.ScoreCompareAdapter;
import app.support.DeviceInfo2;
import app.support.Logger;
import app.support.ScoreHelper;

/**
 * 分数对比界面。
 */
public class ActivityCompare extends BaseActivity implements FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnUpdateListener, View.OnClickListener {

    /**
     * Key shared by createIntent and loadData for the DeviceScoreDetails passed to this screen.
     */
    public static final String EXTRA_DEVICE_SCORE_DETAILS = "DeviceScoreDetails";


    public final static int LAYOUT_ID = R.layout.activity_compare;

    public final static int MY_PHONE_LAYOUT_ID = R.id.linearLayoutMyPhone;
    public final static int MY_PHONE_SCORE_ID = R.id.textViewMyPhoneScore;
    public final static int MY_PHONE_NAME_ID = R.id.textViewMyPhoneName;

    public final static int OTHER_PHONE_LAYOUT_ID = R.id.linearLayoutOtherPhone;
    public final static int OTHER_PHONE_SCORE_ID = R.id.textViewOtherPhoneScore;
    public final static int OTHER_PHONE_NAME_ID = R.id.textViewOtherPhoneName;

    public final static int SCORE_DETAILS_LIST_ID = R.id.recyclerViewScoreDetails;

    public final static int TITLE_ID = R.string.score_comparison;


    /**
     * In VERTICAL mode it reserves a strip under each row and paints it in onDraw, then paints
     * group caps in onDrawOver. In any other mode it reserves and paints a strip on each row's
     * right side instead.
     */
    public static class DividerDecoration extends RecyclerView.ItemDecoration {


        public static final int HORIZONTAL = 0;
        public static final int VERTICAL = 1;

        public static final int DIVIDER_DRAWABLE_ID = R.drawable.shape_recycler_view_divider_1;
        public static final int TOP_DIVIDER_DRAWABLE_ID = R.drawable.bg_item_score_compare_top;
        public static final int BOTTOM_DIVIDER_DRAWABLE_ID = R.drawable.bg_item_score_compare_bottom;


        public Drawable divider;
        public Drawable topDivider;
        public Drawable bottomDivider;
        /**
         * VERTICAL or HORIZONTAL. Any value other than VERTICAL takes the horizontal paths.
         */
        public int orientation;


        /**
         * All three drawables are loaded once here and reused for every row on every frame. Their
         * intrinsic sizes set both the item offsets and the cap heights.
         */
        public DividerDecoration(Context context, int orientation) {
            divider = ContextCompat.getDrawable(context, DIVIDER_DRAWABLE_ID);
            topDivider = ContextCompat.getDrawable(context, TOP_DIVIDER_DRAWABLE_ID);
            bottomDivider = ContextCompat.getDrawable(context, BOTTOM_DIVIDER_DRAWABLE_ID);
            this.orientation = orientation;
        }

        @SuppressLint("NewApi")
        private void drawRightDividers(Canvas c, RecyclerView parent) {

            // The canvas is saved so that the clip set below is undone by restore at the end and
            // does not affect later drawing on the same canvas.
            c.save();
            final int top;
            final int bottom;

            // With clipToPadding, the strip spans only the padded area and the canvas is clipped
            // to it, so dividers never paint into the padding. Without it, the strip spans the
            // full height.
            if (parent.getClipToPadding()) {
                top = parent.getPaddingTop();
                bottom = parent.getHeight() - parent.getPaddingBottom();
                c.clipRect(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), bottom);
            } else {
                top = 0;
                bottom = parent.getHeight();
            }

            for (int i = 0; i < parent.getChildCount(); i++) {
                final View child = parent.getChildAt(i);
                Rect bounds = new Rect();
                parent.getDecoratedBoundsWithMargins(child, bounds);
                // Adding translationX keeps the divider attached to a row that is animating
                // sideways. The strip is as wide as the divider's intrinsic width and ends at the
                // row's decorated right edge.
                final int right = bounds.right + Math.round(ViewCompat.getTranslationX(child));
                final int left = right - divider.getIntrinsicWidth();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            c.restore();
        }

        /**
         * Draws the top and bottom backgrounds around each group of sub items.
         */
        @SuppressLint("NewApi")
        private void drawSectionDividers(Canvas c, RecyclerView parent) {
            c.save();
            final int left;
            final int right;

            if (parent.getClipToPadding()) {
                left = parent.getPaddingLeft();
                right = parent.getWidth() - parent.getPaddingRight();
                c.clipRect(left, parent.getPaddingTop(),
                        right, parent.getHeight() - parent.getPaddingBottom());
            } else {
                left = 0;
                right = parent.getWidth();
            }

            // Only the currently attached children are visited, so group boundaries are judged
            // from the rows that are on screen.
            for (int i = 0; i < parent.getChildCount(); i++) {
                final View child = parent.getChildAt(i);
                final int itemViewType = parent.getChildViewHolder(child).getItemViewType();

                // For the first child, i - 1 is out of range, and for the last child, i + 1 is. If
                // the neighbour lookup throws, the catch keeps the default item_score_compare
                // type, so a sub row at either edge of the visible list gets a cap as if its group
                // started or ended there.
                final View previousChild = parent.getChildAt(i - 1);
                int beforeViewType = R.layout.item_score_compare;
                try {

                    beforeViewType = parent.getChildViewHolder(previousChild).getItemViewType();
                } catch (Exception e) {
                }

                View nextChild = parent.getChildAt(i + 1);

                int afterViewType = R.layout.item_score_compare;
                try {
                    afterViewType = parent.getChildViewHolder(nextChild).getItemViewType();
                } catch (Exception e) {
                }

                // A top cap goes on a sub row whose previous row is a main item_score_compare row,
                // which makes it the first sub row of its group. For example, with bounds.top 200,
                // no translation and a top drawable 10 high, the cap covers 200 to 210 across the
                // full width.
                if (itemViewType == R.layout.item_score_compare_sub && beforeViewType == R.layout.item_score_compare) {
                    Rect bounds = new Rect();
                    parent.getDecoratedBoundsWithMargins(child, bounds);
                    final int top = bounds.top + Math.round(ViewCompat.getTranslationY(child));
                    final int bottom = top + topDivider.getIntrinsicHeight();
                    topDivider.setBounds(left, top, right, bottom);
                    topDivider.draw(c);
                }
                // A bottom cap goes on a sub row that is followed by a main row, and it ends above
                // the strip reserved by getItemOffsets. For example, with bounds.bottom 500, a
                // divider 2 high and a bottom drawable 10 high, bottom is 498 and top is 498 - 10
                // - 2 = 486, so the drawable is stretched over 12 pixels. A single sub row between
                // two main rows gets both caps.
                if (itemViewType == R.layout.item_score_compare_sub && afterViewType == R.layout.item_score_compare) {
                    Rect bounds = new Rect();
                    parent.getDecoratedBoundsWithMargins(child, bounds);
                    final int bottom = bounds.bottom + Math.round(ViewCompat.getTranslationY(child)) - divider.getIntrinsicHeight();
                    final int top = bottom - bottomDivider.getIntrinsicHeight() - divider.getIntrinsicHeight();
                    bottomDivider.setBounds(left, top, right, bottom);
                    bottomDivider.draw(c);
                }
            }
            c.restore();
        }

        @SuppressLint("NewApi")
        private void drawBottomDividers(Canvas canvas, RecyclerView parent) {
            canvas.save();
            final int left;
            final int right;

            if (parent.getClipToPadding()) {
                left = parent.getPaddingLeft();
                right = parent.getWidth() - parent.getPaddingRight();
                canvas.clipRect(left, parent.getPaddingTop(), right, parent.getHeight() - parent.getPaddingBottom());
            } else {
                left = 0;
                right = parent.getWidth();
            }

            // Each attached row gets a strip as tall as the divider's intrinsic height at the
            // bottom of its decorated bounds, which is exactly the space getItemOffsets added. The
            // strip is shifted by translationY so it follows animated rows.
            for (int i = 0; i < parent.getChildCount(); i++) {
                final View child = parent.getChildAt(i);
                Rect bounds = new Rect();
                parent.getDecoratedBoundsWithMargins(child, bounds);
                final int bottom = bounds.bottom + Math.round(ViewCompat.getTranslationY(child));
                final int top = bottom - divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
            canvas.restore();
        }

        /**
         * Runs for every row. VERTICAL adds the divider height below the row, and any other
         * orientation adds the divider width to its right; the draw methods then paint into that
         * space.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (orientation == VERTICAL) {
                outRect.set(0, 0, 0, divider.getIntrinsicHeight());
            } else {
                outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
            }
        }

        /**
         * onDraw runs before the rows are drawn, so these strips sit beneath the item views.
         * Without a layout manager, no children are laid out, so the method draws nothing.
         */
        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            if (parent.getLayoutManager() == null) {
                return;
            }
            if (orientation == VERTICAL) {
                drawBottomDividers(c, parent);
            } else {
                drawRightDividers(c, parent);
            }
        }

        @SuppressLint("NewApi")
        private void drawSectionOverlay(Canvas canvas, RecyclerView parent) {

        }

        /**
         * onDrawOver runs after the rows are drawn, so the section caps paint on top of the item
         * views.
         */
        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            if (parent.getLayoutManager() == null) {
                return;
            }

            if (orientation == VERTICAL) {
                drawSectionDividers(c, parent);
            } else {
                drawSectionOverlay(c, parent);
            }
        }
    }


    /**
     * The anonymous class's enclosing class is ActivityCompare, so ACTIVITY_CLASS is
     * ActivityCompare.class and TAG becomes "ActivityCompare".
     */
    public final static Class ACTIVITY_CLASS = new Object() {
    }.getClass().getEnclosingClass();

    public final static String TAG = ACTIVITY_CLASS.getSimpleName();


    /**
     * Start this screen through this intent. loadData reads the details back with
     * getParcelableExtra under the same key and finishes the screen if they are absent.
     */
    public final static Intent createIntent(@NonNull Context context, @NonNull DeviceScoreDetails deviceScoreDetails) {
        return new Intent(context, ACTIVITY_CLASS).putExtra(EXTRA_DEVICE_SCORE_DETAILS, deviceScoreDetails);
    }

    public LinearLayout myPhoneLayout;
    public TextView myPhoneScoreView;
    public TextView myPhoneNameView;

    public LinearLayout otherPhoneLayout;
    public TextView otherPhoneScoreView;
    public TextView otherPhoneNameView;

    public RecyclerView scoreDetailsList;

    public ScoreCompareAdapter adapter;
    public DeviceScoreDetails deviceScoreDetails;

    /**
     * Filled by loadData and read by initViews for the texts and the background choice, so
     * loadData must run first.
     */
    public int myScore;
    public int otherScore;
    public String myName;
    public String otherName;

    /**
     * Blue backgrounds dress this phone's header and red ones the other phone's header; initViews
     * picks win or lose for each side.
     */
    public final static int BG_BLUE_WIN = R.drawable.bg_score_blue_win;
    public final static int BG_BLUE_LOSE = R.drawable.bg_score_blue_lose;
    public final static int BG_RED_WIN = R.drawable.bg_score_red_win;
    public final static int BG_RED_LOSE = R.drawable.bg_score_red_lose;

    /**
     * The assignment inside the condition stores the extra and tests it in one step. Without the
     * extra, the screen finishes at once.
     */
    private void loadData() {
        if ((deviceScoreDetails = getIntent().getParcelableExtra(EXTRA_DEVICE_SCORE_DETAILS)) == null) {
            finish();
            return;
        }
        // Both scores are fetched with the same argument, 118: the local score through
        // jni.benchmarkScore and the other device's score through getScoreAt. This keeps the two
        // sides read under the same key.
        myScore = jni.benchmarkScore(this, 118);
        myName = DeviceInfo2.getModel();

        otherScore = deviceScoreDetails.getScoreAt(118);
        otherName = deviceScoreDetails.getName();
        // The comparison rows come from ScoreHelper.getCompareItems for the other device. This
        // activity is passed in as the listener, and loading more at startup is switched off on
        // the adapter.
        adapter = new ScoreCompareAdapter(ScoreHelper.getCompareItems(this, deviceScoreDetails), this, true);
        adapter.setLoadingMoreAtStartUp(false);
    }

    private void initViews() {
        myPhoneLayout = ViewFinder.find(this, MY_PHONE_LAYOUT_ID);
        myPhoneScoreView = ViewFinder.find(this, MY_PHONE_SCORE_ID);
        myPhoneNameView = ViewFinder.find(this, MY_PHONE_NAME_ID);

        otherPhoneLayout = ViewFinder.find(this, OTHER_PHONE_LAYOUT_ID);
        otherPhoneScoreView = ViewFinder.find(this, OTHER_PHONE_SCORE_ID);
        otherPhoneNameView = ViewFinder.find(this, OTHER_PHONE_NAME_ID);

        scoreDetailsList = ViewFinder.find(this, SCORE_DETAILS_LIST_ID);

        // Only a strictly higher score wins. For example, 5000 against 4800 gives this phone
        // BG_BLUE_WIN and the other BG_RED_LOSE. On a tie, both sides get their lose background.
        if (myScore > otherScore) {
            myPhoneLayout.setBackgroundResource(BG_BLUE_WIN);
            otherPhoneLayout.setBackgroundResource(BG_RED_LOSE);
        } else if (myScore < otherScore) {
            myPhoneLayout.setBackgroundResource(BG_BLUE_LOSE);
            otherPhoneLayout.setBackgroundResource(BG_RED_WIN);
        }else {
            myPhoneLayout.setBackgroundResource(BG_BLUE_LOSE);
            otherPhoneLayout.setBackgroundResource(BG_RED_LOSE);
        }

        myPhoneScoreView.setText(String.valueOf(myScore));
        myPhoneNameView.setText(myName);
        // TextView marquee ellipsizing only scrolls while the view is selected or focused.
        // Selecting the name therefore lets a long name scroll if the layout asks for marquee.
        myPhoneNameView.setSelected(true);
        otherPhoneScoreView.setText(String.valueOf(otherScore));
        otherPhoneNameView.setText(otherName);
        otherPhoneNameView.setSelected(true);

        // This activity is the click listener for both headers, and onClick tells them apart by
        // view id.
        myPhoneLayout.setOnClickListener(this);
        otherPhoneLayout.setOnClickListener(this);
        scoreDetailsList.setAdapter(adapter);
        // VERTICAL mode, so the list gets row strips and section caps rather than right-side
        // strips.
        scoreDetailsList.addItemDecoration(new DividerDecoration(this, DividerDecoration.VERTICAL));
    }

    /**
     * Calls the base setup before using the inherited actionBar field, then enables the up arrow
     * and sets the score-comparison title.
     */
    @Override
    public void initActionBar() {
        super.initActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(TITLE_ID);
    }

    @Override
    public void onUpdateEmptyView(int emptyViewHolderId) {
        Logger.debug(TAG, "onUpdateEmptyView(" + emptyViewHolderId + ")");
    }

    /**
     * Returning false leaves the tap unhandled here; row taps are only logged.
     */
    @Override
    public boolean onItemClick(View view, int adapterPosition) {
        Logger.debug(TAG, "onItemClick(" + adapterPosition + ")");
        return false;
    }


    /**
     * Both branches act only when AppVersionUtil.isSupported() is true. Own phone opens its device
     * detail screen, and the other phone opens its own.
     */
    @Override
    public void onClick(View v) {
        // The headers are matched by view id, so the two layouts must keep distinct ids.
        if (myPhoneLayout.getId() == v.getId()) {
            if (AppVersionUtil.isSupported()) {
                Logger.debug(TAG, "LinearLayoutMyPhone clicked!!");
                HomeViewModel.openDeviceInfo(this, 0, -1);
            }
        } else if (otherPhoneLayout.getId() == v.getId()) {
            Logger.debug(TAG, "LinearLayoutOtherPhone clicked!!");
            // Any exception while building or starting the detail intent is logged rather than
            // crashing the screen. In this branch the click is logged before the support check,
            // whereas for this phone it is logged only after the check.
            try {
                if (AppVersionUtil.isSupported()) {
                    v.getContext().startActivity(
                            ActivityDeviceInfo.createIntent(v.getContext(), deviceScoreDetails.getBrand(),
                                    deviceScoreDetails.getModel(), deviceScoreDetails.getBuId(),
                                    deviceScoreDetails.getModelId(), deviceScoreDetails.getAvgScore(),
                                    deviceScoreDetails.getName(),
                                    deviceScoreDetails.getDevice(),
                                    deviceScoreDetails.getMemory(),
                                    deviceScoreDetails.getPhoneMemory()

                            ));
                }
            } catch (Exception e) {
                Logger.error(TAG, "start ActivityDeviceInfo error...", e);
            }
        }
    }


    /**
     * The layout must be set before any views are looked up. loadData must also fill the scores,
     * names and adapter before initViews reads them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LAYOUT_ID);

        initActionBar();

        loadData();
        initViews();
    }

    /**
     * onResume and onPause only defer to the base class.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
