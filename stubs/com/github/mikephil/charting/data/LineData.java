// Stand-in for MPAndroidChart (not served here): the members the chart components call, drawing on the Android Canvas.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineData {
    public final List<LineDataSet> dataSets;

    public LineData(LineDataSet... sets) {
        // Only stores the sets; MPAndroidChart's constructor also computes their x and y bounds.
        dataSets = new ArrayList<>(Arrays.asList(sets));
    }
}
