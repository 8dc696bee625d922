/*
 * Applies scroll, flex and sticky props to a vertical scroll component, plus a bottom-reached
 * event. Grow, shrink and basis go to the component's own node. Direction, justify, align and wrap
 * go to contentNode, which lays out the scrolled children. Wrong-typed values go to the
 * style-parse error log. On init the padding is zeroed before the base applies the given props.
 */
package com.milelio.component;

import android.text.TextUtils;
import android.view.View;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaEdge;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.facebook.yoga.YogaWrap;
import com.milelio.common.utils.PatternUtils;
import com.milelio.component.scroll.MaxUIScrollView;
import com.milelio.core.Component;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.parser.MaxStyleParser;
import com.milelio.core.ui.MaxBasePropsParser;

import java.util.Map;

public class ScrollViewPropsParser extends MaxBasePropsParser {
    @Override
    public void handlerEvent(Component<? extends View> component, String event, MaxFunction eventHandler) {
        super.handlerEvent(component, event, eventHandler);
        MaxUIScrollView scrollView = (MaxUIScrollView) component;
        // The handler is stored as overScrollCallback, and a later binding replaces it; other
        // events reach only the base parser.
        if ("onScrollToBottom".equals(event)) {
            scrollView.overScrollCallback = eventHandler;
        }
    }

    @Override
    public void handlerProp(Component<? extends View> component, String prop, Object value) {
        super.handlerProp(component, prop, value);
        MaxUIScrollView scrollView = (MaxUIScrollView) component;
        if ("scrollToTop".equals(prop)) {
            // Only a Boolean true scrolls, and only once the inner view exists; false does nothing
            // and does not restore the earlier position.
            if (value instanceof Boolean && (boolean) value) {
                if (scrollView.scrollView != null) {
                    scrollView.scrollView.scrollTo(0, 0);
                }
            }
        } else if ("flexGrow".equals(prop)) {
            scrollView.setFlexGrow(value);
        } else if ("flexDirection".equals(prop)) {
            if (value instanceof String) {
                String direction = (String) value;
                // Only "column" and "row" are matched; other strings leave the direction as it
                // was.
                if ("column".equals(direction)) {
                    scrollView.contentNode.setFlexDirection(YogaFlexDirection.COLUMN);
                } else if ("row".equals(direction)) {
                    scrollView.contentNode.setFlexDirection(YogaFlexDirection.ROW);
                }
            } else {
                MaxStyleParser.parseFieldErrorLog(scrollView, "flexDirection", value);
            }
        } else if ("flexShrink".equals(prop)) {
            scrollView.setFlexShrink(value);
        } else if ("flexBasis".equals(prop)) {
            // "auto" must match exactly. A string containing "px" in any letter case has the unit
            // removed, so "8Px" becomes 8.0. A leftover that is not a number throws
            // NumberFormatException from Float.parseFloat, uncaught here. Other strings such as
            // "50%" are only logged.
            if (value instanceof String) {
                String basis = (String) value;
                if (TextUtils.equals("auto", basis)) {
                    scrollView.getNode().setFlexBasisAuto();
                } else if (basis.toLowerCase().contains("px")) {
                    String number = basis.toLowerCase().replace("px", "");
                    scrollView.getNode().setFlexBasis(Float.parseFloat(number));
                } else {
                    MaxStyleParser.parseFieldErrorLog(scrollView, "flexBasis", value);
                }
            } else if (value instanceof Number) {
                scrollView.getNode().setFlexBasis(((Number) value).floatValue());
            } else {
                MaxStyleParser.parseFieldErrorLog(scrollView, "flexBasis", value);
            }
        } else if ("justifyContent".equals(prop)) {
            if (value instanceof String) {
                // The four listed strings are mapped; any other string is ignored without a log.
                switch ((String) value) {
                    case "center":
                        scrollView.contentNode.setJustifyContent(YogaJustify.CENTER);
                        break;
                    case "flex-start":
                        scrollView.contentNode.setJustifyContent(YogaJustify.FLEX_START);
                        break;
                    case "space-between":
                        scrollView.contentNode.setJustifyContent(YogaJustify.SPACE_BETWEEN);
                        break;
                    case "flex-end":
                        scrollView.contentNode.setJustifyContent(YogaJustify.FLEX_END);
                        break;
                    default:
                        break;
                }
            } else {
                MaxStyleParser.parseFieldErrorLog(scrollView, "justifyContent", value);
            }
        } else if ("alignItems".equals(prop)) {
            if (value instanceof String) {
                // The same four strings as justifyContent are accepted, and "space-between" maps
                // to YogaAlign.SPACE_BETWEEN.
                switch ((String) value) {
                    case "center":
                        scrollView.contentNode.setAlignItems(YogaAlign.CENTER);
                        break;
                    case "flex-start":
                        scrollView.contentNode.setAlignItems(YogaAlign.FLEX_START);
                        break;
                    case "space-between":
                        scrollView.contentNode.setAlignItems(YogaAlign.SPACE_BETWEEN);
                        break;
                    case "flex-end":
                        scrollView.contentNode.setAlignItems(YogaAlign.FLEX_END);
                        break;
                    default:
                        break;
                }
            } else {
                MaxStyleParser.parseFieldErrorLog(scrollView, "alignItems", value);
            }
        } else if ("flexWrap".equals(prop)) {
            if (value instanceof String) {
                String wrap = (String) value;
                // Only "nowrap" and "wrap" are matched; "wrap-reverse" and other strings change
                // nothing.
                if ("nowrap".equals(wrap)) {
                    scrollView.contentNode.setWrap(YogaWrap.NO_WRAP);
                } else if ("wrap".equals(wrap)) {
                    scrollView.contentNode.setWrap(YogaWrap.WRAP);
                }
            } else {
                MaxStyleParser.parseFieldErrorLog(scrollView, "flexWrap", value);
            }
        } else if ("sticky".equals(prop)) {
            // Sticky is on for the string "stick" or a Boolean true; every other value, null
            // included, turns it off. The inner scrollView is used here without a null check.
            boolean stick = value != null && ("stick".equals(value) || (value instanceof Boolean && (boolean) value));
            scrollView.scrollView.setSticky(stick);
        } else if ("scrollbarEnable".equals(prop)) {
            // A value that parseBoolean accepts shows the vertical bar; any other value passes an
            // empty direction.
            scrollView.setScrollDirection(PatternUtils.parseBoolean(value) ? "vertical" : "");
        }
    }

    @Override
    public void initProps(Component<? extends View> component, Map<String, Object> props) {
        MaxUIScrollView scrollView = (MaxUIScrollView) component;
        // The zero padding is set before super.initProps, so padding given in the props, applied
        // by the base, takes priority over it.
        scrollView.getNode().setPadding(YogaEdge.ALL, 0.0F);

        super.initProps(component, props);
    }
}
