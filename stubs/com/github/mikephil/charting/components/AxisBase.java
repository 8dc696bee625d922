// Stand-in for MPAndroidChart (not served here): the members the chart components call, drawing on the Android Canvas.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** Colors, grid, label count and formatter of an axis. */
public class AxisBase {
    public boolean enabled = true;
    public boolean drawGridLines = true;
    public boolean granularityEnabled;
    /**
     * The default colors differ from MPAndroidChart, whose axis text is black and whose grid is
     * gray.
     */
    public int textColor = Color.DKGRAY;
    public float textSize = 24f;
    public int axisLineColor = Color.GRAY;
    public int gridColor = Color.LTGRAY;
    public float gridLineWidth = 1f;
    public DashPathEffect gridDashPathEffect;
    public int labelCount = 6;
    public Float axisMinimum;
    public ValueFormatter valueFormatter;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setDrawGridLines(boolean draw) { this.drawGridLines = draw; }
    /**
     * This flag is only stored, and labels are not snapped to a granularity.
     */
    public void setGranularityEnabled(boolean enabled) { this.granularityEnabled = enabled; }
    public void setTextColor(int color) { this.textColor = color; }
    public void setTextSize(float size) { this.textSize = size; }
    public void setAxisLineColor(int color) { this.axisLineColor = color; }
    public void setGridColor(int color) { this.gridColor = color; }
    public void setGridLineWidth(float width) { this.gridLineWidth = width; }
    public void setGridDashedLine(DashPathEffect effect) { this.gridDashPathEffect = effect; }
    public void setLabelCount(int count) { this.labelCount = count; }
    public void setAxisMinimum(float min) { this.axisMinimum = min; }
    public void setValueFormatter(ValueFormatter formatter) { this.valueFormatter = formatter; }
}
