/*
 * Callback reporting a selected Date together with a View, through onTimeSelect.
 */
package com.sunmi.android.elephant.picker.listener;

import android.view.View;

import java.util.Date;

/**
 * PickerView time callback interface
 */

public interface OnTimeSelectListener {
    void onTimeSelect(Date date ,View v);
}
