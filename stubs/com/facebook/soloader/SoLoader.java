/*
 * Its init ignores both arguments and does nothing, unlike SoLoader's, which prepares native
 * library loading.
 */
package com.facebook.soloader;

import android.content.Context;

/**
 * Stand-in for Facebook's SoLoader: the served one needs the app's native library directory, which
 * the JVM host has not, and on the JVM there are no packaged .so files to unpack; the native
 * libraries this app uses (QuickJS, Yoga) come from their stand-ins' engines.
 */
public class SoLoader {

    public static void init(Context context, boolean nativeExopackage) {
    }
}
