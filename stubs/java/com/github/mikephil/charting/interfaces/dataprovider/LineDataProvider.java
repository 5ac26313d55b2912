package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.LineData;

/**
 * Small stand-in for the chart library, written for this app: a chart that a line renderer reads
 * its data from.
 */
public interface LineDataProvider {

    /**
     * MPAndroidChart's LineDataProvider also has getAxis and extends
     * BarLineScatterCandleBubbleDataProvider; here getLineData is all there is.
     */
    LineData getLineData();
}
