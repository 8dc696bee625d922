/*
 * Empty marker interface that declares no methods and adds no behavior.
 */
package com.milelio.component;

public interface ComponentMarker2 {
}
