/*
 * Counts only records with qN 2 and qO 2.
 */
package com.tencent.bugly.proguard;

public final class fp extends fo {
    @Override
    public final int ej() {
        return 2;
    }

    @Override
    public final int ek() {
        return 2;
    }
}
