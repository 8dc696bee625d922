/*
 * Runs one payment request on the worker thread. When the service has no binder, it starts
 * initialization and waits for a connection before calling executePayment. It then posts the
 * PayResult to the main thread through the callback.
 */
package com.sunmi.android.elephant.sunmi.pay;

import android.content.Context;

import java.util.HashMap;

public class PaymentTask implements Runnable {

    public final Context context;
    public final HashMap params;
    public final ResultCallback callback;

    public PaymentTask(
        Context androidContext,
        HashMap params,
        ResultCallback callback) {
        this.context = androidContext;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        PayResult result;
        // No binder means the service is not connected yet, so initialization is started on the
        // main thread.
        if (PaymentClient.serviceBinder == null) {
            ServiceInitializer initializer = new ServiceInitializer(
                this.context,
                PaymentClient.paymentService,
                PaymentClient.mainHandler,
                PaymentClient.INSTANCE);
            final int errInitFailure = -1;
            final int errBindingTimeout = -2;
            final int errUnknown = -3;
            int errReason = errUnknown;
            long startTime = System.currentTimeMillis();
            // Polls every 100 ms. It stops with failure once initState is -1, with success once a
            // binder appears, or with a timeout after 5000 ms. initState stays 0 until the posted
            // initialization has run.
            while (true) {
                if (initializer.initState == -1) {
                    errReason = errInitFailure;
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (PaymentClient.serviceBinder != null) {
                    errReason = 0;
                    break;
                }
                if (System.currentTimeMillis() - startTime > 5000) {
                    errReason = errBindingTimeout;
                    break;
                }
            }
            // 0 is the only non-negative reason set, and it means connected.
            if (errReason >= 0) {
                result = PaymentClient.executePayment(context, params);
            }
            else if (errReason == errInitFailure) {
                result = new PayResult();
                result.code = -1; // Initializing the payment service failed.
            }
            else if (errReason == errBindingTimeout) {
                result = new PayResult();
                result.code = -2; // Timed out waiting for the payment service connection.
            }
            else {
                result = new PayResult();
                result.code = -3;
            }
        }
        else {
            result = PaymentClient.executePayment(context, params);
        }
        // The result is delivered on the main thread whatever the outcome.
        PaymentClient.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
