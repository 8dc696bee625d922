/*
 * Each constant carries a code string equal to its own name, which getCode returns for storing the
 * status as text.
 */
package com.sunmi.max.mudskipper.enums;

/**
 * Sync state of a local row (column mds_sync_status): written locally and waiting, being
 * uploaded, or in step with the cloud.
 */
public enum SyncStatusEnum {
    PENDING("PENDING"),
    SYNCING("SYNCING"),
    SYNCED("SYNCED");

    private final String code;

    SyncStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
