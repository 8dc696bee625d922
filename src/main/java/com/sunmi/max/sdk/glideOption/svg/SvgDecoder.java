/*
 * Glide decoder that renders a parsed SVG into a PictureDrawable, sizing the document to the
 * requested target size.
 */
package com.sunmi.max.sdk.glideOption.svg;

import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.request.target.Target;
import com.caverock.androidsvg.SVG;

public class SvgDecoder implements ResourceDecoder<SVG, PictureDrawable> {

    @Override
    public Resource<PictureDrawable> decode(SVG source, int width, int height, Options options) {
        // SIZE_ORIGINAL keeps the dimension the SVG declares; any other value overwrites the
        // document size on the passed-in SVG object itself.
        if (width != Target.SIZE_ORIGINAL) {
            source.setDocumentWidth(width);
        }
        if (height != Target.SIZE_ORIGINAL) {
            source.setDocumentHeight(height);
        }
        final PictureDrawable drawable = new PictureDrawable(source.renderToPicture());
        return new SimpleResource<PictureDrawable>(drawable);
    }

    @Override
    public boolean handles(SVG source, Options options) {
        // Accepts every SVG source, whatever the options.
        return true;
    }
}
