/*
 * Exposes schema rendering, PDF splitting and file download to scripts in a QuickJS engine. Each
 * annotated method reads its arguments from a JSObject and stores the script callbacks in the
 * shared list. It then does its work on the cached thread pool, using the ConvertManager singleton
 * or PrintTool, and answers through callFunction, which posts back to the engine handler. Results
 * reach the script as FileProvider content URIs with read permission granted, absolute file paths,
 * or PNG data URIs. A callback is released after it answers; any callback still waiting is
 * released in onDestroy.
 */
package com.sunmi.android.elephant.convert;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.core.MaxUIModule;
import com.milelio.core.apm.LogRecorder;
import com.milelio.core.engine.MaxThreadGroup;
import com.sunmi.android.elephant.convert.tools.PrintTool;
import com.sunmi.android.elephant.upload.builder.DownloadBuilder;
import com.sunmi.android.elephant.upload.config.ProgressResponseBody;
import com.sunmi.android.elephant.upload.interfaces.IManager;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Response;

public class ConverterModule extends MaxUIModule {

    /**
     * Callbacks that have not yet been released. Entries are added when a request starts, removed
     * by callFunction on the engine handler after they answer, and whatever remains is released by
     * onDestroy.
     */
    private List<JSFunction> list = new ArrayList<>();
    private final String TYPE_JPG = "jpg";
    private final String TYPE_JPEG = "jpeg";
    private final String TYPE_PNG = "png";
    private final String TYPE_PDF = "pdf";
    private final String TYPE_WEBP = "webp";
    /**
     * Download limit for onlinePrint: 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    private final int DOWNLOAD_FILE_SIZE = 10 * 1024 * 1024;

    @Override
    public void onModuleCreate() {
        super.onModuleCreate();
        // Returning false removes the idle handler after one run, so ConvertManager's file cleanup
        // happens once, the first time this thread's queue goes idle after the module is created.
        Looper.myQueue().addIdleHandler(() -> {
            ConvertManager.getInstance().deleteFile();
            return false;
        });
    }

    @MaxUIMethodAnnotation
    public void draw(@MaxUIParamsAnnotation Boolean args) {
        // With the flag set, laserPrint and picture also attach each parsed layout to the
        // activity's content view.
        ConvertManager.getInstance().setDebugFlag(args);
    }

    @MaxUIMethodAnnotation
    public void laserPrint(@MaxUIParamsAnnotation JSObject jsObject) {
        if (jsObject == null) {
            return;
        }
        String slice = jsObject.getString("schema");
        Boolean net = jsObject.getBoolean("isNet");
        JSFunction success = jsObject.getJSFunction("callback");
        // Both outcomes go to the same callback, and the check below keeps that one function from
        // being added to list twice.
        JSFunction fail = success;
        // Array so the anonymous SchemaCallBack can set it. It records that onFail already
        // answered, because callFunction releases the callback after its first answer.
        final boolean[] failed = {false};

        if (success != null) {
            list.add(success);
        }
        if (fail != null && fail != success) {
            list.add(fail);
        }
        ThreadUtils.getCachedPool().execute(() -> {
            LinearLayout linearLayout = ConvertManager.getInstance().parseSchema(slice, true, new SchemaCallBack() {
                @Override
                public Activity getActivity() {
                    // The cast requires the module's Android context to be an Activity; any other
                    // context throws ClassCastException.
                    return (Activity) getAndroidContext();
                }

                @Override
                public void onFail(String msg) {
                    failed[0] = true;
                    callFunction(fail, msg, jsObject);
                }
            });
            // An unparsable schema answers through success with an empty string, unless onFail already answered.
            if (linearLayout == null) {
                if (!failed[0]) {
                    callFunction(success, "", jsObject);
                }
                return;
            }
            if (ConvertManager.getInstance().isDebugFlag()) {
                drawView(linearLayout);
            }
            // The returned name is relative to the app's external files directory, which is why
            // both branches below prepend that directory, one through grantPicture.
            String filePath = ConvertManager.getInstance().drawView(linearLayout);
            if (StringUtils.isEmpty(filePath)) {
                callFunction(success, "", jsObject);
                return;
            }
            // A missing or false isNet returns a content URI readable by the fixed external
            // package; true returns the plain absolute path instead.
            if (net == null || !net) {
                callFunction(success, grantPicture(filePath), jsObject);
            } else {
                callFunction(success, Utils.getApp().getExternalFilesDir(null).getPath()
                        + File.separator + filePath, jsObject);
            }
        });
    }

    @MaxUIMethodAnnotation
    public void picture(@MaxUIParamsAnnotation JSObject jsObject) {
        if (jsObject == null) {
            return;
        }
        String slice = jsObject.getString("schema");
        JSFunction success = jsObject.getJSFunction("callback");
        JSFunction fail = jsObject.getJSFunction("fail");

        if (success != null) {
            list.add(success);
        }
        if (fail != null) {
            list.add(fail);
        }
        ThreadUtils.getCachedPool().execute(() -> {
            LinearLayout linearLayout = ConvertManager.getInstance().parseSchema(slice, false, new SchemaCallBack() {
                @Override
                public Activity getActivity() {
                    return (Activity) getAndroidContext();
                }

                @Override
                public void onFail(String msg) {
                    callFunction(fail, msg, jsObject);
                }
            });
            // Unlike laserPrint, a null layout gets no success answer; only onFail, if parseSchema
            // called it, has replied, and success stays in list until onDestroy.
            if (linearLayout == null) {
                return;
            }
            if (ConvertManager.getInstance().isDebugFlag()) {
                drawView(linearLayout);
            }
            // drawVirtualView supplies the PNG bytes, which are prefixed so the script can use the
            // string directly as an image source.
            String base64 = "data:image/png;base64," +
                    EncodeUtils.base64Encode2String(ConvertManager.getInstance().drawVirtualView(linearLayout));
            callFunction(success, base64, jsObject);
        });
    }

    @MaxUIMethodAnnotation
    public void pdf(@MaxUIParamsAnnotation JSObject jsObject) {
        if (jsObject == null) {
            return;
        }
        String path = jsObject.getString("path");
        JSFunction success = jsObject.getJSFunction("callback");

        if (success != null) {
            list.add(success);
        }

        ThreadUtils.getCachedPool().execute(() -> {
            // This local shadows the field list. It holds page image names relative to the
            // external files directory, and each name becomes a granted content URI.
            List<String> list = ConvertManager.getInstance().pdf2Image(path);
            List<String> data = new LinkedList<>();
            for (String image : list) {
                data.add(grantPicture(image));
            }
            // Passing a List makes callFunction build a JSArray, so the script receives one array
            // of URIs in page order.
            callFunction(success, data, jsObject);
        });
    }

    @MaxUIMethodAnnotation
    public void onlinePrint(@MaxUIParamsAnnotation JSObject jsObject) {
        if (jsObject == null) {
            return;
        }

        String url = jsObject.getString("url");
        final String type = jsObject.getString("type");
        JSFunction success = jsObject.getJSFunction("success");
        JSFunction fail = jsObject.getJSFunction("fail");

        if (success != null) {
            list.add(success);
        }

        if (fail != null) {
            list.add(fail);
        }

        // The millisecond timestamp keeps repeated downloads apart. A type outside the five cases
        // gets a name with no extension.
        String fileName = "online_" + System.currentTimeMillis();
        switch (type.toLowerCase()) {
            case TYPE_JPG:
                fileName += ".jpg";
                break;
            case TYPE_JPEG:
                fileName += ".jpeg";
                break;
            case TYPE_PDF:
                fileName += ".pdf";
                break;
            case TYPE_PNG:
                fileName += ".png";
                break;
            case TYPE_WEBP:
                fileName += ".webp";
                break;
            default:
                break;
        }
        final String finalName = fileName;

        final String path = getAndroidContext().getExternalFilesDir(null).getPath()
                + File.separator + finalName;
        // Only the first of the progress checks, success or fail to flip this flag answers the
        // script, so each request gets exactly one reply.
        final AtomicBoolean answered = new AtomicBoolean(false);

        // The interceptor wraps the response body so that each read reports bytesRead,
        // contentLength and whether the body is done.
        DownloadBuilder.newBuilder().url(url).dest(path).progress(chain -> {
            Response originalResponse = chain.proceed(chain.request());
            return originalResponse.newBuilder()
                    .body(new ProgressResponseBody(originalResponse.body(),
                            (bytesRead, contentLength, done) -> {
                                // The fail callback is not released here (false); it stays in
                                // list until onDestroy.
                                if (done && contentLength == 0) {
                                    if (answered.compareAndSet(false, true)) {
                                        callFunction(fail, "url已失效", jsObject, false);
                                    }
                                } else if (contentLength >= DOWNLOAD_FILE_SIZE) {
                                    // Example: a declared length of 12,582,912 bytes is at least
                                    // 10,485,760, so the call is cancelled. An unknown length
                                    // reported as -1 never meets the limit.
                                    chain.call().cancel();
                                    if (answered.compareAndSet(false, true)) {
                                        callFunction(fail, "文件过大，取消下载", jsObject, false);
                                    }
                                }
                            })).build();
        }).result(new IManager() {
            @Override
            public void success(Object response) {
                // Returns early when a progress check has already answered fail, for example after
                // the size cancel, so success is never sent after a failure.
                if (!answered.compareAndSet(false, true)) {
                    return;
                }
                List<String> list;
                // A PDF is split into page images read from the downloaded path; any other type
                // returns its single file name, relative to the external files directory.
                if ("pdf".equalsIgnoreCase(type)) {
                    list = ConvertManager.getInstance().pdf2Image(path);
                } else {
                    list = new ArrayList<>();
                    list.add(finalName);
                }
                List<String> data = new ArrayList<>();
                for (String image : list) {
                    data.add(grantPicture(image));
                }
                callFunction(success, data, jsObject);
            }

            @Override
            public void fail(Object error) {
                if (answered.compareAndSet(false, true)) {
                    callFunction(fail, "下载失败", jsObject, false);
                }
            }

            @Override
            public boolean check() {
                // Reports true when the script instance is gone or released.
                return getInstanceContext() == null || getInstanceContext().isReleased();
            }
        }).start();
    }

    @MaxUIMethodAnnotation
    public void bmp(@MaxUIParamsAnnotation JSObject jsObject) {
        createBmps(jsObject, false);
    }

    @MaxUIMethodAnnotation
    public void bmps(@MaxUIParamsAnnotation JSObject jsObject) {
        createBmps(jsObject, true);
    }

    /**
     * Shared by bmp and bmps: PrintTool renders the schema and reports each bitmap through onBmp.
     * Without segmentation, each bitmap answers success on its own. With segmentation, the data
     * URIs are collected and sent as one array when isOver is set.
     */
    private void createBmps(JSObject jsObject, final boolean isSegmented) {
        if (jsObject == null) {
            return;
        }
        String slice = jsObject.getString("schema");
        JSFunction success = jsObject.getJSFunction("callback");
        JSFunction fail = jsObject.getJSFunction("fail");

        if (success != null) {
            list.add(success);
        }
        if (fail != null) {
            list.add(fail);
        }
        // Built per request so that concurrent bmps calls do not mix segments; it is only filled
        // in segmented mode.
        final List<String> bitmaps = new ArrayList<>();

        ThreadUtils.getCachedPool().execute(() -> PrintTool.createBimap(slice, isSegmented, new BmpCallBack() {
            @Override
            public void onBmp(Bitmap bitmap, boolean isOver, boolean isDebug) {
                // In debug mode, each bitmap is also shown by appending an ImageView to the
                // activity's content view, posted to the UI thread.
                if (isDebug && (getAndroidContext() instanceof Activity)) {
                    MaxThreadGroup.getUIHandler().post(() -> {
                        Activity activity = (Activity) getAndroidContext();
                        ViewGroup viewGroup = activity.findViewById(android.R.id.content);
                        ImageView imageView = new ImageView(activity);
                        imageView.setImageBitmap(bitmap);
                        viewGroup.addView(imageView);
                    });
                }
                String base64 = "data:image/png;base64,"
                        + EncodeUtils.base64Encode2String(
                        com.sunmi.android.elephant.convert.tools.Utils.getStreamByBitmap(bitmap, !isDebug));
                base64 = base64.replaceAll("\\u003d", "=");

                if (!isSegmented) {
                    callFunction(success, base64, jsObject);
                } else {
                    bitmaps.add(base64);
                    if (isOver) {
                        callFunction(success, bitmaps, jsObject);
                    }
                }
            }

            @Override
            public void onFail(String error) {
                callFunction(fail, error, jsObject);
                // Failures are also recorded under a fixed tracking key along with the error text.
                LogRecorder.trackExc("create_bmp_error", "onFail " + error);
            }
        }));

    }

