/*
 * Exposes camera and select to scripts and forwards them to an IImageSelect implementation,
 * passing the module's Android and JS contexts. The select path copies each option present in the
 * parameter object onto a fresh PictureModel and keeps the model's defaults for any missing keys.
 */
package com.sunmi.android.elephant.image;

import android.text.TextUtils;

import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.core.MaxUIModule;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

public class ImageSelectorModule extends MaxUIModule {
    public IImageSelect selector;

    public ImageSelectorModule(IImageSelect selector) {
        this.selector = selector;
    }

    @MaxUIMethodAnnotation
    public void camera(@MaxUIParamsAnnotation JSFunction result) {
        if (result == null) {
            return;
        }
        // Held because the selector calls it later from an asynchronous result and releases it
        // there.
        result.hold();
        // The string returned by the selector is discarded.
        selector.camera(getAndroidContext(), getJSContext(), result);
    }

    @MaxUIMethodAnnotation
    public void select(@MaxUIParamsAnnotation JSObject params) {
        // Without parameters there is no callback to receive the selection, so nothing is opened.
        if (params == null) {
            return;
        }

        PictureModel model = new PictureModel();
        String theme = params.getString("theme");
        // An empty or missing theme keeps PictureModel's "default", for which setTheme sets no
        // sub-style.
        if (!TextUtils.isEmpty(theme)){
            model.theme = theme;
        }

        Integer maxSelectNum = params.getInteger("maxSelectNum");
        if (null != maxSelectNum) {
            model.maxSelectNum = maxSelectNum;
        }
        Integer minSelectNum = params.getInteger("minSelectNum");
        if (null != minSelectNum) {
            model.minSelectNum = minSelectNum;
        }
        Boolean origin = params.getBoolean("origin");
        if (null != origin) {
            model.origin = origin;
        }
        Boolean compress = params.getBoolean("compress");
        if (null != compress) {
            model.compress = compress;
        }
        Integer maxOriginSize = params.getInteger("maxOriginSize");
        if (null != maxOriginSize) {
            model.maxOriginSize = maxOriginSize;
        }

        JSFunction cbJsFunction = params.getJSFunction("result");
        if (null != cbJsFunction) {
            // Held for the same reason as in camera. A missing "result" leaves callback null, and
            // the selection is then dropped.
            cbJsFunction.hold();
        }
        model.callback = cbJsFunction;
        model.selectedData = params.getJSObject("selected");

        selector.selectImage(getAndroidContext(), getJSContext(), model);
    }
}
