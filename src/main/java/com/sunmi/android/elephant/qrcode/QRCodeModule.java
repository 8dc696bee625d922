/*
 * Turns text into PNG QR codes returned as data URIs. generateQRCodeBase64 synchronously renders a
 * fixed 200-pixel black-on-white code and returns the string. generateQRCode reads an options
 * object, optionally downloads or looks up a centre icon, and passes everything to renderQRCode.
 * renderQRCode draws the code, overlays the icon and posts the result to the script callback.
 * Downloaded icon paths are cached per URL in the "img" SPUtils store, which onModuleCreate clears
 * only once while the class stays loaded.
 */
package com.sunmi.android.elephant.qrcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Base64;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.common.log.MaxUILogger;
import com.milelio.core.MaxUIModule;
import com.milelio.core.engine.MaxThreadGroup;
import com.sunmi.android.elephant.upload.builder.DownloadBuilder;
import com.sunmi.android.elephant.upload.interfaces.IManager;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class QRCodeModule extends MaxUIModule {

    public BarcodeFormat format = BarcodeFormat.QR_CODE;
    /**
     * Starts true so the first onModuleCreate clears the icon cache. It then stays false, so later
     * instances keep the cached icon paths.
     */
    public static boolean cacheCleared = true;
    public MultiFormatWriter writer;
    /**
     * Filled lazily by generateQRCodeBase64 only; renderQRCode builds its own local map on each
     * call.
     */
    public Map<EncodeHintType, Object> hints;

    @MaxUIMethodAnnotation
    public String generateQRCodeBase64(@MaxUIParamsAnnotation String content) {
        if (writer == null) {
            writer = new MultiFormatWriter();
        }
        if (hints == null) {
            hints = new HashMap<>();
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        }
        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            // Any exception from encoding or compressing, for example on empty content, is caught
            // below and the method returns an empty string.
            BitMatrix bitMatrix = writer.encode(content, format, 200, 200, hints);
            int[] pixels = new int[bitMatrix.getHeight() * bitMatrix.getWidth()];
            for (int x = 0; x < bitMatrix.getWidth(); x++) {
                for (int y = 0; y < bitMatrix.getHeight(); y++) {
                    pixels[bitMatrix.getWidth() * x + y] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // RGB_565 has no alpha channel, so the image is always fully opaque.
            Bitmap bitmap = Bitmap.createBitmap(pixels, bitMatrix.getWidth(), bitMatrix.getHeight(), Bitmap.Config.RGB_565);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            bitmap.recycle();
            return "data:image/png;base64," + Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @MaxUIMethodAnnotation
    public void generateQRCode(@MaxUIParamsAnnotation JSObject options) {
        // A null options object is ignored, and no callback is ever invoked.
        if (options == null) {
            return;
        }
        String msg = options.getString("msg");
        Integer size = options.getInteger("codeSize");
        String icon = options.getString("icon");
        // imageScale is the icon's edge as a percentage of the code size. With the defaults 200
        // and 20, the icon becomes 40 pixels square.
        Integer scale = options.getInteger("imageScale");
        Integer rank = options.getInteger("error");
        String frontColor = options.getString("codeColor");
        String bgColor = options.getString("backgroundColor");
        JSFunction callback = options.getJSFunction("callback");
        // The hold is taken before branching because the download path calls back later through
        // the IManager.
        if (callback != null) {
            callback.hold();
        }
        // There are three cases. An uncached icon URL is downloaded first, a cached URL reuses its
        // stored local path, and no icon renders the code alone. Missing options fall back to size
        // 200, scale 20, error 0 (level L), a black code and a white background.
        if (!StringUtils.isEmpty(icon) && !SPUtils.getInstance("img").contains(icon)) {
            // The timestamp gives each download a new file in the app cache directory.
            final String iconPath = (getAndroidContext().getCacheDir().getPath() + File.separator + "icon_" + System.currentTimeMillis() + ".jpeg");
            IManager manager = new IManager() {
                @Override
                public boolean check() {
                    // Reports true once the module's instance context is gone or released.
                    return getInstanceContext() == null || getInstanceContext().isReleased();
                }

                @Override
                public void success(Object object) {
                    // The URL-to-path mapping is stored only after a successful download, so a URL
                    // that failed is downloaded again on the next call.
                    SPUtils.getInstance("img").put(icon, iconPath);
                    renderQRCode(msg, size != null ? size : 200, scale != null ? scale : 20, iconPath,
                            rank != null ? rank : 0, StringUtils.isEmpty(frontColor) ? "black" : frontColor, StringUtils.isEmpty(bgColor) ? "white" : bgColor, callback);
                }

                @Override
                public void fail(Object error) {
                    MaxUILogger.e("qrcode icon download fail");
                    // A failed download still renders and delivers the code, just without the
                    // icon.
                    renderQRCode(msg, size != null ? size : 200, scale != null ? scale : 20, null,
                            rank != null ? rank : 0, StringUtils.isEmpty(frontColor) ? "black" : frontColor, StringUtils.isEmpty(bgColor) ? "white" : bgColor, callback);
                }
            };
            DownloadBuilder.newBuilder().url(icon).result(manager).dest(iconPath).external(false).start();
        } else if (!StringUtils.isEmpty(icon) && SPUtils.getInstance("img").contains(icon)) {
            renderQRCode(msg, size != null ? size : 200, scale != null ? scale : 20, SPUtils.getInstance("img").getString(icon),
                    rank != null ? rank : 0, StringUtils.isEmpty(frontColor) ? "black" : frontColor, StringUtils.isEmpty(bgColor) ? "white" : bgColor, callback);
        } else {
            renderQRCode(msg, size != null ? size : 200, scale != null ? scale : 20, null,
                    rank != null ? rank : 0, StringUtils.isEmpty(frontColor) ? "black" : frontColor, StringUtils.isEmpty(bgColor) ? "white" : bgColor, callback);
        }
    }

    @Override
    public void onModuleCreate() {
        super.onModuleCreate();
        // Only the first module creation after class load clears the cache.
        if (!cacheCleared) {
            return;
        }
        cacheCleared = false;
        SPUtils.getInstance("img").clear();
    }

    public final void renderQRCode(final String msg, final int size, int imageScale, String icon, int error,
                              String color, String bgColor, final JSFunction callback) {
        if (writer == null) {
            writer = new MultiFormatWriter();
        }
        // Built fresh on each call because the error-correction level can differ between calls.
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // Leaves a quiet zone of two modules around the code.
        hints.put(EncodeHintType.MARGIN, 2);
        // error values 1, 2 and 3 select M, Q and H; 0 and any other value fall back to L.
        switch (error) {
            case 1:
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
                break;
            case 2:
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);
                break;
            case 3:
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                break;
            default:
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
                break;
        }

        String base64 = "";
        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            BitMatrix bitMatrix = writer.encode(msg, format, size, size, hints);
            // The matrix can be larger than size when the code needs more modules than requested.
            // The background and module loops below only cover size by size pixels.
            Bitmap img = Bitmap.createBitmap(bitMatrix.getWidth(), bitMatrix.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(img);
            Paint paint = new Paint();
            // Only the exact string "white" gives white; any other value, such as "red", paints
            // black. The same rule applies to the code colour below.
            paint.setColor("white".equals(bgColor) ? Color.WHITE : Color.BLACK);
            canvas.drawRect(0, 0, size, size, paint);
            paint.setColor("white".equals(color) ? Color.WHITE : Color.BLACK);
            for (int x = 0; x < size + 0; x++) {
                for (int y = 0; y < size + 0; y++) {
                    if (bitMatrix.get(x, y)) {
                        canvas.drawRect(x, y, x + 1, y + 1, paint);
                    }
                }
            }
            Bitmap scaleBitmaps = null;
            if (!StringUtils.isEmpty(icon)) {
                // If the file can't be decoded, scaling fails and the exception is caught, so the
                // callback receives an empty string.
                Bitmap bitmap = BitmapFactory.decodeFile(icon);
                // The edge is size * imageScale / 100 with integer division. Size 200 and scale 20
                // give 40, placed at (200 - 40) / 2 = 80 on each axis for a 200-wide bitmap.
                scaleBitmaps = Bitmap.createScaledBitmap(bitmap, size * imageScale / 100, size * imageScale / 100, false);
                canvas.drawBitmap(scaleBitmaps,
                        (img.getWidth() - scaleBitmaps.getWidth()) / 2,
                        (img.getHeight() - scaleBitmaps.getHeight()) / 2, null);
            }
            img.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            img.recycle();
            if (scaleBitmaps != null) {
                scaleBitmaps.recycle();
            }
            base64 = "data:image/png;base64," + Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            // On failure base64 stays empty, and that empty string is still delivered to the
            // callback.
            MaxUILogger.e(e.getMessage());
        }
        final String output = base64;
        if (callback == null) {
            return;
        }
        // The callback runs on the engine handler for its context's current thread id, not on the
        // calling thread.
        MaxThreadGroup.getEngineHandler(callback.getContext().getCurrentThreadId()).post(() -> {
            callback.call(output);
        });
    }
}
