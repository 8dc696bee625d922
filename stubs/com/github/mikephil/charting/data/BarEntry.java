// Stand-in for MPAndroidChart (not served here): the members the chart components call, drawing on the Android Canvas.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Range;

/** A bar; bars here are never stacked. */
public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }

    public boolean isStacked() { return false; }
    public float getPositiveSum() { return Math.max(y, 0); }
    public float getNegativeSum() { return Math.min(y, 0); }
    public Range[] getRanges() { return new Range[]{new Range(0, y)}; }
}
