/*
 * Delivers ECR engine events to the JS callbacks of one send request: each method posts to the
 * instance's engine thread and calls the matching function there, unless the instance is released
 * or the function is gone. finish and fail are terminal and release all four functions once they
 * have run.
 */
package com.sunmi.android.elephant.ecr;

import com.milelio.common.log.MaxUILogger;
import com.milelio.core.MaxUIInstance;
import com.whl.quickjs.wrapper.JSFunction;

import java.util.ArrayList;

public class ECRServiceCallbackImpl implements ECRServiceCallback {

    private MaxUIInstance tinyInstance;
    private JSFunction done;
    private JSFunction result;
    private JSFunction sendSuccess;
    private JSFunction fail;


    public ECRServiceCallbackImpl(MaxUIInstance tinyInstance, ArrayList<ECRServiceCallbackImpl> cache, JSFunction done, JSFunction result, JSFunction sendSuccess, JSFunction fail) {
        this.tinyInstance = tinyInstance;
        this.done = done;
        this.result = result;
        this.sendSuccess = sendSuccess;
        this.fail = fail;
    }


    @Override
    public void sendDone() {
        tinyInstance.getEngineHandler().post(new Runnable() {
            @Override
            public void run() {
                // Skips when the instance is released or release has already nulled sendSuccess,
                // for example a late sendDone after fail.
                if (tinyInstance == null || tinyInstance.isReleased() || sendSuccess == null) {
                    return;
                }
                if (sendSuccess.isAlive()) {
                    tinyInstance.catchCallJSFunction(sendSuccess);
                }
            }
        });
    }

    @Override
    public void result(String message) {
        MaxUILogger.e("result");
        tinyInstance.getEngineHandler().post(() -> {
            if (tinyInstance == null || tinyInstance.isReleased() || result == null) {
                return;
            }
            if (result.isAlive()) {
                // The message string is passed as the single argument of the result function.
                tinyInstance.catchCallJSFunction(result, message);
            }
        });
    }

    @Override
    public void finish() {
        MaxUILogger.e("finish");
        tinyInstance.getEngineHandler().post(() -> {
            if (tinyInstance != null && !tinyInstance.isReleased() && done != null && done.isAlive()) {
                tinyInstance.catchCallJSFunction(done);
            }
            // Release runs even when done was not called, so the functions are freed once the
            // request ends either way.
            release();
        });
    }

    @Override
    public void fail(int code, String message) {
        tinyInstance.getEngineHandler().post(() -> {
            if (tinyInstance != null && !tinyInstance.isReleased() && fail != null && fail.isAlive()) {
                // The fail function receives the numeric code first and the message second.
                tinyInstance.catchCallJSFunction(fail, code, message);
            }
            release();
        });
    }

    /**
     * Each function is released at most once and then nulled, so repeated calls, as from finish
     * and later from ECRServiceAPI.onDestroy, do nothing more.
     */
    public void release() {
        if (done != null){
            done.release();
            done = null;
        }
        if (result != null){
            result.release();
            result = null;
        }
        if (sendSuccess != null){
            sendSuccess.release();
            sendSuccess = null;
        }
        if (fail != null){
            fail.release();
            fail = null;
        }
    }
}
