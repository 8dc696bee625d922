/*
 * Transfer contract that UploadModule calls. The header, param and formData maps are null when the
 * matching JS option was absent, and the files come already parsed from JSON. The callbacks arrive
 * held, and destroy reports true once the JS instance is gone.
 */
package com.sunmi.android.elephant.upload.interfaces;

import android.content.Context;

import com.sunmi.android.elephant.upload.UploadModule;
import com.sunmi.android.elephant.upload.config.LocalMedia;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.QuickJSContext;

import java.util.HashMap;
import java.util.List;

public interface IOkHttp {

    void upload(QuickJSContext quickJSContext,
                String url,
                String tag,
                String key,
                HashMap<String, String> header,
                HashMap<String, String> param,
                HashMap<String, String> formData,
                List<LocalMedia> files,
                JSFunction onSuccess,
                JSFunction onFail,
                UploadModule.CheckDestroy destroy);

    /**
     * Also takes an Android Context, a target path and a flag for reporting progress.
     */
    void download(QuickJSContext quickJSContext, Context context, String url, String tag, String path, boolean processProgress, JSFunction onSuccess, JSFunction onFail, UploadModule.CheckDestroy destroy);
}
