/*
 * Draws every finger's trail in green on black. onTouchEvent keeps one open Path per pointer id in
 * activePaths and every path ever started in drawPathList, then invalidates, and onDraw strokes
 * the whole list. A path leaves activePaths when its finger lifts but stays in drawPathList for
 * the life of the view, so the covered area only grows.
 */
package com.example.benchmark.ui.testscreen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Touch-area test surface: each finger leaves its trail, so a part of the screen that does not
 * answer to touch stays blank.
 */
public class GraffitiView extends View {

	public List<Path> drawPathList = new ArrayList<>();
	public SparseArray<Path> activePaths = new SparseArray<>();
	public Paint paint = new Paint();

	public GraffitiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GREEN);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		// 8 dp in pixels, so the trail has the same physical width on every density.
		paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
	}

	/**
	 * A finger going down starts a path of its own; moves extend the path of every finger that is
	 * down; lifting it ends its path.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The action index names a pointer only for the down and up cases; the move case walks
		// every pointer instead.
		int index = event.getActionIndex();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				Path path = new Path();
				path.moveTo(event.getX(index), event.getY(index));
				// A line to the same point gives a lone tap a round dot, since a path holding only
				// a move draws nothing.
				path.lineTo(event.getX(index), event.getY(index));
				activePaths.put(event.getPointerId(index), path);
				drawPathList.add(path);
				break;
			case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < event.getPointerCount(); i++) {
					Path active = activePaths.get(event.getPointerId(i));
					// A pointer with no open path, such as one still down after a cancel, is
					// skipped.
					if (active != null) {
						active.lineTo(event.getX(i), event.getY(i));
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				activePaths.remove(event.getPointerId(index));
				break;
			case MotionEvent.ACTION_CANCEL:
				// Cancel closes the open paths but keeps what is already drawn.
				activePaths.clear();
				break;
		}
		invalidate();
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		for (Path path : drawPathList) {
			canvas.drawPath(path, paint);
		}
	}
}
