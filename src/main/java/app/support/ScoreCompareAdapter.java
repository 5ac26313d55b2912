package app.support;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.antutu.benchmark.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.Payload;
import eu.davidea.flexibleadapter.items.AbstractExpandableItem;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.ExpandableViewHolder;
import eu.davidea.viewholders.FlexibleViewHolder;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Adapter for rows that compare a left and a right score. Every constructor passes its arguments
 * straight to FlexibleAdapter.
 */
public class ScoreCompareAdapter extends FlexibleAdapter<AbstractFlexibleItem> {
    /**
     * Items are typed as AbstractFlexibleItem so ScoreCompareItem headers and their
     * ScoreCompareSubItem children can share one list.
     */
    public ScoreCompareAdapter(@Nullable List<AbstractFlexibleItem> list) {
        super(list);
    }

    /**
     * The second argument reaches FlexibleAdapter as its listeners object.
     */
    public ScoreCompareAdapter(@Nullable List<AbstractFlexibleItem> list, @Nullable Object o) {
        super(list, o);
    }

    /**
     * The boolean is forwarded as FlexibleAdapter's stable-ids flag.
     */
    public ScoreCompareAdapter(@Nullable List<AbstractFlexibleItem> list, @Nullable Object o, boolean b) {
        super(list, o, b);
    }

    /**
     * Expandable top-level row that shows one score pair as a split bar with two numbers; its
     * children are ScoreCompareSubItem rows, shown when the row is expanded.
     */
    public static class ScoreCompareItem extends AbstractExpandableItem<ScoreCompareItem.ScoreCompareViewHolder, ScoreCompareSubItem> {
        public static final int layoutRes = R.layout.item_score_compare;

        public static final int arrowUpRes = R.mipmap.ic_arrow_up;

        public static final int arrowDownRes = R.mipmap.ic_arrow_down;

        /**
         * Backgrounds come in pairs. The left side takes the win drawable whenever its score is
         * greater than or equal to the right, so a tie renders as a left win.
         */
        public static final int leftWinBg = R.drawable.bg_item_score_compare_left_win;

        public static final int leftLoseBg = R.drawable.bg_item_score_compare_left_lose;

        public static final int rightWinBg = R.drawable.bg_item_score_compare_right_win;

        public static final int rightLoseBg = R.drawable.bg_item_score_compare_right_lose;

        /**
         * Sole identity of the row: equals and hashCode use only this, so two items with the same
         * itemId but different scores count as the same item.
         */
        public int itemId;
        /**
         * String resource id for the row label, passed to setText as a resource rather than as
         * text.
         */
        public int titleRes;
        /**
         * Raw scores, shown as text unchanged but clamped to zero when sizing the bar.
         */
        public int leftScore;
        public int rightScore;

