package com.sunmi.android.elephant.picker.listener;

/**
 * Listen for option changes
 */

public interface OnOptionsSelectChangeListener {
    /**
     * Fires on each wheel change, before confirmation, with the three option indices.
     */
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
