/*
 * Lets JavaScript running in QuickJS start a file upload. The call reads its options object and
 * turns the header, params and form objects into string maps. It parses the file array into a list
 * of LocalMedia and passes everything to the injected IOkHttp. It also passes a CheckDestroy
 * lambda, which reports true once the instance context is missing or released. If no file is
 * given, the call reports that through the fail callback or throws, and no upload starts.
 */
package com.sunmi.android.elephant.upload;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.core.MaxUIModule;
import com.sunmi.android.elephant.upload.config.LocalMedia;
import com.sunmi.android.elephant.upload.interfaces.IOkHttp;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;
import com.whl.quickjs.wrapper.QuickJSException;

import java.util.HashMap;
import java.util.List;

public class UploadModule extends MaxUIModule {

    /**
     * Polled by the IOkHttp implementation. Here it returns true when the owning instance context
     * is null or released.
     */
    public interface CheckDestroy {
        boolean isGlobalDestroy();
    }

    private IOkHttp impl;

    public UploadModule(IOkHttp impl) {
        this.impl = impl;
    }

    @MaxUIMethodAnnotation
    public void upload(@MaxUIParamsAnnotation JSObject obj) {
        String url = obj.getString("url");
        String tag = obj.getString("tag");
        String key = obj.getString("upload");
        JSObject file = obj.getJSObject("file");
        JSObject formData = obj.getJSObject("form");
        JSObject param = obj.getJSObject("params");
        JSObject header = obj.getJSObject("headers");
        // "headers" wins. "header" is read only when "headers" is absent.
        if (header == null) {
            header = obj.getJSObject("header");
        }
        JSFunction onSuccess = obj.getJSFunction("success");
        JSFunction onFail = obj.getJSFunction("fail");
        if (file == null) {
            if (onFail != null) {
                onFail.call("file cannot be empty");
            } else {
                throw new QuickJSException("file cannot be empty");
            }
            return;
        }
        // Callbacks are held only after the file check, so the early return leaves nothing held.
        // Holding keeps them usable for the implementation after this method returns.
        if (onSuccess != null) onSuccess.hold();
        if (onFail != null) onFail.hold();
        // The JS array is stringified to JSON and parsed by Gson. A two-element array gives two
        // LocalMedia entries.
        List<LocalMedia> files = GsonUtils.fromJson(file.stringify(),
                GsonUtils.getListType(LocalMedia.class));
        impl.upload(getJSContext(), url, tag, key, fromJSObject(header),
                fromJSObject(param), fromJSObject(formData), files, onSuccess,
                onFail, () -> (getInstanceContext() == null || getInstanceContext().isReleased()));
    }

    /**
     * Returns null for a null input, so absent options reach IOkHttp as null. Every string
     * property name becomes a key. If getString gives null or empty and the property is a
     * JSObject, its JSON text is stored instead, so a nested {c:1} becomes "{\"c\":1}".
     */
    private HashMap<String, String> fromJSObject(JSObject obj) {
        if (obj == null) {
            return null;
        }
        HashMap<String, String> result = new HashMap<>();
        JSArray array = obj.getNames();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                Object item = array.get(i);
                if (item instanceof String) {
                    String key = (String) item;
                    String value = obj.getString(key);
                    if (TextUtils.isEmpty(value)) {
                        Object property = obj.getProperty(key);
                        if (property instanceof JSObject) {
                            value = ((JSObject) property).stringify();
                        }
                    }
                    result.put(key, value);
                }
            }
        }
        return result;
    }
}
