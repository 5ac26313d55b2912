/*
 * Line chart view that installs a LineChartRenderer during init and has that renderer release its
 * bitmap when the view is detached from the window.
 */
package com.example.benchmark.ui.monitoring.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;

import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.charts.BarLineChartBase;

/**
 * Chart that draws line surfaces.
 */
public class LineChart extends BarLineChartBase<LineData> implements LineDataProvider {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public LineData getLineData() {
        return mData;
    }

    @Override
    public void init() {
        super.init();

        // Assigned after super.init, so this is the renderer in place once init returns.
        mRenderer = new LineChartRenderer(this, mAnimator, mViewPortHandler);
    }

    // Release the renderer's bitmap when the view leaves the window
    @Override
    public void onDetachedFromWindow() {
        // The instanceof check also rejects null and keeps the cast from failing if mRenderer
        // holds another renderer type; the base detach runs after the release.
        if (mRenderer != null && mRenderer instanceof LineChartRenderer) {
            ((LineChartRenderer) mRenderer).releaseBitmap();
        }
        super.onDetachedFromWindow();
    }
}
