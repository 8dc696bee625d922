// Stand-in for MPAndroidChart (not served here): the members the chart components call, drawing on the Android Canvas.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {
    public final Paint seriesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
        seriesPaint.setStrokeWidth(4f);
    }

    @Override public float xPadding() { return 0f; }

    @Override
    public List<? extends Entry> allEntries() {
        List<Entry> all = new ArrayList<>();
        for (LineDataSet set : mData.dataSets) {
            all.addAll(set.entries);
        }
        return all;
    }

    /**
     * Only the connecting path is drawn, with no circles at the entries, and a selection shows as
     * a filled dot, whereas MPAndroidChart draws entry circles by default and marks a selection
     * with crosshair lines.
     */
    @Override
    public void drawData(Canvas canvas) {
        for (LineDataSet set : mData.dataSets) {
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = transformer.xPx(e.getX());
                float y = transformer.yPx(e.getY() * mAnimator.getPhaseY());
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            seriesPaint.setColor(set.getColor());
            seriesPaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, seriesPaint);
        }
        if (highlighted != null) {
            seriesPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(highlighted.getXPx(), highlighted.getYPx(), 8f, seriesPaint);
        }
    }

    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        computeRange();
        if (mData.dataSets.isEmpty()) {
            return null;
        }
        Entry e = mData.dataSets.get(0).getEntryForXValue(transformer.xValue(x), 0);
        return e == null ? null : new Highlight(e.getX(), e.getY(), 0, transformer.xPx(e.getX()), transformer.yPx(e.getY()));
    }

    @Override
    public Entry getEntryForHighlight(Highlight h) {
        return h.getDataSetIndex() < mData.dataSets.size() ? mData.dataSets.get(h.getDataSetIndex()).getEntryForXValue(h.getX(), h.getY()) : null;
    }
}
