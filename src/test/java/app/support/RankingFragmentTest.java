/*
 * Runs the ranking tab against the backend stub with two stored uploads. It checks the page
 * loaded, the place shown for this device and the detail screen that opens. It also provides
 * waitFor, which other tests use for asynchronous work. RankingFragment hosts FragmentRankDefault:
 * its newData holds the fetched ranking JSON, and its webView shows the page.
 */
package app.support;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import club.antutu.benchmark.R;

import com.example.benchmark.ui.rank.fragment.FragmentRankDefault;
import com.example.utils.jni;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RankingFragmentTest {

    /**
     * Calls done up to 500 times, with a 20 ms real sleep and a main-looper idle between calls, so
     * it waits about 10 seconds at most. The final assertion fails the test if done never became
     * true.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) { // the clock is Robolectric's: count real sleeps
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    @Test
    public void rankingTabShowsTheServersRankingWithThisDeviceAndItsPlace() throws Exception {
        BackendStub.start();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        // the uploads the stand-in holds: this device's and another's
        BackendStub.store().scores.clear();
        // This device's own upload uses its build's brand, model and device, so the fetched
        // ranking must include it.
        BackendStub.store().scores.add(java.util.Map.of("brand", Build.BRAND, "model", Build.MODEL,
                "device", Build.DEVICE, "scores", "{\"118\":5000}"));
        BackendStub.store().scores.add(java.util.Map.of("brand", "Example", "model", "EX-100", "device", "ex100",
                "scores", "{\"118\":9000}"));
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        // jni.benchmarkProcessUX gets 7000 under 118 before the fragment is created, so the value
        // is in place when the ranking loads.
        jni.benchmarkProcessUX(activity, 118, 7000);

        RankingFragment ranking = RankingFragment.newInstance(new Bundle());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ranking).commitNow();
        // Lets the fragment attach its child page so that findFragmentById can return it.
        ShadowLooper.idleMainLooper();
        FragmentRankDefault page = (FragmentRankDefault) ranking.getChildFragmentManager()
                .findFragmentById(R.id.ranking_content);
        // The ranking data and the place text both arrive asynchronously, so the test waits for
        // both.
        waitFor(() -> !page.newData.isEmpty() && ranking.placeText.getVisibility() == View.VISIBLE);
        assertTrue(page.newData, page.newData.contains("\"model\":\"" + Build.MODEL + "\""));
        // Under Robolectric's default English locale, the page is the bundled index_en.html.
        assertEquals("file:///android_asset/ranking/index_en.html", shadowOf(page.webView).getLastLoadedUrl());
        // 7000 sent: one device (9000) is ahead
        assertEquals(activity.getString(R.string.ranking_list_score_colon) + " 2", ranking.placeText.getText().toString());

        // the page's "details" of a device opens its detail screen with brand and model in their places
        page.new WebInterface(activity).gocomments("Example One", "9000", "102", "2", "EX-100", "Example", "ex100", "", "");
        // Idles the main looper so any work queued by the call has run before the started activity
        // is read.
        ShadowLooper.idleMainLooper();
        android.content.Intent details = shadowOf(activity).getNextStartedActivity();
        // The model and the brand are the seventh and eighth arguments of gocomments; these checks
        // catch them being swapped.
        assertEquals("Example", details.getStringExtra("extra_brand"));
        assertEquals("EX-100", details.getStringExtra("extra_model"));
    }
}
