/*
 * Each callback names its tile by an int position.
 */
package com.milelio.component;

/**
 * What an uploader tile asks of its uploader: open the picker, or drop the image at a position.
 */
public interface ImageUploaderCallback {
    void openPicker(int index);

    void removeUrl(int position);
}
