/*
 * Chart marker that shows the highlighted point's x label and formatted y value, with the x and y
 * titles beside them, inside a card placed above the touched point. Callers fill the label and
 * value lists through their getters and set titles and text styling. The chart then calls
 * refreshContent for each highlight and getOffset to position the view. An entry's x value, cut to
 * an int, indexes both lists.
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ChartMarkerView extends MarkerView {

    public final CardView card;
    public final TextView xValueView;
    public final TextView xLabelView;
    public final TextView yValueView;
    public final TextView yLabelView;
    public final LinearLayout container;
    public String xTitle;
    public String yTitle;
    /**
     * The getter returns this list itself, not a copy, so callers fill it in place.
     */
    public final List<String> xLabels = new ArrayList<>();
    /**
     * Parallel to xLabels: refreshContent checks the index only against xLabels, so this list must
     * be at least as long as xLabels.
     */
    public final List<Object> yValues = new ArrayList<>();

    public ChartMarkerView(Context context, MaxUIContext maxUIContext) {
        super(context, R.layout.chart_markerview);
        new DecimalFormat("###,###,###,###,###,###.##");

        card = findViewById(R.id.cardView);
        xValueView = findViewById(R.id.marker_x_value);
        xLabelView = findViewById(R.id.marker_x_label);
        yValueView = findViewById(R.id.marker_y_value);
        yLabelView = findViewById(R.id.marker_y_label);
        container = findViewById(R.id.ll);
        String baseline = MaxUIDensityHelper.getBaseline();
        // Only the "xs" baseline gets the extra card and row padding, bold value text, a fixed x
        // value colour and the divider background; other baselines keep the layout's defaults.
        if("xs".equals(baseline)) {
            float p12Px = MaxUIDensityHelper.scale2px(maxUIContext.getDisplay(),24);
            float p8Px = MaxUIDensityHelper.scale2px(maxUIContext.getDisplay(),16);
            float p3Px = MaxUIDensityHelper.scale2px(maxUIContext.getDisplay(),6);
            card.setContentPadding((int) p12Px, (int) p8Px ,(int) p12Px, (int) p8Px);
            xValueView.setTextColor(Color.parseColor("#2A3139"));
            xValueView.setTypeface(Typeface.defaultFromStyle(1));
            yValueView.setTypeface(Typeface.defaultFromStyle(1));
            container.setPadding(0, (int)p3Px, 0, 0);
            card.setBackgroundResource(R.drawable.drawable_divider);
        }
    }

    @Override
    public MPPointF getOffset() {
        // Centres the view horizontally over the point and lifts it 30 px above it. For example, a
        // 200×80 view gets the offset (-100, -110); integer division means a 201 px view also
        // shifts by -100.
        float x = -(getWidth() / 2);
        float y = -getHeight() - 30;
        return new MPPointF(x, y);
    }

    public List<String> getXLabelList() {
        return this.xLabels;
    }

    public List<Object> getYValueList() {
        return this.yValues;
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight) {
        // this will be called every time the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        int entryIndex = (int) entry.getX();
        // An x past the end of the label list leaves the previous value texts showing, while the
        // titles are still set.
        if(entryIndex < xLabels.size()) {
            xValueView.setText(xLabels.get(entryIndex));
            Object value = yValues.get(entryIndex);
            String yValue = ValueConverter.toText(value);
            yValueView.setText(yValue);
        }
        xLabelView.setText(xTitle);
        yLabelView.setText(yTitle);
        super.refreshContent(entry, highlight);
    }

    /**
     * Sizes are raw pixels, not scaled units, and apply to all four texts.
     */
    public void setTextSize(float size) {
        xValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        xLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        yValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        yLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
    public void setXTitle(String xTitle) {
        this.xTitle = xTitle;
    }
    public void setYTitle(String yTitle) {
        this.yTitle = yTitle;
    }
    public void setYValueColor(int color) {
        yValueView.setTextColor(color);
    }
}
