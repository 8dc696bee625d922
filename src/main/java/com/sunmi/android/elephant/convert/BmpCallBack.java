package com.sunmi.android.elephant.convert;

import android.graphics.Bitmap;

/**
 * Receives the outcome of a bitmap conversion: either a finished bitmap, flagged when it is the last
 * segment and when the schema asked for debug drawing, or a failure message.
 */
public interface BmpCallBack {
    void onBmp(Bitmap bitmap, boolean isOver, boolean isDebug);

    void onFail(String result);
}
