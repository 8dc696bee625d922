package com.gainscha.jzint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.Collections;

/**
 * Stand-in for the jzint barcode library, handing the encoding to ZXing: draws the symbol black
 * on transparent in width x height, with its text under a 1D code when show_hrt is set.
 */
public class JzInt {

    public static Bitmap create(JzintSymbol symbol, String data, Typeface typeface, boolean b1, boolean b2, int textGap, int i2) {
        BarcodeFormat format = format(symbol.symbology, data);
        boolean text = symbol.show_hrt == 1 && format != BarcodeFormat.QR_CODE;
        int textH = text ? Math.max(symbol.fontsize, 12) + textGap : 0;
        try {
            BitMatrix m = new MultiFormatWriter().encode(data, format, symbol.width, symbol.height - textH,
                    Collections.singletonMap(EncodeHintType.MARGIN, 0));
            Bitmap bitmap = Bitmap.createBitmap(m.getWidth(), m.getHeight() + textH, Bitmap.Config.ARGB_8888);
            int[] pixels = new int[m.getWidth() * m.getHeight()];
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    pixels[y * m.getWidth() + x] = m.get(x, y) ? Color.BLACK : Color.TRANSPARENT;
                }
            }
            bitmap.setPixels(pixels, 0, m.getWidth(), 0, 0, m.getWidth(), m.getHeight());
            if (text) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setTypeface(typeface);
                paint.setTextSize(textH - textGap);
                paint.setTextAlign(Paint.Align.CENTER);
                new Canvas(bitmap).drawText(data, m.getWidth() / 2f, bitmap.getHeight() - 2, paint);
            }
            return bitmap;
        } catch (Exception e) {
            throw new IllegalArgumentException("jzint: cannot encode " + data + " as " + format, e);
        }
    }

    private static BarcodeFormat format(int symbology, String data) {
        switch (symbology) {
            case 58:
                return BarcodeFormat.QR_CODE;
            case 34:
                return BarcodeFormat.UPC_A;
            case 37:
                return BarcodeFormat.UPC_E;
            case 13:
                return data.length() <= 8 ? BarcodeFormat.EAN_8 : BarcodeFormat.EAN_13;
            case 8:
                return BarcodeFormat.CODE_39;
            case 3:
            case 89:
                return BarcodeFormat.ITF;
            case 18:
                return BarcodeFormat.CODABAR;
            case 25:
                return BarcodeFormat.CODE_93;
            default:
                return BarcodeFormat.CODE_128;
        }
    }
}
