/*
 * Applies a parsed height style to a divider. Plain values are scaled to pixels through the
 * divider's display, and percentages pass through unchanged. Auto and parse errors both fall back
 * to a default height that depends on orientation.
 */
package com.milelio.component;

import com.milelio.component.divider.MaxDivider;
import com.milelio.core.parser.MaxStyleParser;
import com.milelio.layout.MaxUIDensityHelper;

public class DividerHeightHandler implements MaxStyleParser.SyntaxSugarValueHandle {
    public final MaxDivider divider;

    public DividerHeightHandler(MaxDivider divider) {
        this.divider = divider;
    }

    @Override
    public void setValue(float value, int type, int dev) {
        divider.setHeightValue(MaxUIDensityHelper.scale2px(divider.getDisplay(), value));
    }

    @Override
    public void setPercentValue(float value, int type, int dev) {
        divider.setHeightPercent(value);
    }

    @Override
    public void onError() {
        setAuto();
    }

    @Override
    public void setAuto() {
        // Horizontal dividers take their stroke width scaled to pixels, or an unscaled 2 when no
        // stroke width is set; vertical dividers use cal4AdaptScreen(24, 14) scaled to pixels.
        if (divider.horizontal) {
            if (divider.strokeWidth != null) {
                // intValue drops any fraction before scaling, so a stroke width of 1.5 is scaled
                // as 1.
                divider.setHeightValue(MaxUIDensityHelper.scale2px(divider.getDisplay(), divider.strokeWidth.intValue()));
            } else {
                divider.setHeightValue(2.0F);
            }
        } else {
            divider.setHeightValue(MaxUIDensityHelper.scale2px(divider.getDisplay(), MaxUIDensityHelper.cal4AdaptScreen(24.0F, 14.0F)));
        }
    }

}
