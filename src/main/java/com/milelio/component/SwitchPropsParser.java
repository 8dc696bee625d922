/*
 * Applies script events, props and border radius to a MaxUISwitch. onChange stores the change
 * handler, value flips the switch view, disabled goes to the component, the active background
 * color also sets a derived disabled color, and the border radius is converted to px.
 */
package com.milelio.component;

import android.view.View;

import com.milelio.common.utils.ViewUtils;
import com.milelio.component.switchbutton.MaxUISwitch;
import com.milelio.core.Component;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.parser.MaxStyleParser;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.MaxUIDensityHelper;

public class SwitchPropsParser extends MaxBasePropsParser {

    @Override
    public void handlerEvent(Component<? extends View> component, String event, MaxFunction func) {
        super.handlerEvent(component, event, func);

        MaxUISwitch switchButton = (MaxUISwitch) component;
        if ("onChange".equals(event)) {
            switchButton.changeHandler = func;
        }
    }

    @Override
    public void handlerProp(Component<? extends View> component, String prop, Object value) {
        super.handlerProp(component, prop, value);

        MaxUISwitch switchButton = (MaxUISwitch) component;
        if ("value".equals(prop)) {
            if (value instanceof Boolean) {
                boolean status = (boolean) value;
                // setStatus is called only when the status differs. enabled is false just for the
                // duration of that call and is true afterwards, whatever it was before.
                if (switchButton.switchView.getStatus() != status) {
                    switchButton.enabled = false;
                    switchButton.switchView.setStatus(status);
                    switchButton.enabled = true;
                }
            }
        } else if ("disabled".equals(prop)) {
            // The raw value is passed through without a type check.
            component.setDisable(value);
        } else if ("unstableActiveBgColor".equals(prop)) {
            if (value instanceof String) {
                switchButton.onColor = ViewUtils.getColor((String) value);
                // The disabled on-color is derived from the chosen on-color, and both are pushed
                // to the switch view so the two states stay consistent.
                switchButton.onDisabledColor = ViewUtils.getDisabledColor(switchButton.onColor);
                switchButton.switchView.setBackColorOn(switchButton.onColor);
                switchButton.switchView.setBackColorOnDisabled(switchButton.onDisabledColor);
            }
        }
    }

    @Override
    public void setBorderRadius(final Component<? extends View> component, final String prop, Object value) {
        MaxUISwitch text = (MaxUISwitch) component;
        MaxStyleParser.SyntaxSugarValue syntaxValue;
        if (value instanceof String) {
            syntaxValue = MaxStyleParser.parseSyntaxSugarValue((String) value);
        } else {
            syntaxValue = null;
        }
        // A non-string value, an unparsable string or a percent value all set a radius of -1. A
        // parsed non-percent value such as 10 becomes scale2px(display, 10).
        if (syntaxValue == null || syntaxValue.isPercentValue) {
            text.switchView.setBackRadius(-1);
        } else {
            text.switchView.setBackRadius(MaxUIDensityHelper.scale2px(text.getDisplay(), syntaxValue.value));
        }
    }
}
