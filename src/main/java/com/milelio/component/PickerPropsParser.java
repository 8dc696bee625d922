/*
 * Maps script events, props and styles onto a picker component after the base parser has handled
 * them. The onChange event is bridged to the picker's listener. Columns are normalized into a list
 * of option lists, values into strings for selection, and borderRadius styles go to the divider
 * bar. Columns and values may arrive either as JSON strings or as lists that are already built.
 */
package com.milelio.component;

import android.view.View;

import com.milelio.common.log.MaxUILogger;
import com.milelio.component.picker.MaxUIPicker;
import com.milelio.component.select.SelectOption;
import com.milelio.core.Component;
import com.milelio.core.dsl.util.JsonUtils;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxBasePropsParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PickerPropsParser extends MaxBasePropsParser {

    @Override
    public void handlerEvent(Component<? extends View> component, String eventName, MaxFunction event) {
        super.handlerEvent(component, eventName, event);
        if ("onChange".equals(eventName)) {
            ((MaxUIPicker) component).listener = (index, value, text) -> event.call(null, index, value, text);
        }
    }

    @Override
    public void handlerProp(Component<? extends View> component, String propName, Object propValue) {
        super.handlerProp(component, propName, propValue);
        // The cast throws ClassCastException if the component is not a picker.
        MaxUIPicker picker = (MaxUIPicker) component;
        if ("columns".equals(propName)) {
            List<?> columns;
            if (propValue instanceof String) {
                // A whole-string value is parsed as the full nested structure, using the type
                // token built for this picker.
                Type type = new NestedOptionsToken(picker).getType();
                columns = (List<?>) JsonUtils.fromJson((String) propValue, type);
            } else if (propValue instanceof List) {
                columns = (List<?>) propValue;
            } else {
                MaxUILogger.e("===>>>Picker columns-1 unknown type = " + propValue);
                return;
            }
            // A null or empty result clears the picker's columns instead of keeping the old ones.
            if (columns != null && !columns.isEmpty()) {
                final List<List<SelectOption>> parsedColumns = new ArrayList<>(0);
                for (Object column : columns) {
                    List<SelectOption> options;
                    // A column may itself be a JSON string, or a list holding option maps, JSON
                    // strings or ready options. Other item types inside a list are dropped without
                    // a log.
                    if (column instanceof String) {
                        Type type = new OptionListToken(picker).getType();
                        options = (List<SelectOption>) JsonUtils.fromJson((String) column, type);
                    } else if (column instanceof List) {
                        List<SelectOption> parsed = new ArrayList<>(0);
                        for (Object item : (List<?>) column) {
                            if (item instanceof Map) {
                                parsed.add(new SelectOption((Map) item));
                            } else if (item instanceof String) {
                                parsed.add(JsonUtils.fromJson((String) item, SelectOption.class));
                            } else if (item instanceof SelectOption) {
                                parsed.add((SelectOption) item);
                            }
                        }
                        options = parsed;
                    } else {
                        // Unknown column types are logged and skipped, so the result can hold
                        // fewer columns than the input.
                        MaxUILogger.e("===>>>Picker columns-2 unknown type = " + propValue);
                        continue;
                    }
                    // JSON parsing can yield null, and such a column is dropped too.
                    if (options != null) {
                        parsedColumns.add(options);
                    }
                }
                picker.setColumns(parsedColumns);
            } else {
                MaxUILogger.e("===>>>Picker columns1 is empty");
                picker.setColumns(null);
            }
        } else if ("value".equals(propName)) {
            // Any parse or conversion failure is caught and logged, and the previous selection
            // stays in place.
            try {
                List<?> values = null;
                if (propValue instanceof String) {
                    values = (List<?>) JsonUtils.fromJson((String) propValue, new PickerObjectListToken(picker).getType());
                } else if (propValue instanceof List) {
                    values = (List<?>) propValue;
                } else {
                    MaxUILogger.e(">>>Picker set value unknown type = " + propValue);
                    return;
                }
                // Each entry becomes text through ValueConverter before the picker reapplies the
                // selection. A null or empty list leaves the current selection untouched.
                if (values != null && !values.isEmpty()) {
                    List<String> temp = new ArrayList<>(values.size());
                    for (int i = 0; i < values.size(); i++) {
                        Object item = values.get(i);
                        temp.add(ValueConverter.toText(item));
                    }
                    picker.selectedValues = temp;
                    picker.applySelectedValues();
                }
            } catch (Exception e) {
                MaxUILogger.e(">>>Picker setValue error");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void handlerStyle(Component<? extends View> component, String styleName, Object styleValue) {
        super.handlerStyle(component, styleName, styleValue);
        MaxUIPicker picker = (MaxUIPicker) component;
        if ("borderRadius".equals(styleName)) {
            picker.dividerBar.setBorderRadiusAll(styleValue);
        }
    }
}