    private void drawView(LinearLayout v) {
        // The view is added on the UI handler because the pool threads that call this cannot touch
        // the view tree.
        getUIHandler().post(() -> {
            Activity activity = (Activity) getAndroidContext();
            ViewGroup viewGroup = activity.findViewById(android.R.id.content);
            viewGroup.addView(v);
        });
    }

    private void callFunction(JSFunction jsFunction, Object object, JSObject jsObject) {
        callFunction(jsFunction, object, jsObject, true);
    }

    /**
     * Every answer runs on the engine handler. If the instance is gone or released, or the
     * function is null, nothing is called or released. A List argument becomes a JSArray that is
     * released right after the call. The request JSObject is released after each answer. When
     * releaseJSF is false, the function stays in list until onDestroy.
     */
    private void callFunction(JSFunction jsFunction, Object object, JSObject jsObject, boolean releaseJSF) {
        getEngineHandler().post(() -> {
            if (getInstanceContext() != null && !getInstanceContext().isReleased() && jsFunction != null) {
                if (object instanceof List) {
                    JSArray array = getJSContext().createNewJSArray();
                    for (int i = 0; i < ((List) object).size(); i++) {
                        array.set(((List) object).get(i), i);
                    }
                    jsFunction.callVoid(array);
                    array.release();
                } else {
                    jsFunction.callVoid(object);
                }
                if (null != jsObject) {
                    jsObject.release();
                }
                if (releaseJSF) {
                    list.remove(jsFunction);
                    jsFunction.release();
                }
            } else {
                Log.i("ConverterModule", "callFunction fail, isReleased ");
            }
        });
    }

    private String grantPicture(String image) {
        // image is a name relative to the external files directory; the URI authority is the app
        // package plus ".fileprovider".
        File imageFile = new File(getAndroidContext().getExternalFilesDir(null).getPath()
                + File.separator + image);
        Uri contentUri = FileProvider.getUriForFile(getAndroidContext(),
                AppUtils.getAppPackageName() + ".fileprovider", imageFile);
        // Read access is granted to one fixed external package only, and only for this URI.
        getAndroidContext().grantUriPermission("com.sunmi.laserprintadapter",
                contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return contentUri.toString();
    }

    @Override
    public void onDestroy() {
        // Posted to the engine handler so that releasing runs on the same thread as callFunction's
        // removals from list.
        getEngineHandler().post(() -> {
            for (JSFunction jsFunction : list) {
                jsFunction.release();
            }
            list.clear();
        });
    }
}
