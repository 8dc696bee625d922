/*
 * Vertical nested scroll view with three extra behaviours. Each scroll change restarts a 200 ms
 * delayed hideRunnable on the owning MaxUIScrollView. Reaching the bottom edge notifies an
 * OverScrollListener. In sticky mode, the view uses nested pre-scroll distance itself before
 * passing any on to the parent. The listeners and the sticky flag are set through the public
 * setters and read on every scroll event.
 */
package com.milelio.component.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;

public class MaxUINestScrollView extends NestedScrollView {

    /**
     * When true, dispatchNestedPreScroll scrolls this view before any parent does.
     */
    public boolean sticky = false;

    public ScrollChangedListener scrollChangedListener;
    public OverScrollListener overScrollListener;

    /**
     * Has no methods. onScrollChanged casts whatever is set here to
     * MaxUIScrollView.ScrollStateListener, so any other implementation throws ClassCastException.
     */
    public interface ScrollChangedListener {
    }

    public interface OverScrollListener {
        void onOverScroll();
    }


    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (null != scrollChangedListener) {
            MaxUIScrollView.ScrollStateListener listener = (MaxUIScrollView.ScrollStateListener) scrollChangedListener;
            // Removing and reposting acts as a debounce: hideRunnable runs only after scrolling
            // has stopped for 200 ms.
            listener.maxUIScrollView.getUIHandler().removeCallbacks(listener.maxUIScrollView.hideRunnable);
            listener.maxUIScrollView.getUIHandler().postDelayed(listener.maxUIScrollView.hideRunnable,200);
        }
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // A clamped vertical scroll with a positive scrollY means the view hit its bottom limit.
        // Clamping at scrollY 0 is ignored.
        if (scrollY > 0 && clampedY) {
            if (null != overScrollListener) {
                overScrollListener.onOverScroll();
            }
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
    }

    public MaxUINestScrollView(Context context) {
        super(context);
    }

    public MaxUINestScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxUINestScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return super.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return super.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public void dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type, int[] consumed) {
        super.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type, consumed);
    }

    @Override
    public boolean startNestedScroll(int axes, int type) {
        return super.startNestedScroll(axes, type);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {
        if (sticky) {
            // The view consumes the scroll while it is not yet at the bottom, except when it is at
            // the top and scrolling up. With scrollY 0 and dy -10, the event goes down the default
            // path instead.
            if ((getScrollY() + getHeight() < computeVerticalScrollRange()) && (getScrollY() != 0 || dy >= 0)) {
                scrollBy(0, dy);
                // Reporting all of dy as consumed and returning true stops the parent from also
                // scrolling. consumed must not be null here.
                consumed[1] = dy;
                if (offsetInWindow != null) {
                    offsetInWindow[0] = 0;
                    offsetInWindow[1] = 0;
                }
                return true;
            } else {
                // At an edge nothing is consumed here, and the default dispatch decides what
                // happens.
                consumed[1] = 0;
            }
        }
        return super.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type);
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public void setOnMaxScrollChangedListener(ScrollChangedListener listener) {
        this.scrollChangedListener = listener;
    }

    public void setOnOverScrolledListener(OverScrollListener listener) {
        this.overScrollListener = listener;
    }

    public void setId(String id) {
    }
}
