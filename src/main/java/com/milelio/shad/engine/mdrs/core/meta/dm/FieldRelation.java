/*
 * Lombok bean holding a source and a target field name, both null until set.
 */
package com.milelio.shad.engine.mdrs.core.meta.dm;

import java.io.Serializable;

import lombok.Data;

/**
 * A pair of fields joined by a model relation.
 */
@Data
public class FieldRelation implements Serializable {
    private String sourceFieldName;
    private String targetFieldName;
}
