/*
 * Maps a chart axis value to a label by truncating it to an int and taking the remainder by the
 * label count, e.g. 5.7 with three labels gives labels[2].
 */
package app.support;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class ArrayAxisValueFormatter implements IAxisValueFormatter {

    public String[] labels;

    public ArrayAxisValueFormatter(String[] labels) {
        this.labels = labels;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return labels[(int) value % labels.length];
    }

}
