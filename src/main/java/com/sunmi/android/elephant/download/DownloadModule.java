/*
 * Lets script code download a file: download checks the options, resolves the target file, asks
 * for file permissions, then gives a task to the shared download manager with this module as its
 * callback. Progress and failure reports are posted to the engine thread and matched to the
 * request's JS callbacks by the task's hash code. Each request's callbacks are released when it
 * finishes, fails or is rejected, or when the module is destroyed.
 */
package com.sunmi.android.elephant.download;

import android.text.TextUtils;

import com.milelio.android.net.download.DownloadCallback;
import com.milelio.android.net.download.DownloadTask;
import com.milelio.android.net.download.MaxDownloadManager;
import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.common.permission.MaxPermission;
import com.milelio.core.MaxUIModule;
import com.milelio.core.file.MaxFile;
import com.milelio.core.file.MaxFileUtils;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * File download
 */
public class DownloadModule extends MaxUIModule implements DownloadCallback {

    /**
     * Maps a task's hashCode to the callbacks of the request that started it; an entry exists only
     * from granted permission until the task finishes or fails, or the module is destroyed.
     */
    private final Map<Integer, JSWrapper> functionMap;

    public DownloadModule() {
        functionMap = new HashMap<>(0);
    }

    @MaxUIMethodAnnotation            //url: 'xxxxx',//远程地址 name: 'test.png',//文件名字 dir:文件要保存的路径 cover:true/false文件已存在是否覆盖
    public void download(@MaxUIParamsAnnotation JSObject options) {
        String url = options.getString("url");
        String dir = options.getString("dir");
        String name = options.getString("name");
        Boolean cover = options.getBoolean("cover");
        // The wrapper owns options from here on, so every early return below must call release on
        // it.
        JSWrapper callWrapper = new JSWrapper(options);
        if (TextUtils.isEmpty(url)) {
            callWrapper.callFailed("url can not be empty");
            callWrapper.release();
            return;
        }
        if (TextUtils.isEmpty(name)) {
            callWrapper.callFailed("name can not be empty");
            callWrapper.release();
            return;
        }
        File destFile = getFile(dir, name);
        String[] permissions = MaxFileUtils.getPermissions(destFile);
        // The task is created and registered only once permission is granted; on denial the fail
        // function gets a fixed message and nothing is stored.
        MaxPermission.requestPermission(permissions, (b, ignored, deniedList) -> {
            if (b) {
                // A missing cover flag (null) counts as false.
                DownloadTask task = new DownloadTask(url, destFile, cover == Boolean.TRUE, this);
                functionMap.put(task.hashCode(), callWrapper);
                MaxDownloadManager.getInstance().download(task);
            } else {
                callWrapper.callFailed("file permissions not granted");
                callWrapper.release();
            }
        });
    }

    private void callJSProgress(Integer taskId, long nowLength, long totalLength, boolean isFinish) {
        // Runs on the engine thread, where functionMap is read and changed; a destroyed module or
        // an already removed task makes it a no-op.
        getEngineHandler().post(() -> {
            if (isDestroyed()) {
                return;
            }
            JSWrapper callWrapper = functionMap.get(taskId);
            if (callWrapper == null) {
                return;
            }
            JSObject progressObject = getJSContext().createNewJSObject();
            progressObject.setProperty("current", nowLength);
            progressObject.setProperty("total", totalLength);
            progressObject.setProperty("done", isFinish);
            // Progress goes to the success function; there is no separate completion callback, and
            // the last call carries done as true.
            callWrapper.callProgress(progressObject);
            progressObject.release();
            // Example: 400 of 1000 keeps the entry; 1000 of 1000 releases the wrapper and removes
            // it, so later reports for that task are dropped.
            if (isFinish) {
                callWrapper.release();
                functionMap.remove(taskId);
            }
        });
    }

    private void callJSFailed(Integer taskId, String reason) {
        getEngineHandler().post(() -> {
            if (isDestroyed()) {
                return;
            }
            JSWrapper callWrapper = functionMap.get(taskId);
            if (callWrapper != null) {
                callWrapper.callFailed(reason);
                callWrapper.release();
                functionMap.remove(taskId);
            }
        });
    }

    private File getFile(String baseDir, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        if (name.startsWith("file://")) {
            MaxFile file = MaxFile.from(name);

            return file.getFile();
        }
        return new File(baseDir, name);
    }

    @Override
    public void onDestroy() {
        // The callback is removed first so the manager stops reporting here; reports already
        // posted are stopped by the isDestroyed check.
        MaxDownloadManager.getInstance().removeCallback(this);
        Set<Map.Entry<Integer, JSWrapper>> entries = functionMap.entrySet();
        Iterator<Map.Entry<Integer, JSWrapper>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, JSWrapper> next = iterator.next();
            if (next.getValue() != null) {
                next.getValue().release();
            }
            iterator.remove();
        }
        super.onDestroy();
    }

    @Override
    public void onProgress(DownloadTask task, long nowLength, long totalLength) {
        // A report with nowLength at or above totalLength counts as finished; with a total of 0
        // the very first report does.
        callJSProgress(task.hashCode(), nowLength, totalLength, nowLength >= totalLength);
    }

    @Override
    public void onFailed(DownloadTask task, String reason) {
        callJSFailed(task.hashCode(), reason);
    }

    /**
     * Holds one request's options object and its success and fail functions; release frees all
     * three and nulls them, so a second release does nothing.
     */
    private class JSWrapper {
        // JavaScript function world instance, NOTE：must be released
        private JSObject jsObject;
        private JSFunction success;
        private JSFunction fail;

        JSWrapper(JSObject jsObject) {
            this.jsObject = jsObject;
            this.success = jsObject.getJSFunction("success");
            this.fail = jsObject.getJSFunction("fail");
        }

        void callProgress(JSObject object) {
            if (this.success != null) {
                this.success.callVoid(object);
            }
        }

        void callFailed(String message) {
            if (this.fail != null) {
                this.fail.callVoid(message);
            }
        }

        void release() {
            if (this.success != null) {
                this.success.release();
                this.success = null;
            }
            if (this.fail != null) {
                this.fail.release();
                this.fail = null;
            }
            if (this.jsObject != null) {
                this.jsObject.release();
                this.jsObject = null;
            }
        }

    }
}
