/*
 * Draws a dial gauge: a flat track arc, a gradient arc filled in proportion to value, major and
 * minor tick marks, three percentage labels laid along an inner arc, and a needle over a central
 * hub, with optional value text below. onMeasure must run before drawing, because it fixes the
 * padding, radius, centre, arc and label rectangles and needle length that onDraw reads. Value
 * changes arrive through setRealTimeValue, directly or frame by frame from animateTo, and each
 * accepted change triggers a redraw. Paint, paths and rectangles are allocated once in the
 * constructor and reused on every draw.
 */
package app.support;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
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
import android.view.animation.LinearInterpolator;

public class CircularGaugeView extends View {

    // çizim açıları (derece)
    public int
            startAngle = 180,
            sweepAngle = 180,
            minValue = 0,
            maxValue = 100,
            tickCount = 10,
            subTickCount = 10,
            value = 0;

    /**
     * When true, onDraw prints value below the hub and onMeasure reserves text height for it.
     */
    public boolean showText = false;

    // renkler
    public int
            trackColor      = 0xFFC3D9FF,
            majorTickColor  = 0xFFFFFFFF,
            minorTickColor  = 0xFFC3D9FF,
            labelColor      = 0xFFC3D9FF,
            needleColor     = 0xFFFFFFFF,
            centerColor     = 0xFF0A4DBF,
            valueTextColor  = 0xFFF3F3F3;

    /**
     * initPaints assigns a new three-colour array during construction, replacing these values
     * before any draw.
     */
    public int[] gradientColors = {0xFF0CBC1C, 0xFFF7E990, 0xFFF7E990};

    // boyutlar
    public int paddingPx;

    /**
     * strokeWidth is fixed in dp at construction, while radius and needleLength are recomputed in
     * each onMeasure, so size changes made later need a new layout pass for the arc and needle to
     * follow.
     */
    public int
            strokeWidth,
            radius,
            markerRadius,
            labelOffset,
            needleLength;

    public int hubRadius;
    /**
     * Both coordinates are set to half the measured width, so the centre lies on the horizontal
     * midline at that same distance from the top.
     */
    public float centerX, centerY;

    // nesneler
    public Paint paint;
    public RectF arcRect, labelRect;
    public Rect labelBounds;
    /**
     * Reused for each tick label's text path and then for the needle outline, so it is reset
     * before every use.
     */
    public Path needlePath;
    /**
     * Holds three labels built once in initPaints from the default range; later changes to
     * minValue, maxValue or tickCount do not rebuild them.
     */
    public String[] tickLabels;
    public boolean animationEnabled = true;

    public CircularGaugeView(Context context) {
        this(context, null);
    }

