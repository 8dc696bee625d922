/*
 * Applies a parsed width style to a divider, passing plain values and percentages straight
 * through; auto and parse errors both pick a width by orientation.
 */
package com.milelio.component;

import com.milelio.component.divider.MaxDivider;
import com.milelio.core.parser.MaxStyleParser;

public class DividerWidthHandler implements MaxStyleParser.SyntaxSugarValueHandle {
    public final MaxDivider divider;

    public DividerWidthHandler(MaxDivider divider) {
        this.divider = divider;
    }

    @Override
    public void setValue(float value, int type, int dev) {
        divider.setWidth(value);
    }

    @Override
    public void setPercentValue(float value, int type, int dev) {
        divider.setWidthPercent(value);
    }

    @Override
    public void onError() {
        setAuto();
    }

    @Override
    public void setAuto() {
        // Horizontal dividers span 100 percent. Vertical dividers take their stroke width cut to
        // an int, or 1 when none is set. The value goes to setWidth without the scale2px call the
        // height handler makes.
        if (divider.horizontal) {
            divider.setWidthPercent(100f);
        } else {
            if (divider.strokeWidth != null) {
                divider.setWidth(divider.strokeWidth.intValue());
            } else {
                divider.setWidth(1.0F);
            }
        }
    }

}
