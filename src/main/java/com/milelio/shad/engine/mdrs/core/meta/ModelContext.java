/*
 * Mutable per-operation flags and settings for a model write: a sync status, an operation type, a
 * sharding key and three booleans, read and written only through plain accessors with no
 * validation.
 */
package com.milelio.shad.engine.mdrs.core.meta;

public class ModelContext {
    /**
     * Starts as "U"; opType and shardingKey start null.
     */
    private String syncStatus = "U";
    private String opType;
    private String shardingKey;

    /**
     * Primitive booleans default to false, so a fresh instance asks for no id generation.
     */
    private boolean needGenerateId;
    private boolean syncSetTime = false;
    private boolean isSyncData = false;

    public String getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(String syncStatus) {
        this.syncStatus = syncStatus;
    }

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }

    public String getShardingKey() {
        return shardingKey;
    }

    public void setShardingKey(String shardingKey) {
        this.shardingKey = shardingKey;
    }

    /**
     * Reads the same field as isNeedGenerateId, so both getters always agree.
     */
    public boolean getNeedGenerateId() {
        return needGenerateId;
    }

    public void setNeedGenerateId(boolean needGenerateId) {
        this.needGenerateId = needGenerateId;
    }

    public boolean isNeedGenerateId() {
        return needGenerateId;
    }

    public boolean isSyncSetTime() {
        return syncSetTime;
    }

    public void setSyncSetTime(boolean syncSetTime) {
        this.syncSetTime = syncSetTime;
    }

    public boolean isSyncData() {
        return isSyncData;
    }

    public void setSyncData(boolean syncData) {
        isSyncData = syncData;
    }
}
