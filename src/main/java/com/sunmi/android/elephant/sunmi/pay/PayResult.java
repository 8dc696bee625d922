package com.sunmi.android.elephant.sunmi.pay;

/**
 * Outcome of one payment: code 0 with response text, or a negative code.
 */
public class PayResult {
    public int code;
    public String data;
}
