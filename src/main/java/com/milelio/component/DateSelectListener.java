/*
 * Callback that reports a date choice as an action string and a long type value.
 */
package com.milelio.component;

public interface DateSelectListener {
    void onDateSelected(String selectAction, long type);
}
