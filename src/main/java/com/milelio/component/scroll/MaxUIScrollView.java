/*
 * A scroll container component. Its root is a ScrollFrameLayout that holds a nested scroll view,
 * and the scroll view holds a FlexboxLayout with the child views. Three Yoga nodes take part: the
 * component's own node, scrollNode for the scroll view and contentNode for the content. Children
 * go into both the component tree and contentLayout at the same index, and percent heights are
 * turned into pixels from the view's current height. With an auto height, a HeightSyncer copies
 * the content height into scrollNode about every 16 ms. The over-scroll callback fires at most
 * once per 1500 ms.
 */
package com.milelio.component.scroll;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.blankj.utilcode.util.KeyboardUtils;
import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaEdge;
import com.facebook.yoga.YogaNode;
import com.facebook.yoga.YogaOverflow;
import com.facebook.yoga.YogaPositionType;
import com.facebook.yoga.YogaUnit;
import com.milelio.common.log.MaxUILogger;
import com.milelio.component.R;
import com.milelio.component.ScrollViewPropsParser;
import com.milelio.component.atom.flexbox.Column;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.atom.flexbox.Row;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.MaxUIContext;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.parser.MaxStyleParser;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;
import com.milelio.layout.ScrollFrameLayout;
import com.milelio.layout.ViewNode;
import com.milelio.layout.WebNodeFactory;

import java.lang.ref.WeakReference;

public class MaxUIScrollView extends ComponentLayout<ScrollFrameLayout> {

    /**
     * Holds the child views in the same order as the indexes given to add and remove; it is the
     * only child of scrollView.
     */
    public FlexboxLayout contentLayout;
    /**
     * Called with a null argument on over-scroll, and only while canOverScroll is true.
     */
    public MaxFunction overScrollCallback;
    public YogaNode contentNode;
    public YogaNode scrollNode;

    /**
     * Non-null only after setHeightAuto has run; setHeightPercent, setHeightValue and onDestroy
     * stop it but keep the reference.
     */
    public HeightSyncer heightSyncer;
    /**
     * Last contentNode layout height copied into scrollNode; it starts at 0, so a content height
     * of 0 is never copied.
     */
    public float lastLayoutHeight;

    public MaxUIScrollView(MaxUIContext context) {
        super(context);
    }

    public MaxUIScrollView() {
    }

    /**
     * Stays null until onCreateView runs, which is why setScrollDirection checks it.
     */
    public MaxUINestScrollView scrollView;

    public boolean canOverScroll = true;
    /**
     * Posted 1500 ms after each fired over-scroll so that the next one can fire again.
     */
    public Runnable resetOverScrollTask = () -> canOverScroll = true;

