/*
 * Lets an implementer report its absolute position within a list adapter.
 */
package com.milelio.core.ui;

public interface ListAdapterInterface {

    int getAbsoluteAdapterPosition();
}
