/*
 * Hosts NewsFragment in a bare activity against the backend stub and checks three things: the
 * online load, the offline copy and the reload screen. NewsDatabaseHelper is a static singleton,
 * so setUp drops it before each test. The first test then relies on the online load being kept
 * there before the offline fragment is shown. setOnline only ever removes the active network,
 * because Robolectric reports a connected one by default.
 */
package app.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.example.benchmark.ui.browser.WebBrowserActivity;
import com.example.benchmark.ui.news.model.NewsInfoData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    @Before
    public void setUp() throws Exception {
        BackendStub.start();
        // Dropping the singleton means no news kept by an earlier test can appear offline.
        NewsDatabaseHelper.instance = null;
        // granted at install, as the manifest asks
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
    }


    /**
     * Adds a new NewsFragment to a new activity and commits it at once, so its views exist when
     * this returns.
     */
    static NewsFragment show() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NewsFragment fragment = NewsFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }

    @Test
    public void showsTheStandInNewsKeepsThemForOfflineAndOpensAnArticle() throws Exception {
        final NewsFragment online = show();
        // The news arrive asynchronously from the backend stub, so waitFor polls until the list is
        // filled.
        RankingFragmentTest.waitFor(() -> !online.listNews.isEmpty());
        assertEquals("Stress test tips", online.listNews.get(0).getTitle());
        assertEquals("Welcome", online.bannerNews.get(0).getTitle());
        assertEquals(View.GONE, online.loadingView.getVisibility());
        // Runs posted work so the NewsHeaderFragment child has been added before it is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(online.getChildFragmentManager().getFragments().get(0) instanceof NewsHeaderFragment);

        NewsInfoData article = online.listNews.get(0);
        // Clicking an article opens WebBrowserActivity.
        online.onItemClick(online.recyclerView, article);
        assertEquals(WebBrowserActivity.class.getName(),
                shadowOf(online.getActivity()).getNextStartedActivity().getComponent().getClassName());

        // From here on there is no active network, so the second fragment can show only what the
        // first one kept.
        setOnline(false);
        NewsFragment offline = show();
        // The same count, first URL and banner title show that both the list and the banners were
        // kept.
        assertEquals(online.listNews.size(), offline.listNews.size());
        assertEquals(article.getUrl(), offline.listNews.get(0).getUrl());
        assertEquals("Welcome", offline.bannerNews.get(0).getTitle());
    }

    @Test
    public void offlineWithNothingKeptShowsTheReload() {
        // With no network and the singleton dropped in setUp, nothing is kept. The fragment shows
        // failView and hides ptrLayout.
        setOnline(false);
        NewsFragment fragment = show();
        assertEquals(View.VISIBLE, fragment.failView.getVisibility());
        assertEquals(View.GONE, fragment.ptrLayout.getVisibility());
    }
}
