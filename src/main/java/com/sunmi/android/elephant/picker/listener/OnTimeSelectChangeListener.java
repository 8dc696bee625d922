package com.sunmi.android.elephant.picker.listener;

import java.util.Date;

/**
 * Time selection changes interface
 */

public interface OnTimeSelectChangeListener {
    /**
     * Fires while scrolling, before confirmation, with the date now shown.
     */
    void onTimeSelectChanged(Date date);
}
