/*
 * Checked exception that carries only a message and no cause.
 */
package com.sunmi.android.elephant.defenselib.exception;

public class JSException extends Exception {

    public JSException(String message) {
        super(message);
    }

}
