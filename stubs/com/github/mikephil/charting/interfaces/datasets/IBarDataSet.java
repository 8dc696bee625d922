// Stand-in for MPAndroidChart (not served here): the members the chart components call, drawing on the Android Canvas.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.model.GradientColor;

import java.util.List;

/**
 * Unlike MPAndroidChart's IBarDataSet, this stub extends no data-set interface and declares no
 * stacking members such as getStackSize.
 */
public interface IBarDataSet {
    YAxis.AxisDependency getAxisDependency();
    int getBarBorderColor();
    float getBarBorderWidth();
    int getBarShadowColor();
    int getEntryCount();
    BarEntry getEntryForIndex(int index);
    BarEntry getEntryForXValue(float x, float closestToY);
    List<Integer> getColors();
    int getColor();
    int getColor(int index);
    GradientColor getGradientColor();
    List<GradientColor> getGradientColors();
    GradientColor getGradientColor(int index);
    boolean isHighlightEnabled();
    int getHighLightColor();
    int getHighLightAlpha();
}
