/*
 * Callback told of each new gateway snapshot produced from the dynamic configuration.
 */
package com.milelio.android.net.host;

public interface PlatformHostListener {
    void onPlatformHostChanged(PlatformHostChangeEvent changeEvent);
}
