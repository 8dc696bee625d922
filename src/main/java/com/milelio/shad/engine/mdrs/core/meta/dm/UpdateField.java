/*
 * Lombok bean whose four fields all start null; newConstraint reuses Constraint, so a newly
 * created one has nonNull false.
 */
package com.milelio.shad.engine.mdrs.core.meta.dm;

import java.io.Serializable;

import lombok.Data;

/**
 * A changed column: its old name and its new name, type and constraint.
 */
@Data
public class UpdateField implements Serializable {
    private String oldName;
    private String newName;
    private String newType;
    private Constraint newConstraint;
}
