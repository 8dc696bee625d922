/*
 * Rebuilds a line chart's data from the MaxUILineChart's entries and line colour each time it
 * runs, as a Runnable that can be queued for later.
 */
package com.milelio.component;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.milelio.component.chart.linechart.MaxUILineChart;

import java.util.ArrayList;

/**
 * Draws a line chart's loaded entries as one line in the chart's line color.
 */
public class LineChartRefresher implements Runnable {
    public final MaxUILineChart lineChart;

    public LineChartRefresher(MaxUILineChart lineChart) {
        this.lineChart = lineChart;
    }

    @Override
    public void run() {
        // The entries are copied into a new list, so changes to lineChart.entries after this point
        // are not drawn until the next run.
        LineDataSet dataSet = new LineDataSet(new ArrayList<Entry>(lineChart.entries), "");
        dataSet.setDrawValues(false);
        dataSet.setColor(lineChart.lineColor);
        // setData replaces any previous data, and invalidate then redraws the chart with it.
        lineChart.chart.setData(new LineData(dataSet));
        lineChart.chart.invalidate();
    }
}
