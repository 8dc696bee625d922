/*
 * A linear layout that arbitrates touch scrolling between its nested scroll content and its
 * ancestors. It expects a fixed chain of children: a vertical scroll view, then a horizontal
 * scroll view, then flexbox content. On each event it decides whether the parent may intercept.
 * The gesture axis is locked on the first move that clearly passes the touch slop on one axis, and
 * it is reset on up or cancel. It also marks its Yoga node dirty on measure, layout and draw while
 * that node has no children.
 */
package com.milelio.component;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.facebook.yoga.YogaNode;
import com.milelio.component.atom.flexbox.VerticalScrollView;
import com.milelio.layout.FlexHorizontalScrollView;
import com.milelio.layout.FlexboxLayout;

public class ScrollIntentLayout extends LinearLayout {
    /**
     * Touch-down coordinates, used as the reference for every move in the same gesture.
     */
    public float downX;
    public float downY;
    public int touchSlop;
    public YogaNode yogaNode;

    /**
     * Locked gesture axis: -1 undecided, 1 vertical, 2 horizontal.
     */
    public int scrollDirection = -1;

    // 构造函数
    public ScrollIntentLayout(Context context, YogaNode yogaNode) {
        super(context);
        // 获取系统定义的最小滑动距离，用来判断是否发生了滑动
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.yogaNode = yogaNode;
    }

    public final void requestParentDisallowIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each cast takes child 0 and assumes this exact nesting; any other child type throws
        // ClassCastException.
        VerticalScrollView childVerticalScrollView = (VerticalScrollView) (getChildAt(0));
        FlexHorizontalScrollView childHorizontalScrollView = (FlexHorizontalScrollView) (childVerticalScrollView.getChildAt(0));
        FlexboxLayout childFlexboxLayout = (FlexboxLayout) (childHorizontalScrollView.getChildAt(0));

        // 判断内容是否小于布局允许大小, 存在裁剪的情况下自己处理冲突
        boolean isNotFull = true;
        // Content larger than the viewport in either dimension is clipped, so ancestors are
        // blocked from intercepting first; the per-axis checks below may release them again.
        if (childFlexboxLayout.getWidth() > childVerticalScrollView.getWidth() || childFlexboxLayout.getHeight() > childVerticalScrollView.getHeight()) {
            isNotFull = false;
        }
        if (!isNotFull) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // 手指触摸屏幕的 x y 坐标
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive deltas mean the finger moved left or up from the down point.
                float moveX = downX - event.getX();
                float moveY = downY - event.getY();
                // 确定滑动的方向
                if (scrollDirection == -1) {
                    // 滑动的绝对值大于最小滑动距离并且x轴方向的移动距离大于y轴方向移动距离
                    if (Math.abs(moveX) > touchSlop && Math.abs(moveY) < touchSlop) {
                        // With a slop of 8, a move of (12, 3) locks the horizontal axis here. A
                        // move of (12, 10) satisfies neither test, so the axis stays undecided
                        // until a later move.
                        scrollDirection = 2;
                    }
                    // 滑动的绝对值大于最小滑动距离并且y轴方向的移动距离大于x轴方向移动距离
                    if (Math.abs(moveX) < touchSlop && Math.abs(moveY) > touchSlop) {
                        scrollDirection = 1;
                    }

                }
                // 滑动手势为竖直方向
                if (scrollDirection == 1) {
                    // 向下滑动且还有子View可以滑动
                    if (moveY > 0) {
                        // When the content cannot scroll further down the parent is allowed to
                        // take over the gesture.
                        if (childVerticalScrollView.canScrollVertically(1)) {
                            requestParentDisallowIntercept();
                        } else {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                    // 向上滑动且还有父布局可以滑动
                    if (moveY < 0) {
                        // An offset strictly between 0 and the content height counts as room to
                        // scroll back. At offset 0 the parent may take over.
                        if (childVerticalScrollView.getScrollY() > 0 && childVerticalScrollView.getScrollY() < childFlexboxLayout.getHeight()) {
                            requestParentDisallowIntercept();
                        } else {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                // 滑动手势为水平方向
                if (scrollDirection == 2) {
                    // 向左滑动且还有子View可以滑动
                    if (moveX > 0) {
                        // Mirrors the vertical case along x, using the horizontal scroll view's
                        // ability to scroll further right.
                        if (childHorizontalScrollView.canScrollHorizontally(1)) {
                            requestParentDisallowIntercept();
                        } else {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                    // 向右滑动且还有父布局可以滑动
                    if (moveX < 0) {
                        // Same offset test as the vertical case, measured against the content
                        // width.
                        if (childHorizontalScrollView.getScrollX() > 0 && childHorizontalScrollView.getScrollX() < childFlexboxLayout.getWidth()) {
                            requestParentDisallowIntercept();
                        } else {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // 手势取消，重置滑动方向
                scrollDirection = -1;
                break;
            case MotionEvent.ACTION_UP:
                // 初始化每次Touch终止后的滑动方向
                scrollDirection = -1;
                break;
        }
        // The decision only adjusts parent interception; the event is still dispatched to children
        // as usual.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Dirtying a childless Yoga node makes the next Yoga layout pass measure it again, so size
        // changes of this view reach the flex layout.
        if (yogaNode != null && yogaNode.getChildCount() == 0) {
            yogaNode.dirty();
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (yogaNode != null && yogaNode.getChildCount() == 0) {
            yogaNode.dirty();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (yogaNode != null && yogaNode.getChildCount() == 0) {
            yogaNode.dirty();
        }
    }
}
