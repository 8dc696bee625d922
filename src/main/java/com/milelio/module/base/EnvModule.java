/*
 * Tells scripts whether the app is a debug build, toggles component-tree info collection, and lets
 * a script take over the back key. The module adds itself as a key hook on creation and removes
 * itself on destroy; while a back function is registered it consumes back-key releases and calls
 * that function on the engine thread.
 */
package com.milelio.module.base;

import android.view.KeyEvent;

import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.common.utils.MaxAppTool;
import com.milelio.core.MaxUIConfiguration;
import com.milelio.core.MaxUIModule;
import com.milelio.core.interaction.MaxKeyEventHook;
import com.whl.quickjs.wrapper.JSFunction;

public class EnvModule extends MaxUIModule implements MaxKeyEventHook {

    /**
     * Held while registered; released and set back to null by unregisterBack.
     */
    public JSFunction backFunction;

    @MaxUIMethodAnnotation
    public String env() {
        if (MaxAppTool.isAppDebug()) {
            return "debug";
        } else {
            return "release";
        }
    }

    @Override
    public void onDestroy() {
        getInstanceContext().removeKeyEventHook(this);
    }

    @Override
    public void onCreate() {
        getInstanceContext().addKeyEventHook(this);
    }

    @MaxUIMethodAnnotation
    public void registerBack(@MaxUIParamsAnnotation JSFunction jsFunction) {
        // A null argument is ignored and leaves any current function in place.
        if (jsFunction != null) {
            backFunction = jsFunction;
            jsFunction.hold();
        }
    }

    @MaxUIMethodAnnotation
    public void setCollectComponentTreeInfo(@MaxUIParamsAnnotation Boolean enable) {
        MaxUIConfiguration.getInstance().setCollectComponentTreeInfoEnable(enable);
    }

    @MaxUIMethodAnnotation
    public void unregisterBack() {
        if (backFunction != null) {
            backFunction.release();
            backFunction = null;
        }
    }

    /**
     * Returns true only for a back-key ACTION_UP while a function is set; the ACTION_DOWN of the
     * same press returns false, as does any other key or a press with no function registered.
     */
    @Override
    public boolean onDispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (KeyEvent.ACTION_UP == event.getAction()) {
                if (backFunction != null) {
                    getEngineHandler().post(() -> {
                        backFunction.call();
                    });
                    return true;
                }
            }
        }
        return false;
    }

}
