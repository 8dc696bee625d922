/*
 * Lets Glide load string models that start with "data:", passing each string unchanged to a
 * Base64DataFetcher.
 */
package com.sunmi.max.sdk.glideOption.base64;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import java.nio.ByteBuffer;

public final class Base64ModelLoader implements ModelLoader<String, ByteBuffer> {

    private static final String DATA_URI_PREFIX = "data:";

    @Override
    public LoadData<ByteBuffer> buildLoadData(String model, int width, int height, Options options) {
        // The whole string is the cache key, so identical strings share an entry; width, height
        // and options are not used.
        return new LoadData<ByteBuffer>(new ObjectKey(model), new Base64DataFetcher(model));
    }

    @Override
    public boolean handles(String model) {
        return model.startsWith(DATA_URI_PREFIX);
    }
}
