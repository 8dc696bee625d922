package com.sunmi.android.elephant.convert;

import android.graphics.Bitmap;

/**
 * Receives the outcome of a bitmap conversion: either a finished bitmap with the laser and alpha
 * flags, or a failure message.
 */
public interface BmpCallBack {
    void onBmp(Bitmap bitmap, boolean isLaser,boolean hasAlpha);

    void onFail(String result);
}
