/*
 * Counts only records with qN 1 and qO 2.
 */
package com.tencent.bugly.proguard;

public final class fr extends fo {
    @Override
    public final int ej() {
        return 1;
    }

    @Override
    public final int ek() {
        return 2;
    }
}
