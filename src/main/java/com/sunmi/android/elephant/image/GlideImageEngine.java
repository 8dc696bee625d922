/*
 * Loads images for the picture selector library through Glide: album covers as small rounded
 * thumbnails, grid cells as 200 by 200 center-cropped tiles, plain loads into a view (optionally
 * capped at maxWidth by maxHeight), and bitmaps handed to a callback. Each load method first asks
 * ActivityCompatHelper to validate the context and does nothing when the context is rejected.
 * Pause and resume forward straight to Glide. The shared instance field is filled lazily by
 * PictureSelectorImpl.selectImage and passed to the gallery builder.
 */
package com.sunmi.android.elephant.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.interfaces.OnCallbackListener;
import com.luck.picture.lib.utils.ActivityCompatHelper;

public class GlideImageEngine implements ImageEngine {

    /**
     * Shared engine that PictureSelectorImpl.selectImage creates under a lock on this class; it
     * stays null until the first gallery is opened.
     */
    public static GlideImageEngine instance;

    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Glide scales the 180 by 180 override by the 0.5 multiplier, so the cover is decoded for
        // about 90 by 90; the crop runs before the 8-pixel rounding, so the corners are cut on the
        // square result.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .override(180, 180)
                .sizeMultiplier(0.5f)
                .transform(new CenterCrop(), new RoundedCorners(8))
                .into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context)
                .load(url)
                .override(200, 200)
                .centerCrop()
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context)
                .load(url)
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context)
                .load(url)
                .override(maxWidth, maxHeight)
                .into(imageView);
    }

    /**
     * Delivers the decoded bitmap, sized to width by height, to call instead of to an ImageView.
     * On failure call receives null, and a null call makes both outcomes silent.
     */
    public void loadImageBitmap(Context context, String url, int width, int height, OnCallbackListener<Bitmap> call) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context)
                .asBitmap()
                .override(width, height)
                .load(url)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        if (call != null) {
                            call.onCall(null);
                        }
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (call != null) {
                            call.onCall(resource);
                        }
                    }
                });
    }

    /**
     * Unlike the load methods, pause and resume skip the context check.
     */
    @Override
    public void pauseRequests(Context context) {
        Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        Glide.with(context).resumeRequests();
    }

}
