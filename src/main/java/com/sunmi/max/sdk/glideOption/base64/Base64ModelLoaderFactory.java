/*
 * Factory Glide calls to get the loader for "data:" strings; each build returns a new
 * Base64ModelLoader and ignores the multi-factory.
 */
package com.sunmi.max.sdk.glideOption.base64;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.nio.ByteBuffer;

public class Base64ModelLoaderFactory implements ModelLoaderFactory<String, ByteBuffer> {

    @Override
    public ModelLoader<String, ByteBuffer> build(MultiModelLoaderFactory multiFactory) {
        return new Base64ModelLoader();
    }

    @Override
    public void teardown() {
        // Do nothing.
    }
}
