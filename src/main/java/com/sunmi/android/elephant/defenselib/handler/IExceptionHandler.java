/*
 * Callback for a caught throwable and its thread, with silent and crash flags.
 */
package com.sunmi.android.elephant.defenselib.handler;

public interface IExceptionHandler {

    void onCaughtException(Thread thread, Throwable throwable, boolean isSilent, boolean isCrash);
}
