/*
 * Maps the integer change type of a host configuration event to a named status.
 */
package com.milelio.android.net.host;

public enum HostStatus {

    INITIALIZED(0),

    SWITCH_TO_BACKUP(1),

    SWITCH_TO_PRIMARY(2),

    PRIMARY_HOST_CHANGED(3)
    ;
    private final int value;

    HostStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear search by code; any unmatched value, such as 7, falls back to INITIALIZED.
     */
    public static HostStatus getHostStatus(Integer value) {
        for (HostStatus status : HostStatus.values()) {
            if (status.getValue() == value) return status;
        }
        return INITIALIZED;
    }

}
