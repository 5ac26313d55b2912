/*
 * Polls static fields of BenchmarkMainService once a second on the main thread and shows them:
 * temperature and load as text, and up to the last 60 load records as a line chart. onStart begins
 * the cycle by calling run directly, and run posts itself again each time. onStop removes the
 * pending post, so nothing runs while the fragment is stopped. Values change on screen only at the
 * next tick.
 */
package app.support;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import club.antutu.benchmark.R;

import com.example.benchmark.service.BenchmarkMainService;
import com.example.benchmark.ui.monitoring.chart.LineChart;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The CPU tab of the monitoring screen: the CPU temperature and load the background monitor reads, and
 * its load records of the last minute, refreshed every second.
 */
public class CpuStatusFragment extends Fragment implements Runnable {
    private final Handler handler = new Handler(Looper.getMainLooper());
    public TextView temperatureText;
    public TextView loadText;
    public LineChart loadChart;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cpu_status, container, false);
        temperatureText = view.findViewById(R.id.textViewCpuStatusTemperature);
        loadText = view.findViewById(R.id.textViewCpuStatusLoad);
        loadChart = view.findViewById(R.id.lineChartCpuLoad);
        MonitorHelper.configureChart(requireContext(), loadChart, null, 0, 100, true, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Calling run directly paints the screen at once instead of after the first second.
        run();
    }

    @Override
    public void onStop() {
        handler.removeCallbacks(this);
        super.onStop();
    }

    @Override
    public void run() {
        float temperature = BenchmarkMainService.cpuTemperature;
        // A negative reading means there is no value yet, and it shows as "-".
        temperatureText.setText(temperature < 0 ? "-" : getString(R.string.unit_celsius_with_string, MonitorHelper.formatValue(temperature)));
        int load = BenchmarkMainService.cpuLoadPercent;
        loadText.setText(getString(R.string.stress_cpu_load) + " " + (load < 0 ? "-" : getString(R.string.percent_coordinate, String.valueOf(load))));
        // Takes a copy of the service's records so the sublist below is a view of this fragment's
        // own list.
        LinkedList<BenchmarkMainService.DataPoint> records = new LinkedList<>(BenchmarkMainService.cpuRecords);
        List<Float> values = new ArrayList<>();
        // Keeps the newest 60 points. With 45 records, max(0, -15) = 0 takes all 45; with 100
        // records it takes indices 40 to 99.
        for (BenchmarkMainService.DataPoint point : records.subList(Math.max(0, records.size() - 60), records.size())) {
            values.add(point.getValue());
        }
        loadChart.setData(MonitorHelper.createLineData(values, ContextCompat.getColor(requireContext(), R.color.chartLineColor)));
        loadChart.invalidate();
        // Leaves one pending callback per cycle, and onStop's removeCallbacks ends the chain.
        handler.postDelayed(this, 1000);
    }
}
