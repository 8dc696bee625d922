/*
 * Applies parsed borderWidth style values from MaxStyleParser to a MaxUIButtonNew, and keeps the
 * button's customBorder fields in step with the widths it sets. A single value (mode 1) sets all
 * four sides and the overall width. Mode 4 sets only the side that getYogaEdge maps the index to.
 * The auto case resets the width to zero and clears every per-side override. Percentages and parse
 * errors are only logged.
 */
package com.milelio.component;

import com.milelio.component.button.MaxUIButtonNew;
import com.milelio.core.parser.MaxStyleParser;

public class BorderWidthSugarCallback implements MaxStyleParser.SyntaxSugarValueHandle {

    public final MaxUIButtonNew button;

    public BorderWidthSugarCallback(MaxUIButtonNew button) {
        this.button = button;
    }

    @Override
    public void onError() {
        // The null value marks the log entry as a failed parse, with no usable value to report.
        MaxStyleParser.parseFieldErrorLog(button, "borderWidth", null);
    }

    @Override
    public void setAuto() {
        button.setBorderWidth(0f);
        // Nulling the four custom fields leaves no per-side width behind after the reset to zero.
        button.customBorderLeft = null;
        button.customBorderRight = null;
        button.customBorderTop = null;
        button.customBorderBottom = null;
    }

    @Override
    public void setPercentValue(float value, int mode, int index) {
        // Border width has no percentage form, so the value is logged as an error and nothing is
        // applied.
        MaxStyleParser.parseFieldErrorLog(button, "borderWidth", value);
    }

    @Override
    public void setValue(float value, int index, int mode) {
        // Any mode other than 1 or 4 is ignored, so the button keeps its current widths.
        if (mode == 1) {
            button.customBorderLeft = value;
            button.customBorderRight = value;
            button.customBorderTop = value;
            button.customBorderBottom = value;
            button.setBorderWidth(value);
        } else if (mode == 4) {
            // Edges other than these four leave the button unchanged.
            switch (MaxStyleParser.getYogaEdge(index)) {
                case TOP:
                    button.customBorderTop = value;
                    button.setBorderWidthTop(button.customBorderTop);
                    break;
                case BOTTOM:
                    button.customBorderBottom = value;
                    button.setBorderWidthBottom(button.customBorderBottom);
                    break;
                case LEFT:
                    button.customBorderLeft = value;
                    button.setBorderWidthLeft(button.customBorderLeft);
                    break;
                case RIGHT:
                    button.customBorderRight = value;
                    button.setBorderWidthRight(button.customBorderRight);
                    break;
            }
        }
    }
}
