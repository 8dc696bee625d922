/*
 * Stand-in for the payment app's client SDK (the payment app is not had here). It binds the payment
 * app's service when that app is installed; a request it accepts is answered, like the app does, by the
 * broadcast "sunmi.payment.action.result" -- and the answer is always "unpaid" unless a test's own call
 * (setAnswer) says otherwise.
 */
package com.sunmi.payment;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentService {
    public static final String PAYMENT_PACKAGE = "com.sunmi.payment";
    public static final String ACTION_BIND = "com.sunmi.payment.PaymentService";
    public static final String ACTION_RESULT = "sunmi.payment.action.result";

    private static final PaymentService INSTANCE = new PaymentService();

    private Application application;
    private volatile IBinder binder;
    private volatile String answer;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
        }
    };

    public interface PaymentCallback {
        void callSuccess();

        void callFail();
    }

    public static PaymentService getInstance() {
        return INSTANCE;
    }

    /** Binds the payment app's service; false when the app is not installed or refuses the binding. */
    public boolean initService(Application application) {
        this.application = application;
        Intent intent = new Intent(ACTION_BIND).setPackage(PAYMENT_PACKAGE);
        if (application.getPackageManager().resolveService(intent, 0) == null) {
            return false;
        }
        return application.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Hands a payment request (JSON) to the bound payment app. Accepted requests are answered by broadcast:
     * the request's own fields with "paid" false, or the answer a test has set.
     */
    public void callPayment(String requestJson, PaymentCallback callback) {
        if (binder == null || application == null) {
            callback.callFail();
            return;
        }
        String response;
        try {
            response = answer != null ? answer : new JSONObject(requestJson).put("paid", false).put("resultMsg", "unpaid").toString();
        } catch (JSONException e) {
            callback.callFail();
            return;
        }
        callback.callSuccess();
        // the payment app answers after taking the request, never within the call
        new Handler(Looper.getMainLooper()).post(() ->
                application.sendBroadcast(new Intent(ACTION_RESULT).putExtra("response", response)));
    }

    /** For tests: the response the payment app gives to the next requests (null: unpaid). */
    public void setAnswer(String response) {
        this.answer = response;
    }
}
