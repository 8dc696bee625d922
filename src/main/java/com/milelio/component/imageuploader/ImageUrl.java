/*
 * Holds one image URL in a final field that never changes after construction.
 */
package com.milelio.component.imageuploader;

/**
 * One uploaded image as JS sees it in the onChange list: {url}.
 */
public class ImageUrl {
    public final String url;

    public ImageUrl(String url) {
        this.url = url;
    }
}
