/*
 * FrameLayout root whose debug flag decides touch interception: while debugMode is true, every
 * gesture is taken by this container and children receive none. When false, touches reach the
 * children normally.
 */
package com.milelio.core.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class RootContainer extends FrameLayout {

    public RootContainer(Context context) {
        super(context);
    }

    public RootContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RootContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean debugMode = false;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // True makes this view intercept the whole gesture from the start.
        return debugMode;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

}
