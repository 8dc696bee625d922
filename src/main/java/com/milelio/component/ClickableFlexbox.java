/*
 * A FlexboxLayout that reports every finished touch (ACTION_UP) to an optional click listener. The
 * event first goes through normal dispatch, and the view then returns true whatever its children
 * did, so it keeps receiving the whole gesture.
 */
package com.milelio.component;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.yoga.YogaNode;
import com.milelio.layout.FlexboxLayout;

public class ClickableFlexbox extends FlexboxLayout {

    public View.OnClickListener clickListener;

    public ClickableFlexbox(Context context, YogaNode yogaNode) {
        super(context, yogaNode);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (clickListener != null) {
                    clickListener.onClick(this);
                }
                break;
        }
        return true;
    }

    public void setListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }
}
