// Stand-in for MPAndroidChart (not served here): the members the chart components call, drawing on the Android Canvas.
package com.github.mikephil.charting.formatter;

/** Text of an axis label or a value. */
public abstract class ValueFormatter {
    /**
     * Abstract here; MPAndroidChart's default returns String.valueOf(value).
     */
    public abstract String getFormattedValue(float value);
}
