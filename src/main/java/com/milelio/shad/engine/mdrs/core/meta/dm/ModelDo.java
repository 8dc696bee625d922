/*
 * Extends the empty BaseDo and is Serializable. Its Field, ModelIndex and ModelConstraint members
 * must therefore be serializable too, or Java serialization of a model fails.
 */
package com.milelio.shad.engine.mdrs.core.meta.dm;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * A model definition as stored in mds_model: its root field tree, indexes and constraint.
 */
@Data
public class ModelDo extends BaseDo implements Serializable {
    private Long id;
    private String name;
    private String nameZh;
    private String description;
    private String env;
    private String storeName;
    private String schema;
    private Field field;
    private List<ModelIndex> indexes;
    private String key;
    private ModelConstraint modelConstraint;
    private String tableName;
}
