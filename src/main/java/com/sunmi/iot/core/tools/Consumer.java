/*
 * Callback that receives one value, used for asynchronous results and success notices.
 */
package com.sunmi.iot.core.tools;

public interface Consumer<T> {

    void accept(T t);
}
