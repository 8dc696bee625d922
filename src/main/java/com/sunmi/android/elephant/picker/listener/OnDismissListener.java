package com.sunmi.android.elephant.picker.listener;

/**
 * PickerView dismiss callback interface
 */

public interface OnDismissListener {
    /**
     * Receives the object being dismissed, typed as Object so any picker kind can report.
     */
    void onDismiss(Object o);
}
