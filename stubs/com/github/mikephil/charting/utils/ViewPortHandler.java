// Stand-in for MPAndroidChart (not served here): the members the chart components call, drawing on the Android Canvas.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

/**
 * The content area of a chart (its size less the axis margins) and its horizontal zoom.
 */
public class ViewPortHandler {
    public final RectF content = new RectF();
    public float scaleX = 1f;

    public float contentLeft() { return content.left; }
    public float contentRight() { return content.right; }
    public float contentTop() { return content.top; }
    public float contentBottom() { return content.bottom; }

    public boolean isInBoundsLeft(float x) { return x >= content.left - 1f; }
    public boolean isInBoundsRight(float x) { return x <= content.right + 1f; }

    /** Takes the horizontal scale of the matrix (bars get wider) and redraws the chart. */
    public Matrix refresh(Matrix matrix, View chart, boolean invalidate) {
        float[] values = new float[9];
        matrix.getValues(values);
        float sx = values[Matrix.MSCALE_X];
        // Only the x scale is kept; translation and y scale in the matrix have no effect here.
        scaleX = sx > 1f ? sx : 1f;
        // Invalidates even when invalidate is false, unlike MPAndroidChart.
        chart.invalidate();
        return matrix;
    }
}
