package com.sunmi.printerx;

/**
 * Stand-in for the printer SDK's checked error.
 */
public class SdkException extends Exception {
    public SdkException(String message) {
        super(message);
    }
}
