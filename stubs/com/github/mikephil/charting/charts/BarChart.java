// Stand-in for MPAndroidChart (not served here): the members the chart components call, drawing on the Android Canvas.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;

import java.util.ArrayList;
import java.util.List;

public class BarChart extends BarLineChartBase<BarData> implements BarDataProvider {
    public BarChartRenderer renderer = new BarChartRenderer(this, mAnimator, mViewPortHandler);

    public BarChart(Context context) {
        super(context);
    }

    public void setRenderer(BarChartRenderer renderer) { this.renderer = renderer; }

    @Override public BarData getBarData() { return mData; }
    /**
     * This and isInverted always return false, while in MPAndroidChart setDrawBarShadow and the
     * axis's inverted setting decide them.
     */
    @Override public boolean isDrawBarShadowEnabled() { return false; }
    @Override public boolean isInverted(YAxis.AxisDependency axis) { return false; }
    @Override public boolean isHighlightFullBarEnabled() { return false; }
    @Override public float xPadding() { return 0.5f; }

    @Override
    public List<? extends Entry> allEntries() {
        List<Entry> all = new ArrayList<>();
        for (IBarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                all.add(set.getEntryForIndex(i));
            }
        }
        return all;
    }

    @Override
    public void setData(BarData data) {
        super.setData(data);
        renderer.initBuffers();
    }

    @Override
    public void drawData(Canvas canvas) {
        renderer.drawData(canvas);
        if (highlighted != null) {
            renderer.drawHighlighted(canvas, new Highlight[]{highlighted});
        }
    }

    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        computeRange();
        IBarDataSet set = mData.getDataSetByIndex(0);
        if (set == null) {
            return null;
        }
        BarEntry e = set.getEntryForXValue(transformer.xValue(x), 0);
        return e == null ? null : new Highlight(e.getX(), e.getY(), 0, transformer.xPx(e.getX()), transformer.yPx(e.getY()));
    }

    @Override
    public Entry getEntryForHighlight(Highlight h) {
        IBarDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
        return set == null ? null : set.getEntryForXValue(h.getX(), h.getY());
    }
}
