package com.sunmi.printerx.api;

/**
 * Stand-in for the printer SDK's job callback; code 0 is success.
 */
public abstract class PrintResult {
    public abstract void onResult(int code, String msg);
}
