// Stand-in for MPAndroidChart (not served here): the members the chart components call, drawing on the Android Canvas.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * Maps chart values (x index, y value) to pixels of the content area.
 */
public class Transformer {
    public final ViewPortHandler viewPort;
    public float xMin;
    public float xMax;
    public float yMin;
    public float yMax;

    public Transformer(ViewPortHandler viewPort) {
        this.viewPort = viewPort;
    }

    public void set(float xMin, float xMax, float yMin, float yMax) {
        this.xMin = xMin;
        this.xMax = xMax;
        this.yMin = yMin;
        this.yMax = yMax == yMin ? yMin + 1 : yMax;
    }

    public float xPx(float x) {
        float span = Math.max(1e-6f, xMax - xMin);
        // Zoom only stretches x from the content's left edge and panning has no effect;
        // MPAndroidChart maps points through its value, offset and touch matrices.
        return viewPort.contentLeft() + (x - xMin) / span * (viewPort.contentRight() - viewPort.contentLeft()) * viewPort.scaleX;
    }

    public float yPx(float y) {
        return viewPort.contentBottom() - (y - yMin) / (yMax - yMin) * (viewPort.contentBottom() - viewPort.contentTop());
    }

    public float xValue(float px) {
        float span = Math.max(1e-6f, xMax - xMin);
        return xMin + (px - viewPort.contentLeft()) / ((viewPort.contentRight() - viewPort.contentLeft()) * viewPort.scaleX) * span;
    }

    public void rectValueToPixel(RectF r) {
        r.left = xPx(r.left);
        r.right = xPx(r.right);
        r.top = yPx(r.top);
        r.bottom = yPx(r.bottom);
    }

    /** Pairs of (x, y) values in place. */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = xPx(pts[i]);
            pts[i + 1] = yPx(pts[i + 1]);
        }
    }
}
