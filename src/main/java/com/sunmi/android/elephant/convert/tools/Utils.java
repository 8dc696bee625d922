/*
 * Two independent tasks. getStreamByBitmap turns a bitmap into PNG bytes in memory. genBar encodes
 * a value with ZXing's MultiFormatWriter into a BitMatrix, then paints it pixel by pixel into a
 * new ARGB_8888 bitmap.
 */
package com.sunmi.android.elephant.convert.tools;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayOutputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Bitmap helpers of the converter: PNG bytes of a picture, and bar/QR codes drawn by ZXing.
 */
public class Utils {

    public static byte[] getStreamByBitmap(Bitmap bitmap) {
        // The one-argument form always recycles, so the caller must not use the bitmap afterwards.
        return getStreamByBitmap(bitmap, true);
    }

    /**
     * PNG bytes of the bitmap; recycles it afterwards when asked (not while it is still shown).
     */
    public static byte[] getStreamByBitmap(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            bitmap.recycle();
        }
        // The bytes are read after recycle because compress has already copied the pixels into the
        // stream.
        return out.toByteArray();
    }

    /**
     * A w x h black-on-white code of the ZXing format named (e.g. CODE_128, QR_CODE); level is the QR error
     * correction (0 L .. 3 H). Null when the format is unknown or the value cannot be encoded.
     */
    public static Bitmap genBar(String format, String value, int level, int w, int h) {
        // Bad sizes and null or empty values return null before ZXing is called.
        if (w <= 0 || h <= 0 || value == null || value.isEmpty()) {
            return null;
        }
        try {
            // valueOf throws IllegalArgumentException for an unknown name, which is caught below.
            // A null format throws NullPointerException, which is not caught.
            BarcodeFormat barcodeFormat = BarcodeFormat.valueOf(format);
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // MARGIN 0 asks ZXing to add no quiet zone around the code.
            hints.put(EncodeHintType.MARGIN, 0);
            if (barcodeFormat == BarcodeFormat.QR_CODE) {
                ErrorCorrectionLevel[] levels = ErrorCorrectionLevel.values();
                // level indexes ErrorCorrectionLevel.values() in declaration order L, M, Q, H. For
                // example, 2 gives Q, while -1 or 7 falls back to L.
                hints.put(EncodeHintType.ERROR_CORRECTION, level >= 0 && level < levels.length ? levels[level] : ErrorCorrectionLevel.L);
            }
            // The matrix can be larger than w x h when the code needs more modules, so the bitmap
            // takes the matrix size rather than w and h.
            BitMatrix matrix = new MultiFormatWriter().encode(value, barcodeFormat, w, h, hints);
            int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    // The index is row-major, so pixel (x, y) is at y * width + x. For example,
                    // (3, 2) in a 10-wide matrix is index 23.
                    pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (IllegalArgumentException | WriterException e) {
            // Unknown formats and values the format cannot encode both end here and give null.
            return null;
        }
    }
}
