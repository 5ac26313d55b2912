/*
 * Checks two start-up behaviours of ABenchmarkApplication: the notification channels it creates,
 * and the splash screen it starts when the app returns from the background. backgroundTime is a
 * static time stamp. After stopping an activity, the test moves it back to fake time spent away.
 * It must be zero again once the splash has started.
 */
package com.example.benchmark;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

import com.example.benchmark.ui.ad.ActivitySplashAD;
import com.example.benchmark.ui.gdpr.GDPRActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ABenchmarkApplicationTest {

    @Test
    public void startUpMakesTheGroupedChannels() {
        ABenchmarkApplication app = (ABenchmarkApplication) RuntimeEnvironment.getApplication();
        List<NotificationChannel> channels = app.getSystemService(NotificationManager.class).getNotificationChannels();
        // Five channels, each in a group whose ID is the package name.
        assertEquals(5, channels.size());
        for (NotificationChannel channel : channels) {
            assertEquals(app.getPackageName(), channel.getGroup());
        }
    }

    @Test
    public void returningAfterTheIntervalShowsTheSplash() {
        ABenchmarkApplication app = (ABenchmarkApplication) RuntimeEnvironment.getApplication();
        // GDPRActivity serves only as a screen whose lifecycle the test drives.
        ActivityController<GDPRActivity> screen = Robolectric.buildActivity(GDPRActivity.class).setup();
        screen.pause().stop();
        // Subtracting 20,000 ms makes the stop look 20 s old, which is under the 30 s interval, so
        // resuming starts nothing.
        ABenchmarkApplication.backgroundTime -= 20_000; // away for 20 s
        screen.restart().resume();
        assertNull(shadowOf(app).getNextStartedActivity());

        screen.pause().stop();
        ABenchmarkApplication.backgroundTime -= 31_000; // away longer than the default interval, 30 s
        screen.restart().resume();
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivitySplashAD.class.getName(), splash.getComponent().getClassName());
        // The splash is started from the application context, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Reset after the splash, so the next resume is not measured from the old stop.
        assertEquals(0L, ABenchmarkApplication.backgroundTime);
    }
}
