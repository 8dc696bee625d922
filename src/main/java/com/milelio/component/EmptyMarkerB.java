/*
 * Empty marker interface with no methods.
 */
package com.milelio.component;

public interface EmptyMarkerB {
}
