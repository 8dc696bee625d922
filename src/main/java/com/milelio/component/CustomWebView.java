/*
 * WebView that shares touch handling with scrolling parents. It claims each gesture on press and
 * lets a parent take over once vertical scrolling reaches an edge.
 */
package com.milelio.component;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.core.view.NestedScrollingChildHelper;

public class CustomWebView extends WebView {
    public CustomWebView(Context context) {
        super(context);
        new NestedScrollingChildHelper(this);
        this.setNestedScrollingEnabled(true);
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // On each press, ancestors are asked not to intercept, so the WebView receives the
            // whole gesture.
            requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // When clampedY is true, the content sits at its top or bottom edge, so parents may
        // intercept again and an outer scroller can continue the motion.
        requestDisallowInterceptTouchEvent(!clampedY);
    }
}
