// Stand-in for MPAndroidChart (not served here): the members the chart components call, drawing on the Android Canvas.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Slices clockwise from the top, in proportion to their values; a donut when the hole is on.
 */
public class PieChart extends Chart<PieData> {
    public final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public boolean drawHole = true;
    public float holeRadiusPercent = 50f;
    public int holeColor = Color.WHITE;
    /**
     * Percent values, entry labels and rotation are only stored, so no text is drawn and the pie
     * never turns, whereas MPAndroidChart draws labels and lets a drag rotate the pie.
     */
    public boolean usePercentValues;
    public boolean drawEntryLabels = true;
    public boolean rotationEnabled = true;

    public PieChart(Context context) {
        super(context);
    }

    public void setRotationEnabled(boolean enabled) { rotationEnabled = enabled; }
    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; }
    public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; }
    public void setDrawEntryLabels(boolean enabled) { drawEntryLabels = enabled; }
    public void setHoleRadius(float percent) { holeRadiusPercent = percent; }
    public void setHoleColor(int color) { holeColor = color; }

    public final RectF circle() {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        return new RectF(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
    }

    @Override
    public void drawChart(Canvas canvas) {
        PieDataSet set = mData.dataSet;
        float sum = set.sum();
        if (sum <= 0) {
            return;
        }
        RectF circle = circle();
        float start = -90f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = set.getEntryForIndex(i).getY() / sum * 360f * mAnimator.getPhaseY();
            slicePaint.setColor(set.getColor(i));
            // A selection dims the other slices here, while MPAndroidChart draws the selected
            // slice pushed outward.
            slicePaint.setAlpha(highlighted != null && (int) highlighted.getX() != i ? 160 : 255);
            canvas.drawArc(circle, start, sweep, true, slicePaint);
            start += sweep;
        }
        if (drawHole) {
            slicePaint.setColor(holeColor);
            slicePaint.setAlpha(Color.alpha(holeColor));
            canvas.drawCircle(circle.centerX(), circle.centerY(), circle.width() / 2f * holeRadiusPercent / 100f, slicePaint);
        }
    }

    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        RectF circle = circle();
        float dx = x - circle.centerX();
        float dy = y - circle.centerY();
        double distance = Math.hypot(dx, dy);
        if (distance > circle.width() / 2f || (drawHole && distance < circle.width() / 2f * holeRadiusPercent / 100f)) {
            return null;
        }
        // clockwise angle from the top
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 450) % 360;
        PieDataSet set = mData.dataSet;
        float sum = set.sum();
        float end = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            end += set.getEntryForIndex(i).getY() / sum * 360f;
            if (angle <= end) {
                return new Highlight(i, set.getEntryForIndex(i).getY(), 0, x, y);
            }
        }
        return null;
    }

    @Override
    public Entry getEntryForHighlight(Highlight h) {
        int index = (int) h.getX();
        PieDataSet set = mData.dataSet;
        return index >= 0 && index < set.getEntryCount() ? set.getEntryForIndex(index) : null;
    }
}
