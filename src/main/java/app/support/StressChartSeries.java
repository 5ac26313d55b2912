/*
 * Holds one chart's data, x-axis formatter and title, and binds them to a list row. The recycled
 * view is reused when one is given; otherwise the row layout is inflated. The title and every
 * chart setting are then applied again.
 */
package app.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import club.antutu.benchmark.R;

import com.example.benchmark.ui.teststress.chart.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * One chart of a stress result: its lines, the labels of its x axis and its title, drawn as a row of the
 * result list.
 */
public class StressChartSeries {
    public final LineData data;
    public final IAxisValueFormatter xFormatter;
    public final String title;

    public StressChartSeries(LineData data, IAxisValueFormatter xFormatter, String title, Context context) {
        this.data = data;
        this.xFormatter = xFormatter;
        this.title = title;
    }

    public View getView(View convertView, Context context) {
        // A recycled row may have shown another series, so every property is set again, not only
        // the data.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_stress_result_chart, null);
        ((TextView) view.findViewById(R.id.textview_stress_chart_title)).setText(title);
        LineChart chart = view.findViewById(R.id.linechart_stress_result);
        chart.getDescription().setEnabled(false);
        // Touch is off, so the chart cannot be zoomed or dragged inside the list.
        chart.setTouchEnabled(false);
        // Only the left y axis is drawn. The x labels sit at the bottom and are formatted by
        // xFormatter.
        chart.getAxisRight().setEnabled(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setValueFormatter(xFormatter);
        chart.setData(data);
        // invalidate redraws the chart with the new data and settings.
        chart.invalidate();
        return view;
    }
}
