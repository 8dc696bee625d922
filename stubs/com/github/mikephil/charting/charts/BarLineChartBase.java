// Stand-in for MPAndroidChart (not served here): the members the chart components call, drawing on the Android Canvas.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Transformer;

import java.text.DecimalFormat;
import java.util.List;

/**
 * A chart with an x axis of indexes and a left value axis: grid, labels and the content area.
 */
public abstract class BarLineChartBase<D> extends Chart<D> {
    public final XAxis xAxis = new XAxis();
    public final YAxis axisLeft = new YAxis();
    /**
     * The right axis is never drawn and never used for the range here, whereas MPAndroidChart
     * draws it unless it is disabled.
     */
    public final YAxis axisRight = new YAxis();
    public final Transformer transformer = new Transformer(mViewPortHandler);
    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final DecimalFormat labelFormat = new DecimalFormat("###,###,###.##");

    public BarLineChartBase(Context context) {
        super(context);
    }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    /**
     * The axis argument is ignored and both sides share one transformer, unlike MPAndroidChart,
     * which keeps a separate transformer for each axis.
     */
    public Transformer getTransformer(YAxis.AxisDependency axis) { return transformer; }

    /** The entries of all series, for the value range. */
    public abstract List<? extends Entry> allEntries();

    /** Half a slot of room at both ends of the x axis (bars need it). */
    public abstract float xPadding();

    public final void computeRange() {
        float xMin = 0, xMax = 0, yMin = 0, yMax = 0;
        boolean first = true;
        for (Entry e : allEntries()) {
            if (first) {
                xMin = xMax = e.getX();
                yMin = yMax = e.getY();
                first = false;
            }
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
            yMin = Math.min(yMin, e.getY());
            yMax = Math.max(yMax, e.getY());
        }
        if (axisLeft.axisMinimum != null) {
            yMin = Math.min(axisLeft.axisMinimum, yMin);
        }
        float yRange = Math.max(1e-3f, yMax - yMin);
        transformer.set(xMin - xPadding(), xMax + xPadding(), yMin, yMax + yRange * 0.1f);
        float labelWidth = axisLeft.textSize * 3;
        mViewPortHandler.content.set(axisLeft.enabled ? labelWidth : 0, axisLeft.textSize,
                getWidth() - axisLeft.textSize, getHeight() - xAxis.textSize * 2);
    }

    @Override
    public void drawChart(Canvas canvas) {
        computeRange();
        int count = Math.max(2, axisLeft.labelCount);
        for (int i = 0; i < count; i++) {
            float value = transformer.yMin + (transformer.yMax - transformer.yMin) * i / (count - 1);
            float y = transformer.yPx(value);
            if (axisLeft.drawGridLines) {
                linePaint.setColor(axisLeft.gridColor);
                linePaint.setStrokeWidth(axisLeft.gridLineWidth);
                linePaint.setPathEffect(axisLeft.gridDashPathEffect);
                canvas.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, linePaint);
            }
            if (axisLeft.enabled) {
                textPaint.setColor(axisLeft.textColor);
                textPaint.setTextSize(axisLeft.textSize);
                canvas.drawText(labelFormat.format(value), 0, y, textPaint);
            }
        }
        linePaint.setPathEffect(null);
        linePaint.setColor(xAxis.axisLineColor);
        canvas.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(), mViewPortHandler.contentRight(), mViewPortHandler.contentBottom(), linePaint);
        textPaint.setColor(xAxis.textColor);
        textPaint.setTextSize(xAxis.textSize);
        for (Entry e : allEntries()) {
            String label = xAxis.valueFormatter != null ? xAxis.valueFormatter.getFormattedValue(e.getX()) : labelFormat.format(e.getX());
            float x = transformer.xPx(e.getX()) - textPaint.measureText(label) / 2f;
            // The labels always go under the content, whatever xAxis.position says, while
            // MPAndroidChart places them by that position, at the top by default.
            canvas.drawText(label, x, mViewPortHandler.contentBottom() + xAxis.textSize * 1.5f, textPaint);
        }
        drawData(canvas);
    }

    public abstract void drawData(Canvas canvas);
}
