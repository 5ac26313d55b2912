/*
 * Starts full screen at brightness 255, with one view filling the window in COLORS[colorIndex].
 * Every finger lift moves the index on, and the lift after the last colour finishes the activity.
 * The brightness read at creation is put back in onDestroy, however the screen closes.
 */
package com.example.benchmark.ui.testscreen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.example.ABenchMark.R;

import app.support.ActivityUtils;
import app.support.BaseActivity;
import app.support.ToastHelper;
import app.support.ViewStateUtils;

/**
 * Full-screen defective-pixel test at maximum brightness: the whole screen shows one plain colour,
 * and each tap shows the next, so a pixel that stays dark or lit stands out. The tap after the last
 * colour ends the test.
 */
public class DefectivePixelActivity extends BaseActivity {
	public static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.GRAY};

	public View colorView;
	public int colorIndex = 0;
	public int originalBrightness;

	public static void start(Context context) {
		context.startActivity(new Intent(context, DefectivePixelActivity.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The full-screen flag travels in the bundle given to super.onCreate; a fresh start has no
		// bundle, so one is made.
		if (savedInstanceState == null) {
			savedInstanceState = new Bundle();
		}
		savedInstanceState.putBoolean(KEY_FULL_SCREEN, true);
		super.onCreate(savedInstanceState);
		ActivityUtils.init(this);
		// Read before it is set to 255, so the value put back later is the one the user had.
		originalBrightness = ViewStateUtils.getBrightness(this);
		ViewStateUtils.setBrightness(this, 255);
		colorView = new View(this);
		colorView.setBackgroundColor(COLORS[colorIndex]);
		setContentView(colorView);
		ToastHelper.show(this, R.string.defective_pixel_tip);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the lift counts, so one tap moves on one colour, not two.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			colorIndex++;
			// Six colours: black shows at start, five lifts reach gray, and the sixth finishes.
			if (colorIndex < COLORS.length) {
				colorView.setBackgroundColor(COLORS[colorIndex]);
			} else {
				finish();
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onDestroy() {
		// A reading of -1 is not put back.
		if (originalBrightness != -1) {
			ViewStateUtils.setBrightness(this, originalBrightness);
		}
		super.onDestroy();
	}
}
