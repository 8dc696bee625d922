package com.sunmi.printerx.style;

/**
 * Stand-in for the printer SDK's image style.
 */
public class BitmapStyle extends Style<BitmapStyle> {
    public static BitmapStyle getStyle() {
        return new BitmapStyle();
    }
}
