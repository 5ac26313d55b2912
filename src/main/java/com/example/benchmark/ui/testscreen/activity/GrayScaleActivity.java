/*
 * Runs a full-screen display test as a sequence of 26 panels, each with a caption in a tip that
 * fades out after a two-second countdown. onCreate forces brightness to 255, loads the captions,
 * builds every panel in initViews and shows the first one, then sets up the fade and the first-run
 * intro. Once the intro is hidden and no fade is running, each finger lift calls showNextStep,
 * which swaps the panel, shows its caption and starts the timer; when the timer ends, the fade
 * starts. Panels and captions are matched by index, and a tap past the last panel closes the
 * activity.
 */
package com.example.benchmark.ui.testscreen.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import club.antutu.benchmark.R;

import java.util.ArrayList;
import java.util.List;

import app.support.ActivityUtils;
import app.support.ViewStateUtils;
import app.support.BaseActivity;
import app.support.KeyboardUtils;
import androidx.annotation.NonNull;
import app.support.AppPrefs;

public class GrayScaleActivity extends BaseActivity {
	public static final String TAG = GrayScaleActivity.class.getSimpleName();

	public LinearLayout container;
	public AlphaAnimation fadeAnimation;
	/**
	 * One-shot countdown whose onTick does nothing and whose onFinish fades the tip; showNextStep
	 * starts it again for each new panel.
	 */
	public CountDownTimer autoAdvanceTimer;

	/**
	 * Index of the next panel showNextStep will display: it is 1 after initViews shows panel 0,
	 * and it equals steps.size() once the last panel is up.
	 */
	public int stepIndex;
	/**
	 * Set from the start to the end of the tip fade; onTouchEvent ignores lifts while it is true,
	 * so the panel never changes mid-fade.
	 */
	public boolean animating;

	public TextView titleView;
	public View tipView;
	/**
	 * labels[i] captions steps.get(i), so both must keep the same length and order.
	 */
	public String[] labels;

	public View introView;
	public ImageView introAnim;

	/**
	 * Read before onCreate forces 255 and put back in onDestroy unless it is -1.
	 */
	public int originalBrightness;

	/**
	 * Every panel is built up front, and only one is attached to container at a time.
	 */
	public ArrayList<LinearLayout> steps;

	public GrayScaleActivity() {
		originalBrightness = 0;
		stepIndex = 0;
		animating = false;

		steps = new ArrayList();
		autoAdvanceTimer = new CountDownTimer(2000, 1000) {
			public void onFinish() {
				startTipFade();
			}

			public void onTick(long millisUntilFinished) {
			}
		};
	}

	/**
	 * These static accessors are how the anonymous listeners below reach this activity's fields
	 * and methods.
	 */
	public static void dismissTip(GrayScaleActivity activity) {
		activity.startTipFade();
	}

	public static boolean setAnimating(GrayScaleActivity activity, boolean animating) {
		activity.animating = animating;
		return animating;
	}

	public static View getTipView(GrayScaleActivity activity) {
		return activity.tipView;
	}

	public static View getIntroView(GrayScaleActivity activity) {
		return activity.introView;
	}

	/**
	 * Takes 26 panels as an example: the tap after panel 25 arrives with stepIndex 26, so
	 * steps.get(26) throws, the catch calls finish(), and the activity closes. Any other failure
	 * in that block ends the activity the same way.
	 */
	private void showNextStep() {
		try {
			// The container holds at most one panel, so removing child 0 clears the previous step
			// before the next one is added.
			if (container != null && container.getChildCount() > 0) {
				container.removeViewAt(0);
			}
		} catch (Exception exception) {
		}
		try {
			// On the last step the tip is re-laid out as wrap-content and centered in its parent.
			// The last caption also carries the finished message.
			if (stepIndex + 1 >= steps.size()) {
				RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				tipParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				tipView.setLayoutParams(tipParams);
			}
			container.addView(steps.get(stepIndex));
			tipView.setVisibility(View.VISIBLE);
			titleView.setText(labels[stepIndex]);
			autoAdvanceTimer.start();
		} catch (Exception exception) {
			finish();
		}
		stepIndex += 1;
	}

	/**
	 * Full-size vertical panel with one drawable as its background, rendered in software.
	 */
	private LinearLayout createImageStep(int drawableId) {
		LinearLayout panel = new LinearLayout(this);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		panel.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		panel.setBackgroundDrawable(getResources().getDrawable(drawableId));
		return panel;
	}

