/*
 * Lombok bean with a no-argument and a name-only constructor; the nested comparator looks only at
 * name, so type and order never affect sorting.
 */
package com.milelio.shad.engine.mdrs.core.meta.dm;

import java.io.Serializable;
import java.util.Comparator;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One column of an index with its order (ASC/DESC) and type.
 */
@Data
@NoArgsConstructor
public class ModelIndexField implements Serializable {
    private String name;
    private String type;
    private String order;

    public ModelIndexField(String name) {
        this.name = name;
    }

    /**
     * Orders index fields by name, so the same fields in another order give the same key.
     */
    public static class ModelIndexFieldCompare implements Comparator<ModelIndexField> {
        @Override
        public int compare(ModelIndexField o1, ModelIndexField o2) {
            // String.valueOf turns a null name into the text null, so such a field sorts under
            // that word instead of throwing; names b and a sort as a, b.
            return String.valueOf(o1.getName()).compareTo(String.valueOf(o2.getName()));
        }
    }
}
