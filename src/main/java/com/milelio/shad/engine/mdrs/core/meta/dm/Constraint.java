/*
 * Lombok bean whose nonNull starts as false, while an unset default, length or precision reads as
 * null.
 */
package com.milelio.shad.engine.mdrs.core.meta.dm;

import java.io.Serializable;

import lombok.Data;

/**
 * Column constraint of a field; the default value is kept as text.
 */
@Data
public class Constraint implements Serializable {
    private Boolean nonNull = Boolean.FALSE;
    private String defaultValue;
    private Integer maxLength;
    private Integer precision;
}
