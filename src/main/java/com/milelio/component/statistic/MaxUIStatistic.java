/*
 * Shows a small grey label above a large single-line number. updateText turns the BigDecimal value
 * into grouped text cut to decimalPlaces digits, and it needs valueText, which only onCreateView
 * creates.
 */
package com.milelio.component.statistic;

import android.view.View;

import com.facebook.yoga.YogaFlexDirection;
import com.milelio.component.StatisticPropsParser;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.ComponentLayout;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class MaxUIStatistic extends ComponentLayout {

    public MaxUIText labelText;
    public MaxUIText valueText;
    public BigDecimal value;
    public Integer decimalPlaces;

    public final void updateText() {
        // A null value blanks the number rather than showing zero.
        if (value == null) {
            valueText.setValue("");
            return;
        }
        // With decimalPlaces 2 the pattern becomes #,###.00, so 1234.567 shows as 1,234.56; with
        // null or anything below 1 it stays #,###, so 1234.9 shows as 1,234.
        StringBuilder pattern = new StringBuilder("#,###");
        if (decimalPlaces != null && decimalPlaces >= 1) {
            pattern.append(".");
            for (int i = 0; i < decimalPlaces; i++) {
                pattern.append("0");
            }
        }

        DecimalFormat f = new DecimalFormat(pattern.toString());
        // DOWN cuts toward zero instead of rounding, so -1.9 with no decimals shows as -1, not -2.
        f.setRoundingMode(RoundingMode.DOWN);

        String v = f.format(value.doubleValue());
        valueText.setValue(v);
    }

    @Override
    public View onCreateView() {
        FlexboxLayout flexbox = new FlexboxLayout(this.getAndroidContext(), this.getNode());
        getNode().setFlexDirection(YogaFlexDirection.COLUMN);
        getNode().setWidthAuto();

        labelText = new MaxUIText(this.getMaxUIContext());
        labelText.setTextColor("#76797f");
        labelText.setWidthAuto();
        labelText.setMarginBottom(8);
        labelText.setFontSize(Integer.valueOf(24));

        valueText = new MaxUIText(this.getMaxUIContext());
        valueText.setWidthAuto();
        valueText.setTextColor("#1b202a");
        valueText.setFontSize(Integer.valueOf(48));
        valueText.setMaxLines(1);

        flexbox.addViewNode(labelText.getViewNode());
        flexbox.addViewNode(valueText.getViewNode());

        return flexbox;
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return StatisticPropsParser.class;
    }

}
