/*
 * Sizes and places child views from a Yoga flexbox tree. Each child view is paired with a YogaNode
 * in mYogaNodes and placed under this layout's node by addViewNode; the remove overrides unhook
 * that node before the view leaves the ViewGroup. Only a layout whose parent is not a
 * FlexboxLayout runs createLayout, which turns Android measure specs and the kind of parent into
 * Yoga size constraints and then calculates the tree. applyLayoutRecursive then lays out each
 * direct child at its computed box, and nested layouts repeat this step in their own onLayout.
 * Leaf views report their size back to Yoga through ViewMeasureFunction.
 */
package com.milelio.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.yoga.YogaDirection;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaMeasureFunction;
import com.facebook.yoga.YogaMeasureMode;
import com.facebook.yoga.YogaMeasureOutput;
import com.facebook.yoga.YogaNode;
import com.facebook.yoga.YogaOverflow;
import com.facebook.yoga.YogaUnit;
import com.facebook.yoga.YogaWrap;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.Map;

public class FlexboxLayout extends ViewGroup {
    private static final String TAG = FlexboxLayout.class.getSimpleName();
    private final YogaNode mYogaNode;
    /**
     * Maps each child view to its Yoga node. It is used to skip duplicate adds and to find the
     * node on removal or invalidate.
     */
    private final Map<View, YogaNode> mYogaNodes;
    private OnPressListener onPressListener;
    private OnReleaseListener onReleaseListener;

    public FlexboxLayout(Context context, YogaNode mYogaNode) {
        super(context);
        this.mYogaNode = mYogaNode;
        this.mYogaNodes = new HashMap<>();
        // Node data links back to the view; applyLayoutRecursive and ViewMeasureFunction read it
        // to find the view for a node.
        this.mYogaNode.setData(this);
        // Lets a childless layout be measured. Each add method clears it first, because Yoga does
        // not accept a measure function on a node that has children.
        this.mYogaNode.setMeasureFunction(new FlexboxLayout.ViewMeasureFunction());
        applyLayoutParamsWithNode(mYogaNode, this);
    }

    private void applyChildLayoutParams(YogaNode node, View component) {
        applyLayoutParamsWithNode(node, component);
    }

    /**
     * Only switches the node to RTL; under an LTR configuration the node's direction is left as it
     * was.
     */
    public static void applyLayoutParamsWithNode(YogaNode node, View view) {
        int dir = view.getResources().getConfiguration().getLayoutDirection();
        if (dir == View.LAYOUT_DIRECTION_RTL) {
            node.setDirection(YogaDirection.RTL);
        }
    }


    /**
     * Called with this layout's own node, so view == this. The loop then visits each direct child,
     * and each child returns early from its own loop because its view is not this. Nested
     * FlexboxLayouts are positioned here and lay out their own children in their own onLayout.
     */
    private void applyLayoutRecursive(YogaNode node, float rootX, float rootY) {
        final View view = (View) node.getData();


        if (view != null && view != this) {
            // GONE children get no measure or layout pass and keep their previous bounds.
            if (view.getVisibility() == View.GONE) {
                return;
            }
            // Yoga positions are floats relative to the owner node. For example, layoutX 10.4,
            // layoutY 20.6 and width 100.5 give left 10, top 21 and width 101.
            final int left = Math.round(rootX + node.getLayoutX());
            final int top = Math.round(rootY + node.getLayoutY());
            final int width = Math.round(node.getLayoutWidth());
            final int height = Math.round(node.getLayoutHeight());

            // EXACTLY specs make the view's measured size equal the Yoga box, so right and bottom
            // below match the computed layout.
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            final int right = left + view.getMeasuredWidth();
            final int bottom = top + view.getMeasuredHeight();
            view.layout(left, top, right, bottom);
        }
        int count = node.getChildCount();

        for (int i = 0; i < count; i++) {
            if (this.equals(view)) {
                applyLayoutRecursive(node.getChildAt(i), rootX, rootY);
            } else {
                if (view instanceof FlexboxLayout) {
                }
            }
        }
    }

