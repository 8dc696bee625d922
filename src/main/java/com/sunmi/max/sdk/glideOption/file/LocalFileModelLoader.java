package com.sunmi.max.sdk.glideOption.file;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

public final class LocalFileModelLoader implements ModelLoader<String, InputStream> {

    private static final String DATA_URI_PREFIX = "file://";

    @Override
    public LoadData<InputStream> buildLoadData(String model, int width, int height, Options options) {
        // The whole string is the cache key; the requested size and options play no part.
        return new LoadData<InputStream>(new ObjectKey(model), new LocalFileFetcher(model));
    }

    @Override
    public boolean handles(String model) {
        return model.startsWith(DATA_URI_PREFIX);
    }
}
