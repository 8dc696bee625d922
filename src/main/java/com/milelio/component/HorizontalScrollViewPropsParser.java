/*
 * Applies flex and scrollbar props to a horizontal scroll component. Grow, shrink and basis go to
 * the component's own node, which sizes it inside its parent. Direction, justify, align and wrap
 * go to contentNode, which lays out the scrolled children. Values of the wrong type go to the
 * style-parse error log. Known keys with strings the code does not match are ignored without a
 * log.
 */
package com.milelio.component;

import android.text.TextUtils;
import android.view.View;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.facebook.yoga.YogaWrap;
import com.milelio.common.utils.PatternUtils;
import com.milelio.component.scroll.MaxUIHorizontalScrollView;
import com.milelio.core.Component;
import com.milelio.core.parser.MaxStyleParser;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.HorizontalScrollView;

public class HorizontalScrollViewPropsParser extends MaxBasePropsParser {
    @Override
    public void handlerProp(Component<? extends View> component, String prop, Object value) {
        super.handlerProp(component, prop, value);
        MaxUIHorizontalScrollView scrollView = (MaxUIHorizontalScrollView) component;
        // scrollToTop is caught here so it reaches none of the branches below.
        if ("scrollToTop".equals(prop)) {
            // 横向滚动视图忽略该属性
        } else if ("flexGrow".equals(prop)) {
            scrollView.setFlexGrow(value);
        } else if ("flexDirection".equals(prop)) {
            if (value instanceof String) {
                String direction = (String) value;
                // Only "column" and "row" are matched; other strings such as "row-reverse" leave
                // the direction unchanged.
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
            // "auto" must match exactly. Any string containing "px" in any letter case has the
            // unit removed and is parsed, so "12PX" becomes 12.0. A leftover that is not a number
            // makes Float.parseFloat throw NumberFormatException, which this method does not
            // catch. Strings without px, such as "50%", are only logged.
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
                // Only four values are mapped; others such as "space-around" leave the current
                // value and are not logged.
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
                // The same four strings are accepted as for justifyContent, and "space-between"
                // maps to YogaAlign.SPACE_BETWEEN.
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
                if ("nowrap".equals(wrap)) {
                    scrollView.contentNode.setWrap(YogaWrap.NO_WRAP);
                } else if ("wrap".equals(wrap)) {
                    scrollView.contentNode.setWrap(YogaWrap.WRAP);
                }
            } else {
                MaxStyleParser.parseFieldErrorLog(scrollView, "flexWrap", value);
            }
        } else if ("scrollbarEnable".equals(prop)) {
            // The direction string is "horizontal" only when parseBoolean accepts the value, so
            // the bar is enabled then and disabled in every other case.
            String scrollDirection = "";
            if (PatternUtils.parseBoolean(value)) {
                scrollDirection = "horizontal";
            }
            HorizontalScrollView view = scrollView.scrollView;
            // Nothing is changed while the inner view is null; otherwise fading is turned on
            // whatever the value.
            if (view != null) {
                view.setScrollbarFadingEnabled(true);
                view.setHorizontalScrollBarEnabled("horizontal".equalsIgnoreCase(scrollDirection));
            }
        }
    }
}
