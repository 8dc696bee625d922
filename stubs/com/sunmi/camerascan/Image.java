/*
 * Stand-in for the camera-scan decoder library (not had here), handing the decoding to ZXing.
 */
package com.sunmi.camerascan;

/** One camera frame; only the luminance plane ("Y800") is read. */
public class Image {
    final int width;
    final int height;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
