/*
 * Turns flex layout props for a scrolling flex container into Yoga node settings. Direction,
 * justification, alignment, wrapping and padding go to the inner content layout's node, while
 * grow, shrink and basis act on the container's own node. The scroll views are reset before the
 * inherited prop setup runs. Values of the wrong type are reported through the style parser's
 * error log instead of being applied.
 */
package com.milelio.component;

import android.text.TextUtils;
import android.view.View;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaEdge;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.facebook.yoga.YogaWrap;
import com.milelio.component.atom.flexbox.MaxUIScrollFlexLayout;
import com.milelio.core.Component;
import com.milelio.core.parser.MaxStyleParser;
import com.milelio.core.ui.MaxBaseProps;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.MaxUIDensityHelper;

import java.util.Map;

public class ScrollFlexLayoutPropsParser extends MaxBasePropsParser {
    @Override
    public void handlerProp(Component<? extends View> component, String property, Object value) {
        super.handlerProp(component, property, value);
        MaxUIScrollFlexLayout scrollLayout = (MaxUIScrollFlexLayout) component;
        // Grow and shrink go through the container's own setters, which take the raw value.
        if ("flexGrow".equals(property)) {
            scrollLayout.setFlexGrow(value);
        } else if ("flexDirection".equals(property)) {
            if (value instanceof String) {
                // Lowercased first, so "Row" matches too. Strings other than column and row leave
                // the direction unchanged and are not logged.
                String direction = ((String) value).toLowerCase();
                if (direction.equals("column")) {
                    scrollLayout.contentLayout.getYogaNode().setFlexDirection(YogaFlexDirection.COLUMN);
                } else if (direction.equals("row")) {
                    scrollLayout.contentLayout.getYogaNode().setFlexDirection(YogaFlexDirection.ROW);
                }
            } else {
                MaxStyleParser.parseFieldErrorLog(scrollLayout, "flexDirection", value);
            }
        } else if ("flexShrink".equals(property)) {
            scrollLayout.setFlexShrink(value);
        } else if ("flexBasis".equals(property)) {
            // Basis is set on the container's own node, not on the content layout as the direction
            // and alignment props are.
            if (value instanceof String) {
                String basis = (String) value;
                // An exact, case-sensitive match. "Auto" falls through to the px check and, since
                // it has no "px", is logged as an error.
                if (TextUtils.equals("auto", basis)) {
                    scrollLayout.getNode().setFlexBasisAuto();
                } else if (basis.toLowerCase().contains("px")) {
                    // Every "px" is stripped and the rest parsed, so "12.5px" gives 12.5; the unit
                    // is matched in any case, so "1Px" gives 1.
                    scrollLayout.getNode().setFlexBasis(Float.parseFloat(basis.replaceAll("(?i)px", "")));
                } else {
                    MaxStyleParser.parseFieldErrorLog(scrollLayout, "flexBasis", value);
                }
            } else if (value instanceof Number) {
                scrollLayout.getNode().setFlexBasis(((Number) value).floatValue());
            } else {
                MaxStyleParser.parseFieldErrorLog(scrollLayout, "flexBasis", value);
            }
        } else if ("justifyContent".equals(property)) {
            if (value instanceof String) {
                // Values are matched case-sensitively. Any other string, such as "space-around",
                // is ignored without a log, and the previous setting stays.
                switch ((String) value) {
                    case "center":
                        scrollLayout.contentLayout.getYogaNode().setJustifyContent(YogaJustify.CENTER);
                        break;
                    case "flex-start":
                        scrollLayout.contentLayout.getYogaNode().setJustifyContent(YogaJustify.FLEX_START);
                        break;
                    case "space-between":
                        scrollLayout.contentLayout.getYogaNode().setJustifyContent(YogaJustify.SPACE_BETWEEN);
                        break;
                    case "flex-end":
                        scrollLayout.contentLayout.getYogaNode().setJustifyContent(YogaJustify.FLEX_END);
                        break;
                    default:
                        break;
                }
            } else {
                MaxStyleParser.parseFieldErrorLog(scrollLayout, "justifyContent", value);
            }
        } else if ("alignItems".equals(property)) {
            if (value instanceof String) {
                switch ((String) value) {
                    case "center":
                        scrollLayout.contentLayout.getYogaNode().setAlignItems(YogaAlign.CENTER);
                        break;
                    case "flex-start":
                        scrollLayout.contentLayout.getYogaNode().setAlignItems(YogaAlign.FLEX_START);
                        break;
                    // Maps to Yoga's SPACE_BETWEEN align value, the same list of names that
                    // justifyContent accepts.
                    case "space-between":
                        scrollLayout.contentLayout.getYogaNode().setAlignItems(YogaAlign.SPACE_BETWEEN);
                        break;
                    case "flex-end":
                        scrollLayout.contentLayout.getYogaNode().setAlignItems(YogaAlign.FLEX_END);
                        break;
                    default:
                        break;
                }
            } else {
                MaxStyleParser.parseFieldErrorLog(scrollLayout, "alignItems", value);
            }
        } else if ("flexWrap".equals(property)) {
            if (value instanceof String) {
                String wrap = (String) value;
                // Only "nowrap" and "wrap" are recognised. Other strings are ignored without a
                // log.
                if (wrap.equals("nowrap")) {
                    scrollLayout.contentLayout.getYogaNode().setWrap(YogaWrap.NO_WRAP);
                } else if (wrap.equals("wrap")) {
                    scrollLayout.contentLayout.getYogaNode().setWrap(YogaWrap.WRAP);
                }
            } else {
                MaxStyleParser.parseFieldErrorLog(scrollLayout, "flexWrap", value);
            }
        }
    }

