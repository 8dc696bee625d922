/*
 * Applies declared props, styles and events to a MaxUICheckBoxGroup. Each handler lets the base
 * parser process the entry first, then casts the component and branches on the name. Options,
 * checked values and partial values may arrive as a JSON string, a single map or string, or a
 * list, and each is turned into a List before use. Most setters compare the new value with the
 * field already stored on the group and call refreshItems or scheduleRefresh only when it differs.
 * Decoding failures are caught and logged rather than thrown.
 */
package com.milelio.component;

import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.ObjectUtils;
import com.facebook.yoga.YogaDisplay;
import com.google.gson.JsonSyntaxException;
import com.milelio.common.log.MaxUILogger;
import com.milelio.common.utils.PatternUtils;
import com.milelio.component.checkbox.MaxUICheckBoxGroup;
import com.milelio.core.Component;
import com.milelio.core.dsl.util.JsonUtils;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxBasePropsParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CheckBoxGroupPropsParser extends MaxBasePropsParser {
    @Override
    public void handlerEvent(Component<? extends View> component, String name, MaxFunction event) {
        super.handlerEvent(component, name, event);
        MaxUICheckBoxGroup checkboxGroup = (MaxUICheckBoxGroup) component;
        if ("onChange".equals(name)) {
            // Bridges the group's change listener to the script function, calling it with null as
            // the first argument and then the checked and partial value lists.
            checkboxGroup.changeListener = (checkedValues, partialValues) ->
                    event.call(null, checkedValues, partialValues);
        }
    }

    @Override
    public void handlerProp(Component<? extends View> component, String propName, Object value) {
        super.handlerProp(component, propName, value);
        MaxUICheckBoxGroup checkboxGroup = (MaxUICheckBoxGroup) component;
        if ("orientation".equals(propName)) {
            checkboxGroup.setVertical(value);
            return;
        }
        // Only a Boolean switches the required mark between FLEX and NONE display; any other type
        // leaves it as it was.
        if ("required".equals(propName)) {
            if (value instanceof Boolean) {
                if ((Boolean) value) {
                    checkboxGroup.requiredMark.getNode().setDisplay(YogaDisplay.FLEX);
                } else {
                    checkboxGroup.requiredMark.getNode().setDisplay(YogaDisplay.NONE);
                }
            }
            return;
        }
        // A non-empty string sets the tip text and shows the tip, and an empty string changes
        // nothing; any non-string value, including null, hides the tip container.
        if ("validMsg".equals(propName)) {
            if (value instanceof String) {
                String msg = (String) value;
                if (!TextUtils.isEmpty(msg)) {
                    checkboxGroup.tipText.setText(msg);
                    checkboxGroup.tipContainer.setVisibility("visible");
                }
            } else {
                checkboxGroup.tipContainer.setVisibility("gone");
            }
            return;
        }
        // Any string other than warning or error, for example "info", gets the neutral tip colour;
        // non-string values leave the colour unchanged.
        if ("status".equals(propName)) {
            if (value instanceof String) {
                String status = (String) value;
                if ("warning".equals(status)) {
                    checkboxGroup.tipText.setTextColor("#FA9E3B");
                } else if ("error".equals(status)) {
                    checkboxGroup.tipText.setTextColor("#F95151");
                } else {
                    checkboxGroup.tipText.setTextColor("#929499");
                }
            }
            return;
        }
        if ("options".equals(propName)) {
            try {
                List list;
                if (value instanceof String) {
                    // A JSON string is decoded with the group's item type token into a list of
                    // option maps.
                    Type type = new CheckBoxGroupItemsType(checkboxGroup).getType();
                    list = (List) JsonUtils.fromJson((String) value, type);
                } else if (value instanceof Map) {
                    // A single map becomes a one-option list.
                    ArrayList single = new ArrayList<>();
                    list = single;
                    single.add((Map) value);
                } else {
                    if (!(value instanceof List)) {
                        MaxUILogger.e("===>CheckBox Options unknown " + value);
                        return;
                    }
                    list = (List) value;
                }
                // A null or empty list keeps the current options; otherwise both the item list and
                // the option views are cleared before re-adding, so old and new options do not
                // mix.
                if (list != null && !list.isEmpty()) {
                    checkboxGroup.items.clear();
                    checkboxGroup.optionsContainer.removeAll();
                    for (Map option : (List<Map>) list) {
                        checkboxGroup.addItem(option);
                    }
                    // Redraws once, after every option has been added.
                    checkboxGroup.refreshItems();
                }
            } catch (Exception e) {
                // Any failure while decoding or adding options is logged with a fixed message and
                // its stack trace is printed instead of being thrown.
                MaxUILogger.e("\u591a\u9009\u6846\u7ec4\u4ef6\u9519\u8bef",
                        "\"\u6570\u636e\u6e90\"\u6570\u636e\u683c\u5f0f\u9519\u8bef");
                e.printStackTrace();
            }
            return;
        }
        if ("value".equals(propName)) {
            // A null value is skipped entirely, so it does not clear the current selection.
            if (value != null) {
                try {
                    List list = null;
                    if (value instanceof String) {
                        if (((String) value).startsWith("[")) {
                            // The element type is created on first use and cached on the group;
                            // the indeterminate branch reads and writes the same field.
                            if (checkboxGroup.valueType == null) {
                                checkboxGroup.valueType = new CheckBoxGroupValuesType(checkboxGroup).getType();
                            }
                            try {
                                list = (List) JsonUtils.fromJson((String) value, checkboxGroup.valueType);
                            } catch (JsonSyntaxException e) {
                                MaxUILogger.e("===>CheckBox Value JsonParseError " + value);
                            }
                        } else {
                            // A string such as "a" that does not start with '[' becomes the
                            // one-element list ["a"].
                            ArrayList single = new ArrayList<>(1);
                            list = single;
                            single.add((String) value);
                        }
                    } else {
                        if (!(value instanceof List)) {
                            MaxUILogger.e("===>CheckBox Value unknown " + value);
                            return;
                        }
                        list = (List) value;
                    }
                    // only update when the checked values actually changed
                    if (!checkboxGroup.joinValues(list).equals(checkboxGroup.joinValues(checkboxGroup.checkedValues))) {
                        // The list is cleared in place rather than replaced, and a null list
                        // leaves the selection empty.
                        checkboxGroup.checkedValues.clear();
                        if (list != null) {
                            checkboxGroup.checkedValues.addAll(list);
                        }
                        checkboxGroup.scheduleRefresh();
                    }
                } catch (Exception e) {
                    MaxUILogger.e("\u591a\u9009\u6846\u7ec4\u4ef6\u9519\u8bef",
                            "\"\u9ed8\u8ba4\u503c\"\u6570\u636e\u683c\u5f0f\u9519\u8bef");
                    e.printStackTrace();
                }
            }
            return;
        }
        if ("disabled".equals(propName)) {
            // Redraws only when the parsed flag differs from the current one.
            boolean disabled = PatternUtils.parseBoolean(value);
            if (checkboxGroup.disabled != disabled) {
                checkboxGroup.disabled = disabled;
                checkboxGroup.refreshItems();
            }
            return;
        }
        if ("checkboxBorderRadius".equals(propName)) {
            // The raw value is stored unparsed as itemTag; ObjectUtils.equals compares nulls too,
            // so setting null twice does not refresh.
            if (!ObjectUtils.equals(value, checkboxGroup.itemTag)) {
                checkboxGroup.itemTag = value;
                checkboxGroup.refreshItems();
            }
            return;
        }
        // Stored in checkedColor; non-string values are ignored, and an equal string skips the
        // redraw.
        if ("checkboxBgColor".equals(propName)) {
            if (value instanceof String) {
                String color = (String) value;
                if (!color.equals(checkboxGroup.checkedColor)) {
                    checkboxGroup.checkedColor = color;
                    checkboxGroup.refreshItems();
                }
            }
            return;
        }
        // Stored in uncheckedColor under the same rules: strings only, and a redraw only on
        // change.
        if ("checkboxDisabledBgColor".equals(propName)) {
            if (value instanceof String) {
                String color = (String) value;
                if (!color.equals(checkboxGroup.uncheckedColor)) {
                    checkboxGroup.uncheckedColor = color;
                    checkboxGroup.refreshItems();
                }
            }
            return;
        }
        if ("showTitle".equals(propName)) {
            // Only a Boolean shows or hides the title row; other types leave it as it is.
            if (value instanceof Boolean) {
                if ((Boolean) value) {
                    checkboxGroup.titleRow.setVisibility("visible");
                } else {
                    checkboxGroup.titleRow.setVisibility("gone");
                }
            }
            return;
        }
        if ("title".equals(propName)) {
            // The raw value goes to the title text without conversion.
            checkboxGroup.titleText.setText(value);
            return;
        }
        // Follows the value branch but fills partialValues; because both branches share the cached
        // valueType field, whichever branch runs first supplies the token.
        if ("indeterminate".equals(propName)) {
            if (value != null) {
                try {
                    List list = null;
                    if (value instanceof String) {
                        if (((String) value).startsWith("[")) {
                            if (checkboxGroup.valueType == null) {
                                checkboxGroup.valueType = new CheckBoxGroupTypeToken(checkboxGroup).getType();
                            }
                            try {
                                list = (List) JsonUtils.fromJson((String) value, checkboxGroup.valueType);
                            } catch (JsonSyntaxException e) {
                                MaxUILogger.e("===>CheckBox indeterminate JsonParseError " + value);
                            }
                        } else {
                            ArrayList single = new ArrayList<>(1);
                            list = single;
                            single.add((String) value);
                        }
                    } else {
                        if (!(value instanceof List)) {
                            MaxUILogger.e("===>CheckBox indeterminate unknown " + value);
                            return;
                        }
                        list = (List) value;
                    }
                    // only update when the partial values actually changed
                    if (!checkboxGroup.joinValues(list).equals(checkboxGroup.joinValues(checkboxGroup.partialValues))) {
                        checkboxGroup.partialValues.clear();
                        if (list != null) {
                            checkboxGroup.partialValues.addAll(list);
                        }
                        checkboxGroup.scheduleRefresh();
                    }
                } catch (Exception e) {
                    MaxUILogger.e("\u591a\u9009\u6846\u7ec4\u4ef6\u9519\u8bef",
                            "\"\u534a\u9009\u503c\"\u6570\u636e\u683c\u5f0f\u9519\u8bef");
                    e.printStackTrace();
                }
            }
            return;
        }
        if ("itemStyle".equals(propName)) {
            // Anything but a Map clears styleProps and logs the error without a redraw; a Map is
            // stored as given and triggers a redraw.
            if (!(value instanceof Map)) {
                checkboxGroup.styleProps = null;
                MaxUILogger.e(checkboxGroup.getId() + "(CheckBoxGroup) itemStyle type error:" + value);
            } else {
                checkboxGroup.styleProps = (Map) value;
                checkboxGroup.refreshItems();
            }
        }
    }

    /**
     * Handles the two text styles that apply to every item: color goes to labelStyle and
     * fontWeight to fontStyle, and each redraws only when the string changes.
     */
    @Override
    public void handlerStyle(Component<? extends View> component, String propName, Object value) {
        super.handlerStyle(component, propName, value);
        MaxUICheckBoxGroup checkboxGroup = ((MaxUICheckBoxGroup) component);
        if ("color".equals(propName)) {
            if (value instanceof String) {
                String color = (String) value;
                if (!color.equals(checkboxGroup.labelStyle)) {
                    checkboxGroup.labelStyle = color;
                    checkboxGroup.refreshItems();
                }
            }
        } else if ("fontWeight".equals(propName)) {
            if (value instanceof String) {
                String fontWeight = (String) value;
                if (!fontWeight.equals(checkboxGroup.fontStyle)) {
                    checkboxGroup.fontStyle = fontWeight;
                    checkboxGroup.refreshItems();
                }
            }
        }
    }

    @Override
    public void initProps(Component<? extends View> component, Map<String, Object> initProps) {
        // After the base parser runs, the group is set to horizontal; a later orientation prop can
        // change it through setVertical.
        super.initProps(component, initProps);
        ((MaxUICheckBoxGroup) component).setVertical("horizontal");
    }
}
