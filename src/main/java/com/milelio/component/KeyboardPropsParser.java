/*
 * Maps keyboard component events, props and styles onto a MaxUIKeyboard, and each handler first
 * lets the base parser run. The onInput, onDelete and onConfirm event keys store their functions
 * on the keyboard. Keyboard type and gap changes store a field and schedule a layout; delete
 * border changes store a field and schedule a refresh. Other keys are passed on to the keyboard's
 * own setters.
 */
package com.milelio.component;

import android.view.View;

import com.milelio.common.utils.PatternUtils;
import com.milelio.component.dsl.keyboard.MaxUIKeyboard;
import com.milelio.core.Component;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.MaxUIDensityHelper;

public class KeyboardPropsParser extends MaxBasePropsParser {
    @Override
    public void handlerEvent(Component<? extends View> component, String key, MaxFunction value) {
        // The base parser sees every event first; only the three known keys are then stored on the
        // keyboard.
        super.handlerEvent(component, key, value);
        MaxUIKeyboard maxUIKeyboard = (MaxUIKeyboard)component;
        if("onInput".equals(key)) {
            maxUIKeyboard.onKeyInput = value;
        } else if("onDelete".equals(key)) {
            maxUIKeyboard.onDelete = value;
        } else if("onConfirm".equals(key)) {
            maxUIKeyboard.onConfirm = value;
        }
    }

    @Override
    public void handlerProp(Component<? extends View> component, String key, Object value) {
        super.handlerProp(component, key, value);
        MaxUIKeyboard maxUIKeyboard = (MaxUIKeyboard)component;
        if("okText".equals(key)) {
            maxUIKeyboard.setConfirmText(value);
        } else if("keyboardType".equals(key)) {
            // Only "numeric", "integer" and "alphabetical" are kept. Any other value, null or a
            // non-string included, becomes "full".
            if ("numeric".equals(value)) {
                maxUIKeyboard.keyboardType = "numeric";
            } else if ("integer".equals(value)) {
                maxUIKeyboard.keyboardType = "integer";
            } else if ("alphabetical".equals(value)) {
                maxUIKeyboard.keyboardType = "alphabetical";
            } else {
                maxUIKeyboard.keyboardType = "full";
            }
            maxUIKeyboard.scheduleLayout();
        } else if("disabled".equals(key)) {
            maxUIKeyboard.setDisabled(value);
        } else if("radius".equals(key)) {
            maxUIKeyboard.setBorderRadius(value);
        } else if("deleteColorDisabled".equals(key)) {
            maxUIKeyboard.setDeleteDisabledColor(value);
        } else if("deleteColorActive".equals(key)) {
            maxUIKeyboard.setDeleteActiveColor(value);
        } else if("deleteColor".equals(key)) {
            maxUIKeyboard.setDeleteColor(value);
        } else if("bordered".equals(key)) {
            maxUIKeyboard.setKeyBorderVisible(value);
        } else if("gapCol".equals(key)) {
            if (value != null) {
                maxUIKeyboard.verticalGap = (int) MaxUIDensityHelper.scale2px(component.getDisplay(), ValueConverter.toInt(value));
                maxUIKeyboard.scheduleLayout();
            }
        } else if("gapRow".equals(key)) {
            if (value != null) {
                maxUIKeyboard.horizontalGap = (int) MaxUIDensityHelper.scale2px(component.getDisplay(), ValueConverter.toInt(value));
                maxUIKeyboard.scheduleLayout();
            }
        } else if("deleteIconURL".equals(key)) {
            maxUIKeyboard.setDeleteIconUrl(value);
        } else if("deleteBorder".equals(key)) {
            // A null value leaves the current delete border setting unchanged.
            if (value != null) {
                maxUIKeyboard.deleteBorderVisible = PatternUtils.parseBoolean(value);
                maxUIKeyboard.scheduleRefresh();
            }
        } else if("deleteBorderColor".equals(key)) {
            // Non-string colors are ignored, and the previous color is kept.
            if (value instanceof String) {
                maxUIKeyboard.borderColor = (String) value;
                maxUIKeyboard.scheduleRefresh();
            }
        } else if("keyBorderColor".equals(key)) {
            maxUIKeyboard.setKeyBorderColor(value);
        }
    }
    /**
     * Style keys go to the base parser first, and then three of them are forwarded to keyboard
     * setters.
     */
    @Override
    public void handlerStyle(Component<? extends View> component, String key, Object value) {
        MaxUIKeyboard maxUIKeyboard = (MaxUIKeyboard) component;
        super.handlerStyle(component, key, value);
        if ("fontSize".equals(key)) {
            maxUIKeyboard.setValue(value);
        } else if ("fontWeight".equals(key)) {
            maxUIKeyboard.setTextColor(value);
        } else if ("color".equals(key)) {
            maxUIKeyboard.setKeyTextColor(value);
        }
    }
}
