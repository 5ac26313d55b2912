/*
 * Draws a speedometer-style gauge: a 266-degree arc starting at 137 degrees, a progress fill over
 * it, tick marks with value labels, a centre disc and a needle. The range minProgress..maxProgress
 * is split into weighted segments that each take an equal share of the arc, so computeFillFraction
 * maps a progress value to a non-linear arc fraction, and onDraw turns that fraction into sweep
 * and needle angles. onSizeChanged derives the nested ovals, gradient shaders and tick list from
 * the view size, and onDraw only reads that state, so tick positions and labels follow segment
 * changes only after the next size change. animateProgressTo drives progress through a
 * ValueAnimator whose update callback stores each value and invalidates the view.
 */
package com.example.benchmark.ui.speedtest.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.annotation.NonNull;

@SuppressWarnings("WeakerAccess")
public class DashboardView extends View implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    public static final long DEFAULT_DURATION_MS = 1000L;

    //essential behavior
    public static final int MODE_FULL = 0;  //fill the arc up to the current progress
    public static final int MODE_PARTIAL = 1; //fill the whole arc
    /**
     * Tick lines are still drawn in this mode; onDraw skips only the labels, the centre disc and
     * the needle.
     */
    public static final int MODE_STATIC = 2; //fill the whole arc, no labels, track or needle

    //visual style
    public static final int STYLE_PRIMARY = 1;
    public static final int STYLE_SECONDARY = 2;

    /**
     * Angles are in degrees clockwise from 3 o'clock, as Canvas.drawArc uses them; SWEEP_ANGLE is
     * treated as the arc's end angle by computeSweepAngle, giving 43 - 137 + 360 = 266 degrees of
     * arc.
     */
    public static final int START_ANGLE = 137;
    public static final int SWEEP_ANGLE = 43;

    /**
     * Sizes are in dp, and text in sp, converted to pixels once in initPaints; NEEDLE_STROKE_DP is
     * the stroke width of the inner progress arc, and the two EXTENT values are the radii of the
     * centre disc and of the needle base.
     */
    public static final float ARC_STROKE_DP = 20;
    public static final float NEEDLE_STROKE_DP = 44;
    public static final float RING_INSET_DP = 10;
    public static final float TICK_STROKE_DP = 1;
    public static final float LABEL_TEXT_SIZE_SP = 15;
    public static final float TICK_INSET_DP = 2;
    public static final float PIVOT_EXTENT_DP = 16;
    public static final float NEEDLE_EXTENT_DP = 5;
    public static final float NEEDLE_INSET_DP = 12;

    // defaults
    public static final float DEFAULT_MIN_PROGRESS = 0;
    public static final float DEFAULT_MAX_PROGRESS = 200;

    /**
     * Uses the display density, so the same dp value yields more pixels on denser screens.
     */
    public static float dpToPx(float dp, @NonNull Resources resources) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * Scaled pixels also apply the user's font size setting, so label text grows with the system
     * font scale.
     */
    public static float spToPx(float sp, @NonNull Resources resources) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
    }

    /**
     * The anonymous Object subclass is nested in DashboardView, so getEnclosingClass yields
     * DashboardView and SIMPLE_NAME is its simple name.
     */
    public static final Class ENCLOSING_CLASS = new Object() {
    }.getClass().getEnclosingClass();
    public static final String SIMPLE_NAME = ENCLOSING_CLASS.getSimpleName();

    public static float multiplyFloats(float a, float b) {
        return a * b;
    }

    /**
     * Clockwise angle from startAngle to endAngle, shifted by full turns until it is not negative.
     */
    public static float computeSweepAngle(float startAngle, float endAngle) {
        // With the defaults: 43 - 137 = -94, and adding one turn gives 266. Equal angles give 0,
        // not a full turn.
        float end = endAngle - startAngle;
        while (end < 0)
            end += 360f;
        return end;
    }

    /**
     * Each segment gets an equal 1/n share of the arc whatever its weight, and progress inside a
     * segment fills its share linearly. With the default segments over 0..200 (widths 5, 5, 5, 5,
     * 10, 20, 50, 100), progress 30 fills four 5-wide segments and then the whole 10-wide fifth
     * one, giving 5 × 0.125 = 0.625.
     */
    public static float computeFillFraction(float minProgress, float maxProgress, float progress,
                                             /*ordered earlier segments to later segments*/  List<Segment> segments) {
        // With no segments the loop never runs and the result is 0.
        float sectorFraction = 1f / segments.size();
        float netFraction = 0;
        float restProgress = progress - minProgress;
        for (Segment segment : segments) {
            float validProgress = segment.getWeight() * (maxProgress - minProgress);
            float remainingProgress = restProgress - validProgress;
            // A segment that is used up exactly adds its share through the else branch and then
            // stops the loop. Progress beyond the sum of all segment ranges fills every share.
            // Progress below minProgress gives a negative part from the first segment.
            if (remainingProgress > 0)
                netFraction += sectorFraction;
            else
                netFraction += restProgress / validProgress * sectorFraction;
            if (remainingProgress <= 0)
                break;
            restProgress = remainingProgress;
        }
        return netFraction;
    }

    /**
     * Interpolates each RGB channel on its own and rounds; alpha is not carried, since Color.rgb
     * yields an opaque colour. Example: red 0 to 255 at ratio 0.5 gives 0 + round(127.5) = 128.
     */
    public static int blendColors(int color1, int color2, /*0:color1  1:color2*/ float ratio) {
        int r1 = Color.red(color1);
        int g1 = Color.green(color1);
        int b1 = Color.blue(color1);
        int r2 = Color.red(color2);
        int g2 = Color.green(color2);
        int b2 = Color.blue(color2);
        return Color.rgb(r1 + Math.round((r2 - r1) * ratio),
                g1 + Math.round((g2 - g1) * ratio),
                b1 + Math.round((b2 - b1) * ratio));
    }

    /**
     * Holds one tick's computed geometry in view pixels: a start point on the outer tick oval, a
     * stop point on the inner one, and the baseline-left text origin set by layoutLabels.
     */
    public static class TickMark {
        public float angle; //degrees, clockwise from 3 o'clock
        public float value;
        public int color;
        public float startX;
        public float startY;
        public float stopX;
        public float stopY;
        public float labelX;
        public float labelY;

        /**
         * Truncates toward zero, so a value of 12.7 is labelled 12; this string is also what
         * computeLabelRadius and layoutLabels measure.
         */
        public String getLabel() {
            return String.valueOf((int) value);
        }

        public float getValue() {
            return value;
        }

        public float getAngle() {
            return angle;
        }

        public int getColor() {
            return color;
        }

        public float getStartX() {
            return startX;
        }

        public float getStartY() {
            return startY;
        }

        public float getStopX() {
            return stopX;
        }

        public float getStopY() {
            return stopY;
        }

        public float getLabelX() {
            return labelX;
        }

        public float getLabelY() {
            return labelY;
        }

        public void setValue(float value) {
            this.value = value;
        }

        public void setAngle(float angle) {
            this.angle = angle;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public void setStartX(float startX) {
            this.startX = startX;
        }

        public void setStartY(float startY) {
            this.startY = startY;
        }

        public void setStopX(float stopX) {
            this.stopX = stopX;
        }

        public void setStopY(float stopY) {
            this.stopY = stopY;
        }

        public void setLabelX(float labelX) {
            this.labelX = labelX;
        }

        public void setLabelY(float labelY) {
            this.labelY = labelY;
        }
    }

    /**
     * weight : fraction of the range maxProgress - minProgress covered by this segment
     */
    public static class Segment {
        public static float UNSET = -1.0F;
        public float weight;

        public Segment(float weight) {
            this.weight = weight;
        }

        public float getWeight() {
            return weight;
        }
    }

    /**
     * onDraw throws IllegalArgumentException for a mode outside the MODE_ constants, and setStyle
     * throws for a style outside the STYLE_ constants.
     */
    public int mode;
    public int style;
    public float progress;
    public float minProgress;
    public float maxProgress;

    /**
     * Ordered from the low end of the range: computeFillFraction walks them in this order, and
     * computeLabelRadius makes one tick per segment boundary.
     */
    public List<Segment> segments = new ArrayList<>();

    /**
     * Appends to the current list, so replacing the constructor's defaults needs clearSegments
     * first; null or empty input is ignored.
     */
    public void addSegments(Segment... inSegments) {
        if (null != inSegments && inSegments.length > 0)
            segments.addAll(Arrays.asList(inSegments));
    }

    public void clearSegments() {
        segments.clear();
    }

    /**
     * Only stores the value, with no redraw; a direct caller must call invalidate, as
     * onAnimationUpdate does.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setMinProgress(float minProgress) {
        this.minProgress = minProgress;
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Gradients need the arc centre, so they are rebuilt here only once onSizeChanged has filled
     * outerArcBounds. During construction the bounds are still empty, and onSizeChanged builds the
     * shaders later.
     */
    public void setStyle(int style) {
        this.style = style;
        applyStyleColors();
        if (!outerArcBounds.isEmpty()) {
            initShaders(outerArcBounds.centerX(), outerArcBounds.centerY());
        }
    }

    public float getProgress() {
        return progress;
    }

    public float getMinProgress() {
        return minProgress;
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    public int getMode() {
        return mode;
    }

    public int getStyle() {
        return style;
    }

    public Paint outerArcPaint;
    public Paint middleArcPaint;
    public Paint innerArcPaint;
    public Paint tickPaint;
    public Paint labelPaint;
    public Paint trackPaint;
    public Paint needlePaint;

    /**
     * Replaced on every animateProgressTo call and null until the first one.
     */
    public ValueAnimator progressAnimator;

    public float startAngle;
    /**
     * Used as the arc's end angle, not as a sweep: computeSweepAngle(startAngle, sweepAngle) gives
     * the drawn sweep, which is 266 degrees with the defaults.
     */
    public float sweepAngle;
    /**
     * These sizes are in pixels and are set once in initPaints from the dp and sp constants.
     */
    public float arcStrokeWidth;
    public float needleStrokeWidth;
    public float ringInset;
    public float tickStrokeWidth;
    public float labelTextSize;
    public float tickInset;
    public float pivotExtent;
    public float needleExtent;
    public float needleInset;

    /**
     * An array with one colour becomes a plain paint colour in applyStyleColors; an array with
     * more becomes a sweep gradient along the arc in initShaders.
     */
    public int[] outerArcColors;
    public int[] middleArcColors;
    public int[] innerArcColors;
    public int labelColor;
    public int trackColor;
    public int needleColor;

    public static final int[] OUTER_ARC_COLORS = new int[]{-10132082};
    public static final int[] PRIMARY_MIDDLE_COLORS = new int[]{-14776582, -13242881};
    public static final int[] SECONDARY_MIDDLE_COLORS = new int[]{-9680907, -6074672};
    public static final int[] PRIMARY_INNER_COLORS = new int[]{3107539, -13669677};
    public static final int[] SECONDARY_INNER_COLORS = new int[]{7028152, -9749064};
    public static final int DEFAULT_LABEL_COLOR = -4210994;
    public static final int TRACK_COLOR = -14856053;
    public static final int NEEDLE_COLOR = -16205840;

    /**
     * Ovals and rects derived in onSizeChanged, all centred on the view centre and reused across
     * layouts rather than reallocated.
     */
    public RectF viewBounds;
    public RectF outerArcBounds;
    public RectF innerArcBounds;
    public RectF tickOuterBounds;
    public RectF tickInnerBounds;
    public RectF labelBounds;
    public RectF trackBounds;
    public RectF needleStartBounds;
    public RectF needleEndBounds;
    public Path needlePath;


    /**
     * Rebuilt by computeLabelRadius on each size change and read by layoutLabels and onDraw.
     */
    public List<TickMark> ticks = new ArrayList<>();

    public DashboardView(Context context) {
        this(context, null);
    }

    public DashboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initPaints must run first, because setStyle writes to the paints and reads outerArcBounds,
     * which would still be null. The default segments split 0..200 into widths 5, 5, 5, 5, 10, 20,
     * 50 and 100, so each of the first four gets an eighth of the arc for only 5 units.
     */
    public DashboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints(context);

        setMode(MODE_FULL);
        setStyle(STYLE_PRIMARY);
        setProgress(0);

        setMinProgress(DEFAULT_MIN_PROGRESS);
        setMaxProgress(DEFAULT_MAX_PROGRESS);

        {
            addSegments(
                    new Segment(0.025f),
                    new Segment(0.025f),
                    new Segment(0.025f),
                    new Segment(0.025f),
                    new Segment(0.05f),
                    new Segment(0.1f),
                    new Segment(0.25f),
                    new Segment(0.5f));
        }
    }

    /**
     * The inner arc's stroke uses needleStrokeWidth, so it is thicker than the outer ring, while
     * the track and needle paints fill instead of stroking.
     */
    private void initPaints(Context context) {
        startAngle = START_ANGLE;
        sweepAngle = SWEEP_ANGLE;
        arcStrokeWidth = dpToPx(ARC_STROKE_DP, context.getResources());
        needleStrokeWidth = dpToPx(NEEDLE_STROKE_DP, context.getResources());
        ringInset = dpToPx(RING_INSET_DP, context.getResources());
        tickStrokeWidth = dpToPx(TICK_STROKE_DP, context.getResources());
        labelTextSize = spToPx(LABEL_TEXT_SIZE_SP, context.getResources());
        tickInset = dpToPx(TICK_INSET_DP, context.getResources());
        pivotExtent = dpToPx(PIVOT_EXTENT_DP, context.getResources());
        needleExtent = dpToPx(NEEDLE_EXTENT_DP, context.getResources());
        needleInset = dpToPx(NEEDLE_INSET_DP, context.getResources());

        outerArcPaint = new Paint();
        outerArcPaint.setStyle(Paint.Style.STROKE);
        outerArcPaint.setAntiAlias(true);
        outerArcPaint.setDither(true);
        outerArcPaint.setStrokeWidth(arcStrokeWidth);

        middleArcPaint = new Paint();
        middleArcPaint.setStyle(Paint.Style.STROKE);
        middleArcPaint.setAntiAlias(true);
        middleArcPaint.setDither(true);
        middleArcPaint.setStrokeWidth(arcStrokeWidth);

        innerArcPaint = new Paint();
        innerArcPaint.setStyle(Paint.Style.STROKE);
        innerArcPaint.setAntiAlias(true);
        innerArcPaint.setDither(true);
        innerArcPaint.setStrokeWidth(needleStrokeWidth);

        tickPaint = new Paint();
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setAntiAlias(true);
        tickPaint.setDither(true);
        tickPaint.setStrokeWidth(tickStrokeWidth);

        labelPaint = new Paint();
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setAntiAlias(true);
        labelPaint.setDither(true);
        labelPaint.setTextSize(labelTextSize);

        trackPaint = new Paint();
        trackPaint.setStyle(Paint.Style.FILL);

        needlePaint = new Paint();
        needlePaint.setStyle(Paint.Style.FILL);

        viewBounds = new RectF();
        outerArcBounds = new RectF();
        innerArcBounds = new RectF();
        tickOuterBounds = new RectF();
        tickInnerBounds = new RectF();
        labelBounds = new RectF();
        trackBounds = new RectF();
        needleStartBounds = new RectF();
        needleEndBounds = new RectF();
        needlePath = new Path();
    }

    /**
     * For arrays with more than one colour the paint colour is left alone here, because the shader
     * set in initShaders supplies the colour.
     */
    private void applyStyleColors() {
        outerArcColors = OUTER_ARC_COLORS;
        if (STYLE_PRIMARY == getStyle()) {
            middleArcColors = PRIMARY_MIDDLE_COLORS;
            innerArcColors = PRIMARY_INNER_COLORS;
        } else if (STYLE_SECONDARY == getStyle()) {
            middleArcColors = SECONDARY_MIDDLE_COLORS;
            innerArcColors = SECONDARY_INNER_COLORS;
        } else
            throw new IllegalArgumentException("Unknown Style!!!");

        labelColor = DEFAULT_LABEL_COLOR;
        trackColor = TRACK_COLOR;
        needleColor = NEEDLE_COLOR;

        if (1 == outerArcColors.length)
            outerArcPaint.setColor(outerArcColors[0]);

        if (1 == middleArcColors.length)
            middleArcPaint.setColor(middleArcColors[0]);

        if (1 == innerArcColors.length)
            innerArcPaint.setColor(innerArcColors[0]);

        labelPaint.setColor(labelColor);
        needlePaint.setColor(needleColor);
        trackPaint.setColor(trackColor);
    }

    /**
     * Gradient stops are spread evenly over the arc's share of a full turn. With two colours and
     * the default 266-degree arc the stops are 0 and 266/360 ≈ 0.739, and past the last stop the
     * last colour holds. SweepGradient starts at 3 o'clock, so the matrix rotates it by startAngle
     * about the arc centre to put stop 0 at the arc's start.
     */
    private void initShaders(float centerX, float centerY) {
        if (outerArcColors.length > 1) {
            float[] positions = new float[outerArcColors.length];
            for (int i = 0; i < positions.length; ++i)
                positions[i] = i * computeSweepAngle(startAngle, sweepAngle) / (positions.length - 1) / 360f;
            //do transform with matrix

            Matrix gradientMatrix = new Matrix();
            gradientMatrix.postRotate(startAngle, centerX, centerY);
            SweepGradient sweepGradient = new SweepGradient(centerX, centerY, outerArcColors, positions);
            sweepGradient.setLocalMatrix(gradientMatrix);

            outerArcPaint.setShader(sweepGradient);
        }

        if (middleArcColors.length > 1) {
            float[] positions = new float[middleArcColors.length];
            for (int i = 0; i < positions.length; ++i)
                positions[i] = i * computeSweepAngle(startAngle, sweepAngle) / (positions.length - 1) / 360f;
            //do transform with matrix

            Matrix gradientMatrix = new Matrix();
            gradientMatrix.postRotate(startAngle, centerX, centerY);
            SweepGradient sweepGradient = new SweepGradient(centerX, centerY, middleArcColors, positions);
            sweepGradient.setLocalMatrix(gradientMatrix);

            middleArcPaint.setShader(sweepGradient);
        }

        if (innerArcColors.length > 1) {
            float[] positions = new float[innerArcColors.length];
            for (int i = 0; i < positions.length; ++i)
                positions[i] = i * computeSweepAngle(startAngle, sweepAngle) / (positions.length - 1) / 360f;
            //do transform with matrix

            Matrix gradientMatrix = new Matrix();
            gradientMatrix.postRotate(startAngle, centerX, centerY);
            SweepGradient sweepGradient = new SweepGradient(centerX, centerY, innerArcColors, positions);
            sweepGradient.setLocalMatrix(gradientMatrix);

            innerArcPaint.setShader(sweepGradient);
        }
    }

    /**
     * Rebuilds the tick marks between outerBounds and innerBounds and returns
     * the largest half extent of their label texts.
     */
    private float computeLabelRadius(RectF outerBounds, RectF innerBounds, Paint paint, Rect textBoundsRect) {
        //clear
        ticks.clear();
        float maxLabelRadius = 0;

        // Makes segments.size() + 1 ticks, one per segment boundary, spaced evenly in angle. With
        // 8 segments each step is 266 / 8 = 33.25 degrees, matching computeFillFraction's equal
        // shares, so the fill reaches a tick exactly when progress reaches that tick's value.
        for (int i = 0; i < segments.size() + 1; ++i) {
            TickMark tick = new TickMark();
            ticks.add(tick);
            tick.setAngle(startAngle + computeSweepAngle(startAngle, sweepAngle) / segments.size() * i);
            // The colour fades from the first to the last middle-arc colour with ratio i / (n +
            // 1), so with 8 segments the last tick stops at 8/9 of the way.
            tick.setColor(blendColors(middleArcColors[0], middleArcColors[middleArcColors.length - 1], i / (segments.size() + 1f)));
            // Each point lies on its oval at the tick angle: the centre plus half the width times
            // the cosine, and half the height times the sine.
            tick.setStartX(outerBounds.centerX() + (outerBounds.width() / 2) * (float) Math.cos(Math.toRadians(tick.getAngle())));
            tick.setStartY(outerBounds.centerY() + (outerBounds.height() / 2) * (float) Math.sin(Math.toRadians(tick.getAngle())));
            tick.setStopX(innerBounds.centerX() + (innerBounds.width() / 2) * (float) Math.cos(Math.toRadians(tick.getAngle())));
            tick.setStopY(innerBounds.centerY() + (innerBounds.height() / 2) * (float) Math.sin(Math.toRadians(tick.getAngle())));

            // Values accumulate: each tick is the previous tick's value plus its segment's weight
            // times the range, so the default weights give 0, 5, 10, 15, 20, 30, 50, 100, 200.
            if (0 == i)
                tick.setValue(getMinProgress());
            else {
                int index = i - 1;
                float base = index < 0 ? 0 : ticks.get(index).getValue();
                tick.setValue(base +(getMaxProgress() - getMinProgress()) * segments.get(index).getWeight());
            }

            // textBoundsRect is scratch space overwritten by each measurement; onSizeChanged
            // insets labelBounds by the returned half extent.
            paint.getTextBounds(tick.getLabel(), 0, tick.getLabel().length(), textBoundsRect);
            maxLabelRadius = Math.max(maxLabelRadius, Math.max(textBoundsRect.width() / 2f, textBoundsRect.height() / 2f));
        }

        return maxLabelRadius;
    }

    private void layoutLabels(RectF outerBounds, Paint paint, Rect textBoundsRect) {
        for (TickMark tick : ticks) {
            //center the label text on the tick direction
            paint.getTextBounds(tick.getLabel(), 0, tick.getLabel().length(), textBoundsRect);
            // Must run after computeLabelRadius has filled ticks. drawText takes a baseline-left
            // origin, so subtracting half the width and the bounds' left offset, and adding half
            // the height minus bottom, puts the centre of the measured text box on the oval at the
            // tick angle.
            float x = outerBounds.centerX() + (outerBounds.width() / 2) * (float) Math.cos(Math.toRadians(tick.getAngle())) - textBoundsRect.width() / 2f - textBoundsRect.left;
            float y = outerBounds.centerY() + (outerBounds.height() / 2) * (float) Math.sin(Math.toRadians(tick.getAngle())) + textBoundsRect.height() / 2f - textBoundsRect.bottom;
            tick.setLabelX(x);
            tick.setLabelY(y);
        }
    }

    @Override
    public void onSizeChanged(int width, int height, int oldw, int oldh) {
        // Each oval is inset from the previous one, shaders need the arc centre, and labels need
        // the tick list and text radius, so the order of these steps matters. Example at density 1
        // with a 300 px square view: outer arc 10..290, inner arc 42..258, tick ring 20..280 to
        // 30..270, and label oval 32..268 before the text inset.
        super.onSizeChanged(width, height, oldw, oldh);
        viewBounds.set(0, 0, width, height);
        // The view's pivot, which View also uses for rotation and scaling, marks the gauge centre
        // for the disc and the needle base.
        setPivotX(viewBounds.centerX());
        setPivotY(viewBounds.centerY());

        outerArcBounds.set(viewBounds);
        // The stroke is centred on the oval, so an inset of half the stroke keeps it inside the
        // view.
        outerArcBounds.inset(arcStrokeWidth / 2f, arcStrokeWidth / 2f);

        innerArcBounds.set(outerArcBounds);
        // The inset puts the inner arc's thicker stroke right against the inner edge of the outer
        // arc's stroke, with no gap between them.
        innerArcBounds.inset(arcStrokeWidth / 2f + needleStrokeWidth / 2f, arcStrokeWidth / 2f + needleStrokeWidth / 2f);

        initShaders(outerArcBounds.centerX(), outerArcBounds.centerY());

        tickOuterBounds.set(outerArcBounds);
        // The outer tick oval lies on the inner edge of the outer arc's stroke.
        tickOuterBounds.inset(arcStrokeWidth / 2f, arcStrokeWidth / 2f);

        tickInnerBounds.set(tickOuterBounds);
        tickInnerBounds.inset(ringInset, ringInset);


        labelBounds.set(tickInnerBounds);
        labelBounds.inset(tickInset, tickInset);
        //compute
        Rect textBoundsRect = new Rect();
        float maxTextRadius = computeLabelRadius(tickOuterBounds, tickInnerBounds, labelPaint, textBoundsRect);
        labelBounds.inset(maxTextRadius, maxTextRadius);
        layoutLabels(labelBounds, labelPaint, textBoundsRect);

        // A zero-size rect at the pivot grown by pivotExtent gives a circle of that radius for the
        // centre disc.
        trackBounds.set(getPivotX(), getPivotY(), getPivotX(), getPivotY());
        trackBounds.inset(-pivotExtent, -pivotExtent);


        // The needle tip runs on an oval needleInset inside the labels, and its base is a circle
        // of radius needleExtent at the pivot.
        needleStartBounds.set(labelBounds);
        needleStartBounds.inset(needleInset, needleInset);
        needleEndBounds.set(getPivotX(), getPivotY(), getPivotX(), getPivotY());
        needleEndBounds.inset(-needleExtent, -needleExtent);
    }


    /**
     * Cancelling first keeps two animators from writing progress at once. The new animator starts
     * from whatever progress currently holds, so an interrupted animation carries on from its last
     * frame, and the duration is fixed at 350 ms.
     */
    public void animateProgressTo(float centerProgress) {
        if (null != progressAnimator && (progressAnimator.isStarted() || progressAnimator.isRunning()))
            progressAnimator.cancel();

        progressAnimator = ValueAnimator.ofFloat(getProgress(), centerProgress);
        progressAnimator.setDuration(350);
        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        progressAnimator.addUpdateListener(this);
        progressAnimator.addListener(this);
        progressAnimator.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Holds the arc fraction from computeFillFraction, not a progress value.
        float progress = computeFillFraction(getMinProgress(), getMaxProgress(), getProgress(), segments);

        float fillRestStartAngle = 0;
        float fillArcSweepAngle = 0;
        float innerArcSweepAngle = 0;

        // In MODE_FULL the fill and the inner arc grow with the fraction, and the needle points at
        // the end of the fill. For example, progress 30 with the defaults gives 0.625 × 266 =
        // 166.25 degrees, with the needle at 303.25. The other two modes fill the whole arc, keep
        // the inner arc's sweep at 0 and leave the needle at startAngle whatever the progress.
        if (MODE_FULL == getMode()) {
            fillArcSweepAngle = progress * computeSweepAngle(startAngle, sweepAngle);
            fillRestStartAngle = startAngle + fillArcSweepAngle;
            innerArcSweepAngle = fillArcSweepAngle;
        } else if (MODE_PARTIAL == getMode()) {
            fillArcSweepAngle = computeSweepAngle(startAngle, sweepAngle);
            fillRestStartAngle = startAngle;
        } else if (MODE_STATIC == getMode()) {
            fillArcSweepAngle = computeSweepAngle(startAngle, sweepAngle);
            fillRestStartAngle = startAngle;
        } else
            throw new IllegalArgumentException("Unknown Mode...");


        // Draw order sets the layering: the full outer arc is the background and the fill paints
        // over it on the same oval, then the inner arc is drawn; ticks, labels and the needle come
        // last so they sit on top.
        canvas.drawArc(outerArcBounds, startAngle, computeSweepAngle(startAngle, sweepAngle), false, outerArcPaint);
        canvas.drawArc(outerArcBounds, startAngle, fillArcSweepAngle, false, middleArcPaint);
        canvas.drawArc(innerArcBounds, startAngle, innerArcSweepAngle, false, innerArcPaint);

        // trackPaint fills, so a 360-degree arc draws a solid disc around the pivot.
        if (MODE_FULL == getMode() || MODE_PARTIAL == getMode())
            canvas.drawArc(trackBounds, 0, 360, false, trackPaint);

        // Each tick's colour is set on the shared paint just before its line is drawn.
        for (TickMark tick : ticks) {
            tickPaint.setColor(tick.getColor());
            canvas.drawLine(tick.getStartX(), tick.getStartY(), tick.getStopX(), tick.getStopY(), tickPaint);
            if (MODE_FULL == getMode() || MODE_PARTIAL == getMode())
                canvas.drawText(tick.getLabel(), tick.getLabelX(), tick.getLabelY(), labelPaint);
        }

        if (MODE_FULL == getMode() || MODE_PARTIAL == getMode()) {
            // rewind clears the reused path. The needle runs from a tip on needleStartBounds to
            // the base circle's edge 90 degrees past the needle angle, then along a 180-degree arc
            // around the far side of that circle, and closes back to the tip, forming a tapered
            // shape that points along fillRestStartAngle.
            needlePath.rewind();
            needlePath.moveTo(needleStartBounds.centerX() + (needleStartBounds.width() / 2) * (float) Math.cos(Math.toRadians(fillRestStartAngle)),
                    needleStartBounds.centerY() + (needleStartBounds.height() / 2) * (float) Math.sin(Math.toRadians(fillRestStartAngle)));
            needlePath.lineTo(needleEndBounds.centerX() + (needleEndBounds.width() / 2) * (float) Math.cos(Math.toRadians(fillRestStartAngle + 90)),
                    needleEndBounds.centerY() + (needleEndBounds.height() / 2) * (float) Math.sin(Math.toRadians(fillRestStartAngle + 90)));
            needlePath.arcTo(needleEndBounds, fillRestStartAngle + 90, 180);
            needlePath.close();
            canvas.drawPath(needlePath, needlePaint);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    /**
     * On cancel, progress keeps the last animated value, which the next animateProgressTo uses as
     * its start.
     */
    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // A ValueAnimator built with ofFloat yields boxed Float values, and invalidate makes
        // onDraw repaint with the new progress.
        setProgress((Float) animation.getAnimatedValue());
        invalidate();
    }
}
