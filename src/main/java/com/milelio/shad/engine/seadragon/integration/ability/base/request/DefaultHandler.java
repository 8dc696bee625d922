/*
 * Handler that runs each posted task at once on the calling thread and returns true.
 */
package com.milelio.shad.engine.seadragon.integration.ability.base.request;

public class DefaultHandler implements Handler {
    @Override
    public boolean post(Runnable runnable) {
        runnable.run();
        return true;
    }
}
