// Stand-in for MPAndroidChart (not served here): the members the chart components call, drawing on the Android Canvas.
package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Bar rectangles in values, four floats each (left, top, right, bottom), ready for
 * Transformer.pointValuesToPixel.
 */
public class BarBuffer {
    public float[] buffer = new float[0];
    public float phaseX = 1f;
    public float phaseY = 1f;
    public float barWidth = 0.85f;
    public boolean inverted;
    public int dataSetIndex;
    public int size;

    public void setPhases(float phaseX, float phaseY) { this.phaseX = phaseX; this.phaseY = phaseY; }
    public void setDataSet(int index) { dataSetIndex = index; }
    public void setInverted(boolean inverted) { this.inverted = inverted; }
    public void setBarWidth(float width) { barWidth = width; }
    public int size() { return size; }

    /**
     * Each entry always gives one rectangle and the array is allocated anew on every call, whereas
     * MPAndroidChart's buffer is sized up front and adds one rectangle per value of a stacked
     * entry.
     */
    public void feed(IBarDataSet data) {
        int count = (int) Math.ceil(data.getEntryCount() * phaseX);
        buffer = new float[count * 4];
        size = 0;
        for (int i = 0; i < count; i++) {
            BarEntry e = data.getEntryForIndex(i);
            float y = e.getY() * phaseY;
            float top = inverted ? Math.min(y, 0) : Math.max(y, 0);
            float bottom = inverted ? Math.max(y, 0) : Math.min(y, 0);
            buffer[size++] = e.getX() - barWidth / 2f;
            buffer[size++] = top;
            buffer[size++] = e.getX() + barWidth / 2f;
            buffer[size++] = bottom;
        }
    }
}
