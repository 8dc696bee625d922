/*
 * Factory that makes Glide fetch GlideUrl models as streams through Glide's OkHttp integration,
 * using a client obtained from RequestClient instead of a default one.
 */
package com.sunmi.max.sdk.glideOption.okhttp;

import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.milelio.module.request.impl.okhttp.RequestClient;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public class MaxOkHttpUrlLoader implements ModelLoaderFactory<GlideUrl, InputStream> {

    @Override
    public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory factory) {
        // The client is requested with 30000 (30 * 1000), and a client is requested again on every
        // build call.
        OkHttpClient client = RequestClient.getByTimeout(30 * 1000);
        return new OkHttpUrlLoader(client);
    }

    @Override
    public void teardown() {
        // Do nothing.
    }
}
