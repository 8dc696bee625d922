// Stand-in for MPAndroidChart (not served here): the members the chart components call, drawing on the Android Canvas.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BarData {
    public final List<IBarDataSet> dataSets;
    public float barWidth = 0.85f;

    public BarData(IBarDataSet... sets) {
        dataSets = new ArrayList<>(Arrays.asList(sets));
    }

    public List<IBarDataSet> getDataSets() { return dataSets; }
    public IBarDataSet getDataSetByIndex(int index) { return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null; }
    public float getBarWidth() { return barWidth; }
}
