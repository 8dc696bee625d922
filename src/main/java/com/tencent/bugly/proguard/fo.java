/*
 * Aggregates fi records into per-key totals, keeping "auto" and "custom" records apart. Subclasses
 * choose which records count by overriding ej, matched against qN, and ek, matched against qO.
 * Calling f resets both maps and both totals, then merges the given list. Later calls to el, em,
 * en and eo read the results.
 */
package com.tencent.bugly.proguard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class fo {
    protected HashMap<String, fi> rp = new HashMap<>();
    protected HashMap<String, fi> rr = new HashMap<>();
    protected long ro;
    protected long rq;

    /**
     * The -1 defaults mean a base instance counts only records whose types are -1.
     */
    public int ej() {
        return -1;
    }

    public int ek() {
        return -1;
    }

    private void clear() {
        this.rp.clear();
        this.rr.clear();
        this.ro = 0L;
        this.rq = 0L;
    }

    // Sums the records matching this instance's types into the "auto" or "custom" totals, merged per key
    private void e(ArrayList<fi> list) {
        for (fi record : list) {
            fi merged = null;
            // Any qQ other than "auto" or "custom" is ignored; a null qQ would throw here.
            if (record.qQ.equalsIgnoreCase("auto")) {
                if (record.qO == ek() && record.qN == ej()) {
                    // The grand total adds qL plus qM, so a record with qL 3 and qM 4 adds 7.
                    this.ro = record.qM + this.ro + record.qL;
                    if (!this.rp.containsKey(record.qK)) {
                        // The first record for a key is copied, so later additions do not change
                        // the caller's record.
                        merged = new fi(record);
                    } else {
                        merged = this.rp.get(record.qK);
                        if (merged == null) {
                            continue;
                        }
                        // Records with a duplicate key are summed into the first record's copy;
                        // its other fields keep the first record's values.
                        merged.qL += record.qL;
                        merged.qM += record.qM;
                    }
                    HashMap<String, fi> hashMap = this.rp;
                    hashMap.put(record.qK, merged);
                }
            } else if (record.qQ.equalsIgnoreCase("custom") && record.qO == ek() && record.qN == ej()) {
                this.rq = record.qM + this.rq + record.qL;
                if (!this.rr.containsKey(record.qK)) {
                    merged = new fi(record);
                } else {
                    merged = this.rr.get(record.qK);
                    if (merged == null) {
                        continue;
                    }
                    merged.qL += record.qL;
                    merged.qM += record.qM;
                }
                HashMap<String, fi> hashMap2 = this.rr;
                hashMap2.put(record.qK, merged);
            }
        }
    }

    /**
     * The getters below return the live maps, so callers see any later f call's changes.
     */
    public final long el() {
        return this.ro;
    }

    public final Map<String, fi> em() {
        return this.rp;
    }

    public final long en() {
        return this.rq;
    }

    public final Map<String, fi> eo() {
        return this.rr;
    }

    public final void f(ArrayList<fi> list) {
        // Clearing first makes each call reflect only the list passed in, not a running total.
        clear();
        e(list);
    }
}
