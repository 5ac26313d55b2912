/*
 * Turns a list of stress-test samples into MPAndroidChart line data and styles the charts that
 * show it. buildChartItems first thins the samples, keeping one whenever its total has risen at
 * least 15 since the last kept one, and collects x labels. It then builds up to seven
 * StressChartSeries: score as a percent of the best, total CPU load, per-core load, per-core
 * frequency, battery level, temperature and voltage. Each series is paired with a label list whose
 * indices match its x values. configureAxes fixes the x range to 60 slots to match makeXLabels,
 * and refreshChartData replaces the entries of the first data set of a chart that already holds
 * LineData.
 */
package app.support;

import android.content.Context;
import android.graphics.Color;

import club.antutu.benchmark.R;

import com.example.benchmark.ui.teststress.chart.LineChart;
import com.example.benchmark.ui.teststress.model.TestStressInfo;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StressChartHelper {

	/**
	 * Per-core series take colour i for core i; the other series use fixed indices 0 to 4.
	 */
	public static final int[] palette = {
		Color.rgb(192, 255, 190),
		Color.rgb(205, 167, 110),
		Color.rgb(255, 208, 140),
		Color.rgb(140, 234, 255),
		Color.rgb(255, 140, 157),
		Color.rgb(105, 140, 157),
		Color.rgb(40, 234, 255),
		Color.rgb(255, 40, 157),
		Color.rgb(205, 140, 57),
		Color.rgb(140, 34, 255),
		Color.rgb(255, 140, 57),
		Color.rgb(5, 140, 157)
	};

	public static final float lineWidth = 1.5f;
	public static final float circleRadius = 1.6f;

	public static final boolean enabled = true;

	public static final String textColorHex = "#999999";
	public static final String gridColorHex = "#e3e3e3";

	public static final String backgroundColorHex = "#fcfcfc";

	/**
	 * Returns a filled, horizontally smoothed line in one colour; circles and value labels appear
	 * only when drawValue is true. refreshChartData calls it with null entries when a chart lacks
	 * a first data set.
	 */
	public static LineDataSet createLineDataSet(List<Entry> values, int color, boolean drawValue, IValueFormatter valueFormat) {

		LineDataSet d = new LineDataSet(values, "");

		d.setDrawIcons(false);

		d.setLineWidth(1.0f);
		d.setDrawCircleHole(true);

		d.setDrawCircles(drawValue);
		d.setDrawValues(drawValue);

		d.setDrawFilled(true);
		d.setFillColor(color);

		d.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
		d.setColor(color);
		d.setCircleColor(color);
		d.setCircleHoleRadius(1.83f);
		d.setCircleSize(3.0f);
		d.setValueTextColor(color);
		d.setValueTextSize(9.33f);
		d.setValueFormatter(valueFormat);

		return d;
	}

	public static class ListLabelFormatter implements IAxisValueFormatter {
		public List<String> labels;
		
		public ListLabelFormatter(List<String> labels) {
			this.labels = labels;
		}
		
		@Override
		public String getFormattedValue(float value, AxisBase axis) {
			// The x value is truncated and wrapped by the list size, so 5 with three labels gives
			// 5 % 3 = 2, the third label; an empty list throws on the modulo.
			return labels.get((int)value % labels.size());
		}
	}
	
	public static class DecimalValueFormatter implements IValueFormatter {
		/**
		 * One decimal with grouping: 1234.5 prints as 1,234.5 and 3 as 3.0.
		 */
		public DecimalFormat format = new DecimalFormat("###,###,##0.0");

		@Override
		public String getFormattedValue(float value, Entry entry, int dataSetIndex
				,ViewPortHandler viewPortHandler) {
			return format.format(value);
		}
	}

	
	/**
	 * Sixty slots match the 0 to 59 x range set in configureAxes; only slots 0 and 58 carry text,
	 * the rest stay blank.
	 */
	public static String[] makeXLabels(String ts, String te){
		String[] labels = new String[60];

		for (int i = 0; i < 60; i++) {
			if (i == 0) labels[i] = ts;
			else if (i == 58) labels[i] = te;
			else labels[i] = "";
		}

		return labels;
	}

	/**
	 * Eleven slots: 0 holds v0, 1 holds v100, 6 holds v50, and all others are blank.
	 */
	public static String[] makeYLabels(String v0, String v50, String v100){
		String[] labels = new String[11];

		for (int i = 0; i < 11; i ++) {
			if (i == 0) labels[i] = v0;
			else if (i == 1) labels[i] = v100;
			else if (i == 6) labels[i] = v50;
			else labels[i] = "";
		}
		
		return labels;
	}
	
	/**
	 * Walks data several times in order. An empty list still yields the score series and the three
	 * battery series, all without entries.
	 */
	public static List<StressChartSeries> buildChartItems(Context context, List<TestStressInfo> data) {

		List<StressChartSeries> charts = new ArrayList<StressChartSeries>();

		// check and clean
		int minute = 0, max = 0;
		ArrayList<String> scoreLabels = new ArrayList<String>();
		ArrayList<String> typicLabels = new ArrayList<String>();
		ArrayList<String> batteryLabels = new ArrayList<String>();
		
		ArrayList<Integer> filerScores = new ArrayList<Integer>();
		
		for(TestStressInfo i : data) {
			// Labels read the total as minutes and seconds, so 135 gives 2:15.
			String label = String.format(Locale.ENGLISH, "%d:%02d", (i.getTotalScore() / 60), (i.getTotalScore() % 60));
			// sample at most every 15 units
			if (i.getTotalScore() - minute >= 15) {
				// Totals 10, 20, 30, 36 keep 20 and 36, since 30 is only 10 above 20. typicLabels
				// and filerScores grow together, so label k names kept sample k.
				minute = i.getTotalScore();
				
				filerScores.add(minute);
				typicLabels.add(label);
				
				if (i.getBatteryLevel() > 0) {
					// Holds only kept samples with a positive level, matching the compacted x of
					// the three battery series.
					batteryLabels.add(label);
				}
			}
			// check score
			if (i.getScore() > 0) {
				// One label per positive score, in the same order as the score chart's entries.
				scoreLabels.add(label);
			}
			// check score max
			if (i.getScore() > max) {
				// If no score is positive, max stays 0, but then no score entry is made, so the
				// division below never sees zero.
				max = i.getScore();
			}
		}

		// stress
		String title = context.getString(R.string.stress_cpu_performance);
		
		ArrayList<Entry> chartData = new ArrayList<Entry>();
		int emIndex = 0;
		for (TestStressInfo i : data) {
			if (i.getScore() > 0) {
				// Integer percent of the best score: 37 with max 80 gives 3700 / 80 = 46, and the
				// best sample maps to 100.
				chartData.add(new Entry(emIndex, i.getScore() * 100 / max));
				emIndex++;
			}
		}

		// The score series is added even with no entries.
		LineDataSet d = new LineDataSet(chartData, title);
		d.setLineWidth(lineWidth);
		d.setCircleRadius(circleRadius);
		d.setDrawCircleHole(true);
		d.setHighLightColor(Color.rgb(244, 117, 117));
		d.setColor(StressChartHelper.palette[4]);
		d.setCircleColor(StressChartHelper.palette[4]);
		d.setDrawValues(false);

		ArrayList<ILineDataSet> dataSets = new ArrayList<>();
		dataSets.add(d);

		LineData lineData = new LineData(dataSets);
		charts.add(new StressChartSeries(lineData,
				new ListLabelFormatter(scoreLabels), title, context));
		
		// stress cpu load total
		title = context.getString(R.string.stress_cpu_load);
		
		chartData = new ArrayList<Entry>();
		int sIndex = 0;
		for(TestStressInfo i : data) {
			// Walks data in order, matching kept totals one at a time. sIndex advances with each
			// matched kept total, and the walk stops after the last kept total.
			if (sIndex >= filerScores.size()) break;
			if (filerScores.get(sIndex) == i.getTotalScore()) {
				if (i.getCpuLoad() > 0) {
					// x is the kept-sample position, not a count of added entries, so a zero-load
					// sample leaves a gap and x stays aligned with typicLabels.
					chartData.add(new Entry(sIndex, i.getCpuLoad()));
				}
				sIndex++;
			}
		}
		
		// Unlike the score series, total load is charted only when some kept sample had positive
		// load.
		if (chartData.size() > 0) {
			d = new LineDataSet(chartData, title);
			d.setLineWidth(lineWidth);
			d.setCircleRadius(circleRadius);
			d.setDrawCircleHole(true);
			d.setHighLightColor(Color.rgb(244, 117, 117));
			d.setColor(StressChartHelper.palette[3]);
			d.setCircleColor(StressChartHelper.palette[3]);
			d.setDrawValues(false);

			dataSets = new ArrayList<ILineDataSet>();
			dataSets.add(d);

			LineData lData = new LineData(dataSets);
			charts.add(new StressChartSeries(lData,
					new ListLabelFormatter(typicLabels), title, context));
		}
		
		// cpu load
		title = context.getString(R.string.stress_cpu_core_load);
		if (data.size() > 0) {
			dataSets = new ArrayList<ILineDataSet>();
			// The first sample fixes the number of cores and so the number of data sets.
			List<Integer> cpuUsage = data.get(0).getCpuUsages();

			for (int i = 0; i < cpuUsage.size(); i++) {
				chartData = new ArrayList<Entry>();
				int tIndex = 0;
				for (TestStressInfo t : data) {
					if (tIndex >= filerScores.size()) break;
					if (filerScores.get(tIndex) == t.getTotalScore()) {
						// As with total load, zero usage leaves a gap at that kept-sample
						// position.
						if (t.getCpuUsages().get(i) > 0) {
							try {
								chartData.add(new Entry(tIndex, (t.getCpuUsages().get(i))));
							}
							catch (Exception e){
								chartData.add(new Entry(0, tIndex));
							}
						}
						tIndex++;
					}
				}

				// Cores with no positive usage get no data set; core 0 is named from resources and
				// the others by index.
				if (!chartData.isEmpty()) {
					if (i == 0) {
						d = new LineDataSet(chartData, context.getString(R.string.stress_cpu0_load));
					} else {
						d = new LineDataSet(chartData, "" + i);
					}

					d.setLineWidth(lineWidth);
					d.setCircleRadius(circleRadius);
					d.setDrawCircleHole(true);
					d.setHighLightColor(Color.rgb(244, 117, 117));
					d.setColor(StressChartHelper.palette[i]);
					d.setCircleColor(StressChartHelper.palette[i]);
					d.setDrawValues(false);

					dataSets.add(d);
				}
			}

			// The chart is added only if at least one core had usage.
			if (!dataSets.isEmpty()) {
				LineData lDataList = new LineData(dataSets);
				charts.add(new StressChartSeries(lDataList, new ListLabelFormatter(typicLabels), title, context));
			}
		}
		
		//cpu freq
			title = context.getString(R.string.stress_cpu_core_freq);
		
			if (data.size() > 0) {
			dataSets = new ArrayList<ILineDataSet>();
			List<Integer> cpuFreq = data.get(0).getCpuFrequencies();
			
			for (int i = 0; i < cpuFreq.size(); i++) {
				chartData = new ArrayList<Entry>();
				int tIndex = 0;
				for (TestStressInfo t : data) {
					if (tIndex >= filerScores.size()) break;
					if (filerScores.get(tIndex) == t.getTotalScore()) {
						try {
							// Every kept sample gets a point, zero included, and tIndex advances
							// inside the Entry. The value is integer-divided by 1000, so 1800000
							// becomes 1800.
							chartData.add(new Entry(tIndex++, (t.getCpuFrequencies().get(i) / 1000)));
						}
						catch (Exception e){
							chartData.add(new Entry(0, tIndex++));
						}

					}
				}
				
				// Unlike per-core load, a data set is added for every core even when it has no
				// points.
				if (i == 0) {
					d = new LineDataSet(chartData, context.getString(R.string.stress_cpu0_freq));
				}
				else {
					d = new LineDataSet(chartData, "" + i);
				}
				d.setLineWidth(lineWidth);
				d.setCircleRadius(circleRadius);
				d.setDrawCircleHole(true);
				d.setHighLightColor(Color.rgb(244, 117, 117));
				d.setColor(StressChartHelper.palette[i]);
				d.setCircleColor(StressChartHelper.palette[i]);
				d.setDrawValues(false);
				
				dataSets.add(d);
			}
			
			// The frequency chart is added whenever data is non-empty.
			LineData lDataList = new LineData(dataSets);
			charts.add(new StressChartSeries(lDataList,
					new ListLabelFormatter(typicLabels), title, context));
		}
		
		// bat level
		title = context.getString(R.string.stress_bat_level);
		
		chartData = new ArrayList<Entry>();
		int lIndex = 0, lsIndex = 0;
		for (TestStressInfo i : data) {
			if (lsIndex >= filerScores.size()) break;
			if (filerScores.get(lsIndex) == i.getTotalScore()) {
				if (i.getBatteryLevel() > 0) {
					// lIndex advances only for added points, so x counts positive-level samples
					// and indexes batteryLabels directly.
					chartData.add(new Entry(lIndex++, i.getBatteryLevel()));
				}
				lsIndex++;
			}
		}
		
		// The three battery series are added even when empty.
		d = new LineDataSet(chartData, title);
		d.setLineWidth(lineWidth);
		d.setCircleRadius(circleRadius);
		d.setDrawCircleHole(true);
		d.setValueFormatter(new DecimalValueFormatter());
		d.setHighLightColor(Color.rgb(244, 117, 117));
		d.setColor(StressChartHelper.palette[2]);
		d.setCircleColor(StressChartHelper.palette[2]);
		d.setDrawValues(false);
		
		dataSets = new ArrayList<ILineDataSet>();
		dataSets.add(d);
		
		LineData lData = new LineData(dataSets);
		charts.add(new StressChartSeries(lData,
				new ListLabelFormatter(batteryLabels), title, context));

		// bat temp
		title = context.getString(R.string.stress_bat_tempe);
		
		chartData = new ArrayList<Entry>();
		lIndex = 0;
		lsIndex = 0;
		for (TestStressInfo i : data) {
			if (lsIndex >= filerScores.size()) break;
			if (filerScores.get(lsIndex) == i.getTotalScore()) {
				// Temperature and voltage are filtered by battery level, not by their own value,
				// so they share x positions with the level series.
				if (i.getBatteryLevel() > 0) {
					// Divided by 10: 365 becomes 36.5.
					chartData.add(new Entry(lIndex++, i.getBatteryTemp() / 10f));
				}
				lsIndex++;
			}
		}
		
		d = new LineDataSet(chartData, title);
		d.setLineWidth(lineWidth);
		d.setCircleRadius(circleRadius);
		d.setDrawCircleHole(true);
		d.setValueFormatter(new DecimalValueFormatter());
		d.setHighLightColor(Color.rgb(244, 117, 117));
		d.setColor(StressChartHelper.palette[1]);
		d.setCircleColor(StressChartHelper.palette[1]);
		d.setDrawValues(false);
		
		dataSets = new ArrayList<ILineDataSet>();
		dataSets.add(d);
		
		lData = new LineData(dataSets);
		charts.add(new StressChartSeries(lData,
				new ListLabelFormatter(batteryLabels), title, context));
		
		// bat voltage
		title = context.getString(R.string.stress_bat_voltage);
		
		chartData = new ArrayList<Entry>();
		lIndex = 0;
		lsIndex = 0;
		for (TestStressInfo i : data) {
			if (lsIndex >= filerScores.size()) break;
			if (filerScores.get(lsIndex) == i.getTotalScore()) {
				if (i.getBatteryLevel() > 0) {
					// Divided by 100: 412 becomes 4.12.
					chartData.add(new Entry(lIndex++, i.getBatteryVoltage() / 100f));
				}
				lsIndex++;
			}
		}
		
		d = new LineDataSet(chartData, title);
		d.setLineWidth(lineWidth);
		d.setCircleRadius(circleRadius);
		d.setDrawCircleHole(true);
		d.setValueFormatter(new DecimalValueFormatter());
		d.setHighLightColor(Color.rgb(244, 117, 117));
		d.setColor(StressChartHelper.palette[0]);
		d.setCircleColor(StressChartHelper.palette[0]);
		d.setDrawValues(false);
		
		dataSets = new ArrayList<ILineDataSet>();
		dataSets.add(d);
		
		lData = new LineData(dataSets);
		charts.add(new StressChartSeries(lData,
				new ListLabelFormatter(batteryLabels), title, context));

		return charts;
	}
	
	/**
	 * Fixes x to 0 through 59 with 60 labels, matching makeXLabels. Passing null for either label
	 * array hides that axis's labels and changes the y range and padding.
	 */
	public static void configureAxes(LineChart lineChart,
									 String[] xLabels, String[] yLabels) {
		XAxis xAxis = lineChart.getXAxis();
		xAxis.setEnabled(true);
		xAxis.setDrawGridLines(false);
		xAxis.setAxisMinimum(0f);
		xAxis.setAxisMaximum(59f);
		xAxis.setLabelCount(60);
		xAxis.setAvoidFirstLastClipping(true);

		if (xLabels != null) {
			xAxis.setValueFormatter(new ArrayAxisValueFormatter(xLabels));
		} else {
			xAxis.setDrawLabels(false);
		}

		xAxis.setTextSize(9.33f);
		xAxis.setTextColor(ColorTemplate.rgb(StressChartHelper.textColorHex));
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setAxisLineColor(ColorTemplate.rgb(StressChartHelper.gridColorHex));
		xAxis.setAxisLineWidth(1f);

		YAxis yAxis = lineChart.getAxisLeft();
		yAxis.removeAllLimitLines();

		yAxis.setAxisMinimum(0f);

		// With labels, the y range runs to 105 with 5 top space, leaving room above 100; without
		// labels, it is exactly 0 to 100 with no padding.
		if (yLabels != null) {
			yAxis.setValueFormatter(new ArrayAxisValueFormatter(yLabels));
			yAxis.setAxisMaximum(105f);
		} else {
			yAxis.setDrawLabels(false);
			yAxis.setAxisMaximum(100f);
		}
		if (yLabels != null) {
			yAxis.setSpaceTop(5f);
		} else {
			yAxis.setSpaceTop(0f);
			yAxis.setSpaceBottom(0f);
			yAxis.setSpaceMax(0f);
		}

		yAxis.setLabelCount(10);
		yAxis.setTextSize(9.33f);
		yAxis.setTextColor(ColorTemplate.rgb(StressChartHelper.textColorHex));
		yAxis.setGridColor(ColorTemplate.rgb(StressChartHelper.gridColorHex));
		yAxis.setGridLineWidth(0.5f);
		yAxis.setAxisLineColor(ColorTemplate.rgb(StressChartHelper.gridColorHex));
		yAxis.setAxisLineWidth(1f);
		yAxis.setZeroLineColor(ColorTemplate.rgb(StressChartHelper.gridColorHex));

		Legend legend = lineChart.getLegend();
		legend.setEnabled(false);

		lineChart.setTouchEnabled(false);
		lineChart.getDescription().setEnabled(false);
		if (yLabels != null) {
			lineChart.setExtraBottomOffset(10f);
			lineChart.setExtraRightOffset(25f);
		} else {
			// Without y labels, fixed offsets replace the automatic ones: 4 left, 0 top, 4 right,
			// 45 bottom.
			lineChart.setViewPortOffsets(4f, 0f, 4f, 45f);	
		}

		YAxis yAxisRight = lineChart.getAxisRight();
		// Only the left axis is drawn.
		yAxisRight.setEnabled(false);

		lineChart.setBackgroundColor(ColorTemplate.rgb(StressChartHelper.backgroundColorHex));
		// Redraws with the new settings.
		lineChart.invalidate();
	}

	/**
	 * Null labels leave the current formatter in place; nothing redraws here, so the change shows
	 * at the next draw.
	 */
	public static void applyXLabels(LineChart lineChart, String[] labels) {
		XAxis xAxis = lineChart.getXAxis();

		if (labels != null) {
			xAxis.setValueFormatter(new ArrayAxisValueFormatter(labels));
		}

	}

	/**
	 * The chart must already hold LineData. Entries go into data set 0 with x equal to list
	 * position, so [50, 70] gives (0, 50) and (1, 70).
	 */
	public static void refreshChartData(LineChart lineChart, List<Integer> list,
										int color, boolean drawValue, IValueFormatter valueFormat) {
		LineData data = (LineData) lineChart.getData();

		ILineDataSet set = data.getDataSetByIndex(0);

		// A missing first data set is created empty in the given style.
		if (set == null) {
			set = createLineDataSet(null, color, drawValue, valueFormat);
			data.addDataSet(set);
		}
		try {
			// An empty list keeps the old points rather than clearing them.
			if (list.size() > 0 ) {
				set.clear();
			}

			for(int i = 0; i < list.size(); i++) {
				data.addEntry(new Entry(i, list.get(i)), 0);
			}

			data.notifyDataChanged();
			lineChart.notifyDataSetChanged();
			lineChart.invalidate();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
