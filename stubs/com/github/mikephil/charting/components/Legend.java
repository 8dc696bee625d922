// Stand-in for MPAndroidChart (not served here): the members the chart components call, drawing on the Android Canvas.
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendOrientation { HORIZONTAL, VERTICAL }
    public enum LegendDirection { LEFT_TO_RIGHT, RIGHT_TO_LEFT }

    /**
     * The legend settings are only stored, and no legend is drawn, unlike in MPAndroidChart.
     */
    public boolean enabled = true;
    public LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    public LegendDirection direction = LegendDirection.LEFT_TO_RIGHT;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setOrientation(LegendOrientation orientation) { this.orientation = orientation; }
    public void setDirection(LegendDirection direction) { this.direction = direction; }
}
