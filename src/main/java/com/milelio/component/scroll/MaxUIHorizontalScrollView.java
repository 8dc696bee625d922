/*
 * Holds child components in a horizontally scrolling row laid out with Yoga. onCreateView builds a
 * chain of three views: the frame with the component's own node, a HorizontalScrollView with
 * scrollNode, and a FlexboxLayout with contentNode. add, remove and removeAll work on that
 * innermost layout. A pre-draw listener marks scrollNode dirty so the scroll view is measured
 * again, and the height setters keep both inner nodes in step with the frame's height.
 * onViewCreated needs onCreateView to have run, because it copies wrap and padding into
 * contentNode.
 */
package com.milelio.component.scroll;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaEdge;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaNode;
import com.facebook.yoga.YogaPositionType;
import com.facebook.yoga.YogaUnit;
import com.milelio.component.HorizontalScrollViewPropsParser;
import com.milelio.component.R;
import com.milelio.component.atom.flexbox.Column;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.atom.flexbox.Row;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.parser.MaxStyleParser;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.HorizontalScrollView;
import com.milelio.layout.ScrollFrameLayout;
import com.milelio.layout.ViewNode;
import com.milelio.layout.WebNodeFactory;

public class MaxUIHorizontalScrollView extends ComponentLayout<ScrollFrameLayout> {
    /**
     * Yoga node of the scroll view inside the frame. It stays null until onCreateView runs, which
     * is why the height setters check it.
     */
    public YogaNode scrollNode;
    public YogaNode contentNode;
    public HorizontalScrollView scrollView;
    /**
     * Innermost layout that holds the children's views.
     */
    public FlexboxLayout contentLayout;

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return HorizontalScrollViewPropsParser.class;
    }

    @Override
    public ScrollFrameLayout onCreateView() {
        ScrollFrameLayout scrollFrameLayout = new ScrollFrameLayout(getAndroidContext(), getNode());
        // The frame always takes the full width of its parent.
        getNode().setWidthPercent(100);
        scrollView = (HorizontalScrollView) LayoutInflater.from(getAndroidContext()).inflate(R.layout.scroll_view_horizontal, null);
        scrollView.setClipChildren(true);
        scrollView.setFillViewport(true);
        if (scrollView != null) {
            scrollView.setScrollbarFadingEnabled(true);
            scrollView.setHorizontalScrollBarEnabled(true);
        }
        scrollNode = WebNodeFactory.create();
        scrollNode.setWidthPercent(100);
        // The scroll view gets its own node so the frame's Yoga layout can size it.
        scrollFrameLayout.addViewNode(new ViewNode(scrollView, scrollNode));
        // View.setOnScrollChangeListener exists only from API 23 (M), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    try {
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        contentNode = WebNodeFactory.create();
        contentLayout = new FlexboxLayout(getAndroidContext(), contentNode);
        contentLayout.setTag(com.milelio.core.R.id.component_node,contentNode);
        // Each pre-draw of the content calls preDrawListener, which marks scrollNode dirty.
        contentLayout.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        // Children are laid out left to right and aligned to the top of the row.
        contentNode.setFlexDirection(YogaFlexDirection.ROW);
        contentNode.setAlignItems(YogaAlign.FLEX_START);
        scrollView.addView(contentLayout, 0);
        return scrollFrameLayout;
    }

    @Override
    public void add(Component component, int index) {
        super.add(component, index);
        if (null != component) {
            View childView = component.getView();
            if (null != childView) {
                // The child goes into the inner flexbox at the same index it was given in the
                // component tree.
                contentLayout.addViewNode(new ViewNode(childView, component.getNode()), index);
                // Posting delays this code until after a layout pass, when getView().getWidth()
                // and getHeight() return real sizes.
                contentLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            boolean isNeedRequestLayout = false;
                            // A percent width becomes a fixed pixel width based on the frame's
                            // width: 50% of a 720 px frame gives 360.
                            if (component.getNode().getWidth().unit == YogaUnit.PERCENT){
                                float parentWidth = getView().getWidth();
                                float childMinWidth = component.getNode().getWidth().value / 100.f * parentWidth;
                                int convertWidth = Math.round(childMinWidth);
                                component.getNode().setWidth(convertWidth);
                                isNeedRequestLayout = true;
                            }
                            // A percent max width is converted the same way and rounded to the
                            // nearest pixel.
                            if (component.getNode().getMaxWidth().unit == YogaUnit.PERCENT){
                                float parentWidth = getView().getWidth();
                                float childMaxWidth = component.getNode().getMaxWidth().value / 100.f * parentWidth;
                                int convertWidth = Math.round(childMaxWidth);
                                component.getNode().setMaxWidth(convertWidth);
                                isNeedRequestLayout = true;
                            }
                            if (isNeedRequestLayout){
                                component.requestLayout();
                            }
                            // An absolutely positioned Row or Column that has a point right offset
                            // and no left offset gets its vertical position rewritten from the
                            // top.
                            if ((component instanceof Column || component instanceof Row)
                                    && ((MaxUIFlexbox)component).getNode().getPositionType().intValue() == YogaPositionType.ABSOLUTE.intValue()
                                    && ((MaxUIFlexbox)component).getNode().getPosition(YogaEdge.LEFT).unit == YogaUnit.UNDEFINED
                                    && ((MaxUIFlexbox)component).getNode().getPosition(YogaEdge.RIGHT).unit == YogaUnit.POINT) {
                                // Top becomes the frame height minus the bottom position value, so
                                // a 400 px frame with a value of 100 gives a top of 300, and
                                // bottom is set to 0.
                                float rightPoint = ((MaxUIFlexbox)component).getBottomPosition().value;
                                float parentHeight = getView().getHeight();
                                component.setPositionTop(parentHeight - rightPoint);
                                component.setPositionBottom(0.0f);
                                isNeedRequestLayout = true;
                            }

                            if (isNeedRequestLayout){
                                component.requestLayout();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    public ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // Marking the node dirty makes Yoga measure the scroll view again on the next layout.
            // Returning true lets the draw go ahead.
            scrollNode.dirty();
            return true;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (contentLayout != null) {
            contentLayout.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
        // The listener is also removed from the observer of the window's decor view.
        getInstanceContext().getMaxBaseWindow().getAndroidWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }

    @Override
    public void setFlexGrow(Object value) {
        // Strings are parsed with Float.parseFloat, which throws NumberFormatException for
        // non-numeric text. Values of any other type are only logged.
        if (value instanceof String) {
            getNode().setFlexGrow(Float.parseFloat((String) value));
        } else if (value instanceof Number) {
            getNode().setFlexGrow(((Number) value).floatValue());
        } else {
            MaxStyleParser.parseFieldErrorLog(this, "flexGrow", value);
        }
    }

    @Override
    public void setFlexShrink(Object value) {
        if (value instanceof String) {
            getNode().setFlexShrink(Float.parseFloat((String) value));
        } else if (value instanceof Number) {
            getNode().setFlexShrink(((Number) value).floatValue());
        } else {
            MaxStyleParser.parseFieldErrorLog(this, "flexShrink", value);
        }
    }

    @Override
    public void reset() {
        super.reset();
        if (scrollView != null) {
            // Reset also returns the scroll position to the start.
            scrollView.scrollTo(0, 0);
        }
    }

    @Override
    public void setBorderWidth(String value) {
        super.setBorderWidth(value);
        Float.parseFloat(parseValueWithPixel(value));
    }

    @Override
    public void setBorderWidth(float value) {
        super.setBorderWidth(value);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // ALL is copied first and then each edge, so the component node's per-edge padding ends up
        // on the content.
        contentNode.setWrap(getNode().getWrap());
        contentNode.setPadding(YogaEdge.ALL,getNode().getPadding(YogaEdge.ALL).value);
        contentNode.setPadding(YogaEdge.LEFT,getNode().getPadding(YogaEdge.LEFT).value);
        contentNode.setPadding(YogaEdge.BOTTOM,getNode().getPadding(YogaEdge.BOTTOM).value);
        contentNode.setPadding(YogaEdge.RIGHT,getNode().getPadding(YogaEdge.RIGHT).value);
        contentNode.setPadding(YogaEdge.TOP,getNode().getPadding(YogaEdge.TOP).value);
    }

    @Override
    public void remove(Component component) {
        if (null != component) {
            View childView = component.getView();
            // The view leaves the inner flexbox before super.remove updates the component tree.
            contentLayout.removeView(childView);
        }
        super.remove(component);
    }

    @Override
    public void removeAll() {
        super.removeAll();
        // The inner views are cleared after super.removeAll.
        contentLayout.removeAllViews();
    }

    @Override
    public void setHeightValue(float value) {
        super.setHeightValue(value);
        // A fixed or percent height makes both inner nodes fill 100% of the frame's height.
        if (null != scrollNode) {
            scrollNode.setHeightPercent(100);
            contentNode.setHeightPercent(100);
        }
    }

    @Override
    public void setHeightPercent(float value) {
        super.setHeightPercent(value);
        if (null != scrollNode) {
            scrollNode.setHeightPercent(100);
            contentNode.setHeightPercent(100);
        }
    }

    @Override
    public void setHeightAuto() {
        super.setHeightAuto();
        if (null != scrollNode) {
            // With auto height, both inner nodes take their height from their content.
            scrollNode.setHeightAuto();
            contentNode.setHeightAuto();
        }
    }
}
