// Stand-in for MPAndroidChart (not served here): the members the chart components call, drawing on the Android Canvas.
package com.github.mikephil.charting.formatter;

import java.util.List;

/** The x label at each index. */
public class IndexAxisValueFormatter extends ValueFormatter {
    public final List<String> values;

    public IndexAxisValueFormatter(List<String> values) {
        this.values = values;
    }

    @Override
    public String getFormattedValue(float value) {
        // Rounds, so 1.6 gives the label at index 2; MPAndroidChart gives an empty label for
        // values that are not whole.
        int index = Math.round(value);
        return index >= 0 && index < values.size() ? values.get(index) : "";
    }
}
