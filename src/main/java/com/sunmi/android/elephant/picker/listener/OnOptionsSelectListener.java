/*
 * Callback reporting three selected option indices together with a related View.
 */
package com.sunmi.android.elephant.picker.listener;

import android.view.View;

/**
 * Option selection callback interface
 */

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int option2, int options3 ,View v);
}
