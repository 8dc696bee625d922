/*
 * Data object for a named relation between a source entity and a target entity, each identified by
 * a store name and an entity name, with its own store name and environment. Besides the endpoints
 * it keeps a set of FieldRelation values, a separate string code, a type string, an integer delete
 * mode and a description. Every member is a plain getter or setter with no checks, and the class
 * adds these to whatever BaseDo provides.
 */
package com.milelio.shad.engine.mdrs.core.meta.dm;

import java.io.Serializable;
import java.util.Set;

public class ModelRelationDo extends BaseDo implements Serializable {
    /**
     * Boxed, so null until assigned.
     */
    private Long id;

    private String name;

    private String nameZh;

    private String env;

    private String storeName;

    /**
     * Source and target are each named by a store and entity pair; storeName above is a separate
     * value.
     */
    private String sourceStoreName;

    private String sourceEntityName;

    private String targetStoreName;

    private String targetEntityName;

    /**
     * fieldRelations and fieldRelationsCode are independent fields; setting one does not update
     * the other.
     */
    private Set<FieldRelation> fieldRelations;

    private String fieldRelationsCode;

    private String type;

    /**
     * Stored as an Integer with no range check; null when unset.
     */
    private Integer deleteDataMode;

    private String description;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameZh() {
        return nameZh;
    }

    public void setNameZh(String nameZh) {
        this.nameZh = nameZh;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getSourceStoreName() {
        return sourceStoreName;
    }

    public void setSourceStoreName(String sourceStoreName) {
        this.sourceStoreName = sourceStoreName;
    }

    public String getSourceEntityName() {
        return sourceEntityName;
    }

    public void setSourceEntityName(String sourceEntityName) {
        this.sourceEntityName = sourceEntityName;
    }

    public String getTargetStoreName() {
        return targetStoreName;
    }

    public void setTargetStoreName(String targetStoreName) {
        this.targetStoreName = targetStoreName;
    }

    public String getTargetEntityName() {
        return targetEntityName;
    }

    public void setTargetEntityName(String targetEntityName) {
        this.targetEntityName = targetEntityName;
    }

    public String getFieldRelationsCode() {
        return fieldRelationsCode;
    }

    public void setFieldRelationsCode(String fieldRelationsCode) {
        this.fieldRelationsCode = fieldRelationsCode;
    }

    /**
     * Returns the stored set itself, so callers that modify it change this object.
     */
    public Set<FieldRelation> getFieldRelations() {
        return fieldRelations;
    }

    public void setFieldRelations(Set<FieldRelation> fieldRelations) {
        this.fieldRelations = fieldRelations;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getDeleteDataMode() {
        return deleteDataMode;
    }

    public void setDeleteDataMode(Integer deleteDataMode) {
        this.deleteDataMode = deleteDataMode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
