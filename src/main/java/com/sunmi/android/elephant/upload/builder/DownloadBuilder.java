/*
 * Fluent builder that gathers download settings. start forwards the url, result manager, progress
 * interceptor and destination to OkHttpManager.download. Every setter returns this so calls chain.
 * Nothing is validated, so any field left unset is passed on as null.
 */
package com.sunmi.android.elephant.upload.builder;

import com.sunmi.android.elephant.upload.OkHttpManager;
import com.sunmi.android.elephant.upload.interfaces.IManager;

import okhttp3.Interceptor;

public class DownloadBuilder {

    private String url;
    private String dest;
    private IManager manager;
    private Interceptor interceptor;
    private boolean isExternal=true;

    public static DownloadBuilder newBuilder() {
        return new DownloadBuilder();
    }


    public DownloadBuilder url(String url) {
        this.url = url;
        return this;
    }

    public DownloadBuilder dest(String dest) {
        this.dest = dest;
        return this;
    }

    public DownloadBuilder result(IManager manager) {
        this.manager = manager;
        return this;
    }

    /**
     * The interceptor is forwarded unchanged to the download call.
     */
    public DownloadBuilder progress(Interceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public DownloadBuilder external(boolean isExternal) {
        this.isExternal = isExternal;
        return this;
    }


    /**
     * Each call forwards the builder's current field values.
     */
    public void start() {
        OkHttpManager.download(url, manager, interceptor, dest);
    }
}
