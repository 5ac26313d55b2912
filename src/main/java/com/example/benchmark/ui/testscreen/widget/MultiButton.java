/*
 * Draws a multi-touch test on a SurfaceView: a background color, a scaled button image and a
 * prompt centered horizontally, and for each finger a translucent white ring, a colored ring and
 * the finger's number, plus the largest finger count seen so far. initialize must run before the
 * surface appears or any touch arrives, because it registers the surface callback and builds the
 * paints, bitmap and positions every draw uses. surfaceChanged paints the idle scene, and each
 * touch event redraws the whole frame by locking the holder's canvas, drawing and posting it.
 */
package com.example.benchmark.ui.testscreen.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import club.antutu.benchmark.R;

public class MultiButton extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * The view's center, filled in by the first touch that finds centerY below 2. The count's x
	 * position and each label's side are measured from it.
	 */
	public float centerX;
	public float centerY = 0;
	/**
	 * Largest number of simultaneous pointers in any event so far; it only grows, since nothing
	 * here resets it.
	 */
	public int maxPointerCount = 0;

	public int	backgroundColor;
	
	public Bitmap bitmap;

	public TextView tv;

	public String touchMe;
	public TextPosition touchMePosition;

	public int tvY;
	public ImagePosition position;
	
	public float scale;			//相对于480基准尺寸的缩放比例
	public float signRadius;
	public float signNumIntervalX;
	public float strokeRouteRadius;
	public float strokeWidth;
	public int screenWidth;
	public int screenHeight;
	
	public Paint signPaint;
	public Paint signNumPaint;
	public Paint strokePaint;
	public Paint countPaint;
	public Paint textPaint;

	public int[] pointsCurrentColor = new int[] {// 初始化每个手触点的初始颜色
	0x90ff0000, 0x900000ff, 0x9000ff00, 0x9000ffff, 0x90ff00ff, 0x90ffff00,
			0x90888888, 0x90cccccc }; // 画笔颜色
	public TextPosition[] touchMePositions = new TextPosition[20];

	public MultiButton(Context context) {
		super(context);
	}
	
	public MultiButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MultiButton(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Centers the image and the prompt on the display width and places the prompt 40 px below the
	 * image. For example, a width of 1080 and a button side of 300 put the image at x = 390. It
	 * reads textPaint and the scaled bitmap, so initialize calls it last.
	 */
	private void layoutPositions(Activity activity, int buttonSize) {
		int k = activity.getWindowManager().getDefaultDisplay().getWidth();
		activity.getWindowManager().getDefaultDisplay().getHeight();
		int j = (int) getResources().getDimension(R.dimen.imgPaddingTop);
		
		int l = (k - buttonSize) / 2;
		this.position = new ImagePosition(l, j);
		
		touchMe = getResources().getString(R.string.touch_me);
		l = (k - (int) this.textPaint.measureText(touchMe)) / 2;
		j = j + this.bitmap.getHeight() + 40;
		this.touchMePosition = new TextPosition(l, j);
		
		// screenHeight * 2 / 3 is integer division done first; for example, 1920 gives 1280, and
		// then the text size plus 20 is added.
		this.tvY = (int) (this.screenHeight * 2 / 3 + this.textPaint.getTextSize()+ 20);
	}

	/**
	 * Scales the bitmap to a square of the given side regardless of the source aspect ratio, with
	 * filtering.
	 */
	private Bitmap scaleBitmap(Bitmap source, int side) {
		int i = source.getWidth();
		int j = source.getHeight();
		float f1 = side;
		float f2 = side;
		Matrix matrix = new Matrix();
		// x and y are scaled separately; for example, a 200×100 source at side 300 scales by 1.5
		// and 3.0 to 300×300.
		matrix.postScale(f1 / i, f2 / j);
		return Bitmap.createBitmap(source, 0, 0, i, j, matrix, true);
	}
	
	public void initialize(Activity activity) {
		getHolder().addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		backgroundColor = activity.getResources().getColor(R.color.dark_blue);
		screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		// Uses the shorter display side over 480. For example, 1080×1920 gives 2.25, so signRadius
		// is 112.5, signNumIntervalX is 27, strokeWidth is 33.75 and strokeRouteRadius is 139.5.
		if (screenWidth < screenHeight) {
			scale = (screenWidth / 480.0f);
		} else {
			scale = (screenHeight / 480.0f);
		}

		signRadius = (50.0f * scale);
		signNumIntervalX = (12.0f * scale);
		strokeWidth = (15.0f * scale);
		strokeRouteRadius = (signNumIntervalX + signRadius);

		signNumPaint = new Paint();
		signNumPaint.setTextAlign(Paint.Align.LEFT);
		signNumPaint.setTypeface(Typeface.DEFAULT_BOLD);
		signNumPaint.setTextSize(50.0f * scale);

		strokePaint = new Paint();
		strokePaint.setTextAlign(Paint.Align.LEFT);
		strokePaint.setTypeface(Typeface.DEFAULT_BOLD);
		strokePaint.setAntiAlias(true);
		strokePaint.setTextSize(30.0f * scale);
		strokePaint.setStyle(Paint.Style.STROKE);
		// scale is applied a second time here, so the width is 15 × scale², about 75.9 px at 2.25.
		strokePaint.setStrokeWidth(strokeWidth * scale);

		signPaint = new Paint();
		signPaint.setTextAlign(Paint.Align.LEFT);
		signPaint.setAntiAlias(true);
		signPaint.setColor(0xffffffff);
		signPaint.setTextSize(180.0f * scale);
		signPaint.setStyle(Paint.Style.STROKE);
		// Called after setColor, so the white ring is drawn at alpha 0x90.
		signPaint.setAlpha(0x90);

		countPaint = new Paint();
		countPaint.setTextAlign(Paint.Align.LEFT);
		countPaint.setTypeface(Typeface.DEFAULT_BOLD);
		countPaint.setAntiAlias(true);
		countPaint.setColor(0xffffffff);
		countPaint.setTextSize(200.0f * scale);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(0xff00ff00);
		int tipSize = (int)getResources().getDimension(R.dimen.tipSize);
		textPaint.setTextSize(tipSize);

		this.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mt);
		int buttonWidth = (int)getResources().getDimension(R.dimen.multi_btn_width);
		this.bitmap = scaleBitmap(this.bitmap, buttonWidth);
		
		layoutPositions(activity, buttonWidth);
	}

	/**
	 * Redraws the whole frame for every event: background, image, prompt, count, then a pair of
	 * rings and a number for each pointer. It returns false only when no canvas can be locked,
	 * such as before the surface exists; on a down event, that means the rest of the gesture does
	 * not reach this view.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		int action = event.getAction(); // 获取动作标识
		int pointerCount = event.getPointerCount(); // 获取触点个数
		if (pointerCount > this.maxPointerCount) {
			this.maxPointerCount = pointerCount;
		}

		Canvas canvas = getHolder().lockCanvas(); // 获取画面和图像
		if (canvas == null)
			return false;
		int viewWidth = getWidth(); // 获取视图宽度
		int viewHeight = getHeight(); // 获取视图高度
		// centerY starts at 0, so the first drawn touch sets the center from the view size, and
		// later size changes never update it.
		if (centerY < 2.0f) {// 自此处开始初始化数据
			centerX = (viewWidth / 2.0f);
			centerY = (viewHeight / 2.0f);
		}
		canvas.drawColor(backgroundColor);
		canvas.drawBitmap(this.bitmap, ImagePosition.getX(this.position), ImagePosition.getY(this.position), null);
		canvas.drawText(this.touchMe, TextPosition.getX(this.touchMePosition),TextPosition.getY(this.touchMePosition), this.textPaint);

		Rect localtv = new Rect();
		String maxPointerCountStr = String.valueOf(this.maxPointerCount);
		// Measures one character for counts up to 9 and two from 10. The count is centered on
		// centerX at tvY, and it is not drawn while still 0.
		int tmp = this.maxPointerCount <= 9 ? 1 : 2;
		countPaint.getTextBounds(maxPointerCountStr, 0, tmp, localtv);
		if (this.maxPointerCount != 0) {
			canvas.drawText(maxPointerCountStr, centerX- localtv.width() / 2.0f, this.tvY, countPaint);
		}

		for (int pointerI = 0; pointerI < pointerCount; pointerI++) {
			canvas.drawCircle(event.getX(pointerI),event.getY(pointerI), signRadius, signPaint);

			// Colors cycle over the 8 entries by pointer index, so index 8 reuses the first color.
			strokePaint.setColor(pointsCurrentColor[pointerI% pointsCurrentColor.length]);
			signNumPaint.setColor(pointsCurrentColor[pointerI% pointsCurrentColor.length]);
			
			canvas.drawCircle(event.getX(pointerI),event.getY(pointerI), strokeRouteRadius,strokePaint);

			// 编号默认画在触点右下方，靠近边缘时换到另一侧
			boolean isXPostive = true;
			boolean isYPostive = true;
			// Let t = strokeRouteRadius + strokeWidth (173.25 at scale 2.25), with a view 1080
			// wide. At x = 1000 the label moves left because it is within t of the right edge. At
			// x = 300 it moves left because it is left of center and more than t from the left
			// edge. At x = 100 and x = 700 it stays right. The label therefore points away from
			// the center, except within t of an edge. The y test works the same way.
			if ((getWidth() - event.getX(pointerI) < strokeRouteRadius
					+ strokeWidth)
					|| ((event.getX(pointerI) < centerX) && (event
							.getX(pointerI) > strokeRouteRadius + strokeWidth))) {
				isXPostive = false;
			}
			if ((getHeight() - event.getY(pointerI) < strokeRouteRadius
					+ strokeWidth)
					|| ((event.getY(pointerI) < centerY) && (event
							.getY(pointerI) > strokeRouteRadius
							+ strokeWidth))) {
				isYPostive = false;
			}
			// The height of these bounds shifts labels drawn below the point, and the width shifts
			// labels drawn to the left so they end before the offset.
			if (pointerI < 9) { // 标志触点编号占位数
				signNumPaint.getTextBounds(String.valueOf(pointerI + 1), 0, 1,
						localtv);
			} else {
				signNumPaint.getTextBounds(String.valueOf(pointerI + 1), 0, 2,
						localtv);
			}
			// Each label sits (strokeWidth + strokeRouteRadius) × 0.717 away from the touch point
			// on both axes, on the sides chosen above.
			if (isXPostive) {
				if (isYPostive) {
					canvas.drawText(String.valueOf(pointerI + 1),
							event.getX(pointerI)
									+ (strokeWidth + strokeRouteRadius)
									* 0.717f, event
									.getY(pointerI)
									+ localtv.height()
									/ 2.0f
									+ (strokeWidth + strokeRouteRadius)
									* 0.717f, signNumPaint);
				} else {
					canvas.drawText(String.valueOf(pointerI + 1),
							event.getX(pointerI)
									+ (strokeWidth + strokeRouteRadius)
									* 0.717f, event
									.getY(pointerI)
									- (strokeWidth + strokeRouteRadius)
									* 0.717f, signNumPaint);
				}
			} else if (isYPostive) {
				canvas.drawText(String.valueOf(pointerI + 1),
						event.getX(pointerI)
								- (localtv.width() + (strokeWidth + strokeRouteRadius)
										* 0.717f), event
								.getY(pointerI)
								+ localtv.height()
								+ (strokeWidth + strokeRouteRadius)
								* 0.717f, signNumPaint);
			} else {
				canvas.drawText(String.valueOf(pointerI + 1),
						event.getX(pointerI)
								- (localtv.width() + (strokeWidth + strokeRouteRadius)
										* 0.717f), event
								.getY(pointerI)
								- (strokeWidth + strokeRouteRadius)
								* 0.717f, signNumPaint);
			}
		}

		// ACTION_UP is sent only when the last finger lifts. The rings are
		// painted over, leaving only the background, caption and count.
		if (action == MotionEvent.ACTION_UP) {
			if (event.getPointerCount() == 1) {
				canvas.drawColor(backgroundColor);
				canvas.drawBitmap(this.bitmap, ImagePosition.getX(this.position), ImagePosition.getY(this.position), null);
				canvas.drawText(this.touchMe, TextPosition.getX(this.touchMePosition), TextPosition.getY(this.touchMePosition), this.textPaint);
			}
			// Draws the count again over the cleared frame so it stays on screen after every
			// finger has lifted.
			if (this.maxPointerCount != 0) {
				tmp = this.maxPointerCount <= 9 ? 1 : 2;
				countPaint.getTextBounds(maxPointerCountStr, 0, tmp, localtv);
				canvas.drawText(maxPointerCountStr, centerX - localtv.width() / 2.0f, this.tvY, countPaint);
			}
		}
		
		getHolder().unlockCanvasAndPost(canvas);// 结束锁定画图，并提交改变
		return true;
	}

	/**
	 * Paints the idle scene with no rings or count whenever the surface size or format changes,
	 * which includes its first appearance; it relies on initialize having set bitmap, position and
	 * touchMe.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder,
			int format, int width, int height) {
		Canvas canvas = getHolder().lockCanvas(); // 获取画面和图像
		if (canvas != null)// 如果canvas存在
		{
			canvas.drawColor(backgroundColor); // 初始化背景颜色
			canvas.drawBitmap(this.bitmap, ImagePosition.getX(this.position),ImagePosition.getY(this.position), null);
			canvas.drawText(this.touchMe, TextPosition.getX(this.touchMePosition), TextPosition.getY(this.touchMePosition),this.textPaint);
			getHolder().unlockCanvasAndPost(canvas);// 结束锁定画图，并提交改变
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Holds the button image's top-left corner, read through static getters.
	 */
	public static class ImagePosition {
		public int x;
		public int y;
		
		public ImagePosition(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public static int getX(ImagePosition p) {
			return p.x;
		}

		public static int getY(ImagePosition p) {
			return p.y;
		}
	}

	/**
	 * Holds the prompt's position; y is the baseline passed to drawText.
	 */
	public static class TextPosition {
		public int x;
		public int y;

		public TextPosition(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public static int getY(TextPosition p) {
			return p.y;
		}

		public static int getX(TextPosition p) {
			return p.x;
		}
	}

}
