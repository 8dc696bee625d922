/*
 * Collects the schema changes to apply to a model: fields to add, indexes to create and drop, and
 * whether the table must be rebuilt.
 */
package com.milelio.shad.engine.mdrs.core.meta.dm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UpdateModel implements Serializable {

    /**
     * Starts null, unlike the two index lists.
     */
    private List<InsertField> insertFields;


    /**
     * Both index lists start empty, so callers can add to them without a null check unless a
     * setter replaces them with null.
     */
    private List<ModelIndex> insertIndex=new ArrayList<>();

    private List<ModelIndex> deleteIndex=new ArrayList<>();

    /**
     * 是否需要重建数据库表
     */
    private Boolean needRecreate=Boolean.FALSE;

    public Boolean getNeedRecreate() {
        return needRecreate;
    }

    public void setNeedRecreate(Boolean needRecreate) {
        this.needRecreate = needRecreate;
    }

    public List<InsertField> getInsertFields() {
        return insertFields;
    }

    public void setInsertFields(List<InsertField> insertFields) {
        this.insertFields = insertFields;
    }

    public List<ModelIndex> getInsertIndex() {
        return insertIndex;
    }

    public void setInsertIndex(List<ModelIndex> insertIndex) {
        this.insertIndex = insertIndex;
    }


    public List<ModelIndex> getDeleteIndex() {
        return deleteIndex;
    }

    public void setDeleteIndex(List<ModelIndex> deleteIndex) {
        this.deleteIndex = deleteIndex;
    }
}