    private void createLayout(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        final int height = View.MeasureSpec.getSize(heightMeasureSpec);
        final int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        float nodeWidth = width;
        float nodeHeight = height;
        // Views tagged as a page grow with their content instead of taking the spec height.
        if (getTag() != null && getTag() instanceof String && ((String) getTag()).contains("_pageView_")) {
            mYogaNode.setHeightAuto();
        } else if (getParent() instanceof NestedScrollView) {
            mYogaNode.setHeightAuto();
            if (!YogaUnit.AUTO.equals(mYogaNode.getHeight().unit)) {
                mYogaNode.setMinHeight(((NestedScrollView) getParent()).getMeasuredHeight());
            }
        } else if (getParent() instanceof ScrollView) {
            mYogaNode.setHeightAuto();
        } else if (getParent() instanceof FlexHorizontalScrollView) {
            mYogaNode.setHeightAuto();
        } else if (getParent() instanceof HorizontalScrollView) {
            // Under this horizontal scroller, an explicit height is replaced by the spec height,
            // while an auto height is left alone.
            if (mYogaNode.getHeight().unit != YogaUnit.AUTO) {
                mYogaNode.setHeight(nodeHeight);
            }
        } else if (getParent() instanceof RecyclerView) {
            mYogaNode.setHeightAuto();
        } else {
            // With AT_MOST or UNSPECIFIED specs the node keeps whatever height it already has.
            if (heightMode == MeasureSpec.EXACTLY) {
                mYogaNode.setHeight(nodeHeight);
            }
        }

        // Under horizontal scrollers the width is auto, so content can extend past the viewport. A
        // wrapping row instead takes the viewport width so that it has a line length to wrap at.
        if (getParent() instanceof FlexHorizontalScrollView || getParent() instanceof HorizontalScrollView) {
            if (getYogaNode().getFlexDirection().equals(YogaFlexDirection.ROW) && getYogaNode().getWrap().equals(YogaWrap.WRAP)) {
                mYogaNode.setWidth(nodeWidth);
            } else {
                mYogaNode.setWidthAuto();
            }
        } else if (getParent() instanceof RecyclerView && ((RecyclerView) getParent()).getLayoutManager() != null && ((RecyclerView) getParent()).getLayoutManager() instanceof LinearLayoutManager && ((LinearLayoutManager) ((RecyclerView) getParent()).getLayoutManager()).getOrientation() == OrientationHelper.HORIZONTAL) {
            mYogaNode.setWidthAuto();
        } else {
            if (widthMode == MeasureSpec.EXACTLY) {
                mYogaNode.setWidth(nodeWidth);
            }
        }

        // An AT_MOST height becomes a max height, except for tagged pages, vertical nested
        // scrollers and horizontal scrollers, where content may exceed the spec.
        if ((getTag() == null || !(getTag() instanceof String) || !((String) getTag()).contains("_pageView_")) && (!(getParent() instanceof NestedScrollView)) && heightMode == MeasureSpec.AT_MOST && !(getParent() instanceof HorizontalScrollView) && !(getParent() instanceof FlexHorizontalScrollView)) {
            mYogaNode.setMaxHeight(nodeHeight);
        }
        // An AT_MOST width caps the node whatever the parent is.
        if (widthMode == MeasureSpec.AT_MOST) {
            mYogaNode.setMaxWidth(nodeWidth);
        }
        // Owner size is undefined (NaN), so the result comes only from the width, height, min and
        // max values set above.
        mYogaNode.calculateLayout(Float.NaN, Float.NaN);
    }

    /**
     * 在YOGA树中移除node
     *
     * @param view            移除的view
     * @param calculateLayout 是否重新计算布局
     */
    private void removeViewFromYogaTree(View view, boolean calculateLayout) {
        YogaNode node = mYogaNodes.get(view);
        if (node == null) {
            return;
        }
        // Looks up the node's position under its owner by equality and detaches only the first
        // match.
        YogaNode owner = node.getOwner();
        if (owner != null) {
            for (int i = 0; i < owner.getChildCount(); i++) {
                YogaNode child = owner.getChildAt(i);
                if (child.equals(node)) {
                    owner.removeChildAt(i);
                    break;
                }
            }
        }
        // The map entry is dropped even when the node had no owner.
        mYogaNodes.remove(view);
        if (calculateLayout) {
            // Only the InLayout removal paths recalculate immediately; the others rely on the
            // layout pass that follows a normal removal.
            mYogaNode.calculateLayout(Float.NaN, Float.NaN);
        }
    }