    @Override
    public void initProps(Component<? extends View> component, Map<String, Object> componentProps) {
        MaxUIScrollFlexLayout scrollLayout = (MaxUIScrollFlexLayout) component;

        // The reset runs before the inherited setup, so whatever that setup applies lands on the
        // reset views and is not cleared afterwards.
        scrollLayout.resetScrollViews();
        super.initProps(component, componentProps);
    }

    @Override
    public void setPadding(Component<? extends View> component, String property, Object value) {
        // Padding goes on the content layout's node, so it insets the scrolled children rather
        // than the container itself.
        MaxUIScrollFlexLayout scrollLayout = (MaxUIScrollFlexLayout)component;
        // The four parsers come in top, right, bottom, left order, and each one sets the edge it
        // names.
        multipleSize(value, new MaxBaseProps.SizeParser[]{new MaxBaseProps.SizeParser() {
            // Percent and auto paddings are ignored here. Only absolute sizes take effect.
            @Override
            public void onPercent(float percent) {
            }

            @Override
            public void onAuto() {
            }

            @Override
            public void onSize(float size) {
                // Sizes are scaled to pixels for this component's display before they reach Yoga.
                scrollLayout.contentLayout.getYogaNode().setPadding(YogaEdge.TOP, MaxUIDensityHelper.scale2px(scrollLayout.getDisplay(), size));
            }
        }, new MaxBaseProps.SizeParser() {
            @Override
            public void onPercent(float percent) {
            }

            @Override
            public void onAuto() {
            }

            @Override
            public void onSize(float size) {
                scrollLayout.contentLayout.getYogaNode().setPadding(YogaEdge.RIGHT, MaxUIDensityHelper.scale2px(scrollLayout.getDisplay(), size));
            }
        }, new MaxBaseProps.SizeParser() {
            @Override
            public void onPercent(float percent) {
            }

            @Override
            public void onAuto() {
            }

            @Override
            public void onSize(float size) {
                scrollLayout.contentLayout.getYogaNode().setPadding(YogaEdge.BOTTOM, MaxUIDensityHelper.scale2px(scrollLayout.getDisplay(), size));
            }
        }, new MaxBaseProps.SizeParser() {
            @Override
            public void onPercent(float percent) {
            }

            @Override
            public void onAuto() {
            }

            @Override
            public void onSize(float size) {
                scrollLayout.contentLayout.getYogaNode().setPadding(YogaEdge.LEFT, MaxUIDensityHelper.scale2px(scrollLayout.getDisplay(), size));
            }
        }});
    }
}
