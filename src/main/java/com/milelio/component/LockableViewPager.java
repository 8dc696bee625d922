/*
 * A view pager whose paging can be switched off through scrollEnabled. When it is false, all four
 * overrides return false, so the pager neither reports that it can scroll nor intercepts or
 * consumes touches, which leaves events to its children and parents. When it is true, each
 * override defers to normal pager behaviour.
 */
package com.milelio.component;

import android.content.Context;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class LockableViewPager extends ViewPager {

    public boolean scrollEnabled = true;

    public LockableViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!scrollEnabled) {
            return false;
        }
        return super.canScrollHorizontally(direction);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (!scrollEnabled) {
            return false;
        }
        return super.canScrollVertically(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
