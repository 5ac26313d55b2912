/*
 * Hosts two ranking pages under a TabLayout, with a line above them for this device's place.
 * Selecting a tab swaps the child fragment in the content container, and the arguments choose the
 * first tab. loadPlace asks the view model for the top list and fills the place line when a
 * positive rank comes back. reload repeats both after a delay through a main-thread Handler.
 * onDestroyView drops pending posts and view references, so late callbacks find nulls and leave
 * the views alone.
 */
package app.support;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import club.antutu.benchmark.R;

import com.example.benchmark.ui.rank.fragment.FragmentRankDefault;
import com.example.benchmark.ui.rank.fragment.FragmentRankDetail;
import com.example.benchmark.ui.rank.model.RankResponse;
import com.google.android.material.tabs.TabLayout;

/**
 * The main screen's ranking tab. Tab 0 is the device ranking page (FragmentRankDefault, a local page fed with
 * the server's ranking), tab 1 the server's top list page (FragmentRankDetail); above them, this device's place
 * on the top list.
 */
public class RankingFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {
    public static final String TAG = RankingFragment.class.getSimpleName();
    /** The argument ActivityMain puts: the tab to show first. */
    public static final String KEY_RANK_TAB_ID = "open_rank_tab_id";
    public static final String TOP_LIST_URL = "https://autovote.service.example/ranking/top.php";

    /** The host: the pages' "start a test", and a compare without a result of this device, lead to the home tab. */
    public interface RankingListener {
        void onRestartTestFromHome();

        void onBackToHome();
    }

    public TabLayout tabLayout;
    public TextView placeText;
    public RankViewModel viewModel;
    /**
     * Posts run on the main thread, where views may be touched. All pending posts are removed in
     * onDestroyView.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public static RankingFragment newInstance(Bundle args) {
        RankingFragment fragment = new RankingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getScreenTitle() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ranking, container, false);
        viewModel = new ViewModelProvider(this).get(RankViewModel.class);
        placeText = ViewFinder.find(view, R.id.ranking_place);
        tabLayout = ViewFinder.find(view, R.id.ranking_tabs);
        // Tabs are added unselected, so nothing is shown until showRankTab selects one below.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.ranking_tab_devices), false);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.ranking_tab_top_list), false);
        // Registered before the first select, so that select fires onTabSelected and loads the
        // first page.
        tabLayout.addOnTabSelectedListener(this);
        // A missing bundle or key gives tab 0 and a negative id is clamped to 0. An id past the
        // last tab selects nothing and leaves the content empty.
        int tab = getArguments() == null ? 0 : getArguments().getInt(KEY_RANK_TAB_ID, 0);
        showRankTab(tab < 0 ? 0 : tab);
        loadPlace();
        return view;
    }

    /** Shows tab id (0 ranking, 1 top list); other ids are ignored. */
    public void showRankTab(int id) {
        // getTabAt returns null for an index outside the tabs. tabLayout is null before the view
        // is built and after it is destroyed. In all these cases the call does nothing.
        TabLayout.Tab tab = tabLayout == null ? null : tabLayout.getTabAt(id);
        if (tab != null) {
            tab.select();
        }
    }

    /** Loads this device's place and the shown page again after delaySeconds (time for a new score to arrive). */
    public void reload(int delaySeconds) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // By the time the delay ends the view may be gone. tabLayout is nulled in
                // onDestroyView, and isAdded checks that the fragment is still attached.
                if (tabLayout != null && isAdded()) {
                    loadPlace();
                    // Rebuilds the selected page directly, since selecting the same tab again
                    // would only fire onTabReselected, which does nothing.
                    showPage(tabLayout.getSelectedTabPosition());
                }
            }
        }, delaySeconds * 1000L);
    }

    private void loadPlace() {
        viewModel.loadTopList(context, new CommentsCallback<RankResponse>() {
            @Override
            public void onSuccess(RankResponse response) {
                // A rank of zero or below means no place, and the text and its visibility stay as
                // they were.
                if (placeText != null && response.getRank() > 0) {
                    placeText.setText(getString(R.string.ranking_list_score_colon) + " " + response.getRank());
                    placeText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String message) {
                // Failures are only logged, and the place line keeps its earlier state.
                Logger.warn(TAG, message);
            }
        });
    }

    private void showPage(int position) {
        Bundle args = new Bundle();
        // Both pages receive the tab position under the same key.
        args.putInt(FragmentRankDefault.KEY_POSITION_KEY, position);
        Fragment page;
        if (position == 0) {
            page = FragmentRankDefault.newInstance(args);
        } else {
            // Only the top-list page gets a URL, taken through HostSetting.url from the top-list
            // address.
            args.putString(FragmentRankDefault.EXTRA_URL_KEY, HostSetting.url(TOP_LIST_URL));
            page = FragmentRankDetail.newInstance(args);
        }
        // replace removes whatever page was in the container, so only one page is live at a time.
        // commitAllowingStateLoss lets a delayed reload commit even after state was saved; that
        // change is then lost if the system restores the fragment.
        getChildFragmentManager().beginTransaction().replace(R.id.ranking_content, page).commitAllowingStateLoss();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        showPage(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending reload before the views go, so its runnable cannot touch a destroyed
        // layout.
        handler.removeCallbacksAndMessages(null);
        tabLayout = null;
        placeText = null;
        super.onDestroyView();
    }
}
