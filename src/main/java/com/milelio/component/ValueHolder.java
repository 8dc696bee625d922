/*
 * A mutable holder for a single value of any type, starting as null.
 */
package com.milelio.component;

public class ValueHolder {
    public Object value;
}
