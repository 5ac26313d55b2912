/*
 * Shows a live stress-test screen made of one progress card, three full-width charts (battery
 * temperature, battery level, CPU load) and one small chart per CPU core, laid out in a two-column
 * grid. onCreateView builds the items and the RecyclerView, starts TestStressService if neither it
 * nor BenchmarkService is running, and then starts a loop that calls updateItems about once a
 * second. Each tick reads values from NewTestStressActivity, CpuFrequencyHelper and the service
 * state, appends them to the chart lists, and notifies the adapter with payloads. The stop button
 * and the stop dialog stop the service, log an AlarmScheduler record scaled by the current
 * progress, and tell the progress card to change state. onDestroyView ends the loop.
 */
package app.support;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import club.antutu.benchmark.R;

import com.example.benchmark.service.BenchmarkService;
import com.example.benchmark.service.TestStressService;
import com.example.benchmark.ui.teststress.activity.NewTestStressActivity;

import androidx.appcompat.app.AlertDialog;
import app.support.StressItemAdapter.BigChartItem;
import app.support.StressItemAdapter.ProgressItem;
import app.support.StressItemAdapter.SmallChartItem;

import com.github.mikephil.charting.formatter.PercentFormatter;

import eu.davidea.flexibleadapter.Payload;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.List;

public class StressTestFragment extends BaseFragment implements ProgressItem.StopClickListener {
    public static final String TAG = StressTestFragment.class.getSimpleName();
    /**
     * Also used as the message code in handler, where it is only compared, never inflated.
     */
    public static final int FRAGMENT_LAYOUT = R.layout.fragment_test_start;

    /**
     * Full-width cards span both columns; each core card takes one.
     */
    public static final int SPAN_COUNT = 2;

    public StressTestListener listener;
    public RecyclerView progressList;
    public StressItemAdapter adapter;
    public GridLayoutManager layoutManager;
    /**
     * Stays -1 until the first progress read, and the stop actions record 900 × currentProgress,
     * so progress 40 gives 36000 while -1 gives -900.
     */
    public int currentProgress = -1;
    public long lastTime;
    public long currentTime;
    public List<AbstractFlexibleItem> items = new ArrayList<>();
    public int coreCount;
    /**
     * Incremented once per updateItems call; since the loop posts every 1000 ms, it roughly counts
     * seconds and drives elapsedMinutes.
     */
    public long elapsedSeconds;
    public int elapsedMinutes;
    public AlertDialog.Builder dialogBuilder;

