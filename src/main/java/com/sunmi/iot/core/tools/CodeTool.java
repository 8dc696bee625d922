/*
 * Draws QR codes and one-dimensional barcodes as bitmaps with the JzInt library. Each method fills
 * in a JzintSymbol and lets JzInt.create draw the code. It then copies the drawing onto a new
 * bitmap on a white background and recycles the library's bitmap. createBarCode can pass its
 * result to rotateBimap, which rounds the angle to 0, 90 or 180 degrees.
 */
package com.sunmi.iot.core.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.gainscha.jzint.JzInt;
import com.gainscha.jzint.JzintSymbol;

public class CodeTool {

    public static Bitmap createQrcode(String code, int width, int height) {
        JzintSymbol symbol = new JzintSymbol();
        symbol.width = width;
        symbol.height = height;
        // The scale grows with the width, and 1.0f forces float division; a width of 170 gives
        // (170 / 85) * 2 = 4.0.
        symbol.scale = (1.0f * width / 85f) * 2;
        symbol.input_mode = 0;
        symbol.symbology = 58;//qr symbol
        Bitmap bitmap = JzInt.create(symbol, code, Typeface.DEFAULT, true, true, 0, 1);
        // Painting white first gives any transparent pixels of the library bitmap a white
        // background. RGB_565 has no alpha channel.
        Bitmap compoundBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(compoundBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        try {
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return compoundBitmap;
    }


    /**
     * Returns null for a null or empty code. barType must not be null, because switching on a
     * String dereferences it. Type names are accepted with or without an underscore. Any unknown
     * name takes the default branch and gets the same symbology as CODE128.
     */
    public static Bitmap createBarCode(String code, String barType, int width, int height, boolean withText, int fontSize, int rotation) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        JzintSymbol symbol = new JzintSymbol();
        symbol.width = width;//宽度范围取决于具体打印机
        symbol.height = height;//高度范围取决于具体打印机
        symbol.show_hrt = withText ? 1 : 0;//是否需要显示文字
        symbol.fontsize = fontSize;
        symbol.input_mode = 0;
        switch (barType) {
            case "UPCA":
            case "UPC_A":
                symbol.symbology = 34;
                break;
            case "UPCE":
            case "UPC_E":
                symbol.symbology = 37;
                break;
            case "EAN8":
            case "EAN_8":
            case "EAN_13":
            case "EAN13":
                symbol.symbology = 13;//EAN
                break;
            case "CODE39":
            case "CODE_39":
                symbol.symbology = 8;//39
                break;
            case "ITF":
                symbol.symbology = 3;//I2 of 5
                break;
            case "CODABAR":
                symbol.symbology = 18;//Codabar
                break;
            case "CODE_93":
            case "CODE93":
                symbol.symbology = 25;//code93
                break;
            case "CODE_128":
            case "CODE128":
            default:
                symbol.symbology = 20;//code128
                break;
        }
        Bitmap bitmap = JzInt.create(symbol, code, Typeface.DEFAULT, true, true, withText ? 2 : 0, 1);
        Bitmap compoundBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(compoundBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        // Only positive angles are passed on. rotateBimap recycles compoundBitmap when it rotates
        // it, so only the returned bitmap may be used afterwards.
        if (rotation > 0) {
            compoundBitmap = rotateBimap(compoundBitmap, rotation);
        }
        try {
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return compoundBitmap;
    }


    /**
     * rotation: 0, 90, 180
     *
     * @param bitmap   source bitmap, recycled when rotated
     * @param rotation rotation in degrees
     * @return result bimap
     */
    public static Bitmap rotateBimap(Bitmap bitmap, int rotation) {
        // Worked cases: -30 or 200 become 0, and the bitmap is returned unchanged; 45 becomes 90;
        // 135 becomes 180; 90 and 180 stay as they are.
        if (rotation < 0 || rotation > 180) {
            rotation = 0;
        }
        if (rotation == 0) {
            return bitmap;
        }
        if (rotation > 0 && rotation <= 90) {
            rotation = 90;
        }
        if (rotation > 90 && rotation < 180) {
            rotation = 180;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // With a non-zero rotation this creates a new bitmap, so the source can be recycled
        // afterwards; filter set to true smooths the result.
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        try {
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotatedBitmap;
    }
}