	/**
	 * Two equal-weight halves stacked vertically. The second drawable is added first, so
	 * topDrawableId is on top and bottomDrawableId is below.
	 */
	private LinearLayout createSplitStep(int bottomDrawableId, int topDrawableId) {
		LinearLayout panel = new LinearLayout(this);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		panel.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		ImageView bottomHalf = new ImageView(this);
		// Both halves are MATCH_PARENT with weight 1.0 in a vertical panel, so each ends up with
		// half the height.
		bottomHalf.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		bottomHalf.setBackgroundDrawable(getResources().getDrawable(bottomDrawableId));
		ImageView topHalf = new ImageView(this);
		topHalf.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		topHalf.setBackgroundDrawable(getResources().getDrawable(topDrawableId));
		panel.addView(topHalf);
		panel.addView(bottomHalf);
		return panel;
	}

	private void setupIntroAnimation() {
		// Fades from opaque to transparent over 500 ms. The listener hides the tip at the end so
		// it stays gone instead of returning to full alpha, and brackets the fade with the
		// animating flag.
		fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeAnimation.setDuration(500L);
		fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				GrayScaleActivity.getTipView(GrayScaleActivity.this).setVisibility(View.GONE);
				GrayScaleActivity.setAnimating(GrayScaleActivity.this, false);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
				GrayScaleActivity.setAnimating(GrayScaleActivity.this, true);
			}
		});
		// The intro was already shown, so it is hidden and the caption is set for the step on
		// screen, stepIndex - 1, because initViews has already advanced stepIndex to 1.
		if (AppPrefs.isIntroShown(this)) {
			introView.setVisibility(View.GONE);
			titleView.setText(labels[stepIndex - 1]);
		} else {
			// Six 100 ms frames with setOneShot(false), so the intro loops every 600 ms until it
			// is tapped.
			AnimationDrawable frames = new AnimationDrawable();
			Resources resources = getResources();
			frames.addFrame(resources.getDrawable(R.drawable.anim_1), 100);
			frames.addFrame(resources.getDrawable(R.drawable.anim_2), 100);
			frames.addFrame(resources.getDrawable(R.drawable.anim_3), 100);
			frames.addFrame(resources.getDrawable(R.drawable.anim_4), 100);
			frames.addFrame(resources.getDrawable(R.drawable.anim_5), 100);
			frames.addFrame(resources.getDrawable(R.drawable.anim_6), 100);
			frames.setOneShot(false);
			introAnim.setBackgroundDrawable(frames);
			// A newly built drawable is not running, so this branch always runs here. The flag is
			// saved as soon as the intro starts, so later launches take the hidden branch even if
			// the user leaves mid-intro.
			if (!frames.isRunning()) {
				AppPrefs.setIntroShown(this, true);
				frames.start();
			}
			// Tapping the animation only hides the intro, while tapping the surrounding intro view
			// also fades panel 0's tip at once. Either way introView ends up GONE, which is what
			// lets onTouchEvent advance panels.
			introAnim.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					GrayScaleActivity.getIntroView(GrayScaleActivity.this).setVisibility(View.GONE);
				}
			});
			introView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					GrayScaleActivity.getIntroView(GrayScaleActivity.this).setVisibility(View.GONE);
					GrayScaleActivity.dismissTip(GrayScaleActivity.this);
				}
			});
		}
	}

	private void initViews() {
		container = (LinearLayout) findViewById(com.base.infoc.R.id.container);
		tipView = findViewById(R.id.ttp);
		titleView = (TextView) tipView.findViewById(R.id.title_tip);
		introView = findViewById(R.id.intro);
		introAnim = (ImageView) findViewById(R.id.intro_anim);
		// stepIndex is still 0 here, so the caption is labels[0].
		titleView.setText(labels[stepIndex]);
		// Panel order must match loadLabels, 26 panels for 26 captions; clearing first keeps the
		// list at exactly these entries.
		steps.clear();
		steps.add(createSplitStep(R.drawable.step_left1, R.drawable.step_right1));
		steps.add(createImageStep(R.drawable.step02));
		steps.add(createImageStep(R.drawable.step03));
		steps.add(createImageStep(R.drawable.step04));
		steps.add(createImageStep(R.drawable.step05));
		steps.add(createImageStep(R.drawable.step06));
		steps.add(createImageStep(R.drawable.step07));
		steps.add(createImageStep(R.drawable.step08));
		steps.add(createImageStep(R.drawable.step09));
		steps.add(createImageStep(R.drawable.step10));
		steps.add(createImageStep(R.drawable.step11));
		steps.add(createImageStep(R.drawable.pic_anjie1));
		steps.add(createImageStep(R.drawable.pic_anjie2));
		steps.add(createImageStep(R.drawable.pic_liangjie));
		steps.add(createSplitStep(R.drawable.step15_left, R.drawable.step15_right));
		steps.add(createSplitStep(R.drawable.step16_left, R.drawable.step16_right));
		steps.add(createSplitStep(R.drawable.step17_left, R.drawable.step17_right));
		steps.add(createImageStep(R.drawable.step18));
		steps.add(createImageStep(R.drawable.step19));
		steps.add(createImageStep(R.drawable.red_gradient));
		steps.add(createImageStep(R.drawable.step21));
		steps.add(createImageStep(R.drawable.step22));
		steps.add(createImageStep(R.drawable.green_gradient));
		steps.add(createImageStep(R.drawable.step24));
		steps.add(createImageStep(R.drawable.step25));
		steps.add(createImageStep(R.drawable.blue_gradient));
		// Panel 0 is attached without starting the timer, so its tip fades only through the intro
		// view's click and otherwise stays until the first tap.
		container.addView(steps.get(stepIndex));
		stepIndex += 1;
		findViewById(R.id.grayScaleClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	public static void start(Context context) {
		context.startActivity(new Intent(context, GrayScaleActivity.class));
	}

	/**
	 * Builds the 26 captions in panel order. Several share one format string with a number
	 * argument; for example, grey_1_v and grey_1_l alternate over 8, 16, 32, 64 and 256. The
	 * method is static and needs only Resources, so it can run before any view exists.
	 */
	public static String[] loadLabels(@NonNull Resources resources) {
		ArrayList captions = new ArrayList();
		captions.add(resources.getString(R.string.grey_0));
		captions.add(resources.getString(R.string.grey_1_v, 8));
		captions.add(resources.getString(R.string.grey_1_l, 8));
		captions.add(resources.getString(R.string.grey_1_v, 16));
		captions.add(resources.getString(R.string.grey_1_l, 16));
		captions.add(resources.getString(R.string.grey_1_v, 32));
		captions.add(resources.getString(R.string.grey_1_l, 32));
		captions.add(resources.getString(R.string.grey_1_v, 64));
		captions.add(resources.getString(R.string.grey_1_l, 64));
		captions.add(resources.getString(R.string.grey_1_v, 256));
		captions.add(resources.getString(R.string.grey_1_l, 256));
		captions.add(resources.getString(R.string.grey_11_12, 1));
		captions.add(resources.getString(R.string.grey_11_12, 2));
		captions.add(resources.getString(R.string.grey_13));
		captions.add(resources.getString(R.string.grey_14));
		captions.add(resources.getString(R.string.grey_15));
		captions.add(resources.getString(R.string.grey_16));
		captions.add(resources.getString(R.string.grey_17_19, 16));
		captions.add(resources.getString(R.string.grey_17_19, 32));
		captions.add(resources.getString(R.string.grey_17_19, 256));
		captions.add(resources.getString(R.string.grey_20_22, 16));
		captions.add(resources.getString(R.string.grey_20_22, 32));
		captions.add(resources.getString(R.string.grey_20_22, 256));
		captions.add(resources.getString(R.string.grey_23_25, 16));
		captions.add(resources.getString(R.string.grey_23_25, 32));
		captions.add(resources.getString(R.string.grey_23_25, 256) + "\n" + resources.getString(R.string.grey_scale_test_finished));

		String[] labelArray = new String[captions.size()];
		captions.toArray(labelArray);
		return labelArray;
	}

	/**
	 * Reached from the timer's onFinish and from dismissTip. fadeAnimation must already exist, and
	 * setupIntroAnimation builds it before any tap can start the timer.
	 */
	private void startTipFade() {
		tipView.startAnimation(fadeAnimation);
	}

	public void onCreate(Bundle savedInstanceState) {
		// The full-screen flag goes into the bundle handed to super.onCreate, and a new bundle is
		// made on a fresh launch so the flag is always present.
		if (savedInstanceState == null) {
			savedInstanceState = new Bundle();
		}
		savedInstanceState.putBoolean("key_is_full_screen", true);
		super.onCreate(savedInstanceState);
		ActivityUtils.init(this);
		originalBrightness = ViewStateUtils.getBrightness(this);
		ViewStateUtils.setBrightness(this, 255);
		// Order matters: initViews reads labels[0], and setupIntroAnimation uses the tip, title
		// and intro views that initViews finds.
		labels = loadLabels(getResources());
		setContentView(R.layout.activity_gray_scale);
		initViews();
		setupIntroAnimation();
	}

	public void onDestroy() {
		if (originalBrightness != -1) {
			ViewStateUtils.setBrightness(this, originalBrightness);
		}
		super.onDestroy();
	}

	public void onPause() {
		super.onPause();
		KeyboardUtils.hideKeyboard(getCurrentFocus());
	}

	public void onResume() {
		super.onResume();
	}

	/**
	 * Any intro state other than GONE, including INVISIBLE, blocks advancing. After that, only
	 * ACTION_UP outside a fade moves on, so a press-and-drag advances once. Every path still hands
	 * the event to super.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (introView.getVisibility() != View.GONE) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_UP && !animating) {
			showNextStep();
		}
		return super.onTouchEvent(event);
	}
}
