/*
 * Shows a battery-capacity result as a battery outline: a rounded frame with a cap on its right,
 * five bar segments inside, and a centered text label. The constructor builds the paints, pixel
 * sizes, scan bitmap and label, then starts in the no-record state. onSizeChanged turns the view
 * size into the frame, cap and segment rectangles that onDraw later reads. The show methods and
 * setStatusPercent set the shared state, percent and label text, then call invalidate so onDraw
 * repaints the segments. onMeasure and the minimum-size overrides use the scan bitmap, widened or
 * heightened to the scan aspect ratio, as the smallest size.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.support.Logger;
import androidx.annotation.NonNull;
import club.antutu.benchmark.R;

/**
 * 电池容量损耗测试结果显示
 */
public class ViewBatteryCapacityLossResult extends FrameLayout {

	/** 无效状态 */
	public static final int STATE_UNKNOWN = -1;
	/** 无记录状态 */
	public static final int STATE_NO_RECORD = 0;
	/** 无法测量状态 */
	public static final int STATE_CANT_CALCULATE = 1;
	/** 容量状态状态 */
	public static final int STATE_PERCENT = 2;

	/** 显示文字：无效 */
	public static final int RES_UNKNOWN = R.string.unknown;
	/** 显示文字：无记录 */
	public static final int RES_NO_RECORD = R.string.no_record;
	/** 显示文字：无法测量 */
	public static final int RES_CANT_CALCULATE = R.string.cant_calculate;
	/** 显示文字：容量百分比 */
	public static final int RES_UNIT_PERCENT = R.string.unit_percent_with_int;
	
	/** 扫描线图标 */
	public static final int RES_SCAN_LINE_ICON = R.drawable.ic_battery_scan_line;
	
	// ========================== 控件、内容相关数据 ==========================
	/** 扫描框 ， 控件大小的裁切参数 */
	public static final float ASPECT_RATIO_SCAN = 1.6f;
	public static final float ASPECT_RATIO_RESULT = 2.24f;
	/** 电池主体右侧为电池头预留的宽度 */
	public static final float FRAME_INSET_DP = 15f;
	/** 电池头高度 */
	public static final float GAUGE_HEIGHT_DP = 30f;
	/** 电池头圆角半径 */
	public static final float CAP_RADIUS_DP = 3f;
	/** 电池头颜色 */
	public static final int TRACK_COLOR = 0xFFC4CFF1;
	/** 扫描框 ， 边框宽度 */
	public static final float BORDER_WIDTH_DP = 3f;
	/** 扫描框 ， 半径 */
	public static final float BORDER_RADIUS_DP = 10f;
	/** 扫描框 ， 线颜色 */
	public static final int BORDER_COLOR = 0xFFC4CFF1;
	/** 扫描框 ， 分段数量 */
	public static final int SEGMENT_COUNT = 5;
	/** 扫描框 ， 每段最高迭代百分比 */
	public static final float SEGMENT_MAX_PERCENT = 20;
	/** 扫描框 ， 大小调整（first inset to the frame rect) */
	public static final float SEGMENT_PADDING_DP = 10f;
	/** 扫描框 ， 分段间距 */
	public static final float SEGMENT_GAP_DP = 6f;
	/** 扫描框 ， 进度条背景颜色 */
	public static final int SEGMENT_BG_COLOR = 0xFF3C7BE4;
	/** 进度颜色：良好 */
	public static final int GOOD_COLOR = 0xFF6C9AE9;
	/** 进度颜色：普通 */
	public static final int WARN_COLOR = 0xFFFF846D;
	/** 进度颜色：损耗较大 */
	public static final int BAD_COLOR = 0xFFFF0000;
	
	/** 显示文字尺寸 */
	public static final float TEXT_SIZE_SP = 18f;
	/** 显示文本颜色 */
	public static final int TEXT_COLOR = 0xFFFFFFFF;

	public Paint capPaint;
	public Paint borderPaint;
	public Paint segmentBgPaint;
	public Paint segmentFillPaint;

