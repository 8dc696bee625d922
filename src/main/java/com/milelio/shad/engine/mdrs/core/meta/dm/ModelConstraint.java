/*
 * Per-model write settings: two backup switches and four numeric limits for insert, save, update
 * and delete. Every field uses a wrapper type, so each is null until set, and callers must handle
 * null rather than unbox the getter result directly.
 */
package com.milelio.shad.engine.mdrs.core.meta.dm;

import java.io.Serializable;

public class ModelConstraint implements Serializable {
    /**
     * 是否备份修改操作产生的事件
     */
    private Boolean writeBackup;
    /**
     * 是否备份类似updateMulti,deleteMulti操作影响的数据
     */
    private Boolean deleteBackup;
    /**
     * 批量插入限流
     */
    private Integer insertLimit;
    /**
     * 单条插入、变更、删除限流
     */
    private Integer saveLimit;

    /**
     * Like the other limits, this is stored as given; nothing here checks its range, so zero or
     * negative values pass through.
     */
    private Integer updateLimit;

    private Integer deleteLimit;


    public Boolean getWriteBackup() {
        return writeBackup;
    }

    public void setWriteBackup(Boolean writeBackup) {
        this.writeBackup = writeBackup;
    }

    public Boolean getDeleteBackup() {
        return deleteBackup;
    }

    public void setDeleteBackup(Boolean deleteBackup) {
        this.deleteBackup = deleteBackup;
    }

    public Integer getInsertLimit() {
        return insertLimit;
    }

    public void setInsertLimit(Integer insertLimit) {
        this.insertLimit = insertLimit;
    }

    public Integer getSaveLimit() {
        return saveLimit;
    }

    public void setSaveLimit(Integer saveLimit) {
        this.saveLimit = saveLimit;
    }

    public Integer getUpdateLimit() {
        return updateLimit;
    }

    public void setUpdateLimit(Integer updateLimit) {
        this.updateLimit = updateLimit;
    }

    public Integer getDeleteLimit() {
        return deleteLimit;
    }

    public void setDeleteLimit(Integer deleteLimit) {
        this.deleteLimit = deleteLimit;
    }
}
