/*
 * Callback that receives a View through customLayout for custom layout setup.
 */
package com.sunmi.android.elephant.picker.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
