/*
 * Shows the capacity loss history as a RecyclerView: first a chart item, then one record per kept
 * charge. The host activity gets onHistoryShown when this tab becomes visible, and it then passes
 * the design capacities and records to updateHistory. That method places each charge on a day axis
 * starting fourteen days back, computes its health and builds the average from the longer charges
 * only.
 */
package support;

import app.support.BatteryHealthAdapter;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.benchmark.ui.batterycapacity.model.BatteryCapacityLossInfo;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

/**
 * The history tab of the capacity loss screen: the health of the kept charges on a chart of the last 15
 * days (white for charges of 30 points or more, grey for shorter ones) with their average, then each charge.
 */
public class FragmentBatteryCapacityLossHistory extends Fragment {
    /**
     * One day in milliseconds; the chart's x values are measured in these units.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    public Callbacks listener;
    public BatteryHealthAdapter adapter;

    public interface Callbacks {
        void onHistoryShown();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Callbacks) {
            // A host that does not implement Callbacks is never told that the tab was shown.
            listener = (Callbacks) context;
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.addItemDecoration(new BatteryHealthAdapter.SpacingDecoration(inflater.getContext(),
                BatteryHealthAdapter.SpacingDecoration.TYPE_RECORD));
        // The adapter starts empty and gets its items only when updateHistory is called after the
        // view exists.
        adapter = new BatteryHealthAdapter(null);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A visibility hint that arrives before the fragment is resumed notifies nobody, so the
        // host must also load the history on its own at start-up.
        if (isVisibleToUser && isResumed() && listener != null) {
            listener.onHistoryShown();
        }
    }

    public void updateHistory(int[] capacities, List<BatteryCapacityLossInfo> history) {
        // Calls made before onCreateView, or with a null list, are ignored.
        if (adapter == null || history == null) {
            return;
        }
        long firstDay = BatteryCapacityUtil.getTimeBoundary(-14);
        // There are 16 labels, for the days from fourteen days back through tomorrow, which
        // matches getTimeBoundary(-14) plus i days.
        String[] labels = new String[16];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = DateFormat.format("MM/dd", firstDay + i * DAY).toString();
        }
        BatteryHealthAdapter.setAxisLabels(labels);

        boolean hasDesign = BatteryCapacityUtil.getCapacityFromArray(capacities) > 0;
        List<Entry> grey = new ArrayList<>();
        List<Entry> white = new ArrayList<>();
        List<Object> records = new ArrayList<>();
        float sum = 0;
        for (BatteryCapacityLossInfo info : history) {
            // The health is -1 when no design capacity is known; in that case the chart item gets
            // null series and the average shows NO_DESIGN_CAPACITY.
            int health = hasDesign ? Math.round(BatteryCapacityUtil.getHealthPercent(capacities, info.getCapacity(), true)) : -1;
            // x is the number of days since the first chart day; a charge that finished at noon
            // yesterday gets x = 13.5.
            float x = (info.getChargeFinishTime() - firstDay) / (float) DAY;
            // Only charges that raised the level by 30 points or more count toward the average;
            // for example, white charges at 96 and 92 give an average of 94.
            if (info.getLevelChange() >= 30) {
                white.add(new Entry(x, health));
                sum += health;
            } else {
                grey.add(new Entry(x, health));
            }
            // Newest first
            records.add(0, new BatteryHealthAdapter.HistoryRecord(health, info.getChargeFinishTime(), info.getStartLevel(),
                    info.getCurrentLevel(), BatteryCapacityUtil.getCalculatedCapacity(capacities, info.getCapacity()),
                    info.getLevelChange()));
        }
        // A known design with no charge of 30 points or more shows NO_AVAILABLE_CHARGED instead of
        // an average.
        int average = !hasDesign ? BatteryHealthAdapter.NO_DESIGN_CAPACITY
                : white.isEmpty() ? BatteryHealthAdapter.NO_AVAILABLE_CHARGED : Math.round(sum / white.size());
        List<Object> items = new ArrayList<>();
        items.add(new BatteryHealthAdapter.ChartItem(hasDesign ? grey : null, hasDesign ? white : null,
                System.currentTimeMillis(), average));
        items.addAll(records);
        // The chart item is always first, and the records follow in reverse order of the history
        // list.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }
}
