/*
 * Translates flexbox props and styles into settings on the component's Yoga node and on
 * MaxUIFlexbox fields. Keyword props map a fixed set of strings to Yoga enums. An unrecognized
 * keyword leaves the node's previous setting in place. Position offsets split into percentages,
 * set on the node per edge, and absolute sizes, set through the component's own setters. Press and
 * release events and the pressable flag feed the flexbox's press handling. initProps gives each
 * flexbox full width and a transparent background, and also hidden overflow for a Column.
 */
package com.milelio.component;

import android.view.View;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaEdge;
import com.facebook.yoga.YogaJustify;
import com.facebook.yoga.YogaOverflow;
import com.facebook.yoga.YogaPositionType;
import com.facebook.yoga.YogaWrap;
import com.milelio.component.atom.flexbox.Column;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.core.Component;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxBaseProps;
import com.milelio.core.ui.MaxBasePropsParser;

import java.util.Map;

public class FlexboxPropsParser extends MaxBasePropsParser
{
    @Override
    public void handlerEvent(Component eventTarget, String eventName, MaxFunction callback)
    {
        super.handlerEvent(eventTarget, eventName, callback);
        MaxUIFlexbox flexbox = (MaxUIFlexbox) eventTarget;
        if ("onPress".equals(eventName))
        {
            // Each listener ignores event data and calls the script callback with null only.
            // Registering the same event again replaces the earlier listener.
            flexbox.pressListener = () -> callback.call(null);
        }
        else if ("onRelease".equals(eventName))
        {
            flexbox.releaseListener = () -> callback.call(null);
        }
    }

    @Override
    public void handlerProp(Component eventTarget, String propName, Object value)
    {
        super.handlerProp(eventTarget, propName, value);
        MaxUIFlexbox flexbox = (MaxUIFlexbox) eventTarget;
        if ("overflow".equals(propName))
        {
            // Null and "auto" are treated like "hidden", so only "visible" lets children draw
            // outside the box. Other strings change nothing.
            String s = (String) value;
            if ("hidden".equals(s) || "auto".equals(s) || s == null)
            {
                eventTarget.getNode().setOverflow(YogaOverflow.HIDDEN);
            }
            else if ("visible".equals(s))
            {
                eventTarget.getNode().setOverflow(YogaOverflow.VISIBLE);
            }
        }
        else if ("justifyContent".equals(propName))
        {
            // Only these four keywords are recognized. Values such as "space-around" leave the
            // current justification untouched.
            String s = (String) value;
            if ("flex-start".equals(s))
            {
                eventTarget.getNode().setJustifyContent(YogaJustify.FLEX_START);
            }
            else if ("center".equals(s))
            {
                eventTarget.getNode().setJustifyContent(YogaJustify.CENTER);
            }
            else if ("flex-end".equals(s))
            {
                eventTarget.getNode().setJustifyContent(YogaJustify.FLEX_END);
            }
            else if ("space-between".equals(s))
            {
                eventTarget.getNode().setJustifyContent(YogaJustify.SPACE_BETWEEN);
            }
        }
        else if ("alignItems".equals(propName))
        {
            // Besides the usual alignment keywords this also accepts "space-between", mapped to
            // YogaAlign.SPACE_BETWEEN.
            String s = (String) value;
            if ("flex-start".equals(s))
            {
                eventTarget.getNode().setAlignItems(YogaAlign.FLEX_START);
            }
            else if ("center".equals(s))
            {
                eventTarget.getNode().setAlignItems(YogaAlign.CENTER);
            }
            else if ("flex-end".equals(s))
            {
                eventTarget.getNode().setAlignItems(YogaAlign.FLEX_END);
            }
            else if ("stretch".equals(s))
            {
                eventTarget.getNode().setAlignItems(YogaAlign.STRETCH);
            }
            else if ("space-between".equals(s))
            {
                eventTarget.getNode().setAlignItems(YogaAlign.SPACE_BETWEEN);
            }
        }
        else if ("flexWrap".equals(propName))
        {
            // The raw value is compared directly, so non-string values match neither keyword and
            // leave wrapping unchanged.
            if ("nowrap".equals(value))
            {
                eventTarget.getNode().setWrap(YogaWrap.NO_WRAP);
            }
            else if ("wrap".equals(value))
            {
                eventTarget.getNode().setWrap(YogaWrap.WRAP);
            }
        }
        else if ("flexGrow".equals(propName))
        {
            // Grow, shrink and basis values are passed unparsed; converting them is left to the
            // flexbox methods.
            flexbox.setFlexGrow(value);
        }
        else if ("flexShrink".equals(propName))
        {
            flexbox.setFlexShrink(value);
        }
        else if ("flexBasis".equals(propName))
        {
            flexbox.flexBasis(value);
        }
        else if ("alignContent".equals(propName))
        {
            // Uses the same keyword set as alignItems, applied to how wrapped lines are
            // distributed.
            String s = (String) value;
            if ("flex-start".equals(s))
            {
                eventTarget.getNode().setAlignContent(YogaAlign.FLEX_START);
            }
            else if ("center".equals(s))
            {
                eventTarget.getNode().setAlignContent(YogaAlign.CENTER);
            }
            else if ("flex-end".equals(s))
            {
                eventTarget.getNode().setAlignContent(YogaAlign.FLEX_END);
            }
            else if ("stretch".equals(s))
            {
                eventTarget.getNode().setAlignContent(YogaAlign.STRETCH);
            }
            else if ("space-between".equals(s))
            {
                eventTarget.getNode().setAlignContent(YogaAlign.SPACE_BETWEEN);
            }

        }
        else if ("pressable".equals(propName))
        {
            // A Boolean is used as is. A string is true only when it equals "true" ignoring case.
            // Any other type, including null, turns highlighting off. For example, "TRUE" gives
            // true, "yes" gives false, and the number 1 gives false.
            if (value instanceof String || value instanceof Boolean)
            {
                if (value instanceof Boolean)
                {
                    flexbox.pressHighlight = (Boolean) value;
                }
                else
                {
                    flexbox.pressHighlight = "true".equalsIgnoreCase((String) value);
                }
            }
            else
            {
                flexbox.pressHighlight = false;
            }
        }
    }

