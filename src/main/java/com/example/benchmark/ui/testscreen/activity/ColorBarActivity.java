/*
 * Full-screen display test that steps through eight patterns: split images, colored fields and
 * weighted stripes, some framed as a centered 4:3 area between black bars. onCreate forces
 * brightness to 255, which onDestroy restores, then loads the tips, builds every page up front in
 * initViews, shows the first page and runs the intro. Each finger lift that reaches onTouchEvent
 * calls showNextPage once the intro is gone and no fade is running. showNextPage swaps the page,
 * shows its tip and starts a two-second timer that fades the tip out, and tapping past the last
 * page finishes the activity.
 */
package com.example.benchmark.ui.testscreen.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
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

import app.support.ActivityUtils;
import app.support.AppPrefs;
import app.support.BaseActivity;
import app.support.KeyboardUtils;
import app.support.ViewStateUtils;

public class ColorBarActivity extends BaseActivity {

    public static final String TAG = ColorBarActivity.class.getSimpleName();

    public LinearLayout container;
    public View tipView;
    public View introView;
    public ImageView introAnim;
    public TextView titleTip;
    /**
     * Brightness read in onCreate before it is forced to 255; onDestroy writes it back unless it
     * is -1.
     */
    public int originalBrightness = 0;
    /**
     * Index of the page the next tap shows: initViews leaves it at 1 after adding page 0, and
     * showNextPage advances it after every attempt.
     */
    public int pageIndex = 0;
    /**
     * True while the tip fade-out runs; onTouchEvent ignores taps then, so the page cannot change
     * mid-fade.
     */
    public boolean animating = false;
    public ArrayList<LinearLayout> pages = new ArrayList<LinearLayout>();
    public String[] tips;
    public AlphaAnimation fadeOut;

    /**
     * Replaces the visible page with pages[pageIndex], shows its tip and starts the fade timer.
     * Trace with the eight pages: initViews leaves pageIndex at 1, so seven taps show pages 1 to 7
     * and leave it at 8. The eighth tap removes page 7, pages.get(8) throws, and the catch
     * finishes the activity.
     */
    private void showNextPage() {
        try {
            // The container holds only the current page, so removing child 0 clears it. A failure
            // here is ignored, so the new page is still added.
            if (container != null && container.getChildCount() > 0) {
                container.removeViewAt(0);
            }
        } catch (Exception e) {
        }

        try {
            // On the last page (index 7 of 8) the tip box is moved to the centre of its parent; -1
            // is the value of RelativeLayout.TRUE for the rule.
            if (pageIndex + 1 >= pages.size()) {
                RelativeLayout.LayoutParams relLp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                relLp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                tipView.setLayoutParams(relLp);
            }
            container.addView(pages.get(pageIndex));
            tipView.setVisibility(View.VISIBLE);
            titleTip.setText(tips[pageIndex]);
            timer.start();
        } catch (Exception e) {
            finish();
        }
        // Advances whether or not the page was shown.
        pageIndex++;
    }

    /**
     * Vertical split into two equal halves, both MATCH_PARENT with weight 1. The second drawable
     * is added first, so imgId2 is on top and imgId1 is at the bottom.
     */
    private LinearLayout createTwoImageStep(int imgId1, int imgId2) {
        LinearLayout linearL = new LinearLayout(this);
        linearL.setOrientation(LinearLayout.VERTICAL);
        linearL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linearL.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        ImageView image1 = new ImageView(this);
        image1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        image1.setBackgroundDrawable(getResources().getDrawable(imgId1));

        ImageView image2 = new ImageView(this);
        image2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        image2.setBackgroundDrawable(getResources().getDrawable(imgId2));

        linearL.addView(image2);
        linearL.addView(image1);
        return linearL;
    }

