/*
 * Static helpers that turn Android bitmaps into monochrome pixel data and packed bit arrays, plus
 * slicing, resizing, greying and base64 decoding. The main path is thresholdBitmapPixels. It greys
 * an image through convertGrayBitmapByColorFilter, then thresholds it at 128, optionally with
 * error diffusion, into opaque black or white ARGB pixels. thresholdBitmap and both getDotMatrix
 * methods build on that result, the latter packing eight pixels per byte row-wise or column-wise.
 * A separate luma path, getBinaryzationBytes feeding getCompressedBinaryzationBytes, packs bits
 * with a caller-chosen threshold. The class holds no fields, so its methods share no state and
 * need no call order.
 */
package com.sunmi.android.elephant.convert.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BitmapTool {
    /**
     * 特定像素颜色阈值转换
     *
     * @param img    原图
     * @param shake  是否抖动处理
     */
    public static Bitmap thresholdBitmap(Bitmap img, boolean shake) {
        // Every pixel from thresholdBitmapPixels is opaque black or opaque white, so the copy
        // holds only those two colours at the source size, in the source's config.
        int w = img.getWidth();
        int h = img.getHeight();
        int[] pixels = thresholdBitmapPixels(img, shake);
        Bitmap mBitmap = Bitmap.createBitmap(w, h, img.getConfig());
        mBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return mBitmap;
    }

    /**
     * 切割图像
     *
     * @param bitmap       原图
     * @param maxHeightPix 切割后的每张图片最大高度
     */
    public static List<Bitmap> cutBitmapByHeight(Bitmap bitmap, int maxHeightPix) {
        List<Bitmap> bitmaps = new ArrayList<>();
        // A null bitmap or a limit below 1 yields an empty list; a limit of 0 would otherwise
        // never advance h.
        if (bitmap == null || maxHeightPix < 1) {
            return bitmaps;
        }
        int h = 0;
        while (h < bitmap.getHeight()) {
            // Strips are cut top to bottom at full width, and the last one is clamped to the
            // bottom edge; e.g. height 250 with maxHeightPix 100 gives strips of 100, 100 and 50
            // rows.
            int endH = h + maxHeightPix > bitmap.getHeight()?bitmap.getHeight():h + maxHeightPix;
            //裁剪bitmap
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, h, bitmap.getWidth(), endH - h);
            h = h + maxHeightPix;
            bitmaps.add(newBitmap);
        }
        return bitmaps;
    }

    /**
     * 拼接
     */
    public static byte[] addBytes(byte[] srcBytes, byte[] tailBytes) {
        // The result is srcBytes followed by tailBytes; neither may be null, since both lengths
        // are read directly.
        byte[] joinedBytes = new byte[srcBytes.length + tailBytes.length];
        System.arraycopy(srcBytes, 0, joinedBytes, 0, srcBytes.length);
        System.arraycopy(tailBytes, 0, joinedBytes, srcBytes.length, tailBytes.length);
        return joinedBytes;
    }

    public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Each axis gets its own float ratio, so the aspect ratio may change; e.g. 200x100 to
        // 100x100 scales by 0.5 and 1.0. The float cast keeps the division from truncating to 0.
        float scaleWidht = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidht, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    public static Bitmap resizeImageAndRotation(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix m = new Matrix();
        // Scaling y by -1 mirrors the image top to bottom before the size scale is applied, so the
        // result is w by h and upside down.
        m.setScale(1, -1);  //先缩放,原来的基础上y缩小-1倍
        float scaleWidht = ((float) w / width);
        float scaleHeight = ((float) h / height);
        m.postScale(scaleWidht, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
    }

    /**
     * Both short overloads fix the threshold at 128, the middle of the 0..255 grey range.
     */
    private static byte[] getBinaryzationBytes(Bitmap bit) {
        return getBinaryzationBytes(bit, 128, false);
    }

    private static byte[] getBinaryzationBytes(Bitmap bit, boolean isReverse) {
        return getBinaryzationBytes(bit, 128, isReverse);
    }



    /**
     * Produces one byte per pixel, row-major, each 0 or 1. Grey at or above threshold becomes 1
     * and darker pixels become 0, swapped when isReverse is set. Alpha is ignored, and null input
     * returns null.
     */
    private static byte[] getBinaryzationBytes(Bitmap bit, int threshold, boolean isReverse) {
        if (bit == null) {
            return null;
        }
        int w = bit.getWidth();
        int h = bit.getHeight();
        byte[] result = new byte[w * h];
        int[] pixels = new int[w * h];
        bit.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                int index = i * w + j;
                int grey = pixels[index];
                int red = ((grey & 0x00FF0000) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);
                // Weighted luma; e.g. RGB (200, 100, 50) gives 59.8 + 58.7 + 5.7 = 124.2,
                // truncated to 124, which is below 128 and maps to 0 (1 when reversed).
                grey = (int) (red * 0.299 + green * 0.587 + blue * 0.114);
                byte pix = (byte) (isReverse ? 1 : 0);
                byte rpix = (byte) (!isReverse ? 1 : 0);
                pix = grey >= threshold ? rpix : pix;
                result[index] = pix;
            }
        }
        return result;
    }



    /**
     * Both short overloads default the threshold to 128.
     */
    public static byte[] getCompressedBinaryzationBytes(Bitmap bit) {
        return getCompressedBinaryzationBytes(bit, 128, false);
    }

    public static byte[] getCompressedBinaryzationBytes(Bitmap bit, boolean isReverse) {
        return getCompressedBinaryzationBytes(bit, 128, isReverse);
    }



    /**
     * Packs the 0/1 output of getBinaryzationBytes eight pixels per byte, leftmost pixel in the
     * most significant bit, with each row padded to a whole byte.
     */
    public static byte[] getCompressedBinaryzationBytes(Bitmap bit, int threshold, boolean isReverse) {
        if (bit == null) {
            return null;
        }
        int w = bit.getWidth();
        int h = bit.getHeight();
        // This is ceil(w / 8) in integer arithmetic; e.g. w = 10 gives 9 / 8 + 1 = 2 bytes per
        // row.
        int cw = (w - 1) / 8 + 1;
        byte[] compressResult = new byte[cw * h];
        byte[] binaryzationResult = getBinaryzationBytes(bit, threshold, isReverse);
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < cw; j++) {
                for (int k = 0; k < 8; k++) {
                    // The bound check leaves padding bits at 0; with w = 10 the second byte holds
                    // pixels 8 and 9 in bits 7 and 6.
                    if ((j << 3) + k < w) {
                        // OR-ing is enough because the new array starts zeroed and each bit
                        // position is set at most once.
                        compressResult[i * cw + j] |= (binaryzationResult[i * w + (j << 3) + k] & 0x01) << (7 - k);
                    }
                }
            }
        }
        return compressResult;
    }

    /**
     * 特定像素颜色阈值转换
     *
     * @param img   原图
     * @param shake 是否抖动处理
     */
    public static Bitmap threshold(Bitmap img, boolean shake) {
        // Desaturates by drawing onto a fresh bitmap of the source's config. After
        // setSaturation(0) the three channels are equal, so the red channel read below stands for
        // the grey level.
        int height = img.getHeight();
        Bitmap mBitmap = Bitmap.createBitmap(img.getWidth(), height, img.getConfig());
        Canvas mCanvas = new Canvas(mBitmap);
        Paint mPaint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        mPaint.setColorFilter(new ColorMatrixColorFilter(cm));
        mCanvas.drawBitmap(img, 0, 0, mPaint);
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        int[] data = new int[w * h];
        int[] newdata = new int[w * h];
        mBitmap.getPixels(data, 0, w, 0, 0, w, h);
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                int index = i * w + j;
                int threshold = (data[index] & 0xff0000) >> 16;
                newdata[index] = threshold;
            }
        }

        // 二值化处理
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                int index = i * w + j;
                // Each pixel becomes white at 128 or above and black otherwise. newdata[index] is
                // then replaced by the quantisation error: the value minus 255 for white, or the
                // value itself for black.
                if (newdata[index] >= 128) {
                    data[index] = 0xFFFFFFFF;
                    newdata[index] = newdata[index] - 255;
                } else {
                    data[index] = 0xFF000000;
                    newdata[index] = newdata[index] + 0;

                }
                // With shake, the error spreads to unvisited neighbours: 7/16 right, 5/16 below,
                // 1/16 below-right and 3/16 below-left. Integer division truncates toward zero;
                // e.g. an error of -55 adds -24, -17, -3 and -10.
                if (shake) {
                    if (j < (w - 1) && i < (h - 1)) {
                        newdata[index + 1] = newdata[index + 1] + newdata[index] * 7 / 16;
                        newdata[(i + 1) * w + j] = newdata[(i + 1) * w + j] + newdata[index] * 5 / 16;
                        newdata[(i + 1) * w + (j + 1)] = newdata[(i + 1) * w + (j + 1)] + newdata[index] / 16;
                        if (j > 0) {
                            newdata[(i + 1) * w + (j - 1)] = newdata[(i + 1) * w + (j - 1)] + 3 * newdata[index] / 16;
                        }
                    } else if ((j == (w - 1)) && i < (h - 1)) { // 针对最后一列
                        newdata[(i + 1) * w + j] = newdata[(i + 1) * w + j] + 5 * newdata[index] / 16;
                    } else if ((j < (w - 1)) && i == (h - 1)) { // 针对最后一行
                        newdata[index + 1] = newdata[index + 1] + 7 * newdata[index] / 16;
                    }

                }

            }
        }
        Bitmap resultBitmap = Bitmap.createBitmap(w, h, mBitmap.getConfig());
        resultBitmap.setPixels(data, 0, w, 0, 0, w, h);
        return resultBitmap;
    }

    /**
     * 按平均红色分量阈值二值化
     *
     * @param img 原图
     */
    public static Bitmap filter(Bitmap img) {
        // The threshold is the mean red channel over all pixels, so the cut adapts to the image;
        // green and blue play no part in either pass.
        int w = img.getWidth();
        int h = img.getHeight();
        int[] pix = new int[w * h];
        int[] data = new int[w * h];
        img.getPixels(pix, 0, w, 0, 0, w, h);
        double threshold = 0;
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                int grey = pix[i * w + j];
                int x = grey >> 16 & 255;
                threshold = threshold + x;
            }
        }
        // The integer cast truncates the mean; e.g. two pixels with red 100 and 200 give a = 150,
        // so the first turns black and the second white.
        int a = (int) (threshold / (h * w));
        System.out.println(" threshold average value = " + a + "");
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                int index = i * w + j;
                int x = pix[index];
                int alpha = x >> 24 & 255;
                int r = x >> 16 & 255;
                int g = x >> 8 & 255;
                int b = x & 255;
                if (r >= a) {
                    r = 255;
                    g = 255;
                    b = 255;
                } else {
                    r = 0;
                    g = 0;
                    b = 0;
                }
                // Alpha is carried over unchanged, so transparent pixels stay transparent
                // whichever colour they are given.
                data[index] = alpha << 24 | r << 16 | g << 8 | b;
            }
        }
        Bitmap mBitmap = Bitmap.createBitmap(w, h, img.getConfig());
        mBitmap.setPixels(data, 0, w, 0, 0, w, h);
        return mBitmap;
    }

    /**
     * 重置bitmap的大小
     *
     * @param bitmap      原图
     * @param outputWidth 目标宽度
     * @param outputHeight 目标高度
     * @param isStretch   是否拉伸
     * @return 重置后的bitmap
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int outputWidth, int outputHeight, boolean isStretch) {
        // Null input returns null rather than throwing.
        if (bitmap == null) {
            return null;
        }
        // An exact size match returns the same instance, and this check runs before the size
        // validation below.
        if (bitmap.getWidth() == outputWidth && bitmap.getHeight() == outputHeight) {
            return bitmap;
        }
        Bitmap bitmapNew;
        // A size of 1 is accepted; zero or negative sizes throw.
        if (outputWidth < 1 || outputHeight < 1) {
            throw new IllegalArgumentException("Bitmap output width and height must greater than 1");
        }
        if (isStretch) { //拉伸
            // Stretch scales each axis separately; e.g. 100x50 to 200x200 scales by 2 and 4, so
            // the aspect ratio is distorted.
            float scaleWidht = (float) outputWidth / bitmap.getWidth();
            float scaleHeight = (float) outputHeight / bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidht, scaleHeight);
            bitmapNew = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } else {  //填充白色
            // Without stretch, the source is drawn unscaled at the top-left of a white canvas. A
            // smaller source is padded white on the right and bottom, and a larger one is cropped
            // there.
            bitmapNew = Bitmap.createBitmap(outputWidth, outputHeight, bitmap.getConfig());
            Canvas canvas = new Canvas(bitmapNew);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        return bitmapNew;
    }

    /**
     * 获得图片的点阵格式
     *
     * @param mBitmap 原图
     * @param shake   是否抖动处理
     */
    public static byte[] getDotMatrixOfBitmapForPrint(Bitmap mBitmap, boolean shake) {
        // Defaults to natural dots, where black pixels become 1 bits.
        return getDotMatrixOfBitmapForPrint(mBitmap, shake, true);
    }

    /**
     * 获得图片的点阵格式
     *
     * @param mBitmap     原图
     * @param shake       是否抖动处理
     * @param isNatureDot 像素是否是自然值（即:!isReverseWhiteBlack）
     */
    public static byte[] getDotMatrixOfBitmapForPrint(Bitmap mBitmap, boolean shake, boolean isNatureDot) {
        // Allocates ceil(width / 8) bytes per row, rows in order; e.g. width 10 and height 3 give
        // 2 * 3 = 6 bytes.
        byte[] data = new byte[(int) Math.ceil(mBitmap.getWidth() / 8.0) * mBitmap.getHeight()];
        int k = 0;
        int b, height = mBitmap.getHeight(), width = mBitmap.getWidth();
        // These pixels are already pure black or white, so the luma test below just reads that
        // choice back.
        int[] pixels = thresholdBitmapPixels(mBitmap, shake);
        for (int a = 0; a < height; a++) {
            for (int i = 0; i < (int) Math.ceil(width / 8.0); i++) {
                // Each pixel shifts the current byte left and ORs in its bit, so the leftmost
                // pixel ends in the highest bit. A partial final byte is not shifted up: with
                // width 10, the second byte holds pixels 8 and 9 in bits 1 and 0.
                for (int j = (i * 8); j < (i + 1) * 8; j++) {
                    if (j >= width) {
                        break;
                    }
                    int pixel = pixels[a * width + j];
                    int R = (pixel >> 16) & 0xff;
                    int G = (pixel >> 8) & 0xff;
                    int B = pixel & 0xff;
                    b = (int) (0.3F * R + 0.59F * G + 0.11F * B);
                    // Natural dots set 1 for black and 0 for white; isNatureDot false swaps them.
                    if (b < 128) {
                        if (isNatureDot) {
                            data[k] = (byte) (((data[k] << 1) & 0xFE) | 0x01); //黑色打印,为自然点阵
                        } else {
                            data[k] = (byte) ((data[k] << 1) & 0xFE);           //黑色打印，为反显点阵，黑白反显
                        }
                    } else {
                        if (isNatureDot) {
                            data[k] = (byte) ((data[k] << 1) & 0xFE);           //白色不打印,为自然点阵
                        } else {
                            data[k] = (byte) (((data[k] << 1) & 0xFE) | 0x01);  //白色不打印，为反显点阵，黑白反显
                        }
                    }
                }
                // k advances once per group of eight columns, partial or not, which matches the
                // allocated size.
                k++;
            }
        }
        return data;
    }

    /**
     * 获得点阵像素值
     *
     * @param mBitmap     位图数据
     * @param shake 图像处理方式
     */
    public static byte[] getDotMatrixOfBitmapForPrintVertical(Bitmap mBitmap, boolean shake) {
        // Allocates h * w / 8 bytes and fills them column by column, eight vertical pixels per
        // byte, with the top pixel in the highest bit.
        byte[] data = new byte[mBitmap.getHeight() * mBitmap.getWidth() / 8];
        int k = 0, b = 0;
        int height = mBitmap.getHeight(), width = mBitmap.getWidth();
        int[] pixels = thresholdBitmapPixels(mBitmap, shake);
        for (int j = 0; j < width; j++) {
            for (int i = 0; i < height; i++) {
                // Testing only the blue byte suffices because the pixels are opaque black or
                // white; white yields a 0 bit and black a 1 bit.
                if ((((pixels[i * width + j]) & 0xFF) > 127)) {
                    b = (byte) (((b << 1) & 0xFE) | 0x00);
                } else {
                    b = (byte) (((b << 1) & 0xFE) | 0x01);
                }
                // A byte is stored only after a full group of eight rows, and i restarts for each
                // column, so rows past the last multiple of eight are not written. E.g. height 20
                // stores rows 0 to 15 as two bytes per column, and the remaining allocated bytes
                // stay zero.
                if ((i + 1) % 8 == 0) {
                    data[k++] = (byte) b;
                }
            }
        }
        return data;
    }

    /**
     * 处理的像素颜色阈值转换
     *
     * @param mBitmap     位图
     * @param shake    图像处理方式
     */
    public static int[] thresholdBitmapPixels(Bitmap mBitmap, boolean shake) {
        // Greying goes through convertGrayBitmapByColorFilter, so transparent areas read as white.
        // The result is row-major ARGB, with each entry 0xFFFFFFFF or 0xFF000000.
        Bitmap bitmap = convertGrayBitmapByColorFilter(mBitmap);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        if (shake) {
            // newPixels holds each pixel's working grey level (the red channel of the grey image)
            // and accumulates diffused error, while pixels receives the final colours.
            int[] newPixels = Arrays.copyOf(pixels, pixels.length);
            for (int i = 0; i < newPixels.length; i++) {
                newPixels[i] = (pixels[i] >> 16) & 0xff;
            }
            // 二值化处理
            for (int i = 0; i < h; i++) {
                for (int j = 0; j < w; j++) {
                    int index = i * w + j;
                    // Diffused values outside 0..255 are compared as they are, e.g. -20 stays dark.
                    int newThreshold = newPixels[index];
                    // Same scheme as threshold(): white at 128 or more, and newThreshold becomes
                    // the error. E.g. a grey of 100 turns black and passes +43, +31, +6 and +18 to
                    // right, below, below-right and below-left.
                    if (newThreshold >= 128) {
                        pixels[index] = 0xFFFFFFFF;
                        newThreshold = newThreshold - 255;
                    } else {
                        pixels[index] = 0xFF000000;
                        newThreshold = newThreshold + 0;
                    }
                    if (j < (w - 1) && i < (h - 1)) {  //右侧及下方像素均受到影响
                        newPixels[index + 1] = newPixels[index + 1] + 7 * newThreshold / 16;
                        newPixels[(i + 1) * w + j] = newPixels[(i + 1) * w + j] + 5 * newThreshold / 16;
                        newPixels[(i + 1) * w + (j + 1)] = newPixels[(i + 1) * w + (j + 1)] + newThreshold / 16;
                        if (j > 0) {
                            newPixels[(i + 1) * w + (j - 1)] = newPixels[(i + 1) * w + (j - 1)] + 3 * newThreshold / 16;
                        }
                    } else if ((j == (w - 1)) && i < (h - 1)) { // 针对最后一列
                        newPixels[(i + 1) * w + j] = newPixels[(i + 1) * w + j] + 5 * newThreshold / 16;
                    } else if ((j < (w - 1)) && i == (h - 1)) { // 针对最后一行
                        newPixels[index + 1] = newPixels[index + 1] + 7 * newThreshold / 16;
                    }
                }
            }
        } else {
            // Without shake, each pixel is thresholded at 128 on luma 0.3R + 0.59G + 0.11B, and no
            // error is carried between pixels.
            for (int i = 0; i < pixels.length; i++) {
                int grey = pixels[i];
                int red = ((grey & 0x00FF0000) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);
                grey = (int) (0.3F * red + 0.59F * green + 0.11F * blue);
                if (grey >= 128) {
                    pixels[i] = 0xFFFFFFFF;
                } else {
                    pixels[i] = 0xFF000000;
                }
            }
        }
        return pixels;
    }

    /**
     * 通过ColorFilter将图片转为灰度图
     */
    public static Bitmap convertGrayBitmapByColorFilter(Bitmap bmpOriginal) {
        // RGB_565 has no alpha, and the white fill beneath makes transparent source areas come out
        // white. setSaturation(0) then makes red, green and blue equal to the source's weighted
        // brightness.
        int height = bmpOriginal.getHeight();
        Bitmap bmpGrayScale = Bitmap.createBitmap(bmpOriginal.getWidth(), height, Bitmap.Config.RGB_565);
        Canvas mCanvas = new Canvas(bmpGrayScale);
        mCanvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        mCanvas.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayScale;
    }

    /**
     * Subtracts blackThreshold from each colour channel and keeps alpha, with results below zero
     * clamped to 0. E.g. with a threshold of 60, a channel of 100 becomes 40 and 50 becomes 0. The
     * image is darkened, not binarised.
     */
    public static Bitmap convertGrayToBlack(Bitmap bmpOriginal, int blackThreshold) {
        Bitmap bmpBlack = Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(), Bitmap.Config.RGB_565);
        Canvas mCanvas = new Canvas(bmpBlack);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.set(new float[]{
                1, 0, 0, 0, -blackThreshold,
                0, 1, 0, 0, -blackThreshold,
                0, 0, 1, 0, -blackThreshold,
                0, 0, 0, 1, 0}
        );
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        mCanvas.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpBlack;
    }

    public static Bitmap base64StringToBitmap(String msg, int canvasWidth) {
        // A data URI such as data:image/png;base64,... is cut after its first comma, so only the
        // payload is decoded.
        if (msg.startsWith("data:image") && msg.contains(",")) {
            int index = msg.indexOf(",");
            if (index != -1) {
                msg = msg.substring(index + 1);
            }
        }
        // Base64.decode throws IllegalArgumentException on malformed input.
        byte[] bytes = Base64.decode(msg, Base64.DEFAULT);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The first pass reads only the size into outWidth without allocating pixels, so the
        // sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        // Images no wider than canvasWidth decode at full size and wider ones are subsampled;
        // RGB_565 is requested in both cases, which drops alpha.
        if (options.outWidth <= canvasWidth) {
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } else {
            options.inSampleSize = computeSampleSize(options, canvasWidth);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        }
    }

    private static int computeSampleSize(BitmapFactory.Options options, int canvasWidth) {
        // canvasWidth / 2 is integer division done before the double division; e.g. outWidth 400
        // and canvasWidth 384 give 400 / 192 = 2.08, truncated to 2.
        int initialSize = (int) ((double) options.outWidth / (canvasWidth / 2));
        int roundedSize;
        // Up to 8, the size rounds up to a power of two (5 becomes 8); above 8 it rounds up to a
        // multiple of 8 (20 becomes 24).
        if (initialSize <= 8) {
            for(roundedSize = 1; roundedSize < initialSize; roundedSize <<= 1) {
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    //按照宽度和比例压缩图片
    public static Bitmap compressBitmap(Bitmap bitmap, int widthPix, int mDensity) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Images no wider than 1.2 times widthPix are returned as the same instance, unscaled.
        if(width <= widthPix * 1.2) return bitmap;
        // widthPix / mDensity is integer division, so mDensity must not be 0. E.g. widthPix 384,
        // mDensity 2 and width 1000 give 192 / 1000 = 0.192, applied to both axes.
        float scaleWidth = ((float) (widthPix / mDensity)) / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }
}