    /**
     * Only FRAGMENT_LAYOUT messages trigger a refresh here; the regular loop posts Runnables
     * instead, and onDestroyView clears both kinds.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FRAGMENT_LAYOUT:
                    refreshTick(StressTestFragment.this);
                    break;

            }
        }
    };


    public static StressTestFragment newInstance(Bundle args) {
        StressTestFragment fragment = new StressTestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void buildItems() {
        // Must be set before any item is added, because the core loop and the span and spacing
        // logic all read coreCount.
        coreCount = CpuFrequencyHelper.cpuCoreCount;

        // clean current items for reuse
        if (items != null) {
            items.clear();
        }

        String[] xLabels = StressChartHelper.makeXLabels("", "");

        String[] yLabels = StressChartHelper.makeYLabels(context.getString(R.string.temperature_coordinate, "0"),
                context.getString(R.string.temperature_coordinate, "50"),
                context.getString(R.string.temperature_coordinate, "100"));
        String[] pLabels = StressChartHelper.makeYLabels(context.getString(R.string.percent_coordinate, "0"),
                context.getString(R.string.percent_coordinate, "50"),
                context.getString(R.string.percent_coordinate, "100"));

        // The progress card is always position 0, which showStopDialog relies on when it notifies
        // position 0.
        ProgressItem item = new ProgressItem();

        item.setMax2(100);
        item.setRemainTime(10);
        item.setStopListener(this);
        items.add(item);

        // updateItems tells the three big charts apart by their image resource, not their title,
        // so each icon has to stay unique.
        BigChartItem cpuTemp = new BigChartItem();
        cpuTemp.setImageRes(R.drawable.icon_monitoring_temp);
        cpuTemp.setTitle("电池温度变化");
        cpuTemp.setSubLabel(getString(R.string.monitoring_item_shishi_current_label));
        cpuTemp.setUnit("℃");
        cpuTemp.setValues(new ArrayList<>());
        cpuTemp.setXLabels(xLabels);
        cpuTemp.setYLabels(yLabels);
        cpuTemp.setValueFormatter(new StressChartHelper.DecimalValueFormatter());
        items.add(cpuTemp);

        BigChartItem cpuFreq = new BigChartItem();
        cpuFreq.setImageRes(R.drawable.icon_monitoring_battery);
        cpuFreq.setTitle("电池电量变化");
        cpuFreq.setSubLabel(getString(R.string.monitoring_item_shishi_current_label));
        cpuFreq.setUnit("%");
        cpuFreq.setValues(new ArrayList<>());
        cpuFreq.setXLabels(xLabels);
        cpuFreq.setYLabels(pLabels);
        cpuFreq.setValueFormatter(new PercentFormatter());
        items.add(cpuFreq);

        BigChartItem cpuLoad = new BigChartItem();
        cpuLoad.setImageRes(R.drawable.icon_monitoring_cpu);
        cpuLoad.setTitle("CPU负载变化");
        cpuLoad.setSubLabel(getString(R.string.monitoring_item_shishi_current_label));
        cpuLoad.setUnit("%");
        cpuLoad.setValues(new ArrayList<>());
        cpuLoad.setXLabels(xLabels);
        cpuLoad.setYLabels(pLabels);
        cpuLoad.setValueFormatter(new PercentFormatter());
        items.add(cpuLoad);

        for (int i = 0; i < coreCount; i++) {
            SmallChartItem item2 = new SmallChartItem();
            // Stores the adapter position this card will take (items.size() before the add): with
            // 4 cards ahead of it, core 0 gets 4 and core 1 gets 5; updateItems checks this
            // against the position to find the core index.
            item2.setMaxLoad(items.size());
            item2.setTitle(getString(R.string.monitoring_cpu_item_single_core) + i);
            item2.setValues(new ArrayList<>());
            item2.setLabels(xLabels);
            items.add(item2);
        }
    }

    private void setupRecyclerView() {
        progressList = (RecyclerView) ViewFinder.find(rootView, R.id.list_stress_test_progress);
        layoutManager = new GridLayoutManager(context, SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions before the first core card span two columns; for example, with 12
                // items and 8 cores, positions 0 to 3 take the full width and 4 to 11 take half.
                return (position >= 0 && position < (getItems(StressTestFragment.this).size() - getCoreCount(StressTestFragment.this))) ? SPAN_COUNT : 1;
            }
        });
        progressList.setLayoutManager(layoutManager);
        adapter = new StressItemAdapter(items);
        // Every animation option is turned off except the duration and interpolator, so each
        // per-second payload update redraws in place.
        adapter.expandItemsAtStartUp().setNotifyChangeOfUnfilteredItems(true).setAnimateChangesWithDiffUtil(false).setAnimationOnForwardScrolling(false).setAnimationOnReverseScrolling(false).setOnlyEntryAnimation(false).setAnimationEntryStep(false)
                .setAnimationInitialDelay(0).setAnimationDelay(0).setAnimationDuration(800).setAnimationInterpolator(new AccelerateDecelerateInterpolator());
        progressList.setAdapter(adapter);
        // startPosition is the index of the first core card, which is 4 with the current card
        // list.
        ProgressItemDecoration decoration = new ProgressItemDecoration(items.size() - coreCount, 16, 20, 30, 10);
        progressList.addItemDecoration(decoration);
        ((SimpleItemAnimator) progressList.getItemAnimator()).setSupportsChangeAnimations(false);

    }

    public static void refreshTick(StressTestFragment that) {
        that.updateItems();
    }

    public static void postRefreshTick(StressTestFragment that) {
        that.scheduleRefreshLoop();
    }

    @Override
    public String getScreenTitle() {
        return TAG;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StressTestListener) {
            this.listener = (StressTestListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_test_stress_start, container, false);

        buildItems();
        setupRecyclerView();

        // Items and adapter are built first because the first tick, one second later, walks the
        // adapter.
        startStressTestIfIdle();
        scheduleRefreshLoop();

        return rootView;
    }

    public class ProgressItemDecoration extends RecyclerView.ItemDecoration {

        public int startPosition;
        public int horizontalGap;
        public int topGap;
        public int sideGap;
        public int bottomGap;

        public ProgressItemDecoration(int startPosition, int horizontalGap, int topGap, int sideGap, int bottomGap) {
            this.startPosition = startPosition;
            this.horizontalGap = horizontalGap;
            this.topGap = topGap;
            this.sideGap = sideGap;
            this.bottomGap = bottomGap;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemCount = getItems(StressTestFragment.this).size();
            // itemPosition is the last valid index, the final core card.
            int itemPosition = itemCount - 1;
            int currentPosition = parent.getChildLayoutPosition(view);
            // Positions outside the core block get no offsets, except when there is exactly one
            // core, in which case every item, full-width ones included, gets spacing on all four
            // sides; with zero cores nothing does.
            if (currentPosition < startPosition || currentPosition > itemPosition || getCoreCount(StressTestFragment.this) <= 1) {
                // 单核时核心项四周都设置间距
                if (getCoreCount(StressTestFragment.this) == 1) {

                    outRect.top = topGap;
                    outRect.left = sideGap;
                    outRect.right = sideGap;
                    outRect.bottom = bottomGap;

                }
            } else {

                // 第一和第二项设置顶部间距
                if (currentPosition == startPosition || currentPosition == (startPosition + 1)) {
                    // The first two core cards form the top row of the two-column block.
                    outRect.top = topGap;
                }

                // 这里设置宽度间距
                if (currentPosition % 2 == 0) {

                    // 左边
                    outRect.left = sideGap;
                    outRect.right = horizontalGap;

                } else {

                    // 右边
                    outRect.left = horizontalGap;
                    outRect.right = sideGap;
                }

                // 核心数为偶数时最后两项设置底部间距，否则仅最后一项
                if (getCoreCount(StressTestFragment.this) %2 == 0) {
                    if (currentPosition == itemPosition || currentPosition == (itemPosition - 1)) {
                        outRect.bottom = bottomGap;
                    }
                } else {
                    if (currentPosition == itemPosition) {
                        outRect.bottom = bottomGap;
                    }
                }
            }
        }
    }


    @Override
    public void onDestroyView() {
        // Removes the pending refresh Runnable, so the self-reposting chain stops and no tick
        // touches a destroyed view.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    public interface StressTestListener {
        void onTestStopped();
    }

    public static Context getStressServiceContext(StressTestFragment mStressTestFragment) {
        return mStressTestFragment.context;
    }

    public static StressItemAdapter getAdapter(StressTestFragment mStressTestFragment) {
        return mStressTestFragment.adapter;
    }

    public static Context getJobHostContext(StressTestFragment mStressTestFragment) {
        return mStressTestFragment.context;
    }

    public static int getCurrentProgress(StressTestFragment mStressTestFragment) {
        return mStressTestFragment.currentProgress;
    }

    public static Context getDialogContext(StressTestFragment mStressTestFragment) {
        return mStressTestFragment.context;
    }

    public static List getItems(StressTestFragment mStressTestFragment) {
        return mStressTestFragment.items;
    }

    public static int getCoreCount(StressTestFragment mStressTestFragment) {
        return mStressTestFragment.coreCount;
    }

    /**
     * Each run refreshes and then schedules the next run, giving a one-second chain; a second call
     * would start a second, parallel chain.
     */
    private void scheduleRefreshLoop() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshTick(StressTestFragment.this);
                postRefreshTick(StressTestFragment.this);
            }
        }, 1000);
    }

    private void startStressTestIfIdle() {
        // If a test is already running, the fragment only monitors it; the keep-screen-on flag is
        // added only when it starts the service itself.
        if (!TestStressService.isRunning() && !BenchmarkService.isRunning()) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            TestStressService.start2(context);
        }
    }

    private void updateItems() {
        String timeStr;
        CpuFrequencyHelper.SystemSample systemSample;
        List<CpuFrequencyHelper.SystemSample> coreSamples;
        List<Integer> values;

        currentTime = System.currentTimeMillis();
        // The interval since the previous tick; on the first tick lastTime is 0, so it spans the
        // whole epoch.
        timeStr = "" + (currentTime - lastTime);
        lastTime = currentTime;

        // Walks adapter positions and chooses an update by view type, which is each item's layout
        // id.
        for (int i = 0; i < adapter.getItemCount(); i++) {

            // use diff mode to updating
            if (adapter.getItemViewType(i) == R.layout.item_stress_test_progress) {
                currentProgress = NewTestStressActivity.getProgressPercent();
                int remainSeconds = NewTestStressActivity.getElapsedSeconds();
                // While stopped or stopping, the finish payload is sent again on every tick.
                if (!TestStressService.isRunning() || TestStressService.isStopping()) {
                    adapter.notifyItemChanged(i, "FINISH_STRESS_TEST");
                } else if (currentProgress < 100 && currentProgress > 0 && remainSeconds > 0) {
                    ProgressItem item = (ProgressItem) (adapter.getItem(i));
                    item.setProgress2(currentProgress);
                    item.setRemainTime(remainSeconds);
                    adapter.notifyItemChanged(i, Payload.CHANGE);
                }
            } else if (adapter.getItemViewType(i) == R.layout.item_stress_test_big_chart) {
                values = ((BigChartItem) adapter.getItem(i)).getValues();
                // Once 120 ticks have passed, elapsedMinutes reaches 2 and values stop being
                // added, but the chart is still notified.
                if (!TestStressService.isStopping() && elapsedMinutes < 2) {
                    // At most 60 points: on reaching 60 the list is emptied and the chart starts
                    // over instead of scrolling.
                    if (values.size() >= 60) {
                        values.clear();
                    }
                    if (((BigChartItem) adapter.getItem(i)).getImageRes() == R.drawable.icon_monitoring_temp) {
                        int rate = (int) NewTestStressActivity.measureRate();
                        values.add(rate);
                    } else if (((BigChartItem) adapter.getItem(i)).getImageRes() == R.drawable.icon_monitoring_battery) {
                        int score = NewTestStressActivity.measureScore();
                        values.add(score);
                    } else if (((BigChartItem) adapter.getItem(i)).getImageRes() == R.drawable.icon_monitoring_cpu) {

                        CpuFrequencyHelper.refresh(context);
                        int cpuLoad = CpuFrequencyHelper.getCurrentLoadPercent();
                        // Clamps the load to 0..100, so 130 becomes 100 and -5 becomes 0.
                        values.add(cpuLoad > 100 ? 100 : cpuLoad < 0 ? 0 : cpuLoad);
                    }
                    ((BigChartItem) adapter.getItem(i)).setValues(values);
                    ((BigChartItem) adapter.getItem(i)).setXLabels(StressChartHelper.makeXLabels("", ""));
                }
                adapter.notifyItemChanged(i, Payload.CHANGE);
            } else if (adapter.getItemViewType(i) == R.layout.item_stress_test_small_chart) {
                values = ((SmallChartItem) adapter.getItem(i)).getValues();
                if (!TestStressService.isStopping() && elapsedMinutes < 2) {
                    if (values.size() >= 60) {
                        values.clear();
                    }
                    CpuFrequencyHelper.refresh(context);
                    coreSamples = CpuFrequencyHelper.getCoreSamples(context);
                    // Confirms this card was built for position i; the core index is i -
                    // (items.size() - coreCount), so with 12 items and 8 cores, i = 6 reads core
                    // 2.
                    if (((SmallChartItem) adapter.getItem(i)).getMaxLoad() == i) {
                        systemSample = coreSamples.get(i - items.size() + coreCount);
                        ((SmallChartItem) adapter.getItem(i)).setMaxFreq((int) (systemSample.getFrequency() / 1000000));
                        int cpuLoad = systemSample.getUsage();
                        values.add(cpuLoad > 100 ? 100 : cpuLoad < 0 ? 0 : cpuLoad);
                        ((SmallChartItem) adapter.getItem(i)).setValues(values);
                        ((SmallChartItem) adapter.getItem(i)).setLabels(StressChartHelper.makeXLabels("", ""));
                    }
                }
                adapter.notifyItemChanged(i, Payload.CHANGE);

            }
        }

        elapsedSeconds ++;
        // Integer division, so seconds 0 to 59 give minute 0 and 120 gives minute 2.
        elapsedMinutes = (int) (elapsedSeconds / 60);
    }

    public boolean showStopDialog() {
        // The builder is created once and reused; each call shows a new dialog from it, and the
        // method always returns false.
        if (dialogBuilder == null) {
            // init
            dialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialog);
            dialogBuilder.setTitle(R.string.stoptesting_dlg_title);
            dialogBuilder.setMessage(R.string.stoptesting_dlg_msg);
            dialogBuilder.setPositiveButton(R.string.stoptesting_dlg_button1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming stops the service, switches the progress card at position 0 to
                    // its stopped state, and records event 3 with 900 × progress.
                    TestStressService.stop(getStressServiceContext(StressTestFragment.this));
                    getAdapter(StressTestFragment.this).notifyItemChanged(0, "ACTION_STOP_STRESS_TEST");
                    AlarmScheduler.record(getJobHostContext(StressTestFragment.this), 3,
                            900 * getCurrentProgress(StressTestFragment.this));
                }
            });
            dialogBuilder.setNegativeButton(R.string.stoptesting_dlg_button0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling lets the test continue and only records event 4 with the same
                    // progress-based value.
                    AlarmScheduler.record(getDialogContext(StressTestFragment.this), 4,
                            900 * getCurrentProgress(StressTestFragment.this));
                }
            });
        }
        dialogBuilder.show();
        return false;
    }

    @Override
    public void onStopClick(View view, int position) {
        // Reacts only to the stop button inside the progress card; other clicks routed here are
        // ignored.
        if ((adapter.getItemViewType(position) == R.layout.item_stress_test_progress) && (view.getId() == R.id.button_stop_test)) {

            // 彻底停止压力测试
            TestStressService.stop(context);
            // The direct stop button records event 1, unlike the dialog's 3 and 4.
            AlarmScheduler.record(context, 1, 900 * currentProgress);
            adapter.notifyItemChanged(position, "ACTION_STOP_STRESS_TEST");
        }
    }

}
