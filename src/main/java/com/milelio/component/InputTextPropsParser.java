/*
 * Routes props, styles and events to a MaxUIInputText. Each handler first lets MaxBasePropsParser
 * process the name, then casts the target and forwards recognised names to the component's setters
 * or listener fields. Unrecognised names get only the base handling. Background colour and height
 * replace the base behaviour entirely, because super is not called for them. Any target that is
 * not a MaxUIInputText fails the cast with a ClassCastException.
 */
package com.milelio.component;

import android.view.View;

import com.milelio.component.input.MaxUIInputText;
import com.milelio.core.Component;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxBasePropsParser;

public class InputTextPropsParser extends MaxBasePropsParser {

    @Override
    public void handlerEvent(Component<?> target, String eventName, MaxFunction eventFunction) {
        super.handlerEvent(target, eventName, eventFunction);
        MaxUIInputText uiInput = (MaxUIInputText) target;
        if ("onBlur".equals(eventName)) {
            // A blur is delivered through textChangeListener. The script function gets a null
            // first argument and the input value.
            uiInput.textChangeListener = input -> eventFunction.call(null, input);
        } else if ("onChange".equals(eventName)) {
            // onChange is wired to inputListener, not to textChangeListener.
            uiInput.inputListener = input -> eventFunction.call(null, input);
        } else if ("onFocus".equals(eventName)) {
            uiInput.focusListener = () -> eventFunction.call(null);
        } else if ("onInputEnter".equals(eventName)) {
            // The function itself is stored rather than wrapped, so the component decides the call
            // arguments when Enter is handled.
            uiInput.actionFunction = eventFunction;
        }
    }

    @Override
    public void handlerProp(Component<?> target, String propName, Object propValue) {
        super.handlerProp(target, propName, propValue);
        MaxUIInputText uiInput = (MaxUIInputText) target;
        if ("value".equals(propName)) {
            // For the "money" input type, incoming values are ignored and the field keeps its own
            // text. Other types receive the value through setValueQuietly with false.
            if (!"money".equals(uiInput.inputType)) {
                uiInput.input.setValueQuietly(propValue, false);
            }
        } else if ("showTitle".equals(propName)) {
            uiInput.setShowTitle(propValue);
        } else if ("titlePosition".equals(propName)) {
            uiInput.setTitlePosition(propValue);
        } else if ("title".equals(propName)) {
            uiInput.setTitle(propValue);
        } else if ("required".equals(propName)) {
            uiInput.setRequired(propValue);
        } else if ("disabled".equals(propName)) {
            uiInput.setDisabled(propValue);
        } else if ("placeholder".equals(propName)) {
            uiInput.setPlaceholder(propValue);
        } else if ("maxLength".equals(propName)) {
            uiInput.setMaxLength(propValue);
        } else if ("type".equals(propName)) {
            uiInput.setInputType(propValue);
        } else if ("status".equals(propName)) {
            uiInput.setStatus(propValue);
        } else if ("size".equals(propName)) {
            uiInput.setSize(propValue);
        } else if ("addonBefore".equals(propName)) {
            uiInput.setAddonBefore(propValue);
        } else if ("addonAfter".equals(propName)) {
            uiInput.setAddonAfter(propValue);
        } else if ("allowClear".equals(propName)) {
            uiInput.setAllowClear(propValue);
        } else if ("requiredMsg".equals(propName)) {
            uiInput.setRequiredMsg(propValue);
        } else if ("autoFocus".equals(propName)) {
            // Several prop names differ from their setters: autoFocus maps to setFocusFlag,
            // shrinkKeyboard to setHideKeyboard, and ctrlOnfocus to applySelectAll.
            uiInput.setFocusFlag(propValue);
        } else if ("inputBorderRadius".equals(propName)) {
            uiInput.setCustomBorderRadius(propValue);
        } else if ("inputFocusColor".equals(propName)) {
            uiInput.setInputFocusColor(propValue);
        } else if ("shrinkKeyboard".equals(propName)) {
            uiInput.setHideKeyboard(propValue);
        } else if ("ctrlOnfocus".equals(propName)) {
            uiInput.applySelectAll(propValue);
        } else if ("selectionBackgroundColor".equals(propName)) {
            uiInput.setSelectionBgColor(propValue);
        } else if ("keyboardEnterAction".equals(propName)) {
            uiInput.setEnterKeyAction(propValue);
        } else if ("placeholderColor".equals(propName)) {
            uiInput.setPlaceholderColor(propValue);
        } else if ("readOnly".equals(propName)) {
            uiInput.setReadOnly(propValue);
        }

    }

    @Override
    public void handlerStyle(Component<?> target, String styleName, Object styleValue) {
        super.handlerStyle(target, styleName, styleValue);
        MaxUIInputText uiInput = (MaxUIInputText) target;
        // Only color and fontSize are handled here. Every other style relies on the base parser
        // alone.
        if ("color".equals(styleName)) {
            uiInput.setTextColor(styleValue);
        } else if ("fontSize".equals(styleName)) {
            uiInput.setTextFontSize(styleValue);
        }
    }


    @Override
    public void setBackgroundColor(Component<? extends View> target, String styleName, Object styleValue) {
        // The colour goes to setDefaultBgColor, and the base background handling is skipped.
        MaxUIInputText uiInput = (MaxUIInputText) target;
        uiInput.setDefaultBgColor(styleValue);
    }

    @Override
    public void setHeight(Component<?> target, String styleName, Object styleValue) {
        // The height goes to setInputHeight instead of the base layout height.
        MaxUIInputText uiInput = (MaxUIInputText) target;
        uiInput.setInputHeight(styleValue);

    }
}
