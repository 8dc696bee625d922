/*
 * Lets a schema parser ask for the hosting Activity and report failures.
 */
package com.sunmi.android.elephant.convert;

import android.app.Activity;

public interface SchemaCallBack {
    Activity getActivity();
    void onFail(String error);
}
