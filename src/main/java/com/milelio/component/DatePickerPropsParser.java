/*
 * Maps script-side props, styles and events onto a date picker component, after the base parser
 * has handled each one. Most setters write fields on the picker, then call refreshIcons or
 * setDisable so the visible icons and state match the new fields. Font size drives both the value
 * text height and the size of the three icons. On init it adds left and right padding scaled to
 * the screen.
 */
package com.milelio.component;

import android.view.View;

import com.facebook.yoga.YogaEdge;
import com.milelio.component.atom.icon.MaxUIIcon;
import com.milelio.component.picker.MaxUIDatePicker;
import com.milelio.core.Component;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.MaxUIDensityHelper;

import java.util.Map;

public class DatePickerPropsParser extends MaxBasePropsParser {

    @Override
    public void handlerEvent(Component<? extends View> component, String event, MaxFunction eventHandler) {
        super.handlerEvent(component, event, eventHandler);
        // A later onChange binding replaces the previous listener; any other event name is left to
        // the base parser alone.
        if ("onChange".equals(event)) {
            MaxUIDatePicker datePicker = (MaxUIDatePicker) component;
            // Each change forwards res and resTimestamp to the script function as two arguments;
            // the Result callbacks are empty, so whatever the script returns is dropped.
            datePicker.changeListener = (res, resTimestamp) -> {
                eventHandler.call(new MaxFunction.Result() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onResult(Object result) {

                    }
                }, res, resTimestamp);
            };
        }
    }

    @Override
    public void handlerProp(Component<? extends View> component, String prop, Object value) {
        super.handlerProp(component, prop, value);
        MaxUIDatePicker datePicker = (MaxUIDatePicker) component;

        if ("disabled".equals(prop)) {
            datePicker.setDisable(value);
        } else if ("allowClear".equals(prop)) {
            // Only a real Boolean true turns clearing on; null, a string such as "true" or any
            // other value turns it off. refreshIcons must run next so the clear icon matches the
            // flag.
            datePicker.clearable = value instanceof Boolean && (Boolean) value;
            datePicker.refreshIcons();
        } else if ("type".equals(prop)) {
            datePicker.setDateType(value);
        } else if ("showIcon".equals(prop)) {
            // A non-Boolean value is ignored, so the earlier showIcon setting stays in force.
            if (value instanceof Boolean) {
                datePicker.showCalendarIcon = (Boolean) value;
                datePicker.refreshIcons();
            }
        } else if ("year".equals(prop)) {
            // A null year leaves the earlier year unchanged instead of clearing it.
            if (value != null) {
                datePicker.year = ValueConverter.toInteger(value);
            }
        } else if ("value".equals(prop)) {
            datePicker.setValue(value);
        } else if ("placeholder".equals(prop)) {
            datePicker.valueText.setHint(value);
        } else if ("cancelText".equals(prop)) {
            datePicker.cancelText = ValueConverter.toText(value);
        } else if ("okText".equals(prop)) {
            datePicker.submitText = ValueConverter.toText(value);
        }
    }

    @Override
    public void handlerStyle(Component<? extends View> component, String style, Object value) {
        super.handlerStyle(component, style, value);
        MaxUIDatePicker datePicker = (MaxUIDatePicker) component;
        if ("color".equals(style)) {
            // A string color also sets keepTextEnabled; any other value, null included, falls back
            // to the default dark color and clears the flag.
            if (value instanceof String) {
                datePicker.iconColor = (String) value;
                datePicker.keepTextEnabled = true;
            } else {
                datePicker.iconColor = "#1c2029";
                datePicker.keepTextEnabled = false;
            }
            datePicker.valueText.setTextColor(datePicker.iconColor);
            // setDisable runs after setTextColor, with the current disabled value, so any disabled
            // styling is laid over the new color rather than being replaced by it.
            datePicker.setDisable(datePicker.disabled);
        } else if ("fontSize".equals(style)) {
            datePicker.valueText.setFontSize(value);
            Integer fontSize = ValueConverter.toInteger(value);
            // Example: fontSize 20 gives 20 * 1.3 = 26, so each icon that exists becomes 26 by 26
            // and the text height becomes 26. Icons that are null are skipped.
            if (fontSize != null) {
                // 图标尺寸为字号的 1.3 倍
                Integer iconSize = ValueConverter.toInteger(fontSize.intValue() * 1.3);
                if (iconSize != null) {
                    MaxUIIcon trailingIcon = datePicker.timeIcon;
                    if (trailingIcon != null) {
                        trailingIcon.setWidth(iconSize.intValue());
                        datePicker.timeIcon.setHeight(iconSize);
                    }
                    MaxUIIcon leadingIcon = datePicker.calendarIcon;
                    if (leadingIcon != null) {
                        leadingIcon.setWidth(iconSize.intValue());
                        datePicker.calendarIcon.setHeight(iconSize);
                    }
                    MaxUIIcon clearIcon = datePicker.cancelIcon;
                    if (clearIcon != null) {
                        clearIcon.setWidth(iconSize.intValue());
                        datePicker.cancelIcon.setHeight(iconSize);
                    }
                }
                // The text height is set even when iconSize could not be converted.
                datePicker.valueText.setHeight(fontSize.intValue() * 1.3F);
            }
        } else if ("fontWeight".equals(style)) {
            datePicker.valueText.setFontWeight(value);
        }
    }

    @Override
    public void initProps(Component<? extends View> component, Map<String, Object> props) {
        super.initProps(component, props);
        // Unlike the other handlers, this method checks the type before casting. It runs after
        // super.initProps, so these paddings replace any left or right padding the base set.
        if (component instanceof MaxUIDatePicker) {
            MaxUIDatePicker datePicker = (MaxUIDatePicker) component;
            datePicker.getNode().setPadding(YogaEdge.LEFT, MaxUIDensityHelper.cal4AdaptScreen(24.0F));
            datePicker.getNode().setPadding(YogaEdge.RIGHT, MaxUIDensityHelper.cal4AdaptScreen(24.0F));
        }
    }
}
