/*
 * Applies dropdown-select events, props and styles to a MaxUISelect. Events are stored as
 * callbacks on the select. Label props update the top, left and inner label variants together. The
 * "options" prop rebuilds the option list and then refreshes the popup or the current selection,
 * depending on whether the user is searching. Size, background and radius handling are redirected
 * to the inner inputBox. Width logic keeps a scaled 320 cap only while the width is automatic.
 */
package com.milelio.component;

import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.milelio.common.log.MaxUILogger;
import com.milelio.common.utils.ViewUtils;
import com.milelio.component.select.MaxUISelect;
import com.milelio.component.select.SelectOption;
import com.milelio.core.Component;
import com.milelio.core.dsl.util.JsonUtils;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxBaseProps;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.MaxUIDensityHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 下拉框组件的属性处理
 */
public class SelectPropsParser extends MaxBasePropsParser
{
    @Override
    public void handlerEvent(Component<? extends View> component, String eventName, MaxFunction callback)
    {
        super.handlerEvent(component, eventName, callback);
        MaxUISelect select = (MaxUISelect) component;
        // Search, change, blur and focus callbacks are stored on the select for it to call later.
        // A repeated registration overwrites the previous callback.
        if ("onSearch".equals(eventName))
        {
            select.onInputChange = callback;
        }
        else if ("onChange".equals(eventName))
        {
            select.onValueChange = callback;
        }
        else if ("onBlur".equals(eventName))
        {
            select.onCloseCallback = callback;
        }
        else if ("onFocus".equals(eventName))
        {
            select.onOpen = callback;
        }
    }

    @Override
    public void handlerProp(Component<? extends View> component, String propName, Object value)
    {
        super.handlerProp(component, propName, value);
        MaxUISelect select = (MaxUISelect) component;
        if ("title".equals(propName))
        {
            // All three label variants get the same text, so switching titlePosition later shows
            // the right title without setting it again. A null title leaves the labels unchanged.
            if (value != null)
            {
                select.topLabel.setText(value);
                select.leftLabel.setText(value);
                select.innerLabel.setText(value);
            }
        }
        else if ("size".equals(propName))
        {
            select.setSize(value);
        }
        else if ("showTitle".equals(propName))
        {
            if (value instanceof Boolean)
            {
                select.labelVisible = (Boolean) value;
                select.updateLabelVisibility();
            }
        }
        else if ("titlePosition".equals(propName))
        {
            if (value instanceof String)
            {
                String position = (String) value;
                // Visibility is recomputed only when the position really changes. Setting the same
                // position again does nothing.
                if (!TextUtils.equals(position, select.labelPosition))
                {
                    select.labelPosition = position;
                    select.updateLabelVisibility();
                }
            }
        }
        else if ("required".equals(propName))
        {
            if (value instanceof Boolean)
            {
                select.required = (Boolean) value;
                // The required mark is toggled on all three label variants, matching the way the
                // title is set.
                if (select.required)
                {
                    select.topRequiredMark.setVisibility("visible");
                    select.leftRequiredMark.setVisibility("visible");
                    select.innerRequiredMark.setVisibility("visible");
                }
                else
                {
                    select.topRequiredMark.setVisibility("gone");
                    select.leftRequiredMark.setVisibility("gone");
                    select.innerRequiredMark.setVisibility("gone");
                }
            }
        }
        else if ("errorMsg".equals(propName))
        {
            // Only a non-empty string shows the hint. Null, an empty string or a non-string value
            // hides it.
            if (value instanceof String && !StringUtils.isEmpty((String) value))
            {
                select.hintText.setVisibility("visible");
                select.hintText.setText(value);
            }
            else
            {
                select.hintText.setVisibility("gone");
            }
        }
        else if ("placeholder".equals(propName))
        {
            // The same placeholder text goes both to the search input and to the read-only value
            // display.
            String placeholder = ValueConverter.toText(value);
            select.editInput.setHint(placeholder);
            select.valueText.setHint((Object) placeholder);
        }
        else if ("allowClear".equals(propName))
        {
            if (value instanceof Boolean)
            {
                select.clearable = (Boolean) value;
            }
        }
        else if ("options".equals(propName))
        {
            List<Map<String, Object>> dataList;
            if (value instanceof String)
            {
                // A JSON string is parsed into a list of maps using the type from
                // OptionListTypeToken. An existing list is cast directly. Any other type only logs
                // and returns, keeping the old options.
                Type type = new OptionListTypeToken(select).getType();
                dataList = JsonUtils.fromJson((String) value, type);
            }
            else if (value instanceof List)
            {
                dataList = (List<Map<String, Object>>) value;
            }
            else
            {
                MaxUILogger.e(">>>Select 组件 Options 未知类型 " + value);
                return;
            }
            // The option list is replaced before the empty check, so an empty or null list clears
            // the options and closes the dropdown. For example, "[]" parses to an empty list,
            // leaves options empty and calls closeDropdown(false).
            select.options = new ArrayList<>();
            if (dataList != null && !dataList.isEmpty())
            {
                for (Map<String, Object> data : dataList)
                {
                    select.options.add(new SelectOption(data));
                }
                // While the user is typing in a searchable, focused select, the selected value is
                // cleared. An already expanded popup gets the new options in place; otherwise the
                // dropdown is opened. In all other cases the current value is matched against the
                // new options.
                if (select.editable && select.focused)
                {
                    select.selectedValue = null;
                    if (select.popContent != null && select.expanded)
                    {
                        select.popContent.setOptions(select.options, null);
                    }
                    else
                    {
                        select.openDropdown();
                    }
                }
                else
                {
                    select.refreshSelection();
                }
            }
            else
            {
                select.closeDropdown(false);
            }
        }
        else if ("disabled".equals(propName))
        {
            select.setDisable(value);
        }
        else if ("status".equals(propName))
        {
            select.setStatus(value);
        }
        else if ("selectBorderRadius".equals(propName))
        {
            if (value != null)
            {
                // The raw value is stored so that setBorderRadius can later leave these corners
                // alone. A string or a Number is applied to inputBox; other types are stored but
                // not applied.
                select.selectBorderRadius = value;
                if (value instanceof String)
                {
                    select.inputBox.setBorderRadiusAll((String) value);
                }
                else if (value instanceof Number)
                {
                    select.inputBox.setBorderRadiusAll(((Number) value).floatValue());
                }
            }
        }
        else if ("selectCheckedColor".equals(propName))
        {
            select.setFocusBorderColor(value);
        }
        else if ("value".equals(propName))
        {
            select.setSelectedValue(value);
        }
        else if ("showSearch".equals(propName))
        {
            select.setEditable(value);
        }
        else if ("mode".equals(propName))
        {
            // Only the exact string "drawer" enables picker mode; any other value disables it.
            select.usePicker = "drawer".equals(value);
        }
        else if ("emptyText".equals(propName))
        {
            if (value instanceof String)
            {
                select.noDataText = (String) value;
            }
        }
        else if ("cancelText".equals(propName))
        {
            select.pickerLeftValue = value;
        }
        else if ("okText".equals(propName))
        {
            select.pickerRightValue = value;
        }
        else if ("placeholderColor".equals(propName))
        {
            // The edit input needs an int color, so a string is converted with ViewUtils.getColor.
            // The value display receives the raw value in both cases.
            if (value instanceof String)
            {
                select.editInput.setHintColor(ViewUtils.getColor((String) value));
                select.valueText.setHintColor(value);
            }
            else if (value instanceof Integer)
            {
                select.editInput.setHintColor(((Integer) value).intValue());
                select.valueText.setHintColor(value);
            }
        }
    }

