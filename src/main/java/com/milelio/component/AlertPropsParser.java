/*
 * Applies alert-specific props, styles and defaults to a MaxUIAlert after the base parser has
 * handled the common ones. The "message" prop shows or hides the inner message text. The "type"
 * prop picks a border and background color pair. Text styles are forwarded to that message text.
 * initProps gives every alert full width, a solid border and padding scaled to the screen. Each
 * method casts the component to MaxUIAlert, so the parser must only be attached to alerts; any
 * other component throws ClassCastException.
 */
package com.milelio.component;

import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.milelio.common.utils.ViewUtils;
import com.milelio.component.alert.MaxUIAlert;
import com.milelio.core.Component;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.MaxUIDensityHelper;

import java.util.Map;

/**
 * 消息提示框组件属性处理
 */
public class AlertPropsParser extends MaxBasePropsParser
{
    @Override
    public void handlerProp(Component<? extends View> component, String propName, Object value)
    {
        // Common props go through the base parser first. The branches below only add
        // alert-specific behavior on top of it.
        super.handlerProp(component, propName, value);
        MaxUIAlert alert = (MaxUIAlert) component;
        if ("message".equals(propName))
        {
            // A null or zero-length message hides the text row instead of showing an empty line. A
            // non-empty one is made visible before its value is set, so a message that was hidden
            // earlier reappears.
            String message = ValueConverter.toText(value);
            if (StringUtils.isEmpty(message))
            {
                alert.messageText.setVisibility("gone");
            }
            else
            {
                alert.messageText.setVisibility("visible");
                alert.messageText.setValue(message);
            }
        }
        else if ("type".equals(propName))
        {
            // Non-string values, including null, fall back to "info". "info" has no case of its
            // own and lands in default, as does any unknown or differently cased string such as
            // "Success".
            String type;
            if (value instanceof String)
            {
                type = (String) value;
            }
            else
            {
                type = "info";
            }
            String borderColor;
            String backgroundColor;
            // Each case fills both colors, so neither local is left unassigned. The border color
            // is passed as a string, while the background is first converted to an int by
            // ViewUtils.getColor.
            switch (type)
            {
                case "success":
                    borderColor = "#b7eb8f";
                    backgroundColor = "#f6ffed";
                    break;
                case "warning":
                    borderColor = "#ffe58f";
                    backgroundColor = "#fffbe6";
                    break;
                case "error":
                    borderColor = "#ed938e";
                    backgroundColor = "#ffedeb";
                    break;
                default:
                    borderColor = "#ffba7a";
                    backgroundColor = "#fff4e6";
                    break;
            }
            alert.setBorderColor(borderColor);
            alert.setBackgroundColor(ViewUtils.getColor(backgroundColor));
        }
    }

    @Override
    public void handlerStyle(Component<? extends View> component, String styleName, Object value)
    {
        super.handlerStyle(component, styleName, value);
        MaxUIAlert alert = (MaxUIAlert) component;
        // Text styles are forwarded to messageText only when the value has an accepted type.
        // fontSize takes any non-null value, while fontWeight, color and textAlign take strings
        // only. Anything else is silently ignored.
        if ("fontSize".equals(styleName))
        {
            if (value != null)
            {
                alert.messageText.setFontSize(value);
            }
        }
        else if ("fontWeight".equals(styleName))
        {
            if (value instanceof String)
            {
                alert.messageText.setFontWeight(value);
            }
        }
        else if ("color".equals(styleName))
        {
            if (value instanceof String)
            {
                alert.messageText.setTextColor(value);
            }
        }
        else if ("textAlign".equals(styleName))
        {
            if (value instanceof String)
            {
                alert.messageText.setTextAlign(value);
            }
        }
    }

    @Override
    public void initProps(Component<? extends View> component, Map<String, Object> data)
    {
        super.initProps(component, data);
        MaxUIAlert alert = (MaxUIAlert) component;
        // These defaults are set after super.initProps, so they replace anything the base set for
        // the same values. The border width and paddings are design sizes passed through
        // cal4AdaptScreen, for example 16 vertical and 30 horizontal before scaling.
        alert.setWidthPercent(100.0F);
        alert.setBorderWidth(MaxUIDensityHelper.cal4AdaptScreen(4.0F));
        alert.setBorderStyle("solid");
        alert.setPaddingVertical(MaxUIDensityHelper.cal4AdaptScreen(16.0F));
        alert.setPaddingHorizontal(MaxUIDensityHelper.cal4AdaptScreen(30.0F));
    }
}
