/*
 * Adds two images for printing to the inherited helpers: an opaque white bitmap of a given size,
 * and a horizontal black line drawn on such a bitmap. The three-argument createLineBitmap adds no
 * bottom margin.
 */
package com.sunmi.iot.core.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.text.TextUtils;

/**
 * The image helpers of the elephant converter plus the blank and dividing-line images printers need.
 */
public class BitmapTool extends com.sunmi.android.elephant.convert.tools.BitmapTool {

    public static Bitmap createBlankBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A new ARGB_8888 bitmap starts transparent. Filling it makes the whole area opaque white.
        new Canvas(bitmap).drawColor(Color.WHITE);
        return bitmap;
    }

    public static Bitmap createLineBitmap(String style, int width, int lineHeight) {
        return createLineBitmap(style, width, lineHeight, 0);
    }

    /**
     * A line of lineHeight dots (at least 2) across width, solid for "stroke" and dashed for "dot",
     * with marginBottom blank dots under it; null for any other style.
     */
    public static Bitmap createLineBitmap(String style, int width, int lineHeight, int marginBottom) {
        if (!TextUtils.equals(style, "stroke") && !TextUtils.equals(style, "dot")) {
            return null;
        }
        // A lineHeight of 0 or 1 still draws a 2-dot line.
        int h = Math.max(lineHeight, 2);
        // A negative marginBottom counts as 0.
        Bitmap bitmap = createBlankBitmap(width, h + Math.max(marginBottom, 0));
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(h);
        if (TextUtils.equals(style, "dot")) {
            paint.setPathEffect(new DashPathEffect(new float[]{16, 4}, 0));
        }
        // A stroke of width h centred at h/2 covers rows 0 to h exactly. For "dot" the dash
        // pattern is 16 px black, then 4 px white, along the width.
        new Canvas(bitmap).drawLine(0, h / 2f, width, h / 2f, paint);
        return bitmap;
    }
}
