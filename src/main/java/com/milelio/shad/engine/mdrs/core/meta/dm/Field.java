/*
 * Nodes nest to any depth through properties and items, so code that walks a tree must recurse;
 * the type-only constructor leaves every other field null, including constraint and encrypt.
 */
package com.milelio.shad.engine.mdrs.core.meta.dm;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One node of a model's field tree: objects hold their children in properties, arrays their
 * element in items.
 */
@Data
@NoArgsConstructor
public class Field implements Serializable {
    private String fieldId;
    private String name;
    private String type;
    private String description;
    private Boolean encrypt;
    private Constraint constraint;
    private Map<String, Field> properties;
    private Field items;

    public Field(String type) {
        this.type = type;
    }
}
