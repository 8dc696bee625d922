// Stand-in for MPAndroidChart (not served here): the members the chart components call, drawing on the Android Canvas.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    /**
     * This enum lacks MPAndroidChart's BOTH_SIDED and inside positions.
     */
    public enum XAxisPosition { TOP, BOTTOM }

    public XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) { this.position = position; }
}
