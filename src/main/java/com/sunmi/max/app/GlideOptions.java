package com.sunmi.max.app;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options type of the app's Glide requests (GlideRequests stores its options as one).
 */
public final class GlideOptions extends RequestOptions {
}
