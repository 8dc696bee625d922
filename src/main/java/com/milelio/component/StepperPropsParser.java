/*
 * Applies stepper props and events after the base parser. Each event handler is stored on the
 * stepper. Bounds and value changes are followed by updateState. The remaining keys style the two
 * buttons, which always receive the same setting, or the input field. Some colours are only stored
 * on the stepper for later focus handling rather than applied right away. All keys are matched
 * case-sensitively, including the capitalised Input* keys.
 */
package com.milelio.component;

import android.view.View;

import com.blankj.utilcode.util.KeyboardUtils;
import com.milelio.common.utils.PatternUtils;
import com.milelio.common.utils.ViewUtils;
import com.milelio.component.atom.input.MaxUIEditText;
import com.milelio.component.stepper.MaxUIStepper;
import com.milelio.core.Component;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.parser.MaxStyleParser;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.MaxUIDensityHelper;

public class StepperPropsParser extends MaxBasePropsParser {

    @Override
    public void handlerEvent(Component<? extends View> component, String name, MaxFunction function) {
        super.handlerEvent(component, name, function);
        MaxUIStepper stepper = (MaxUIStepper) component;
        // Only these three event names are kept; any other name is handled by the base class
        // alone.
        if ("onChange".equals(name)) {
            stepper.valueChangeListener = function;
        } else if ("onFocus".equals(name)) {
            stepper.focusListener = function;
        } else if ("onBlur".equals(name)) {
            stepper.blurListener = function;
        }
    }

    @Override
    public void handlerProp(Component<? extends View> component, String key, Object value) {
        super.handlerProp(component, key, value);
        MaxUIStepper stepper = (MaxUIStepper) component;
        if ("disabled".equals(key)) {
            stepper.setDisable(value);
        } else if ("min".equals(key)) {
            Integer integer = ValueConverter.toInteger(value);
            // A value that cannot be converted to an integer is ignored, so the previous bound
            // stays. Bound changes call updateState(true), whereas a value change calls
            // updateState(false).
            if (integer != null) {
                stepper.minValue = integer;
                stepper.updateState(true);
            }
        } else if ("max".equals(key)) {
            Integer integer = ValueConverter.toInteger(value);
            if (integer != null) {
                stepper.maxValue = integer;
                stepper.updateState(true);
            }
        } else if ("value".equals(key)) {
            if (value instanceof Number) {
                // Numbers are truncated, so 2.9 becomes 2. Text such as "12.5" fails to parse and
                // keeps the current value, yet updateState still runs. For null or other types the
                // method returns without updating.
                stepper.value = ((Number) value).intValue();
            } else if (value instanceof String) {
                try {
                    stepper.value = Integer.parseInt((String) value);
                } catch (Exception e) {
                    // Unparsable text keeps the current value
                }
            } else {
                return;
            }
            stepper.updateState(false);
        } else if ("buttonSize".equals(key)) {
            stepper.minusButton.setContainerSize(value);
            stepper.plusButton.setContainerSize(value);
        } else if ("iconSize".equals(key)) {
            stepper.plusButton.setIconSize(value);
            stepper.minusButton.setIconSize(value);
        } else if ("inputWidth".equals(key)) {
            // A width of zero or less falls back to 68, adapted to the screen density through
            // cal4AdaptScreen.
            int inputWidth = ValueConverter.toInt(value);
            if (inputWidth > 0) {
                stepper.input.setWidth(inputWidth);
            } else {
                stepper.input.setWidth(MaxUIDensityHelper.cal4AdaptScreen(68f));
            }
        } else if ("iconColor".equals(key)) {
            stepper.setButtonColor(value);
        } else if ("ctrlOnfocus".equals(key)) {
            ((MaxUIEditText) stepper.input.getView()).setSelectAllOnFocus(value instanceof Boolean && ((Boolean) value));
        } else if ("buttonBorderColor".equals(key)) {
            if (value instanceof String) {
                stepper.minusButton.container.setBorderColor((String) value);
                stepper.plusButton.container.setBorderColor((String) value);
            }
        } else if ("buttonBackgroundColor".equals(key)) {
            // Accepts either a colour string or an Integer colour.
            if (value instanceof String) {
                stepper.minusButton.container.setBackgroundColor((String) value);
                stepper.plusButton.container.setBackgroundColor((String) value);
            }
            if (value instanceof Integer) {
                stepper.minusButton.container.setBackgroundColor(((Integer) value).intValue());
                stepper.plusButton.container.setBackgroundColor(((Integer) value).intValue());
            }
        } else if ("inputBorderRadius".equals(key)) {
            if (value instanceof String) {
                stepper.input.setBorderRadiusAll((String) value);
            }
        } else if ("inputFocusBorderColor".equals(key)) {
            // Only stored; the focus border colour is not applied to the input here.
            if (value instanceof String) {
                stepper.focusBorderColor = (String) value;
            }
        } else if ("inputBorderColor".equals(key)) {
            // Stored as well as applied, so the stepper keeps the normal border colour.
            if (value instanceof String) {
                stepper.borderColor = (String) value;
                stepper.input.setBorderColor(stepper.borderColor);
            }
        } else if ("InputColor".equals(key)) {
            if (value instanceof String) {
                stepper.input.setTextColor((String) value);
            }
        } else if ("InputFontSize".equals(key)) {
            // A null value is skipped silently. A value that cannot be converted is logged under
            // the name "fontSize".
            if (value != null) {
                Integer number = ValueConverter.toInteger(value);
                if (number != null) {
                    stepper.input.setTextSize((Number) number);
                } else {
                    MaxStyleParser.parseFieldErrorLog(stepper, "fontSize", value);
                }
            }
        } else if ("InputBackgroundColor".equals(key)) {
            if (value instanceof String) {
                // Stored so that a later non-String InputFocusedBackgroundColor can fall back to
                // it; if the focused colour arrives first, the fallback uses the previous
                // background.
                stepper.backgroundColor = (String) value;
                stepper.input.setBackgroundColor(ViewUtils.getColor(stepper.backgroundColor));
            }
        } else if ("InputFocusedBackgroundColor".equals(key)) {
            if (value instanceof String) {
                stepper.focusBackgroundColor = (String) value;
            } else {
                stepper.focusBackgroundColor = stepper.backgroundColor;
            }
        } else if ("selectionBackgroundColor".equals(key)) {
            if (value instanceof String) {
                stepper.input.setHighlightColor(value);
            }
        } else if ("shrinkKeyboard".equals(key)) {
            // When true, the soft keyboard is not shown as the input gains focus. When false while
            // enabled is set, enabled is cleared and the keyboard is hidden.
            stepper.hideKeyboardOnFocus = PatternUtils.parseBoolean(value);
            ((MaxUIEditText) stepper.input.getView()).setShowSoftInputOnFocus(!stepper.hideKeyboardOnFocus);
            if (!stepper.hideKeyboardOnFocus && stepper.enabled) {
                stepper.enabled = false;
                KeyboardUtils.hideSoftInput(stepper.input.getView());
            }
        }
    }


    @Override
    public void handlerStyle(Component<? extends View> component, String name, Object value) {
        super.handlerStyle(component, name, value);
    }

}
