/*
 * Exercises the main screen's routing with the backend stub running. Factory intents select the
 * ranking or news tab and a sub-tab, and a home intent carrying a web link starts the in-app
 * browser. A repeated main intent leaves tab taps working, and the settings menu item opens
 * settings. A finished-run broadcast opens result details. An auto-bench broadcast after a
 * launcher start with a wrong key leaves nothing pending. Tabs are identified by the MainTab tag
 * on each TabLayout tab, not by position.
 */
package com.example.benchmark.ui.home.activity;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.example.ABenchMark.ABenchMarkStart;
import com.example.benchmark.ui.browser.WebBrowserActivity;
import com.example.benchmark.ui.home.logic.MainTab;
import com.example.benchmark.ui.settings.activity.ActivitySettings;
import com.example.benchmark.ui.test.activity.ActivityTestResultDetails;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import club.antutu.benchmark.R;

import support.AppPermissions;
import app.support.DeviceProfile;
import app.support.PreferenceStore;
import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        BackendStub.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Reads the MainTab stored as the tag of the selected tab, so the checks do not depend on the
     * order of the tabs.
     */
    private static MainTab selected(ActivityMain main) {
        TabLayout tabs = main.tabLayout;
        return (MainTab) tabs.getTabAt(tabs.getSelectedTabPosition()).getTag();
    }

    @Test
    public void intentsOpenTheirTabAndWebLinksTheBrowser() {
        ActivityController<ActivityMain> controller =
                Robolectric.buildActivity(ActivityMain.class, ActivityMain.createRankingIntent(app, 1)).setup();
        ActivityMain main = controller.get();
        // Drains posted work so the tab switch requested by the intent has been applied before it
        // is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(MainTab.RANKING, selected(main));
        // The 1 passed to createRankingIntent comes out as the selected sub-tab position inside
        // the ranking fragment.
        assertEquals(1, main.rankingFragment.tabLayout.getSelectedTabPosition());

        // newIntent delivers the intent to the live activity, which covers the already-running
        // path rather than a fresh launch.
        controller.newIntent(ActivityMain.createNewsIntent(app, 2));
        ShadowLooper.idleMainLooper();
        assertEquals(MainTab.NEWS, selected(main));
        assertTrue(main.newsFragment.isVisible());

        controller.newIntent(ActivityMain.createHomeIntent(app).setData(Uri.parse("https://example.org/page")));
        Intent started;
        // The screen may start other activities too, so started intents are popped until the
        // browser one appears. If none matches, started ends null and the extra read below fails.
        do {
            started = shadowOf(main).getNextStartedActivity();
        } while (started != null && !WebBrowserActivity.class.getName().equals(started.getComponent().getClassName()));
        assertEquals("https://example.org/page", started.getStringExtra(WebBrowserActivity.EXTRA_URL));

        // The home page's intent while home shows leaves the next tap on a tab working.
        controller.newIntent(ActivityMain.createMainIntent(app));
        // The second copy arrives while home is already showing.
        controller.newIntent(ActivityMain.createMainIntent(app));
        ShadowLooper.idleMainLooper();
        // The ranking tab is found by its tag and selected the way a user tap would select it.
        for (int i = 0; i < main.tabLayout.getTabCount(); i++) {
            if (main.tabLayout.getTabAt(i).getTag() == MainTab.RANKING) {
                main.tabLayout.getTabAt(i).select();
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue(main.rankingFragment.isVisible());

        // clickMenuItem dispatches the settings item as if the user had chosen it from the options
        // menu.
        shadowOf(main).clickMenuItem(R.id.action_main_settings);
        assertEquals(ActivitySettings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFinishedRunOpensItsResults() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, ActivityMain.createHomeIntent(app)).setup().get();
        // Empties the queue of activities started during setup, so the next one read is the one
        // the broadcast caused.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        // setPackage limits the broadcast to this app's package, where the activity's receiver can
        // pick it up.
        app.sendBroadcast(new Intent(ActivityMain.ACTION_UPDATE_ON_FINISHED).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertEquals(ActivityTestResultDetails.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void autoBenchWaitsForTheKeyCheck() {
        // The privacy-policy flag is set and the app's permission list granted up front, so that
        // the launcher's first started activity is the main screen, as asserted next.
        PreferenceStore.getInstance(app).putBoolean("StartPrivacyPolicyDialog", true);
        shadowOf(app).grantPermissions(AppPermissions.getPermissions());
        // The EXTRA_KEY value is not an accepted key.
        Intent launch = new Intent(app, ABenchMarkStart.class).putExtra(ABenchMarkStart.EXTRA_KEY, "not-the-key");
        ABenchMarkStart launcher = Robolectric.buildActivity(ABenchMarkStart.class, launch).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());

        // Cleared before the main screen is built, so any nonzero value afterwards could only come
        // from the steps that follow.
        DeviceProfile.flagMask = 0;
        // Built from the launcher's own started intent, so whatever the launcher passed on reaches
        // the main screen.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        app.sendBroadcast(new Intent(ActivityMain.ACTION_START_AUTO_BENCH).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        // After the broadcast and a looper drain, nothing is left pending and the mask is still 0.
        assertFalse(main.autoBenchPending);
        assertEquals(0, DeviceProfile.flagMask);
    }
}
