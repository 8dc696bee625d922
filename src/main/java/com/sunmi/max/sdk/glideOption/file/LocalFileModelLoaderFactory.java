package com.sunmi.max.sdk.glideOption.file;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

/**
 * Each build returns a fresh LocalFileModelLoader; it holds no resources, so teardown is empty.
 */
public class LocalFileModelLoaderFactory implements ModelLoaderFactory<String, InputStream> {

    @Override
    public ModelLoader<String, InputStream> build(MultiModelLoaderFactory factory) {
        return new LocalFileModelLoader();
    }

    @Override
    public void teardown() {
        //do nothing
    }
}
