/*
 * Empty interface with no methods, usable only as a type tag.
 */
package com.milelio.component;

public interface Marker {
}
