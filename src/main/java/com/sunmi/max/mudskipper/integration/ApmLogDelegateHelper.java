/*
 * Writes ApmLogDelegate's package-private statics. Each call overwrites the value set earlier, and
 * a null argument clears that channel.
 */
package com.sunmi.max.mudskipper.integration;

/**
 * Sets the host app's log channels and tag on ApmLogDelegate.
 */
public class ApmLogDelegateHelper {

    public static void setRealTimeImpl(ApmLogDelegate.ApmLogInterface impl) {
        ApmLogDelegate.realTime = impl;
    }

    public static void setTimingImpl(ApmLogDelegate.ApmLogInterface impl) {
        ApmLogDelegate.timing = impl;
    }

    public static void setTag(String tag) {
        ApmLogDelegate.tag = tag;
    }
}
