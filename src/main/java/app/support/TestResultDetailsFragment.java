/*
 * Builds the result list in onCreate, before any view exists, by asking ScoreListRepository for
 * items and configuring a TestResultAdapter over them; onCreateView then inflates the layout and
 * attaches that adapter to a RecyclerView. The order matters because the span lookup and
 * setAdapter both read the adapter field, so it must be set before setupRecyclerView runs. The
 * fragment is passed to the adapter as its listener for item clicks and empty-view updates. The
 * inherited listener field is the context for the launches, downloads, toasts and
 * AlarmScheduler.record calls in onItemClick, and ranking taps also finish it.
 */
package app.support;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.antutu.benchmark.R;

import com.example.benchmark.ui.batterycapacity.activity.ActivityBatteryCapacityLoss;
import com.example.benchmark.ui.browser.WebBrowserActivity;
import com.example.benchmark.ui.home.activity.ActivityMain;
import com.example.benchmark.ui.testscreen.activity.ColorBarActivity;
import com.example.benchmark.ui.testscreen.activity.DefectivePixelActivity;
import com.example.benchmark.ui.testscreen.activity.GrayScaleActivity;
import com.example.benchmark.ui.testscreen.activity.MultiTouchActivity;
import com.example.benchmark.ui.testscreen.activity.TouchAreaActivity;
import com.example.benchmark.ui.teststress.activity.TestStressActivity;
import com.example.utils.downloader.DownloadInfos;
import com.example.utils.downloader.DownloadsService;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows test result items in a six-column grid and routes each tapped item, by its layout id, to
 * another screen, followed by an AlarmScheduler.record call with a per-item code.
 */
