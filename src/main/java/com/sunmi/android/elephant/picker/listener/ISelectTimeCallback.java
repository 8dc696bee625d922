package com.sunmi.android.elephant.picker.listener;

/**
 * Time select callback interface
 */

public interface ISelectTimeCallback {
    /**
     * Called with no arguments; the listener must read the current time from the picker itself.
     */
    void onTimeSelectChanged();
}
