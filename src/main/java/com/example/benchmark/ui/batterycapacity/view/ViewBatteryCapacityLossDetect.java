/*
 * Draws an animated battery outline with five level segments and a sweeping scan-line bitmap, plus
 * a centered TextView for a status message. onSizeChanged derives every drawing rectangle from the
 * view size. It then starts an endlessly repeating five-second linear animation from the body's
 * left edge to its right edge. Each update stores the position in mAnimatorValue and invalidates,
 * and onDraw uses that position to tint the segments already passed and to place the scan line.
 * The animation pauses when the view leaves the window and resumes on reattach.
 */
package com.example.benchmark.ui.batterycapacity.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

import club.antutu.benchmark.R;
import app.support.Logger;
import androidx.annotation.NonNull;

public class ViewBatteryCapacityLossDetect extends FrameLayout implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    /**
     * The enclosing class of this anonymous subclass is this class, so OWNER_CLASS and TAG follow
     * the class name without a string literal.
     */
    public static final Class OWNER_CLASS = new Object() {

    }.getClass().getEnclosingClass();
    public static final String TAG = OWNER_CLASS.getSimpleName();

    public static final int SCAN_LINE_DRAWABLE = R.drawable.ic_battery_scan_line;
    public static final int CALCULATING_TEXT_RES = R.string.calculating;
    public static final int CALCULATING_PERCENT_RES = R.string.calculating_current_percent;

    /**
     * ASPECT_RATIO_MAX shapes the battery drawing; ASPECT_RATIO_MIN only sizes the minimum
     * measured area around the scan-line bitmap.
     */
    public static final float ASPECT_RATIO_MIN = 1.6F;
    public static final float ASPECT_RATIO_MAX = 2.24F;

    @SuppressWarnings("SameParameterValue")
    public static final float CAP_WIDTH_DP = 15F;
    @SuppressWarnings("SameParameterValue")
    public static final float TERMINAL_HEIGHT_DP = 30F;
    @SuppressWarnings("SameParameterValue")
    public static final float STROKE_WIDTH_DP = 3F;
    @SuppressWarnings("SameParameterValue")
    public static final int BODY_COLOR = 0xffc4cff1;
    @SuppressWarnings("SameParameterValue")
    public static final float CORNER_RADIUS_DP = 3F;
    @SuppressWarnings("SameParameterValue")
    public static final float CORNER_RADIUS_SMALL_DP = 10F;
    @SuppressWarnings("SameParameterValue")
    public static final int STROKE_COLOR = 0xffc4cff1;
    public static final int SEGMENT_COUNT = 5;
    public static final float PADDING_DP = 10F;
    public static final float SEGMENT_GAP_DP = 6F;
    public static final int FILL_COLOR = 0xff3c7be4;
    public static final int LEVEL_COLOR = 0xff6c9ae9;

    public static final float TEXT_SIZE_SP = 18F;
    public static final int TEXT_COLOR_WHITE = 0xffffffff;

    public static final int ANIMATION_DURATION_MS = 5000;

    public static final Interpolator INTERPOLATOR = new LinearInterpolator();


    public TextView mStatusTextView;

    public float mCapWidth;
    public float mTerminalHeight;
    public float mTerminalRadius;
    public float mStrokeWidth;
    public float mCornerRadius;
    public float mPadding;
    public float mSegmentGap;

    public Paint mBodyPaint;
    public Paint mStrokePaint;
    public Paint mFillPaint;
    public Paint mLevelPaint;
    public List<RectF> mSegments;

    public Bitmap mScanLine;
    public ValueAnimator mAnimator;
    /**
     * Boxed, and null until the animator's first update. onDraw unboxes it, so it needs a value
     * before the first draw.
     */
    public Float mAnimatorValue;

    public RectF mScanLineRect;

    /**
     * The largest centered area of the view at ASPECT_RATIO_MAX; the body, stroke and terminal
     * rects are cut from it in onSizeChanged, and all are null before the first size change.
     */
    public RectF mContentRect;

    public RectF mBodyRect;
    public RectF mStrokeRect;
    public RectF mTerminalRect;

    public ViewBatteryCapacityLossDetect(Context context) {
        this(context, null);
    }

    public ViewBatteryCapacityLossDetect(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewBatteryCapacityLossDetect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A FrameLayout skips onDraw unless this flag is cleared, and the battery is drawn there.
        setWillNotDraw(false);
        this.initPaints(context);
    }

    public static float dpToPx(float dp, @NonNull Resources resources) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static Rect cropToAspectRect(Rect mRect, float mRatio) {
        final RectF mCalculatedRect = cropToAspect(new RectF(mRect), mRatio);
        return new Rect(Math.round(mCalculatedRect.left), Math.round(mCalculatedRect.top), Math.round(mCalculatedRect.right), Math.round(mCalculatedRect.bottom));
    }

    /**
     * Shrinks a copy of the rect about its center to the given width/height ratio by insetting
     * whichever side is too long. Example: 100x100 at ratio 2 has ratio 1 < 2, so (100 - 100/2)/2
     * = 25 is taken off the top and the bottom, giving 100x50. An empty rect comes back as an
     * unchanged copy, which also avoids dividing by a zero height.
     */
    public static RectF cropToAspect(RectF mRect, float mRatio) {

        mRect = new RectF(mRect);

        if (mRect.isEmpty()) {
            return mRect;
        }

        float mCurrentRatio = mRect.width() / mRect.height();
        if (mCurrentRatio < mRatio) {
            final float mPadding = (mRect.height() - mRect.width() / mRatio) / 2;
            mRect.inset(0, mPadding);
        } else if (mRect.width() / mRect.height() > mRatio) {
            final float mPadding = (mRect.width() - mRect.height() * mRatio) / 2;
            mRect.inset(mPadding, 0);
        }
        return mRect;
    }

    public static Rect fitToAspectRect(Rect mRect, float mRatio) {
        final RectF mCalculatedRect = fitToAspect(new RectF(mRect), mRatio);
        return new Rect(Math.round(mCalculatedRect.left), Math.round(mCalculatedRect.top), Math.round(mCalculatedRect.right), Math.round(mCalculatedRect.bottom));
    }

    /**
     * Grows a copy of the rect about its center to the ratio. The padding here is negative, so
     * inset expands the short side. Example: 100x100 at ratio 2 gives (100 - 200)/2 = -50, so the
     * width becomes 200 and the height stays 100.
     */
    public static RectF fitToAspect(RectF mRect, float mRatio) {

        mRect = new RectF(mRect);

        if (mRect.isEmpty()) {
            return mRect;
        }

        float mCurrentRatio = mRect.width() / mRect.height();
        if (mCurrentRatio < mRatio) {
            final float mPadding = (mRect.width() - mRect.height() * mRatio) / 2;
            mRect.inset(mPadding, 0);
        } else if (mRect.width() / mRect.height() > mRatio) {
            final float mPadding = (mRect.height() - mRect.width() / mRatio) / 2;
            mRect.inset(0, mPadding);
        }
        return mRect;
    }

    private void initPaints(Context mContext) {

        // All dp sizes are converted to pixels once here. mTerminalRadius uses the 3 dp
        // stroke-width constant, and mCornerRadius uses CORNER_RADIUS_SMALL_DP.
        mCapWidth = dpToPx(CAP_WIDTH_DP, mContext.getResources());
        mTerminalHeight = dpToPx(TERMINAL_HEIGHT_DP, mContext.getResources());
        mTerminalRadius = dpToPx(STROKE_WIDTH_DP, mContext.getResources());
        mStrokeWidth = dpToPx(STROKE_WIDTH_DP, mContext.getResources());
        mCornerRadius = dpToPx(CORNER_RADIUS_SMALL_DP, mContext.getResources());
        mPadding = dpToPx(PADDING_DP, mContext.getResources());
        mSegmentGap = dpToPx(SEGMENT_GAP_DP, mContext.getResources());

        mBodyPaint = new Paint();
        mBodyPaint.setStyle(Paint.Style.FILL);
        mBodyPaint.setColor(BODY_COLOR);
        mBodyPaint.setAntiAlias(true);

        mStrokePaint = new Paint();
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(STROKE_COLOR);
        mStrokePaint.setStrokeWidth(mStrokeWidth);
        mStrokePaint.setAntiAlias(true);

        mFillPaint = new Paint();
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(FILL_COLOR);
        mFillPaint.setAntiAlias(true);

        mLevelPaint = new Paint();
        mLevelPaint.setStyle(Paint.Style.FILL);
        mLevelPaint.setColor(LEVEL_COLOR);
        mLevelPaint.setAntiAlias(true);

        mSegments = new ArrayList<>();

        mScanLine = BitmapFactory.decodeResource(getResources(), SCAN_LINE_DRAWABLE);

        // Both ends start at 0. onSizeChanged replaces them with the body's edges before starting,
        // and each cycle restarts from the left until the animator is cancelled.
        mAnimator = ValueAnimator.ofFloat(0F, 0F);
        mAnimator.setDuration(ANIMATION_DURATION_MS);
        mAnimator.setInterpolator(INTERPOLATOR);
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addListener(this);
        mAnimator.addUpdateListener(this);

        // This child is drawn by the FrameLayout after onDraw, so its text sits above the battery.
        mStatusTextView = new TextView(mContext);
        mStatusTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mStatusTextView.setTextSize(TEXT_SIZE_SP);
        mStatusTextView.setTextColor(TEXT_COLOR_WHITE);
        addView(mStatusTextView);
    }

    /**
     * Builds a closed rectangle path in which each corner is either a quadratic curve or a square
     * corner. Negative radii become 0, and radii are capped at half the width or height. The path
     * starts on the right edge one radius below the top and runs top edge leftward, left edge
     * down, bottom edge rightward and right edge up. Example: a 15x30 rect with radius 20 caps the
     * radii at 7.5 and 15, leaving no straight runs.
     */
    @SuppressWarnings({"SameParameterValue", "UnnecessaryLocalVariable"})
    public static Path createBatteryPath(
            float left, float top, float right, float bottom,
            float cornerRadiusX, float cornerRadiusY,
            boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {

        final float mWidth = right - left;
        final float mHeight = bottom - top;
        final float mRadiusX = cornerRadiusX < 0 ? 0 : cornerRadiusX;
        final float mRadiusY = cornerRadiusY < 0 ? 0 : cornerRadiusY;
        final float mBoundedRadiusX = mRadiusX > (mWidth / 2) ? (mWidth / 2) : mRadiusX;
        final float mBoundedRadiusY = mRadiusY > (mHeight / 2) ? (mHeight / 2) : mRadiusY;
        final float mWidthWithBoundedRadius = mWidth - 2 * mBoundedRadiusX;
        final float mHeightWithBoundedRadius = mHeight - 2 * mBoundedRadiusY;

        final Path mPath = new Path();

        mPath.moveTo(right, top + mBoundedRadiusY);

        // region Top Edge

        if (topRight) {
            mPath.rQuadTo(0, -mBoundedRadiusY, -mBoundedRadiusX, -mBoundedRadiusY);
        } else {
            mPath.rLineTo(0, -mBoundedRadiusY);
            mPath.rLineTo(-mBoundedRadiusX, 0);
        }

        mPath.rLineTo(-mWidthWithBoundedRadius, 0);

        if (topLeft) {
            mPath.rQuadTo(-mBoundedRadiusX, 0, -mBoundedRadiusX, mBoundedRadiusY);
        } else {
            mPath.rLineTo(-mBoundedRadiusX, 0);
            mPath.rLineTo(0, mBoundedRadiusY);
        }

        // endregion

        // region Left Edge

        mPath.rLineTo(0, mHeightWithBoundedRadius);

        if (bottomLeft) {
            mPath.rQuadTo(0, mBoundedRadiusY, mBoundedRadiusX, mBoundedRadiusY);
        } else {
            mPath.rLineTo(0, mBoundedRadiusY);
            mPath.rLineTo(mBoundedRadiusX, 0);
        }

        // endregion

        // region Bottom Edge

        mPath.rLineTo(mWidthWithBoundedRadius, 0);

        if (bottomRight) {
            mPath.rQuadTo(mBoundedRadiusX, 0, mBoundedRadiusX, -mBoundedRadiusY);
        } else {
            mPath.rLineTo(mBoundedRadiusX, 0);
            mPath.rLineTo(0, -mBoundedRadiusY);
        }

        // endregion

        // region Right Edge

        mPath.rLineTo(0, -mHeightWithBoundedRadius);

        // endregion

        mPath.close();

        return mPath;
    }

    @SuppressWarnings("SameParameterValue")
    public static Path createBatteryPathFromRect(RectF rect,
                                                 float cornerRadiusX, float cornerRadiusY,
                                                 boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        return createBatteryPath(rect.left, rect.top, rect.right, rect.bottom,
                cornerRadiusX, cornerRadiusY,
                topLeft, topRight, bottomRight, bottomLeft);
    }

    /**
     * Cancels the animator and detaches this view's listeners.
     */
    public void release() {
        // After this, the animator no longer calls back into the view, so later starts do not
        // redraw it.
        mAnimator.cancel();
        mAnimator.removeAllListeners();
        mAnimator.removeAllUpdateListeners();
    }

    /**
     * Records across a detach whether the animation was running, so onAttachedToWindow resumes the
     * animation only in that case.
     */
    private boolean mRunningBeforeDetach;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mRunningBeforeDetach) {
            mRunningBeforeDetach = false;
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mRunningBeforeDetach = mAnimator.isRunning();
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    public int getSuggestedMinimumHeight() {
        // The minimum comes from the scan-line bitmap's bounds grown to ASPECT_RATIO_MIN. Example:
        // a 20x160 bitmap has ratio 0.125, so its width grows to 256 while its height stays 160.
        return Math.max(fitToAspectRect(new Rect(0, 0, mScanLine.getWidth(), mScanLine.getHeight()), ASPECT_RATIO_MIN).height(), super.getSuggestedMinimumHeight());
    }

    @Override
    public int getSuggestedMinimumWidth() {
        return Math.max(fitToAspectRect(new Rect(0, 0, mScanLine.getWidth(), mScanLine.getHeight()), ASPECT_RATIO_MIN).width(), super.getSuggestedMinimumWidth());
    }

    public void startAnimation() {
        // Checking isRunning keeps a second call from restarting a running sweep at the left edge.
        if (!this.mAnimator.isRunning()) {
            this.mAnimator.start();
        }
    }

    public void stopAnimation() {
        if (this.mAnimator.isRunning()) {
            this.mAnimator.cancel();
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    public void showCalculating() {
        mStatusTextView.setText(CALCULATING_TEXT_RES);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Stores the current sweep position in pixels and requests a redraw.
        mAnimatorValue = (Float) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    public void onDraw(Canvas mCanvas) {
        super.onDraw(mCanvas);

        // region Draw Battery Body

        mCanvas.drawRoundRect(mStrokeRect, mCornerRadius, mCornerRadius, mStrokePaint);
        // Only the terminal's right-hand corners are rounded, so its flat left side meets the
        // body.
        mCanvas.drawPath(createBatteryPathFromRect(mTerminalRect, mTerminalRadius, mTerminalRadius, false, true, true, false), mBodyPaint);

        // endregion

        // region Draw Battery Levels

        for (RectF mRectFChunk : mSegments) {
            // Segments the sweep has not reached get the fill color only. Segments it has fully
            // passed get the level color, fully opaque. A partly passed segment gets the level
            // color over the fill, with alpha in proportion to the part passed. Example: left 100,
            // width 40 and position 110 give alpha round(10/40*255) = 64.
            if (mAnimatorValue <= mRectFChunk.left) {
                mCanvas.drawRect(mRectFChunk, mFillPaint);
                continue;
            }
            if (mAnimatorValue >= mRectFChunk.right) {
                mLevelPaint.setAlpha(255);
                mCanvas.drawRect(mRectFChunk, mLevelPaint);
                continue;
            }
            mLevelPaint.setAlpha(Math.round((mAnimatorValue - mRectFChunk.left) / mRectFChunk.width() * 255));
            mCanvas.drawRect(mRectFChunk, mFillPaint);
            mCanvas.drawRect(mRectFChunk, mLevelPaint);
        }

        // endregion

        // region Draw Scan Line

        mScanLineRect.offsetTo(mAnimatorValue, mScanLineRect.top);
        // The rect keeps the bitmap's width and the full view height, and offsetTo has just moved
        // its left edge to the sweep position. With a null source rect, the whole bitmap is
        // stretched into it.
        mCanvas.drawBitmap(mScanLine, null, mScanLineRect, null);

        // endregion
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int mExpectedWidth;
        final int mExpectedHeight;

        final int mWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int mWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int mHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int mHeightSize = MeasureSpec.getSize(heightMeasureSpec);

        // This first pass measures the children and sets a measured size from the parent's specs.
        // A size is then chosen for each mode, and a second pass forces it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int mMeasuredWidth = getMeasuredWidth();
        final int mMeasuredHeight = getMeasuredHeight();

        // EXACTLY takes the given size. AT_MOST takes the larger of the first-pass size and the
        // suggested minimum, capped at the limit. UNSPECIFIED takes that larger value uncapped.
        // Example: AT_MOST 300, a first pass of 120 and a minimum of 256 give 256.
        if (MeasureSpec.EXACTLY == mWidthMode) {
            mExpectedWidth = mWidthSize;
        } else {
            if (MeasureSpec.AT_MOST == mWidthMode) {
                mExpectedWidth = Math.min(mWidthSize, Math.max(mMeasuredWidth, getSuggestedMinimumWidth()));
            } else {
                mExpectedWidth = Math.max(mMeasuredWidth, getSuggestedMinimumWidth());
            }
        }

        if (MeasureSpec.EXACTLY == mHeightMode) {
            mExpectedHeight = mHeightSize;
        } else {
            if (MeasureSpec.AT_MOST == mHeightMode) {
                mExpectedHeight = Math.min(mHeightSize, Math.max(mMeasuredHeight, getSuggestedMinimumHeight()));
            } else {
                mExpectedHeight = Math.max(mMeasuredHeight, getSuggestedMinimumHeight());
            }
        }

        // Re-measuring with EXACTLY specs makes the final measured size equal the chosen values.
        super.onMeasure(MeasureSpec.makeMeasureSpec(mExpectedWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mExpectedHeight, MeasureSpec.EXACTLY));
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Logger.debug(TAG, "onRestoreInstanceState()");
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Logger.debug(TAG, "onSaveInstanceState()");
        return super.onSaveInstanceState();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {

        // The sweep is cancelled here and started again at the end with the new edges, so every
        // size change restarts it from the left.
        if (mAnimator.isRunning()) {
            mAnimator.cancel();
        }

        super.onSizeChanged(w, h, oldw, oldh);

        final RectF mTempRect = new RectF(0, 0, w, h);
        // Example: an 800x300 view has ratio 2.67, above 2.24, so its width is cut to 672 with 64
        // px removed on each side.
        mContentRect = cropToAspect(mTempRect, ASPECT_RATIO_MAX);

        // region Recalculating Battery Body Rect

        mBodyRect = new RectF(mContentRect);
        mBodyRect.right -= mCapWidth;

        // endregion

        // region Recalculating Battery Stroke Rect

        mStrokeRect = new RectF(mBodyRect);
        // The rect is inset by half the stroke width because a stroke straddles its path; this
        // keeps the outline inside the body.
        mStrokeRect.inset(mStrokeWidth / 2, mStrokeWidth / 2);

        // endregion

        // region Recalculating Battery Terminal Rect

        mTerminalRect = new RectF(mContentRect);
        // The terminal starts where the body ends, takes the cap width, and is shrunk vertically
        // about its center to the terminal height.
        mTerminalRect.left += mBodyRect.width();
        mTerminalRect.inset(0, (mTerminalRect.height() - mTerminalHeight) / 2);

        // endregion

        // region Recalculating Battery Level Rect

        mSegments.clear();

        RectF mRemainingForSegmentationRect = new RectF(mBodyRect);
        mRemainingForSegmentationRect.inset(mPadding, mPadding);

        // Example: an inner width of 200 px with 10 px gaps gives (200 - 4*10)/5 = 32 px per
        // segment.
        final float mSegmentWidth = (mRemainingForSegmentationRect.width() - ((SEGMENT_COUNT - 1) * mSegmentGap)) / SEGMENT_COUNT;

        for (int i = 0; i < SEGMENT_COUNT; i++) {
            // Each pass cuts one segment of exactly mSegmentWidth off the left of the remaining
            // area, then advances past it and one gap. If the area runs out early, a warning is
            // logged and fewer segments are drawn.
            if (mRemainingForSegmentationRect.isEmpty()) {
                Logger.warn(TAG, "This is not supposed to happen! Review your fucking codes!");
                break;
            }
            RectF mSegment = new RectF(mRemainingForSegmentationRect);
            mSegment.right -= mRemainingForSegmentationRect.width() - mSegmentWidth;
            mSegments.add(mSegment);
            mRemainingForSegmentationRect.left += mSegment.width();
            mRemainingForSegmentationRect.left += mSegmentGap;
        }

        // endregion

        mScanLineRect = new RectF(mBodyRect.left, mTempRect.top, mBodyRect.left + mScanLine.getWidth(), mTempRect.bottom);

        // The sweep runs in pixels from the body's left edge to its right edge, the same
        // coordinates onDraw compares against the segment edges.
        mAnimator.setFloatValues(mBodyRect.left, mBodyRect.right);
        mAnimator.start();
    }

    public void setStatusCalculatingCurrentPercent(float percent) {
        // The percentage is rounded to an int for the format string; for example, 42.6 becomes 43.
        mStatusTextView.setText(getContext().getString(CALCULATING_PERCENT_RES, Math.round(percent)));
    }
}