    public CircularGaugeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularGaugeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sizes and reusable drawing objects are prepared here because onMeasure and onDraw use
        // them without allocating.
        initPaints();
    }

    /**
     * dp to px
     */
    private int dpToPx(int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 15 dp at
        // density 2.625 gives 39.375, then 39.875, then 39.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()) + 0.5f);
    }

    /**
     * sp to px
     */
    private int spToPx(int sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics()) + 0.5f);
    }

    /**
     * Gradient of the progress arc, rotated to the start angle.
     */
    private SweepGradient buildSweepGradient() {
        int[] colors = gradientColors;

        // Colour stops sit at 0, 7/18 of a turn (140 degrees) and sweepAngle/360, which is 0.5 for
        // the default sweep, so the last colour is reached half a turn from the gradient's origin.
        SweepGradient sweepGradient = new SweepGradient(centerX, centerY, colors, new float[] {0, 7f / 18, sweepAngle / 360f});
        Matrix gradientMatrix = new Matrix();
        // SweepGradient starts at the positive x axis, so rotating by startAngle - 5 puts its
        // first stop 5 degrees before the arc's start, 175 degrees with the defaults.
        gradientMatrix.setRotate(startAngle - 5, centerX, centerY);
        sweepGradient.setLocalMatrix(gradientMatrix);
        return sweepGradient;
    }

    /**
     * Init paints
     */
    private void initPaints() {

        // theme

        strokeWidth     = dpToPx(15);
        markerRadius    = dpToPx(8);
        labelOffset     = markerRadius + dpToPx(5);
        hubRadius       = dpToPx(10);

        // allocations

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        arcRect     = new RectF();
        needlePath  = new Path();
        labelRect   = new RectF();
        labelBounds = new Rect();

        tickLabels = new String[3];

        for (int i = 0; i < tickLabels.length; i++) {

            // Integer arithmetic: range 100 and tickCount 10 give step (100 / 10) * (10 / 2) = 50,
            // so the labels read 0%, 50% and 100%, one on every fifth major tick.
            int range  = (maxValue - minValue);
            int step   = (range / tickCount) * (tickCount/2);
            tickLabels[i] = (String.valueOf(minValue + step * i)) + "%";
        }

        gradientColors = new int[] {
                0xFF3FB830,
                0xFFFFC107,
                0xFFFF5722
        };

    }

    /**
     * calculate the point at the given distance and angle from the center
     */
    public float[] pointOnArc(int _radius, float _angle) {
        float[] point = new float[2];

        double radian = Math.toRadians(_angle);

        // Each branch reduces the angle to an acute one and applies its quadrant's signs, giving
        // the same point as centerX + r*cos(angle), centerY + r*sin(angle); y grows downward, so
        // angles run clockwise, e.g. 180 gives (centerX - r, centerY) and 270 the point straight
        // above the centre.
        if (_angle < 90) {
            point[0] = (float) (centerX + Math.cos(radian) * _radius);
            point[1] = (float) (centerY + Math.sin(radian) * _radius);
        } else if (_angle == 90) {
            point[0] = centerX;
            point[1] = centerY + _radius;
        } else if (_angle > 90 && _angle < 180) {
            radian = Math.toRadians(180 - _angle);
            point[0] = (float) (centerX - Math.cos(radian) * _radius);
            point[1] = (float) (centerY + Math.sin(radian) * _radius);
        } else if (_angle == 180) {
            point[0] = centerX - _radius;
            point[1] = centerY;
        } else if (_angle > 180 && _angle < 270) {
            radian = Math.toRadians(_angle - 180);
            point[0] = (float) (centerX - Math.cos(radian) * _radius);
            point[1] = (float) (centerY - Math.sin(radian) * _radius);
        } else if (_angle == 270) {
            point[0] = centerX;
            point[1] = centerY - _radius;
        } else {
            radian = Math.toRadians(360 - _angle);
            point[0] = (float) (centerX + Math.cos(radian) * _radius);
            point[1] = (float) (centerY - Math.sin(radian) * _radius);
        }

        return point;
    }

    public void animateTo(int to, int duration) {
        if (animationEnabled) {
            // ObjectAnimator resolves the RealTimeValue property to setRealTimeValue and
            // getRealTimeValue by reflection and starts from the current value.
            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(this, "RealTimeValue", value, to);
            objectAnimator.setDuration(duration).setInterpolator(new LinearInterpolator());
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setAnimationEnabled(CircularGaugeView.this, true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    setAnimationEnabled(CircularGaugeView.this, true);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // Clearing the flag makes further animateTo calls do nothing until the end or
                    // cancel callback sets it again.
                    setAnimationEnabled(CircularGaugeView.this, false);
                }
            });
            objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // setRealTimeValue drops values outside minValue..maxValue or equal to the
                    // current one, so only in-range changes redraw.
                    int value = (Integer) animation.getAnimatedValue();
                    setRealTimeValue(value);
                }
            });
            objectAnimator.start();
        }
    }

    /**
     * Draw gauge
     */
    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);

        // Round caps give both arcs rounded ends; the track starts one degree in and is two
        // degrees short, so its caps stay inside the nominal span.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);

        // track yayı

        paint.setStrokeWidth(strokeWidth);
        paint.setColor(trackColor);
        c.drawArc(arcRect, startAngle + 1, sweepAngle - 2, false, paint);

        // çubuk yay

        int angle = (sweepAngle - 2) * (value - minValue) / (maxValue - minValue);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setShader(buildSweepGradient());
        c.drawArc(arcRect, startAngle + 1, angle, false, paint);
        // Clearing the shader keeps the ticks, labels and needle in flat colours.
        paint.setShader(null);

        // majör çizgiler

        paint.setStrokeWidth(dpToPx(1));
        paint.setColor(majorTickColor);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL);

        // Tick endpoints are computed once for the start position and the canvas is rotated for
        // the rest; with startAngle 180, cosr is 1 and sinr 0, so the line runs horizontally from
        // x = padding + stroke + marker to padding + stroke + 2*marker at y = padding + stroke +
        // radius.
        double cosr = Math.cos(Math.toRadians(startAngle - 180));
        double sinr = Math.sin(Math.toRadians(startAngle - 180));
        float smallOffsetX  = (float) (paddingPx + strokeWidth + markerRadius   + radius * (1 - cosr));
        float smallOffsetY  = (float) (paddingPx + strokeWidth                  + radius * (1 - sinr));
        float bigOffsetX    = (float) (paddingPx + strokeWidth + markerRadius   + radius - (radius - markerRadius)      * cosr);
        float bigOffsetY    = (float) (paddingPx + strokeWidth                  + radius - (radius - markerRadius)      * sinr);

        c.save();
        c.drawLine(smallOffsetX, smallOffsetY, bigOffsetX, bigOffsetY, paint);

        // 18 degrees by default; the first line plus tickCount rotated lines give tickCount + 1
        // major ticks, covering both ends.
        float step = 1f * sweepAngle / tickCount;
        for (int i = 0; i < tickCount; i++) {
            c.rotate(step, centerX, centerY);
            c.drawLine(smallOffsetX, smallOffsetY, bigOffsetX, bigOffsetY, paint);
        }
        c.restore();

        // minör çizgiler

        c.save();
        paint.setStrokeWidth(1);
        paint.setColor(minorTickColor);

        // Minor marks reuse the same outer point but reach only half a markerRadius inward.
        bigOffsetX      = (float) (paddingPx + strokeWidth + markerRadius   + radius - (radius - markerRadius/2f)  * cosr);
        bigOffsetY      = (float) (paddingPx + strokeWidth                  + radius - (radius - markerRadius/2f)  * sinr);

        c.drawLine(smallOffsetX, smallOffsetY, bigOffsetX, bigOffsetY, paint);

        // 1.8 degrees by default; indices that are multiples of subTickCount land on major ticks
        // and are skipped, leaving nine minor marks between neighbouring majors.
        step = 1f * sweepAngle / (tickCount * subTickCount) ;

        for (int i = 1; i < tickCount * subTickCount; i++) {
            c.rotate(step, centerX, centerY);
            if (i % subTickCount == 0)
                continue;
            c.drawLine(smallOffsetX, smallOffsetY, bigOffsetX, bigOffsetY, paint);
        }

        c.restore();

        // majör etiketler

        paint.setTextSize(spToPx(10));
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(labelColor);

        // ticks
        for (int _tick = 0 ; _tick < tickLabels.length; _tick++) {
            paint.getTextBounds(tickLabels[_tick], 0, tickLabels[_tick].length(), labelBounds);
            // textLength / arcLength equals width * 90 / (pi * r), with r the bracketed radius,
            // which is half the text's angular width in degrees, so subtracting it centres each
            // label on its tick; with the defaults the labels start near 180, 270 and 360 degrees.
            double textLength = labelBounds.width() * 180 / 2;
            double arcLength  = Math.PI * (radius - strokeWidth - labelOffset - labelBounds.height());
            needlePath.reset();
            needlePath.addArc(labelRect, startAngle + (sweepAngle / tickCount) * (tickCount / 2) * _tick - (float) (textLength / arcLength), sweepAngle);
            c.drawTextOnPath(tickLabels[_tick], needlePath, 0, 0, paint);
        }

        // merkez

        paint.setColor(centerColor);
        // A 20 dp disc goes under the needle; the white 14 dp disc drawn after the needle covers
        // its root.
        c.drawCircle(centerX, centerY, dpToPx(20), paint);

        // ibre

        paint.setColor(needleColor);
        // The integer division runs before the float conversion: value 50 in 0..100 with the
        // defaults gives 180 + 90 = 270, pointing straight up.
        float angle2 = startAngle + sweepAngle * (value-minValue) / (maxValue - minValue) ;
        int needleBottomWidth = dpToPx(8);
        needlePath.reset();

        // The needle is a quadrilateral: two base points needleBottomWidth out at right angles to
        // it, the tip needleLength along it, and a tail point hubRadius behind the centre.
        float[] point = pointOnArc(needleBottomWidth, angle2 - 90);
        needlePath.moveTo(point[0], point[1]);

        point = pointOnArc(needleLength, angle2);
        needlePath.lineTo(point[0], point[1]);

        point = pointOnArc(needleBottomWidth, angle2 + 90);
        needlePath.lineTo(point[0], point[1]);

        point = pointOnArc(hubRadius, angle2 - 180);
        needlePath.lineTo(point[0], point[1]);

        needlePath.close();

        c.drawPath(needlePath, paint);

        paint.setColor(Color.WHITE);
        c.drawCircle(centerX, centerY, dpToPx(14), paint);

        // merkez metin

        if (showText) {
            paint.setTextSize(spToPx(16));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(valueTextColor);

            String valueString = String.valueOf(value);
            paint.getTextBounds(valueString, 0, valueString.length(), labelBounds);
            c.drawText(String.valueOf(value), centerX, centerY + hubRadius + labelBounds.height() * 2, paint);
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The largest of the four paddings is applied to every side, so the square arc area stays
        // centred.
        paddingPx = Math.max(Math.max(getPaddingLeft(), getPaddingTop()), Math.max(getPaddingRight(), getPaddingBottom()));
        setPadding(paddingPx, paddingPx, paddingPx, paddingPx);

        int preferredWidth = View.resolveSize(dpToPx(200), widthMeasureSpec);

        // The radius fills the width inside padding and stroke: 525 px wide with no padding and a
        // 39 px stroke gives (525 - 78) / 2 = 223.
        radius = (preferredWidth - paddingPx * 2 - strokeWidth * 2 ) / 2;

        paint.setTextSize(spToPx(16));
        if (showText) {
            paint.getTextBounds("0", 0, 1, labelBounds);
        } else {
            paint.getTextBounds("0", 0, 0, labelBounds);
        }

        int preferredHeight = radius + strokeWidth * 2 + hubRadius + labelBounds.height() * 3;

        // The centre is set here because pointOnArc reads it when the arc's end points are checked
        // below.
        centerX = centerY = preferredWidth / 2f;
        // Height must reach the lower arc end point plus stroke; with the default 180 to 360 sweep
        // both ends lie at centerY.
        int size2 = (int) Math.max(preferredHeight,
                Math.max(
                        pointOnArc(radius, startAngle)[1] + strokeWidth * 2,
                        pointOnArc(radius, startAngle + sweepAngle)[1] + strokeWidth * 2));

        preferredHeight = size2 + getPaddingTop() + getPaddingBottom();
        // arcrect
        setMeasuredDimension(preferredWidth, preferredHeight);
        centerX = centerY = getMeasuredWidth() / 2f;
        // Both vertical bounds use the measured width, so arcRect is a square and the arc stays
        // circular whatever the height.
        arcRect.set(getPaddingLeft() + strokeWidth, getPaddingTop() + strokeWidth,
                getMeasuredWidth() - getPaddingRight() - strokeWidth, getMeasuredWidth() - getPaddingBottom() - strokeWidth);

        paint.setTextSize(spToPx(10));
        paint.getTextBounds("0", 0, 1, labelBounds);

        // labelrect
        labelRect.set(
                getPaddingLeft() + strokeWidth + markerRadius + labelOffset + labelBounds.height(),
                getPaddingTop() + strokeWidth + markerRadius + labelOffset + labelBounds.height(),
                getMeasuredWidth() - getPaddingRight() - strokeWidth - markerRadius - labelOffset - labelBounds.height(),
                getMeasuredWidth() - getPaddingBottom() - strokeWidth - markerRadius - labelOffset - labelBounds.height()
        );

        // The needle tip stops short of the stroke, tick marks and labels by their combined depth.
        needleLength = radius - (markerRadius + labelOffset + strokeWidth + labelBounds.height());

    }

    public int getRealTimeValue() {
        return value;
    }

    public void setRealTimeValue(int value) {
        // Out-of-range and unchanged values are ignored; postInvalidate lets the animator or any
        // thread request the redraw.
        if (this.value != value && value >= minValue && value <= maxValue) {
            this.value = value;
            postInvalidate();
        }
    }


    /**
     * Static so the animator listener can toggle the flag; returns the value it set.
     */
    public static boolean setAnimationEnabled(CircularGaugeView view, boolean enabled) {
        view.animationEnabled = enabled;
        return enabled;
    }

}