    @Override
    public void handlerStyle(Component<? extends View> component, String styleName, Object value)
    {
        super.handlerStyle(component, styleName, value);
        MaxUISelect select = (MaxUISelect) component;
        if ("fontSize".equals(styleName))
        {
            // fontSize resizes the select's icons here, after the base style handling.
            select.setIconSize(value);
        }
    }

    @Override
    public void initProps(Component<? extends View> component, Map<String, Object> data)
    {
        // These defaults are set before super.initProps, so anything the base call sets on the
        // same values comes later and wins.
        component.setMaxWidth(MaxUIDensityHelper.cal4AdaptScreen(320.0F));
        component.setWidthPercent(100.0F);
        super.initProps(component, data);
    }

    @Override
    public void setBackgroundColor(Component<? extends View> component, String propName, Object value)
    {
        MaxUISelect select = (MaxUISelect) component;
        // The background is drawn on inputBox, not on the select. Any value that is neither a
        // string nor an Integer, including null, falls back to a fixed default color.
        if (value instanceof String)
        {
            select.inputBox.setBackgroundColor((String) value);
        }
        else if (value instanceof Integer)
        {
            select.inputBox.setBackgroundColor(((Integer) value).intValue());
        }
        else
        {
            select.inputBox.setBackgroundColor("#EDEDEE");
        }
    }

    @Override
    public void setBorderRadius(Component<? extends View> component, String propName, Object value)
    {
        MaxUISelect select = (MaxUISelect) component;
        // an explicit selectBorderRadius takes precedence
        if (select.selectBorderRadius == null)
        {
            // Only strings are applied. Any other value, including a Number, resets the corners to
            // 0.
            if (value instanceof String)
            {
                select.inputBox.setBorderRadiusAll((String) value);
            }
            else
            {
                select.inputBox.setBorderRadiusAll(0.0F);
            }
        }
    }

    @Override
    public void setHeight(Component<? extends View> component, String propName, Object value)
    {
        MaxUISelect select = (MaxUISelect) component;
        // Height sizes only inputBox, so labels and the hint outside it keep their own height.
        singleSize(value, new MaxBaseProps.SizeParser()
        {
            @Override
            public void onAuto()
            {
                select.inputBox.setHeightAuto();
            }

            @Override
            public void onPercent(float percent)
            {
                select.inputBox.setHeightPercent(percent);
            }

            @Override
            public void onSize(float size)
            {
                select.inputBox.setHeight(size);
            }
        });
    }

    @Override
    public void setWidth(Component<? extends View> component, String propName, Object value)
    {
        MaxUISelect select = (MaxUISelect) component;
        // Automatic width restores the scaled 320 cap with 100% width. A percentage or fixed size
        // lifts the cap to Integer.MAX_VALUE so an explicit width is not clamped. For example,
        // "50%" gives no cap and 50% width.
        singleSize(value, new MaxBaseProps.SizeParser()
        {
            @Override
            public void onAuto()
            {
                select.setMaxWidth(MaxUIDensityHelper.cal4AdaptScreen(320.0F));
                select.setWidthPercent(100.0F);
            }

            @Override
            public void onPercent(float percent)
            {
                select.setMaxWidth(Integer.MAX_VALUE);
                select.setWidthPercent(percent);
            }

            @Override
            public void onSize(float size)
            {
                select.setMaxWidth(Integer.MAX_VALUE);
                select.setWidth(size);
            }
        });
    }
}
