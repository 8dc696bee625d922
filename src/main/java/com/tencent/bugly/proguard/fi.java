/*
 * A mutable record with a key and counters; one is created for each source entry that fo merges.
 */
package com.tencent.bugly.proguard;

public final class fi {
    public long qR;
    public int qN;
    public int qO;
    public int qL;
    public int qM;
    public long qP;
    public String qK = null;
    public String qQ = "auto";

    public fi() {
    }

    /**
     * Copies every field except qR, so the copy's qR stays 0.
     */
    public fi(fi other) {
        this.qK = other.qK;
        this.qL = other.qL;
        this.qM = other.qM;
        this.qN = other.qN;
        this.qO = other.qO;
        this.qP = other.qP;
        this.qQ = other.qQ;
    }
}
