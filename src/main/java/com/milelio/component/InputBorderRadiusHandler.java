/*
 * Applies parsed inputBorderRadius values to the input's border box. A parse error is thrown back
 * into the JS context with the raw value, while percentage and auto values change nothing.
 */
package com.milelio.component;

import com.milelio.component.input.MaxUIInputText;
import com.milelio.core.parser.MaxStyleParser;

public class InputBorderRadiusHandler implements MaxStyleParser.SyntaxSugarValueHandle {
    public final MaxUIInputText text;
    public final Object value;

    public InputBorderRadiusHandler(MaxUIInputText text, Object value) {
        this.text = text;
        this.value = value;
    }

    @Override
    public void onError() {
        text.getJSContext().throwJSException("inputBorderRadius format error = " + value);
    }

    @Override
    public void setValue(float value, int index, int count) {
        // With count 1 the value goes to every corner. With count 4, index picks the corner
        // clockwise from top-left, so index 2 of 4 sets bottom right. Any other count changes
        // nothing.
        if (count == 1) {
            text.borderBox.setBorderRadiusAll(value);
        } else if (count == 4) {
            switch (index) {
                case 0:
                    text.borderBox.setBorderRadiusTopLeft(value);
                    break;
                case 1:
                    text.borderBox.setBorderRadiusTopRight(value);
                    break;
                case 2:
                    text.borderBox.setBorderRadiusBottomRight(value);
                    break;
                case 3:
                    text.borderBox.setBorderRadiusBottomLeft(value);
                    break;
            }
        }
    }

    @Override
    public void setPercentValue(float value, int index, int count) {
    }

    @Override
    public void setAuto() {
    }
}
