/*
 * Drives the launcher through its privacy dialog. Accepting stores consent and asks for
 * permissions. Once the permission result arrives, the launcher starts ActivityMain and finishes.
 * The test then builds ActivityMain from that same intent to check its tabs and which fragment
 * each one shows. Quitting finishes the launcher with no consent stored and nothing started.
 */
package com.example.ABenchMark;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.example.benchmark.ui.home.activity.ActivityMain;
import com.example.benchmark.ui.home.logic.MainTab;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import club.antutu.benchmark.R;

import app.support.AppVersionUtil;
import app.support.HomeFragment;
import app.support.RankingFragment;
import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ABenchMarkStartTest {

    @Test
    public void okThenPermissionsOpenTheMainScreenWithItsTabs() throws Exception {
        BackendStub.start();
        Application app = RuntimeEnvironment.getApplication();
        // The manifest must route the package's launch intent to ABenchMarkStart.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ABenchMarkStart.class.getName(), launch.getComponent().getClassName());
        ABenchMarkStart launcher = Robolectric.buildActivity(ABenchMarkStart.class, launch).setup().get();

        // The privacy dialog appears during setup, so it is the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.start_privacy_policy_ok).performClick();
        assertTrue(AppVersionUtil.isPrivacyAccepted(launcher));
        // Grants exactly what the launcher last asked for, so the test follows any change to that
        // list.
        String[] asked = shadowOf(launcher).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        // Robolectric does not deliver permission results by itself, so the result is passed by
        // hand with the launcher's request code.
        launcher.onRequestPermissionsResult(53, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        // The launcher finishes itself after starting the main screen.
        assertTrue(launcher.isFinishing());

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        // Runs posted work so the tabs and the first fragment exist.
        ShadowLooper.idleMainLooper();
        TabLayout tabs = main.findViewById(R.id.main_tab);
        assertEquals(4, tabs.getTabCount()); // no pick tab on a release build
        // Each tab carries a MainTab value as its tag; the news tab is the third.
        assertEquals(MainTab.NEWS, tabs.getTabAt(2).getTag());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_tab_content) instanceof HomeFragment);
        // Selecting the second tab must show the ranking fragment and hide the home fragment.
        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertTrue(main.rankingFragment.isVisible());
        assertFalse(main.homeFragment.isVisible());
    }

    @Test
    public void quitFinishesTheLauncherWithoutConsent() {
        // Built without the launch intent; the dialog still appears during setup.
        ABenchMarkStart launcher = Robolectric.buildActivity(ABenchMarkStart.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.start_privacy_policy_quit).performClick();
        assertTrue(launcher.isFinishing());
        assertFalse(dialog.isShowing());
        assertFalse(AppVersionUtil.isPrivacyAccepted(launcher));
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
