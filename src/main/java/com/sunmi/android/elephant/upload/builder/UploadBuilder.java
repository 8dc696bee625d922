/*
 * Fluent builder that collects a prepared OkHttp Request, the QuickJS context and an IManager for
 * the result. start hands all three to OkHttpManager.upload. Unset fields go through as null.
 */
package com.sunmi.android.elephant.upload.builder;

import com.sunmi.android.elephant.upload.OkHttpManager;
import com.sunmi.android.elephant.upload.interfaces.IManager;
import com.whl.quickjs.wrapper.QuickJSContext;

import okhttp3.Request;

public class UploadBuilder {
    private Request request;
    private QuickJSContext quickJSContext;
    private IManager manager;

    public static UploadBuilder newBuilder() {
        return new UploadBuilder();
    }


    public UploadBuilder context(QuickJSContext quickJSContext) {
        this.quickJSContext = quickJSContext;
        return this;
    }

    public UploadBuilder req(Request request) {
        this.request = request;
        return this;
    }

    public UploadBuilder result(IManager manager) {
        this.manager = manager;
        return this;
    }


    /**
     * No checks are made here, so the request must already be built before calling start.
     */
    public void start() {
        OkHttpManager.upload(quickJSContext, request, manager);
    }

    // The flag is ignored
    public UploadBuilder external(boolean isExternal) {
        return this;
    }
}
