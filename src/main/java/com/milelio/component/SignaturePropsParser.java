/*
 * Configures a MaxUISignature from script props. An onSave handler becomes the signature's result
 * callback, compressionRatio sets its output scale, and localeText sets its labels.
 */
package com.milelio.component;

import android.view.View;

import com.milelio.component.sign.MaxUISignature;
import com.milelio.core.Component;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.parser.MaxStyleParser;
import com.milelio.core.ui.MaxBasePropsParser;

public class SignaturePropsParser extends MaxBasePropsParser {
    @Override
    public void handlerEvent(Component<? extends View> component, String property, MaxFunction value) {
        super.handlerEvent(component, property, value);
        MaxUISignature signature = (MaxUISignature) component;
        // Replaces any earlier listener; the saved image reaches JS as its data URI.
        if ("onSave".equals(property)) {
            signature.listener = new MaxUISignature.SignatureCallback() {
                @Override
                public void onResult(ItemWrapper item) {
                    value.call(null, item.toString());
                }

                // Failures are dropped, so the script function runs only when a result arrives.
                @Override
                public void onFail() {
                }
            };
        }
    }

    @Override
    public void handlerProp(Component<? extends View> component, String property, Object value) {
        super.handlerProp(component, property, value);
        MaxUISignature signature = (MaxUISignature) component;
        if ("compressionRatio".equals(property)) {
            // Stays null unless a usable value is found, so input that cannot be read leaves the
            // current scale in place.
            Float ratio = null;
            if (value != null) {
                if (value instanceof String) {
                    MaxStyleParser.SyntaxSugarValue sugarValue = MaxStyleParser.parseSyntaxSugarValue((String) value);
                    // Percent values are rejected. Only plain values set the ratio.
                    if (sugarValue != null && !sugarValue.isPercentValue) {
                        ratio = sugarValue.value;
                    }
                } else if (value instanceof Number) {
                    ratio = ((Number) value).floatValue();
                }
            }
            // only positive ratios are accepted
            if (ratio != null && ratio > 0) {
                signature.scale = ratio;
            }
        } else if ("localeText".equals(property)) {
            // The raw value is passed straight through, and setLabels decides how to read it.
            signature.setLabels(value);
        }
    }

    /**
     * There are no signature-specific styles, so each style is handled only by the base parser.
     */
    @Override
    public void handlerStyle(Component<? extends View> component, String property, Object value) {
        super.handlerStyle(component, property, value);
        MaxUISignature signature = (MaxUISignature) component;
    }
}