    /**
     * Resolves percent sizes and bottom anchoring against this view's current height, and requests
     * a layout only when something changed. Any exception is printed and leaves the child as it
     * was.
     */
    private void fitChildHeight(Component component) {
        try {
            boolean flag = false;
            if (component.getHeightUnit() == YogaUnit.PERCENT) {
                int height = Math.round(getView().getHeight() * (component.getHeightValue() / 100));
                component.setHeight(height);
                flag = true;
            }
            if (component.getNode().getMaxHeight().unit == YogaUnit.PERCENT) {
                int height = Math.round(getView().getHeight() * (component.getMaxHeightValue() / 100));
                component.getNode().setMaxHeight(height);
                flag = true;
            }

            // Only absolutely positioned Column or Row children that are anchored by bottom alone
            // are converted.
            if ((component instanceof Column || component instanceof Row)
                    && ((MaxUIFlexbox) component).getNode().getPositionType().intValue() == YogaPositionType.ABSOLUTE.intValue()) {
                if (((MaxUIFlexbox) component).getNode().getPosition(YogaEdge.TOP).unit == YogaUnit.UNDEFINED) {
                    if (((MaxUIFlexbox) component).getBottomPosition().unit == YogaUnit.POINT) {
                        float height = ((MaxUIFlexbox) component).getBottomPosition().value;
                        // Turns a bottom offset into a top offset: on an 800 px view a bottom of
                        // 100 becomes a top of 700, and bottom is then set to 0.
                        component.setPositionTop(getView().getHeight() - height);
                        component.setPositionBottom(0);
                        flag = true;
                    }
                }
            }

            if (flag) {
                component.requestLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The child's view node is inserted at the same index as in the component tree. The fitting is
     * posted so that it reads this view's height after the current pass. A null child or a child
     * without a view only reaches super.
     */
    @Override
    public void add(Component<? extends View> child, int index) {
        super.add(child, index);
        if (child != null && child.getView() != null) {
            contentLayout.addViewNode(child.getViewNode(), index);
            contentLayout.post(() -> {
                fitChildHeight(child);
            });
        }
    }

    @Override
    public ScrollFrameLayout onCreateView() {
        ScrollFrameLayout layout = new ScrollFrameLayout(getAndroidContext(), getNode());
        getNode().setWidthPercent(100);
        getNode().setHeightPercent(100);
        // scrollView has to exist before setScrollDirection runs, because that method does nothing
        // while the field is null.
        scrollView = (MaxUINestScrollView) LayoutInflater.from(getAndroidContext()).inflate(R.layout.scroll_view, null, false);
        scrollView.setClipChildren(true);
        scrollView.setFillViewport(true);
        setScrollDirection("vertical");
        scrollView.setOnMaxScrollChangedListener(new ScrollStateListener(this));
        // removeCallbacks before postDelayed keeps at most one reset pending, so the 1500 ms
        // window counts from the latest fired callback.
        scrollView.setOnOverScrolledListener(() -> {
            if (overScrollCallback != null) {
                if (canOverScroll) {
                    overScrollCallback.call(null);
                    canOverScroll = false;
                    getView().removeCallbacks(resetOverScrollTask);
                    getView().postDelayed(resetOverScrollTask, 1500);
                }
            }
        });
        scrollNode = WebNodeFactory.create();
        scrollNode.setWidthPercent(100);
        scrollNode.setHeightPercent(100);
        ViewNode scrollViewNode = new ViewNode(scrollView, scrollNode);
        layout.addViewNode(scrollViewNode);
        contentNode = WebNodeFactory.create();
        contentLayout = new FlexboxLayout(getAndroidContext(), contentNode);
        contentLayout.setTag(com.milelio.core.R.id.component_node, contentNode);
        // Content is full width but sets no height, so it grows with its children and can be
        // taller than the scroll view.
        contentNode.setWidthPercent(100);
        contentNode.setAlignItems(YogaAlign.FLEX_START);
        contentNode.setOverflow(YogaOverflow.VISIBLE);
        contentLayout.setClipChildren(false);
        scrollView.addView(contentLayout, 0);
        new WeakReference<>(scrollView);
        new WeakReference<>(scrollNode);
        return layout;
    }

    public final Runnable scrollToTopTask = this::scrollToTop;

    /**
     * Runs 200 ms after scrolling stops: the soft keyboard of a field scrolled away is closed.
     */
    public final Runnable hideRunnable = () -> KeyboardUtils.hideSoftInput(scrollView);

    /**
     * Scroll listener of the nested scroll view; it reaches this component's hideRunnable.
     */
    public static class ScrollStateListener implements MaxUINestScrollView.ScrollChangedListener {
        public final MaxUIScrollView maxUIScrollView;

        public ScrollStateListener(MaxUIScrollView maxUIScrollView) {
            this.maxUIScrollView = maxUIScrollView;
        }
    }

    /**
     * Reports through two-way binding only when the scroll offset is not already 0.
     */
    public final void scrollToTop() {
        if (scrollView.getScrollY() != 0) {
            twoWayBindingDataChange("scrollToTop", Boolean.FALSE, 0);
        }
    }

    @Override
    public void onComponentAdded() {

    }

    @Override
    public void onChildAllAdded() {
        super.onChildAllAdded();
        contentLayout.post(() -> {
        });
    }

    /**
     * Clearing tickListener as well as stopping releases the lambda that refers to this
     * component's nodes and views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (heightSyncer != null) {
            heightSyncer.stop();
            heightSyncer.tickListener = null;
        }
    }

    /**
     * Repeatedly notifies its listener about every 16 ms until stopped.
     */
    public static class HeightSyncer {
        public final Handler handler = new Handler(this::handleTick);

        public interface TickListener {
            void onTick();
        }

        public TickListener tickListener;

        private boolean handleTick(Message msg) {
            if (msg.what == 1) {
                if (tickListener != null) {
                    tickListener.onTick();
                }
                // The tick is rescheduled even while tickListener is null, so only stop ends the
                // loop.
                handler.sendEmptyMessageDelayed(1, 16);
                return true;
            }
            return false;
        }

        public void stop() {
            handler.removeMessages(1);
        }
    }

    /**
     * Posted so that scrollNode is marked dirty after the views are attached.
     */
    @Override
    public void onViewCreated() {
        super.onViewCreated();
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollNode.dirty();
            }
        });
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return ScrollViewPropsParser.class;
    }

