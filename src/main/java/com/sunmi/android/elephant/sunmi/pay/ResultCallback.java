/*
 * Receives a payment result; PaymentTask calls it on the main thread.
 */
package com.sunmi.android.elephant.sunmi.pay;

public interface ResultCallback {
    void onResult(PayResult result);
}
