// Stand-in for MPAndroidChart (not served here): the members the chart components call, drawing on the Android Canvas.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    public final String label;

    public PieEntry(float value, String label, Object data) {
        super(0, value, data);
        this.label = label;
    }

    public String getLabel() { return label; }
    public float getValue() { return getY(); }
}
