/*
 * Unchecked exception for the dynamic configuration code, built from a message, a cause or both,
 * so callers need not declare it.
 */
package com.milelio.platform.dynamic.exception;

public class DynamicConfigException extends RuntimeException {

    public DynamicConfigException(String message) {
        super(message);
    }

    public DynamicConfigException(Throwable cause) {
        super(cause);
    }

    public DynamicConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
