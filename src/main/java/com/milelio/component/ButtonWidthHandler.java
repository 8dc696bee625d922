/*
 * Routes a parsed width style value onto a button: plain numbers go to setWidth, percentages to
 * setWidthPercent, and auto clears the stored widthValue before switching to auto sizing.
 */
package com.milelio.component;

import com.milelio.component.button.MaxUIButtonNew;
import com.milelio.core.parser.MaxStyleParser;

public class ButtonWidthHandler implements MaxStyleParser.SyntaxSugarValueHandle {
    public final MaxUIButtonNew button;
    public final Object value;

    public ButtonWidthHandler(MaxUIButtonNew button, Object value) {
        this.button = button;
        this.value = value;
    }

    @Override
    public void setValue(float value, int type, int dev) {
        button.setWidth(value);
    }

    @Override
    public void setPercentValue(float value, int type, int dev) {
        button.setWidthPercent(value);
    }

    @Override
    public void onError() {
        // A parse failure logs the raw style input that was given to the constructor, under the
        // "width" field.
        MaxStyleParser.parseFieldErrorLog(button, "width", value);
    }

    @Override
    public void setAuto() {
        button.widthValue = null;
        button.setWidthAuto();
    }
}
