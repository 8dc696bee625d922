// Stand-in for MPAndroidChart (not served here): the members the chart components call, drawing on the Android Canvas.
package com.github.mikephil.charting.data;

public class Entry {
    public float x;
    public float y;
    public Object data;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Entry(float x, float y, Object data) {
        this(x, y);
        this.data = data;
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public void setY(float y) { this.y = y; }
    public Object getData() { return data; }
}
