/*
 * Adapts a list of StressChartSeries to a ListView.
 */
package support;

import app.support.StressChartSeries;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The charts of a stress result as list rows.
 */
public class ResultAdapter extends ArrayAdapter<StressChartSeries> {

    public ResultAdapter(Context context, List<StressChartSeries> charts) {
        // The layout resource is 0 because each series builds its own row view.
        super(context, 0, charts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled view is passed to the series, which decides whether it can reuse it.
        return getItem(position).getView(convertView, getContext());
    }
}
