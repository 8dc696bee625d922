/*
 * A FrameLayout that feeds its own touch events to a GestureDetector created on first use. On a
 * single tap it walks its view tree to find the view under the tap's raw coordinates. Only onDown
 * claims events; the tap, scroll and fling callbacks all report false.
 */
package com.milelio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class RootView  extends FrameLayout {
    /**
     * Null until the first touch event reaches onTouchEvent.
     */
    private GestureDetector gestureDetector;

    public RootView(Context context) {
        super(context);
    }

    public RootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // One detector is built on the first event and reused, so it keeps gesture state
        // between calls.
        if (gestureDetector == null) gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                // Returning true from onDown makes onTouchEvent return true for the down event,
                // which keeps the gesture's later move and up events coming to this view so
                // onSingleTapUp can fire.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                // Starts the hit test at this root view with the tap's raw coordinates.
                getViewByPosition(RootView.this, motionEvent.getRawX(), motionEvent.getRawY());
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }
        });

        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Depth-first hit test. A ViewGroup's children are tried in index order before the group
     * itself, so the first child subtree containing the point wins, and within it the deepest
     * match. Returns null when the view is null or nothing contains the point.
     */
    private View getViewByPosition(View view, float x, float y) {
        if(view == null){
            return null;
        }

        int[] location = new int[2];
        view.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        // Bounds are the window position plus the view's size; for example, left 10 and width 100
        // give right 110.
        int bottom = top + view.getHeight();
        int right = left + view.getWidth();

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            if(childCount > 0){
                for (int i = 0; i < childCount; i++) {
                    View child = viewGroup.getChildAt(i);
                    View result = getViewByPosition(child, x, y);
                    if(result != null){
                        return result;
                    }
                }
            }

            // Strict comparisons exclude the edges: with left 10 and right 110, x of 10 or 110
            // misses and x of 50 hits. The group itself is returned only when no child matched.
            if(left < x && top < y && right > x && bottom > y){
                return view;
            }

            return null;
        }else{
            // A leaf view uses the same strict bounds test as a group.
            if ((left < x) && (top < y) && (bottom > y) && (right > x)) {
                return view;
            }
        }

        return null;
    }
}
