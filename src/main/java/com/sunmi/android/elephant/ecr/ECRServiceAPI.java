/*
 * Lets script code send data through ECRServiceEngine: sendData reads the payload, timeout, delay
 * and four JS callbacks, holds each callback so it stays alive beyond this call, wraps them in a
 * callback object kept in cache and hands a task to the engine. On destroy every cached callback
 * object is released and the cache emptied.
 */
package com.sunmi.android.elephant.ecr;

import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.common.log.MaxUILogger;
import com.milelio.core.MaxUIModule;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

import java.util.ArrayList;

public class ECRServiceAPI extends MaxUIModule {


    /**
     * Grows with each send and is cleared only in onDestroy; release skips functions already
     * nulled, so releasing finished entries again does nothing.
     */
    ArrayList<ECRServiceCallbackImpl> cache = new ArrayList<>();


    @MaxUIMethodAnnotation
    public void sendData(@MaxUIParamsAnnotation JSObject jsObject) {
        // A null options object is ignored without calling any callback.
        if (jsObject != null) {
            String data = jsObject.getString("data");
            Integer timeOut = jsObject.getInteger("timeout");
            Integer delayedCallResult = jsObject.getInteger("delayedCallResult");
            JSFunction done = jsObject.getJSFunction("done");
            JSFunction result = jsObject.getJSFunction("result");
            JSFunction sendSuccess = jsObject.getJSFunction("sendSuccess");
            JSFunction fail = jsObject.getJSFunction("fail");
            if (sendSuccess != null) sendSuccess.hold();
            if (result != null) result.hold();
            if (done != null) done.hold();
            if (fail != null) fail.hold();
            ECRServiceCallbackImpl ecrServiceCallback = new ECRServiceCallbackImpl(getInstanceContext(), cache, done, result, sendSuccess, fail);
            cache.add(ecrServiceCallback);
            MaxUILogger.e("send:" + data);
            ECRServiceEngine.sendData(new ECRServiceTask(data, ecrServiceCallback, timeOut, delayedCallResult));
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        for (ECRServiceCallbackImpl unReleaseCallback : cache) {
            unReleaseCallback.release();
        }
        cache.clear();
    }
}
