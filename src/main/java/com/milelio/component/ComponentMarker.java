/*
 * An empty marker interface that declares no methods for its implementers to provide.
 */
package com.milelio.component;

public interface ComponentMarker {
}
