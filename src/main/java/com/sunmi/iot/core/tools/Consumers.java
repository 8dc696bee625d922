/*
 * Callback that receives two values, such as a failure result together with its device info.
 */
package com.sunmi.iot.core.tools;

public interface Consumers<T, R> {
    void accept(T t, R r);
}
