/*
 * Renders a LineChart into a real bitmap and checks pixel rows. Two flat data sets at y 20 and y
 * 80 on a fixed 0 to 100 axis must each draw a line of its own color across the width. Axes and
 * offsets are turned off so the plot fills the whole 400 by 300 bitmap, and each value maps
 * straight to a row.
 */
package com.example.benchmark.ui.monitoring.chart;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LineChartTest {

    @Test
    public void drawsTheLineOfEachDataSet() {
        LineChart chart = new LineChart(RuntimeEnvironment.getApplication());
        chart.setData(new LineData(flatSet(20f, Color.RED), flatSet(80f, Color.BLUE)));
        chart.getXAxis().setEnabled(false);
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        // Fixing the left axis at 0 to 100 makes row positions independent of the data's own
        // minimum and maximum.
        chart.getAxisLeft().setAxisMinimum(0f);
        chart.getAxisLeft().setAxisMaximum(100f);
        // Zero offsets give row = 300 - y * 3: y 20 lands on row 240 and y 80 on row 60.
        chart.setViewPortOffsets(0f, 0f, 0f, 0f);
        // Exact measure and layout give the view its 400 by 300 size before drawing; an unlaid-out
        // view has zero size.
        chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 400, 300);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));

        // 300 px tall for 0..100: y 20 lies on row 240 and y 80 on row 60.
        assertLineAt(bitmap, 240, Color.RED);
        assertLineAt(bitmap, 60, Color.BLUE);
    }

    /**
     * Eleven points at x 0 to 10 with one y value form a horizontal line. Circles and value labels
     * are off, so only the line's pixels carry the color.
     */
    private static LineDataSet flatSet(float y, int color) {
        List<Entry> entries = new ArrayList<>();
        for (int x = 0; x <= 10; x++) {
            entries.add(new Entry(x, y));
        }
        LineDataSet set = new LineDataSet(entries, "");
        set.setColor(color);
        set.setLineWidth(3f);
        set.setDrawCircles(false);
        set.setDrawValues(false);
        return set;
    }

    private static void assertLineAt(Bitmap bitmap, int row, int color) {
        // Samples every 20 px from x 10 to 390 and accepts the color on the row or one row above
        // or below. This allows for the 3 px line width and rounding.
        for (int x = 10; x < 400; x += 20) {
            boolean found = false;
            for (int y = row - 1; y <= row + 1; y++) {
                found |= bitmap.getPixel(x, y) == color;
            }
            assertTrue("no line pixel at " + x + "," + row, found);
        }
    }
}