    private LinearLayout createThreeImageStep(int imgId1, int imgId2, int imgId3) {
        LinearLayout linearL = new LinearLayout(this);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Width of a centred 4:3 area matching the screen height, with the rest split into two
        // black bars; for example, 1920x1080 gives ratio 1440 and bars of 240 each.
        int ratio = dm.heightPixels * 4 / 3;
        int empt = (dm.widthPixels - ratio) / 2;

        linearL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linearL.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        linearL.setOrientation(LinearLayout.HORIZONTAL);

        View left = new View(this);
        View right = new View(this);
        left.setLayoutParams(new LinearLayout.LayoutParams(empt, LinearLayout.LayoutParams.MATCH_PARENT));
        left.setBackgroundColor(Color.BLACK);
        right.setLayoutParams(new LinearLayout.LayoutParams(empt, LinearLayout.LayoutParams.MATCH_PARENT));
        right.setBackgroundColor(Color.BLACK);

        LinearLayout ratioLayout = new LinearLayout(this);
        ratioLayout.setLayoutParams(new LinearLayout.LayoutParams(ratio, LinearLayout.LayoutParams.MATCH_PARENT));
        ratioLayout.setOrientation(LinearLayout.VERTICAL);

        ImageView image1 = new ImageView(this);
        ImageView image2 = new ImageView(this);
        ImageView image3 = new ImageView(this);
        // Heights come from weights over a 0 height: 3, 1 and 5 of 9 parts. The images are added
        // in reverse, so from top to bottom they are imgId3 (5/9), imgId2 (1/9) and imgId1 (3/9),
        // which at 1080 px is 600, 120 and 360.
        image1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 3));
        image2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        image3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 5));

        image1.setBackgroundDrawable(getResources().getDrawable(imgId1));
        image2.setBackgroundDrawable(getResources().getDrawable(imgId2));
        image3.setBackgroundDrawable(getResources().getDrawable(imgId3));

        ratioLayout.addView(image3);
        ratioLayout.addView(image2);
        ratioLayout.addView(image1);

        linearL.addView(left);
        linearL.addView(ratioLayout);
        linearL.addView(right);
        return linearL;
    }

    private LinearLayout createFourImageStep(int imgId1, int imgId2, int imgId3, int imgId4) {
        LinearLayout linearL = new LinearLayout(this);
        linearL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linearL.setOrientation(LinearLayout.VERTICAL);
        linearL.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        ImageView image1 = new ImageView(this);
        ImageView image2 = new ImageView(this);
        ImageView image3 = new ImageView(this);
        ImageView image4 = new ImageView(this);
        // Weights 58, 13, 13 and 90 out of 174, added in reverse, so from top to bottom the images
        // are imgId4, imgId3, imgId2 and imgId1, at about 559, 81, 81 and 360 px for a 1080 px
        // height.
        image1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 58));
        image2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 13));
        image3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 13));
        image4.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 90));

        image1.setBackgroundDrawable(getResources().getDrawable(imgId1));
        image2.setBackgroundDrawable(getResources().getDrawable(imgId2));
        image3.setBackgroundDrawable(getResources().getDrawable(imgId3));
        image4.setBackgroundDrawable(getResources().getDrawable(imgId4));

        linearL.addView(image4);
        linearL.addView(image3);
        linearL.addView(image2);
        linearL.addView(image1);
        return linearL;
    }

    /**
     * With mirror true the drawable fills the whole page; otherwise it fills only a centred 4:3
     * area between black bars, sized the same way as in createThreeImageStep.
     */
    private LinearLayout createColorStep(int colorId, boolean mirror) {
        LinearLayout linearL = new LinearLayout(this);

        if (mirror) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            linearL.setOrientation(LinearLayout.VERTICAL);
            linearL.setLayoutParams(lp);
            linearL.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            linearL.setBackgroundDrawable(getResources().getDrawable(colorId));
        } else {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int ratio = dm.heightPixels * 4 / 3;
            int empt = (dm.widthPixels - ratio) / 2;

            linearL.setOrientation(LinearLayout.HORIZONTAL);
            linearL.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ratio, LinearLayout.LayoutParams.MATCH_PARENT);
            View left = new View(this);
            View right = new View(this);
            left.setLayoutParams(new LinearLayout.LayoutParams(empt, LinearLayout.LayoutParams.MATCH_PARENT));
            left.setBackgroundColor(Color.BLACK);
            right.setLayoutParams(new LinearLayout.LayoutParams(empt, LinearLayout.LayoutParams.MATCH_PARENT));
            right.setBackgroundColor(Color.BLACK);

            LinearLayout colorLayout = new LinearLayout(this);
            colorLayout.setLayoutParams(lp);
            colorLayout.setOrientation(LinearLayout.VERTICAL);
            colorLayout.setBackgroundDrawable(getResources().getDrawable(colorId));

            linearL.addView(left);
            linearL.addView(colorLayout);
            linearL.addView(right);
        }
        return linearL;
    }

    private void initIntroAnimation() {
        // Fades the tip box from opaque to invisible over 500 ms. The listener sets animating for
        // the length of the fade and hides tipView at the end, so the tip stays gone after the
        // alpha is restored.
        fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(500L);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tipView.setVisibility(View.GONE);
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // If the intro was already seen, it is hidden and the first tip is kept. pageIndex is 1
        // here, so pageIndex - 1 is page 0, and because no timer starts on this path, that tip
        // stays until the first tap.
        if (AppPrefs.isColorBarIntroShown(ColorBarActivity.this)) {
            introView.setVisibility(View.GONE);
            titleTip.setText(tips[pageIndex - 1]);
        } else {
            // Looping six-frame animation at 100 ms per frame, a 600 ms cycle.
            AnimationDrawable anim = new AnimationDrawable();
            Resources r = getResources();
            anim.addFrame(r.getDrawable(R.drawable.anim_1), 100);
            anim.addFrame(r.getDrawable(R.drawable.anim_2), 100);
            anim.addFrame(r.getDrawable(R.drawable.anim_3), 100);
            anim.addFrame(r.getDrawable(R.drawable.anim_4), 100);
            anim.addFrame(r.getDrawable(R.drawable.anim_5), 100);
            anim.addFrame(r.getDrawable(R.drawable.anim_6), 100);
            anim.setOneShot(false);
            introAnim.setBackgroundDrawable(anim);
            if (anim != null && !anim.isRunning()) {
                // The intro is recorded as shown when it starts, in the same setting checked
                // above.
                AppPrefs.setColorBarIntroShown(ColorBarActivity.this, true);
                anim.start();
            }
            // Tapping the animation only hides the intro, while tapping the intro view also fades
            // the tip out.
            introAnim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    introView.setVisibility(View.GONE);
                }
            });
            introView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    introView.setVisibility(View.GONE);
                    fadeTipOut();
                }
            });
        }
    }

    private void initViews() {
        container = (LinearLayout) findViewById(com.base.infoc.R.id.container);
        tipView = findViewById(R.id.ttp);
        titleTip = (TextView) tipView.findViewById(R.id.title_tip);
        introView = findViewById(R.id.intro);
        introAnim = (ImageView) findViewById(R.id.intro_anim);

        // Reads tips[0], so onCreate must load tips before it calls initViews.
        titleTip.setText(tips[pageIndex]);

        pages.clear();
        pages.add(createTwoImageStep(R.drawable.step01_left, R.drawable.step01_right));
        pages.add(createTwoImageStep(R.drawable.step02_left, R.drawable.step02_right));
        pages.add(createColorStep(R.drawable.step03_color, false));
        pages.add(createColorStep(R.drawable.step04_color, false));
        pages.add(createColorStep(R.drawable.step05_color, true));
        pages.add(createColorStep(R.drawable.step06_color, true));
        pages.add(createThreeImageStep(R.drawable.step07_no1, R.drawable.step07_no2, R.drawable.step07_no3));
        pages.add(createFourImageStep(R.drawable.step08_no1, R.drawable.step08_no2, R.drawable.step08_no3, R.drawable.step08_no4));

        // Shows page 0 directly, without starting the tip timer, and moves pageIndex to 1.
        container.addView(pages.get(pageIndex++));

        findViewById(R.id.colorBarClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public static void start(Context context) {
        Intent it = new Intent(context, ColorBarActivity.class);
        context.startActivity(it);
    }

    private void fadeTipOut() {
        tipView.startAnimation(fadeOut);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The full-screen key is put in the state bundle, created if absent, before super.onCreate
        // receives it.
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }
        savedInstanceState.putBoolean("key_is_full_screen", true);
        super.onCreate(savedInstanceState);
        ActivityUtils.init(this);

        // Saved before brightness is forced to full so that onDestroy can put it back.
        originalBrightness = ViewStateUtils.getBrightness(this);
        ViewStateUtils.setBrightness(this, 255);
        // Both initViews and initIntroAnimation index into tips, so tips must be loaded first.
        // initIntroAnimation also has to run after initViews, because it reads pageIndex - 1 and
        // uses the views found there.
        tips = getResources().getStringArray(R.array.color_bar_tips);
        setContentView(R.layout.activity_color_bar);
        initViews();
        initIntroAnimation();
    }

    @Override
    public void onDestroy() {
        if (originalBrightness != -1) {
            ViewStateUtils.setBrightness(this, originalBrightness);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard(getCurrentFocus());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the intro is visible, touches do not change pages.
        if(introView.getVisibility()!=View.GONE){
            return super.onTouchEvent(event);
        }
        // Only a finger lift advances the page, and never during the fade.
        if (event.getAction() == MotionEvent.ACTION_UP && !animating) {
            showNextPage();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Two-second countdown whose ticks do nothing; when it ends, the tip fades. showNextPage
     * starts it for each page it shows.
     */
    public CountDownTimer timer = new CountDownTimer(2000, 1000) {
        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            fadeTipOut();
        }
    };
}
