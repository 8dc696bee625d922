/*
 * Implements the picture selector library's ImageEngine with Glide. Each load method first checks
 * the context with ActivityCompatHelper.assertValidRequest and returns without doing anything if
 * the check fails; otherwise the request is bound to that context through Glide.with. Grid and
 * album loads use fixed target sizes. loadImageBitmap passes a decoded Bitmap to a callback
 * instead of an ImageView, and passes null if the load fails.
 */
package com.milelio.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ThrowableUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.interfaces.OnCallbackListener;
import com.luck.picture.lib.utils.ActivityCompatHelper;
import com.milelio.common.log.MaxUILogger;
import com.milelio.core.apm.LogRecorder;

public class GlideImageEngine implements ImageEngine {

    public static GlideImageEngine instance;

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }

        Glide.with(context)
                .load(url)
                .into(imageView);
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull ImageView imageView, String url, int maxWidth, int maxHeight) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // override limits the decoded size to the given bounds.
        Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView);
    }

    public void loadImageBitmap(@NonNull Context context, @NonNull String url, int width, int height, OnCallbackListener<Bitmap> callback) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }

        // A CustomTarget receives the bitmap instead of binding it to a view, and the size is
        // fixed by override.
        Glide.with(context).asBitmap().override(width, height).load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // Exceptions thrown by the callback are caught here so they do not escape Glide's
                // callback; they are logged locally and recorded with their full stack trace.
                try {
                    if (callback != null) {
                        callback.onCall(resource);
                    }
                } catch (Exception e) {
                    MaxUILogger.e("glide exception", "GlideEngine ======= ");
                    e.printStackTrace();
                    LogRecorder.realTimeLogWithError("glide exception", ThrowableUtils.getFullStackTrace(e));
                }
            }

            // There is nothing to clear, because the bitmap is not kept after it is delivered.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // A failed load is reported as null, so callers can tell it apart from a
                // successful one.
                if (callback != null) {
                    callback.onCall(null);
                }
            }
        });
    }

    /**
     * Album covers are requested at 180x180 with a sizeMultiplier of 0.5, which gives about 90x90
     * pixels. They are then center-cropped and given rounded corners of radius 8.
     */
    @Override
    public void loadAlbumCover(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }

        (Glide.with(context)
                .asBitmap()
                .load(url)
                .override(180, 180)
                .sizeMultiplier(0.5f))
                .transform(new CenterCrop(), new RoundedCorners(8))
                .into(imageView);
    }

    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Grid thumbnails are loaded at 200x200 and center-cropped.
        Glide.with(context)
                .load(url)
                .override(200, 200)
                .centerCrop()
                .into(imageView);
    }

    @Override
    public void pauseRequests(@NonNull Context context) {
        // Pausing and resuming apply to every request of the request manager for that context.
        Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(@NonNull Context context) {
        Glide.with(context).resumeRequests();
    }
}
