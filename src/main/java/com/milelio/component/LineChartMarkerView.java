/*
 * Builds a chart marker from the chart_markerview layout and fills it each time MPAndroidChart
 * highlights a point. The constructor looks up the card, the three texts and the container once
 * and restyles them only on the "xs" density baseline. On each highlight, refreshContent writes
 * the texts and lets the superclass re-measure, and getOffset then places the marker over the
 * point. setYTitle should come before the first highlight, because refreshContent reads yTitle on
 * every call. The entries and colors lists are owned by the marker and only ever changed in place.
 */
package com.milelio.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.milelio.core.MaxUIContext;
import com.milelio.layout.MaxUIDensityHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart marker that shows the highlighted entry's data object as the x text and its y value beside
 * the y title.
 */
public class LineChartMarkerView extends MarkerView {

    /**
     * Created once and final; getEntryList hands out this same list, so a caller that adds to it
     * changes the marker's own list.
     */
    public final List<Entry> entries;

    public final List<Integer> colors;

    public final CardView cardView;

    public final TextView xValueText;

    public final TextView yValueText;

    public final TextView yLabelText;

    public final LinearLayout container;

    /**
     * Stays null until setYTitle is called; until then refreshContent shows "null:", because
     * string concatenation prints a null reference that way.
     */
    public String yTitle;

    public LineChartMarkerView(Context context, MaxUIContext maxUIContext) {
        // The superclass inflates chart_markerview, so every findViewById below depends on that
        // layout holding these ids; a missing id leaves its field null.
        super(context, R.layout.chart_markerview);

        entries = new ArrayList<Entry>();
        colors = new ArrayList<Integer>();

        cardView = findViewById(R.id.cardView);

        xValueText = findViewById(R.id.marker_x_value);
        yValueText = findViewById(R.id.marker_y_value);
        yLabelText = findViewById(R.id.marker_y_label);
        container = findViewById(R.id.ll);

        // The "xs" baseline gets scaled padding, an extra top gap, a fixed x text colour and bold
        // x and y text; other baselines keep the layout defaults.
        if ("xs".equals(MaxUIDensityHelper.getBaseline())) {
            // scale2px turns the design units into pixels for this display, and the int casts drop
            // any fraction, so 37.9 px becomes 37.
            float paddingX = MaxUIDensityHelper.scale2px(maxUIContext.getDisplay(), 24);
            float paddingY = MaxUIDensityHelper.scale2px(maxUIContext.getDisplay(), 16);
            cardView.setContentPadding((int) paddingX, (int) paddingY, (int) paddingX, (int) paddingY);

            float topGap = MaxUIDensityHelper.scale2px(maxUIContext.getDisplay(), 6);
            container.setPadding(0, (int) topGap, 0, 0);

            // Set in code, this colour overrides whatever the layout gives the x text, but only on
            // the "xs" baseline.
            xValueText.setTextColor(Color.parseColor("#2A3139"));
            xValueText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            yValueText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    /**
     * Size is taken in pixels, so callers must scale it themselves; all three texts get the same
     * size.
     */
    public void setTextSize(float textSize) {
        xValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        yLabelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        yValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public List<Entry> getEntryList() {
        return entries;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // getData() is used unchecked, so every entry fed to this marker must carry a non-null
        // data object.
        Object data = e.getData();
        xValueText.setText(data.toString());

        // Despite its name, yValueText receives the title with a colon, e.g. "Sales:", while the
        // number goes to yLabelText.
        yValueText.setText(yTitle + ":");

        float yValue = e.getY();

        // The cast truncates toward zero, so -2.5 becomes -2, and the difference of -0.5 still
        // marks the value as fractional.
        int yValueInt = (int) yValue;

        // Whole y values print without a decimal part: 12.0 shows as "12", 12.5 as "12.5".
        boolean isFloat = yValue - yValueInt != 0;

        yLabelText.setText(isFloat ? (yValue + "") : (yValueInt + ""));

        // The super call comes last so the marker is re-measured after the texts change.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centres the marker horizontally on the point and lifts it 30 px above it; a 200x80
        // marker gives an offset of (-100, -110).
        return new MPPointF(-(getWidth() / 2), -getHeight() - 30);
    }

    /**
     * Replaces the colour list with a copy of the given contents rather than keeping the caller's
     * list.
     */
    public void setColors(List<Integer> datas) {
        // Because the list is cleared first, a null argument, which makes addAll throw, still
        // leaves the list empty.
        colors.clear();
        colors.addAll(datas);
    }

    public void setYTitle(String yTitle) {
        this.yTitle = yTitle;
    }
}