public class TestResultDetailsFragment extends BaseFragment
        implements FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnUpdateListener {
    // region fields
    public static final Class ENCLOSING_CLASS = new Object() {}.getClass().getEnclosingClass();
    /**
     * ENCLOSING_CLASS comes from an anonymous Object subclass whose enclosing class is this
     * fragment, so TAG is "TestResultDetailsFragment".
     */
    public static final String TAG = ENCLOSING_CLASS.getSimpleName();

    /**
     * The fragment's layout, the id of its list, and the format string for the download toast,
     * which takes the game title as its argument.
     */
    public static final int LAYOUT = R.layout.fragment_test_result_details;
    public static final int RECYCLER_VIEW_ID = R.id.result_details_recyclerView;
    public static final int START_DOWNLOAD_TEXT_ID = R.string.start_download_x;

    /**
     * adapter is created in onCreate and read by the span lookup and onItemClick; recyclerView is
     * set only when the view is created.
     */
    public TestResultAdapter adapter;
    public RecyclerView recyclerView;

    // endregion

    public static TestResultDetailsFragment newInstance() {
        // The arguments bundle is attached empty, carrying no values.
        TestResultDetailsFragment fragment = new TestResultDetailsFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    // region override methods
    @Override
    public String getScreenTitle() {
        // Yields the same simple class name as TAG.
        return ENCLOSING_CLASS.getSimpleName();
    }

    /**
     * These lifecycle overrides, like onStart and onStop further down, only call super.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView in the fragment lifecycle, so the adapter already exists when
        // the RecyclerView is wired to it.
        setupAdapter();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is the inherited field; it is assigned here before the list inside it is set
        // up.
        rootView = inflater.inflate(LAYOUT, container, false);
        setupRecyclerView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Dispatches on the item's view type, which here is its layout resource id, and returns false
     * on every path whatever the item.
     */
    @Override
    public boolean onItemClick(View view, int position) {
        Logger.debug(TAG, "onItemClick(" + position + ")");
        IFlexible item = (IFlexible) adapter.getItem(position);

        // A position the adapter cannot supply an item for ends handling with no navigation and no
        // record call.
        if (null == item) {
            return false;
        }

        recyclerView.findViewHolderForAdapterPosition(position);
        int viewType = item.getItemViewType();
        switch (viewType) {
            // Total-score, sum-score, sub-score and extra-info rows reach break with no action, so
            // tapping them does nothing.
            case R.layout.item_test_result_total_score:
                break;
            case R.layout.item_test_result_sid_sum_score:
                TestResultAdapter.SumScoreItem sumScoreItem = (TestResultAdapter.SumScoreItem) item;
                break;
            case R.layout.item_test_result_sub_score:
            case R.layout.item_test_result_sub_extra_info:
                break;

            case R.layout.item_test_result_sectionable_temp_monitor:
                TestResultAdapter.TempMonitorItem tempMonitorItem = (TestResultAdapter.TempMonitorItem) item;
                // Records code 1 before opening monitoring; some branches record before their
                // launch and others after it.
                AlarmScheduler.record(listener, 1);
                HomeViewModel.openMonitoring(listener);
                break;
            case R.layout.item_test_result_section_header_device_details:
            case R.layout.item_test_result_sectionable_device_details:
                // Header and row share this branch; both open device info with arguments 1 and -1
                // and record code 8, while the comment rows further down pass 0 instead of 1.
                HomeViewModel.openDeviceInfo(listener, 1, -1);
                AlarmScheduler.record(listener, 8);
                break;
            case R.layout.item_test_result_sectionable_depth_test_stress:
                TestResultAdapter.StressItem stressItem = (TestResultAdapter.StressItem) item;
                TestStressActivity.start(listener);
                AlarmScheduler.record(listener, 9);
                break;
            case R.layout.item_test_result_sectionable_depth_test_battery:
                TestResultAdapter.BatteryItem batteryItem = (TestResultAdapter.BatteryItem) item;
                startActivity(ActivityBatteryCapacityLoss.createIntent(listener));
                AlarmScheduler.record(listener, 10);
                break;
            case R.layout.item_test_result_sectionable_depth_test_storage:
                TestResultAdapter.StorageItem storageItem = (TestResultAdapter.StorageItem) item;
                HomeViewModel.openStorageTest(listener);
                AlarmScheduler.record(listener, 11);
                break;
            case R.layout.item_test_result_sectionable_depth_test_network_speed:
                TestResultAdapter.NetworkSpeedItem networkSpeedItem =
                        (TestResultAdapter.NetworkSpeedItem) item;
                // No screen opens for this row; only code 11 is recorded, the same code the
                // storage row uses.
                AlarmScheduler.record(listener, 11);
                break;
            case R.layout.item_test_result_sectionable_screen_test_pixel:
                TestResultAdapter.ScreenPixelItem pixelItem = (TestResultAdapter.ScreenPixelItem) item;
                // The five screen tests each start their own activity and record codes 14 to 18 in
                // order: pixel, multi-touch, gray, color, touch area.
                DefectivePixelActivity.start(listener);
                AlarmScheduler.record(listener, 14);
                break;
            case R.layout.item_test_result_sectionable_screen_test_multi_touch:
                TestResultAdapter.ScreenMultiTouchItem multiTouchItem = (TestResultAdapter.ScreenMultiTouchItem) item;
                MultiTouchActivity.start(listener);
                AlarmScheduler.record(listener, 15);
                break;
            case R.layout.item_test_result_sectionable_screen_test_gray:
                TestResultAdapter.ScreenGrayItem grayItem = (TestResultAdapter.ScreenGrayItem) item;
                GrayScaleActivity.start(listener);
                AlarmScheduler.record(listener, 16);
                break;
            case R.layout.item_test_result_sectionable_screen_test_color:
                TestResultAdapter.ScreenColorItem colorItem = (TestResultAdapter.ScreenColorItem) item;
                ColorBarActivity.start(listener);
                AlarmScheduler.record(listener, 17);
                break;
            case R.layout.item_test_result_sectionable_screen_test_touch_area:
                TestResultAdapter.ScreenTouchAreaItem touchAreaItem = (TestResultAdapter.ScreenTouchAreaItem) item;
                TouchAreaActivity.start(listener);
                AlarmScheduler.record(listener, 18);
                break;
            case R.layout.item_test_result_section_header_device_comment:
            case R.layout.item_test_result_sectionable_device_comment:
                // Same pattern as device details, with first argument 0 and code 7.
                HomeViewModel.openDeviceInfo(listener, 0, -1);
                AlarmScheduler.record(listener, 7);
                break;
            case R.layout.item_test_result_sectionable_ranking_list:
                // 排名
                TestResultAdapter.RankingListItem rankingListItem = (TestResultAdapter.RankingListItem) item;
                // Sort order picks the branch: 0 opens the ranking intent with argument 0 and
                // records 2, 1 opens it with argument 1 and records 3, each then finishing
                // listener; 2 only records 4 and stays; any other value does nothing.
                if (rankingListItem.getSortOrder() == 0) {
                    startActivity(ActivityMain.createRankingIntent(listener, 0));
                    AlarmScheduler.record(listener, 2);
                    // Finishing comes after startActivity and the record call, which both still
                    // use listener as their context.
                    listener.finish();
                } else if (1 == rankingListItem.getSortOrder()) {
                    startActivity(ActivityMain.createRankingIntent(listener, 1));
                    AlarmScheduler.record(listener, 3);
                    listener.finish();
                } else if (2 == rankingListItem.getSortOrder()) {
                    AlarmScheduler.record(listener, 4);
                }
                break;
            case R.layout.item_test_result_sectionable_ad_service_sxx:
                TestResultAdapter.AdServiceSxxItem sxxItem = (TestResultAdapter.AdServiceSxxItem) item;
                // Each ad service row opens the browser with its label and an empty second
                // argument; the small and large hsb rows both record code 13.
                WebBrowserActivity.open(listener, sxxItem.getLabel(), "");
                AlarmScheduler.record(listener, 12);
                break;
            case R.layout.item_test_result_sectionable_ad_service_hsb:
                TestResultAdapter.AdServiceHsbItem hsbItem = (TestResultAdapter.AdServiceHsbItem) item;
                WebBrowserActivity.open(listener, hsbItem.getLabel(), "");
                AlarmScheduler.record(listener, 13);
                break;
            case R.layout.item_test_result_sectionable_ad_service_hsb_large:
                TestResultAdapter.AdServiceHsbLargeItem hsbLargeItem = (TestResultAdapter.AdServiceHsbLargeItem) item;
                WebBrowserActivity.open(listener, hsbLargeItem.getLabel(), "");
                AlarmScheduler.record(listener, 13);
                break;
            case R.layout.item_test_result_section_header_ad_game:
                TestResultAdapter.AdGameHeaderItem adGameHeaderItem = (TestResultAdapter.AdGameHeaderItem) item;
                // The page opens without the share action.
                WebBrowserActivity.open(listener, adGameHeaderItem.getTitle(), "", false);
                // The game header and the game rows below both record code 6.
                AlarmScheduler.record(listener, 6);
                break;
            case R.layout.item_test_result_sectionable_ad_game:
                TestResultAdapter.AdGameItem adGameItem = (TestResultAdapter.AdGameItem) item;
                // The download info is filled from the tapped item: marked finished, package name
                // ".apk", file hash taken from the action text, and the item title.
                DownloadInfos info = new DownloadInfos();
                info.setFinished(true);
                info.setPackageName(".apk");
                info.setFileHash(adGameItem.getActionText());
                info.setTitle(adGameItem.getTitle());
                // The download is handed to DownloadsService first, then a toast formats the game
                // title into the start_download_x string.
                DownloadsService.startDownload(listener, info);
                ToastHelper.show(listener, getString(START_DOWNLOAD_TEXT_ID, adGameItem.getTitle()));
                AlarmScheduler.record(listener, 6);
                break;

            default:
                break;
        }
        return false;
    }

    @Override
    public void onUpdateEmptyView(int size) {
        // Only logs the new item count; nothing on screen changes here.
        Logger.debug(TAG, "onUpdateEmptyView(" + size + ")");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // endregion

    // region private methods
    private void setupAdapter() {
        // If building the items throws, the error is logged and an empty list is used, so the
        // adapter and later the RecyclerView are still set up and simply show nothing. The chained
        // calls expand expandable items and show headers at start, turn off auto-scroll and
        // auto-collapse on expand, disable scroll animations in both directions, and set an 800 ms
        // accelerate-decelerate animation with no initial or step delay.
        List<AbstractFlexibleItem> items;
        try {
            items = ScoreListRepository.buildResultItems(listener);
        } catch (Exception e) {
            Logger.error(TAG, "create AbstractFlexibleItem List error!", e);
            items = new ArrayList<>();
        }

        (adapter = new TestResultAdapter(items, this, true))
                .expandItemsAtStartUp()
                .setAutoScrollOnExpand(false)
                .setAutoCollapseOnExpand(false)
                .setDisplayHeadersAtStartUp(true)
                .setAnimationOnForwardScrolling(false)
                .setAnimationOnReverseScrolling(false)
                .setOnlyEntryAnimation(false)
                .setAnimationEntryStep(false)
                .setAnimationInitialDelay(0L)
                .setAnimationDelay(0L)
                .setAnimationDuration(800L)
                .setAnimationInterpolator(new AccelerateDecelerateInterpolator());
    }

    private void setupRecyclerView(View rootView) {
        recyclerView = (RecyclerView) ViewFinder.find(rootView, RECYCLER_VIEW_ID);

        // Six spans per row; each item chooses its own width through getSpanSize.
        SmoothScrollGridLayoutManager layoutManager =
                new SmoothScrollGridLayoutManager(context, 6);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {


            // This override and getSpanIndex only delegate to the default behavior.
            @Override
            public int getSpanGroupIndex(int count, int position) {
                return super.getSpanGroupIndex(count, position);
            }

            @Override
            public int getSpanIndex(int position, int spanSize) {
                return super.getSpanIndex(position, spanSize);
            }

            @Override
            public int getSpanSize(int position) {
                // Asks the item for its span out of 6 at this position; an item returning 6 fills
                // a row and one returning 2 takes a third of it. A position with no item takes a
                // single span.
                IFlexible item = (IFlexible) adapter.getItem(position);
                if (null != item) {
                    return item.getSpanSize(6, position);
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new TestResultAdapter.SectionDividerDecoration(listener));
        // The adapter built in onCreate is attached last, after the layout manager and divider
        // decoration are in place.
        recyclerView.setAdapter(adapter);
    }

    // endregion
}
