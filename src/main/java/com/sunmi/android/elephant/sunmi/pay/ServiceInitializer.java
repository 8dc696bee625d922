/*
 * Starts payment service initialization on the main thread and exposes the outcome in initState: 0
 * while pending, 1 on success, -1 on failure. PaymentTask polls this value.
 */
package com.sunmi.android.elephant.sunmi.pay;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.sunmi.payment.PaymentService;

public class ServiceInitializer {
    
    public int initState;
    
    public ServiceInitializer(
        Context androidContext, PaymentService paymentService,
        Handler mainHandler, PaymentClient target) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                initState = paymentService.initService(
                    (Application) androidContext.getApplicationContext()) ? 1 : -1;
            }
        });
    }
}
