// Stand-in for MPAndroidChart (not served here): the members the chart components call, drawing on the Android Canvas.
package com.github.mikephil.charting.data;

public class PieData {
    public final PieDataSet dataSet;
    public boolean drawValues = true;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    /**
     * Only sets this flag; MPAndroidChart passes the setting on to each of its data sets.
     */
    public void setDrawValues(boolean draw) { drawValues = draw; }
}
