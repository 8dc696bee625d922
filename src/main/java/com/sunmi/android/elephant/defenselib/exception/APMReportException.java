/*
 * Unchecked exception for APM reporting failures, built with or without an underlying cause.
 */
package com.sunmi.android.elephant.defenselib.exception;

public class APMReportException extends RuntimeException {

    public APMReportException(String message, Throwable cause) {
        super(message, cause);
    }

    public APMReportException(String message) {
        super(message);
    }
}
