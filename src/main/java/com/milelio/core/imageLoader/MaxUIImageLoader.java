/*
 * Routes image-load requests from UI code to one loader implementation registered through init.
 * The single instance sits in the nested holder class and is created when that holder class is
 * first initialized. Each load overload forwards its arguments to the registered
 * OnImageLoadListener and returns the same instance, so calls can be chained. Before init, or
 * after init(null), every load call is silently dropped and the result listener is never called.
 */
package com.milelio.core.imageLoader;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

public class MaxUIImageLoader {

    public static class MaxUIImageLoaderInstance {
        private static final MaxUIImageLoader SINGLETON = new MaxUIImageLoader();

        private MaxUIImageLoaderInstance() {
        }
    }

    /**
     * The only registered loader; a later init call replaces it.
     */
    private OnImageLoadListener onImageLoadListener;

    public static MaxUIImageLoader getInstance() {
        return MaxUIImageLoaderInstance.SINGLETON;
    }

    public void init(OnImageLoadListener listener) {
        onImageLoadListener = listener;
    }

    /**
     * Without a size or placeholder: the placeholder is passed as null, and width and height are
     * both passed as Integer.MIN_VALUE.
     */
    public MaxUIImageLoader load(Context context, Object url, Object view, OnLoadResultListener onLoadResultListener) {
        if (onImageLoadListener != null) {
            onImageLoadListener.load(context, url, null, view, Integer.MIN_VALUE, Integer.MIN_VALUE, onLoadResultListener);
        }
        return this;
    }

    public MaxUIImageLoader load(Context context, Object url, Object placeHolder, Object view, OnLoadResultListener onLoadResultListener) {
        if (onImageLoadListener != null) {
            onImageLoadListener.load(context, url, placeHolder, view, Integer.MIN_VALUE, Integer.MIN_VALUE, onLoadResultListener);
        }
        return this;
    }

    /**
     * The only overload that passes caller-given width and height through unchanged.
     */
    public MaxUIImageLoader load(Context context, Object url, Object placeHolder, Object view, int w, int h, OnLoadResultListener onLoadResultListener) {
        if (onImageLoadListener != null) {
            onImageLoadListener.load(context, url, placeHolder, view, w, h, onLoadResultListener);
        }
        return this;
    }

    private MaxUIImageLoader() {
    }

    /**
     * The implementation supplied to init; it does the actual loading and reports through the
     * given result listener.
     */
    public interface OnImageLoadListener {
        void load(Context context, Object url, Object placeHolder, Object view, int width, int height, OnLoadResultListener onLoadResultListener);
    }

    public interface OnLoadResultListener {
        void success(@Nullable Drawable drawable);

        void error(@Nullable Drawable errorDrawable);

        void clear();
    }

    /**
     * All three callbacks are empty, so a subclass can override only the ones it needs.
     */
    public static class OnLoadResultAdapter implements OnLoadResultListener {
        @Override
        public void success(@Nullable Drawable drawable) {

        }

        @Override
        public void error(@Nullable Drawable errorDrawable) {

        }

        @Override
        public void clear() {

        }
    }

}
