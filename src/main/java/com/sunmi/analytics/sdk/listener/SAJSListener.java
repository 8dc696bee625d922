/*
 * Callback that receives a weakly held View and a string of extra info.
 */
package com.sunmi.analytics.sdk.listener;

import android.view.View;

import java.lang.ref.WeakReference;

public interface SAJSListener {

    void onReceiveJSMessage(WeakReference<View> reference, String extInfo);
}
