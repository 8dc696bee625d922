/*
 * A lazily created singleton holding two thread-safe queues of fn records. Each call to ei also
 * refreshes the qV flag from the enabled setting of config entry 161.
 */
package com.tencent.bugly.proguard;

import java.util.concurrent.ConcurrentLinkedQueue;

public class fm {
    private static volatile fm qU;
    private static boolean qV;
    static volatile boolean qT;
    public final ConcurrentLinkedQueue<fn> qW = new ConcurrentLinkedQueue<>();
    public final ConcurrentLinkedQueue<fn> qX = new ConcurrentLinkedQueue<>();

    public static fm ei() {
        if (qU == null) {
            // Double-checked locking on the volatile field ensures only one instance is ever
            // created.
            synchronized (fm.class) {
                if (qU == null) {
                    qU = new fm();
                }
            }
        }
        // Runs on every call, not only the first, so qV tracks the current setting.
        qV = gg.eS().s(161).sq.enabled;
        return qU;
    }
}
