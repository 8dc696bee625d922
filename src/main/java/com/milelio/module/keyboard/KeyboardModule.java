/*
 * Passes hardware key-down events to a single script callback. register stores the callback and a
 * consumed flag, and unregister releases them. onCreate and onDestroy add this module to the
 * instance's key event hooks and remove it again. onDispatchKeyEvent posts each matching key press
 * to the engine handler, where notifyKeyDown turns the key and modifier state into JSON and passes
 * it to the callback.
 */
package com.milelio.module.keyboard;

import android.view.KeyEvent;

import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.common.utils.PatternUtils;
import com.milelio.core.MaxUIModule;
import com.milelio.core.dsl.util.JsonUtils;
import com.milelio.core.interaction.MaxKeyEventHook;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

import java.util.HashMap;
import java.util.Map;

public class KeyboardModule extends MaxUIModule implements MaxKeyEventHook {

    /**
     * Value returned by onDispatchKeyEvent for forwarded events. True reports the event as
     * handled.
     */
    public boolean consumed;

    /**
     * The single registered callback. A later register call overwrites it.
     */
    public JSFunction keyDownCallback;

    /**
     * 注册按键监听器
     */
    @MaxUIMethodAnnotation
    public void register(@MaxUIParamsAnnotation JSObject object) {
        if (object == null) return;
        consumed = PatternUtils.parseBoolean(object.getBoolean("consumed"));
        keyDownCallback = object.getJSFunction("onKeyDown");
    }

    /**
     * 取消按键监听器
     */
    @MaxUIMethodAnnotation
    public void unregister() {
        // With no callback held this does nothing, so consumed is reset only when a callback was
        // actually released.
        if (keyDownCallback != null) {
            keyDownCallback.release();
            keyDownCallback = null;
            consumed = false;
        }
    }

    private void notifyKeyDown(int keyCode, KeyEvent event) {
        Map<String, Object> map = new HashMap<>();
        // The key name drops its prefix, so KEYCODE_ENTER becomes ENTER.
        map.put("key", KeyEvent.keyCodeToString(keyCode).replaceAll("KEYCODE_", ""));
        map.put("keyCode", keyCode);
        map.put("isAltPressed", event.isAltPressed());
        map.put("isCtrlPressed", event.isCtrlPressed());
        map.put("isShiftPressed", event.isShiftPressed());
        map.put("isLongPress", event.isLongPress());
        map.put("isFunctionPressed", event.isFunctionPressed());
        map.put("isMetaPressed", event.isMetaPressed());
        map.put("isSymPressed", event.isSymPressed());
        map.put("isCapsLockOn", event.isCapsLockOn());
        map.put("isNumLockOn", event.isNumLockOn());
        map.put("isScrollLockOn", event.isScrollLockOn());

        // The map is serialized to JSON and then parsed in the JS context to produce the script
        // value passed as the argument.
        Object jsObject = getJSContext().parse(JsonUtils.toJson(map));
        getInstanceContext().catchCallJSFunction(keyDownCallback, jsObject);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered in onCreate and removed in onDestroy, so key events reach this module only
        // between those two calls.
        getInstanceContext().addKeyEventHook(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getInstanceContext().removeKeyEventHook(this);
    }

    @Override
    public boolean onDispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Forwards only ACTION_DOWN events while a callback is registered, never the back key.
        // Key-up events, the back key and events with no callback all return false.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyDownCallback != null && keyCode != KeyEvent.KEYCODE_BACK) {
            // The script runs later on the engine handler, so the return value is fixed by
            // consumed now and the script cannot change the outcome of this event.
            getEngineHandler().post(() -> notifyKeyDown(keyCode, event));
            return consumed;
        }
        return false;
    }


}
