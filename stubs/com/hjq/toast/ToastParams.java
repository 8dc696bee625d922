package com.hjq.toast;

import com.hjq.toast.config.IToastStyle;

/**
 * Stand-in for the toast library's parameters (the library is not served): text, duration
 * (0 short, 1 long) and an optional style giving the view and its place.
 */
public class ToastParams {
    public CharSequence text;
    public int duration;
    public IToastStyle style;
}
