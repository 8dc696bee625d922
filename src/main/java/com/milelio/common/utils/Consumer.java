/*
 * Single-method callback that receives one value of type T.
 */
package com.milelio.common.utils;

public interface Consumer<T> {
    void accept(T t);
}
