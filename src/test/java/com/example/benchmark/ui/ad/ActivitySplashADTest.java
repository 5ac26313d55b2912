/*
 * Launches the splash screen with the ad switch saved as 1 and checks its timing with no ad to
 * show. The screen must still be open at 2.5 s. While paused, it must not finish even after the 3
 * s mark. It must finish as soon as it is resumed, with no further idling.
 */
package com.example.benchmark.ui.ad;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.support.ConfigUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashADTest {

    @Test
    public void splashWithoutAdStaysThreeSecondsAndWaitsForResume() {
        Application app = RuntimeEnvironment.getApplication();
        ConfigUtils.saveAdSwitch(app, 1);
        ActivitySplashAD.launch(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivitySplashAD.class.getName(), intent.getComponent().getClassName());

        ActivityController<ActivitySplashAD> controller = Robolectric.buildActivity(ActivitySplashAD.class, intent).setup();
        // Moves the main looper's clock forward 2.5 s and runs the tasks due by then, which is
        // still short of 3 s.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertFalse(controller.get().isFinishing());
        controller.pause();
        // The clock now stands at 3.5 s, past the 3 s mark, yet the paused screen stays open.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertFalse(controller.get().isFinishing());
        // No idling follows the resume, so the resume itself must trigger the finish.
        controller.resume();
        assertTrue(controller.get().isFinishing());
    }
}
