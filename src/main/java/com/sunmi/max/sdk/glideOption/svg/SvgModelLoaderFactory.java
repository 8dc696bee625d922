/*
 * Factory Glide calls to get the loader for raw SVG strings; each build returns a new
 * SvgModelLoader and ignores the multi-factory.
 */
package com.sunmi.max.sdk.glideOption.svg;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.caverock.androidsvg.SVG;

public class SvgModelLoaderFactory implements ModelLoaderFactory<String, SVG> {



    @Override
    public ModelLoader<String, SVG> build(MultiModelLoaderFactory multiFactory) {
        return new SvgModelLoader();
    }

    @Override
    public void teardown() {
        // Do nothing.
    }
}
