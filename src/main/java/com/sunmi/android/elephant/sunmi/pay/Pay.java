/*
 * Script-facing payment entry points: each builds a request map with fixed transType and appType
 * strings, then submitPayment validates option fields and copies them in before handing the
 * request to a background task. The result travels back asynchronously. PaymentTask runs on the
 * worker thread and posts its callback to the main thread. That callback then posts dispatchResult
 * to the engine handler, which calls the script's callSuccess or callFail. Validation errors call
 * callFail at once with a message instead of a code.
 */
package com.sunmi.android.elephant.sunmi.pay;

import com.blankj.utilcode.util.GsonUtils;
import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.core.MaxUIModule;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

import java.util.HashMap;
import java.util.Map;

public class Pay extends MaxUIModule {
    
    /**
     * Code 0 sends data with success true. Any other code sends success false with the code, e.g.
     * -2 gives success false and code -2. A missing or non-function callback is skipped.
     */
    private void dispatchResult(Object callSuccess, Object callFail, PayResult result) {
        if (result.code == 0) {
            if (callSuccess instanceof JSFunction) {
                Map<String, Object> data = new HashMap<>();
                data.put("data", result.data);
                data.put("success", true);
                ((JSFunction) callSuccess).call(GsonUtils.toJson(data));
            }
        }
        else if (callFail instanceof JSFunction) {
            Map<String, Object> data = new HashMap<>();
            data.put("success", false);
            data.put("code", result.code);
            ((JSFunction) callFail).call(GsonUtils.toJson(data));
        }
    }
    
    @MaxUIMethodAnnotation
    public void payCode(
        @MaxUIParamsAnnotation JSObject options
    ) {
        HashMap<String, Object> params = new HashMap<>();
        // These type strings are sent as given; payCode and qrCodePay send the same pair.
        params.put("transType", "00");
        params.put("appType", "01");
        
        // payCode must be a string; otherwise callFail gets a message and no request is sent.
        Object payCode = options.getProperty("payCode");
        if (payCode instanceof String) {
            params.put("payCode", payCode);
        }
        else {
            Object callFail = options.getProperty("callFail");
            if (callFail instanceof JSFunction) {
                Map<String, Object> data = new HashMap<>();
                data.put("success", false);
                data.put("msg", "payCode is required and the value is of type string");
                ((JSFunction) callFail).call(GsonUtils.toJson(data));
            }
            return;
        }
        submitPayment(options, params);
    }

    @MaxUIMethodAnnotation
    public void qrCodePay(
        @MaxUIParamsAnnotation JSObject options
    ) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("transType", "00");
        params.put("appType", "01");
        submitPayment(options, params);
    }

    @MaxUIMethodAnnotation
    public void smilePay(
        @MaxUIParamsAnnotation JSObject options
    ) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("transType", "00");
        // Differs from qrCodePay only in appType.
        params.put("appType", "51");
        submitPayment(options, params);
    }
    
    public final void submitPayment(
        JSObject options,
        HashMap<String, Object> params) {
        
        // amount must arrive as an Integer and is widened to long, e.g. 100 becomes 100L. A
        // fractional number fails this check and is reported through callFail.
        Object amount = options.getProperty("amount");
        if (amount instanceof Integer) {
            params.put("amount", ((Integer) amount).longValue());
        }
        else {
            Object callFail = options.getProperty("callFail");
            if (callFail instanceof JSFunction) {
                Map<String, Object> data = new HashMap<>();
                data.put("success", false);
                data.put("msg", "amount is required and the value is of type number(int)");
                ((JSFunction) callFail).call(GsonUtils.toJson(data));
            }
            return;
        }
        
        // Optional request fields are copied only when they have the expected type; anything else
        // is dropped without notice.
        Object orderId = options.getProperty("orderId");
        if (orderId instanceof String) {
            params.put("orderId", orderId);
        }
        Object businessId = options.getProperty("businessId");
        if (businessId instanceof String) {
            params.put("businessId", businessId);
        }
        Object orderInfo = options.getProperty("orderInfo");
        if (orderInfo instanceof String) {
            params.put("orderInfo", orderInfo);
        }
        
        // Payment options go into a nested config map, which is sent even when empty.
        HashMap<String, Object> config = new HashMap<>();
        Object pollingType = options.getProperty("pollingType");
        if (pollingType instanceof String) {
            config.put("pollingType", pollingType);
        }
        Object voiceBroadcast = options.getProperty("voiceBroadcast");
        if (voiceBroadcast instanceof Boolean) {
            config.put("voiceBroadcast", voiceBroadcast);
        }
        Object printTicket = options.getProperty("printTicket");
        if (printTicket instanceof Boolean) {
            config.put("printTicket", printTicket);
        }
        Object printIdType = options.getProperty("printIdType");
        if (printIdType instanceof String) {
            config.put("printIdType", printIdType);
        }
        Object remarks = options.getProperty("remarks");
        if (remarks instanceof String) {
            config.put("remarks", remarks);
        }
        params.put("config", config);
        
        // The calling app's package name is sent as appId.
        params.put("appId", getAndroidContext().getPackageName());
        
        // Both callbacks are held before the task is queued, because they are called only after
        // this method has returned.
        Object callSuccess = options.getProperty("callSuccess");
        if (callSuccess instanceof JSFunction) {
            ((JSFunction) callSuccess).hold();
        }
        Object callFail = options.getProperty("callFail");
        if (callFail instanceof JSFunction) {
            ((JSFunction) callFail).hold();
        }
        
        // The request runs on the shared worker thread. dispatchResult is posted to the engine
        // handler, so the script callbacks run there rather than on the worker or main thread.
        PaymentClient.workerHandler.post(new PaymentTask(
            getAndroidContext(),
            params,
            result -> getEngineHandler().post(() -> dispatchResult(callSuccess, callFail, result))));
    }
}
