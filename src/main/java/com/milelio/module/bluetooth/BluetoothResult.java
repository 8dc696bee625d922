/*
 * Holds the outcome of a discovery event for JSON output: a success flag, a data payload and an
 * error code, under the names set by the SerializedName annotations.
 */
package com.milelio.module.bluetooth;

import com.google.gson.annotations.SerializedName;

public class BluetoothResult {

    @SerializedName("success")
    private boolean success;

    @SerializedName("data")
    private Object data;

    @SerializedName("code")
    private int code;

    /**
     * Instances come only from failed and success, which keep the flag and the code consistent.
     */
    private BluetoothResult() {
    }

    public static BluetoothResult failed(int code) {
        BluetoothResult result = new BluetoothResult();
        result.success = false;
        result.data = null;
        // A failure carries no data and keeps the code it was given.
        result.code = code;
        return result;
    }

    public static BluetoothResult success(Object data) {
        BluetoothResult result = new BluetoothResult();
        result.success = true;
        result.data = data;
        // Success always has code 0, so a failure created with code 0 differs only by its success
        // flag.
        result.code = 0;
        return result;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public boolean isSuccess() {
        return success;
    }
}