    @Deprecated
    public void addView(FlexboxLayout view) {
        mYogaNode.setMeasureFunction(null);
        super.addView(view);
        if (mYogaNodes.containsKey(view)) {
            return;
        }
        YogaNode childNode = view.getYogaNode();
        mYogaNodes.put(view, childNode);
        mYogaNode.addChildAt(childNode, mYogaNode.getChildCount());
    }

    public void addViewNode(ViewNode viewNode, int index) {
        mYogaNode.setMeasureFunction(null);
        View view = viewNode.getView();
        addView(view, index);

        if (mYogaNodes.containsKey(view)) {
            return;
        }
        YogaNode childNode = viewNode.getNode();
        if (mYogaNodes.containsKey(view)) {
            childNode = mYogaNodes.get(view);
        }
        // These containers are measured by their own Yoga subtree; the other views, TabLayout
        // included, are measured as leaves through ViewMeasureFunction.
        if ((!(view instanceof FlexboxLayout)) && !(view instanceof NestedScrollView)
                && !(view instanceof ScrollFrameLayout)
                && (!(view instanceof HorizontalScrollView) || (view instanceof TabLayout))
                && childNode != null) {
            childNode.setData(view);
            childNode.setMeasureFunction(new FlexboxLayout.ViewMeasureFunction());
            applyChildLayoutParams(childNode, view);
        }
        // Clipping is switched on when an image, text or list child is added and is never switched
        // off here.
        if (view instanceof ImageView || view instanceof TextView || view instanceof RecyclerView) {
            setClipChildren(true);
        }
        mYogaNodes.put(view, childNode);
        // The same index is used for the ViewGroup and the Yoga children, so drawing order and
        // flex order line up.
        mYogaNode.addChildAt(childNode, index);
    }

    @Override
    public void draw(Canvas canvas) {
        // Clips this layout and its children to the Yoga box in local coordinates before anything
        // is drawn.
        if (YogaOverflow.HIDDEN.equals(mYogaNode.getOverflow())) {
            canvas.clipRect(0f, 0f, mYogaNode.getLayoutWidth(), mYogaNode.getLayoutHeight());
        }
        super.draw(canvas);
    }

    public YogaNode getYogaNode() {
        return mYogaNode;
    }

    public void invalidate(View view) {
        if (mYogaNodes.containsKey(view)) {
            YogaNode node = mYogaNodes.get(view);
            // Only nodes with a measure function are marked dirty, since Yoga allows dirty() only
            // on such nodes.
            if (node != null && node.isMeasureDefined()) {
                node.dirty();
            }
        } else {
            // An unknown view is searched for through the nested FlexboxLayout children, and this
            // layout is then redrawn.
            int count = this.mYogaNode.getChildCount();
            for (int i = 0; i < count; i++) {
                YogaNode node = this.mYogaNode.getChildAt(i);
                if (node.getData() instanceof FlexboxLayout) {
                    ((FlexboxLayout) node.getData()).invalidate(view);
                }
            }
            invalidate();
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int w = right - left;
        final int h = bottom - top;
        // Specs built from the assigned bounds are UNSPECIFIED. Because of that, createLayout adds
        // no exact size and no max limit here, and the constraints set in onMeasure remain on the
        // node.
        if (!(getParent() instanceof FlexboxLayout)) {
            // Only the root layout calculates the yoga tree; nested layouts are positioned by it.
            createLayout(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.UNSPECIFIED));
        }
        applyLayoutRecursive(mYogaNode, 0, 0);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!(getParent() instanceof FlexboxLayout)) {
            // Only the root layout calculates the yoga tree; nested layouts are positioned by it.
            createLayout(widthMeasureSpec, heightMeasureSpec);
        }
        // For a nested layout this reads the size from the last calculation run by the root.
        setMeasuredDimension(Math.round(mYogaNode.getLayoutWidth()), Math.round(mYogaNode.getLayoutHeight()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass handles the event first; a listener that returns true only forces the
        // result to true.
        boolean ret = super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (onPressListener != null && onPressListener.onPress()) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture is reported to the release listener, the same as a lift.
            case MotionEvent.ACTION_UP:
                if (onReleaseListener != null && onReleaseListener.onRelease()) {
                    return true;
                }
                break;
        }
        return ret;
    }

