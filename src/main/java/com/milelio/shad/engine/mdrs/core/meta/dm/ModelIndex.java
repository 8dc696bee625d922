/*
 * Describes one index on a model: its id, names, a type string, the list of indexed fields and an
 * optional TTL expiry. The constructors fill only the type, the fields and optionally the name;
 * everything else is set through setters.
 */
package com.milelio.shad.engine.mdrs.core.meta.dm;

import java.io.Serializable;
import java.util.List;

public class ModelIndex implements Serializable {

    private String indexId;
    private String nameZh;
    private String name;
    /**
     * {@linkplain com.milelio.shad.engine.mdrs.core.meta.enums.IndexTypeEnum}
     */
    private String type;

    /**
     * Stored by reference in both constructors and the setter, so later changes to the caller's
     * list show up here.
     */
    private List<ModelIndexField> fields;

    /**
     * ttl index expire
     */
    private Long expireAfterSeconds;

    public ModelIndex() {
    }

    /**
     * Leaves name, indexId, nameZh and expireAfterSeconds null.
     */
    public ModelIndex(String type, List<ModelIndexField> fields) {
        this.type = type;
        this.fields = fields;
    }

    public ModelIndex(String name, String type, List<ModelIndexField> fields) {
        this.name = name;
        this.type = type;
        this.fields = fields;
    }

    public String getIndexId() {
        return indexId;
    }

    public void setIndexId(String indexId) {
        this.indexId = indexId;
    }

    public String getNameZh() {
        return nameZh;
    }

    public void setNameZh(String nameZh) {
        this.nameZh = nameZh;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the raw string; nothing here checks that it matches an IndexTypeEnum name.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<ModelIndexField> getFields() {
        return fields;
    }

    public void setFields(List<ModelIndexField> fields) {
        this.fields = fields;
    }

    public Long getExpireAfterSeconds() {
        return expireAfterSeconds;
    }

    public void setExpireAfterSeconds(Long expireAfterSeconds) {
        this.expireAfterSeconds = expireAfterSeconds;
    }
}
