/*
 * Applies prop and style keys from a props map to a MaxUIButtonNew. parseProps handles "type"
 * first and then passes every other entry to handlerProp, which runs the base parser's handling
 * before the button-specific keys. Several keys store a value in a field on the button and then
 * call applyVariantStyle with the current disabled, loading and type state, so the new value is
 * part of the restyle. Font size, color and weight are applied through handlerStyle after the base
 * style handling. Each override casts the component to MaxUIButtonNew, so this parser only works
 * with that component.
 */
package com.milelio.component;

import android.view.View;

import com.milelio.component.button.MaxUIButtonNew;
import com.milelio.core.Component;
import com.milelio.core.parser.MaxStyleParser;
import com.milelio.core.ui.MaxBaseProps;
import com.milelio.core.ui.MaxBasePropsParser;

import java.util.Map;

public class ButtonPropsParser extends MaxBasePropsParser {

    @Override
    public void setBackgroundColor(Component<? extends View> component, String key, Object val) {
        MaxUIButtonNew button = (MaxUIButtonNew) component;
        // Non-string values are ignored, which leaves any earlier background override in place.
        if (val instanceof String) {
            // The field is set before applyVariantStyle so the restyle can read it.
            button.backgroundOverride = (String) val;
            button.applyVariantStyle(button.disabled, button.iconEnabled, button.type);
        }
    }

    @Override
    public void setBorderWidth(Component<? extends View> component, String key, Object val) {
        // A null width leaves the current border unchanged; other values go through
        // MaxStyleParser's shorthand handling, which reports results to BorderWidthSugarCallback.
        if (val == null) {
            return;
        }

        MaxUIButtonNew button = (MaxUIButtonNew) component;
        MaxStyleParser.setSyntaxSugarValue(val, new BorderWidthSugarCallback(button));
    }

    @Override
    public void setBorderColor(Component<? extends View> component, String key, Object val) {
        MaxUIButtonNew button = (MaxUIButtonNew) component;
        if (val instanceof String) {
            // The value is kept in borderOverride and is also applied right away.
            button.borderOverride = (String) val;
            button.setBorderColor(button.borderOverride);
        }
    }

    @Override
    public void setBorderStyle(Component<? extends View> component, String key, Object val) {
        MaxUIButtonNew button = (MaxUIButtonNew) component;
        if (val instanceof String) {
            button.borderStyle = (String) val;
            button.setBorderStyle(button.borderStyle);
        }
    }

    @Override
    public void parseProps(Component<? extends View> component, Map<String, Object> props) {
        // "type" is applied before all other props
        Object type = props.get("type");
        // Handling type first sets the variant style before any other prop is applied, whatever
        // order the map iterates in.
        if (type != null) {
            handlerProp(component, "type", type);
        }

        for (Map.Entry<String, Object> entry : props.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Type was already handled above; handling it again would run applyVariantStyle a
            // second time.
            if ("type".equals(key)) {
                continue;
            }
            handlerProp(component, key, value);
        }
    }

    @Override
    public void handlerProp(Component<? extends View> component, String key, Object val) {
        // The base parser handles the shared keys first; the button keys below add to that.
        super.handlerProp(component, key, val);
        MaxUIButtonNew button = (MaxUIButtonNew) component;
        if ("type".equals(key)) {
            // The cast expects type to be a String or null.
            button.type = (String) val;
            button.applyVariantStyle(button.disabled, button.iconEnabled, button.type);
        } else if ("size".equals(key)) {
            button.setSize(val);
        } else if ("disabled".equals(key)) {
            button.setDisable(val);
        } else if ("loading".equals(key)) {
            boolean loading;
            // Any value that is not a Boolean, including null, counts as not loading.
            if (val instanceof Boolean) {
                loading = (Boolean) val;
            } else {
                loading = false;
            }
            // The button is restyled only on a real change; for example, true while iconEnabled is
            // already true does nothing.
            if (loading != button.iconEnabled) {
                button.iconEnabled = loading;
                button.applyVariantStyle(button.disabled, button.iconEnabled, button.type);
            }
        } else if ("children".equals(key)) {
            button.setLabelText(val);
        } else if ("disabledColor".equals(key)) {
            if (val instanceof String) {
                String newColor = (String) val;
                // Setting the same color again skips the restyle.
                if (!newColor.equals(button.customColor)) {
                    button.customColor = newColor;
                    button.applyVariantStyle(button.disabled, button.iconEnabled, button.type);
                }
            }
        }
    }

    @Override
    public void handlerStyle(Component<? extends View> component, String key, Object val) {
        super.handlerStyle(component, key, val);
        MaxUIButtonNew button = (MaxUIButtonNew) component;
        if ("fontSize".equals(key)) {
            // Only absolute sizes are applied, and they are truncated to int (14.7 becomes 14);
            // auto and percent sizes are ignored.
            singleSize(val, new MaxBaseProps.SizeParser() {
                @Override
                public void onSize(float size) {
                    button.applyTextSize((int) size);
                }

                @Override
                public void onAuto() {

                }

                @Override
                public void onPercent(float percent) {

                }
            });
        } else if ("color".equals(key)) {
            // The color is stored before it is applied, so the override is kept on the button.
            button.overrideColor = (String) val;
            button.applyTextColor(button.overrideColor);
        } else if ("fontWeight".equals(key)) {
            button.applyTypeface((String) val);
        }
    }

    @Override
    public void setWidth(Component<? extends View> component, String key, Object val) {
        MaxUIButtonNew button = (MaxUIButtonNew) component;
        // The raw width value is stored on the button before the shorthand parsing runs.
        button.widthValue = val;
        MaxStyleParser.setSyntaxSugarValue(val, new ButtonWidthHandler(button, val));
    }

}
