/*
 * Builds a scrolling container. A root layout on the component's node holds a vertical scroll
 * view, which holds a horizontal scroll view, which holds a content flexbox with its own yoga node
 * where child views go. Adding or removing a child updates the base component list, mirrors the
 * change on the content layout and hands updatePercentSizes to the scheduler. That pass registers
 * one-shot global layout listeners that turn percent height, max height and width into pixel sizes
 * from the root view's measured size. Listeners that have not fired yet are tracked in a list and
 * removed when the component is destroyed.
 */
package com.milelio.component.atom.flexbox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaEdge;
import com.facebook.yoga.YogaNode;
import com.facebook.yoga.YogaUnit;
import com.milelio.component.R;
import com.milelio.component.ScrollFlexLayoutPropsParser;
import com.milelio.component.ScrollIntentLayout;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.engine.DataStreamScheduler;
import com.milelio.core.parser.MaxStyleParser;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexHorizontalScrollView;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.WebNodeFactory;

import java.util.ArrayList;
import java.util.List;

public class MaxUIScrollFlexLayout extends ComponentLayout {

    public VerticalScrollView verticalScroll;
    public FlexHorizontalScrollView horizontalScroll;
    public FlexboxLayout contentLayout;

    /**
     * Null until the first percent-sized child is seen; it holds listeners registered but not yet
     * fired.
     */
    public List<ViewTreeObserver.OnGlobalLayoutListener> layoutListeners = null;

