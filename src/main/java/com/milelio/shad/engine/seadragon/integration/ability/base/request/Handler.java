/*
 * Contract for running a Runnable through post, which returns a boolean.
 */
package com.milelio.shad.engine.seadragon.integration.ability.base.request;

public interface Handler {
    boolean post(Runnable r);
}
