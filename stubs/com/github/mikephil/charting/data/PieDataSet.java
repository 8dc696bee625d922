// Stand-in for MPAndroidChart (not served here): the members the chart components call, drawing on the Android Canvas.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    public enum ValuePosition { INSIDE_SLICE, OUTSIDE_SLICE }

    public float sliceSpace;
    public float selectionShift;
    public ValueFormatter valueFormatter;
    public ValuePosition xValuePosition = ValuePosition.INSIDE_SLICE;
    public ValuePosition yValuePosition = ValuePosition.INSIDE_SLICE;
    public float valueLinePart1OffsetPercentage;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    /**
     * Stored as given; MPAndroidChart clamps it to 0 to 20 dp and converts it to pixels.
     */
    public void setSliceSpace(float space) { sliceSpace = space; }
    /**
     * Stored as given, while MPAndroidChart converts the dp value to pixels.
     */
    public void setSelectionShift(float shift) { selectionShift = shift; }
    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }
    public void setXValuePosition(ValuePosition position) { xValuePosition = position; }
    public void setYValuePosition(ValuePosition position) { yValuePosition = position; }
    public void setValueLinePart1OffsetPercentage(float percent) { valueLinePart1OffsetPercentage = percent; }

    public float sum() {
        float sum = 0;
        for (PieEntry e : entries) {
            sum += e.getY();
        }
        return sum;
    }
}
