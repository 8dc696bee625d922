// Stand-in for MPAndroidChart (not served here): the members the chart components call, drawing on the Android Canvas.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** Entries of one series with their colors. */
public class DataSet<T extends Entry> {
    public final List<T> entries;
    public final String label;
    public final List<Integer> colors = new ArrayList<>();
    public boolean drawValues = true;
    public int highLightColor = Color.rgb(255, 187, 115);
    public int highLightAlpha = 120;
    public int valueTextColor = Color.BLACK;

    public DataSet(List<T> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
    }

    public void setDrawValues(boolean draw) { drawValues = draw; }
    public void setColor(int color) { colors.clear(); colors.add(color); }
    public void setColors(List<Integer> list) { colors.clear(); colors.addAll(list); }
    public List<Integer> getColors() { return colors; }
    public int getColor() { return colors.get(0); }
    public int getColor(int index) { return colors.get(index % colors.size()); }
    public void setHighLightColor(int color) { highLightColor = color; }
    public void setHighLightAlpha(int alpha) { highLightAlpha = alpha; }
    public int getHighLightColor() { return highLightColor; }
    public int getHighLightAlpha() { return highLightAlpha; }
    public void setValueTextColor(int color) { valueTextColor = color; }
    public int getEntryCount() { return entries.size(); }
    public T getEntryForIndex(int index) { return entries.get(index); }

    /** The entry whose x is nearest to x. */
    public T getEntryForXValue(float x, float closestToY) {
        // closestToY is ignored and the entries are scanned in order, the first of equally near
        // entries winning; MPAndroidChart binary-searches entries sorted by x and uses closestToY
        // to choose among entries sharing that x.
        T best = null;
        for (T e : entries) {
            if (best == null || Math.abs(e.getX() - x) < Math.abs(best.getX() - x)) {
                best = e;
            }
        }
        return best;
    }
}