    @Override
    public void removeAllViews() {
        int count = getChildCount();
        // The Yoga nodes are unhooked while getChildAt still returns the children, which is why
        // this runs before the super call.
        for (int i = 0; i < count; i++) {
            removeViewFromYogaTree(getChildAt(i), false);
        }
        super.removeAllViews();
    }

    @Override
    public void removeAllViewsInLayout() {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            removeViewFromYogaTree(getChildAt(i), true);
        }
        super.removeAllViewsInLayout();
    }

    @Override
    public void removeView(View view) {
        removeViewFromYogaTree(view, false);
        super.removeView(view);
    }

    @Override
    public void removeViewAt(int index) {
        removeViewFromYogaTree(getChildAt(index), false);
        super.removeViewAt(index);
    }

    @Override
    public void removeViewInLayout(View view) {
        removeViewFromYogaTree(view, true);
        super.removeViewInLayout(view);
    }

    @Override
    public void removeViews(int start, int count) {
        // Covers the same range that the super call removes next.
        for (int i = start; i < start + count; i++) {
            removeViewFromYogaTree(getChildAt(i), false);
        }
        super.removeViews(start, count);
    }

    @Override
    public void removeViewsInLayout(int start, int count) {
        for (int i = start; i < start + count; i++) {
            removeViewFromYogaTree(getChildAt(i), true);
        }
        super.removeViewsInLayout(start, count);
    }

    public void setOnPressListener(OnPressListener onPressListener) {
        this.onPressListener = onPressListener;
    }

    public void setOnReleaseListener(OnReleaseListener onReleaseListener) {
        this.onReleaseListener = onReleaseListener;
    }

    public void addViewNode(ViewNode viewNode) {
        mYogaNode.setMeasureFunction(null);
        View view = viewNode.getView();
        addView(view);

        if (mYogaNodes.containsKey(view)) {
            return;
        }
        YogaNode childNode = viewNode.getNode();
        if (mYogaNodes.containsKey(view)) {
            childNode = mYogaNodes.get(view);
        }
        // Unlike the indexed variant, every child that is not a FlexboxLayout gets a leaf measure
        // function, scroll containers included.
        if ((!(view instanceof FlexboxLayout)) && childNode != null) {
            childNode.setData(view);
            childNode.setMeasureFunction(new FlexboxLayout.ViewMeasureFunction());
            applyChildLayoutParams(childNode, view);
        }
        if (view instanceof ImageView || view instanceof TextView || view instanceof RecyclerView) {
            setClipChildren(true);
        }
        mYogaNodes.put(view, childNode);
        mYogaNode.addChildAt(childNode, mYogaNode.getChildCount());
    }

    public interface OnPressListener {
        boolean onPress();
    }

    public interface OnReleaseListener {
        boolean onRelease();
    }

    public static class ViewMeasureFunction implements YogaMeasureFunction {

        private int viewMeasureSpecFromYogaMeasureMode(View view, YogaMeasureMode mode) {
            // A NestedScrollView gets UNSPECIFIED in place of AT_MOST, so it reports its full
            // content height. Yoga's UNDEFINED mode also maps to UNSPECIFIED.
            if (mode == YogaMeasureMode.AT_MOST && !(view instanceof NestedScrollView)) {
                return MeasureSpec.AT_MOST;
            } else if (mode == YogaMeasureMode.EXACTLY) {
                return MeasureSpec.EXACTLY;
            }
            return MeasureSpec.UNSPECIFIED;
        }

        @Override
        public long measure(YogaNode node, float width, YogaMeasureMode widthMode,
                            float height, YogaMeasureMode heightMode) {
            final View view = (View) node.getData();
            if (view != null && !(view instanceof FlexboxLayout)) {
                // The float sizes are truncated, so 120.7 becomes 120. An undefined size arrives
                // as NaN, which the int cast turns into 0.
                view.measure(MeasureSpec.makeMeasureSpec((int) width, viewMeasureSpecFromYogaMeasureMode(view, widthMode)), MeasureSpec.makeMeasureSpec((int) height, viewMeasureSpecFromYogaMeasureMode(view, heightMode)));
                return YogaMeasureOutput.make(view.getMeasuredWidth(), view.getMeasuredHeight());
            }
            {
                // Nodes with no view or with a FlexboxLayout view measure as 0 by 0.
                return YogaMeasureOutput.make(0, 0);
            }
        }

    }
}
