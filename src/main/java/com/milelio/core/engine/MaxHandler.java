/*
 * Handler subtype bound to a given Looper; adds no behavior.
 */
package com.milelio.core.engine;

import android.os.Handler;
import android.os.Looper;

public class MaxHandler extends Handler {

    public MaxHandler(Looper looper) {
        super(looper);
    }
}