	/**
	 * Pixel sizes converted once from the dp constants in initView, so they follow the display
	 * density.
	 */
	public float gaugeHeight;
	public float capRadius;
	public float borderWidth, borderRadius;
	public float segmentPadding, segmentGap;

	/**
	 * Rectangles rebuilt by onSizeChanged; onDraw reads borderRect, capRect and segmentRects, so a
	 * size must have been set before drawing.
	 */
	public RectF bounds;
	public RectF barRect;
	public RectF borderRect, capRect;
	public List<RectF> segmentRects;

	public TextView label;
	public Bitmap scanBitmap;
	
	/**
	 * One of the STATE_ constants, chosen by the show methods or setStatusPercent; only
	 * STATE_PERCENT makes onDraw use percent, and the other states leave it at -1.
	 */
	public int state;
	public float percent;
	public float frameInset;

	public ViewBatteryCapacityLossResult(Context context) {
		this(context, null);
	}

	public ViewBatteryCapacityLossResult(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewBatteryCapacityLossResult(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// FrameLayout, as a ViewGroup, skips its own onDraw by default; clearing this flag lets
		// the frame and segments be painted.
		setWillNotDraw(false);
		initView(context);
		// Runs after initView because it writes to the label that initView creates.
		showNoRecord();
	}

	public static float dpToPx(float value, @NonNull Resources res) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, res.getDisplayMetrics());
	}

	// ========================== 裁切参数以适应扫描框尺寸 ==========================
	
	public static Rect cropRect(Rect origin, float aspectRatio) {
		RectF f = new RectF(origin);
		f = cropRectF(f, aspectRatio);
		return new Rect(Math.round(f.left), Math.round(f.top), Math.round(f.right), Math.round(f.bottom));
	}

	/**
	 * Shrinks a copy of the rectangle about its center until width/height equals ratio, trimming
	 * the longer side; for 448x400 at 2.24, dy = (400 - 448/2.24)/2 = 100, giving a centered
	 * 448x200. Empty input is returned unchanged, which also avoids dividing by a zero height.
	 */
	public static RectF cropRectF(RectF f, float ratio) {
		RectF result = new RectF(f);
		if (result.isEmpty()) {
			return result;
		}

		float current = result.width() / result.height(), dx = 0, dy = 0;
		if (current < ratio) {
			dy = (result.height() - result.width() / ratio) / 2f;
		} else if (result.width() / result.height() > ratio) {
			dx = (result.width() - result.height() * ratio) / 2f;
		}
		result.inset(dx, dy);
		return result;
	}

	public static Rect fitRect(Rect origin, float aspectRatio) {
		RectF f = new RectF(origin);
		f = fitRectF(f, aspectRatio);
		return new Rect(Math.round(f.left), Math.round(f.top), Math.round(f.right), Math.round(f.bottom));
	}

	/**
	 * Does the reverse of cropRectF: the inset is negative, so the copy grows about its center
	 * until it holds the ratio. For 100x100 at 1.6, dx = (100 - 160)/2 = -30, giving 160x100.
	 */
	public static RectF fitRectF(RectF f, float ratio) {
		RectF p = new RectF(f);
		if (p.isEmpty()) {
			return p;
		}
		float current = p.width() / p.height(), dx = 0, dy = 0;
		if (current < ratio) {
			dx = (p.width() - p.height() * ratio) / 2f;
		} else if (p.width() / p.height() > ratio) {
			dy = (p.height() - p.width() / ratio) / 2f;
		}
		p.inset(dx, dy);
		return p;
	}

	private void initView(Context context) {
		this.frameInset = dpToPx(FRAME_INSET_DP, context.getResources());
		this.gaugeHeight = dpToPx(GAUGE_HEIGHT_DP, context.getResources());
		this.capRadius = dpToPx(CAP_RADIUS_DP, context.getResources());
		this.borderWidth = dpToPx(BORDER_WIDTH_DP, context.getResources());
		this.borderRadius = dpToPx(BORDER_RADIUS_DP, context.getResources());
		this.segmentPadding = dpToPx(SEGMENT_PADDING_DP, context.getResources());
		this.segmentGap = dpToPx(SEGMENT_GAP_DP, context.getResources());

		this.capPaint = new Paint();
		this.capPaint.setStyle(Paint.Style.FILL);
		this.capPaint.setColor(TRACK_COLOR);
		this.capPaint.setAntiAlias(true);

		this.borderPaint = new Paint();
		this.borderPaint.setStyle(Paint.Style.STROKE);
		this.borderPaint.setColor(BORDER_COLOR);
		this.borderPaint.setStrokeWidth(borderWidth);
		this.borderPaint.setAntiAlias(true);

		segmentRects = new ArrayList<>();
		// 扫描线图标
		this.scanBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_battery_scan_line);

		this.segmentBgPaint = new Paint();
		this.segmentBgPaint.setStyle(Paint.Style.FILL);
		this.segmentBgPaint.setColor(SEGMENT_BG_COLOR);
		this.segmentBgPaint.setAntiAlias(true);

		this.segmentFillPaint = new Paint();
		this.segmentFillPaint.setStyle(Paint.Style.FILL);
		// 进度点颜色:
		this.segmentFillPaint.setColor(GOOD_COLOR);
		this.segmentFillPaint.setAntiAlias(true);

		// The label is the only child and is centered, so it sits over the segments whatever size
		// the view takes.
		this.label = new TextView(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		label.setLayoutParams(params);
		label.setTextSize(TEXT_SIZE_SP);
		label.setTextColor(TEXT_COLOR);
		addView(label);
	}

	/** 构建画圆角矩形 创建路径Path*/
	public static Path buildRoundedPath(float left,
														 float top,
														 float right,
														 float bottom,
														 float radiusH,
														 float radiusV,
														 boolean topLeft,
														 boolean topRight,
														 boolean bottomRight,
														 boolean bottomLeft) {

		// The path starts on the right edge, just below the top-right corner, and runs
		// counter-clockwise: top edge, left edge, bottom edge, then back up the right edge. A
		// corner whose flag is set is a quadratic curve with its control point at the true corner;
		// an unset corner is two straight lines that meet there.
		float width = right - left;
		float height = bottom - top;

		radiusH = Math.max(0f, radiusH);
		radiusV = Math.max(0f, radiusV);

		// Radii are kept within half the side, so opposite corners never overlap; for width 10 and
		// radiusH 8, radiusH becomes 5 and midW becomes 0.
		radiusH = Math.min(radiusH, width / 2f);
		radiusV = Math.min(radiusV, height / 2f);

		float midW = width - (radiusH * 2f);
		float midH = height - (radiusV * 2f);

		Path path = new Path();
		path.moveTo(right, top + radiusV);

		if (topRight) {
			path.rQuadTo(0f, -radiusV, -radiusH, -radiusV);
		} else {
			path.rLineTo(0, -radiusV);
			path.rLineTo(-radiusH, 0);
		}

		path.rLineTo(-midW, 0);

		if (topLeft) {
			path.rQuadTo(-radiusH, 0f, -radiusH, radiusV);
		} else {
			path.rLineTo(-radiusH, 0);
			path.rLineTo(0, radiusV);
		}

		path.rLineTo(0, midH);

		if (bottomLeft) {
			path.rQuadTo(0f, radiusV, radiusH, radiusV);
		} else {
			path.rLineTo(0, radiusV);
			path.rLineTo(radiusH, 0);
		}

		path.rLineTo(midW, 0);

		if (bottomRight) {
			path.rQuadTo(radiusH, 0f, radiusH, -radiusV);
		} else {
			path.rLineTo(radiusH, 0);
			path.rLineTo(0, -radiusV);
		}

		path.rLineTo(0, -midH);
		path.close();
		return path;
	}

	public static Path buildRoundedPathFromRect(RectF input,
																	 float radiusH,
																	 float radiusV,
																	 boolean topLeft,
																	 boolean topRight,
																	 boolean bottomRight,
																	 boolean bottomLeft) {
		return buildRoundedPath(input.left,
				input.top,
				input.right,
				input.bottom,
				radiusH,
				radiusV,
				topLeft,
				topRight,
				bottomRight,
				bottomLeft
		);
	}

	@Override
	public int getSuggestedMinimumHeight() {
		// The bitmap size is widened or heightened to the scan ratio, so a 100x100 bitmap asks for
		// at least 160 wide and 100 tall.
		Rect fit = fitRect(new Rect(0, 0, scanBitmap.getWidth(), scanBitmap.getHeight()), ASPECT_RATIO_SCAN);
		return Math.max(fit.height(), super.getSuggestedMinimumHeight());
	}

	@Override
	public int getSuggestedMinimumWidth() {
		Rect fit = fitRect(new Rect(0, 0, scanBitmap.getWidth(), scanBitmap.getHeight()), ASPECT_RATIO_SCAN);
		return Math.max(fit.width(), super.getSuggestedMinimumWidth());
	}

	public void showCantCalculate() {
		state = STATE_CANT_CALCULATE;
		percent = -1;
		label.setText(RES_CANT_CALCULATE);
		invalidate();
	}

	public void showNoRecord() {
		state = STATE_NO_RECORD;
		percent = -1;
		label.setText(RES_NO_RECORD);
		invalidate();
	}

	public void showUnknown() {
		state = STATE_UNKNOWN;
		percent = -1;
		label.setText(RES_UNKNOWN);
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Logger.debug(TAG, "onDraw()");
		// 扫描框
		canvas.drawRoundRect(borderRect, borderRadius, borderRadius, borderPaint);
		// 电池头
		Path path = buildRoundedPathFromRect(capRect, capRadius, capRadius, false, true, true, false);
		canvas.drawPath(path, capPaint);
		// 分段进度，每段对应 20%
		float available = percent;
		for (RectF rect : segmentRects) {
			switch (state) {
				case STATE_UNKNOWN:
					canvas.drawRect(rect, segmentBgPaint);
					break;
				case STATE_NO_RECORD:
					canvas.drawRect(rect, segmentBgPaint);
					break;
				case STATE_CANT_CALCULATE:
					canvas.drawRect(rect, segmentBgPaint);
					break;
				case STATE_PERCENT:
					// The background is drawn under a partial fill, so the unfilled part of that
					// segment keeps its background color.
					if (available <= 0) {
						canvas.drawRect(rect, segmentBgPaint);
					} else if (available <= SEGMENT_MAX_PERCENT) {
						canvas.drawRect(rect, segmentBgPaint);
						RectF p = new RectF(rect);
						p.right = p.left + p.width() * available / SEGMENT_MAX_PERCENT;
						canvas.drawRect(p, segmentFillPaint);
					} else {
						canvas.drawRect(rect, segmentFillPaint);
					}
					available -= SEGMENT_MAX_PERCENT;
					break;
			}
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Logger.debug(TAG, "onMeasure()");
		int wms = MeasureSpec.getMode(widthMeasureSpec);
		int wss = MeasureSpec.getSize(widthMeasureSpec);
		int hms = MeasureSpec.getMode(heightMeasureSpec);
		int hss = MeasureSpec.getSize(heightMeasureSpec);
		// The first pass measures the label, so its size can act as a floor beside the bitmap
		// minimum.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int __childWidthMeasuredSpec = getMeasuredWidth();
		int __childHeightMeasuredSpec = getMeasuredHeight();
		int w, h;
		// EXACTLY takes the given size; AT_MOST takes the larger of the label size and the
		// minimum, capped at the limit; UNSPECIFIED takes that larger value alone.
		if (MeasureSpec.EXACTLY == wms) {
			w = wss;
		} else if (MeasureSpec.AT_MOST == wms) {
			w = Math.min(wss, Math.max(__childWidthMeasuredSpec, getSuggestedMinimumWidth()));
		} else {
			w = Math.max(__childWidthMeasuredSpec, getSuggestedMinimumWidth());
		}
		if (MeasureSpec.EXACTLY == hms) {
			h = hss;
		} else if (MeasureSpec.AT_MOST == hms) {
			h = Math.min(hss, Math.max(__childHeightMeasuredSpec, getSuggestedMinimumHeight()));
		} else {
			h = Math.max(__childHeightMeasuredSpec, getSuggestedMinimumHeight());
		}
		__childWidthMeasuredSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		__childHeightMeasuredSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		// The second pass fixes the final size as EXACTLY, so the label is measured against the
		// size the view actually takes.
		super.onMeasure(__childWidthMeasuredSpec, __childHeightMeasuredSpec);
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
		super.onSizeChanged(w, h, oldw, oldh);
		Logger.debug(TAG, "onSizeChanged()");
		RectF viewRect = new RectF(0, 0, w, h);
		// The drawing area is the view cropped to 2.24:1 and centered; a 448x400 view draws into a
		// centered 448x200 band.
		this.bounds = cropRectF(viewRect, ASPECT_RATIO_RESULT);
		// 电池主体区域，右侧留出电池头位置
		this.barRect = new RectF(bounds);
		// The right frameInset of the bounds is held back for the cap, so the body and the cap
		// together fill the bounds.
		this.barRect.right -= frameInset;

		// 扫描框边框宽度
		this.borderRect = new RectF(barRect);
		// The stroke is centered on its path, so moving the path in by half the width keeps the
		// whole stroke inside barRect.
		this.borderRect.inset(borderWidth / 2f, borderWidth / 2f);
		// 电池头区域，垂直居中
		this.capRect = new RectF(bounds);
		// The cap starts where the body ends and is frameInset wide; the vertical inset leaves
		// gaugeHeight centered, for example (200 - 60)/2 = 70 trimmed from the top and from the
		// bottom when the height is 200 px and the cap is 60 px.
		this.capRect.left += barRect.width();
		this.capRect.inset(0, (this.capRect.height() - gaugeHeight) / 2f);

		// Cleared first, because each size change rebuilds the list and onDraw paints every entry
		// in it.
		this.segmentRects.clear();
		RectF left = new RectF(barRect);
		left.inset(segmentPadding, segmentPadding);

		// Four gaps separate the five segments; for an inner width of 124 px and 6 px gaps, each
		// segment is (124 - 24)/5 = 20 px.
		float segmentWidth = (left.width() - (4f * segmentGap)) / SEGMENT_COUNT;
		RectF segment;
		// After each segment, left.left moves past it and one gap, and each new segment has its
		// right edge trimmed to segmentWidth.
		for (int i = 0; i < SEGMENT_COUNT; i++, left.left = left.left + segment.width() + segmentGap) {
			// On a view too small to hold the padding and gaps, the remaining area becomes empty
			// and fewer segments are created.
			if (left.isEmpty()) {
				Logger.warn(TAG, "This is not supposed to happen! Review your fucking codes!");
				break;
			}
			segment = new RectF(left);
			segment.right -= (left.width() - segmentWidth);
			this.segmentRects.add(segment);
		}

	}

	/**
	 * 显示结果
	 * @param percent
	 *          电池容量（0-100）
	 */
	public void setStatusPercent(float percent) {
		state = STATE_PERCENT;
		this.percent = percent;
		// The label shows the rounded value, but onDraw fills the segments from the unrounded
		// percent.
		label.setText(label.getContext().getString(RES_UNIT_PERCENT, Math.round(this.percent)));

		// Fill color thresholds: 80 and above is good, 60 up to 80 is warn, anything lower is bad;
		// for example, 75 gives WARN_COLOR.
		if (this.percent >= 80) {
			this.segmentFillPaint.setColor(GOOD_COLOR);
		} else if (this.percent >= 60) {
			this.segmentFillPaint.setColor(WARN_COLOR);
		} else {
			this.segmentFillPaint.setColor(BAD_COLOR);
		}

		invalidate();
	}

	/**
	 * The anonymous Object subclass is declared inside this class, so its enclosing class is this
	 * view, and TAG is this class's simple name.
	 */
	public static final Class ENCLOSING_CLASS = new Object() {}.getClass().getEnclosingClass();
	public static final String TAG = ENCLOSING_CLASS.getSimpleName();
}
