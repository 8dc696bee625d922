/*
 * Exposes read, create, append, exists and delete file calls to QuickJS scripts. Each call takes
 * one JS object holding the file fields plus optional success and fail callbacks. Every call
 * builds a FileRequest, wraps the callbacks in a CallbackHandle kept in pendingCallbacks, and
 * resolves the File up front. It then asks MaxPermission for the request's permissions and does
 * the I/O inside the grant callback. A handle leaves the list once it reports success or failure,
 * which also releases its JS references. onDestroy releases whatever is still pending, and each
 * grant callback returns early once the module is destroyed, so no released function is ever
 * called.
 */
package com.sunmi.android.elephant.io;

import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.common.log.MaxUILogger;
import com.milelio.common.permission.MaxPermission;
import com.milelio.core.MaxUIModule;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class IOModule extends MaxUIModule {

    /**
     * Handles still waiting on a permission result; CallbackHandle.success and fail remove their
     * own entry, and onDestroy clears the rest.
     */
    public final List<CallbackHandle> pendingCallbacks = new ArrayList<>();

    /**
     * 读取文件
     */
    @MaxUIMethodAnnotation(desc = "读取文件")
    public void read(@MaxUIParamsAnnotation JSObject jsObject) {
        // A null argument is dropped without any callback, since there is no fail function to
        // call.
        if (null == jsObject) return;
        FileRequest fileRequest = new FileRequest(jsObject);
        CallbackHandle handle = new CallbackHandle(jsObject);
        pendingCallbacks.add(handle);

        // Null when the name resolves outside its base directory; the null check below then
        // reports "file not exist".
        File target = fileRequest.getFile();
        MaxPermission.requestPermission(fileRequest.getPermissions(), new MaxPermission.PermissionCallBack() {
            @Override
            public void isGrant(boolean allGranted, List<String> success, List<String> failed) {
                if (isDestroyed()) return;
                if (allGranted) {
                    if (target != null && target.exists()) {

                        try {
                            // Reads the whole file into memory as UTF-8; an IOException from
                            // opening or reading ends in fail with "file read failed".
                            BufferedSource buffer = Okio.buffer(Okio.source(target));
                            String content = buffer.readUtf8();
                            buffer.close();
                            handle.success(content);
                        } catch (IOException e) {
                            e.printStackTrace();
                            handle.fail("file read failed");
                        }
                    } else {
                        handle.fail("file not exist");
                    }
                } else {
                    handle.fail("permission not granted");
                }
            }
        });
    }

    /**
     * 创建文件，如果文件已存在，则会先删除之前的文件
     */
    @MaxUIMethodAnnotation(desc = "创建文件")
    public void create(@MaxUIParamsAnnotation JSObject jsObject) {
        if (null == jsObject) return;
        FileRequest fileRequest = new FileRequest(jsObject);
        CallbackHandle handle = new CallbackHandle(jsObject);
        pendingCallbacks.add(handle);
        // Validation failures report through fail, which already releases and unlists the handle;
        // the extra release then finds every field null and does nothing.
        if (TextUtils.isEmpty(fileRequest.name)) {
            handle.fail("name cannot be empty");
            handle.release();
            return;
        }
        if (fileRequest.content == null) {
            handle.fail("content cannot be null");
            handle.release();
            return;
        }
        File file = fileRequest.getFile();
        MaxPermission.requestPermission(fileRequest.getPermissions(), new MaxPermission.PermissionCallBack() {
            @Override
            public void isGrant(boolean allGranted, List<String> success, List<String> failed) {
                if (isDestroyed()) return;
                if (allGranted) {
                    // Any existing file is deleted and a new empty one is created, so create
                    // replaces content rather than adding to it.
                    if (FileUtils.createFileByDeleteOldFile(file)) {
                        try {
                            FileOutputStream inputStream = new FileOutputStream(file);
                            String content = fileRequest.content;
                            // An empty content string is accepted and leaves the new file empty;
                            // getBytes uses the platform default charset, which is UTF-8 on
                            // Android and matches the UTF-8 decoding in read.
                            if (!TextUtils.isEmpty(content)) {
                                byte[] bytes = content.getBytes();
                                inputStream.write(bytes);
                                inputStream.flush();
                            }
                            inputStream.close();
                            handle.success(true);
                        } catch (IOException e) {
                            e.printStackTrace();
                            MaxUILogger.e("IOModule", "file create fail:" + e);
                            handle.fail("file create failed");
                        }
                    } else {
                        // The file may be null here, so the log falls back to the requested name.
                        MaxUILogger.e("IOModule", "file create fail:" + (file != null ? file.getPath() : fileRequest.name));
                        handle.fail("file create fail, please check your path or name");
                    }
                } else {
                    handle.fail("permission not granted");
                }
            }
        });
    }

    /**
     * 写入文件
     */
    @MaxUIMethodAnnotation(desc = "追加写入")
    public void append(@MaxUIParamsAnnotation JSObject jsObject) {
        if (null == jsObject) return;
        FileRequest fileRequest = new FileRequest(jsObject);
        CallbackHandle handle = new CallbackHandle(jsObject);
        pendingCallbacks.add(handle);
        // Empty content is allowed and appends nothing; only null is rejected.
        if (fileRequest.content == null) {
            handle.fail("append content cannot be null");
            handle.release();
            return;
        }
        File file = fileRequest.getFile();

        MaxPermission.requestPermission(fileRequest.getPermissions(), new MaxPermission.PermissionCallBack() {
            @Override
            public void isGrant(boolean allGranted, List<String> success, List<String> failed) {
                if (isDestroyed()) return;
                if (allGranted) {
                    // Unlike create, an existing file is kept and the content is added at its end;
                    // a missing file is created first.
                    if (FileUtils.createOrExistsFile(file)) {
                        try {
                            // appendingSink opens the file in append mode, so repeated append
                            // calls accumulate text instead of overwriting it.
                            BufferedSink buffer = Okio.buffer(Okio.appendingSink(file));
                            buffer.writeUtf8(fileRequest.content);
                            buffer.flush();
                            buffer.close();
                            handle.success(true);
                        } catch (IOException e) {
                            MaxUILogger.e("IOModule", "file append fail:" + e);
                            handle.fail("file append failed : " + e);
                        }
                    } else {
                        MaxUILogger.e("IOModule", "file append fail:" + (file != null ? file.getPath() : fileRequest.name));
                        handle.fail("file append fail, please check your path or name");
                    }
                } else {
                    handle.fail("permission not granted");
                }
            }
        });
    }

    /**
     * 是否存在文件
     */
    @MaxUIMethodAnnotation
    public void exists(@MaxUIParamsAnnotation JSObject jsObject) {
        if (null == jsObject) return;
        FileRequest fileRequest = new FileRequest(jsObject);
        CallbackHandle handle = new CallbackHandle(jsObject);
        pendingCallbacks.add(handle);
        File file = fileRequest.getFile();

        MaxPermission.requestPermission(fileRequest.getPermissions(), new MaxPermission.PermissionCallBack() {
            @Override
            public void isGrant(boolean allGranted, List<String> success, List<String> failed) {
                if (isDestroyed()) return;
                if (allGranted) {
                    // Reports a boolean that is true only if the resolved file exists; a denied
                    // permission still goes to fail rather than reporting false.
                    handle.success(FileUtils.isFileExists(file));
                } else {
                    handle.fail("permission not granted");
                }
            }
        });

    }

    /**
     * 删除文件
     */
    @MaxUIMethodAnnotation
    public void delete(@MaxUIParamsAnnotation JSObject jsObject) {
        if (null == jsObject) return;
        FileRequest fileRequest = new FileRequest(jsObject);
        CallbackHandle handle = new CallbackHandle(jsObject);
        pendingCallbacks.add(handle);
        String[] permissions = fileRequest.getPermissions();
        File file = fileRequest.getFile();

        MaxPermission.requestPermission(permissions, new MaxPermission.PermissionCallBack() {
            @Override
            public void isGrant(boolean allGranted, List<String> success, List<String> failed) {
                if (isDestroyed()) return;
                if (allGranted) {
                    // The boolean from FileUtils.delete goes through success, so a deletion that
                    // did not happen still reaches onSuccess with false rather than onFail.
                    handle.success(FileUtils.delete(file));
                } else {
                    handle.fail("permission not granted");
                }
            }
        });

    }

    /**
     * Owns the JS argument object and its success and fail functions for one call. Whichever of
     * success or fail runs first releases them and unlists the handle; after that, both methods
     * call nothing and the list removal finds nothing to remove.
     */
    public class CallbackHandle {
        public JSObject params;
        public JSFunction onSuccess;
        public JSFunction onFail;

        public CallbackHandle(JSObject jsObject) {
            this.params = jsObject;
            onSuccess = jsObject.getJSFunction("success");
            onFail = jsObject.getJSFunction("fail");
        }

        public void fail(Object object) {
            if (onFail != null) {
                onFail.callVoid(object);
            }
            // Release must come after the call, because it nulls onSuccess and onFail; any later
            // success or fail then invokes nothing.
            release();
            pendingCallbacks.remove(this);
        }

        public void success(Object object) {
            if (onSuccess != null) {
                onSuccess.callVoid(object);
            }
            release();
            pendingCallbacks.remove(this);
        }

        /**
         * Each reference is released once and then nulled, so repeated calls do nothing.
         */
        public void release() {
            if (onSuccess != null) {
                onSuccess.release();
                onSuccess = null;
            }
            if (onFail != null) {
                onFail.release();
                onFail = null;
            }
            if (params != null) {
                params.release();
                params = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing through the iterator empties the list during the loop without a
        // ConcurrentModificationException. Pending handles are released without calling either JS
        // callback.
        Iterator<CallbackHandle> iterator = pendingCallbacks.iterator();
        while (iterator.hasNext()) {
            CallbackHandle handle = iterator.next();
            if (handle != null) {
                handle.release();
            }
            iterator.remove();
        }
    }


}
