/*
 * Listens for the payment result broadcast and stores its response text in result, which
 * executePayment polls. Registration is posted to the main handler, and the receiver unregisters
 * itself after the first matching broadcast.
 */
package com.sunmi.android.elephant.sunmi.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;

import java.util.HashMap;

public class PayResultReceiver extends BroadcastReceiver {

    /**
     * JSON request built from params, which executePayment sends to the service.
     */
    public final String requestJson;
    public final Context appContext;
    /**
     * Null until a result arrives; then the response text, or "" when the broadcast carried none.
     */
    public String result;
    public String logTag = "PayThread";
    
    public PayResultReceiver(Context androidContext, HashMap params, Handler mainHandler) {
        this.appContext = androidContext.getApplicationContext();
        mainHandler.post(() -> {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("sunmi.payment.action.result");
            this.appContext.registerReceiver(this, intentFilter);
        });
        this.requestJson = GsonUtils.toJson(params);
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("sunmi.payment.action.result")) {
            String dataJsonStr = intent.getStringExtra("response");
            Log.e(logTag, "result:" + dataJsonStr);
            // An empty response is stored as "" rather than null so the poll loop in
            // executePayment can stop.
            if (TextUtils.isEmpty(dataJsonStr)) {
                this.result = "";
            }
            else {
                this.result = dataJsonStr;
            }
            context.unregisterReceiver(this);
        }
    }
}
