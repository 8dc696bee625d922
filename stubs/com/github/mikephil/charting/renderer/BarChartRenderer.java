// Stand-in for MPAndroidChart (not served here): the members the chart components call, drawing on the Android Canvas.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws the bars of a bar chart and the highlighted bar.
 */
public class BarChartRenderer {
    public final BarDataProvider mChart;
    public final ChartAnimator mAnimator;
    public final ViewPortHandler mViewPortHandler;
    public BarBuffer[] mBarBuffers;
    public final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mBarBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF mBarRect = new RectF();

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
        mBarBorderPaint.setStyle(Paint.Style.STROKE);
    }

    public void initBuffers() {
        BarData data = mChart.getBarData();
        mBarBuffers = new BarBuffer[data == null ? 0 : data.getDataSets().size()];
        for (int i = 0; i < mBarBuffers.length; i++) {
            mBarBuffers[i] = new BarBuffer();
        }
    }

    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        if (data == null) {
            return;
        }
        if (mBarBuffers == null || mBarBuffers.length != data.getDataSets().size()) {
            initBuffers();
        }
        for (int i = 0; i < data.getDataSets().size(); i++) {
            // Every set is drawn; MPAndroidChart skips sets that are not visible.
            drawDataSet(c, data.getDataSets().get(i), i);
        }
    }

    public void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        BarBuffer buffer = mBarBuffers[index];
        buffer.setPhases(mAnimator.getPhaseX(), mAnimator.getPhaseY());
        buffer.setBarWidth(mChart.getBarData().getBarWidth());
        buffer.feed(dataSet);
        trans.pointValuesToPixel(buffer.buffer);
        // Only filled rectangles: unlike MPAndroidChart there are no shadows, borders or
        // gradients, and bars outside the content area are not skipped.
        for (int j = 0; j < buffer.size(); j += 4) {
            mRenderPaint.setColor(dataSet.getColor(j / 4));
            c.drawRect(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3], mRenderPaint);
        }
    }

    public void drawHighlighted(Canvas c, Highlight[] indices) {
        BarData barData = mChart.getBarData();
        for (Highlight high : indices) {
            // Sets with highlighting disabled are still highlighted here, which MPAndroidChart
            // skips.
            IBarDataSet set = barData.getDataSetByIndex(high.getDataSetIndex());
            if (set == null) {
                continue;
            }
            BarEntry e = set.getEntryForXValue(high.getX(), high.getY());
            if (!isInBoundsX(e, set)) {
                continue;
            }
            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setAlpha(set.getHighLightAlpha());
            prepareBarHighlight(e.getX(), e.getY(), 0f, barData.getBarWidth() / 2f, mChart.getTransformer(set.getAxisDependency()));
            setHighlightDrawPos(high, mBarRect);
            c.drawRect(mBarRect, mHighlightPaint);
        }
    }

    public boolean isInBoundsX(Entry e, IBarDataSet set) {
        // Compares the entry's x value with the animated entry count, where MPAndroidChart
        // compares its index in the set, so the two differ when x values are not 0, 1, 2 and so
        // on.
        return e != null && e.getX() < set.getEntryCount() * mAnimator.getPhaseX();
    }

    public void prepareBarHighlight(float x, float y1, float y2, float barWidthHalf, Transformer trans) {
        mBarRect.set(x - barWidthHalf, Math.max(y1, y2) * mAnimator.getPhaseY(), x + barWidthHalf, Math.min(y1, y2) * mAnimator.getPhaseY());
        trans.rectValueToPixel(mBarRect);
    }

    public void setHighlightDrawPos(Highlight high, RectF bar) {
        high.setDraw(bar.centerX(), bar.top);
    }
}
