// Stand-in for MPAndroidChart (not served here): the members the chart components call, drawing on the Android Canvas.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.model.GradientColor;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    /**
     * This always returns LEFT, while MPAndroidChart lets setAxisDependency pick the side.
     */
    @Override public YAxis.AxisDependency getAxisDependency() { return YAxis.AxisDependency.LEFT; }
    @Override public int getBarBorderColor() { return Color.BLACK; }
    @Override public float getBarBorderWidth() { return 0f; }
    @Override public int getBarShadowColor() { return Color.rgb(215, 215, 215); }
    @Override public GradientColor getGradientColor() { return null; }
    @Override public List<GradientColor> getGradientColors() { return null; }
    @Override public GradientColor getGradientColor(int index) { return null; }
    @Override public boolean isHighlightEnabled() { return true; }
}
