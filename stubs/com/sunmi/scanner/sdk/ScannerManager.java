package com.sunmi.scanner.sdk;

import android.content.Context;

/**
 * Stand-in for the maker's scanner SDK. The scanner service app sends its codes as broadcasts,
 * which the device manager receives itself; this only keeps whether the SDK was started.
 */
public class ScannerManager {
    private static final ScannerManager INSTANCE = new ScannerManager();
    private Context context;

    public static ScannerManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void release() {
        context = null;
    }
}
