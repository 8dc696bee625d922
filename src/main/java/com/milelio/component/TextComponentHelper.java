/*
 * Wraps a MaxUIText with a screen-adapted margin and font size and a default text color, and lets
 * other components set its text, color and a few text props. setTextValue converts its input
 * through ValueConverter and hides the view when the result is empty. Color changes go through
 * applyTextColor, which substitutes a fixed color while disabled is true.
 */
package com.milelio.component;

import com.blankj.utilcode.util.StringUtils;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.MaxUIContext;
import com.milelio.layout.MaxUIDensityHelper;

/**
 * 封装 MaxUIText 的用法，供其他组件使用
 */
public class TextComponentHelper {
    public final MaxUIText textView;
    public Object pendingValue;
    /**
     * Holds the last converted string, including an empty one, not the raw input.
     */
    public Object displayedValue;
    /**
     * Changing this flag alone changes nothing on screen; applyTextColor must be called
     * afterwards.
     */
    public boolean disabled;
    public String textColor;


    public TextComponentHelper(MaxUIContext context) {
        disabled = false;
        textColor = "#1B202A";

        textView = new MaxUIText(context);
        // cal4AdaptScreen scales both the margin and the font size with the screen.
        textView.setMarginLeft(MaxUIDensityHelper.cal4AdaptScreen(16.0F));
        textView.setFontSize(Float.valueOf(MaxUIDensityHelper.cal4AdaptScreen(24.0F)));
        textView.setTextColor(textColor);
    }

    public void setTextValue(Object value) {
        String textValue = ValueConverter.toText(value);
        displayedValue = textValue;
        // Empty or null text sets the view to gone so it takes no layout space. The old text stays
        // in the view until non-empty text arrives.
        if (StringUtils.isEmpty(textValue)) {
            textView.setVisibility("gone");
        } else {
            textView.setVisibility("visible");
            textView.setValue(textValue);
        }
    }

    public void setColorValue(Object originValue) {
        if (originValue instanceof String) {
            String text = (String) originValue;
            // Setting the same color again skips the re-apply. Non-String values are ignored and
            // the previous color is kept.
            if (!text.equals(textColor)) {
                textColor = text;
                applyTextColor();
            }
        }
    }

    public void applyTextColor() {
        if (disabled) {
            textView.setTextColor("#D1D2D4");
        } else {
            textView.setTextColor(textColor);
        }
    }

    /**
     * Unknown names are ignored; every value other than color goes to MaxUIText unconverted.
     */
    public void applyProp(String name, Object originValue) {
        if ("color".equals(name)) {
            setColorValue(originValue);
        } else if ("fontSize".equals(name)) {
            textView.setFontSize(originValue);
        } else if ("fontWeight".equals(name)) {
            textView.setFontWeight(originValue);
        } else if ("textOverflow".equals(name)) {
            textView.setEllipsize(originValue);
        } else if ("maxRows".equals(name)) {
            textView.setMaxLines(originValue);
        }
    }
}
