package com.hjq.toast.config;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the toast library's style interface (the library is not served): makes the toast's view.
 */
public interface IToastStyle {
    View createView(Context context);
}