        public ScoreCompareItem(int itemId, int titleRes, int leftScore, int rightScore) {
            this.itemId = itemId;
            this.titleRes = titleRes;
            this.leftScore = leftScore;
            this.rightScore = rightScore;
            // Rows cannot be selected, swiped or dragged, so expanding is their only interaction.
            setSelectable(false);
            setSwipeable(false);
            setDraggable(false);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof ScoreCompareItem)) {
                return false;
            }
            ScoreCompareItem that = (ScoreCompareItem) obj;
            // FlexibleAdapter finds items in its list by equals, so itemId must be unique among
            // rows of this type.
            return itemId == that.itemId;
        }

        @Override
        public int hashCode() {
            // Matches equals: equal items share an itemId and therefore a hash.
            return itemId;
        }

        @Override
        public ScoreCompareViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new ScoreCompareViewHolder(view, adapter);
        }

        @Override
        public void bindViewHolder(final FlexibleAdapter adapter, final ScoreCompareViewHolder scoreCompareViewHolder, int i, List payloads) {
            // An empty payload list means a full bind that sets every view. A non-empty list is a
            // partial update that only swaps the arrow for expand or collapse notifications.
            if (payloads.isEmpty()) {
                // Negative scores count as zero; two zero bars are shown as equal halves
                int pl = leftScore >= 0 ? leftScore : 0;
                int pr = rightScore >= 0 ? rightScore : 0;
                if (pl == 0 && pr == 0) {
                    pl = 1;
                    pr = 1;
                }
                ((LinearLayout.LayoutParams) scoreCompareViewHolder.leftBar.getLayoutParams()).weight = pl;
                ((LinearLayout.LayoutParams) scoreCompareViewHolder.rightBar.getLayoutParams()).weight = pr;
                // The weights split the bar in proportion. For example, scores 300 and 100 give
                // weights 300 and 100 with a sum of 400, so the left bar takes three quarters.
                // Scores -5 and 0 become 1 and 1, giving half each.
                scoreCompareViewHolder.wholeBar.setWeightSum(pl + pr);
                // Changing the weights in place on existing LayoutParams does not trigger a new
                // measure pass, so a layout is requested explicitly.
                scoreCompareViewHolder.wholeBar.requestLayout();

                scoreCompareViewHolder.scoreName.setText(titleRes);

                // The text shows the raw value, so a negative score still appears as its number
                // even though its bar weight is zero.
                scoreCompareViewHolder.leftScore.setText(String.valueOf(leftScore));
                scoreCompareViewHolder.rightScore.setText(String.valueOf(rightScore));

                if (leftScore >= rightScore) {
                    scoreCompareViewHolder.leftScore.setBackgroundResource(leftWinBg);
                    scoreCompareViewHolder.rightScore.setBackgroundResource(rightLoseBg);
                } else {
                    scoreCompareViewHolder.leftScore.setBackgroundResource(leftLoseBg);
                    scoreCompareViewHolder.rightScore.setBackgroundResource(rightWinBg);
                }

                // The arrow keeps its space when hidden (INVISIBLE, not GONE), so rows with and
                // without children stay aligned.
                if (hasSubItems()) {
                    scoreCompareViewHolder.arrow.setVisibility(View.VISIBLE);
                } else {
                    scoreCompareViewHolder.arrow.setVisibility(View.INVISIBLE);
                }
                // A recycled holder may come from a row in the other state, so the arrow image is
                // set on every full bind.
                scoreCompareViewHolder.arrow.setImageResource(isExpanded() ? arrowUpRes : arrowDownRes);

            } else {
                // Payloads can accumulate before a bind. Applying them in order leaves the arrow
                // matching the last expand or collapse event.
                for (Object o : payloads) {
                    if (Payload.EXPANDED.equals(o)) {
                        scoreCompareViewHolder.arrow.setImageResource(arrowUpRes);
                    } else if (Payload.COLLAPSED.equals(o)) {
                        scoreCompareViewHolder.arrow.setImageResource(arrowDownRes);
                    }
                }
            }
        }

        @Override
        public int getLayoutRes() {
            // FlexibleAdapter also uses the layout id as the view type, so header rows and sub
            // rows get separate holder pools.
            return layoutRes;
        }

        /**
         * Looks up the row's child views once, at construction, so binding does no view searches.
         */
        public static class ScoreCompareViewHolder extends ExpandableViewHolder {
            public static final int leftBarId = R.id.viewLeftBar;

            public static final int rightBarId = R.id.viewRightBar;

            public static final int wholeBarId = R.id.linearLayoutWholeBar;

            public static final int scoreNameId = R.id.textViewScoreName;

            public static final int leftScoreId = R.id.textViewLeftScore;

            public static final int rightScoreId = R.id.textViewRightScore;

            public static final int arrowId = R.id.imageViewArrow;

            public View leftBar;
            public View rightBar;
            public LinearLayout wholeBar;
            public TextView scoreName;
            public TextView leftScore;
            public TextView rightScore;

            public ImageView arrow;

            public ScoreCompareViewHolder(View view, FlexibleAdapter adapter) {
                this(view, adapter, false);
            }

            /**
             * isForDivider goes to the base holder unchanged; the two-argument constructor passes
             * false.
             */
            public ScoreCompareViewHolder(View view, FlexibleAdapter adapter, boolean isForDivider) {
                super(view, adapter, isForDivider);
                bindViews(view);
            }

            @Override
            public boolean isViewExpandableOnClick() {
                // A click anywhere on the row toggles expansion.
                return true;
            }

            @Override
            public boolean isViewCollapsibleOnLongClick() {
                // A long click does not collapse the row.
                return false;
            }

            /**
             * The bar views must sit inside a LinearLayout, because bindViewHolder casts their
             * LayoutParams to LinearLayout.LayoutParams.
             */
            private void bindViews(View view) {
                leftBar = view.findViewById(leftBarId);
                rightBar = view.findViewById(rightBarId);
                wholeBar = view.findViewById(wholeBarId);
                scoreName = view.findViewById(scoreNameId);
                leftScore = view.findViewById(leftScoreId);
                rightScore = view.findViewById(rightScoreId);
                arrow = view.findViewById(arrowId);
            }

        }
    }

    /**
     * Child row shown under an expanded ScoreCompareItem. It has no children of its own and,
     * unlike its parent, swaps unusable scores for an unsupported label.
     */
    public static class ScoreCompareSubItem extends AbstractFlexibleItem<ScoreCompareSubItem.ScoreCompareSubViewHolder> {

        public static final int LAYOUT_RES = R.layout.item_score_compare_sub;

        /**
         * Sole identity for equals and hashCode, the same rule as in the parent item.
         */
        public int itemId;

        public int titleRes;
        public int leftScore;
        public int rightScore;

        public ScoreCompareSubItem(int itemId, int titleRes, int leftScore, int rightScore) {
            this.itemId = itemId;
            this.titleRes = titleRes;
            this.leftScore = leftScore;
            this.rightScore = rightScore;
            setSelectable(false);
            setSwipeable(false);
            setDraggable(false);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof ScoreCompareSubItem)) {
                return false;
            }
            ScoreCompareSubItem that = (ScoreCompareSubItem) obj;
            return itemId == that.itemId;
        }

        @Override
        public int hashCode() {
            return itemId;
        }

        @Override
        public ScoreCompareSubViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new ScoreCompareSubViewHolder(view, adapter);
        }

        /**
         * Rebinds every view on each call; the payload list is ignored.
         */
        @Override
        public void bindViewHolder(FlexibleAdapter adapter, ScoreCompareSubViewHolder scoreCompareViewHolder, int i, List list) {
            // Negative scores count as zero; two zero bars are shown as equal halves
            int pl = leftScore >= 0 ? leftScore : 0;
            int pr = rightScore >= 0 ? rightScore : 0;
            if (pl == 0 && pr == 0) {
                pl = 1;
                pr = 1;
            }
            ((LinearLayout.LayoutParams) scoreCompareViewHolder.leftBar.getLayoutParams()).weight = pl;
            ((LinearLayout.LayoutParams) scoreCompareViewHolder.rightBar.getLayoutParams()).weight = pr;
            scoreCompareViewHolder.wholeBar.setWeightSum(pl + pr);
            scoreCompareViewHolder.wholeBar.requestLayout();

            scoreCompareViewHolder.scoreName.setText(titleRes);

            scoreCompareViewHolder.leftScore.setText(String.valueOf(leftScore));
            scoreCompareViewHolder.rightScore.setText(String.valueOf(rightScore));

            // A negative left score hides its number and shows the unsupported label instead,
            // while a left score of zero is still shown as "0".
            if(leftScore < 0) {
                scoreCompareViewHolder.leftScore.setVisibility(View.GONE);
                scoreCompareViewHolder.leftUnsupported.setVisibility(View.VISIBLE);
            } else {
                // Both branches set both views, because a recycled holder may still carry the
                // other state.
                scoreCompareViewHolder.leftScore.setVisibility(View.VISIBLE);
                scoreCompareViewHolder.leftUnsupported.setVisibility(View.GONE);
            }

            // On the right side zero also counts as unsupported, so a right score of 0 shows the
            // label where a left score of 0 would show "0".
            if(rightScore <= 0) {
                scoreCompareViewHolder.rightScore.setVisibility(View.GONE);
                scoreCompareViewHolder.rightUnsupported.setVisibility(View.VISIBLE);
            } else {
                scoreCompareViewHolder.rightScore.setVisibility(View.VISIBLE);
                scoreCompareViewHolder.rightUnsupported.setVisibility(View.GONE);
            }
        }

        @Override
        public int getLayoutRes() {
            return LAYOUT_RES;
        }

        /**
         * Holds the same bar and text views as the parent holder, plus the two unsupported labels;
         * it has no expand behaviour.
         */
        public static class ScoreCompareSubViewHolder extends FlexibleViewHolder {
            public static final int leftBarId = R.id.viewLeftBar;
            public static final int rightBarId = R.id.viewRightBar;

            public static final int wholeBarId = R.id.linearLayoutWholeBar;

            public static final int scoreNameId = R.id.textViewScoreName;

            public static final int leftScoreId = R.id.textViewLeftScore;

            public static final int leftUnsupportedId = R.id.textViewLeftUnsupported;

            public static final int rightScoreId = R.id.textViewRightScore;

            public static final int rightUnsupportedId = R.id.textViewRightUnsupported;

            public View leftBar;
            public View rightBar;
            public LinearLayout wholeBar;
            public TextView scoreName;
            public TextView leftScore;
            public TextView leftUnsupported;
            public TextView rightScore;
            public TextView rightUnsupported;

            public ScoreCompareSubViewHolder(View view, FlexibleAdapter adapter) {
                this(view, adapter, false);
            }

            /**
             * isForDivider goes to the base holder unchanged, and the child views are found once
             * here.
             */
            public ScoreCompareSubViewHolder(View view, FlexibleAdapter adapter, boolean isForDivider) {
                super(view, adapter, isForDivider);
                bindViews(view);
            }

            /**
             * As in the parent holder, the two bars must be children of a LinearLayout for the
             * weight casts in bindViewHolder to work.
             */
            private void bindViews(View view) {
                leftBar = view.findViewById(leftBarId);
                rightBar = view.findViewById(rightBarId);
                wholeBar = view.findViewById(wholeBarId);
                scoreName = view.findViewById(scoreNameId);
                leftScore = view.findViewById(leftScoreId);
                leftUnsupported = view.findViewById(leftUnsupportedId);
                rightScore = view.findViewById(rightScoreId);
                rightUnsupported = view.findViewById(rightUnsupportedId);
            }

        }
    }
}
