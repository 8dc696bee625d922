/*
 * Turns divider props and size or color styles into fields on a divider component. Each branch
 * stores the value and calls scheduleUpdate, which applies it later, so the order in which props
 * arrive does not matter.
 */
package com.milelio.component;

import android.view.View;

import com.milelio.common.utils.ViewUtils;
import com.milelio.component.divider.MaxDivider;
import com.milelio.core.Component;
import com.milelio.core.ui.MaxBasePropsParser;

public class DividerPropsParser extends MaxBasePropsParser {
    @Override
    public void handlerProp(Component<? extends View> component, String prop, Object value) {
        super.handlerProp(component, prop, value);
        MaxDivider divider = (MaxDivider) component;
        if ("type".equals(prop)) {
            //横向展示或纵向展示
            if (value instanceof String) {
                // Any string other than "horizontal" (in any letter case) makes the divider
                // vertical; a non-string value leaves the direction as it was.
                divider.horizontal = "horizontal".equalsIgnoreCase((String) value);
                divider.scheduleUpdate();
            }
        } else if ("strokeStyle".equals(prop)) {
            divider.line.setLineStyle(value);
        } else if ("strokeColor".equals(prop)) {
            if (value instanceof String) {
                divider.color = ViewUtils.getColor((String) value);
                divider.scheduleUpdate();
            }
        } else if ("strokeWidth".equals(prop)) {
            // The converted width is stored as-is, so a value that cannot be converted stores null
            // instead of being skipped.
            divider.strokeWidth = ValueConverter.toInteger(value);
            divider.scheduleUpdate();
        }
    }

    @Override
    public void handlerStyle(Component<? extends View> component, String style, Object value) {
        super.handlerStyle(component, style, value);
    }

    @Override
    public void setBackgroundColor(Component<? extends View> component, String prop, Object value) {
        MaxDivider divider = (MaxDivider) component;
        // A string is parsed as a color, an Integer is used as a ready color value, and anything
        // else stores null to clear the background.
        if (value instanceof String) {
            divider.backgroundColor = ViewUtils.getColor((String) value);
        } else if (value instanceof Integer) {
            divider.backgroundColor = ((Integer) value).intValue();
        } else {
            divider.backgroundColor = null;
        }
        divider.scheduleUpdate();
    }

    @Override
    public void setHeight(Component<? extends View> component, String prop, Object value) {
        MaxDivider divider = (MaxDivider) component;
        // Height and width are not applied to the layout node here. The raw values are kept in
        // extraValue and styleValue for the scheduled update.
        divider.extraValue = value;
        divider.scheduleUpdate();
    }

    @Override
    public void setWidth(Component<? extends View> component, String prop, Object value) {
        MaxDivider divider = (MaxDivider) component;
        divider.styleValue = value;
        divider.scheduleUpdate();
    }
}
