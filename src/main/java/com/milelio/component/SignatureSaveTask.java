/*
 * Background task that snapshots a signature view, scales it, and hands it to the signature's
 * listener as a data URI. The background step scales the bitmap by the signature's scale, writes a
 * copy to the external cache in debug builds, then compresses it at quality 80 into Base64 with
 * the matching MIME prefix. onSuccess and onFail notify the listener only when one is set.
 */
package com.milelio.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.milelio.common.log.MaxUILogger;
import com.milelio.common.utils.MaxAppTool;
import com.milelio.component.sign.MaxUISignature;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class SignatureSaveTask extends ThreadUtils.SimpleTask<ItemWrapper> {

    public final MaxUISignature signature;

    public SignatureSaveTask(MaxUISignature signature) {
        this.signature = signature;
    }

    @Override
    public ItemWrapper doInBackground() throws Throwable {
        Bitmap bitmapBulk = signature.signatureView.getBitmap();
        // A 600x300 capture with scale 0.5 becomes 300x150. The int casts truncate, and a size
        // that rounds to 0 makes createScaledBitmap throw, which reaches onFail.
        Bitmap bitmap = Bitmap.createScaledBitmap(
                bitmapBulk
                , (int) (bitmapBulk.getWidth() * signature.scale)
                , (int) (bitmapBulk.getHeight() * signature.scale)
                , true);

        if (MaxAppTool.isAppDebug()) {
            Context context = signature.getAndroidContext();
            Bitmap.CompressFormat saveFormat = signature.imageFormat;
            try {
                // Debug copies go to sign/ under the external cache, named by the current time
                // with an extension matched to the format. Failures here are only printed and do
                // not stop the Base64 result.
                String path = context.getExternalCacheDir() + "/sign/" + System.currentTimeMillis();
                String filePath = Bitmap.CompressFormat.JPEG == saveFormat ? path + ".jpg"
                        : Bitmap.CompressFormat.PNG == saveFormat ? path + ".png" : path + ".webp";
                File file = new File(filePath);
                // Any older file at that path is replaced.
                FileUtils.createFileByDeleteOldFile(file);
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(saveFormat, 80, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Bitmap.CompressFormat format = signature.imageFormat;
        // Stays empty if compression fails, which gives a data URI with no payload rather than an
        // error.
        String base64 = "";
        if (bitmap != null) {
            ByteArrayOutputStream bos = null;
            try {
                bos = new ByteArrayOutputStream();
                bitmap.compress(format, 80, bos);
                bos.flush();
                bos.close();
                // Base64.DEFAULT inserts a line break every 76 characters of encoded text.
                base64 = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
            } catch (Exception e) {
                MaxUILogger.e("==> save base64 failed");
                e.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        bos.flush();
                        bos.close();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }
        String imageData;
        // Any format other than JPEG or PNG is labelled WebP, matching the debug file extension.
        if (Bitmap.CompressFormat.JPEG == format) {
            imageData = "data:image/jpeg;base64," + base64;
        } else if (Bitmap.CompressFormat.PNG == format) {
            imageData = "data:image/png;base64," + base64;
        } else {
            imageData = "data:image/webp;base64," + base64;
        }
        MaxUILogger.d("Signature==> save wh=" + bitmap.getWidth() + "x" + bitmap.getHeight()
                + " base64.length = " + imageData.length());
        bitmap.recycle();
        return new ItemWrapper(ImageOutputType.BASE64, imageData);
    }

    @Override
    public void onSuccess(ItemWrapper base64) {
        if (signature.listener != null) {
            signature.listener.onResult(base64);
        }
    }

    @Override
    public void onFail(Throwable t) {
        MaxUILogger.e("Signature save failed : " + t.getMessage());
        t.printStackTrace();
        if (signature.listener != null) {
            signature.listener.onFail();
        }
    }
}
