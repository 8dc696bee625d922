/*
 * Lombok bean with the same flat fields as Field but no properties or items, so it describes a
 * single column only.
 */
package com.milelio.shad.engine.mdrs.core.meta.dm;

import java.io.Serializable;

import lombok.Data;

/**
 * A field added to an existing model's table.
 */
@Data
public class InsertField implements Serializable {
    private String fieldId;
    private String name;
    private String type;
    private String description;
    private Boolean encrypt;
    private Constraint constraint;
}