    @Override
    public View onCreateView() {
        verticalScroll = (VerticalScrollView) LayoutInflater.from(getAndroidContext()).inflate(R.layout.scroll_view_vertical, null, false);
        // With fill viewport the content is stretched to at least the scroll view's size when it
        // is shorter.
        verticalScroll.setFillViewport(true);
        horizontalScroll = (FlexHorizontalScrollView) LayoutInflater.from(getAndroidContext()).inflate(R.layout.scroll_view_horizontal_atom, null);
        horizontalScroll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        horizontalScroll.setFillViewport(true);
        // The content gets a fresh yoga node apart from the component's node, so child nodes
        // attach there and not to the root.
        YogaNode contentYogaNode = WebNodeFactory.create();
        contentLayout = new FlexboxLayout(getAndroidContext(), contentYogaNode);
        contentLayout.setClipChildren(false);
        contentYogaNode.setAlignItems(YogaAlign.STRETCH);
        // The root node takes the full width of its parent.
        getNode().setWidthPercent(100);
        verticalScroll.addView(horizontalScroll);
        horizontalScroll.addView(contentLayout);
        LinearLayout linearLayout = new ScrollIntentLayout(getAndroidContext(), getNode());
        linearLayout.addView(verticalScroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return linearLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (layoutListeners != null) {
            // Pending listeners are removed through the window's decor view observer; listeners
            // that already fired took themselves out of the list.
            ViewTreeObserver obs = getInstanceContext().getMaxBaseWindow().getAndroidWindow().getDecorView().getViewTreeObserver();
            for (ViewTreeObserver.OnGlobalLayoutListener layoutListener : layoutListeners) {
                obs.removeOnGlobalLayoutListener(layoutListener);
            }
        }
    }

    @Override
    public void setFlexGrow(Object flexGrow){
        // A string is parsed as a float and a number converted; anything else is only logged and
        // leaves the node unchanged, and a non-numeric string throws from Float.parseFloat.
        if(flexGrow instanceof String) {
            getNode().setFlexGrow(Float.parseFloat((String)flexGrow));
        }else if(flexGrow instanceof Number) {
            getNode().setFlexGrow(((Number)flexGrow).floatValue());
        }else{
            MaxStyleParser.parseFieldErrorLog(this, "flexGrow", flexGrow);
        }
    }

    @Override
    public void setFlexShrink(Object flexShrink) {
        // Same handling as setFlexGrow, applied to flex shrink.
        if(flexShrink instanceof String){
            getNode().setFlexShrink(Float.parseFloat((String)flexShrink));
        }else if(flexShrink instanceof Number){
            getNode().setFlexShrink(((Number)flexShrink).floatValue());
        }else{
            MaxStyleParser.parseFieldErrorLog(this, "flexShrink", flexShrink);
        }
    }

    @Override
    public void add(Component component, int index) {
        super.add(component, index);

        // A missing component or view stops after the base list update, so no node reaches the
        // content layout and no size pass is scheduled.
        if (component == null || component.getView()== null) {
            return;
        }
        contentLayout.addViewNode(component.getViewNode(), index);

        // The pass registers listeners for every percent-sized child, not only the new one.
        DataStreamScheduler.handler(this::updatePercentSizes);
    }

    @Override
    public void remove(Component component) {
        super.remove(component);

        contentLayout.removeView(component.getView());

        DataStreamScheduler.handler(this::updatePercentSizes);
    }

    @Override
    public void remove(int index) {
        super.remove(index);

        contentLayout.removeViewAt(index);

        DataStreamScheduler.handler(this::updatePercentSizes);
    }

    @Override
    public void removeAll() {
        super.removeAll();

        // Views are cleared here, but no percent pass is scheduled.
        contentLayout.removeAllViews();
    }

    /**
     * Tags both scroll views with the component id and zeroes padding on all sides.
     */
    public void resetScrollViews() {
        horizontalScroll.setTag(getId());
        verticalScroll.setTag(getId());
        setPaddingAll(0);
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return ScrollFlexLayoutPropsParser.class;
    }

    /**
     * Each call adds a fresh listener to the view of every child that has a percent height, max
     * height or width.
     */
    public final void updatePercentSizes() {
        for (int i = 0; i < getChildCount(); i++) {
            Component child = getChildByIndex(i);
            // Children with no percent size are skipped and get no listener.
            if (child.getHeightUnit() != YogaUnit.PERCENT
                && child.getNode().getMaxHeight().unit != YogaUnit.PERCENT
                && child.getWidthUnit() != YogaUnit.PERCENT
                && child.getWidthUnit() != YogaUnit.PERCENT) {
                continue;
            }

            // Percent sizes are resolved against the container once it has been laid out
            final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener takes itself out of the list and the observer first, so it runs
                    // once per registration.
                    layoutListeners.remove(this);
                    child.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    boolean shouldRequestLayout = false;
                    if (child.getHeightUnit() == YogaUnit.PERCENT) {
                        // Example: a root height of 800 and a 50 percent child give round(800 *
                        // 0.5) = 400, set as a fixed height.
                        int height = Math.round(((ScrollIntentLayout)getView()).getHeight() * (child.getHeightValue() / 100f));
                        child.getNode().setHeight(height);
                        shouldRequestLayout = true;
                    }
                    if (child.getNode().getMaxHeight().unit == YogaUnit.PERCENT) {
                        int height = Math.round(((ScrollIntentLayout)getView()).getHeight() * (child.getMaxHeightValue() / 100f));
                        child.getNode().setMaxHeight(height);
                        shouldRequestLayout = true;
                    }
                    if (child.getWidthUnit() == YogaUnit.PERCENT) {
                        // A padding with an undefined unit counts as 0; otherwise its value is cut
                        // to an int.
                        int paddingLeft = contentLayout.getYogaNode().getPadding(YogaEdge.LEFT).unit.equals(YogaUnit.UNDEFINED) ? 0 : (int)contentLayout.getYogaNode().getPadding(YogaEdge.LEFT).value;
                        int paddingRight = contentLayout.getYogaNode().getPadding(YogaEdge.RIGHT).unit.equals(YogaUnit.UNDEFINED) ? 0 : (int)contentLayout.getYogaNode().getPadding(YogaEdge.RIGHT).value;

                        // Example: a root width of 1080 with 20 left and 20 right padding and a 50
                        // percent width give round(1040 * 0.5) = 520.
                        int width = Math.round(((((ScrollIntentLayout)getView()).getWidth() - paddingLeft - paddingRight) * (child.getWidthValue() / 100f)));
                        child.getNode().setWidth(width);
                        shouldRequestLayout = true;
                    }
                    // Layout is requested only when at least one size was changed.
                    if (shouldRequestLayout) {
                        contentLayout.requestLayout();
                    }
                }
            };
            // The list is created on the first percent-sized child.
            if (layoutListeners == null) {
                layoutListeners = new ArrayList<>();
            }
            layoutListeners.add(layoutListener);
            child.getView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

}