    /**
     * The view leaves contentLayout before super removes the component, so both lists stay the
     * same length.
     */
    @Override
    public void remove(Component child) {
        if (child != null) {
            View view = child.getView();
            contentLayout.removeView(view);
        }
        super.remove(child);
    }

    @Override
    public void removeAll() {
        super.removeAll();
        contentLayout.removeAllViews();
    }

    /**
     * Re-resolves the percent heights of the content children against the current view height: on
     * an 800 px view, a 25 percent child becomes 200. Each child has its own try, so one failure
     * does not stop the loop.
     */
    @Override
    public void setCondition(Object condition) {
        super.setCondition(condition);
        for (int i = 0; i < contentNode.getChildCount(); i++) {
            try {
                YogaNode node = contentNode.getChildAt(i);
                if (node.getHeight().unit == YogaUnit.PERCENT) {
                    int height = Math.round(getView().getHeight() * (node.getHeight().value / 100));
                    node.setHeight(height);
                }
                contentLayout.requestLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Accepts a String or a Number; other types are only logged. A String that is not a number
     * throws NumberFormatException from parseFloat. When the parent is a flexbox other than Row
     * and grow is above 0, for example "1", scrollNode and contentNode are set to 100 percent
     * height so they fill the grown size.
     */
    @Override
    public void setFlexGrow(Object flexGrow) {
        if (flexGrow instanceof String) {
            if (getParent() != null && !(getParent() instanceof Row)) {
                if (getParent().getView() instanceof FlexboxLayout) {
                    if (Float.parseFloat((String) flexGrow) > 0) {
                        scrollNode.setHeightPercent(100);
                        scrollNode.dirty();
                        contentNode.setHeightPercent(100);
                    }
                }
            }
            getNode().setFlexGrow(Float.parseFloat((String) flexGrow));
        } else if (flexGrow instanceof Number) {
            if (getParent() != null && !(getParent() instanceof Row)) {
                if (getParent().getView() instanceof FlexboxLayout) {
                    if (((Number) flexGrow).floatValue() > 0) {
                        scrollNode.setHeightPercent(100);
                        scrollNode.dirty();
                        contentNode.setHeightPercent(100);
                    }
                }
            }
            getNode().setFlexGrow(((Number) flexGrow).floatValue());
        } else {
            MaxStyleParser.parseFieldErrorLog(this, "flexGrow", flexGrow);
        }
    }

    /**
     * Follows setFlexGrow with flexShrink: a positive value under a non-Row flexbox parent makes
     * scrollNode and contentNode 100 percent tall, and other types are logged.
     */
    @Override
    public void setFlexShrink(Object flexShrink) {
        if (flexShrink instanceof String) {
            if (getParent() != null && !(getParent() instanceof Row)) {
                if (getParent().getView() instanceof FlexboxLayout) {
                    if (Float.parseFloat((String) flexShrink) > 0) {
                        scrollNode.setHeightPercent(100);
                        scrollNode.dirty();
                        contentNode.setHeightPercent(100);
                    }
                }
            }
            getNode().setFlexShrink(Float.parseFloat((String) flexShrink));
        } else if (flexShrink instanceof Number) {
            if (getParent() != null && !(getParent() instanceof Row)) {
                if (getParent().getView() instanceof FlexboxLayout) {
                    if (((Number) flexShrink).floatValue() > 0) {
                        scrollNode.setHeightPercent(100);
                        scrollNode.dirty();
                        contentNode.setHeightPercent(100);
                    }
                }
            }
            getNode().setFlexShrink(((Number) flexShrink).floatValue());
        } else {
            MaxStyleParser.parseFieldErrorLog(this, "flexShrink", flexShrink);
        }
    }

    /**
     * With an auto height, scrollNode takes its height from the content measured on each tick. If
     * the content grows from 300 to 450, the next tick sets scrollNode to 450 and requests a
     * layout.
     */
    @Override
    public void setHeightAuto() {
        super.setHeightAuto();
        scrollNode.setHeightAuto();

        // Any earlier syncer is stopped before it is replaced.
        if (heightSyncer != null) {
            heightSyncer.tickListener = null;
            heightSyncer.stop();
        }
        heightSyncer = new HeightSyncer();
        heightSyncer.tickListener = () -> {
            float defH = contentNode.getLayoutHeight();
            if (defH != lastLayoutHeight) {
                lastLayoutHeight = defH;
                scrollNode.setHeight(defH);
                scrollView.requestLayout();
            }
        };
        // A delay of 0 starts the loop on the next pass of the handler's looper.
        heightSyncer.handler.sendEmptyMessageDelayed(1, 0);
    }

    /**
     * With a percent height, scrollNode fills this component again and the content height is no
     * longer copied.
     */
    @Override
    public void setHeightPercent(float height) {
        super.setHeightPercent(height);
        scrollNode.setHeightPercent(100);
        if (heightSyncer != null) {
            heightSyncer.tickListener = null;
            heightSyncer.stop();
        }
    }

    /**
     * Same as setHeightPercent for a fixed height: scrollNode fills the component and the syncer
     * stops.
     */
    @Override
    public void setHeightValue(float height) {
        super.setHeightValue(height);
        scrollNode.setHeightPercent(100);
        if (heightSyncer != null) {
            heightSyncer.tickListener = null;
            heightSyncer.stop();
        }
    }

    /**
     * Caps scrollNode at the component's own maximum height.
     */
    @Override
    public void setMaxHeight(Object maxHeight) {
        super.setMaxHeight(maxHeight);
        scrollNode.setMaxHeightPercent(100);
    }

    /**
     * Padding is put on contentNode, not on this node, so it scrolls with the content. The
     * density-scaled value is truncated to an int.
     */
    @Override
    public void setPadding(Object padding, YogaEdge edge) {
        int paddingPx = (int) MaxUIDensityHelper.scale2px(getDisplay(), parsePxFloat(padding));
        contentNode.setPadding(edge, paddingPx);
    }

    /**
     * A negative index skips the view removal but still reaches super. Any exception is logged
     * with the current child count instead of being thrown.
     */
    @Override
    public void remove(int index) {
        try {
            if (index >= 0) {
                contentLayout.removeViewAt(index);
            }
            super.remove(index);
        } catch (Exception e) {
            MaxUILogger.e("TinyUIScrollView", "wrong remove index，children size：" + contentLayout.getChildCount() + " index = " + index);
        }
    }

    /**
     * Only the vertical scroll bar is switched: any value other than "vertical" (in any case),
     * including null, hides it.
     */
    public void setScrollDirection(String scrollDirection) {
        if (scrollView != null) {
            // 设置默认水平或者垂直滚动条
            scrollView.setScrollbarFadingEnabled(true);
            scrollView.setVerticalScrollBarEnabled("vertical".equalsIgnoreCase(scrollDirection));
        }
    }
}
