/*
 * Three states a checkbox can be in, including a partial one.
 */
package com.milelio.component.checkbox;

public enum CheckBoxStatus {
    UNCHECKED,
    CHECKED,
    PART
}
