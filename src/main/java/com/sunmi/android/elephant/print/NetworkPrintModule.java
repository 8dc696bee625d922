/*
 * Prints a picture file, or every page of a PDF, through the Android system print service when
 * script calls it. networkPrinter reads path, type, paper, direction and a response function from
 * the JSObject, records the calling engine thread and builds a NetPrintCallBack. Pictures pass
 * through a storage permission request, and PDFs are rendered to bitmaps on a pooled thread. Both
 * routes end in sendToPrinter, which sets paper and orientation and hands a PrintDocAdapter to
 * PrintManager. Outcomes reach script through sendResult, which posts a JSON code and message back
 * to the recorded thread.
 */
package com.sunmi.android.elephant.print;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.print.PrintAttributes;
import android.print.PrintManager;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.common.permission.MaxPermission;
import com.milelio.core.MaxUIModule;
import com.milelio.core.engine.MaxThreadGroup;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NetworkPrintModule extends MaxUIModule {

    private static final String PAPER_A4 = "A4";
    private static final String PAPER_A5 = "A5";

    /**
     * Engine thread of the latest networkPrinter call, and sendResult posts replies to its
     * handler. Each call overwrites this field and callBack.
     */
    private long threadId = -1;
    /**
     * Passed to PrintDocAdapter so that layout and write outcomes reach this call's response
     * function.
     */
    private NetPrintCallBack callBack;

    @MaxUIMethodAnnotation
    public void networkPrinter(@MaxUIParamsAnnotation JSObject params) {
        // With no parameters there is no response function either, so nothing is reported.
        if (params == null) {
            return;
        }
        final String path = params.getString("path");
        final String type = params.getString("type");
        final String paper = params.getString("paper");
        // May be null, in which case it is read as 0 before printing; only 1 selects landscape.
        final Integer direction = params.getInteger("direction");
        // js回调函数
        final JSFunction response = params.getJSFunction("response");
        // 记录用户的线程id
        threadId = getJSContext().getCurrentThreadId();
        // 插件打印的结果回调给用户（调用js方法进行回调）
        callBack = new NetPrintCallBack() {
            @Override
            public void response(int result, String message) {
                // Results are dropped once the module has no JS context.
                if (getJSContext() == null) {
                    return;
                }
                sendResult(result, message, response);
            }
        };
        // Only one list is filled per call: pathList for a picture, bitmapList for a PDF.
        // PrintDocAdapter reads whichever list is non-empty.
        List<String> pathList = new ArrayList<>();
        List<Bitmap> bitmapList = new ArrayList<>();
        // 根据类型进行区分
        if (StatusConstant.TYPE_PICTURE.equals(type)) {
            // 检查是否拥有权限
            MaxPermission.requestPermission(new String[]{
                    Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, new MaxPermission.PermissionCallBack() {
                @Override
                public void isGrant(boolean result, List<String> permissions, List<String> deniedPermissions) {
                    if (!result) {
                        return;
                    }
                    // 检查文件是否存在
                    File file = new File(path);
                    if (!file.exists()) {
                        sendResult(StatusConstant.NOT_FILE_ERROR, "file is not exist", response);
                        return;
                    }
                    // 添加到集合当中用于后续打印
                    pathList.add(path);
                    // 子线程进行打印
                    ThreadUtils.getCachedPool().execute(() -> sendToPrinter(pathList, bitmapList, paper, direction == null ? 0 : direction));
                }

                public boolean isDestroy() {
                    return false;
                }
            });
        } else if (StatusConstant.TYPE_PDF.equals(type)) {
            // 子线程进行相关的数据解析
            ThreadUtils.getCachedPool().execute(() -> {
                // 检查文件是否存在
                File file = new File(path);
                if (!file.exists()) {
                    sendResult(StatusConstant.NOT_FILE_ERROR, "file is not exist", response);
                    return;
                }
                try {
                    // 将pdf转成bitmap
                    ParcelFileDescriptor parcelFileDescriptor =
                            ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                    PdfRenderer pdfRenderer = new PdfRenderer(parcelFileDescriptor);
                    for (int index = 0; index < pdfRenderer.getPageCount(); index++) {
                        PdfRenderer.Page page = pdfRenderer.openPage(index);
                        // Each page is rendered at twice its size in points. For example, a 595 x
                        // 842 page gives a 1190 x 1684 ARGB bitmap.
                        Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
                        // These bitmaps stay in the list until PrintDocAdapter.onFinish recycles
                        // them.
                        bitmapList.add(bitmap);
                        page.close();
                    }
                    pdfRenderer.close();
                    parcelFileDescriptor.close();
                } catch (IOException exception) {
                    // On failure an error is sent and printing does not go ahead.
                    sendResult(StatusConstant.RUNTIME_ERROR, exception.getMessage(), response);
                    return;
                }
                // 处理完直接进行打印
                sendToPrinter(pathList, bitmapList, paper, direction == null ? 0 : direction);
            });
        } else {
            // Any other type, null included, is rejected before any file access.
            sendResult(StatusConstant.NOT_MATCH_TYPE, "type is not match", response);
        }
    }

    /**
     * 给用户发送响应消息
     *
     * @param code
     * @param message
     * @param response
     */
    private void sendResult(int code, String message, JSFunction response) {
        ResposeModel resposeModel = new ResposeModel();
        resposeModel.setCode(code);
        resposeModel.setMsg(message);
        String result = GsonUtils.toJson(resposeModel);
        // Posting to the recorded engine thread lets worker and print-service threads reply. The
        // function is released right after it is called.
        MaxThreadGroup.getEngineHandler(threadId).post(() -> {
            response.call(result);
            response.release();
        });
    }

    /**
     * 调用原生系统打印
     *
     * @param pathList
     * @param bitmapList
     * @param paper
     * @param direction
     */
    private void sendToPrinter(List<String> pathList, List<Bitmap> bitmapList, String paper, int direction) {
        PrintAttributes.Builder builder = new PrintAttributes.Builder();
        builder.setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME);
        // Empty or null paper means A4, and a value other than A4 or A5 leaves the media size
        // unset. Output is always monochrome.
        if (StringUtils.isEmpty(paper) || PAPER_A4.equals(paper)) {
            // A direction of 1 turns the chosen size to landscape; any other value keeps portrait.
            if (direction == 1) {
                builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4.asLandscape());
            } else {
                builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4);
            }
        } else if (PAPER_A5.equals(paper)) {
            if (direction == 1) {
                builder.setMediaSize(PrintAttributes.MediaSize.ISO_A5.asLandscape());
            } else {
                builder.setMediaSize(PrintAttributes.MediaSize.ISO_A5);
            }
        }
        PrintAttributes attributes = builder.build();
        PrintManager printManager = (PrintManager) getAndroidContext().getSystemService(
                Context.PRINT_SERVICE);
        // The print service drives the adapter's layout and write steps, which report success,
        // cancellation or errors through callBack.
        printManager.print("Max Stats", new PrintDocAdapter(pathList, bitmapList, callBack), attributes);
    }
}
