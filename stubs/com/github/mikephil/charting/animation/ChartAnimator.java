// Stand-in for MPAndroidChart (not served here): the members the chart components call, drawing on the Android Canvas.
package com.github.mikephil.charting.animation;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Grows the drawn values from 0 to full height (phase Y).
 */
public class ChartAnimator {
    public final View chart;
    public float phaseX = 1f;
    public float phaseY = 1f;

    /**
     * MPAndroidChart's ChartAnimator is built around an update listener, while this one takes the
     * chart view and invalidates it on each animation frame.
     */
    public ChartAnimator(View chart) {
        this.chart = chart;
    }

    public float getPhaseX() { return phaseX; }
    public float getPhaseY() { return phaseY; }

    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            chart.invalidate();
        });
        animator.start();
    }
}
