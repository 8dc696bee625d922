/*
 * Plugs the app's own loaders into Glide when Glide builds its registry. String models are offered
 * to the data-URI, local-file and SVG loaders before Glide's built-in ones. SVG results get a
 * decoder to PictureDrawable, and GlideUrl loading is routed through MaxOkHttpUrlLoader.
 */
package com.sunmi.max.app;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.caverock.androidsvg.SVG;
import com.sunmi.max.sdk.glideOption.base64.Base64ModelLoaderFactory;
import com.sunmi.max.sdk.glideOption.file.LocalFileModelLoaderFactory;
import com.sunmi.max.sdk.glideOption.okhttp.MaxOkHttpUrlLoader;
import com.sunmi.max.sdk.glideOption.svg.SvgDecoder;
import com.sunmi.max.sdk.glideOption.svg.SvgModelLoaderFactory;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * The app's Glide module (named in the manifest): images from data: URIs, file:// paths and inline
 * SVG, and http(s) through the shared OkHttp client.
 */
public class MaxGlideModule implements GlideModule {

    /**
     * Left empty, so Glide keeps its default builder settings.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // prepend puts these loaders ahead of Glide's built-in String loaders, so they get the
        // first chance at every String model.
        registry.prepend(String.class, ByteBuffer.class, new Base64ModelLoaderFactory());
        registry.prepend(String.class, InputStream.class, new LocalFileModelLoaderFactory());
        registry.prepend(String.class, SVG.class, new SvgModelLoaderFactory());
        registry.append(SVG.class, PictureDrawable.class, new SvgDecoder());
        // replace drops Glide's own GlideUrl-to-InputStream loaders, so every http(s) image goes
        // through MaxOkHttpUrlLoader.
        registry.replace(GlideUrl.class, InputStream.class, new MaxOkHttpUrlLoader());
    }
}
