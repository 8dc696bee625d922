// Stand-in for MPAndroidChart (not served here): the members the chart components call, drawing on the Android Canvas.
package com.github.mikephil.charting.highlight;

/**
 * A selected value: its x and y, its data set and where it was touched or drawn.
 */
public class Highlight {
    public final float x;
    public final float y;
    public final int dataSetIndex;
    public float xPx;
    public float yPx;

    public Highlight(float x, float y, int dataSetIndex, float xPx, float yPx) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
        this.xPx = xPx;
        this.yPx = yPx;
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public int getDataSetIndex() { return dataSetIndex; }
    /**
     * Always -1 here; MPAndroidChart returns the stack index given for a highlight on a stacked
     * bar.
     */
    public int getStackIndex() { return -1; }
    public float getXPx() { return xPx; }
    public float getYPx() { return yPx; }
    public void setDraw(float xPx, float yPx) {
        this.xPx = xPx;
        this.yPx = yPx;
    }
}
