/*
 * Pairs a per-day CalendarDay check with a hook that receives a DrawableHolder.
 */
package com.milelio.component;

public interface DrawableCallback {
    boolean onCheck(CalendarDay day) ;
    void onDrawable(DrawableHolder drawable) ;
}
