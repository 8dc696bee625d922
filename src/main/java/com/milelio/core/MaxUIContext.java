/*
 * Gives components access to the QuickJS context, the Android context, display information and the
 * owning MaxUIInstance.
 */
package com.milelio.core;

import android.content.Context;

import com.milelio.common.display.MaxUIDisplay;
import com.whl.quickjs.wrapper.QuickJSContext;

public interface MaxUIContext {
    QuickJSContext getJSContext();

    Context getAndroidContext();

    MaxUIDisplay getDisplay();

    MaxUIInstance getInstanceContext();
}
