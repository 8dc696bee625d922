/*
 * Counts only records with qN 2 and qO 1.
 */
package com.tencent.bugly.proguard;

public final class fq extends fo {
    @Override
    public final int ej() {
        return 2;
    }

    @Override
    public final int ek() {
        return 1;
    }
}
