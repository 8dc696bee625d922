/*
 * Lets Glide take a string of raw SVG markup as the model and hand it to SvgDataFetcher.
 */
package com.sunmi.max.sdk.glideOption.svg;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;
import com.caverock.androidsvg.SVG;

public final class SvgModelLoader implements ModelLoader<String, SVG> {

    private static final String DATA_URI_PREFIX = "<svg";

    @Override

    public LoadData<SVG> buildLoadData(String model, int width, int height, Options options) {
        // The full markup string is the cache key.
        return new LoadData<SVG>(new ObjectKey(model), new SvgDataFetcher(model));
    }

    @Override
    public boolean handles(String model) {
        // The test is case-sensitive and allows nothing before the tag, so markup with leading
        // whitespace or an "<?xml" header is not handled.
        return model.startsWith(DATA_URI_PREFIX);
    }
}
