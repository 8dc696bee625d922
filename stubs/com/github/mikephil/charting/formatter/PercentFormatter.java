// Stand-in for MPAndroidChart (not served here): the members the chart components call, drawing on the Android Canvas.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.PieChart;

import java.text.DecimalFormat;

/** A slice's share as "12.5 %". */
public class PercentFormatter extends ValueFormatter {
    /**
     * Never read here; MPAndroidChart's slice labels check this chart's percent mode.
     */
    public final PieChart chart;
    public final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    public PercentFormatter(PieChart chart) {
        this.chart = chart;
    }

    @Override
    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
