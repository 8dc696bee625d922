/*
 * Maps drawer events, props and styles onto a MaxUIDrawerLayout. "placement" switches the mask
 * background between start and end justification and sets the gravity. "open" records the
 * requested state and schedules the drawer to change when it differs from the current one. The
 * "width" style goes to a DrawerWidthApplier on the layout itself. Every other style is applied to
 * drawerPanel rather than to the drawer.
 */
package com.milelio.component;

import android.view.Gravity;
import android.view.View;

import com.facebook.yoga.YogaJustify;
import com.milelio.component.drawer.MaxUIDrawerLayout;
import com.milelio.core.Component;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.parser.MaxStyleParser;
import com.milelio.core.ui.MaxBasePropsParser;

public class DrawerPropsParser extends MaxBasePropsParser
{
    @Override
    public void handlerEvent(Component<? extends View> component, String eventName, MaxFunction callback)
    {
        super.handlerEvent(component, eventName, callback);
        MaxUIDrawerLayout drawer = (MaxUIDrawerLayout) component;
        if ("onOpenChange".equals(eventName))
        {
            // Each registration replaces the previous stateListener. On a state change the
            // callback gets null followed by the opened flag.
            drawer.stateListener = (opened) -> callback.call(null, opened);
        }
    }

    @Override
    public void handlerProp(Component<? extends View> component, String propName, Object value)
    {
        super.handlerProp(component, propName, value);
        MaxUIDrawerLayout drawer = (MaxUIDrawerLayout) component;
        if ("placement".equals(propName))
        {
            // Only "right" (in any case) selects the end side. Null, "left" or any other text
            // gives LEFT gravity with FLEX_START.
            String placement = ValueConverter.toText(value);
            // Justification is reset to FLEX_START first, so switching from right back to left
            // does not keep FLEX_END.
            drawer.background.getNode().setJustifyContent(YogaJustify.FLEX_START);
            int newGravity = Gravity.LEFT;
            if ("right".equalsIgnoreCase(placement))
            {
                drawer.background.getNode().setJustifyContent(YogaJustify.FLEX_END);
                newGravity = Gravity.RIGHT;
            }
            // gravity is null until the first placement. Relayout and rescheduling run only when
            // the gravity actually changes. For example, setting "right" twice does the work once;
            // the second call only sets the justification again.
            if (drawer.gravity == null || drawer.gravity != newGravity)
            {
                drawer.background.requestLayout();
                drawer.gravity = newGravity;
                drawer.scheduleAutoClose();
            }
        }
        else if ("open".equals(propName))
        {
            // Only a Boolean true requests opening; the string "true", null or anything else
            // counts as closed. Scheduling happens only when the requested state differs from
            // opened.
            drawer.autoClose = value instanceof Boolean && (Boolean) value;
            if (drawer.opened != drawer.autoClose)
            {
                drawer.scheduleAutoClose();
            }
        }
        else if ("slideOpen".equals(propName))
        {
            // accepted but not applied
        }
        else if ("maskCloseable".equals(propName))
        {
            drawer.setClickToClose(value);
        }
        else if ("maskBackgroundColor".equals(propName))
        {
            if (value instanceof String)
            {
                drawer.background.setBackgroundColor(((String) value));
            }
        }
    }

    @Override
    public void handlerStyle(Component<? extends View> component, String styleName, Object value)
    {
        // Width is handled on the layout itself, bypassing super. All other styles are sent
        // through the base handler to drawerPanel, not to the drawer component.
        if ("width".equals(styleName))
        {
            setWidth(component, styleName, value);
        }
        else
        {
            MaxUIDrawerLayout drawer = (MaxUIDrawerLayout) component;
            super.handlerStyle(drawer.drawerPanel, styleName, value);
        }
    }

    @Override
    public void setWidth(Component<? extends View> component, String propName, Object value)
    {
        MaxUIDrawerLayout layout = (MaxUIDrawerLayout) component;
        MaxStyleParser.setSyntaxSugarValue(value, new DrawerWidthApplier(layout));
    }
}
