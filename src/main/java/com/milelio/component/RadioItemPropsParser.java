/*
 * Routes the styles, props and events of a radio item to the MaxUIRadioItem after the base parser
 * has handled them. Styles are handed to the item whole through applyProp. Props are switched by
 * key onto the item, its label or its circle. The "onChange" event becomes a listener that
 * forwards only the new checked state to the script.
 */
package com.milelio.component;

import android.view.View;

import com.milelio.common.utils.PatternUtils;
import com.milelio.component.radio.MaxUIRadioItem;
import com.milelio.core.Component;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxBasePropsParser;

public class RadioItemPropsParser extends MaxBasePropsParser {
    @Override
    public void handlerStyle(Component<? extends View> component, String key, Object value) {
        // Every style key reaches both the base parser and the item's own applyProp.
        super.handlerStyle(component, key, value);
        MaxUIRadioItem item = (MaxUIRadioItem) component;
        item.applyProp(key, value);
    }

    @Override
    public void handlerProp(Component<? extends View> component, String key, Object value) {
        super.handlerProp(component, key, value);
        MaxUIRadioItem item = (MaxUIRadioItem) component;
        // disabled, label and checked values are passed on raw. The item decides how to read them.
        if ("disabled".equals(key)) {
            item.setDisable(value);
        } else if ("label".equals(key)) {
            item.label.setTextValue(value);
        } else if ("checked".equals(key)) {
            // "checked" goes through setCheckedBinding, while "defaultChecked" is parsed to a
            // boolean and set once with false as the second argument. "RadioBgColor" and
            // "RadioDisabledBgColor" set the circle's checked and disabled-checked colours.
            item.setCheckedBinding(value);
        } else if ("defaultChecked".equals(key)) {
            item.setChecked(PatternUtils.parseBoolean(value).booleanValue(), false);
        } else if ("RadioBgColor".equals(key)) {
            //圆圈背景色
            item.circle.setCheckedColor(value);
        } else if ("RadioDisabledBgColor".equals(key)) {
            //禁用时圆圈背景色
            item.circle.setCheckedDisabledColor(value);
        }
    }

    @Override
    public void handlerEvent(Component<? extends View> component, String key, MaxFunction function) {
        super.handlerEvent(component, key, function);
        MaxUIRadioItem item = (MaxUIRadioItem) component;
        if ("onChange".equals(key)) {
            // The changed item is dropped, so the script receives only isChecked, with a null
            // receiver.
            item.listener = (changedItem, isChecked) -> function.call(null, isChecked);
        }
    }
}
