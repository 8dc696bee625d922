/*
 * Registers the album module with MaxUIModuleManager and supplies its descriptor. The descriptor
 * names the module's script-facing methods, creates a module backed by a new PictureSelectorImpl,
 * and routes each named call to the matching Java method.
 */
package com.sunmi.android.elephant.image;

import com.milelio.core.MaxUIModule;
import com.milelio.core.MaxUIModuleManager;

/**
 *
 * Do not modify. This file is auto generated.
 *
 */
public class MaxUIExternalRegisterClazz {
    public static void register() {
        MaxUIModuleManager.register("album", new ImageSelectorModuleModel());
    }

    public static class ImageSelectorModuleModel extends MaxUIModuleManager.ModuleModel {
        public ImageSelectorModuleModel() {
            this.apiNameSpace = "MaxAPI";
            this.componentNameSpace = "";
            this.lazy = false;
            this.className = "ImageSelectorModule";
            this.path = "com.sunmi.android.elephant.image.ImageSelectorModule";
            this.packageName = "com.sunmi.android.elephant.image";
            this.value = "album";
            // Order matters: call dispatches index 0 to select and index 1 to camera.
            this.methods = new String[]{
                "select",
                "camera",
            };
        }

        @Override
        public Object call(MaxUIModule module, String method, Object... params) {
            com.sunmi.android.elephant.image.ImageSelectorModule _m = (com.sunmi.android.elephant.image.ImageSelectorModule) module;
            // The method name is compared with == against these array entries, so it matches by
            // reference rather than by string content.
            if (this.methods[0] == method) {
                // A null argument counts as correctly typed. When checkType returns false, the
                // target method receives null instead of the argument.
                boolean _converted = getParam(0, params) != null ? params[0] instanceof com.whl.quickjs.wrapper.JSObject: true;
                _m.select(checkType(_converted, this.value, this.methods[0], 0, com.whl.quickjs.wrapper.JSObject.class, getParam(0, params) != null ? params[0].getClass() : null) ? (com.whl.quickjs.wrapper.JSObject)getParam(0, params):null);
            } else if (this.methods[1] == method) {
                boolean _converted = getParam(0, params) != null ? params[0] instanceof com.whl.quickjs.wrapper.JSFunction: true;
                _m.camera(checkType(_converted, this.value, this.methods[1], 0, com.whl.quickjs.wrapper.JSFunction.class, getParam(0, params) != null ? params[0].getClass() : null) ? (com.whl.quickjs.wrapper.JSFunction)getParam(0, params):null);
            }
            // Neither method returns a value to the script, so the result is always null.
            return null;
        }

        @Override
        public MaxUIModule create() {
            return new com.sunmi.android.elephant.image.ImageSelectorModule(new com.sunmi.android.elephant.image.PictureSelectorImpl());
        }
    }
}
