/*
 * Robolectric tests of the display and touch test screens. Each screen is opened through its
 * class's start(Context) from a host activity. It is driven with taps or MotionEvents built by the
 * static helpers. Taps go through the activity's dispatchTouchEvent and then idle the main looper.
 * The tests count the taps each pattern screen needs to close, check its captions and views, and
 * check that a later opening skips the intro. They also check the finger count on MultiButton and
 * the pixels GraffitiView draws for a swipe.
 */
package com.example.benchmark.ui.testscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.example.ABenchMark.R;
import com.example.benchmark.ui.testscreen.activity.ColorBarActivity;
import com.example.benchmark.ui.testscreen.activity.DefectivePixelActivity;
import com.example.benchmark.ui.testscreen.activity.GrayScaleActivity;
import com.example.benchmark.ui.testscreen.activity.MultiTouchActivity;
import com.example.benchmark.ui.testscreen.activity.TouchAreaActivity;
import com.example.benchmark.ui.testscreen.widget.GraffitiView;
import com.example.benchmark.ui.testscreen.widget.MultiButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenTestsTest {

    /** Opens the screen the way the result hub does: its activity calls the class's start(Context). */
    static <T extends Activity> T open(Class<T> type, Consumer<Context> start) {
        // A plain host activity lets start(Context) run unchanged while its startActivity intent
        // is captured. Asserting the component catches a start method that opens the wrong class.
        Activity hub = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(hub);
        Intent intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the captured intent passes start's extras into the opened screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and metaState is 0; one helper serves down, move
        // and up events.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    static void tap(Activity activity, float x, float y) {
        activity.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        activity.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
        // Idling runs anything the screen posted in response, such as page changes or finish().
        ShadowLooper.idleMainLooper();
    }

    /** Taps the middle of the screen until the screen closes; returns the number of taps. */
    static int tapUntilFinished(Activity activity) {
        int taps = 0;
        // The 100-tap cap stops a screen that never finishes from looping forever; the count
        // assertions then fail.
        while (!activity.isFinishing() && taps < 100) {
            tap(activity, 100, 200);
            taps++;
        }
        return taps;
    }

    @Test
    public void patternScreensStepOnTapsAtFullBrightnessAndCloseAfterTheLast() {
        GrayScaleActivity gray = open(GrayScaleActivity.class, GrayScaleActivity::start);
        // A window brightness of 1f is the maximum, so the pattern shows at full brightness.
        assertEquals(1f, gray.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(gray.labels[0], gray.titleView.getText().toString());
        tap(gray, 100, 200); // the first tap only dismisses the intro
        assertEquals(View.GONE, gray.introView.getVisibility());
        View first = gray.container.getChildAt(0);
        tap(gray, 100, 200);
        // Reference comparison: each step replaces the container's child view rather than updating
        // it.
        assertTrue(first != gray.container.getChildAt(0));
        assertEquals(gray.labels[1], gray.titleView.getText().toString());
        // The count includes the tap that finishes the screen, since isFinishing is checked only
        // before each tap.
        assertEquals(25, tapUntilFinished(gray)); // steps 2..25, then the closing tap

        ColorBarActivity color = open(ColorBarActivity.class, ColorBarActivity::start);
        tap(color, 100, 200);
        assertEquals(View.GONE, color.introView.getVisibility());
        assertEquals(8, tapUntilFinished(color)); // pages 1..7, then the closing tap

        DefectivePixelActivity pixel = open(DefectivePixelActivity.class, DefectivePixelActivity::start);
        tap(pixel, 100, 200);
        // After the intro is dismissed, the first pixel colour filling the view is white.
        assertEquals(Color.WHITE, ((android.graphics.drawable.ColorDrawable) pixel.colorView.getBackground()).getColor());
        assertEquals(5, tapUntilFinished(pixel));

        // Opened again, with the intros seen, each screen captions its first page.
        gray = open(GrayScaleActivity.class, GrayScaleActivity::start);
        // The intro-seen state outlasts the closed activity, so the new instance captions its
        // first page straight away.
        assertEquals(gray.labels[0], gray.titleView.getText().toString());
        color = open(ColorBarActivity.class, ColorBarActivity::start);
        assertEquals(color.tips[0], color.titleTip.getText().toString());
    }

    @Test
    public void multiTouchCountsTheFingersAndTouchAreaDrawsTheTrail() {
        MultiTouchActivity multi = open(MultiTouchActivity.class, MultiTouchActivity::start);
        MultiButton button = multi.findViewById(R.id.multiButton);
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Pointer 0 keeps the default id of 0; the second finger gets id 1.
        ids[1].id = 1;
        at[0].x = 50; at[0].y = 50; at[1].x = 150; at[1].y = 250;
        button.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 50, 50));
        // ACTION_POINTER_DOWN with index 1 shifted into the action reports the second finger
        // landing, with pointerCount 2.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, ids, at, 0, 0, 1f, 1f, 0, 0, 0, 0));
        // maxPointerCount keeps the highest number of fingers seen at once.
        assertEquals(2, button.maxPointerCount);
        multi.findViewById(R.id.multiTouchClose).performClick();
        assertTrue(multi.isFinishing());

        TouchAreaActivity area = open(TouchAreaActivity.class, TouchAreaActivity::start);
        GraffitiView graffiti = area.findViewById(R.id.touchAreaGraffiti);
        int[] origin = new int[2];
        // Events go to the activity in window coordinates, so the view's window origin is added to
        // place the swipe at (20,100)–(200,100) inside the view.
        graffiti.getLocationInWindow(origin);
        area.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, origin[0] + 20, origin[1] + 100));
        area.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, origin[0] + 200, origin[1] + 100));
        area.dispatchTouchEvent(event(MotionEvent.ACTION_UP, origin[0] + 200, origin[1] + 100));
        // A single down-move-up gesture yields exactly one stored path.
        assertEquals(1, graffiti.drawPathList.size());
        Bitmap bitmap = Bitmap.createBitmap(graffiti.getWidth(), graffiti.getHeight(), Bitmap.Config.ARGB_8888);
        graffiti.draw(new Canvas(bitmap));
        // (110,100) lies on the stroke drawn from x 20 to x 200 along y 100, so it is green;
        // (110,200) is off the stroke and shows the black background.
        assertEquals(Color.GREEN, bitmap.getPixel(110, 100));
        assertEquals(Color.BLACK, bitmap.getPixel(110, 200));
    }
}