    @Override
    public void handlerStyle(Component eventTarget, String styleName, Object value)
    {
        super.handlerStyle(eventTarget, styleName, value);
        // Only absolute, relative and static are recognized; other values keep the current
        // position type.
        if ("position".equals(styleName))
        {
            if ("absolute".equals(value))
            {
                eventTarget.getNode().setPositionType(YogaPositionType.ABSOLUTE);
            }
            else if ("relative".equals(value))
            {
                eventTarget.getNode().setPositionType(YogaPositionType.RELATIVE);
            }
            else if ("static".equals(value))
            {
                eventTarget.getNode().setPositionType(YogaPositionType.STATIC);
            }
        }
        else if ("right".equals(styleName))
        {
            // "auto" is ignored, so an earlier offset stays. A percentage is set on the node
            // against the given edge, and a plain size goes through the component's setter. For
            // example, "10%" becomes setPositionPercent(RIGHT, 10).
            singleSize(value, new MaxBaseProps.SizeParser()
            {
                @Override
                public void onAuto()
                {
                    // Do nothing
                }

                @Override
                public void onPercent(float percent)
                {
                    eventTarget.getNode().setPositionPercent(YogaEdge.RIGHT, percent);
                }

                @Override
                public void onSize(float size)
                {
                    eventTarget.setPositionRight(size);
                }
            });
        }
        else if ("left".equals(styleName))
        {
            // Same handling as right, applied to the left edge.
            singleSize(value, new MaxBaseProps.SizeParser()
            {
                @Override
                public void onAuto()
                {
                    // Do nothing
                }

                @Override
                public void onPercent(float percent)
                {
                    eventTarget.getNode().setPositionPercent(YogaEdge.LEFT, percent);
                }

                @Override
                public void onSize(float size)
                {
                    eventTarget.setPositionLeft(size);
                }
            });
        }
        else if ("top".equals(styleName))
        {
            // Same handling as right, applied to the top edge.
            singleSize(value, new MaxBaseProps.SizeParser()
            {
                @Override
                public void onAuto()
                {
                    // Do nothing
                }

                @Override
                public void onPercent(float percent)
                {
                    eventTarget.getNode().setPositionPercent(YogaEdge.TOP, percent);
                }

                @Override
                public void onSize(float size)
                {
                    eventTarget.setPositionTop(size);
                }
            });
        }
        else if ("bottom".equals(styleName))
        {
            // Same handling as right, applied to the bottom edge.
            singleSize(value, new MaxBaseProps.SizeParser()
            {
                @Override
                public void onAuto()
                {
                    // Do nothing
                }

                @Override
                public void onPercent(float percent)
                {
                    eventTarget.getNode().setPositionPercent(YogaEdge.BOTTOM, percent);
                }

                @Override
                public void onSize(float size)
                {
                    eventTarget.setPositionBottom(size);
                }
            });
        }
    }

    @Override
    public void initProps(Component<? extends View> component, Map<String, Object> data)
    {
        super.initProps(component, data);
        // Only a Column starts with hidden overflow. Every flexbox gets 100% width and color 0, a
        // fully transparent background, after the base defaults.
        if (component instanceof Column)
        {
            component.getNode().setOverflow(YogaOverflow.HIDDEN);
        }
        component.getNode().setWidthPercent(100.0F);
        component.setBackgroundColor(0);
    }
}
