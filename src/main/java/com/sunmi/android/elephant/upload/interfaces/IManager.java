/*
 * Result sink: success or fail receives the outcome object.
 */
package com.sunmi.android.elephant.upload.interfaces;

public interface IManager {
    void success(Object res);

    void fail(Object res);

    boolean check();
}
