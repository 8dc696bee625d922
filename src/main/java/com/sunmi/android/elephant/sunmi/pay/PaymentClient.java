/*
 * Turns an asynchronous payment service into a blocking call. A static initializer starts a named
 * handler thread and uses reflection to replace the service's private connection callback with one
 * that forwards to the original and records the current binder. executePayment sends a request and
 * then polls the receiver every 100 ms until a result arrives or the binder is cleared.
 */
package com.sunmi.android.elephant.sunmi.pay;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.sunmi.payment.PaymentService;

import java.lang.reflect.Field;
import java.util.HashMap;

public class PaymentClient {

    public static final PaymentClient INSTANCE = new PaymentClient();
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    
    public static HandlerThread workerThread;
    public static Handler workerHandler;

    public static PaymentService paymentService;
    public static IBinder serviceBinder;

    static {
        workerThread = new HandlerThread("SUNMI Pay");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        paymentService = PaymentService.getInstance();
        try {
            // If the field is missing or inaccessible, the exception is only printed and
            // serviceBinder stays null, so executePayment polls once and stops.
            Field field = paymentService.getClass().getDeclaredField("serviceConnection");
            field.setAccessible(true);
            ServiceConnection originalConnection = (ServiceConnection) field.get(paymentService);
            field.set(paymentService, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // The original callback runs first, so the service's own connection handling
                    // finishes before serviceBinder is published.
                    originalConnection.onServiceConnected(name, service);
                    serviceBinder = service;
                }
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    originalConnection.onServiceDisconnected(name);
                    serviceBinder = null;
                }
            });
        }
        catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
    
    public static PayResult executePayment(Context androidContext, HashMap params) {
        PayResultReceiver resultReceiver = new PayResultReceiver(
            androidContext, params, mainHandler);

        PayResult result = new PayResult();

        PaymentResultFlag flag = new PaymentResultFlag();
        paymentService.callPayment(resultReceiver.requestJson, flag);
        // Read as soon as callPayment returns, so only a value set during that call counts.
        if (flag.succeeded) {
            // The wait has no time limit and continues while the binder stays connected and no
            // result has arrived. A non-null but empty result ends the loop without data and gives
            // -4.
            do {
                try {
                    Thread.sleep(100);
                }
                catch (InterruptedException e) {
                    // The interrupt is swallowed, so polling continues.
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(resultReceiver.result)) {
                    result.data = resultReceiver.result;
                    break;
                }
            } while (resultReceiver.result == null && serviceBinder != null);
            if (result.data == null) {
                result.code = -4; // No response: the broadcast carried none, or the payment app went away.
            }
        }
        else {
            result.code = -5; // The payment request was not accepted.
        }
        return result;
    }
}
